/*
 * Appends records to one cache file until its length passes maxFileSize, then hands the full file
 * to markWritten and starts a new one. With config.keepOpen, the stream opened by a WriteTask is
 * cached and reused by later writes until rotation closes it; otherwise onWriteFinished closes it
 * after each write. The current file's start time is saved in MetadataStore and read back by
 * getCurrentFileStart.
 */
package com.ogury.analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RollingFileWriter extends FileQueue {
  public FileOutputStream currentStream;
  public final long maxFileSize;
  public final MetadataStore metadataStore;

  public RollingFileWriter(QueueConfig config, MetadataStore metadataStore) {
    super(config);
    this.metadataStore = metadataStore;
    // The configured size is clamped to 1024..104857600 bytes: 10 becomes 1024, 200000000 becomes
    // 104857600.
    this.maxFileSize = Math.min(Math.max(config.getMaxFileSize(), 1024L), 104857600L);
  }

  @Override
  public void write(Record record, boolean flag, final WriteTask.StreamListener listener) {
    // Rotation tests only the length before this write, so a file can end up larger than
    // maxFileSize by one write.
    boolean rotate = currentEntry != null && currentEntry.length > maxFileSize;
    // A new file is started when there is none yet or the current one is full
    if (currentEntry == null || rotate) {
      if (rotate) {
        if (config.keepOpen) close();
        // A copy of the full file's info is reported before currentEntry is replaced by the new
        // file.
        markWritten(new CacheFileInfo(currentEntry.file, currentEntry.name, currentEntry.length,
            currentEntry.lastModified));
      }
      long currentTime = System.currentTimeMillis();
      File file = createFile();
      currentEntry = new CacheFileInfo(file, file.getName(), 0, currentTime);
      metadataStore.editor.putLong(metadataStore.key, currentTime).apply();
    }
    if (config.keepOpen && currentStream != null) {
      if (listener != null) listener.onOpened(currentStream);
      return;
    }
    WriteTask task = new WriteTask(currentEntry.file, true, new WriteTask.StreamListener() {
      @Override
      public void onOpened(FileOutputStream stream) {
        currentStream = stream;
        if (listener != null) listener.onOpened(stream);
      }
    });
    task.execute(record, flag);
  }

  @Override
  public long getCurrentFileStart() {
    return metadataStore.prefs.getLong(metadataStore.key, metadataStore.defaultValue);
  }

  @Override
  public void onWriteFinished(boolean success, long bytesWritten, Exception error) {
    if (!config.keepOpen) close();
    if (success) {
      // length grows only on successful writes, and it is the value the rotation check in write
      // reads.
      currentEntry.length += bytesWritten;
      currentEntry.lastModified = System.currentTimeMillis();
    }
  }

  @Override
  public void close() {
    if (currentStream != null) {
      try {
        currentStream.close();
      } catch (IOException ignored) {
      }
      currentStream = null;
    }
  }
}
