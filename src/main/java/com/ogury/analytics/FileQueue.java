/*
 * Runs record writes one at a time over a synchronized pending list. add starts a task at once
 * only when it is the sole entry, and each finished task reaches dispatchResult, whose
 * advanceQueue removes the head and runs the next. state is 0 when idle, 1 while tasks are queued,
 * and 2 after updateState is asked to stop while tasks remain. advanceQueue then finishes the stop
 * when the list empties. Subclasses supply write, close and file bookkeeping, and markWritten
 * records a finished file in EventStorage.
 */
package com.ogury.analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FileQueue {
  public CacheFileInfo currentEntry;
  public Observer listener;

  public Drainable drainCallback;
  public QueueConfig config;
  public TaskExecutor taskRunner;
  public final List<QueueTask> pending;

  public int state;

  public File createFile() {
    // For example, prefix "ev_", suffix ".log" and time 1000 give "ev_1000.log" inside
    // config.directory.
    return new File(config.directory, config.prefix + System.currentTimeMillis() + config.suffix);
  }

  public FileQueue(QueueConfig config) {
    this(config, new TaskExecutor());
  }

  public FileQueue(QueueConfig config, TaskExecutor runner) {

    if (config == null) throw new IllegalArgumentException();
    if (config.getPrefix() == null) throw new IllegalArgumentException();
    if (config.getName() == null) throw new IllegalStateException();

    this.config = config;
    this.taskRunner = runner;
    // Synchronized because tasks are added and removed from different callbacks; advanceQueue also
    // locks on it to remove the head.
    this.pending = Collections.synchronizedList(new ArrayList<QueueTask>());
    this.state = 0;
  }

  public void runTask(QueueTask task) {
    try {
      // Null or empty data fails with IllegalArgumentException and code 0; TaskStateException
      // gives code 0 and any other exception code 1.
      if (task.data != null && task.data.length != 0) {
        write(task.record, false, new RecordWriter(this, task));
        return;
      }
      dispatchResult(task, false, new IllegalArgumentException(), 0);
    } catch (TaskStateException ce) {
      dispatchResult(task, false, ce, 0);
    } catch (Exception ex) {
      dispatchResult(task, false, ex, 1);
    }
  }

  public abstract void onWriteFinished(boolean success, long bytesWritten, Exception error);

  public abstract long getCurrentFileStart();

  public abstract void close();

  public abstract void write(Record record, boolean flag, WriteTask.StreamListener listener);

  public void updateState(boolean flush) {
    if (state == 0) return;
    if (!pending.isEmpty()) {
      // With flush set, queued tasks are dropped without their listeners being called; state 2
      // makes advanceQueue finish the stop once the list is empty.
      if (flush) pending.clear();
      state = 2;
      return;
    }
    state = 0;
    close();
    currentEntry = null;
    if (drainCallback != null) ((StorageQueueListener) drainCallback).storage.flush();
  }

  public void dispatchResult(QueueTask task, boolean success, Exception error, int code) {
    EventSender.ResultCallback listener;
    // The record goes back to RecordPool before the listener runs, so the listener gets only
    // ticket.payload.
    if (task.recycleRecord) {
      RecordPool.release(task.record);
    }
    TaskTicket ticket = task.ticket;
    if (ticket != null && (listener = ticket.listener) != null) {
      listener.onComplete(ticket.payload, success, error, code);
    }
    advanceQueue();
  }

  public void markWritten(CacheFileInfo file) {
    if (listener != null) {
      StorageQueueListener ql = (StorageQueueListener) listener;
      EventStorage manager = ql.storage;
      // Only in storage state 2 is the file recorded, as status 1, and are status-3 entries
      // retried.
      if (manager.state == 2) {
        manager.fileStatuses.put(file, new FileStatus(1, 0));
        for (FileStatus entry : manager.fileStatuses.values()) {
          if (entry.canRetry() && entry.status == 3) entry.retry();
        }
        if (manager.config.autoFlush) manager.flush();
      }
    }
  }

  /** Queues a write; it runs when the writes before it are done. */
  public void add(QueueTask task) {
    // The first task moves an idle queue to state 1; a pending stop (state 2) is kept.
    if (state == 0) state = 1;
    pending.add(task);
    // A size above 1 means a write is already running, and advanceQueue will start this one.
    if (pending.size() == 1) runTask(task);
  }

  public void advanceQueue() {
    synchronized (pending) {
      if (!pending.isEmpty()) pending.remove(0);
    }
    if (!pending.isEmpty()) {
      runTask(pending.get(0));
    } else if (state == 2) {
      updateState(false);
    }
  }

  public interface Observer {
  }

  public interface Drainable {
  }
}
