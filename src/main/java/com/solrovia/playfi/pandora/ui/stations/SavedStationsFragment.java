package com.solrovia.playfi.pandora.ui.stations;

import android.os.Bundle;

import com.solrovia.playfi.pandora.ui.StationCacheManager;
import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStationResultSet;

/**
 * The user's saved stations, the first screen of a signed-in user: shuffle, the stations in the chosen order, the
 * last station played resumed.
 */
public class SavedStationsFragment extends StationsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected boolean isSavedStationsMode() {
        return true;
    }

    @Override
    protected PandoraStationResultSet fetchStations() throws PandoraException {
        PandoraStationResultSet stations = PandoraManager.getInstance().getStationList();
        StationCacheManager.getInstance().clean();
        return stations;
    }

    @Override
    public String getVarietyStationToken() {
        return null;
    }
}
