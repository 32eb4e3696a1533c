/*
 * Keeps up to 16 released Record objects on a stack for reuse, newest first, and obtain makes a
 * new one when the stack is empty. Both methods lock the class, so several threads can share the
 * pool.
 */
package com.ogury.analytics;

import java.util.ArrayDeque;

/** Reuses Record objects across writes. */
public class RecordPool {
  private static final int MAX_SIZE = 16;
  private static final ArrayDeque<Record> FREE = new ArrayDeque<>();

  public static synchronized Record obtain(String type) {
    Record record = FREE.poll();
    if (record == null) record = new Record();
    record.type = type;
    return record;
  }

  public static synchronized void release(Record record) {
    record.type = null;
    if (FREE.size() < MAX_SIZE) FREE.push(record);
  }
}
