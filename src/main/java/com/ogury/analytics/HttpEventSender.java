package com.ogury.analytics;

import android.content.Context;

/** The EventSender that posts over plain HttpURLConnection; a 2xx status means the upload was accepted. */
public class HttpEventSender extends EventSender {
  public HttpEventSender(Context context, SenderConfig config) throws InvalidConfigException {
    super(context, config);
  }

  @Override
  public boolean isAccepted(int code) {
    // 204 counts as accepted; 3xx, 4xx and 5xx do not.
    return code >= 200 && code < 300;
  }

  @Override
  public Uploader createUploader(Context context, SenderConfig senderConfig) {
    // Each call gives a new Uploader; context and config are not read here.
    return new Uploader();
  }
}
