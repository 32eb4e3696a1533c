package com.ogury.analytics;

import android.content.SharedPreferences;

/** One long kept in SharedPreferences (RollingFileWriter: when the current file was started). */
public class MetadataStore {
  public final SharedPreferences prefs;
  public final SharedPreferences.Editor editor;
  public final String key;
  public final long defaultValue;

  public MetadataStore(SharedPreferences prefs, String key, long defaultValue) {
    this.prefs = prefs;
    this.editor = prefs.edit();
    this.key = key;
    this.defaultValue = defaultValue;
  }
}
