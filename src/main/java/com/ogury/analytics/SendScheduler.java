package com.ogury.analytics;

/** Set as an EventSender's scheduler, it has flushPending begin the next send on its sender. */
public class SendScheduler implements EventSender.Marker {
  /**
   * The sender whose next send this scheduler begins.
   */
  public final EventSender sender;

  public SendScheduler(EventSender sender) {
    this.sender = sender;
  }
}
