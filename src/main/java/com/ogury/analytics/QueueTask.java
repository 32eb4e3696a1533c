package com.ogury.analytics;

/** One pending write: the bytes, their record, whether the record goes back to RecordPool, the caller's ticket. */
public class QueueTask {
  public final byte[] data;
  public final Record record;
  /**
   * EventStorage sets this for the records it takes from RecordPool.obtain.
   */
  public final boolean recycleRecord;
  /**
   * Null when the caller needs no result, as with EventStorage events.
   */
  public final TaskTicket ticket;

  public QueueTask(byte[] data, Record record, boolean recycleRecord, TaskTicket ticket) {
    this.data = data;
    this.record = record;
    this.recycleRecord = recycleRecord;
    this.ticket = ticket;
  }
}
