/*
 * Builds the KKBOX main menu with three entries and turns a tap on one into a local broadcast
 * naming the screen to open: music stations, favorite stations or playlists. The action bar home
 * button is enabled when the view is created, and its up indicator is set back to the plain back
 * arrow when the view is destroyed.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.kkbox.ui.base.BaseMenuFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends BaseMenuFragment {

    // Components
    private LocalBroadcastManager broadcastManager;

    @Override
    protected String getLogTag() {
        return "KKBoxMainMenuFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox_MainMenu;
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return "";
    }

    @Override
    protected boolean isShowingHomeButton() {
        return true;
    }

    @Override
    protected Drawable getHeaderIcon() {
        ApplicationSingleton appController = ApplicationSingleton.getInstance();
        // The header icon is a small back arrow and the KKBOX logo merged into one drawable by the
        // application singleton.
        return appController.combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.kk_header_logo);
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Action bar changes apply only when the host is an AppCompatActivity that has a support
        // action bar; otherwise the view is built unchanged.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        //noinspection UnnecessaryLocalVariable
        View retval = super.createView(context, parent, savedInstanceState);
        return retval;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        broadcastManager = getBroadcastManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // Sets the plain back arrow as the up indicator once this menu's view is gone.
                actionBar.setHomeAsUpIndicator(R.drawable.generic_noskin_ic_arrow_back);
            }
        }
    }

    @Override
    protected List<ListItem> buildMenuItems() {
        Resources resources = getResources();
        List<ListItem> data = new ArrayList<>();

        // Order matters: onItemClick maps positions 0, 1 and 2 to these entries, so adding or
        // reordering entries needs the switch changed to match.
        data.add(createMenuItem(resources.getString(R.string.Music_Stations), R.drawable.kk_menu_icon_music_stations));
        data.add(createMenuItem(resources.getString(R.string.Favorite_Stations), R.drawable.kk_menu_icon_favorites));
        data.add(createMenuItem(resources.getString(R.string.KKBOX_Playlists), R.drawable.kk_menu_icon_playlists));

        return data;
    }

    private ListItem createMenuItem(String title, int drawableId) {
        // Each entry is an art-and-text row with the given icon and title.
        ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT);
        item.setIconResId(drawableId);
        item.setTitle(title);
        return item;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Intent notifyIntent = new Intent();

        // Positions outside 0 to 2 send nothing.
        switch (position) {
            case 0:
                notifyIntent.setAction("com.solrovia.playfi.kkbox.music_stations_fragment");
                broadcastManager.sendBroadcast(notifyIntent);
                break;
            case 1:
                notifyIntent.setAction("com.solrovia.playfi.kkbox.favorite_stations_fragment");
                broadcastManager.sendBroadcast(notifyIntent);
                break;
            case 2:
                notifyIntent.setAction("com.solrovia.playfi.kkbox.playlists_fragment");
                broadcastManager.sendBroadcast(notifyIntent);
                break;
            default:
                break;
        }
    }
}
