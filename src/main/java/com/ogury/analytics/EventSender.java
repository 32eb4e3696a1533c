/*
 * Uploads analytics payloads through UploadService, either an in-memory byte array (send) or a
 * cached event file (sendFile), and reports each outcome. pendingCount is raised before every
 * upload and lowered when it ends. hasPending reads that count, so flushPending restarts the
 * scheduler's sender only once no upload is outstanding. An optional SendTracker counts active
 * sends in beginSend and is released when an in-memory upload completes. Subclasses decide which
 * response codes count as accepted and supply the Uploader.
 */
package com.ogury.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class EventSender {

  public Context appContext;
  public SenderConfig config;

  public AtomicInteger pendingCount;
  public SendTracker pendingTracker;
  public Marker scheduler;

  public EventSender(Context context, SenderConfig config) throws InvalidConfigException {
    this(context, config, null);
  }

  public EventSender(Context context, SenderConfig config, SendTracker tracker)
      throws InvalidConfigException {

    // A null config, or one whose getEndpoint() returns null, aborts construction with
    // InvalidConfigException.
    if (config == null) throw new InvalidConfigException();
    if (config.getEndpoint() == null) throw new InvalidConfigException();

    this.appContext = context;
    this.config = config;
    this.pendingTracker = tracker;
    this.pendingCount = new AtomicInteger(0);
  }

  public boolean hasPending() {
    return pendingCount.get() > 0;
  }

  public static void releaseTracker(EventSender sender) {
    SendTracker tracker = sender.pendingTracker;
    if (tracker != null) tracker.release();
  }

  public final void beginSend() {
    SendTracker tracker = pendingTracker;
    if (tracker != null) {
      // count is the value after incrementing, so the first send while activeCount is zero sees 1.
      int count = ++tracker.activeCount;
      TrackerSettings settings = tracker.settings;
      // The session is only started for the first active send in mode 1
      if (settings.mode == 1 && count == 1) {
        TrackerSession.start(tracker.context, settings.url, settings.name, false,
            new TrackerSessionCallback(tracker));
      }
    }
  }

  public final void flushPending() {
    // The scheduler is cast to SendScheduler, and its own sender is started, only when no upload
    // of this sender is still counted as pending.
    if (scheduler != null && !hasPending()) ((SendScheduler) scheduler).sender.beginSend();
  }

  public abstract boolean isAccepted(int code);

  public abstract Uploader createUploader(Context context, SenderConfig senderConfig);

  /**
   * cb may be null; flushPending runs either way, so every completion path gives the scheduler a
   * chance to continue.
   */
  public final void notifyCallback(ResultCallback cb, byte[] data, boolean success, Exception exception, int code) {
    if (cb != null) {
      cb.onComplete(data, success, exception, code);
    }
    flushPending();
  }

  public final void handleFailure(Ticket ticket, CacheFileInfo file, Exception ex, int code) {
    if (ticket != null) {
      StorageTicket qt = (StorageTicket) ticket;
      EventStorage manager = qt.storage;
      // A missing file can never be uploaded, so its status entry is dropped instead of kept for a
      // retry.
      if (ex instanceof FileNotFoundException) {
        manager.fileStatuses.remove(file);
      } else {
        FileStatus entry = manager.fileStatuses.get(file);
        // Only an entry in status 1 moves to status 3; FileQueue.markWritten later retries
        // status-3 entries whose canRetry() is true.
        if (entry != null && entry.status == 1) {
          entry.status = 3;
        }
      }
      manager.flush();
    }
    flushPending();
  }

  public void send(byte[] bytes, ResultCallback callback) {
    // The count is raised before the checks so hasPending is true for the whole attempt.
    pendingCount.incrementAndGet();

    if (TextUtils.isEmpty(config.url) || !NetworkUtils.isOnline(appContext)) {
      // The count is lowered before notifying, so the flushPending inside notifyCallback no longer
      // sees this send as pending.
      pendingCount.decrementAndGet();
      notifyCallback(callback, bytes, false, new UploadException(), 0);
      return;
    }

    // Reached only when a URL is set and the device is online, so a rejected send never touches
    // the tracker.
    beginSend();
    UploadRequest upload = new UploadRequest(config.url, UploadRequest.CONTENT_TYPE,
      createUploader(appContext, config), new ByteArrayInputStream(bytes));
    UploadService.upload(config.name, false, upload, new UploadService.Callback() {
      @Override
      public void onSuccess(UploadRequest uploadRequest, UploadResult uploadResult) {
        // Decrementing before notifyCallback lets its flushPending see zero pending once the last
        // upload finishes.
        pendingCount.decrementAndGet();
        releaseTracker(EventSender.this);
        if (isAccepted(uploadResult.code)) {
          notifyCallback(callback, bytes, true, null, 0);
        } else {
          // A rejected response code is carried as the exception message, while the code argument
          // stays 0.
          notifyCallback(callback, bytes, false, new UploadException(String.valueOf(uploadResult.code)), 0);
        }
      }

      @Override
      public void onFailure(UploadRequest uploadRequest, Exception exception, int code) {
        pendingCount.decrementAndGet();
        releaseTracker(EventSender.this);
        notifyCallback(callback, bytes, false, exception, code);
      }
    });
  }

  /** Uploads a finished event file; RequestCallback records the result for the ticket's storage. */
  public void sendFile(Ticket ticket, CacheFileInfo file) {
    pendingCount.incrementAndGet();
    beginSend();
    RequestCallback callback = new RequestCallback(this, ticket, file);
    try {
      UploadService.upload(config.name, false, new UploadRequest(config.url, UploadRequest.CONTENT_TYPE,
          createUploader(appContext, config), new FileInputStream(file.file)), callback);
    } catch (FileNotFoundException e) {
      // When the file cannot be opened, the same RequestCallback receives the error with a null
      // request and code 0, as it would for an upload failure.
      callback.onFailure(null, e, 0);
    }
  }

  public interface Marker {
  }

  public interface ResultCallback {
    void onComplete(byte[] data, boolean success, Exception exception, int code);
  }

  public interface Ticket {
  }
}
