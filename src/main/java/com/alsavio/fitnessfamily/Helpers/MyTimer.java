/*
 * Countdown timer that calls a listener with stored action strings once a set number of seconds
 * has passed, and supports pause and resume. Each start runs an AsyncTask on the thread pool that
 * spins until the target time, keeps timeLeftUntilFire up to date, then calls the listener.
 * Stopping only sets a flag that the running task checks. pause() stores the remaining
 * milliseconds so that resumeTimer() can schedule a new task from them.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;
import android.os.AsyncTask;

public class MyTimer
{

    /**
     * Milliseconds left. The background loop writes it while running, pause() sets it, and
     * onPostExecute sets it to 0 when the timer fires.
     */
    public long timeLeftUntilFire;

    /**
     * Absolute fire time in epoch milliseconds.
     */
    public long scheduleDate;

    String[] action;

    public TimerExecutor executor;

    private OnTimeUpListener onTimeUpListener;

    public MyTimer(Context context)
    {
    }

    public void startTimer(long secondsUntilLunch, OnTimeUpListener onTimeUpListener, String... action)
    {
        this.cancel();
        this.action = action;
        this.onTimeUpListener = onTimeUpListener;
        // Seconds become milliseconds: 30 gives 30000, so the timer fires about 30 s after this
        // call.
        this.timeLeftUntilFire = secondsUntilLunch * 1000;
        this.scheduleDate = System.currentTimeMillis() + timeLeftUntilFire;
        executor = new TimerExecutor(scheduleDate);
        start();
    }

    private void start()
    {
        executor = new TimerExecutor(scheduleDate)
        {
            @Override
            protected void onPostExecute(Boolean finished)
            {
                if (finished)
                {
                    timeLeftUntilFire = 0;
                }
            }
        };
        // The thread pool lets several timers wait at the same time instead of one after another
        // on the serial executor.
        executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void pause()
    {
        this.cancel();
        // Keeps the remaining time so resumeTimer can restart from it.
        this.timeLeftUntilFire = Math.max(0, scheduleDate - System.currentTimeMillis());
    }

    public void resumeTimer()
    {
        // A paused timer with 0 left, or a timer that has already fired, is not restarted.
        if (timeLeftUntilFire > 0)
        {
            scheduleDate = System.currentTimeMillis() + timeLeftUntilFire;
            start();
        }
    }

    public void cancel()
    {
        // Only sets the stop flag; the task finishes at its next check, and the listener is not
        // called.
        if (executor != null)
            executor.stop();
    }


    private class TimerExecutor extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * volatile because the main thread writes it while the background loop reads it.
         */
        volatile boolean stopped;

        /**
         * Each task keeps its own copy of the fire time, so a later resume does not change a task
         * that is still running.
         */
        private long scheduleDate;

        public TimerExecutor(final long sDate)
        {
            this.scheduleDate = sDate;
        }

        public void stop()
        {
            stopped = true;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Busy-waits without sleeping, keeping a thread busy until the target time.
            while (scheduleDate > System.currentTimeMillis())
            {
                timeLeftUntilFire = scheduleDate - System.currentTimeMillis();
                if (stopped)
                    return false;
            }
            // A timer stopped while its thread waited for the processor must not fire either.
            if (stopped)
                return false;

            // Runs on the background thread, not the main thread, so listeners must switch threads
            // before touching views.
            if (onTimeUpListener != null)
                onTimeUpListener.onTimeUp(action);

            return true;
        }
    }


    public interface OnTimeUpListener
    {
        void onTimeUp(final String... action);
    }
}
