/*
 * execute submits the task with the record to the default executor of TaskExecutors.
 * doInBackground then creates the file's parent folders and opens the stream, appending or
 * truncating according to append, and onPostExecute passes the stream or null to the listener.
 */
package com.ogury.analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Opens a file for writing in the background and hands the stream (null on failure) to its listener. */
public class WriteTask extends BackgroundTask<Record, Void, FileOutputStream> {
  public final File file;
  public final boolean append;
  public final StreamListener listener;

  public WriteTask(File file, boolean append, StreamListener listener) {
    this.file = file;
    this.append = append;
    this.listener = listener;
  }

  public void execute(Record record, boolean flag) {
    executeOnExecutor(TaskExecutors.getInstance().getDefaultExecutor(), flag, record);
  }

  @Override
  public FileOutputStream doInBackground(Record[] records) {
    try {
      // The result of mkdirs is not checked: if the folders can't be made, the FileOutputStream
      // constructor throws and the listener gets null.
      file.getParentFile().mkdirs();
      return new FileOutputStream(file, append);
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public void onPostExecute(FileOutputStream stream) {
    listener.onOpened(stream);
  }

  public interface StreamListener {
    void onOpened(FileOutputStream stream);
  }
}
