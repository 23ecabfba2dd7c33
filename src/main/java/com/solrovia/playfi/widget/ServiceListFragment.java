package com.solrovia.playfi.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.AppLogger;

import java.lang.reflect.Modifier;

/**
 * A list fragment whose content is fetched by a task run through {@link AsyncTaskExecutorService}.
 */
public abstract class ServiceListFragment extends ItemListFragment {

    /**
     * executorBinder is non-null only between onServiceConnected and onServiceDisconnected.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLogger.info(tag, "Connected to Downloader service [" + name + "]");
            // The cast assumes the binder comes from AsyncTaskExecutorService.
            executorBinder = ((AsyncTaskExecutorService.ServiceBinder) (service)).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLogger.info(tag, "Disconnected from Downloader service [" + name + "]");
            executorBinder = null;
        }
    };

    private AsyncTaskExecutorService.ServiceBinder executorBinder = null;

    private boolean serviceBound = false;

    /**
     * Method to get the callback passed to the executor service with the task.
     *
     * @return callback for the fetch task
     */
    protected abstract AsyncTaskExecutorService.TaskCallback getExecutor();

    /**
     * Method to get the task parameter.
     *
     * @return instance of argument for the fetch task
     */
    protected abstract Object getTaskArgument();

    /**
     * Method to get the task key.
     *
     * @return task key
     */
    protected abstract Object getTaskKey();

    /**
     * Method to get the task name.
     *
     * @return name of the task
     */
    protected abstract String getTaskName();

    /**
     * Method to get the task class to be used for the fetching content.
     *
     * @return Class object for task to run
     */
    protected abstract Class<? extends LoaderCallbacks> getTaskClass();

    /**
     * Method to check if the task should be retained. Returns true by default unless overridden by a subclass
     *
     * @return true if the task should be retained. Otherwise false.
     */
    protected boolean shouldRetainTask() {
        return true;
    }

    /**
     * Method to check if progress should be shown. Returns true by default unless overridden by a subclass
     *
     * @return true if progress will be displayed. Otherwise false.
     */
    protected boolean shouldShowProgress() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<? extends LoaderCallbacks> taskClass = getTaskClass();
        // Validating here makes a misconfigured subclass fail when it is created, not when its
        // first task is built.
        validateTaskClass(taskClass);
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedState) {
        // Binding is asynchronous. executorBinder stays null until onServiceConnected runs, so
        // task calls made right after this do nothing.
        context.bindService(new Intent(context, AsyncTaskExecutorService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        serviceBound = true;
        return super.createView(context, container, savedState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService is called only while a binding is held.
        if (serviceBound) {
            serviceBound = false;
            getHostContext().unbindService(serviceConnection);
        }
    }

    @Override
    protected final BackgroundTask<Void, Void, ?> createTask(int pageIndex, int pageSize) {
        Class<? extends LoaderCallbacks> taskClass = getTaskClass();
        LoaderCallbacks task;
        try {
            // newInstance needs an accessible no-argument constructor. validateTaskClass has
            // already required a public, static, non-abstract class.
            task = taskClass.newInstance();
            task.setPageSize(pageSize);
            task.setResultCount(pageIndex);
            task.setTaskArg(getTaskKey());
            task.setBroadcastManager(getTaskListener());
            task.setFinishAction(getTaskSource());
            task.setRetryAction(getTaskFilter());
            task.setExtra(getTaskArgument());
            // This cast holds because validateTaskClass checked that the class is assignable to
            // BackgroundTask.
            return (BackgroundTask<Void, Void, ?>) task;
        } catch (java.lang.InstantiationException e) {
            // Checked reflection failures are rethrown unchecked, with the class name included.
            throw new RuntimeException("InstantiationException while creating instance of [" + taskClass + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + taskClass + "]", e);
        }
    }

    /**
     * Method to validate the passed task class for a subclass of {@link BackgroundTask} and a public static
     * non-abstract class.
     * <p>
     * Static ensures that an instance of the class doesn't hold reference to containing class object
     * <p>
     * Abstract class can't be instantiated
     *
     * @throws IllegalStateException if the validation checks fail
     */
    private void validateTaskClass(Class<? extends LoaderCallbacks> taskClass) {
        // Checks run in order and the first failure is thrown. A top-level class never carries the
        // static modifier, so only a static nested class passes.
        int modifier = taskClass.getModifiers();
        if (!BackgroundTask.class.isAssignableFrom(taskClass)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't an extension" + "of PriorityAsyncTask");
        } else if (!Modifier.isStatic(modifier)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't static." + "Static ensures that an instance of the class doesn't hold reference"
                    + "to containing class object");
        } else if (Modifier.isAbstract(modifier)) {
            throw new IllegalStateException("Class [" + taskClass + "] is abstract." + "Instance of abstract class can't be created");
        } else if (!Modifier.isPublic(modifier)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't public." + "Instance of non public class can't be created");
        }
    }

    protected final void executeTask(int pageIndex, int pageSize) {
        // Does nothing until the service is connected; the request is not queued.
        if (executorBinder != null) {
            executorBinder.executeTask(getTaskClass(), pageIndex, pageSize, getTaskSource(), getTaskFilter(), getTaskKey(),
                    getTaskName(), getExecutor(), getTaskArgument(), shouldShowProgress(), shouldRetainTask());
        }
    }

    protected final void cancelTask() {
        if (executorBinder != null) {
            executorBinder.stopTask(getTaskClass());
        }
    }

    protected final boolean isTaskRunning() {
        // Reports false whenever the service is not connected.
        return executorBinder != null && executorBinder.isTaskRunning(getTaskClass());
    }
}
