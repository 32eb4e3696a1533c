/*
 * Holds one process-wide TaskExecutor, made when the class loads, so all callers of
 * getDefaultExecutor share its threads.
 */
package com.ogury.analytics;

public class TaskExecutors
{
    private static final TaskExecutors INSTANCE = new TaskExecutors();
    private final TaskExecutor defaultExecutor = new TaskExecutor();

    public static TaskExecutors getInstance()
    {
        return INSTANCE;
    }

    public TaskExecutor getDefaultExecutor()
    {
        return defaultExecutor;
    }
}
