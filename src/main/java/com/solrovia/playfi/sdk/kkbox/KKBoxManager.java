/*
 * A process-wide singleton, created lazily through its holder class, that keeps the last non-null
 * ResultCode and the zone it came with. It forwards each new status to one listener. Listener
 * calls are posted to the main thread's Handler, so they always run on the main thread after
 * setStatus returns.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Shares the latest KKBox status with a registered listener.
 */
public class KKBoxManager {
	private StatusListener listener;
	public interface StatusListener {
		void onStatusChanged(ResultCode status);
	}

	private ResultCode lastResult;
	private ZoneType statusZone;

	public static KKBoxManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public ZoneType getStatusZone() {
		return statusZone;
	}

	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	public void setStatus(final ResultCode status,ZoneType lastZone) {
		// A null status is ignored, leaving both the last status and the zone unchanged.
		if (status == null) {
			return;
		}
		lastResult = status;
		this.statusZone = lastZone;
		if (listener != null) {
			final Handler mainHandler = new Handler(Looper.getMainLooper());

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStatusChanged(status);
				}
			});
		}
	}

	public void clearStatus() {
		// Only the status is reset and the zone is kept, so getStatus returns null until the next
		// setStatus.
		lastResult = null;
	}

	public ResultCode getStatus() {
		return lastResult;
	}

	private static class InstanceHolder {
		private static final KKBoxManager INSTANCE = new KKBoxManager();
	}
}
