package com.solrovia.playfi.sdk.kkbox;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * Shares the latest KKBox status with a registered listener.
 */
public class KKBoxManager {
	private StatusListener api;
	public interface StatusListener {
		void onStatusChanged(ResultCode status);
	}

	private ResultCode lastResult;
	private ZoneType lastSource;

	public static KKBoxManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public ZoneType getLastSource() {
		return lastSource;
	}

	public void setApi(StatusListener api) {
		this.api = api;
	}

	public void setStatus(final ResultCode status,ZoneType lastZone) {
		if (status == null) {
			return;
		}
		lastResult = status;
		this.lastSource = lastZone;
		if (api != null) {
			final Handler mainHandler = new Handler(Looper.getMainLooper());

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					api.onStatusChanged(status);
				}
			});
		}
	}

	public void clearStatus() {
		lastResult = null;
	}

	public ResultCode getStatus() {
		return lastResult;
	}

	private static class InstanceHolder {
		private static final KKBoxManager INSTANCE = new KKBoxManager();
	}
}
