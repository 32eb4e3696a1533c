package com.ogury.analytics;

import java.io.InputStream;

/** A POST: where, of what type, on which connection, with which body. */
public class UploadRequest {
  public static final String CONTENT_TYPE = "application/octet-stream";

  public final String url;
  public final String contentType;
  public final Uploader uploader;
  public final InputStream body;

  public UploadRequest(String url, String contentType, Uploader uploader, InputStream body) {
    this.url = url;
    this.contentType = contentType;
    this.uploader = uploader;
    this.body = body;
  }
}
