package com.ogury.analytics;

/**
 * An event record being written: ChunkWriter writes its type in front of the data. Taken from and given
 * back to RecordPool. (Without this class the name would mean java.lang.Record.)
 */
public class Record {
  public String type;
}
