/*
 * Lists KKBOX music-station categories and opens one when tapped. LoadCategoriesTask fetches them
 * through PlayFiSdk in the background and broadcasts either the list or an error code.
 * handleLoadSuccess merges the list into stations, and buildItems turns it into play-icon rows
 * whose data is the category id. onItemClick broadcasts a request to open the chosen category, and
 * isCurrentStation marks a row whose id matches the channel playing in the current zone.
 */
package com.solrovia.playfi.kkbox.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.kkbox.ui.search.BaseContentFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.kkbox.Category2;
import com.solrovia.playfi.sdk.kkbox.CategoryList;
import com.solrovia.playfi.sdk.kkbox.Channel;
import com.solrovia.playfi.sdk.kkbox.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.Modes;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to display a list of KKBox Music Stations (Categories)
 * 
 */
public class MusicStationsFragment extends BaseContentFragment {

    /**
     * Set on attach. Used to load categories and to read the playback mode and current channel.
     */
    private PlayFiSdk stationManager;

    /**
     * Categories accumulated across loads. Row positions index into its array, and it is saved
     * with the fragment state.
     */
    private CategoryList stations;

    @Override
    protected String getLogTag() {
        return "KKBoxMusicStationsFragment";
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        stationManager = PlayFiSdk.getInstance();
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(R.string.No_Content_Found);
        return emptyView;
    }

    @Override
    protected int getNoMoreDataMessage() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected int getPageSize() {
        // The load task ignores paging and reports NoMoreData after a single fetch.
        return 100;
    }

    @Override
    protected Object getResultData() {
        return stations;
    }

    @Override
    protected void handleLoadFailure(Intent intent) {
        // Only a connection timeout is forwarded, as an error-dialog broadcast. Other codes are
        // dropped here.
        ResultCode errorCode = (ResultCode) intent.getSerializableExtra("error_code");
        if (errorCode == ResultCode.CONNECTION_TIMEOUT){
            Intent newIntent = new Intent();
            newIntent.setAction("com.solrovia.playfi.kkbox.show_error_dialog");
            newIntent.putExtra("error_code", errorCode);
            getBroadcastContext().sendBroadcast(newIntent);
        }
    }

    @Override
    protected int handleLoadSuccess(Intent intent) {
        CategoryList tracks = (CategoryList) intent.getSerializableExtra("ResultSet");

        // A later load appends to what is already held. With 3 stored and 2 new categories,
        // stations grows to 5 and the method returns 2. The merged count is copied from the new
        // list only.
        if (stations != null) {
            CategoryList mergedResults = new CategoryList();
            mergedResults.setCount(tracks.getCount());
            // ArrayUtils.addAll returns a new array holding the old entries followed by the new
            // ones.
            mergedResults.setCategories((Category2[]) org.apache.commons.lang3.ArrayUtils.addAll(stations.getCategories(), tracks.getCategories()));
            stations = mergedResults;
        }
        else {
            stations = tracks;
        }

        // The return value counts only the newly loaded categories, and is zero for a null array.
        final Category2[] stationResults = tracks.getCategories();
        return stationResults != null ? stationResults.length : 0;
    }

    @Override
    protected void saveState(Bundle outState, String keyPrefix) {
        outState.putSerializable(keyPrefix, stations);
    }

    @Override
    protected void restoreState(Bundle state, String keyPrefix) {
        stations = (CategoryList) state.getSerializable(keyPrefix);
    }

    @Override
    protected List<ListItem> buildItems(Object parameter) {
        List<ListItem> items = new ArrayList<ListItem>();
        // A null parameter gives an empty list. Rows follow array order, so row positions line up
        // with stations in onItemClick.
        if (parameter != null) {
            final CategoryList result = (CategoryList) parameter;
            final Category2[] stationResults = result.getCategories();
            final int resultsCount = stationResults != null ? stationResults.length : 0;

            for(int i = 0; i < resultsCount; i++) {
                final Category2 station = stationResults[i];
                final ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                item.setTitle(station.getName());
                item.setData(station.getId());
                items.add(item);
            }
        }

        return items;
    }

    @Override
    protected void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem item) {
        // position indexes stations directly, which relies on rows being built one per category in
        // array order.
        final Category2 station = stations.getCategories()[position];
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.kkbox.category_fragment");
        // The category is sent as a serializable extra under the same key that ChannelListFragment
        // reads in onCreate.
        intent.putExtra("com.solrovia.playfi.kkbox.extra.category", station);
        getBroadcastContext().sendBroadcast(intent);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int amount) {
        return new LoadCategoriesTask();
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.categories_load_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.categories_load_fail";
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected CharSequence getSubtitle() {
        return getResources().getString(R.string.Music_Stations);
    }

    @Override
    protected boolean isCurrentStation(ListItem item, int position) {
        final ControllerEnums.ZoneType currentZone = ApplicationSingleton.getInstance().getCurrentZone();
        final PlayerManager manager = PlayerManager.getInstance();

        // A row is current only while the zone is playing or paused KKBOX media in channel mode,
        // and the current channel's id equals the row's category id exactly. Unlike
        // ChannelListFragment, this comparison is case-sensitive.
        if((manager.isPlaying(currentZone) || manager.isPaused(currentZone)) &&
                manager.getMediaType(currentZone) == PlayerTypes.MediaType.KKBOX_MEDIA &&
                stationManager.getMode() == Modes.Mode.CHANNEL_MODE ) {

            final Channel channel = stationManager.getCurrentChannel();
            if(channel != null) {
                final String currentId = channel.getId();
                final String stationCategoryId = (String) item.getData();
                return currentId != null && currentId.equals(stationCategoryId);
            }

        }
        return false;
    }


    // *******************************
    // ** Private inner classes
    // *******************************
    private class LoadCategoriesTask extends BackgroundTask<Void, Void, ResultCode> {

        private CategoryList categories;

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Starts as SUCCESS. A KKBoxException replaces it with the exception's own code, which
            // sends sendResultBroadcast down the fail path.
            ResultCode resultCode = ResultCode.SUCCESS;

            try {
                categories = stationManager.getCategories();
            }
            catch(KKBoxException e) {
                resultCode = e.getErrorCode();
            }

            return resultCode;
        }

        @Override
        protected void sendResultBroadcast(ResultCode result) {
            if (result == ResultCode.SUCCESS) {
                Intent newIntent = new Intent();
                newIntent.setAction(getSuccessAction());
                newIntent.putExtra("ResultSet", categories);
                // The full category list arrives in one call, so the base class is told there is
                // no more data.
                newIntent.putExtra("NoMoreData", true);
                getBroadcastContext().sendBroadcast(newIntent);
            }
            else {
                Intent newIntent = new Intent();
                newIntent.setAction(getFailAction());
                newIntent.putExtra("error_code", result);
                getBroadcastContext().sendBroadcast(newIntent);
            }
        }
    }
}
