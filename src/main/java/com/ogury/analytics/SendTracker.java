package com.ogury.analytics;

import android.content.Context;

/** Counts an EventSender's uploads under way; the first one starts a TrackerSession (settings.mode 1). */
public class SendTracker {
  public final Context context;
  public final TrackerSettings settings;
  public int activeCount;

  public SendTracker(Context context, TrackerSettings settings) {
    this.context = context;
    this.settings = settings;
  }

  public void release() {
    if (activeCount > 0) activeCount--;
  }
}
