/*
 * Keeps the last search text, reloads the station list when the keyboard's search action is sent
 * with non-blank text, and passes that text to the Pandora search. Until a search has been made,
 * fetchStations returns a result set built with no arguments, so the screen opens without results.
 * Variety mode comes from the fragment arguments: it changes the title and supplies the station
 * token passed along with the search, which is null for plain station creation.
 */
package com.solrovia.playfi.pandora.ui.stations;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStationResultSet;
import com.solrovia.pr5utility.R;

/**
 * Searches Pandora for an artist, a song or a genre: a tap creates a station from it and plays it or, to add variety
 * to a station (extras add_variety, station_token), adds the artist or song to that station.
 */
public class CreateStationFragment extends StationsFragment {

    /**
     * Trimmed text of the last search; null until the first search, and restored from the saved
     * state so a recreated screen repeats it.
     */
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("com.solrovia.playfi.pandora.search_query");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.solrovia.playfi.pandora.search_query", query);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pandora_create_station;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EditText search = (EditText) getView().findViewById(R.id.pandora_search_text);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Other editor actions, and text that is empty or only spaces, are left to the
                // default handling by returning false; e.g. "  " trims to length 0 and is ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && view.getText().toString().trim().length() > 0) {
                    query = view.getText().toString().trim();
                    // The reload calls fetchStations, which now sees the new query.
                    reloadData();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean isVarietyMode() {
        // Without arguments this is false rather than failing on them.
        return getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.pandora.extra.add_variety");
    }

    @Override
    public String getVarietyStationToken() {
        return isVarietyMode() ? getArguments().getString("com.solrovia.playfi.pandora.extra.station_token") : null;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(isVarietyMode() ? R.string.Pandora_Add_Variety : R.string.Pandora_Create_Station);
    }

    /** Nothing before the first search; then what it finds. */
    @Override
    protected PandoraStationResultSet fetchStations() throws PandoraException {
        if (query == null) {
            return new PandoraStationResultSet();
        }
        return PandoraManager.getInstance().fetchStations(getVarietyStationToken(), false, query);
    }
}
