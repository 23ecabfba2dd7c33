/*
 * Builds a four-row menu of on-demand browse modes in the SiriusXM theme. TITLES and ACTIONS are
 * parallel arrays: the row at position i takes its title from TITLES[i], and activating it
 * broadcasts the action built from ACTIONS[i].
 */
package com.solrovia.playfi.siriusxm.ui.shows;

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
 * Ways to browse the on-demand shows. Each row broadcasts the action of the screen it opens.
 */
public class ShowsAndOnDemandFragment extends BaseListFragment2 {

    /**
     * The order must match ACTIONS index for index, because buildItems adds the rows in this
     * order.
     */
    private static final int[] TITLES = {R.string.SiriusXm_Featured_Shows, R.string.Shows_by_Channel,
            R.string.SiriusXm_Shows_By_Category, R.string.Shows_by_Show_Name};
    /**
     * Each entry becomes the middle of an action name. For example, "shows_by_channel" becomes
     * "com.solrovia.playfi.siriusxm.shows_by_channel_fragment".
     */
    private static final String[] ACTIONS = {"featured_shows", "shows_by_channel", "shows_by_category", "shows_by_show_name"};

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.SiriusXm_Shows_And_On_Demand);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected List<ListItem> buildItems() {
        List<ListItem> items = new ArrayList<>();
        for (int title : TITLES) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(getString(title));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        // position indexes ACTIONS directly. This holds only while every row comes one-to-one from
        // TITLES, with no extra rows such as headers.
        getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.siriusxm." + ACTIONS[position] + "_fragment"));
    }
}
