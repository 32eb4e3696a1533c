/*
 * Holds video display settings (autoplay, audio mode, blur, corner radius, opacity and an optional
 * reward) and carries them between Android components as a Parcelable. Flags are stored as Integer
 * and exposed as booleans by comparing with 1. Radius and opacity are kept as strings and parsed
 * to floats on read. writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.soltebex.sdk.perf.video.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.perf.rewardedvideo.MAdvertiseReward;

public class MNGVideoSettings implements Parcelable {


    /**
     * With the no-arg constructor these defaults apply: autoplay and blur on, audio "muted",
     * radius "15", opacity "0".
     */
    private Integer autoplay = 1;
    private String audio = "muted";
    private Integer blur = 1;
    private String radius = "15";
    private String opacity = "0";
    private MAdvertiseReward reward;



    public MNGVideoSettings() {

    }


    public MAdvertiseReward getReward() {
        return reward;
    }

    public void setReward(MAdvertiseReward reward) {
        this.reward = reward;
    }

    public void setAutoplay(Integer autoplay) {
        this.autoplay = autoplay;
    }


    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAudio() {
        return audio;
    }

    public void setBlur(Integer blur) {
        this.blur = blur;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    /**
     * Only exactly 1 counts as on, so 0 and 2 both read as false.
     */
    public boolean isAutoplay() {
        return autoplay == 1;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public boolean isBlur() {
        return blur == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * A string that fails to parse, such as "abc", yields 0 instead of throwing, while "0.5"
     * yields 0.5f.
     */
    public float getOpacity() {
        try {
            return Float.valueOf(opacity);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float getRadius() {
        try {
            return Float.valueOf(radius);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "VideoSettings{" +
                "Autoplay=" + autoplay +
                ", Audio='" + audio + '\'' +
                ", Blur=" + blur +
                ", Radius='" + radius + '\'' +
                ", Opacity='" + opacity + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer fields so that a null survives the round trip. The
        // write order here must match the Parcel constructor.
        dest.writeValue(autoplay);
        dest.writeString(audio);
        dest.writeValue(blur);
        dest.writeString(radius);
        dest.writeString(opacity);
        dest.writeParcelable(reward, flags);
    }

    /**
     * Reads fields in the sequence writeToParcel wrote them. Reordering either side would shift
     * every later value.
     */
    protected MNGVideoSettings(Parcel in) {
        autoplay = (Integer) in.readValue(Integer.class.getClassLoader());
        audio = in.readString();
        blur = (Integer) in.readValue(Integer.class.getClassLoader());
        radius = in.readString();
        opacity = in.readString();
        reward = in.readParcelable(MAdvertiseReward.class.getClassLoader());

    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<MNGVideoSettings> CREATOR = new Creator<MNGVideoSettings>() {
        @Override
        public MNGVideoSettings createFromParcel(Parcel in) {
            return new MNGVideoSettings(in);
        }

        @Override
        public MNGVideoSettings[] newArray(int size) {
            return new MNGVideoSettings[size];
        }
    };

}
