/*
 * Runs AsyncTask-style work on a shared pool of four threads, where jobs waiting for a thread are
 * ordered by task priority. execute moves a task from PENDING to RUNNING, calls onPreExecute on
 * the calling thread and wraps doInBackground in a Job. When that Job completes or is cancelled,
 * its done hook posts to the main thread. There finish sets FINISHED and calls onCancelled or
 * onPostExecute, depending on the cancelled flag. A task can be executed only once, and its Job
 * reads the task's priority when the Job is created.
 */
package com.solrovia.playfi.widget;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An AsyncTask whose work runs on a shared pool in order of {@link #getPriority()} (higher first, then first come).
 * onPreExecute runs on the calling thread, doInBackground on the pool, onProgressUpdate/onPostExecute/onCancelled on
 * the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum TaskState {PENDING, RUNNING, FINISHED}

    private static final AtomicLong sequence = new AtomicLong();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Core and maximum size are both 4, so the pool never grows past four threads. Jobs go
     * straight to a thread while one is free, and only jobs that arrive while all four are busy
     * wait in the priority queue, which grows past its initial capacity of 16. The comparator
     * casts every queued Runnable to Job, so only Jobs may be handed to this executor.
     */
    public static final Executor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(16, (a, b) -> ((Job) a).compareTo((Job) b)));

    static {
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    /**
     * Written as RUNNING on the executing thread and as FINISHED on the main thread, hence
     * volatile.
     */
    private volatile TaskState state = TaskState.PENDING;
    /**
     * Set by cancel, even before execute. finish reads it to choose onCancelled over
     * onPostExecute, and publishProgress stops posting once it is set.
     */
    private volatile boolean cancelled;
    /**
     * Null until execute creates it, so a cancel before execute reports success without touching
     * any Job.
     */
    private Job job;

    /*
     * Tasks name their hooks in several ways; each name hands on to the next one of the same hook, so the name a task
     * overrides is the one that runs.
     */

    /** Pool order of this task: higher runs first. */
    protected int getPriority() { return getTaskType(); }
    protected int getTaskType() { return getTaskId(); }
    protected int getTaskId() { return getMaxRetries(); }
    /**
     * End of the priority chain: a task that overrides none of these names has priority 1, so such
     * tasks wait in the order they were executed.
     */
    protected int getMaxRetries() { return 1; }

    /** The work, on a pool thread. */
    protected Result doInBackground(Params... params) { return runInBackground(params); }
    protected Result runInBackground(Params... params) { return runTask(params); }
    protected Result runTask(Params... params) { return fetchPage(params); }
    protected Result fetchPage(Params... params) { return fetchData(params); }
    protected Result fetchData(Params... params) { return fetchResults(params); }
    protected Result fetchResults(Params... params) { return fetchInBackground(params); }
    protected Result fetchInBackground(Params... params) { return loadInBackground(params); }
    protected Result loadInBackground(Params... params) { return loadResults(params); }
    protected Result loadResults(Params... params) { return performAction(params); }
    protected Result performAction(Params... params) { return performRequest(params); }
    protected Result performRequest(Params... params) { return doBackgroundTask(params); }
    /**
     * End of the work chain: a task that overrides none of these names produces a null result.
     */
    protected Result doBackgroundTask(Params... params) { return null; }

    /** Before the work, on the thread that executes the task. */
    protected void onPreExecute() { onPreExecute2(); }
    protected void onPreExecute2() { }

    /** The result, on the main thread, unless the task was cancelled. */
    protected void onPostExecute(Result result) { onResult(result); }
    protected void onResult(Result result) { onTaskResult(result); }
    protected void onTaskResult(Result result) { onTaskFinished(result); }
    protected void onTaskFinished(Result result) { onTaskComplete(result); }
    protected void onTaskComplete(Result result) { onResultReady(result); }
    protected void onResultReady(Result result) { handleResult(result); }
    protected void handleResult(Result result) { applyResults(result); }
    protected void applyResults(Result result) { deliverResult(result); }
    protected void deliverResult(Result result) { sendResultBroadcast(result); }
    protected void sendResultBroadcast(Result result) { onPostExecute2(result); }
    protected void onPostExecute2(Result result) { }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Receives the result doInBackground produced, or null when the Job was cancelled first, then
     * hands on to the no-argument form.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        // A task runs only once: a second execute throws, even after the first run finished.
        if (state != TaskState.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + state);
        }
        state = TaskState.RUNNING;
        onPreExecute();
        // A raw task executed without parameters gets null, which its typed cast (e.g. (Void[]) params) accepts.
        final Params[] work = params != null && params.length == 0 && params.getClass() == Object[].class ? null : params;
        // The Job reads getPriority now, so a priority change after execute does not move a queued
        // task.
        job = new Job(this, () -> doInBackground(work));
        executor.execute(job);
        return this;
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeTask(Params... params) {
        return execute(params);
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // FutureTask.cancel returns false when the work already completed, but the flag stays set,
        // so finish still routes the result to onCancelled if its post has not run yet.
        return job == null || job.cancel(mayInterruptIfRunning);
    }

    public final boolean cancelTask(boolean mayInterruptIfRunning) {
        return cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final TaskState getState() {
        return state;
    }

    public final TaskState getStatus() {
        return state;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!cancelled) {
            // The varargs array is posted as it is, and progress posted before a cancel still
            // reaches onProgressUpdate.
            mainHandler.post(() -> onProgressUpdate(values));
        }
    }

    @SuppressWarnings("unchecked")
    private void finishWith(Object result) {
        // Job is typed on Object so it can serve tasks of any Result type, which leaves the cast
        // back unchecked.
        finish((Result) result);
    }

    private void finish(Result result) {
        state = TaskState.FINISHED;
        if (cancelled) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }

    private static final class Job extends FutureTask<Object> implements Comparable<Job> {
        private final BackgroundTask<?, ?, ?> task;
        private final int priority;
        private final long order = sequence.getAndIncrement();

        Job(BackgroundTask<?, ?, ?> task, Callable<Object> work) {
            super(work);
            this.task = task;
            this.priority = task.getPriority();
        }

        /**
         * FutureTask calls this once the work returns, throws or is cancelled, on the thread that
         * ended it. A cancelled Job delivers null. If doInBackground threw, the cause is rethrown
         * here wrapped in a RuntimeException, so nothing is posted to the main thread and the task
         * stays RUNNING.
         */
        @Override
        protected void done() {
            Object result = null;
            try {
                if (!isCancelled()) {
                    result = get();
                }
            } catch (Exception e) {
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            }
            final Object r = result;
            mainHandler.post(() -> task.finishWith(r));
        }

        @Override
        public int compareTo(Job other) {
            // Comparing other against this puts higher priorities first, and equal priorities fall
            // back to creation order. Example: a priority-1 Job made first against a priority-3
            // Job made later gives Integer.compare(3, 1) = 1, so the priority-3 Job is taken
            // first.
            return priority != other.priority ? Integer.compare(other.priority, priority) : Long.compare(order, other.order);
        }
    }
}
