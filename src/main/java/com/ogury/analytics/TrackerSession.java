package com.ogury.analytics;

import android.content.Context;

import java.io.ByteArrayInputStream;

/** Starts a tracking session: an empty POST to the tracker's url. */
public class TrackerSession {
  public static void start(Context context, String url, String name, boolean flag, TrackerSessionCallback callback) {
    UploadService.upload(name, flag, new UploadRequest(url, UploadRequest.CONTENT_TYPE, new Uploader(),
        new ByteArrayInputStream(new byte[0])), callback);
  }
}
