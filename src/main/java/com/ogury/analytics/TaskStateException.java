package com.ogury.analytics;

/** Thrown when a BackgroundTask that already ran is started again. */
public class TaskStateException extends IllegalStateException
{
}
