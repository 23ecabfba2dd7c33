package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * <p> Background task to load a remote IHeartRadio radio station to play. </p>
 *
 * <p> In ADD mode this will first call
 * {@link com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager#createCustomRadio} to create
 * the remote radio station. Afterwards,
 * {@link com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager#loadCustomRadio} will be called
 * to load the station to play. </p>
 *
 */
public class CustomRadioLoadTask extends BackgroundTask {

	/**
	 * Replaced in ADD mode by the station the server returns, so it is not final.
	 */
	private CustomRadio station;
	private final IHeartRadioManager radioService;
	private final LocalBroadcastManager broadcastManager;
	private final ApplicationSingleton appManager;
	private IHeartRadioException lastError;
    private final TaskCallback listener;
    private final CustomRadioMode mode;
	
	
	public enum CustomRadioMode {ADD, GET};

	/**
     * Create a new CustomRadioLoadTask.
     *
     * @param station The CustomRadio station to load.
     *
     * @param broadcastManager LocalBroadcastManager to send intents to fragments and activities.
     *
     * @param listener CustomRadioLoadTask Callback listener.
     *
     * @param mode The mode to use for this CustomRadioLoadTask instance.
     */
    public CustomRadioLoadTask(CustomRadio station, LocalBroadcastManager broadcastManager, TaskCallback listener, CustomRadioMode mode) {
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
		
		// Sent before the background work starts so the loading screen is up while the station is
		// created and loaded.
		Intent i = new Intent();
		i.setAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
		broadcastManager.sendBroadcast(i);
	}

	protected PlayerTypes.PlayerResult loadStation(Integer... args) {
		// Returned after an exception, or in ADD mode when no station was created.
		// onPostExecute treats it as a failure.
		PlayerTypes.PlayerResult result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
		try {
		    switch (mode) {
                case ADD:
                    // Only MOOD and DL station types pass their featured seed. Every other type
                    // sends 0, and that same value is stored as the featured station id.
                    int featured = 0;
                    if(this.station.getStationType() != null && (this.station.getStationType().contentEquals("MOOD") || this.station.getStationType().contentEquals("DL"))) {
                        featured = this.station.getFeaturedSeed();
                    }
                    CustomRadioDataSet dataSet = radioService.createCustomRadio(station.getArtistSeed(), station.getTrackSeed(), featured, station.getRadioStationName());
                    if(dataSet != null && dataSet.getCustomRadio() != null && dataSet.getCustomRadio().length > 0) {
                        // The first created station replaces the requested one, so the load below
                        // and any later reader use the server's record.
                        this.station = dataSet.getCustomRadio()[0];
                        this.station.setFeaturedStationId(featured);
                        result = radioService.loadCustomRadio(station, appManager.getCurrentZone());
                    } else if(dataSet != null && dataSet.getErrors() != null && dataSet.getErrors().length > 0) {
                        lastError = new IHeartRadioException();
                        lastError.setErrorEnum(dataSet.getErrors()[0].getCode());
                        result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
                    }
                    break;
                case GET:
                    result = radioService.loadCustomRadio(station, appManager.getCurrentZone());
                    break;
            }
		} catch (IHeartRadioException e) {
			e.printStackTrace();
			// The result keeps its default, and the stored exception is sent to the failure screen
			// instead of a string id.
			lastError = e;
		}
		
		return result;
	}

	@Override
	protected Object doInBackground(Object[] array) {
		// The Integer arguments are passed on but never read by loadStation.
		return loadStation((Integer[])array);
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((PlayerTypes.PlayerResult) result);
	}
	
	/**
	 * Exactly one of the success or failure broadcasts is sent, and the listener is told either
	 * way. When an error was stored, it is sent in place of the result's error string id.
	 */
	protected void onPostExecute(PlayerTypes.PlayerResult result) {
		super.onPostExecute(result);
		
	    if(result == PlayerTypes.PlayerResult.NO_ERROR) {
	    	Intent i = new Intent();
			i.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
			broadcastManager.sendBroadcast(i);
	    } else {
	    	Intent i = new Intent();
			i.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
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
