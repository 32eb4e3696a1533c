/*
 * Appends one record to an event file on the package's default executor. It then reports the byte
 * count and any IOException to its ChunkListener on the main thread. When close is set, the stream
 * is closed afterwards, on success or on failure.
 */
package com.ogury.analytics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes one record as a line, "type TAB data", in the background, then tells its listener. */
public class ChunkWriter extends BackgroundTask<byte[], Void, Long> {
  public final FileOutputStream stream;
  public final boolean close;
  public final ChunkListener listener;
  public Record record;
  public IOException error;

  public ChunkWriter(FileOutputStream stream, boolean close, ChunkListener listener) {
    this.stream = stream;
    this.close = close;
    this.listener = listener;
  }

  /**
   * A BackgroundTask runs only once, so each ChunkWriter writes a single record, and a second
   * write throws TaskStateException.
   */
  public void write(Record record, boolean flag, byte[][] chunks) {
    this.record = record;
    executeOnExecutor(TaskExecutors.getInstance().getDefaultExecutor(), flag, chunks);
  }

  @Override
  public Long doInBackground(byte[][] chunks) {
    long written = 0;
    try {
      byte[] head = (record.type + "\t").getBytes(StandardCharsets.UTF_8);
      stream.write(head);
      written += head.length;
      for (byte[] chunk : chunks) {
        stream.write(chunk);
        written += chunk.length;
      }
      stream.write('\n');
      // For example, type "view" with chunks of 3 and 5 bytes gives a 5-byte head, 8 bytes of data
      // and this newline, 14 in all.
      written++;
      stream.flush();
      if (close) stream.close();
    } catch (IOException e) {
      error = e;
      if (close) {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
      }
    }
    // After a failure, written counts only the writes that returned before the exception.
    return written;
  }

  @Override
  public void onPostExecute(Long written) {
    listener.onFinished(written, error);
  }
}
