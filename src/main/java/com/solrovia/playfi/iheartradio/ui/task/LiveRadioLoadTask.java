package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * <p> Background task to load a remote IHeartRadio live radio station to play. </p>
 *
 * <p> In ADD mode, when access is allowed, this will first call
 * {@link com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager#addLiveRadio} with the station id and name; errors
 * reported in the returned {@link com.solrovia.playfi.sdk.iheartradio.LiveRadioDataSet} fail the task.
 * The station is then loaded with
 * {@link com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager#loadLiveStation}. </p>
 *
 */
public class LiveRadioLoadTask extends BackgroundTask {

	private LiveStation station;
	private final IHeartRadioManager radioService;
	private final LocalBroadcastManager broadcastManager;
	private final ApplicationSingleton appManager;
	private IHeartRadioException lastError;
    /**
     * Used only for the access check before login in ADD mode.
     */
    private final Context context;
    private final TaskCallback listener;
    private final LiveRadioMode mode;

	public enum LiveRadioMode {ADD, GET};

	/**
     * Create a new LiveRadioLoadTask.
     *
     * @param station The Live station to load.
     *
     * @param broadcastManager LocalBroadcastManager to send intents to fragments and activities.
     *
     * @param listener LiveRadioLoadTask Callback listener.
     *
     * @param mode The mode to use for this LiveRadioLoadTask instance.
     */
    public LiveRadioLoadTask(LiveStation station, LocalBroadcastManager broadcastManager, TaskCallback listener, LiveRadioMode mode, Context context) {
        this.radioService = IHeartRadioManager.getInstance();
        this.appManager = ApplicationSingleton.getInstance();
        this.station = station;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
        this.mode = mode;
        this.context = context;
    }

	/**
	 * Before starting background thread
	 * */
    @Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Intent i = new Intent();
		i.setAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
		broadcastManager.sendBroadcast(i);
	}


	@Override
	protected Object doInBackground(Object[] array) {
		return loadStation((Integer[])array);
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((PlayerTypes.PlayerResult) result);
	}

	protected PlayerTypes.PlayerResult loadStation(Integer... args) {
		PlayerTypes.PlayerResult result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
		try {
            switch (mode) {
                case ADD:
                    // The station is added to the history only when access is allowed and a station is given. Otherwise ADD
                    // goes straight to loading, just like GET.
                    boolean showFlag = AccountGate.isLoggedIn(context) && (station != null);
                    if(showFlag) {
                        LiveRadioDataSet dataSet = radioService.addLiveRadio(station.getId(), station.getName());
                        // Only the first reported error is kept. Returning here skips the load,
                        // and the stored error is sent with the failure broadcast.
                        if(dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0) {
                            lastError = new IHeartRadioException();
                            lastError.setErrorEnum(dataSet.getErrors()[0].getCode());
                            return PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
                        }
                    }
                    result = radioService.loadLiveStation(station, appManager.getCurrentZone());
                    break;
                case GET:
                    result = radioService.loadLiveStation(station, appManager.getCurrentZone());
                    break;
            }
		} catch (IHeartRadioException e) {
			e.printStackTrace();
			// The result keeps its default, so the failure broadcast carries this exception.
			lastError = e;
		}
		
		return result;
	}

	protected void onPostExecute(PlayerTypes.PlayerResult result) {
		super.onPostExecute(result);
		
	    if(result == PlayerTypes.PlayerResult.NO_ERROR) {
	    	Intent i = new Intent();
			i.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
			// Only the live task flags its success broadcast as a new playback request.
			i.putExtra("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", true);
			broadcastManager.sendBroadcast(i);
	    } else {
	    	Intent i = new Intent();
			i.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
			// A stored error takes precedence over the error string id derived from the result.
			if(lastError != null) { i.putExtra("error_code_enum", lastError); }
			else { i.putExtra("com.solrovia.playfi.iheartradio.error_code", IHeartRadioActivity.getFormatErrorStringId(result)); }
			broadcastManager.sendBroadcast(i);
	    }

        if(listener != null) {
            listener.onTaskComplete();
        }
	}

    @Override
    protected int getTaskId() {
        // The custom, talk and live load tasks all return this same id.
        return 5;
    }
}
