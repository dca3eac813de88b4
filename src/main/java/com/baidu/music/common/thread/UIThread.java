/*
 * Runs a job's run() on a new plain thread, then posts its onPostRun() to the UI thread through
 * UiThreadHandler. A static five-slot table limits how many jobs may run at once. Only getThread
 * updates the shared busy flag, so it must be called before start for that limit to apply.
 */
package com.baidu.music.common.thread;

import com.baidu.music.common.handler.UiThreadHandler;

public abstract class UIThread {

    public abstract void run();

    public abstract void onPostRun();

    private static final int DEFAULT_THREAD_LIVE = 5;


    private static UIThread[] mJobs = new UIThread[DEFAULT_THREAD_LIVE];
    /**
     * Shared by all instances: getThread sets it and start reads it. While it is true, every
     * UIThread skips its work until a later getThread finds a free slot.
     */
    private static boolean mIsBuss = false;
    private Thread mThread;

    boolean running;
    boolean finish;

    Runnable postRun = new Runnable() {

        public void run() {
            onPostRun();
        }

    };

    Runnable work = new Runnable() {

        public void run() {
            running = true;
            // A finished job does not run again until reset clears finish. Calling start alone
            // still posts onPostRun.
            if (!finish) {
                UIThread.this.run();
            }
            finish = true;
            running = false;
            UiThreadHandler.post(postRun);
        }

    };

    public boolean start() {
        // when all slots are busy, skip the work and only post the callback
        if (mIsBuss) {
            UiThreadHandler.post(postRun);
            return false;
        } else {
            mThread = new Thread(work);

            mThread.start();

            return true;
        }

    }

    public void restart() {
        this.reset();
        start();
    }

    public void reset() {
        finish = false;
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public static UIThread getThread(UIThread job) {
        int liveThread = 0;
        for (int i = 0; i < mJobs.length; i++) {
            if (mJobs[i] == null || !mJobs[i].isRunning()) {
                mJobs[i] = null;
                mJobs[i] = job;
                mIsBuss = false;

                break;
            } else {
                if (mJobs[i] != null) {
                    liveThread++;
                }
            }

            // Example: if all five slots hold running jobs, the count reaches 5 at index 4 and the
            // job is not stored. A free slot earlier in the table breaks out of the loop first.
            if (liveThread == DEFAULT_THREAD_LIVE) {
                mIsBuss = true;
                break;
            }
        }
        return job;
    }

}
