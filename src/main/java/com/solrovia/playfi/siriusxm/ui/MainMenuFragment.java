/*
 * Builds one text row per entry of TITLES. A tap broadcasts the action built from the entry of
 * ACTIONS at the same position.
 */
package com.solrovia.playfi.siriusxm.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The SiriusXM home screen. Each row broadcasts the action of the screen it opens.
 */
public class MainMenuFragment extends BaseListFragment2 {

    /** Row titles and the screens they open, in list order. */
    private static final int[] TITLES = {R.string.Channels, R.string.SiriusXm_Shows_And_On_Demand, R.string.Favorites, R.string.Settings};
    /**
     * This array runs parallel to TITLES and the row position indexes both, so the two must keep
     * the same length and order.
     */
    private static final String[] ACTIONS = {"channels_category", "my_stations", "live_radio", "settings"};

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.SiriusXm);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected List<ListItem> buildItems() {
        List<ListItem> items = new ArrayList<>();
        // The rows carry no data; only their position links them to ACTIONS.
        for (int title : TITLES) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(getString(title));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        // Example: position 2, the Favorites row, broadcasts
        // "com.solrovia.playfi.siriusxm.live_radio_fragment".
        getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.siriusxm." + ACTIONS[position] + "_fragment"));
    }
}
