package com.ogury.analytics;

/** mode 1: a session is started at url when uploads begin. */
public class TrackerSettings {
  public final int mode;
  public final String url;
  public final String name;

  /**
   * Values are kept as given; mode and url are not checked.
   */
  public TrackerSettings(int mode, String url, String name) {
    this.mode = mode;
    this.url = url;
    this.name = name;
  }
}
