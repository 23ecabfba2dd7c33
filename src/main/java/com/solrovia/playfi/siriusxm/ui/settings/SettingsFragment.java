/*
 * Builds a one-row SiriusXM settings list in the SiriusXM theme. The row is titled Logout and
 * shows the SxmManager server URL as its subtitle. Activating the row broadcasts the log_out
 * action through the inherited broadcast manager, and whoever receives that action performs the
 * sign-out.
 */
package com.solrovia.playfi.siriusxm.ui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SiriusXM settings: the account signed in, and signing out of it.
 */
public class SettingsFragment extends BaseListFragment2 {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Settings);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected List<ListItem> buildItems() {
        List<ListItem> items = new ArrayList<>();
        ListItem logOut = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        logOut.setTitle(getString(R.string.Logout));
        logOut.setSubtitle(SxmManager.getInstance().getServerUrl());
        items.add(logOut);
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        // Any position triggers the log-out broadcast, which is correct only because buildItems
        // returns a single row.
        getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.siriusxm.log_out"));
    }
}
