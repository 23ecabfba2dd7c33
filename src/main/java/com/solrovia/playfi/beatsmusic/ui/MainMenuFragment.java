/*
 * Builds the six-entry Beats Music main menu and turns a tap on an entry into a local broadcast
 * whose action names the screen to open, so this fragment itself never switches screens. The
 * broadcast manager is fetched in onAttach and is needed by onItemActivated, so attachment must
 * happen before any tap is handled. The row order built in getItems and the position constants
 * below must stay in step, because the switch maps a tapped row purely by its index.
 */
package com.solrovia.playfi.beatsmusic.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.beatsmusic.ui.search.BaseMenuFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A main menu fragment for the Beats Music screens.
 */
public class MainMenuFragment extends BaseMenuFragment {

	/**
	 * Each constant is a final int with a constant initializer, which lets Java accept it as a
	 * case label in onItemActivated. Each value must equal the index of the matching row added in
	 * getItems, or a tap will broadcast the wrong screen's action.
	 */
	private final int justForYouPosition = 0;
    private final int highlightsPosition = 1;
    private final int findItPosition = 2;
    private final int myPlaylistsPosition = 3;
    private final int myLibraryPosition = 4;
    private final int settingsPosition = 5;

    /** Class-wide local broadcast manager */
    private LocalBroadcastManager broadcastManager;

    @Override
	protected String getFragmentTag() {
		return "BeatsMainMenuFragment";
	}

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_MainMenu;
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected CharSequence getTitleText() {
        return "";
    }

    @Override
    protected boolean shouldShowHomeIcon() {
        return true;
    }

    @Override
    protected Drawable getHomeIcon() {
        return this.getResources().getDrawable(R.drawable.beats_ab_main_icon);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The manager needs a Context, so it is set here rather than at construction, and it must
        // be set before onItemActivated sends anything.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Intent intent;
        // The list position alone picks the action. For example, a tap on the third row gives
        // position 2, which matches findItPosition and broadcasts the find_it_fragment action. Any
        // position outside 0 to 5 reaches the default branch and only shows a toast.
        switch(position) {
            case justForYouPosition:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.beatsmusic.just_for_you_fragment");
                broadcastManager.sendBroadcast(intent);
                break;
            case highlightsPosition:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.beatsmusic.highlights_fragment");
                broadcastManager.sendBroadcast(intent);
                break;
            case findItPosition:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.beatsmusic.find_it_fragment");
                broadcastManager.sendBroadcast(intent);
                break;
            case myPlaylistsPosition:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.beatsmusic.my_playlists_fragment");
                broadcastManager.sendBroadcast(intent);
                break;
            case myLibraryPosition:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.beatsmusic.my_library_fragment");
                broadcastManager.sendBroadcast(intent);
                break;
            case settingsPosition:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.beatsmusic.settings_fragment");
                broadcastManager.sendBroadcast(intent);
                break;
            default:
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected List<ListItem> getItems() {
        // The order of these adds fixes each row's position, so reordering them needs matching
        // changes to the position constants.
        List<ListItem> items = new ArrayList <>();
        items.add(createItem(R.string.Beats_Just_For_You, R.drawable.beats_list_icon_recommendations));
        items.add(createItem(R.string.Beats_Highlights, R.drawable.beats_list_icon_highlights));
        items.add(createItem(R.string.Beats_Find_It, R.drawable.beats_list_icon_find_it));
        items.add(createItem(R.string.My_Playlists, R.drawable.beats_list_icon_my_playlists));
        items.add(createItem(R.string.My_Library, R.drawable.beats_list_icon_my_library));
        items.add(createItem(R.string.Settings, R.drawable.beats_list_icon_settings));
        return items;
    }

    /**
     * Create a main menu item for this fragment.
     *
     * @param title The title to place on the item.
     * @param icon The icon to place on the item.
     * @return A ListItem main menu item.
     */
    private ListItem createItem(int title, int icon) {
        // Title and icon are resource ids. The title is resolved to text now through getResources,
        // while the icon id is stored for the list to draw.
        ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT);
        item.setText(getResources().getString(title));
        item.setIconResId(icon);
        return item;
    }

}
