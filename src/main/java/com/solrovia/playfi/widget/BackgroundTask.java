package com.solrovia.playfi.widget;

/**
 * The app's usual name for {@link BackgroundTask2}: the same task.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends BackgroundTask2<Params, Progress, Result> {
}
