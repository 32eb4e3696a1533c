package com.ogury.analytics;

/** Hears the session start of a SendTracker; nothing depends on its answer. */
public class TrackerSessionCallback implements UploadService.Callback {
  public TrackerSessionCallback(SendTracker tracker) {
  }

  @Override
  public void onSuccess(UploadRequest request, UploadResult result) {
  }

  @Override
  public void onFailure(UploadRequest request, Exception exception, int code) {
  }
}
