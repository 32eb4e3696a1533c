package com.ogury.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** Reads payload bytes (text in the given encoding) as a JSON object in the background. */
public class PayloadTask extends BackgroundTask<Void, Void, ProcessResult>
{
    public final byte[] data;
    public final String type;
    public final PayloadTaskCallback callback;

    public PayloadTask(Context context, byte[] data, String type, PayloadTaskCallback callback)
    {
        this.data = data;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public ProcessResult doInBackground(Void[] params)
    {
        try
        {
            return new ProcessResult(true, new JSONObject(new String(data, type)));
        }
        catch (JSONException | UnsupportedEncodingException e)
        {
            return new ProcessResult(false, null);
        }
    }

    @Override
    public void onPostExecute(ProcessResult result)
    {
        callback.processor.finish(result);
    }
}
