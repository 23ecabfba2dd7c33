package com.solrovia.playfi.sdk.amazon;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums;

/**
 * Holds the last Amazon error and forwards it to a registered listener. Errors can be cleared
 * once they have been handled.
 */
public class ErrorNotifier {
    private ErrorListener listener;
    private Error error;
    private ControllerEnums.ZoneType controller;

    //-- Singleton Instance
    private static class ErrorNotifierHolder {
        /**
         * The holder class delays creation until the first getInstance call, and class
         * initialization guarantees a single instance across threads.
         */
        private static final ErrorNotifier INSTANCE = new ErrorNotifier();
    }

    public ControllerEnums.ZoneType getController() {
        return controller;
    }

    public static ErrorNotifier getInstance() {
        return ErrorNotifierHolder.INSTANCE;
    }


    public void setErrorListener(final ErrorListener errorListener) {
        listener = errorListener;
    }

    public void notifyError(final Error error, ControllerEnums.ZoneType controller) {
        // A null error is ignored: the stored error and controller stay unchanged and no listener
        // is called.
        if (error != null) {
            // Stored even when no listener is registered, so getError keeps returning it until
            // clearError is called.
            this.error = error;
            this.controller = controller;
            if (listener != null) {
                // The listener is called on the main thread.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                // The listener field is read when the posted task runs on the main thread, not at
                // the time it is posted.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        }
    }

    public void clearError() {
        // The controller from the last error is kept.
        error = null;
    }

    public Error getError() {
        return error;
    }

    public interface ErrorListener {
        void onError(com.solrovia.playfi.sdk.amazon.Error error);
    }
}
