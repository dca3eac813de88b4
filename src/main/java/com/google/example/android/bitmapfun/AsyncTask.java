/*
 * Runs doInBackground on a shared fixed pool and delivers the result through a Handler on the main
 * looper. It checks the cancel flag both before the work starts and before onPostExecute. All
 * tasks share the static pool and handler, while each instance keeps its own cancel flag, execute
 * flag and Future.
 */
package com.google.example.android.bitmapfun;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The package's own copy of android.os.AsyncTask, so that every API level runs the tasks the same
 * way: on a pool of three background threads. execute() calls onPreExecute on the calling thread
 * (the UI thread), doInBackground then runs on the pool and onPostExecute on the UI thread, unless
 * the task was cancelled meanwhile. A task runs once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final int POOL_SIZE = 3;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Numbers the threads from 1 for their names; for example, the second thread made is named
        // "AsyncTask #2".
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    // The priority is set inside the new thread itself, because setThreadPriority
                    // acts on the calling thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(POOL_SIZE,
            sThreadFactory);

    /**
     * Bound to the main looper, so onPostExecute runs on the UI thread whichever thread called
     * execute.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private boolean mExecuted;
    private Future<?> mFuture;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Marks the task cancelled, so onPostExecute is not called; a task that has not started yet
     * does not run, a running one is interrupted if mayInterruptIfRunning.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        Future<?> future;
        // mFuture is written by execute only after submit. A cancel before that sees null and
        // returns false, but the flag it has set still stops the work from running and the result
        // from being posted.
        synchronized (this) {
            future = mFuture;
        }
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        synchronized (this) {
            // Checked and set under the lock, so two threads racing to call execute cannot both
            // get past it.
            if (mExecuted) {
                throw new IllegalStateException("Cannot execute task: the task has already been executed");
            }
            mExecuted = true;
        }
        onPreExecute();
        Future<?> future = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // A task cancelled while still queued ends here, without calling doInBackground or
                // onPostExecute.
                if (isCancelled()) {
                    return;
                }
                final Result result = doInBackground(params);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because cancel may come between the end
                        // of the work and the running of this post.
                        if (!isCancelled()) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        synchronized (this) {
            mFuture = future;
        }
        return this;
    }
}
