/*
 * Shows every state as a non-selectable header followed by its cities, and opens a city's station
 * screen when a city row is tapped. LoadStationsTask fetches the state and city lists in one pass,
 * wraps them in a ResultSet and broadcasts it under the success action, or broadcasts an error
 * code under the failure action. getResultCount pulls that ResultSet from an intent and caches it
 * in the resultSet field. buildItems, getResultSet and saveState all read that field. buildItems
 * then asks the manager for each state's cities by id, so it depends on the manager obtained in
 * onAttach.
 */
package com.solrovia.playfi.iheartradio.ui.liveradio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.iheartradio.CitiesDataSet;
import com.solrovia.playfi.sdk.iheartradio.City;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.State;
import com.solrovia.playfi.sdk.iheartradio.StateDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowseByLocationFragment extends ItemListFragment {

    /**
     * Holds the last states and cities loaded. getResultCount and restoreState assign it;
     * getResultSet and saveState read it. It stays null until one of those writers runs.
     */
    private ResultSet resultSet;
    protected IHeartRadioManager iHeartRadioManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // buildItems and LoadStationsTask both dereference this manager, so they rely on onAttach
        // having run first.
        iHeartRadioManager = IHeartRadioManager.getInstance();
    }

    @Override
    protected List<ListItem> buildItems(Object rs) {
        ArrayList<ListItem> items = new ArrayList<>();
        if(rs != null) {

            // Each state adds one header plus one row per city it has. For example, a state with
            // three cities contributes four items, and a state with no cities contributes just its
            // header.
            for(State state : ((ResultSet) rs).getStates().getStateInfo()) {
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
                // Upper-casing follows the device's default locale, so the header text can differ
                // between locales.
                headerItem.setTitle(state.getStateName().toUpperCase(Locale.getDefault()));
                headerItem.setSelectable(false);
                items.add(headerItem);
                // Cities are looked up per state id from the manager rather than taken from the
                // ResultSet. A null or empty answer leaves the header with nothing beneath it.
                CitiesDataSet citiesDataSet = iHeartRadioManager.getCitiesByState(state.getStateId());
                if(citiesDataSet != null && citiesDataSet.getCities() != null && citiesDataSet.getCities().length  > 0) {
                    for(City city : citiesDataSet.getCities()) {
                        ListItem cityListItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                        cityListItem.setTitle(city.getName());
                        // The CityItem carries the ids and names that onItemActivated later
                        // broadcasts. Header rows get no data, which is what makes taps on them do
                        // nothing.
                        cityListItem.setData(new CityItem(city.getName(), city.getCityId(), state.getStateId(), state.getStateName()));
                        items.add(cityListItem);
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        // Only rows whose data is a CityItem react, so headers and other rows are ignored.
        if(item != null && item.getData() instanceof CityItem) {
            // start next screen
            CityItem cityItem = (CityItem) item.getData();
            Intent intent = new Intent();
            // These extra keys are the same ones CityContentsFragment reads from its arguments in
            // onCreate.
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.city_id", cityItem.getCityId());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.city_name", cityItem.getCityName());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.state_name", cityItem.getStateName());
            intent.setAction(getCityContentsAction());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    private String getCityContentsAction() {
        return "com.solrovia.playfi.iheartradio.city_contents_fragment";
    }


    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast assumes the inflated layout's root is a TextView; a different root would throw
        // ClassCastException.
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyView = (TextView) v;
        emptyView.setText(R.string.Rhapsody_No_Stations_Found);
        return emptyView;
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.IHeartRadio_Browse_By_Location);
    }

    @Override
    protected int getNoMoreDataResId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected int getPageSize() {
        // This size is never passed on, because createTask ignores it and the task loads the full
        // lists in one request.
        return 20;
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    protected BackgroundTask createTask(int requestType, int pageSize) {
        // Both arguments are ignored; every task loads all states and cities at once.
        return new LoadStationsTask();
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        Toast.makeText(getAppContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getResultCount(Intent intent) {
        int results;

        // Besides counting, this call stores the received ResultSet in the field, so the field
        // follows the most recent success intent.
        ResultSet rs = (ResultSet) intent.getSerializableExtra("ResultSet");
        resultSet = rs;
        if(rs != null && rs.getStates() != null && rs.getStates().getStateInfo() != null) {
            // The count is states, not list rows. For example, two states with five cities each
            // return 2, while buildItems produces 12 items.
            results = rs.getStates().getStateInfo().length;
        } else {
            results = 0;
        }

        return results;
    }



    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.browse_by_location_success";

    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.browse_by_location_failure";
    }

    @Override
    protected void saveState(Bundle outState, String bundleId) {
        // The ResultSet is saved whole, which needs its state and city data sets to be
        // serializable.
        outState.putSerializable(bundleId, resultSet);
    }

    @Override
    protected void restoreState(Bundle inState, String bundleId) {
        // If the key is missing, the field is restored as null.
        resultSet = (ResultSet) inState.getSerializable(bundleId);
    }

    @Override
    protected String getScreenName() {
        return "IHeartRadioBrowseByLocation";
    }


    /**
     * Inner class whose instances are attached as row data. stateId is stored, but no getter
     * exposes it.
     */
    public class CityItem {
        private final String cityId;
        private final String cityName;
        private final String stateId;
        private final String stateName;

        public CityItem(String cityName, String cityId, String stateId, String stateName) {
            this.cityName = cityName;
            this.cityId = cityId;
            this.stateId = stateId;
            this.stateName = stateName;
        }

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getStateName() {
            return stateName;
        }
    }


    /**
     * Loads on the background side, then broadcasts the outcome on completion. It fills its own
     * resultSet, which shadows the fragment's field of the same name.
     */
    private class LoadStationsTask extends BackgroundTask {

        /**
         * This field stays null when loading fails, and is only set once both fetches succeed.
         */
        private ResultSet resultSet;

        @Override
        protected void onPostExecute(Object resultObj) {
            IHeartRadioResult result = (IHeartRadioResult) resultObj;
            deliverResult(result);
        }


        protected IHeartRadioResult loadStations(Void... voids) {
            // The result starts as SUCCESS and is replaced by the exception's error enum if either
            // fetch throws.
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;

            try {
                StateDataSet stateDataSet = iHeartRadioManager.getStates(getAppContext());
                CitiesDataSet citiesDataSet = iHeartRadioManager.getCities(getAppContext());
                // Both lists are fetched before the ResultSet is built, so a failure in either
                // leaves this task's resultSet null.
                resultSet = new ResultSet();
                resultSet.setCities(citiesDataSet);
                resultSet.setStates(stateDataSet);
            } catch (IHeartRadioException e) {
                result = e.getIHeartRadioErrorEnum();
            }

            return result;
        }


        protected void deliverResult(IHeartRadioResult result) {
            // The success intent carries the ResultSet that getResultCount later reads under the
            // same "ResultSet" key.
            if (result == IHeartRadioResult.SUCCESS) {
                // handle success
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", true);  // only one load required for this
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // handle failure
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // On failure, only the error code is sent; no ResultSet goes out.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
		}

        @Override
        protected Object doInBackground(Object[] params) {
            // This is the loading step; its return value is what onPostExecute casts to
            // IHeartRadioResult.
            return loadStations((Void[]) params);
        }
    }
}
