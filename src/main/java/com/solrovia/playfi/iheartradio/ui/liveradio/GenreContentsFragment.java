/*
 * Lists live stations for one genre, using the genre id and name read from the fragment arguments
 * in onCreate. The id drives the station lookup, and the name becomes the title.
 */
package com.solrovia.playfi.iheartradio.ui.liveradio;

import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.results.AbstractLiveStationFragment;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;

public class GenreContentsFragment extends AbstractLiveStationFragment {

    private int genreId;
    private String genreName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // getInt returns 0 when the key is absent, so a missing id looks up genre 0.
            genreId = getArguments().getInt("com.solrovia.playfi.iheartradio.extra.genre_id");
            genreName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.genre_name");
        }
    }

    @Override
    public LiveStationDataSet loadLiveStations(int requestType, int resultCount) throws IHeartRadioException {

        // The city position is null here, so only the genre id narrows the lookup; requestType and
        // resultCount are ignored.
        return iHeartRadio.getLiveStations(getAppContext(), null, genreId);
    }

    @Override
    protected CharSequence getTitle() {
        // With no name supplied, the title falls back to an empty string.
        return genreName != null ? genreName : "";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.genre_contents_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.genre_contents_failure";
    }
}
