package com.solrovia.playfi.sdk.pandora;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Manages errors from Pandora. This class is a singleton, e.g. there will only
 * be a single instance of this class in the VM.
 * 
 */
public class ErrorManager {

    /**
     * A simple interface for PlayFi telling Pandora what to do when connection issues occur.
     */
    @Deprecated
    public interface ErrorListener {
        void onError(ErrorCode error);
    }

    /**
     * The latest error that was set on the manager
     */
    private ErrorCode error;

    /**
     * Describes what zone an error is occurring in.
     */
    private ZoneType errorSource;

    /**
     * Returns the Zone Type of an error that was just created on the manager
     *
     * @return Zone Type
     */
    public ZoneType getErrorSource() {
        return errorSource;
    }

    private ErrorListener listener;

    /**
	 * The internal class that encapsulates the singleton instance of the manager.
	 * 
	 */
	private static class ErrorManagerHolder {
		/**
		 * The holder is initialised on the first getInstance call, and JVM class initialisation
		 * creates the instance exactly once.
		 */
		private static final ErrorManager instance = new ErrorManager();
	}
	
	/**
	 * Gets the singleton instance of the Error Manager.
	 * 
	 * @return The singleton instance of the Error Manager.
	 */
	public static ErrorManager getInstance() {
		return ErrorManagerHolder.instance;
	}

    /**
     * Set a listener for when the error is set. If the errorCode is successfully set then listener is
     * triggered on main thread.
     *
     * @param listener The listener which will be triggered when error is set.
     */
    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

	/**
	 * Set the error that was being returned by Pandora.
     *
     * @param errorCode The error that occurred
     * @param errorSource The Zone Type where the error occurred
	 */
	public void setError(final ErrorCode errorCode, ZoneType errorSource) {
        // A null code is ignored, and the previously stored error and source stay in place.
        if(errorCode != null) {
            this.error = errorCode;
            this.errorSource = errorSource;
            if(listener != null) {
                // The listener always runs on the main looper, posted asynchronously, so it fires
                // after setError returns. It receives the code passed to this call, even if a
                // later call has already replaced the stored error.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(errorCode);
                    }
                });
            }
        }
	}
	
	/**
	 * Clears the error from the Error Manager.
	 */
	public void clearError() {
        // Only the error is cleared; getErrorSource keeps returning the last source set.
        error = null;
	}

	/**
	 * Returns the error that the Error Manager is currently storing.
	 * @return  The currently stored error or null if no error occurred.
	 */
	public ErrorCode getError() {
		return this.error;
	}
}
