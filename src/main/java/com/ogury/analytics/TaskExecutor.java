/*
 * Runs every submitted task on a cached thread pool, where threads are created as needed and idle
 * ones are reused. Each thread is named "ogury-analytics" and marked daemon, so it does not keep
 * the JVM alive.
 */
package com.ogury.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** A pool of daemon threads for the package's background work. */
public class TaskExecutor implements Executor
{
    public final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "ogury-analytics");
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void execute(Runnable runnable)
    {
        pool.execute(runnable);
    }
}
