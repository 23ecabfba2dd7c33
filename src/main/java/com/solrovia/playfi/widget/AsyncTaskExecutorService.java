/*
 * Runs paged background loads for bound clients, one request per task class at a time. A client
 * calls ServiceBinder.executeTask with a LoaderCallbacks subclass. The service records the
 * request, registers a local broadcast receiver for the task's finish and retry actions, creates
 * the class reflectively and executes it as a BackgroundTask. Each finish or retry broadcast
 * reaches TaskResultReceiver, which reports to the TaskCallback. It then either launches a fresh
 * instance for the next page or retry, or tears the task down. The two maps are shared state keyed
 * by task class, guarded by the service's monitor on the binder and receiver paths.
 */
package com.solrovia.playfi.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.AppLogger;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service class that manages Async task execution
 */
public final class AsyncTaskExecutorService extends Service {
    /**
     * The same binder is returned to every client from onBind; its methods are the service's API.
     */
    private final IBinder binder = new ServiceBinder();

    private LocalBroadcastManager broadcastManager;
    /**
     * Request state per class. An entry lives from executeTask until cleanUpTask removes it, so a
     * second executeTask for the same class replaces the first.
     */
    private final Map<Class<? extends LoaderCallbacks>, TaskRecord> taskRecords = new HashMap<>();
    /**
     * The instance currently executing for each class. An entry means a launched instance has not
     * yet reported back or been cancelled.
     */
    private final Map<Class<? extends LoaderCallbacks>, Object> runningTasks = new HashMap<>();

    private static final String TAG = "AsyncTaskExecutorService";

    @Override
    public void onCreate() {
        super.onCreate();

        AppLogger.debug(TAG, "onCreate [" + this + "]");
        // Set here because createTaskRecord and each launched task use it; onCreate runs before
        // any bind, so binder calls always see it set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.debug(TAG, "onBind [" + this + "] Intent [" + intent + "]");

        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLogger.debug(TAG, "onDestroy [" + this + "]");

        // Forced, so cancelable and non-cancelable tasks alike are stopped, their receivers
        // unregistered and their callbacks told of the cancellation.
        cancelTasks(true);
    }

    /**
     * The receiver is registered here and owned by the returned record, so cleanUpTask must
     * unregister it. Each executeTask call gets its own receiver, with its own retry count.
     */
    private TaskRecord createTaskRecord(Class<? extends LoaderCallbacks> asyncTaskClass, int resultCount, int pageSize, String finishAction,
                                        String retryAction, Object taskArg, String taskKey, TaskCallback callback, Object extra, boolean cancelable) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(finishAction);
        filter.addAction(retryAction);

        TaskResultReceiver receiver = new TaskResultReceiver(asyncTaskClass, finishAction, retryAction);
        broadcastManager.registerReceiver(receiver, filter);

