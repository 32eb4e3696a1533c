/*
 * Writes each record into its own newly created file and reports the file through markWritten once
 * the write succeeds. The stream from WriteTask is held only until onWriteFinished closes it.
 * getCurrentFileStart returns 0 because no file is kept across writes.
 */
package com.ogury.analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SingleFileStore extends FileQueue {
  public FileOutputStream outputStream;

  public SingleFileStore(QueueConfig config) {
    super(config);
  }

  @Override
  public void write(Record record, boolean flag, final WriteTask.StreamListener listener) {
    File file = createFile();
    long currentTime = System.currentTimeMillis();
    // currentEntry is replaced on every write, so markWritten reports the file of the latest
    // write.
    currentEntry = new CacheFileInfo(file, file.getName(), 0, currentTime);
    WriteTask task = new WriteTask(currentEntry.file, false, new WriteTask.StreamListener() {
      @Override
      public void onOpened(FileOutputStream stream) {
        outputStream = stream;
        if (listener != null) listener.onOpened(stream);
      }
    });
    task.execute(record, flag);
  }

  @Override
  public long getCurrentFileStart() {
    return 0;
  }

  @Override
  public void onWriteFinished(boolean success, long bytesWritten, Exception error) {
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException ignored) {
      }
      outputStream = null;
    }
    // A failed write leaves its file unreported to the storage.
    if (success) markWritten(currentEntry);
  }

  @Override
  public void close() {
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException ignored) {
      }
      outputStream = null;
    }
  }
}
