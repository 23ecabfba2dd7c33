package com.solrovia.playfi.widget;

import android.support.v4.content.LocalBroadcastManager;

/**
 * A paged task that {@link AsyncTaskExecutorService} configures before each run: its page, the service object it
 * loads through (task argument), the local broadcast actions for a result and for a failure, and an extra argument.
 * Tasks name these setters after their own service; each setter hands on to the next name of the same setting, so
 * the task's own name receives it.
 */
public interface LoaderCallbacks {

    void setBroadcastManager(LocalBroadcastManager broadcastManager);

    default void setPageSize(int pageSize) { setLimit(pageSize); }
    default void setLimit(int pageSize) { setCount(pageSize); }
    default void setCount(int pageSize) { }

    default void setResultCount(int offset) { setOffset(offset); }
    default void setOffset(int offset) { setStartIndex(offset); }
    default void setStartIndex(int offset) { }

    default void setTaskArg(Object service) { setService(service); }
    default void setService(Object service) { setSession(service); }
    default void setSession(Object service) { setSessionManager(service); }
    default void setSessionManager(Object service) { setQobuzManager(service); }
    default void setQobuzManager(Object service) { setRhapsodyManager(service); }
    default void setRhapsodyManager(Object service) { setDlnaManager(service); }
    default void setDlnaManager(Object service) { setDeezerManager(service); }
    default void setDeezerManager(Object service) { setTidalManager(service); }
    default void setTidalManager(Object service) { }

    default void setFinishAction(String action) { setSuccessAction(action); }
    default void setSuccessAction(String action) { setResultAction(action); }
    default void setResultAction(String action) { setAction(action); }
    default void setAction(String action) { }

    default void setRetryAction(String action) { setErrorAction(action); }
    default void setErrorAction(String action) { setFailureAction(action); }
    default void setFailureAction(String action) { setContentName(action); }
    default void setContentName(String action) { }

    default void setExtra(Object extra) { setParams(extra); }
    default void setParams(Object extra) { setArgument(extra); }
    default void setArgument(Object extra) { readArguments(extra); }
    default void readArguments(Object extra) { setLoaderParams(extra); }
    default void setLoaderParams(Object extra) { setLoaderArgs(extra); }
    default void setLoaderArgs(Object extra) { setLoaderFactory(extra); }
    default void setLoaderFactory(Object extra) { setFragment(extra); }
    default void setFragment(Object extra) { }

    default void onProgressUpdate(Object progress) { }
}
