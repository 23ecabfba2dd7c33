/*
 * Serves both levels of the singer browser with one class, and the level depends on whether its
 * arguments hold a gender. Without a gender, it lists every region paired with every gender;
 * activating a row broadcasts a request for this same screen with region and gender indices and
 * the row's title. With a gender, it lists an all-singers row followed by the letters A to Z;
 * activating a row broadcasts a request for the singer list that carries the earlier arguments
 * plus the position and letter.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to browse the singers: first a region and gender (e.g. "Chinese Female"), then an initial letter
 * (or all of them), which opens the singers so listed.
 */
public class QQMusicSingersFragment extends BaseListFragment2 {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The second level is recognised by the gender extra, which is put into the arguments only
     * when a first-level row is activated.
     */
    private boolean choosingLetter() {
        return getArguments() != null && getArguments().containsKey(QQMusicActivity.EXTRA_GENDER);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected CharSequence getTitle() {
        return getArguments().getString(QQMusicActivity.EXTRA_TITLE);
    }

    @Override
    protected List<ListItem> buildItems() {
        List<String> titles = new ArrayList<>();
        if (choosingLetter()) {
            titles.add(getString(R.string.QQMusic_All_Singers));
            for (char letter : LETTERS.toCharArray()) {
                titles.add(String.valueOf(letter));
            }
        } else {
            // Rows run region by region: all genders of the first region, then all genders of the
            // next. The division and remainder in onItemActivated undo this order.
            for (String region : getResources().getStringArray(R.array.qqmusic_regions)) {
                for (String gender : getResources().getStringArray(R.array.qqmusic_genders)) {
                    titles.add(getString(R.string.QQMusic_Singer_Category, region, gender));
                }
            }
        }
        List<ListItem> items = new ArrayList<>();
        for (String title : titles) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(title);
            items.add(item);
        }
        return items;
    }

    /** A category opens its letters; a letter (index 1 for A, 0 for all) opens the singers. */
    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Bundle args = new Bundle();
        Intent intent;
        if (choosingLetter()) {
            // Carries over the region, gender and title chosen at the first level.
            args.putAll(getArguments());
            args.putInt(QQMusicActivity.EXTRA_INDEX, position);
            // Position 0 is the all-singers row, so it passes no letter; position 1 passes "A".
            args.putString(QQMusicActivity.EXTRA_LETTER, position > 0 ? item.getTitle().toString() : null);
            intent = new Intent(QQMusicActivity.PREFIX + "artists_fragment");
        } else {
            // With 2 genders, for example, position 5 gives region 5 / 2 = 2 and gender 5 % 2 = 1.
            int genders = getResources().getStringArray(R.array.qqmusic_genders).length;
            args.putInt(QQMusicActivity.EXTRA_REGION, position / genders);
            args.putInt(QQMusicActivity.EXTRA_GENDER, position % genders);
            args.putString(QQMusicActivity.EXTRA_TITLE, item.getTitle().toString());
            intent = new Intent(QQMusicActivity.PREFIX + "singers_fragment");
        }
        intent.putExtras(args);
        getBroadcastManager().sendBroadcast(intent);
    }
}
