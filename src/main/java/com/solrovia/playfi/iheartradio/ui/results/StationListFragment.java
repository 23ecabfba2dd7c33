/*
 * Base for iHeartRadio station and content lists. It registers as a player listener for the
 * current zone while resumed, and refreshes the list when an iHeartRadio stream starts playing
 * there. Each row's item data is one of the nested entry classes, and the popup-menu code chooses
 * favorite, not-for-me and delete calls to FavoritesManager by testing that class with instanceof.
 * Signed-out users, and users without explicit content who try to favorite anything but a live
 * station, get a settings dialog broadcast instead. Subclasses adjust the behaviour through the
 * hasNumericIds, isDeleteHidden, isNotForMeShown and getFavoriteCallback hooks.
 */
package com.solrovia.playfi.iheartradio.ui.results;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.favorites.FavoritesManager;
import com.solrovia.playfi.iheartradio.ui.AccountGate;
import com.solrovia.playfi.iheartradio.ui.callbacks.ActionListener;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsDialogFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.StationTypeCode;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

public abstract class StationListFragment extends ItemListFragment implements PlayerStateListener {
    protected IHeartRadioManager iHeartRadio;
    protected PlayerManager playerManager;
    /**
     * Remembers the zone passed to addListener so that onPause removes the listener from that same
     * zone, even if the current zone changed in between.
     */
    private ControllerEnums.ZoneType listenerZone;
    protected ApplicationSingleton app;

    @Override
    protected int getItemsPerLoad() {
        return 20;
    }

