/*
 * Lists live stations near the user, with a header titled after a city. loadLiveStations picks its
 * filter from preferences in order of precedence. A saved market id comes first, then stored
 * latitude and longitude, then a fixed default filter when neither exists.
 */
package com.solrovia.playfi.iheartradio.ui.liveradio;

import com.solrovia.playfi.iheartradio.ui.results.AbstractLiveStationFragment;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.pr5utility.R;

public class StationsNearYouFragment extends AbstractLiveStationFragment {

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getAppContext().getResources().getString(R.string.IHeartRadio_Stations_Near_You);
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.stations_near_you_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.stations_near_you_failure";
    }

    @Override
    protected String getSectionTitle() {
        // The title comes from the first station's first market. If any link is missing or empty,
        // the result is an empty string.
        String city = "";
        // liveStations itself is not null-checked here, so this relies on the inherited field
        // being set before the header is built.
        if(liveStations.getLivestations() != null && liveStations.getLivestations().length > 0) {
            LiveStation livestation = liveStations.getLivestations()[0];
            if(livestation != null
                    && livestation.getMarkets() != null
                    && livestation.getMarkets().length > 0) {

                if(livestation.getMarkets()[0].getCity() != null) {
                    city = livestation.getMarkets()[0].getCity();
                }
            }
        }
        return city;
    }

    @Override
    protected boolean isPaginated() {
        return true;
    }

    @Override
    public LiveStationDataSet loadLiveStations(int requestType, int resultCount) throws IHeartRadioException {

        LiveStationDataSet dataSet = null;

        AppPreferences appPreferences = AppPreferences.getInstance(getActivity().getApplicationContext());
        // Here the default is the empty string, and an empty value is treated the same as no
        // market id.
        String marketId = appPreferences.getStringPreference("com.solrovia.playfi.iheartradio.extra.marketId", "");
        if(marketId.contentEquals("")) {
            String latitude = appPreferences.getStringPreference("com.solrovia.playfi.iheartradio.extra.latitude", "");
            String longitude = appPreferences.getStringPreference("com.solrovia.playfi.iheartradio.extra.logitude", "");
            // Coordinates are used only when both are present; if either is missing, the fixed
            // default filter is used.
            if(latitude.contentEquals("") || longitude.contentEquals("")) {
                // With neither a market nor coordinates, the lookup falls back to fixed country,
                // market and third-filter values.
                dataSet = iHeartRadio.getLiveStationsFiltered(resultCount, requestType, "US", "159", "", "37", "", "", "", false, "");
            }
            else {
                // Only the coordinates filter this request; every other text filter is left empty.
                dataSet = iHeartRadio.getLiveStationsFiltered(resultCount, requestType, "", "", "", "", "", latitude, longitude, false, "");
            }
        }
        else {
            // A saved market id wins over coordinates and is sent with the country set to "US".
            dataSet = iHeartRadio.getLiveStationsFiltered(resultCount, requestType, "US", marketId, "", "", "", "", "", false, "");
        }

        return dataSet;
    }
}
