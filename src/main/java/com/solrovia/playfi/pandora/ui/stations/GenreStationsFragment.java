package com.solrovia.playfi.pandora.ui.stations;

import android.os.Bundle;

import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStationResultSet;
import com.solrovia.pr5utility.R;

/**
 * Pandora's genre stations under a header for each genre category, each with its genres; a tap creates the station
 * and plays it.
 */
public class GenreStationsFragment extends StationsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean isSubtextMode() {
        return true;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Genres);
    }

    @Override
    protected PandoraStationResultSet fetchStations() throws PandoraException {
        return PandoraManager.getInstance().getStationPage(null, 0);
    }

    @Override
    public String getVarietyStationToken() {
        return null;
    }
}
