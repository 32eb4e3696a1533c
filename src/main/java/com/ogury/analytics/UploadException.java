package com.ogury.analytics;

/** An upload not made (offline, no URL) or not accepted (the message is the HTTP status). */
public class UploadException extends Exception {
  public UploadException() {
  }

  public UploadException(String message) {
    super(message);
  }
}
