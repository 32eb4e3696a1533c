package com.ogury.analytics;

import org.json.JSONObject;

/** What processing a payload gave: the JSON object, or success false. */
public class ProcessResult
{
    public final boolean success;
    /**
     * Null whenever success is false, as PayloadTask builds it.
     */
    public final JSONObject payload;

    public ProcessResult(boolean success, JSONObject payload)
    {
        this.success = success;
        this.payload = payload;
    }
}
