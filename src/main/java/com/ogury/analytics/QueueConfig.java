package com.ogury.analytics;

import java.io.File;

/** Where a FileQueue writes (directory/prefix + millis + suffix), its file size limit and its switches. */
public class QueueConfig {
  public final File directory;
  public final String name;
  public final String prefix;
  public final String suffix;
  public final long maxFileSize;
  /** RollingFileWriter keeps the current file's stream open between records. */
  public boolean keepOpen;
  /** EventStorage uploads as soon as a file is ready. */
  public boolean autoFlush;

  public QueueConfig(File directory, String name, String prefix, String suffix, long maxFileSize) {
    this.directory = directory;
    this.name = name;
    this.prefix = prefix;
    this.suffix = suffix;
    this.maxFileSize = maxFileSize;
  }

  public String getName() {
    return name;
  }

  public String getPrefix() {
    return prefix;
  }

  public long getMaxFileSize() {
    return maxFileSize;
  }
}
