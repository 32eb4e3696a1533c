/*
 * Times one header-bidding step. onStart records the time-out and start time, onEnd records the
 * code and elapsed milliseconds, and getJson reports all four fields.
 */
package com.soltebex.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Trace of one header-bidding step: its name, time-out, duration and end code ("1" loaded, "2" failed, "3" time-out). */
public class MNGStackHB {

    private final String mName;
    private String mTimeout;
    private long mStart;
    private long mDuration;
    private String mCode;

    public MNGStackHB(String name) {
        mName = name;
    }

    public void onStart(String timeout) {
        mTimeout = timeout;
        mStart = System.currentTimeMillis();
    }

    /**
     * Must follow onStart; otherwise mStart is 0 and the duration equals the current epoch time.
     */
    public void onEnd(String code) {
        mCode = code;
        mDuration = System.currentTimeMillis() - mStart;
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put removes a key whose value is null, so timeout and code are
            // absent before onStart and onEnd.
            json.put("name", mName);
            json.put("timeout", mTimeout);
            json.put("duration", mDuration);
            json.put("code", mCode);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
