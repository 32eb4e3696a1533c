/*
 * Collects what is needed to play one VAST video ad: per-event tracker lists, skip offset,
 * duration, click-through URL, media file, two companion ads and an optional verification. mergeAd
 * folds the trackers of one or more parsed ads into the lists and keeps the absolute and
 * fractional progress lists sorted. The player reports its position through setPlaybackPosition,
 * and sendProgressTrackers then picks the progress trackers whose point has been reached.
 * writeToParcel and the Parcel constructor carry the whole object in one fixed field order, so it
 * can pass between Android components.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.perf.companion.TrackingEventSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MNGVastConfiguration implements Parcelable {

    private final List<MNGTracker> errorTrackers;
    private final List<MNGTracker> clickTrackers;
    private final List<MNGTracker> skipTrackers;
    private final List<MNGTracker> closeTrackers;
    private final List<MNGTracker> completeTrackers;
    private final List<MNGTracker> resumeTrackers;
    private final List<MNGTracker> pauseTrackers;
    private final List<MNGTracker> impressionTrackers;
    private final List<MNGTracker> progressTrackers;
    /**
     * Kept sorted by offset by mergeAd. sendProgressTrackers stops scanning at the first entry
     * past the playback position, so an out-of-order entry would not be reached.
     */
    private final List<MNGAbsoluteProgress> absoluteProgressTrackers;
    /**
     * Kept sorted by fraction by mergeAd, and sendProgressTrackers relies on that order in the
     * same way.
     */
    private final List<MNGFractionalProgress> fractionTrackers;
    private final List<MNGTracker> startTrackers;
    private final List<MNGTracker> midpointTrackers;
    private final List<MNGTracker> muteTrackers;
    private final List<MNGTracker> creativeViewTrackers;
    private final List<MNGTracker> fullscreenTrackers;
    private final List<MNGTracker> unmuteTrackers;
    private MAdvertiseVerification verification;

    /**
     * Null until set. mergeAd takes the first non-null skip offset it meets and ignores later
     * ones.
     */
    private Integer skipOffset;
    /**
     * Null means unknown, and sendProgressTrackers does nothing while it is null.
     */
    private Integer duration;
    private String clickThroughUrl;
    private MNGMediaFile mediaFile;
    private MNGCompanionAdConfiguration landscapeCompanionAd;
    private MNGCompanionAdConfiguration portraitCompanionAd;

    /**
     * Last position reported by the player. It is compared with absolute offsets and divided by
     * duration to get the playback fraction.
     */
    private int playbackPosition;

    /**
     * Every tracker list starts empty and is final, so merges and add calls append to the same
     * lists for the object's lifetime.
     */
    public MNGVastConfiguration(){

        errorTrackers               = new ArrayList<>();
        clickTrackers               = new ArrayList<>();
        skipTrackers                = new ArrayList<>();
        closeTrackers               = new ArrayList<>();
        completeTrackers            = new ArrayList<>();
        resumeTrackers              = new ArrayList<>();
        pauseTrackers               = new ArrayList<>();
        impressionTrackers          = new ArrayList<>();
        progressTrackers            = new ArrayList<>();
        absoluteProgressTrackers    = new ArrayList<>();
        fractionTrackers            = new ArrayList<>();
        startTrackers               = new ArrayList<>();
        midpointTrackers            = new ArrayList<>();
        muteTrackers                = new ArrayList<>();
        creativeViewTrackers        = new ArrayList<>();
        fullscreenTrackers          = new ArrayList<>();
        unmuteTrackers              = new ArrayList<>();

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, which differs from the
     * declaration order. Moving one read without its matching write shifts every later field.
     * createTypedArrayList uses the given CREATOR for each element, so the two progress lists come
     * back as their own types.
     */
    protected MNGVastConfiguration(Parcel in) {

        errorTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        clickTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        skipTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        closeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        completeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        resumeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        pauseTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        impressionTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        absoluteProgressTrackers = in.createTypedArrayList(MNGAbsoluteProgress.CREATOR);
        fractionTrackers = in.createTypedArrayList(MNGFractionalProgress.CREATOR);
        startTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        muteTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        progressTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        midpointTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        // readValue returns the boxed value or null, so an unset skip offset or duration comes
        // back as null.
        skipOffset = (Integer) in.readValue(Integer.class.getClassLoader());
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        clickThroughUrl = in.readString();
        mediaFile = in.readParcelable(MNGMediaFile.class.getClassLoader());
        landscapeCompanionAd = in.readParcelable(MNGCompanionAdConfiguration.class.getClassLoader());
        portraitCompanionAd = in.readParcelable(MNGCompanionAdConfiguration.class.getClassLoader());
        playbackPosition = in.readInt();
        creativeViewTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        fullscreenTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        unmuteTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        verification = in.readParcelable(MAdvertiseVerification.class.getClassLoader());
    }

    public static final Parcelable.Creator<MNGVastConfiguration> CREATOR = new Parcelable.Creator<MNGVastConfiguration>() {
        @Override
        public MNGVastConfiguration createFromParcel(Parcel in) {
            return new MNGVastConfiguration(in);
        }

        @Override
        public MNGVastConfiguration[] newArray(int size) {
            return new MNGVastConfiguration[size];
        }
    };

    /**
     * Collects the progress trackers whose point has been reached and that are not yet tracked,
     * then sends them in one batch. Both lists must be sorted ascending, as mergeAd leaves them,
     * since each loop stops at the first tracker beyond the current position.
     */
    public void sendProgressTrackers() {
        Integer duration = getDuration();

        if(null == duration){
            return;
        }

        int playbackPos = getPlaybackPosition();

        List<MNGTracker> trackersToSend = new ArrayList<>();

        // Add absolute progress trackers that have elapsed to trackersToSend list.
        MNGAbsoluteProgress dummyAbsoluteProgress = new MNGAbsoluteProgress("", playbackPos);

        // A probe tracker at the playback position lets compareTo decide which trackers are due.
        // With position 5000 and offsets 0, 3000 and 8000, the first two are checked and the loop
        // breaks at 8000.
        for (MNGAbsoluteProgress currentTracker : getAbsoluteProgressTrackers()) {
            // currentTracker <= dummyAbsoluteProgress.
            if (currentTracker.compareTo(dummyAbsoluteProgress) > 0) {
                break;
            }

            // Trackers already marked as tracked are left out of the batch.
            if (!currentTracker.isTracked()) {
                trackersToSend.add(currentTracker);
            }
        }

        // Add Fractional progress trackers that have elapsed to trackersToSend list.
        float playBackFraction = (float) playbackPos / duration;

        // The position is cast to float before the division so the fraction is not cut to 0.
        // Position 5000 of duration 20000 gives 0.25, so fractions up to 0.25 are due and the loop
        // breaks at 0.5.
        MNGFractionalProgress dummyFractionalProgress = new MNGFractionalProgress("", playBackFraction);

        for (MNGFractionalProgress currentTracker : getFractionTrackers()) {
            // currentTracker <= dummyFractionalProgress.
            if (currentTracker.compareTo(dummyFractionalProgress) > 0) {
                break;
            }

            // As with absolute trackers, only those not yet marked tracked join the batch.
            if (!currentTracker.isTracked()) {
                trackersToSend.add(currentTracker);
            }
        }

        // Nothing is sent when no tracker is due. Otherwise mediaFile must already be set, because
        // its media URL is sent with the batch along with the position.
        if(trackersToSend.size() != 0) {
            TrackingEventSender.getInstance().sendTrackingEvents(trackersToSend
                    , null, playbackPos, this.mediaFile.getMediaUrl(), null,null);
        }
    }

    public void setPlaybackPosition(int position){
        this.playbackPosition = position;
    }

    public void setVerification(MAdvertiseVerification verification) {
        this.verification = verification;
    }

    public void setLandscapeCompanionAd(MNGCompanionAdConfiguration landscapeCompanionAd) {
        this.landscapeCompanionAd = landscapeCompanionAd;
    }

    public void setMediaFile(MNGMediaFile mediaFile){
        this.mediaFile = mediaFile;
    }

    /**
     * Appends one parsed ad's trackers to the matching lists. Error and impression trackers are
     * not merged here; they are added through addErrorTrackers and addImpressionTrackers.
     */
    public void mergeAd(MNGAdData adData) {
        clickTrackers.addAll(      adData.getClickTrackers());
        skipTrackers.addAll(       adData.getSkipTrackers());
        closeTrackers.addAll(      adData.getCloseTrackers());
        completeTrackers.addAll(   adData.getCompleteTrackers());
        resumeTrackers.addAll(     adData.getResumeTrackers());
        pauseTrackers.addAll(      adData.getPauseTrackers());
        muteTrackers.addAll(       adData.getMuteTrackers());
        midpointTrackers.addAll(   adData.getMidpointTrackers());
        creativeViewTrackers.addAll(adData.getCreativeViewTrackers());
        fullscreenTrackers.addAll( adData.getFullscreenTrackers());
        unmuteTrackers.addAll(     adData.getUnmuteTrackers());

        startTrackers.addAll(adData.getStartTrackers());
        absoluteProgressTrackers.addAll(adData.getAbsoluteProgressTrackers());
        progressTrackers.addAll(adData.getProgressTrackers());
        // Sorting after each merge keeps the absolute progress trackers ordered by offset, as
        // sendProgressTrackers requires.
        Collections.sort(absoluteProgressTrackers);

        fractionTrackers.addAll(adData.getFractionalProgressTrackers());
        // Same for fractional trackers, which are ordered by fraction through compareTo.
        Collections.sort(fractionTrackers);

        // Only the first non-null skip offset is kept: for ads with null, then 5, then 10, the
        // result is 5.
        if(this.skipOffset == null)
            this.skipOffset = adData.getSkipOffset();

    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public void addErrorTrackers(List<MNGTracker> events){
        this.errorTrackers.addAll(events);
    }

    public List<MNGAbsoluteProgress> getAbsoluteProgressTrackers() {
        return absoluteProgressTrackers;
    }

    public void setPortraitCompanionAd(MNGCompanionAdConfiguration portraitCompanionAd) {
        this.portraitCompanionAd = portraitCompanionAd;
    }

    public void addImpressionTrackers(List<MNGTracker> events) {
        this.impressionTrackers.addAll(events);
    }

    public MAdvertiseVerification getVerification() {
        return verification;
    }

    /**
     * Merges in list order. That order decides which skip offset wins and how equal items sit in
     * the sorted progress lists, since Collections.sort is stable.
     */
    public void mergeAds(List<MNGAdData> adDatas) {
        for (MNGAdData data : adDatas)
            mergeAd(data);
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<MNGTracker> getClickTrackers(){return clickTrackers;}

    public List<MNGTracker> getCloseTrackers(){return closeTrackers;}

    public List<MNGTracker> getCompleteTrackers(){return completeTrackers;}

    public Integer getDuration(){return duration;}

    public List<MNGTracker> getErrorTrackers(){return errorTrackers;}

    public List<MNGFractionalProgress> getFractionTrackers() {
        return fractionTrackers;
    }

    public List<MNGTracker> getImpressionTrackers(){return impressionTrackers;}

    public MNGCompanionAdConfiguration getLandscapeCompanionAd() {
        return landscapeCompanionAd;
    }

    public MNGMediaFile getMediaFile() {
        return mediaFile;
    }

    public List<MNGTracker> getCreativeViewTrackers() {
        return creativeViewTrackers;
    }

    public List<MNGTracker> getPauseTrackers() {
        return pauseTrackers;
    }

    public MNGCompanionAdConfiguration getPortraitCompanionAd() {
        return portraitCompanionAd;
    }

    public int getPlaybackPosition() {
        return playbackPosition;
    }

    public List<MNGTracker> getResumeTrackers(){return resumeTrackers;}

    public List<MNGTracker> getUnmuteTrackers(){return unmuteTrackers;}

    public List<MNGTracker> getMuteTrackers(){return muteTrackers;}

    public Integer getSkipOffset(){return skipOffset;}

    @Override
    public int describeContents() {
        return 0;
    }

    public List<MNGTracker> getStartTrackers() {
        return startTrackers;
    }

    public List<MNGTracker> getProgressTrackers() {
        return progressTrackers;
    }

    public List<MNGTracker> getFullscreenTrackers() {
        return fullscreenTrackers;
    }

    /**
     * Writes in the same order the Parcel constructor reads. Typed lists store no class name, so
     * the reading CREATOR decides each element's type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(errorTrackers);
        dest.writeTypedList(clickTrackers);
        dest.writeTypedList(skipTrackers);
        dest.writeTypedList(closeTrackers);
        dest.writeTypedList(completeTrackers);
        dest.writeTypedList(resumeTrackers);
        dest.writeTypedList(pauseTrackers);
        dest.writeTypedList(impressionTrackers);
        dest.writeTypedList(absoluteProgressTrackers);
        dest.writeTypedList(fractionTrackers);
        dest.writeTypedList(startTrackers);
        dest.writeTypedList(muteTrackers);
        dest.writeTypedList(progressTrackers);
        dest.writeTypedList(midpointTrackers);

        // writeValue accepts null, which a plain writeInt could not, so unset Integers keep their
        // null.
        dest.writeValue(skipOffset);
        dest.writeValue(duration);
        dest.writeString(clickThroughUrl);
        dest.writeParcelable(mediaFile, flags);
        dest.writeParcelable(landscapeCompanionAd, 0);
        dest.writeParcelable(portraitCompanionAd, 0);
        dest.writeInt(playbackPosition);
        dest.writeTypedList(creativeViewTrackers);
        dest.writeTypedList(fullscreenTrackers);
        dest.writeTypedList(unmuteTrackers);

        dest.writeParcelable(verification, flags);
    }


    /**
     * True only when both the landscape and the portrait companion are present; one alone counts
     * as none.
     */
    public boolean hasCompanionAds(){
        return landscapeCompanionAd != null && portraitCompanionAd != null;
    }


    /**
     * Debug string of the tracker URLs in each list, followed by the scalar fields. A null media
     * file or companion prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();

        out.append("\n MNGVastVideoConfiguration [mClickTrackers=");
        for (MNGTracker tracker : clickTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }
        out.append("\n mSkipTrackers=");
        for (MNGTracker tracker : skipTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }
        out.append("\n mCloseTrackers=");
        for (MNGTracker tracker : closeTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }

        out.append("\n  mCompeletTrackers=");
        for (MNGTracker tracker : completeTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }

        out.append("\n  mResumeTrackers=");
        for (MNGTracker tracker : resumeTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }


        out.append("\n  mPauseTrackers=");
        for (MNGTracker tracker : pauseTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }

        out.append("\n  mImpressionTracker=");
        for (MNGTracker tracker : impressionTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }
        out.append("\n  mAbsoluteProgressTracker=");
        for (MNGTracker tracker : absoluteProgressTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }
        out.append("\n  mFractionTrackers=");
        for (MNGTracker tracker : fractionTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }

        out.append("\n  mErrorTrackers=");
        for (MNGTracker tracker : errorTrackers) {
            out.append(tracker.getTrackingUrl());
            out.append(" ,  ");
        }

        out.append("\n  mSkipOffset=");
        out.append(skipOffset);
        out.append(" ,  ");

        out.append("\n  mDuration=");
        out.append(duration);
        out.append(" ,  ");

        out.append("\n  mClickThroughUrl=");
        out.append(clickThroughUrl);
        out.append(" ,  ");


        out.append("\n  mMediaFile=");
        out.append(mediaFile == null ? "null" : mediaFile.toString() + " ,  ");


        out.append("\n mLandscapeVastCompanionAd=");
        out.append(landscapeCompanionAd == null ? "null"
                : landscapeCompanionAd.toString() + " ,  ");

        out.append("\n mPortraitVastCompanionAd=");
        out.append(portraitCompanionAd == null ? "null"
                : portraitCompanionAd.toString() + " ,  ");
        out.append("]");
        return out.toString();
    }
}
