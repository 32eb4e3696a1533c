package com.ogury.analytics;

/** Who hears how a queued write ended, and with what payload. */
public class TaskTicket {
  public final EventSender.ResultCallback listener;
  /**
   * The payload handed back with the result, held as given.
   */
  public final byte[] payload;

  public TaskTicket(EventSender.ResultCallback listener, byte[] payload) {
    this.listener = listener;
    this.payload = payload;
  }
}
