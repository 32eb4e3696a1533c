/*
 * Decodes payload bytes with the named charset and parses the text as one JSON object in the
 * background. It then hands the result to the callback's processor through finish on the main
 * thread.
 */
package com.ogury.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** Reads payload bytes (text in the given encoding) as a JSON object in the background. */
public class PayloadTask extends BackgroundTask<Void, Void, ProcessResult>
{
    public final byte[] data;
    public final String charsetName;
    public final PayloadTaskCallback callback;

    public PayloadTask(Context context, byte[] data, String charsetName, PayloadTaskCallback callback)
    {
        this.data = data;
        this.charsetName = charsetName;
        this.callback = callback;
    }

    @Override
    public ProcessResult doInBackground(Void[] params)
    {
        try
        {
            return new ProcessResult(true, new JSONObject(new String(data, charsetName)));
        }
        catch (JSONException | UnsupportedEncodingException e)
        {
            // For example, the bytes of "[1]" parse as an array, not an object, so the result is
            // false with a null payload. An unknown charset name ends the same way.
            return new ProcessResult(false, null);
        }
    }

    @Override
    public void onPostExecute(ProcessResult result)
    {
        callback.processor.finish(result);
    }
}
