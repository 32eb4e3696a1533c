package com.ogury.analytics;

/** Hears the session start of a SendTracker; nothing depends on its answer. */
public class TrackerSessionCallback implements UploadService.Callback {
  public final SendTracker tracker;

  public TrackerSessionCallback(SendTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onSuccess(UploadRequest request, UploadResult result) {
  }

  @Override
  public void onFailure(UploadRequest request, Exception exception, int code) {
  }
}
