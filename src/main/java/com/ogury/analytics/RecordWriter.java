/*
 * Writes a queued task's record and data to a newly opened file stream, reporting failures back to
 * the queue.
 */
package com.ogury.analytics;

import java.io.FileOutputStream;
import java.io.IOException;

public class RecordWriter implements WriteTask.StreamListener {
  public final FileQueue queue;
  public final QueueTask task;

  public RecordWriter(FileQueue queue, QueueTask task) {
    this.queue = queue;
    this.task = task;
  }

  @Override
  public void onOpened(FileOutputStream stream) {
    if (stream != null) {
      try {
        ChunkListener listener = new ChunkListener(queue, task);
        // The task's data is passed as a one-element chunk array.
        new ChunkWriter(stream, false, listener).write(task.record, false, new byte[][]{task.data});
      } catch (TaskStateException ce) {
        queue.dispatchResult(task, false, ce, 0);
      } catch (Exception ex) {
        // Only exceptions other than task-state ones report code 1.
        queue.dispatchResult(task, false, ex, 1);
      }
      return;
    }
    // A null stream fails the task with code 0.
    queue.dispatchResult(task, false, new IOException(), 0);
  }
}
