package com.ogury.analytics;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Posts an UploadRequest on a thread named after the sender and reports on the main thread: onSuccess with
 * the HTTP status whatever it is, onFailure when no answer came. The flag callers pass (always false) is not read.
 */
public class UploadService {
  public static void upload(String name, boolean flag, final UploadRequest request, final Callback callback) {
    // Results are posted to the main looper, so callbacks run on the main thread.
    final Handler main = new Handler(Looper.getMainLooper());
    // Each upload gets a new thread, named after the sender.
    new Thread(new Runnable() {
      @Override
      public void run() {
        HttpURLConnection connection = null;
        try {
          connection = request.uploader.open(request.url);
          connection.setRequestMethod("POST");
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", request.contentType);
          OutputStream out = connection.getOutputStream();
          StreamUtils.copy(request.body, out);
          out.close();
          // The body is closed on both the success path and the failure path.
          request.body.close();
          // Any status counts as onSuccess, 4xx and 5xx included; the caller decides acceptance.
          final UploadResult result = new UploadResult(connection.getResponseCode());
          connection.disconnect();
          main.post(new Runnable() {
            @Override
            public void run() {
              callback.onSuccess(request, result);
            }
          });
        } catch (final IOException e) {
          try {
            request.body.close();
          } catch (IOException ignored) {
          }
          if (connection != null) connection.disconnect();
          main.post(new Runnable() {
            @Override
            public void run() {
              // Code 0 is passed because no status was read.
              callback.onFailure(request, e, 0);
            }
          });
        }
      }
    }, name).start();
  }

  public interface Callback {
    void onSuccess(UploadRequest request, UploadResult result);

    void onFailure(UploadRequest request, Exception exception, int code);
  }
}
