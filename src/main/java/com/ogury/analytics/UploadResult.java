/*
 * Carries the HTTP status a finished POST was answered with, whatever its value.
 */
package com.ogury.analytics;

public class UploadResult {
  public final int code;

  public UploadResult(int code) {
    this.code = code;
  }
}
