/*
 * Top-level live radio menu with four fixed rows. Tapping a row broadcasts an action that names
 * the next screen. The row's list position, matched against the option constants, decides which
 * action is sent. The near-you row first checks for a saved market id; if there is none, it
 * broadcasts a request for the settings dialog in reset-location mode instead.
 */
package com.solrovia.playfi.iheartradio.ui.liveradio;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsDialogFragment;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public class LiveRadioFragment extends BaseListFragment2 {

	// Local Constants
	private final int stationsNearYouOption = 0;
	/**
	 * These are final fields with constant initializers, so they count as constant variables
	 * usable as case labels. Their values 0 to 3 must match the order in which buildItems adds the
	 * rows.
	 */
	private final int browseByLocationOption = stationsNearYouOption + 1;
    private final int musicAndEntertainmentOption = browseByLocationOption + 1;
    private final int talkRadioOption = musicAndEntertainmentOption + 1;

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
		return getAppContext().getResources().getString(R.string.IHeartRadio_Live_Radio);
	}

    @Override
	protected List<ListItem> buildItems() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        ListItem itemStationNearYou = new ListItem(ListItemType.LIST_ITEM_TEXT);
        itemStationNearYou.setTitle(getResources().getString(R.string.IHeartRadio_Stations_Near_You));
        items.add(itemStationNearYou);

        ListItem itemBrowseByLocation = new ListItem(ListItemType.LIST_ITEM_TEXT);
        itemBrowseByLocation.setTitle(getResources().getString(R.string.IHeartRadio_Browse_By_Location));
        items.add(itemBrowseByLocation);

        ListItem itemMusicAndEntertainment = new ListItem(ListItemType.LIST_ITEM_TEXT);
        itemMusicAndEntertainment.setTitle(getResources().getString(R.string.IHeartRadio_Music_and_Entertainment));
        items.add(itemMusicAndEntertainment);

        ListItem itemTalkRadio = new ListItem(ListItemType.LIST_ITEM_TEXT);
        itemTalkRadio.setTitle(getResources().getString(R.string.IHeartRadio_Talk_Radio));
        items.add(itemTalkRadio);

        return items;
	}

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        switch (position) {
            case stationsNearYouOption:
                // This read uses a null default, so only a missing preference counts as "no
                // market".
                String marketId = AppPreferences.getInstance(getActivity().getApplicationContext()).getStringPreference("com.solrovia.playfi.iheartradio.extra.marketId", null);
                // Any stored value opens the near-you list. Only an absent one routes to the
                // settings dialog.
                if(marketId != null) {
                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.iheartradio.stations_near_you_fragment");
                    getBroadcastManager().sendBroadcast(i);
                }
                else {
                    Intent settingIntent = new Intent();
                    settingIntent.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
                    // The dialog type is passed as its code, together with the name of this
                    // fragment as the parent.
                    settingIntent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.RESET_LOCATION_DIALOG.getCode());
                    settingIntent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", "LiveRadioFragment");
                    getBroadcastManager().sendBroadcast(settingIntent);
                }
                break;
            case browseByLocationOption:
                // Variables declared in a switch share one scope, so the later cases reuse this i.
                // The i in the first case lives in an inner block, so there is no clash.
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.browse_by_location_fragment");
                getBroadcastManager().sendBroadcast(i);
                break;
            case musicAndEntertainmentOption:
                i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.music_and_entertainment_fragment");
                getBroadcastManager().sendBroadcast(i);
                break;
            case talkRadioOption:
                i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.talk_radio_fragment");
                getBroadcastManager().sendBroadcast(i);
                break;
            default:
                // This branch is reachable only if a position outside 0 to 3 is ever reported,
                // since buildItems adds exactly four rows.
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected String getScreenName() {
        return "IHeartRadioLiveRadioFragment";
    }
}
