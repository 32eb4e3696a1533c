package com.ogury.analytics;

/** One pending write: the bytes, their record, whether the record goes back to RecordPool, the caller's ticket. */
public class QueueTask {
  public final byte[] data;
  public final Record record;
  public final boolean persist;
  public final TaskTicket ticket;

  public QueueTask(byte[] data, Record record, boolean persist, TaskTicket ticket) {
    this.data = data;
    this.record = record;
    this.persist = persist;
    this.ticket = ticket;
  }
}
