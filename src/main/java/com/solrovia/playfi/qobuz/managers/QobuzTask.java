package com.solrovia.playfi.qobuz.managers;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * One call to the Qobuz service off the main thread. The result goes to {@link #onDone} on the
 * main thread; a failure shows the service's error, unless the task was cancelled.
 */
abstract class QobuzTask<T> extends BackgroundTask<Void, Void, Object> {

    private final Context context;

    QobuzTask(Context context) {
        this.context = context;
    }

    protected abstract T call() throws QobuzException;

    protected abstract void onDone(T result);

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return call();
        } catch (QobuzException e) {
            return e;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof QobuzException) {
            Toast.makeText(context, context.getString(R.string.Qobuz_Request_Failed, ((QobuzException) result).getErrorEnum()),
                    Toast.LENGTH_SHORT).show();
        } else {
            onDone((T) result);
        }
    }

    QobuzTask<T> start() {
        execute();
        return this;
    }
}
