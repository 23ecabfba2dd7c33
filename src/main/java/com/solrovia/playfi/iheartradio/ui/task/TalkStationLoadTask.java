/*
 * Loads a talk station for playback in the background and reports progress and outcome through
 * local broadcasts. onPreExecute announces loading, doInBackground runs loadStation, and
 * onPostExecute sends a success or failure broadcast and then notifies the listener. In ADD mode
 * the station is first created from its seed show and then loaded; GET loads the given station
 * directly. The lastError field, set during loading and read in onPostExecute, decides what the
 * failure broadcast carries.
 */
package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.iheartradio.TalkStationDataSet;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * <p> Background task to load a remote IHeartRadio talk station to play. </p>
 * 
 * <p>
 * In ADD mode this will first call
 * {@link com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager#addTalkStation} to create the remote
 * talk station. Upon successful creation,
 * {@link com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager#loadTalkStation} will be called
 * to load the station to play.
 * </p>
 * 
 */
public class TalkStationLoadTask extends BackgroundTask {

	/**
	 * In ADD mode this is replaced by the station the server returned, so the later steps work on
	 * the created station.
	 */
	private TalkStation station;
	private final IHeartRadioManager radioService;
	private final LocalBroadcastManager broadcastManager;
	private final ApplicationSingleton appManager;
	/**
	 * Set only when an IHeartRadioException is caught; while null, a failed result is reported by
	 * a message id derived from the result.
	 */
	private IHeartRadioException lastError;
    private final TaskCallback listener;
    private final TalkStationMode mode;

	public enum TalkStationMode {ADD, GET};

	/**
     * Create a new TalkStationLoadTask.
     *
     * @param station The TalkStation station to load.
     *
     * @param broadcastManager LocalBroadcastManager to send intents to fragments and activities.
     *
     * @param listener TalkStationLoadTask Callback listener.
     *
     * @param mode The mode to use for this TalkStationLoadTask instance.
     */
    public TalkStationLoadTask(TalkStation station, LocalBroadcastManager broadcastManager, TaskCallback listener, TalkStationMode mode) {
        this.radioService = IHeartRadioManager.getInstance();
        this.appManager = ApplicationSingleton.getInstance();
        this.station = station;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
        this.mode = mode;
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

	protected PlayerTypes.PlayerResult loadStation(Integer... args) {
		// Kept when an exception is caught, and onPostExecute treats any value other than NO_ERROR
		// as a failure.
		PlayerTypes.PlayerResult result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
		try {
		    switch (mode) {
                case ADD:
                    TalkStationDataSet dataSet = radioService.addTalkStation(station.getSeedShow(), false);
                    // Only a null error array counts as success; an empty but non-null array also
                    // takes the INVALID_URL branch.
                    if(dataSet.getErrors() == null) {
                        TalkStation talkStation = dataSet.getTalkStations()[0];
                        // Carries the requested start episode over to the created station before
                        // it replaces this.station.
                        talkStation.setStartEpisodeId(station.getStartEpisodeId());
                        this.station = talkStation;

                        // By now station refers to the newly created station, so its thumb lists,
                        // not the requested station's, are sent.
                        radioService.updateEpisodeThumbs(station.getThumbUpEpisodes(), station.getThumbDownEpisodes());

                        result = radioService.loadTalkStation(station, appManager.getCurrentZone());
                    }else{
                        // lastError stays null on this path, so the failure broadcast carries the
                        // message id for INVALID_URL.
                        result = PlayerTypes.PlayerResult.INVALID_URL;
                    }
                    break;
                case GET:
                    result = radioService.loadTalkStation(station, appManager.getCurrentZone());
                    break;
            }
		} catch (IHeartRadioException e) {
			e.printStackTrace();
			lastError = e;
		}
		
		return result;
	}

	@Override
	protected Object doInBackground(Object[] array) {
		return loadStation((Integer[])array);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Casts the untyped result from doInBackground and forwards it to the typed overload
		// below.
		onPostExecute((PlayerTypes.PlayerResult) result);
	}

	protected void onPostExecute(PlayerTypes.PlayerResult result) {
		super.onPostExecute(result);
		
	    if(result == PlayerTypes.PlayerResult.NO_ERROR) {
	    	Intent i = new Intent();
			i.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
			broadcastManager.sendBroadcast(i);
	    } else {
	    	Intent i = new Intent();
			i.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
			// A caught or server-reported exception takes precedence over the message id derived
			// from the result.
			if(lastError != null) { i.putExtra("error_code_enum", lastError); }
			else { i.putExtra("com.solrovia.playfi.iheartradio.error_code", IHeartRadioActivity.getFormatErrorStringId(result)); }
			broadcastManager.sendBroadcast(i);
	    }

        // Runs after the broadcast on both the success and the failure path.
        if(listener != null) {
            listener.onTaskComplete();
        }
	}

    @Override
    protected int getTaskId() {
        return 5;
    }
}
