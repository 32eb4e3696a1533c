/*
 * Holds viewability thresholds, parsed from strings: minimum width and height, visible percent,
 * period and alpha. As a Parcelable it can be passed between Android components. Each string
 * setter stores 0 when its text is not a number, and ViewabilitySample.meetsSettings compares a
 * sample against these values with inclusive checks. The fields travel through a Parcel in one
 * fixed order, which writeToParcel and the Parcel constructor must both follow.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.os.Parcel;
import android.os.Parcelable;

public class MAdvertiseViewabilitySettings implements Parcelable {
    private int width;
    private int height;
    private int percent;
    private float period;
    private float alpha;

    public MAdvertiseViewabilitySettings(){}

    public static final Creator<MAdvertiseViewabilitySettings> CREATOR = new Creator<MAdvertiseViewabilitySettings>() {
        @Override
        public MAdvertiseViewabilitySettings createFromParcel(Parcel in) {
            return new MAdvertiseViewabilitySettings(in);
        }

        @Override
        public MAdvertiseViewabilitySettings[] newArray(int size) {
            return new MAdvertiseViewabilitySettings[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing the order on one
     * side only would shift every later value into the wrong field.
     */
    protected MAdvertiseViewabilitySettings(Parcel in){
        width = in.readInt();
        height = in.readInt();
        percent = in.readInt();
        period = in.readFloat();
        alpha = in.readFloat();
    }

    /**
     * Private and reached only through setSize. Text that does not parse leaves a height threshold
     * of 0.
     */
    private void setHeight(String heightString) {
        try {
            this.height = Integer.valueOf(heightString);
        } catch (NumberFormatException e) {
            this.height = 0;
        }
    }

    private void setWidth(String widthString) {
        try {
            this.width = Integer.valueOf(widthString);
        } catch (NumberFormatException e) {
            this.width = 0;
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Text such as "0.5" is parsed as a float. Unparseable text stores 0, which any sample with a
     * nonnegative alpha meets.
     */
    public void setAlpha(String alphaString) {

        try {
            this.alpha = Float.valueOf(alphaString);
        } catch (NumberFormatException e) {
            this.alpha = 0;
        }
    }

    public int getHeight() {
        return height;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(String percentString) {
        try {
            this.percent = Integer.valueOf(percentString);
        } catch (NumberFormatException e) {
            this.percent = 0;
        }
    }

    /**
     * Scales the stored value by 1000 and truncates it. For example, "1.5" gives 1500 and "0.0005"
     * gives 0.
     */
    public int getPeriod() {
        return (int) (period * 1000);
    }

    public void setPeriod(String periodString) {
        try {
            this.period = Float.valueOf(periodString);
        } catch (NumberFormatException e) {
            this.period = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Expects lowercase "WIDTHxHEIGHT": "300x250" sets 300 and 250. "300X250", "300x" and "1x2x3"
     * do not split into exactly two parts, so nothing changes. "x250" sets the width to 0 and the
     * height to 250.
     */
    public void setSize(String valueString) {
        String[] values = valueString.split("x");
        if (values.length != 2) return;
        setWidth(values[0]);
        setHeight(values[1]);
    }

    @Override
    public String toString() {
        return "{" +
                "width=" + width +
                ", height=" + height +
                ", percent=" + percent +
                ", period=" + period +
                ", alpha=" + alpha +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(percent);
        dest.writeFloat(period);
        dest.writeFloat(alpha);
    }
}
