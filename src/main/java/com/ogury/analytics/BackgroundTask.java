package com.ogury.analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * Work done once on an executor, whose result is handed to onPostExecute on the main thread.
 * The flag callers pass to executeOnExecutor (always false) is part of the call and not read.
 */
public abstract class BackgroundTask<P, Pr, R>
{
    public boolean started;

    public abstract R doInBackground(P[] params);

    public void onPostExecute(R result)
    {
    }

    @SafeVarargs
    public final BackgroundTask<P, Pr, R> executeOnExecutor(TaskExecutor executor, boolean flag, final P... params)
    {
        if (started)
        {
            throw new TaskStateException();
        }
        started = true;
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final R result = doInBackground(params);
                main.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
