/*
 * Lists live stations for one city. onCreate reads the city id, city name and state name from the
 * fragment arguments. loadLiveStations passes the city id to the station lookup, and getTitle
 * joins the two names.
 */
package com.solrovia.playfi.iheartradio.ui.liveradio;

import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.results.AbstractLiveStationFragment;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;

public class CityContentsFragment extends AbstractLiveStationFragment {

    private String cityId;
    private String cityName;
    private String stateName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all three fields stay null, so the title is empty and the lookup gets
        // a null city id.
        if(getArguments() != null) {
            cityId = getArguments().getString("com.solrovia.playfi.iheartradio.extra.city_id");
            cityName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.city_name");
            stateName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.state_name");
        }
    }

    @Override
    protected CharSequence getTitle() {
        if(cityName != null && stateName != null) {
            // For example, "Austin" and "Texas" give "Austin, Texas". If either name is null, the
            // title is the empty string.
            return cityName + ", " + stateName;
        } else {
            return "";
        }
    }

    @Override
    public LiveStationDataSet loadLiveStations(int requestType, int resultCount) throws IHeartRadioException {

        // The count and request type are ignored; the genre position gets -1, while
        // GenreContentsFragment passes null for the city instead.
        return iHeartRadio.getLiveStations(getAppContext(), cityId, -1);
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
