/*
 * Builds the fixed rows of the QQ Music home screen and, when one is activated, sends a local
 * broadcast that names the screen to open, with the row's title as an extra. Each row's text comes
 * from TITLES and its action from ACTIONS at the same position, so the two arrays must keep the
 * same length and order.
 */
package com.solrovia.playfi.qqmusic.ui;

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
 * The QQ Music home screen. Each row broadcasts the action of the screen it opens.
 */
public class QQMusicHomeFragment extends BaseListFragment2 {

    /** Row titles and the screens they open, in list order. */
    private static final int[] TITLES = {R.string.QQMusic_Singers, R.string.QQMusic_Recommended, R.string.QQMusic_Stations, R.string.Search};
    /**
     * Read by list position in onItemActivated, and each entry becomes PREFIX + entry +
     * "_fragment". For example, position 3 gives PREFIX + "search_fragment".
     */
    private static final String[] ACTIONS = {"singers", "recommended", "stations", "search"};

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.QQMusic);
    }

    @Override
    protected List<ListItem> buildItems() {
        // Builds one plain text row per title, in TITLES order, so a row's position is also the
        // index of its ACTIONS entry.
        List<ListItem> items = new ArrayList<>();
        for (int title : TITLES) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(getString(title));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Intent intent = new Intent(QQMusicActivity.PREFIX + ACTIONS[position] + "_fragment");
        intent.putExtra(QQMusicActivity.EXTRA_TITLE, item.getTitle().toString());
        getBroadcastManager().sendBroadcast(intent);
    }
}