        return new TaskRecord(asyncTaskClass, resultCount, pageSize, finishAction, retryAction, taskArg, taskKey, callback, receiver, extra, cancelable);
    }

    private void cancelTasks(boolean forcedCancel) {
        AppLogger.debug(TAG, "cleanUpCancelableTasksLocked forceCancel [" + forcedCancel + "]");

        // Iterates over a copy because cleanUpTask removes entries from taskRecords inside the
        // loop, which would otherwise break iteration over the live values view.
        List<TaskRecord> tasksList = new ArrayList<>(taskRecords.values());

        for (TaskRecord task : tasksList) {
            // With forcedCancel false, only records created with cancelable true are stopped.
            if (task.cancelable || forcedCancel) {
                cleanUpTask(task.taskClass, true);
            }
        }
    }

    /**
     * Removes the record, unregisters its receiver and, when canceled is true, calls
     * onIncrementalLoadCanceled; then cancels any running instance. Returns true only if an
     * instance was still in runningTasks. On the receiver path it has already been removed, so the
     * result is false there.
     */
    private boolean cleanUpTask(Class<? extends LoaderCallbacks> asyncTaskClass, boolean canceled) {
        AppLogger.debug(TAG, "cleanUpLocked asyncTaskClass [" + asyncTaskClass + "] canceled [" + canceled + "]");

        TaskRecord record = taskRecords.remove(asyncTaskClass);

        if (record != null) {
            if (record.receiver != null) {
                broadcastManager.unregisterReceiver(record.receiver);
            }
            if (canceled && record.callback != null) {
                record.callback.onIncrementalLoadCanceled(record.taskKey);
            }
        }

        return cancelExecution(asyncTaskClass);
    }

    /**
     * A new instance is created for every page and every retry, so progress lives in the record
     * rather than in the instance.
     */
    private void startExecution(Class<? extends LoaderCallbacks> asyncTaskClass, TaskRecord task) {
        AppLogger.debug(TAG, "startExecutionLocked asyncTaskClass [" + asyncTaskClass + "]");

        try {
            // Needs an accessible no-argument constructor. The two reflective failures are
            // rethrown unchecked below and propagate out of executeTask or the receiver.
            LoaderCallbacks instance = asyncTaskClass.newInstance();
            instance.setPageSize(task.pageSize);
            instance.setResultCount(task.resultCount);
            instance.setTaskArg(task.taskArg);
            instance.setBroadcastManager(broadcastManager);
            instance.setFinishAction(task.finishAction);
            instance.setRetryAction(task.retryAction);
            instance.setExtra(task.extra);

            ((BackgroundTask) instance).execute(new Void[0]);

            // Recorded only after execute returns, so if execute throws, the class is not marked
            // running.
            runningTasks.put(asyncTaskClass, instance);
        } catch (InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of [" + asyncTaskClass + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + asyncTaskClass + "]", e);
        }
    }

    /**
     * Removes the running instance and interrupts it through cancel(true) unless it already
     * reached FINISHED. An entry that is not a BackgroundTask is only dropped.
     */
    private boolean cancelExecution(Class<? extends LoaderCallbacks> asyncTaskClass) {
        AppLogger.debug(TAG, "cancelExecutionLocked asyncTaskClass [" + asyncTaskClass + "]");

        Object instance = runningTasks.remove(asyncTaskClass);
        if (instance instanceof BackgroundTask) {
            BackgroundTask priAsyncTask = (BackgroundTask) instance;
            if (priAsyncTask.getState() != BackgroundTask.TaskState.FINISHED) {
                priAsyncTask.cancel(true);
            }
        }

        // Reports whether anything was registered as running, whether or not it still needed
        // cancelling.
        return (instance != null);
    }

    /**
     * Runs before any state changes, so a rejected class throws IllegalStateException out of
     * executeTask with nothing recorded. A top-level class never reports the static modifier
     * through getModifiers, so only static nested classes pass.
     */
    private void checkTaskClass(Class<? extends LoaderCallbacks> asyncTaskClass) {
        // Check that :
        // The class is a extension of AsyncTask
        // The class is static, so that it doesnt holds a reference to containing class
        // The class is non abstract, so that an instance of that class can be created
        // The class is public, so that it can be instantiated from external package
        int modifiers = asyncTaskClass.getModifiers();
        if (!BackgroundTask.class.isAssignableFrom(asyncTaskClass)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] isn't an extensionof PriorityAsyncTask");
        } else if (!Modifier.isStatic(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] isn't static." +
                    "Static ensures that an instance of the class doesn't hold referenceto containing class object");
        } else if (Modifier.isAbstract(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass +
                    "] is abstract." +
                    "Instance of abstract class can't be created");
        } else if (!Modifier.isPublic(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass +
                    "] isn't public." +
                    "Instance of non public class can't be created");
        }
    }

    /**
     * Copy of one executeTask request, reused to configure every relaunched instance.
     */
    private static final class TaskRecord {
        private final Class<? extends LoaderCallbacks> taskClass;
        private final Object taskArg;
        /**
         * Not final because it is a running total: each success adds the count the callback
         * returns, and the next instance receives the new total.
         */
        private int resultCount;
        private final int pageSize;
        private final String retryAction;
        private final String finishAction;
        private final String taskKey;
        private final TaskResultReceiver receiver;
        private final TaskCallback callback;
        private final Object extra;
        private final boolean cancelable;

        TaskRecord(Class<? extends LoaderCallbacks> asyncTaskClass, int resultCount, int pageSize,
                   String finishAction, String retryAction, Object taskArg,
                   String taskKey, TaskCallback callback, TaskResultReceiver receiver, Object extra, boolean cancelable) {
            this.taskClass = asyncTaskClass;
            this.taskArg = taskArg;
            this.resultCount = resultCount;
            this.pageSize = pageSize;
            this.retryAction = retryAction;
            this.finishAction = finishAction;
            this.taskKey = taskKey;
            this.receiver = receiver;
            this.callback = callback;
            this.extra = extra;
            this.cancelable = cancelable;
        }
    }

    /**
     * Inner class so it can reach the service's maps and monitor. One instance listens only to the
     * two suffixed actions of one request.
     */
    private class TaskResultReceiver extends BroadcastReceiver {
        private final String retryAction;
        private final String finishAction;
        private final Class<? extends LoaderCallbacks> taskClass;
        /**
         * Counts retry broadcasts since the last finish broadcast; a finish resets it to zero.
         */
        private int retryCount;

        TaskResultReceiver(Class<? extends LoaderCallbacks> asyncTaskClass, String finishAction, String retryAction) {
            this.retryAction = retryAction;
            this.finishAction = finishAction;
            this.taskClass = asyncTaskClass;
            this.retryCount = 0;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.debug(TAG, "ResultReceiver.onReceive class [" + taskClass + "] action [" + action + "] Intent [" + intent + "]");

            // Synchronized so that no other task operation overlaps this section
            synchronized (AsyncTaskExecutorService.this) {
                // Remove this task from runningTask list
                runningTasks.remove(taskClass);

                // Null if the task was stopped or replaced after this broadcast was sent; then
                // nothing is reported or relaunched.
                TaskRecord record = taskRecords.get(taskClass);

                if (record != null && record.callback != null) {
                    boolean noMoreData = false;
                    boolean retry = true;

                    // On the retry path the callback decides. On the finish path retry stays true
                    // and the count is reset, so a finish ends the task only through noMoreData.
                    if (action.equals(retryAction)) {
                        // Ask the callback whether the task should be retried
                        retry = record.callback.onIncrementalLoadFailure(record.taskKey, intent);
                        retryCount++;
                    } else if (action.equals(finishAction)) {
                        if (intent.hasExtra("NoMoreData")) {
                            // Reset the retry count
                            retryCount = 0;
                            // Boolean value present, extract he value
                            noMoreData = intent.getBooleanExtra("NoMoreData", false);
                        } else {
                            // A finish broadcast without the NoMoreData extra throws here, inside
                            // the receiver and while the monitor is held.
                            throw new IllegalStateException(" AsyncTask [" + taskClass + "] should have a boolean extra NO_MORE_DATA set in the intent");
                        }

                        // May be null; the callback receives it as is, along with the whole
                        // intent.
                        Serializable results = intent.getSerializableExtra("ResultSet");

                        // Add the number of results handled by the callback
                        int newResultCount = record.callback.onIncrementalLoadSuccess(record.taskKey, results, intent, noMoreData);
                        // Example: with a total of 20 and a callback returning 10, the next
                        // instance starts with resultCount 30. A retry leaves the total unchanged.
                        record.resultCount += newResultCount;
                    }

                    // Ends the task when the callback declines a retry or after three retries with
                    // no finish between them. With a callback that always returns true, the first
                    // and second retries relaunch (count 1, 2); the third reaches 3 and cleans up.
                    boolean cleanUpTask = !retry || retryCount >= 3;

                    AppLogger.debug(TAG, "ResultReceiver.onReceive noMoreData [" + noMoreData + "] retry [" + retry + "] cancelTask [" + cleanUpTask + "]");

                    // When there is some more data to work on and task shouldn't be cleaned, then start further execution of the task
                    if (!noMoreData && !cleanUpTask) {
                        // Relaunches with the same record. The receiver stays registered, so the
                        // next broadcast comes back here.
                        AppLogger.debug(TAG, "ResultReceiver.onReceive - Continue execution [" + taskClass + "]");
                        startExecution(taskClass, record);
                    } else {
                        AppLogger.debug(TAG, "ResultReceiver.onReceive - Stop execution [" + taskClass + "]");

                        // Passes cleanUpTask as canceled, so onIncrementalLoadCanceled fires for a
                        // declined or exhausted retry but not when the task ends with noMoreData.
                        cleanUpTask(taskClass, cleanUpTask);
                    }
                }
            }
        }
    }

    /**
     * Called from onReceive and from cleanup while the service's monitor is held.
     */
    public interface TaskCallback {
        /**
         * Returns how many results it consumed, which is added to the running total; isFinished
         * carries the NoMoreData flag.
         */
        int onIncrementalLoadSuccess(String key, Object results, Intent intent, boolean isFinished);
        /**
         * Returns true to ask for another attempt, which the three-retry limit can still override.
         */
        boolean onIncrementalLoadFailure(String key, Intent intent);
        /**
         * Receives the request's key when the task is stopped, replaced, closed by closeTasks,
         * ended by retries, or stopped when the service is destroyed.
         */
        void onIncrementalLoadCanceled(String taskKey);
    }

    /** The callback of a task, as some fragments name it. */
    public interface TaskExecutor extends TaskCallback {
    }

    /**
     * A local binder: a caller holding it calls the methods below directly on the service.
     */
    public final class ServiceBinder extends Binder {
        /**
         * Returns the binder itself, not the service.
         */
        public ServiceBinder getService() {
            return this;
        }

        /**
         * Replaces any existing request for the same class and reports it canceled. When
         * closeTasks is true it also stops other cancelable requests, then records and launches.
         * resultCount is the starting total given to the first instance.
         */
        void executeTask(Class<? extends LoaderCallbacks> asyncTaskClass, int resultCount, int pageSize,
                         String finishAction, String retryAction, Object taskArg,
                         String taskKey, TaskCallback callback, Object extra, boolean closeTasks, boolean cancelable) {

            //Pre-requisite for an AsyncTask, to be executed via this service
            checkTaskClass(asyncTaskClass);

            // Synchronized so that no other task operation overlaps this section
            synchronized (AsyncTaskExecutorService.this) {
                // Done first so the old receiver is unregistered before a new one registers for
                // possibly the same actions; otherwise both would handle the same broadcasts.
                cleanUpTask(asyncTaskClass, true);
                if (closeTasks) {
                    // Cancel any cancelable tasks
                    cancelTasks(false);
                }

                // The suffix goes both into the receiver's filter and, through the record, into
                // the actions handed to the task, so the two always match.
                finishAction = finishAction + "ServiceIntentAction";
                retryAction = retryAction + "ServiceIntentAction";
                TaskRecord record = createTaskRecord(asyncTaskClass, resultCount, pageSize, finishAction, retryAction, taskArg, taskKey, callback, extra, cancelable);
                taskRecords.put(asyncTaskClass, record);

                // The record and receiver are in place before launch, so even a task that finishes
                // at once finds them.
                startExecution(asyncTaskClass, record);
            }
        }

        /**
         * True from launch until the instance reports back or is cancelled; a relaunch makes it
         * true again.
         */
        boolean isTaskRunning(Class<? extends LoaderCallbacks> asyncTaskClass) {
            synchronized (AsyncTaskExecutorService.this) {
                return (runningTasks.get(asyncTaskClass) != null);
            }
        }

        /**
         * Stops the task and reports it canceled if a record existed. The result says only whether
         * an instance was running.
         */
        boolean stopTask(Class<? extends LoaderCallbacks> asyncTaskClass) {
            synchronized (AsyncTaskExecutorService.this) {
                return cleanUpTask(asyncTaskClass, true);
            }
        }
    }
}
