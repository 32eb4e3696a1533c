package com.ogury.analytics;

import android.content.Context;

/** Turns a stored payload into a ProcessResult for its listener; result stays unsuccessful until one is made. */
public class PayloadProcessor
{
    /** Text encoding of stored payloads. */
    public static final String PAYLOAD_CHARSET = "UTF-8";

    public final Context context;
    public final Listener listener;
    /**
     * Until finish runs, result reads as unsuccessful with no payload.
     */
    public ProcessResult result = new ProcessResult(false, null);

    public PayloadProcessor(Context context, Listener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public void finish(ProcessResult result)
    {
        // The result is kept even when there is no listener, so it can still be read later.
        this.result = result;
        if (listener != null)
        {
            listener.onComplete(result);
        }
    }

    public interface Listener
    {
        void onComplete(ProcessResult result);
    }
}
