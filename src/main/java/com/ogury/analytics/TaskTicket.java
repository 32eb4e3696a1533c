package com.ogury.analytics;

/** Who hears how a queued write ended, and with what payload. */
public class TaskTicket {
  public final EventSender.Callback2 listener;
  public final byte[] payload;

  public TaskTicket(EventSender.Callback2 listener, byte[] payload) {
    this.listener = listener;
    this.payload = payload;
  }
}
