package com.ogury.analytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the HTTP connection an upload is posted on (EventSender.createUploader supplies it). */
public class Uploader {
  public HttpURLConnection open(String url) throws IOException {
    // Each call gives a new connection, which connects only when the caller writes or reads.
    return (HttpURLConnection) new URL(url).openConnection();
  }
}