    private FavoritesManager favorites;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The favorites manager and singletons are fetched at attach time, so the menu and player
        // callbacks can use them only after onAttach.
        favorites = AccountGate.getInstance().getFavorites(context);
        iHeartRadio = IHeartRadioManager.getInstance();
        playerManager = PlayerManager.getInstance();
        app = ApplicationSingleton.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        listenerZone = app.getCurrentZone();
        // Registering in onResume and unregistering in onPause keeps player events from reaching a
        // fragment that is not in the foreground.
        playerManager.addListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        super.onPause();
        playerManager.removeListener(this, listenerZone);
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Rhapsody_No_Stations_Found);
        return view;
    }

    @Override
    protected int getNoMoreDataTextResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    protected int getItemMenuId() {
        return R.menu.iheart_list_item_menu;
    }

    @Override
    protected void onLoadFailed(Intent i) {
        Toast.makeText(getAppContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable getActionBarIcon() {
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
    }

    /**
     * Hook for subclasses whose StationEntry ids are decimal integers: it makes addFavorite use
     * the int overload, parsed with Integer.valueOf, which throws NumberFormatException on any
     * other text.
     */
    protected boolean hasNumericIds () {
        return false;
    }
    @Override
    protected void onPopupMenuShown(PopupMenu popupMenu, ListItem li, final int position) {
        final MenuItem menuItem = popupMenu.getMenu().findItem(R.id.addToFavorite);

        // The notForMe item is made visible here only when the subclass opts in; delete is hidden
        // only when isDeleteHidden says so. Otherwise both keep the visibility the menu resource
        // gives them.
        if (isNotForMeShown()) {
            popupMenu.getMenu().findItem(R.id.notForMe).setVisible(true);
        }

        if (isDeleteHidden()) {
            popupMenu.getMenu().findItem(R.id.delete).setVisible(false);
        }

        if (menuItem != null) {
            // For signed-in users the favorite item starts disabled, and favorites.updateMenuState
            // is handed the item to set its state for this row. Signed-out users get an enabled
            // "add to favorite" item, and tapping it leads to the sign-in prompt in
            // onPopupItemSelected.
            if ((AccountGate.isLoggedIn(getActivity().getApplicationContext()))) {
                menuItem.setEnabled(false);

                // FeaturedStationItem extends StationEntry, so it has to be tested first or it
                // would take the String-id branch. Its id comes from String.valueOf(int), so
                // Integer.valueOf always parses it: 42 becomes "42" and back to 42.
                if (li.getItemData() instanceof StationListFragment.FeaturedStationItem) {
                    StationListFragment.FeaturedStationItem item = (StationListFragment.FeaturedStationItem) li.getItemData();
                    favorites.updateMenuState(Integer.valueOf(item.getId()), menuItem);
                } else if (li.getItemData() instanceof StationListFragment.StationEntry) {
                    StationEntry item = (StationEntry) li.getItemData();
                    favorites.updateMenuState(item.getId(), menuItem);
                } else if (li.getItemData() instanceof StationListFragment.ContentItem) {
                    ContentItem item = (ContentItem) li.getItemData();
                    favorites.updateMenuState(item.getId(), menuItem);
                }
            } else {
                menuItem.setEnabled(true);
                menuItem.setTitle(getAppContext().getString(R.string.IHeartRadio_Add_To_Favorite));
            }
        }
    }

    @Override
    public void onPlayerEvent(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType type, PlayerEvents.PlaybackEvent eventName) {
        // Only PLAY_STARTED events for the three iHeartRadio media types in the current zone
        // trigger a refresh; other zones and sources are ignored.
        if (zoneType == app.getCurrentZone() && (type == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO || type == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK || type == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO)
                && eventName == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            refreshAdapter(false);
        }
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem li, final int position) {
        // The title is compared as text in the explicit-content check, so that check matches only
        // while the item shows the "add to favorite" string, compared ignoring case.
        final String selectedItemTitle = menuItem.getTitle().toString();
        final Resources resources = getActivity().getApplicationContext().getResources();
        boolean handled = false;
        Intent i;

        // Any menu choice by a signed-out user only asks for sign-in or sign-up and is reported as
        // handled; no favorites call is made.
        if (!AccountGate.isLoggedIn(getActivity().getApplicationContext())) {
            //A user who is not logged in is asked to sign in or sign up before any menu action.
            i = new Intent();
            i.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
            i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.SIGNIN_OR_SIGNUP_DIALOG.getCode());
            getBroadcastManager().sendBroadcast(i);
            handled = true;
        } else if (!AccountGate.isExplicitContentAllowed(getActivity().getApplicationContext()) && !(li.getItemData() instanceof LiveRadioItem) && selectedItemTitle.equalsIgnoreCase(resources.getString(R.string.IHeartRadio_Add_To_Favorite))) {
            //Unless explicit content is enabled, only live stations can be favorited; other types show the explicit content dialog.
            i = new Intent();
            i.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
            i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.EXPLICIT_CONTENT_DIALOG.getCode());
            getBroadcastManager().sendBroadcast(i);
            handled = true;
        } else {
            // type is derived from the item's class, for example a CustomTalkItem gives
            // StationTypeCode.CT. Classes not listed, including a plain StationEntry subclass such
            // as PlaceholderStationItem, get "".
            final String type;
            int selectedItemId = menuItem.getItemId();
            final MenuItem favoriteMenuItem = popupMenu.getMenu().findItem(R.id.addToFavorite);

            if (li.getItemData() instanceof CustomRadioItem) {
                type = StationTypeCode.CR.getValue();
            } else if (li.getItemData() instanceof CustomTalkItem) {
                type = StationTypeCode.CT.getValue();
            } else if (li.getItemData() instanceof LiveRadioItem) {
                type = StationTypeCode.LR.getValue();
            } else if (li.getItemData() instanceof ArtistItem) {
                type = StationTypeCode.ARTIST.getValue();
            } else if (li.getItemData() instanceof TrackItem) {
                type = StationTypeCode.TRACK.getValue();
            } else if (li.getItemData() instanceof PodcastItem) {
                type = StationTypeCode.PODCAST.getValue();
            } else if (li.getItemData() instanceof FeaturedStationItem) {
                type = StationTypeCode.FEATURED_STATION.getValue();
            } else {
                type = "";
            }

            // Menu ids other than the three cases leave handled false, so the base class is told
            // the selection was not consumed.
            switch (selectedItemId) {
                case R.id.addToFavorite:
                    if (li.getItemData() instanceof FeaturedStationItem) {
                        FeaturedStationItem item = (FeaturedStationItem) li.getItemData();
                        int IDStation = Integer.valueOf(item.getId());
                        String name = item.getName();
                        favorites.addFavorite(IDStation, name, type, favoriteMenuItem, getFavoriteCallback(), isDeleteHidden());
                    } else if (li.getItemData() instanceof StationEntry) {
                        StationEntry item = (StationEntry) li.getItemData();
                        String IDStation = item.getId();
                        String name = item.getName();

                        // A StationEntry id is sent as an int when not-for-me is shown or the
                        // subclass declares numeric ids, and as a String otherwise; each call
                        // reaches a different addFavorite overload.
                        if (isNotForMeShown() || hasNumericIds()) {
                            favorites.addFavorite(Integer.valueOf(IDStation), name, type, favoriteMenuItem, getFavoriteCallback(), isDeleteHidden());
                        } else {
                            favorites.addFavorite(IDStation, name, type, favoriteMenuItem, getFavoriteCallback(), isDeleteHidden());
                        }
                    } else if (li.getItemData() instanceof ContentItem) {
                        ContentItem item = (ContentItem) li.getItemData();
                        int IDStation = item.getId();
                        String name = item.getName();
                        favorites.addFavorite(IDStation, name, type, favoriteMenuItem, getFavoriteCallback(), isDeleteHidden());
                    }
                    // Reported as handled even when the item data matched none of the three
                    // branches and no favorite call was made.
                    handled = true;
                    break;
                case R.id.notForMe:
                    // These start empty, so item data of any other type is still passed to
                    // markNotForMe as empty strings.
                    String id = "";
                    String name = "";
                    String sType = type;

                    if (li.getItemData() instanceof PlaceholderStationItem) {
                        PlaceholderStationItem item = (PlaceholderStationItem) li.getItemData();
                        id = item.getId();
                        name = item.getName();
                        sType = item.getLabel();
                    } else if (li.getItemData() instanceof LiveRadioItem) {
                        LiveRadioItem item = (LiveRadioItem) li.getItemData();
                        id = item.getId();
                        name = item.getName();
                        sType = item.getLogoUrl();
                    } else if (li.getItemData() instanceof ContentItem) {
                        ContentItem item = (ContentItem) li.getItemData();
                        id = String.valueOf(item.getId());
                        name = item.getName();
                        // Every ContentItem, including artist, track and podcast items, is marked
                        // with the custom radio code rather than the type derived above.
                        sType = StationTypeCode.CR.getValue();
                    }

                    favorites.markNotForMe(id, sType, name, getFavoriteCallback());
                    handled = true;
                    break;
                case R.id.delete:
                    // As with not-for-me, unmatched item types reach removeFavorite with empty id
                    // and name.
                    String stationId = "";
                    String stationName = "";

                    if (li.getItemData() instanceof LiveRadioItem) {
                        LiveRadioItem item = (LiveRadioItem) li.getItemData();
                        stationId = item.getId();
                        stationName = item.getName();
                    } else if (li.getItemData() instanceof CustomRadioItem) {
                        CustomRadioItem item = (CustomRadioItem) li.getItemData();
                        stationId = item.getId();
                        stationName = item.getName();
                    } else if (li.getItemData() instanceof FeaturedStationItem) {
                        FeaturedStationItem item = (FeaturedStationItem) li.getItemData();
                        // Featured stations are removed by their station key, not by the numeric
                        // id used when adding them.
                        stationId = String.valueOf(item.getStationKey());
                        stationName = item.getName();
                    } else if (li.getItemData() instanceof CustomTalkItem) {
                        CustomTalkItem item = (CustomTalkItem) li.getItemData();
                        stationId = String.valueOf(item.getId());
                        stationName = item.getName();
                    }

                    favorites.removeFavorite(stationId, stationName, type, getFavoriteCallback());
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Default hooks for subclasses. A null callback goes to every favorites call, and by default
     * delete stays visible and not-for-me is not forced visible.
     */
    protected ActionListener getFavoriteCallback() {
        return null;
    }

    protected boolean isDeleteHidden() {
        return false;
    }

    protected boolean isNotForMeShown() {
        return false;
    }

    @Override
    protected void onPopupMenuDismissed(PopupMenu popupMenu, ListItem li, int position) {
        // idToReset stays null when the item data is none of the three handled types, and that
        // null is passed to resetFavoriteState as is.
        String idToReset = null;
        if (li.getItemData() instanceof FeaturedStationItem) {
            FeaturedStationItem item = (FeaturedStationItem) li.getItemData();
            idToReset = item.getId();
        } else if (li.getItemData() instanceof StationEntry) {
            StationEntry item = (StationEntry) li.getItemData();
            idToReset = item.getId();
        } else if (li.getItemData() instanceof ContentItem) {
            ContentItem item = (ContentItem) li.getItemData();
            idToReset = String.valueOf(item.getId());
        }
        favorites.resetFavoriteState(idToReset);
    }

    /**
     * Inner (non-static) entry classes like this one can only be created through an enclosing
     * fragment instance. The long id is stored as its decimal string, so the StationEntry code
     * paths handle it as text.
     */
    public class LiveRadioItem extends StationEntry {
        private String logoUrl;
        private LiveStation liveStation;

        public LiveRadioItem(long id, String name, String subtitle, long timestamp) {
            super(String.valueOf(id), name, subtitle, timestamp);
        }

        /**
         * Unlike the five-argument constructor, the three- and four-argument forms leave logoUrl
         * and liveStation null.
         */
        public LiveRadioItem(long id, String name, String subtitle) {
            super(String.valueOf(id), name, subtitle, 0);
        }

        public LiveRadioItem(long id, String name, String subtitle, String logo, LiveStation liveStation) {
            super(String.valueOf(id), name, subtitle, 0);
            this.logoUrl = logo;
            this.liveStation = liveStation;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public LiveStation getLiveStation() {
            return liveStation;
        }
    }

    public class CustomRadioItem extends StationListFragment.StationEntry {
        public CustomRadioItem(String id, String name, String subtitle, long timestamp) {
            super(id, name, subtitle, timestamp);
        }
    }

    public class CustomTalkItem extends StationListFragment.StationEntry {
        private int numericId;

        /**
         * Keeps both the String id used by StationEntry and a separate int id, which getNumericId
         * returns.
         */
        public CustomTalkItem(String id, String name, int numericId, String subtitle, long timestamp) {
            super(id, name, subtitle, timestamp);
            this.numericId = numericId;
        }

        public int getNumericId() {
            return this.numericId;
        }
    }

    public class PlaceholderStationItem extends StationListFragment.StationEntry {
        private String label;

        protected PlaceholderStationItem() {
            // All base fields are null and the timestamp is 0.
            super(null, null, null, 0);
        }

        public String getLabel() {
            return this.label;
        }
    }

    public class UnusedDividerItem {
    }

    public class UnusedEmptyItem {
    }

    public class UnusedHeaderItem {
    }

    public class UnusedSectionItem {
    }

    public class UnusedFooterItem {
    }

    public class UnusedDisplayItem {
    }

    /**
     * Instances of this class represent a generic station entry in a list of items.
     */
    public abstract class StationEntry {
        protected final String id;
        protected final String name;
        protected final String subtitle;
        protected final long timestamp;

        /**
         * Fields are final and set only here, so an entry keeps the same id and name for as long
         * as it is a row's item data.
         */
        public StationEntry(String id, String name, String subtitle, long timestamp) {
            this.id = id;
            this.name = name;
            this.subtitle = subtitle;
            this.timestamp = timestamp;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public class FeaturedStationItem extends StationListFragment.StationEntry {
        private final String stationType;
        private final String stationKey;

        /**
         * The int id is stored as text so it can share StationEntry's String id. stationKey is
         * kept apart because the delete action removes by key.
         */
        public FeaturedStationItem(int id, String stationKey, String name, String subtitle, String stationType, long timestamp) {
            super(String.valueOf(id), name, subtitle, timestamp);
            this.stationType = stationType;
            this.stationKey = stationKey;
        }

        public String getStationType() {
            return this.stationType;
        }

        public String getStationKey() {
            return this.stationKey;
        }
    }

    /*
     * Instances of this class represent generic content type items.
     */
    public class ContentItem {
        protected final int id;
        protected final String description;
        protected final String name;
        protected final String subtitle;

        public ContentItem(int id, String name, String description, String subtitle) {
            this.id = id;
            this.description = description;
            this.name = name;
            this.subtitle = subtitle;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    public class ArtistItem extends StationListFragment.ContentItem {
        public ArtistItem(int id, String name, String description) {
            // An artist's subtitle is its own name.
            super(id, name, description, name);
        }
    }

    public class TrackItem extends StationListFragment.ContentItem {
        public TrackItem(int id, String name, String description, String artistName) {
            // The artist name becomes the track's subtitle.
            super(id, name, description, artistName);
        }

        @Override
        public String getSubtitle() {
            return super.getSubtitle();
        }
    }

    public class PodcastItem extends StationListFragment.ContentItem {
        public PodcastItem(int id, String name, String description, String author) {
            // The author becomes the podcast's subtitle.
            super(id, name, description, author);
        }
    }
}
