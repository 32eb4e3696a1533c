package com.soltebex;

import android.app.Activity;

import com.soltebex.util.AdRequestType;
import com.soltebex.util.MNGPreference;

/** A placement's rewarded video, served through the factory's mediation. */
public class MAdvertiseRewardedVideo extends SolteBexFactory {

    public MAdvertiseRewardedVideo(Activity activity) {
        super(activity);
    }

    public void loadRewardedVideo(MNGPreference preference) {
        load(AdRequestType.SolteBexTypeVideo, preference);
    }
}
