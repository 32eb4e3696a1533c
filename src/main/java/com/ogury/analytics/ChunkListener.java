package com.ogury.analytics;

/** Ends a queued write: the queue counts the bytes, then reports the task and moves on. */
public class ChunkListener {
  public final FileQueue queue;
  public final QueueTask task;

  public ChunkListener(FileQueue queue, QueueTask task) {
    this.queue = queue;
    this.task = task;
  }

  public void onFinished(long written, Exception error) {
    boolean success = error == null;
    queue.onWriteFinished(success, written, error);
    queue.dispatchResult(task, success, error, success ? 0 : 1);
  }
}
