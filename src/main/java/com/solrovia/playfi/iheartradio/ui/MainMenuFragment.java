/*
 * Builds the iHeartRadio home list and turns a tap on a row into a broadcast; the screen itself
 * opens nothing. The rows come from TITLES, and a tapped row's position picks the matching ACTIONS
 * entry, so both arrays are read by the same index. Once the activity exists, the screen also
 * starts a background download of the live stations, so that cache is filled early. Theme, title,
 * back arrow and analytics name are fixed values.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The iHeartRadio home screen. Each row broadcasts the action of the screen it opens.
 */
public class MainMenuFragment extends BaseListFragment2 {

    /** Row titles and the screens they open, in list order. */
    private static final int[] TITLES = {R.string.IHeartRadio_For_You, R.string.IHeartRadio_My_Stations, R.string.IHeartRadio_Live_Radio,
            R.string.IHeartRadio_Create_Station, R.string.IHeartRadio_Podcasts, R.string.Search, R.string.Settings};
    /**
     * Must keep the length and order of TITLES, because onItemActivated reads this array by row
     * position. A shorter array would throw when the last rows are tapped, and a reordered one
     * would open the wrong screen.
     */
    private static final String[] ACTIONS = {"for_you", "my_stations", "live_radio", "create_radio", "podcasts", "search", "settings"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The live stations are downloaded once into the local cache, which the station lists
        // read; until then they ask the user to wait.
        final Context context = getAppContext();
        // The task's result is thrown away; only the side effect of filling the cache matters. A
        // failure is printed and nothing more, so the home screen still works without the
        // stations.
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    IHeartRadioManager.getInstance().getLiveStations(context, null, -1);
                } catch (IHeartRadioException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        // The back icon is the small arrow joined with the iHeartRadio mark into one drawable.
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected CharSequence getTitle() {
        return getAppContext().getResources().getString(R.string.IHeartRadio);
    }

    @Override
    protected List<ListItem> buildItems() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        // One plain text row per title, in array order, so row position equals the index into
        // TITLES and ACTIONS.
        for (int title : TITLES) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(getResources().getString(title));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        Intent i = new Intent();
        // The action is built from a prefix and a suffix around the entry; for example, position 2
        // gives "com.solrovia.playfi.iheartradio.live_radio_fragment".
        i.setAction("com.solrovia.playfi.iheartradio." + ACTIONS[position] + "_fragment");
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio_Home;
    }

    @Override
    protected String getScreenName() {
        return "IHeartRadioMainMenuFragment";
    }
}
