package com.ogury.analytics;

/** Where an EventSender posts (url) and the name its uploads run under. */
public class SenderConfig {
  public String url;
  public String name;

  public SenderConfig(String url, String name) {
    this.url = url;
    this.name = name;
  }

  /**
   * The endpoint is url as it stands now; the field is not final and can change.
   */
  public String getEndpoint() {
    return url;
  }
}
