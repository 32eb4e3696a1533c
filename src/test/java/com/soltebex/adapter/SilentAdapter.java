package com.soltebex.adapter;

import android.content.Context;
import android.os.Handler;

import com.soltebex.SolteBexAdapter;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;

/** Test adapter: takes a banner request and never answers, so only its time-out ends it. */
public class SilentAdapter extends SolteBexAdapter {

    /**
     * Static and never reset in this class, so it counts createBanner calls from every instance
     * until a test sets it back.
     */
    public static int asked;

    public SilentAdapter(HashMap<String, String> parameters, Context context, Handler handler, int preferredHeightDP) {
        super(parameters, context, handler, preferredHeightDP);
    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        asked++;
        // Only the adapter's own time-out ends the request, yet createBanner still reports it as
        // accepted.
        scheduleTimer(mTimeOut);
        return true;
    }
}
