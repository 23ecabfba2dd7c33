/*
 * Browses Amazon Music content as a paged list that subclasses specialise through getBrowseType,
 * getBrowseString, getStationId and onLoadPage. Each LoadBrowseTask calls amazonManager.browse
 * with the browse path, station id and paging chunk, then broadcasts the outcome: a page under
 * getResultAction, or an action for login, error or playback failure. mergeResultSet reads that
 * page from the intent's ResultSet extra and appends it to browseResult, and setParameter turns
 * browseResult into ListItems. When both the browse path and the station id are empty, the task
 * sets firstCall, which gives plain text rows plus a trailing settings entry. Tapping a row either
 * broadcasts a navigation intent or starts a PlaylistLoadTask or StationLoadTask, and
 * isItemEnabled marks the row that matches what is playing or paused in the current zone.
 */
package com.solrovia.playfi.amazon.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.amazon.tasks.AmazonBrowseCallback;
import com.solrovia.playfi.amazon.tasks.PlaylistLoadTask;
import com.solrovia.playfi.amazon.tasks.StationLoadTask;
import com.solrovia.playfi.amazon.ui.AmazonBrowseTypes.BrowseType;
import com.solrovia.playfi.amazon.ui.settings.SettingsItem;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.ItemDescriptions;
import com.solrovia.playfi.sdk.amazon.NavigationNodeDescription;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.amazon.TrackInstances;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract base for Amazon browse screens. It also acts as the callback for the load tasks and as
 * a player listener between onResume and onPause.
 */
public abstract class AmazonBrowseFragment extends ItemListFragment implements AmazonBrowseCallback, PlayerStateListener {
    /**
     * Id of the container this screen shows. It is read from the arguments on a fresh create and
     * from saved state on recreation, passed to PlaylistLoadTask, and compared with the current
     * station name in isItemEnabled.
     */
    private String containerId;
    /**
     * Every page loaded so far, merged together. It is null until the first page arrives and again
     * after resetBrowse.
     */
    private BrowseSuperSet browseResult;
    private ApplicationSingleton sessionManager;
    /**
     * A non-null value blocks starting another station load. clearTasks drops the reference again.
     */
    private StationLoadTask stationLoadTask;
    /**
     * A non-null value blocks starting another playlist load, and also a track tap while a station
     * load is pending.
     */
    private PlaylistLoadTask playlistLoadTask;
    /**
     * Written on the background thread in loadBrowseResult: true when both the browse path and the
     * station id are empty, which marks the top-level list.
     */
    private boolean firstCall;
    /**
     * Paging token sent to browse for the next page. It holds the text before any '#', is null
     * once the last page is reached, and is reset to "" by resetBrowse so loading starts again
     * from the first page.
     */
    private String nextTrackPointerChunk;

    private PlayerManager playerManager;
    private AmazonService amazonManager;

    /**
     * Title from the self summary of the latest page that had items. It is the header title and is
     * given to PlaylistLoadTask when a track is tapped.
     */
    private String playlistName;

    /**
     * Zone captured in onResume, so onPause removes the listener from the same zone even if the
     * current zone changed in between.
     */
    private ControllerEnums.ZoneType listenerZone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh create; after recreation restoreState supplies containerId. A fresh
        // fragment must have arguments, because getArguments() is dereferenced here.
        if (savedInstanceState == null) {
            containerId = getArguments().getString("com.solrovia.playfi.amazon.extra.container_id");
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    @Override
    protected CharSequence getTitle2() {
        Resources resources = getResources();
        return resources.getString(R.string.Amazon_Music);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast below relies on the inflated layout's root being a TextView. Passing a null
        // root with attach false returns that root view itself.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textView = (TextView) view;
        textView.setText(R.string.No_Content_Found);
        return view;
    }

    @Override
    protected int getEmptyViewHeight() {
        // MATCH_PARENT lets the empty-state text fill the list area rather than wrap its content.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getPageSize() {
        return 150;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected Drawable getBackArrowDrawable() {
        // Resolve the theme's main action bar icon
        TypedValue outValue = new TypedValue();
        // Resolves the theme attribute to a resource id; the true flag follows references so
        // resourceId holds the final drawable id.
        getHostContext().getTheme().resolveAttribute(R.attr.ab_main_icon, outValue, true);
        int themeArtChecksum = outValue.resourceId;

        // Combine the small back arrow with the theme's icon.
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, themeArtChecksum);
    }

    @Override
    protected Object getCurrentResultSet() {
        // Null before the first page is merged or after resetBrowse.
        return browseResult;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        // The singletons are fetched on attach so they are set before onResume registers the
        // player listener and before any task runs.
        playerManager = PlayerManager.getInstance();
        sessionManager = ApplicationSingleton.getInstance();
        amazonManager = AmazonService.getInstance();
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        Toast.makeText(getHostContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends a newly loaded page to browseResult and returns how many entries that page alone
     * carried. The first page is adopted as-is. For later pages, the self and parent summaries
     * stay from the existing node description. The item array comes from ArrayUtils.addAll over the old and
     * new arrays, and the item count comes from the newest page. If the existing node description
     * is set but the new page has none, the node part is left unchanged.
     */
    @Override
    protected int mergeResultSet(Intent intent) {
        int itemsLoaded = 0;
        // The page built by LoadBrowseTask, or an empty BrowseSuperSet when the task maps a JSON
        // or not-found error to a final empty page.
        BrowseSuperSet additionalData = (BrowseSuperSet) intent.getSerializableExtra("ResultSet");

        // When there is no earlier page, the new one is adopted whole at the else branch.
        if (browseResult != null) {
            if (browseResult.getNodeDescription() != null) {
                if (additionalData.getNodeDescription() != null) {
                    //  We already have some Data from Server and a new call has came , cache the new data
                    NavigationNodeDescription nodeDescription = new NavigationNodeDescription();
                    nodeDescription.setSelfSummary(browseResult.getNodeDescription().getSelfSummary());
                    nodeDescription.setParentSummary(browseResult.getNodeDescription().getParentSummary());

                    ItemDescription[] itemDescriptionArray;
                    ItemDescriptions itemDescriptions = new ItemDescriptions();

                    if (null != additionalData.getNodeDescription().getItems()) {
                        // ArrayUtils.addAll returns a new array with the old items followed by the
                        // new ones, so a 150-item page after 150 items gives 300 entries. If the
                        // old list is null, it returns a copy of the new one.
                        itemDescriptionArray = (ItemDescription[]) ArrayUtils.addAll(browseResult.getNodeDescription().getItems().getItemsList(), additionalData.getNodeDescription().getItems().getItemsList());
                        // The count comes from the newest page and is not a running total.
                        itemDescriptions.setItemDescCount(additionalData.getNodeDescription().getItems().getItemDescCount());
                    } else {
                        // A page without items keeps the existing array, and no item count is set
                        // on the new ItemDescriptions.
                        itemDescriptionArray = browseResult.getNodeDescription().getItems().getItemsList();
                    }

                    itemDescriptions.setItemsList(itemDescriptionArray);
                    nodeDescription.setItems(itemDescriptions);

                    // Replaces the node description with the merged copy that keeps the first
                    // page's summaries.
                    browseResult.setNodeDescripiotn(nodeDescription);
                }

            } else {
                // With no earlier node description, the new page's description is taken as it is,
                // even if it is null.
                browseResult.setNodeDescripiotn(additionalData.getNodeDescription());
            }
            if (browseResult.getTrackChunkDesc() != null) {
                if (additionalData.getTrackChunkDesc() != null) {
                    TrackInstance[] trackInstancesArray;
                    TrackInstances trackInstances = new TrackInstances();
                    // Track instances are appended the same way as items. Unlike node items, the
                    // existing TrackChunkDesc object is updated in place rather than replaced.
                    trackInstancesArray = (TrackInstance[]) ArrayUtils.addAll(browseResult.getTrackChunkDesc().getTrackInstances().getInstanceList(), additionalData.getTrackChunkDesc().getTrackInstances().getInstanceList());

                    trackInstances.setInstanceCount(additionalData.getTrackChunkDesc().getTrackInstances().getInstanceCount());
                    trackInstances.setInstanceList(trackInstancesArray);
                    browseResult.getTrackChunkDesc().setTrackInstances(trackInstances);
                }
            } else {
                // With no earlier track chunk, the new page's chunk is adopted, even if it is
                // null.
                browseResult.setTrackChunkDesc(additionalData.getTrackChunkDesc());
            }
        } else {
            browseResult = additionalData;
        }

        // hasHeader is true only for PLAYLIST browsing, so only those screens redraw the header
        // after each page.
        if (hasHeader()) {
            refreshHeader();
        }

        // The count covers only this page, and node items win over track instances. A page with a
        // node description of 40 items returns 40 even if browseResult now holds 190. Track
        // instances are counted only when the page has no node description.
        if (additionalData != null) {
            if ((additionalData.getNodeDescription() != null)) {
                if ((additionalData.getNodeDescription().getItems() != null)) {
                    itemsLoaded = (additionalData.getNodeDescription().getItems().getItemsList() != null ? additionalData.getNodeDescription().getItems().getItemsList().length : 0);
                }
            } else if ((additionalData.getTrackChunkDesc() != null)) {
                TrackInstance[] instanceList = null;
                if ((additionalData.getTrackChunkDesc().getTrackInstances() != null)) {
                    instanceList = additionalData.getTrackChunkDesc().getTrackInstances().getInstanceList();
                }
                if (instanceList != null)
                    itemsLoaded = instanceList.length;
            }
        }
        return itemsLoaded;
    }

    @Override
    protected void saveState(Bundle bundle, String tag) {
        // The whole merged result is saved under the caller's tag, so a restore needs no reload of
        // earlier pages.
        bundle.putSerializable(tag, browseResult);

        bundle.putBoolean("com.solrovia.playfi.amazon.ui.widget.extra_is_first_call", firstCall);

        // The playlist name is saved only when it is non-empty, so restoreState checks for the key
        // before reading it.
        if (playlistName != null && !TextUtils.isEmpty(playlistName)) {
            bundle.putString("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name", playlistName);
        }

        // The chunk is written even when null, so after a restore a finished list keeps a null
        // chunk.
        bundle.putString("com.solrovia.playfi.amazon.ui.widget.extra_next_track_pointer_chunk", nextTrackPointerChunk);

        bundle.putString("com.solrovia.playfi.amazon.extra.container_id", containerId);
    }

    @Override
    protected void restoreState(Bundle bundle, String tag) {
        browseResult = (BrowseSuperSet) bundle.getSerializable(tag);

        if (bundle.containsKey("com.solrovia.playfi.amazon.ui.widget.extra_next_track_pointer_chunk")) {
            nextTrackPointerChunk = bundle.getString("com.solrovia.playfi.amazon.ui.widget.extra_next_track_pointer_chunk");
        }

        // Bundle.getBoolean defaults to false when the key is missing.
        firstCall = bundle.getBoolean("com.solrovia.playfi.amazon.ui.widget.extra_is_first_call");

        if (bundle.containsKey("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name")) {
            playlistName = bundle.getString("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name");
        }

        if (bundle.containsKey("com.solrovia.playfi.amazon.extra.container_id")) {
            containerId = bundle.getString("com.solrovia.playfi.amazon.extra.container_id");
        }
    }

    /**
     * Rebuilds the whole row list from a BrowseSuperSet. Tracks go through addTrackItem, and other
     * items become playlist, station or folder rows whose layout depends on firstCall, on any item
     * having art, and on that item's subtext.
     */
    @Override
    protected List<ListItem> setParameter(Object parameter) {
        ListItem listItem;
        boolean subTextTagExists = false;
        boolean artTagExit = false;

        if (!(parameter instanceof BrowseSuperSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than BrowseSuperSet");
        } else {
            BrowseSuperSet browseSuperSet = (BrowseSuperSet) parameter;
            ArrayList<ListItem> list = new ArrayList<ListItem>();
            NavigationNodeDescription node = browseSuperSet.getNodeDescription();
            if(node != null && node.getItems() != null) {
                ItemDescription[] items = node.getItems().getItemsList();

                // A null item array gives zero rows, though the settings row is still added on the
                // top-level list.
                int tc = items != null ? items.length : 0;
                // First pass: if any item has image info or an image URL, every non-track row uses
                // an art layout, so rows in one list line up.
                for (int i = 0; i < tc; i++) {
                    ItemDescription item = items[i];
                    if ((item != null)) {
                        if (((item.getImageInfo() != null || item.getImageUrl() != null))) {
                            artTagExit = true;
                            break;
                        }
                    }
                }

                for (int i = 0; i < tc; i++) {

                    ItemDescription item = items[i];
                    // Subtext is decided per item, from its subtitle or artist name.
                    if (item.getSubTitle() != null || item.getArtistName() != null) {
                        //There is subtext
                        subTextTagExists = true;

                    } else {
                        //There is no subtext
                        subTextTagExists = false;
                    }

                    String label = item.getItemLabel();
                    String albumImageUrl = "";

                    // A playable item with a track definition is a track row; addTrackItem chooses
                    // its layout and adds it to the list itself.
                    if (item.getPlayable() != null && item.getPlayable().getTrackDefinition() != null) {
                        //CREATE A TRACK ITEM
                        addTrackItem(item, list);
                    } else {
                        //CREATE A PLAYLIST OR FOLDER ITEM
                        if (firstCall) {
                            listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                        } else {
                            if (artTagExit) {
                                //Define Icon Pattern
                                if (subTextTagExists) {
                                    listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                                } else {
                                    listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
                                }

                                //Get Icon
                                if (item.getNavigationNodeSummary() == null && item.getPlayable() != null) {
                                    listItem.setIconResId(R.drawable.amazon_station_small);
                                } else if (item.getNavigationNodeSummary() != null && item.getPlayable() != null) {
                                    listItem.setIconResId(R.drawable.amazon_track_small);
                                } else {
                                    listItem.setIconResId(R.drawable.amazon_genre_container_small);
                                }

                                //Get art url
                                if (item.getImageInfo() != null) {
                                    albumImageUrl = item.getImageInfo().getUri();
                                } else if (item.getImageUrl() != null) {
                                    albumImageUrl = item.getImageUrl();
                                }
                                listItem.setImageUrl(albumImageUrl);

                            } else {
                                if (subTextTagExists) {
                                    listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                                } else {
                                    listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                                }
                            }

                            if (subTextTagExists) {
                                String subText = item.getSubTitle();
                                // The subtitle is preferred, and an empty subtitle falls back to
                                // the artist name; for example subtitle "" with artist "A" shows
                                // "A".
                                if (TextUtils.isEmpty(subText)) {
                                    subText = item.getArtistName();
                                }
                                listItem.setSubText(subText);
                            }
                        }

                        listItem.setText(label);
                        // De-emphasized items stay in the list but are disabled.
                        if (item.isDeEmphasize()) {
                            listItem.setEnabled(false);
                        }

                        // The row keeps its ItemDescription so onItemActivated and isItemEnabled
                        // can read it back.
                        listItem.setData(item);
                        list.add(listItem);
                    }
                }


            }
            // The top-level list ends with a Settings row whose data is a SettingsItem marker.
            // onItemActivated recognises that marker.
            if (firstCall) {
                ListItem settingsItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
                settingsItem.setText(getResources().getString(R.string.Settings));
                //Marks this entry as the settings item
                settingsItem.setData(new SettingsItem());
                list.add(settingsItem);
            }
            return list;
        }

    }

    /**
     * Builds one track row. Playlist screens get text rows with artist subtext only; other screens
     * get art rows with the track icon, album art and "artist / album" subtext.
     */
    private void addTrackItem(ItemDescription item, ArrayList<ListItem> list) {
        String description = "";
        String albumImageUrl = "";
        String albumName = "";
        boolean artistPresent = false;
        ListItem listItem;
        // The caller has already checked that the playable and its track definition are non-null.
        TrackDefinition trackDefinition = item.getPlayable().getTrackDefinition();
        String title = trackDefinition.getTitle();

        //Get art url
        if (trackDefinition.getImageInfo() != null) {
            albumImageUrl = trackDefinition.getImageInfo().getUri();
        } else if (trackDefinition.getImageUrl() != null) {
            albumImageUrl = trackDefinition.getImageUrl();
        }

        if (trackDefinition.getArtistName() != null) {
            description = trackDefinition.getArtistName();
        }

        if (trackDefinition.getAlbumName() != null) {
            albumName = trackDefinition.getAlbumName();
        } else {
            albumName = "";
        }

        // An artist name made only of whitespace counts as absent.
        if (description.trim().length() > 0) {
            artistPresent = true;
        } else {
            artistPresent = false;
        }

        //Define Track ICON Pattern
        if (getBrowseType() == BrowseType.PLAYLIST) {
            if (artistPresent) {
                listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                listItem.setSubText(description);
            } else {
                listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_PLAYICON);
            }
        } else {
            // Subtext combines what is present: artist "A" and album "B" give "A / B", album only
            // gives "B", artist only gives "A". With neither, the row uses the art layout without
            // subtext.
            if (artistPresent || (albumName.trim().length() > 0)) {
                listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                if (description.trim().length() > 0 && albumName.trim().length() > 0) {
                    description = description + " / " + albumName;
                    listItem.setSubText(description);
                } else if (description.trim().length() > 0) {
                    listItem.setSubText(description);
                } else if (albumName.trim().length() > 0) {
                    listItem.setSubText(albumName);
                }

            } else {
                listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
            }
            // Icon and image URL are set only on the non-playlist branch, even when the URL is an
            // empty string.
            listItem.setIconResId(R.drawable.amazon_track_small);
            listItem.setImageUrl(albumImageUrl);
        }
        listItem.setText(title);
        listItem.setData(item);
        list.add(listItem);

    }


    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long l, ListItem item) {
        // Row data is either an ItemDescription or the SettingsItem marker; any other data does
        // nothing.
        if(item.getData() instanceof ItemDescription) {
            ItemDescription description = (ItemDescription) item.getData();

            if (description.getNavigationNodeSummary() != null) {
                AppLogger.debug("AMAZON"," CLICKED PRODUCTION PATH  getBrowseString() = "+getBrowseString()+" getDescription() = "+description.getNavigationNodeSummary().getDescription());
            }

            // An item with a navigation node opens a child browse screen through a browse_node
            // broadcast, whether it is a folder or a playlist.
            if (description.getNavigationNodeSummary() != null) {
                //Clicked On a folder or playlist
                Intent intent = new Intent();
                // This local value shadows the containerId field; the child's container id is the
                // node summary's description.
                String containerId = description.getNavigationNodeSummary().getDescription();
                AtomicReference<String> title = new AtomicReference<String>();
                String browsePath = description.getNavigationNodeSummary().getBrowsePath();
                // The title reference is read after the call, so it works as a second return
                // value. With an empty suffix that title is sent on its own; otherwise the suffix
                // is appended to the node's browse path.
                String pathSuffix = amazonManager.getBrowsePathSuffix(containerId, title);

                if (TextUtils.isEmpty(pathSuffix)) {
                    intent.putExtra("com.solrovia.playfi.amazon.extra.desc_item_title", title.get());
                } else {
                    browsePath += pathSuffix;
                }
                intent.putExtra("com.solrovia.playfi.amazon.extra.browse_node_path", browsePath);
                intent.putExtra("com.solrovia.playfi.amazon.extra.container_id", containerId);

                // The subtitle is sent as the artist name when it is non-empty, otherwise the
                // item's artist name if that is non-empty.
                if (description.getSubTitle() != null && !TextUtils.isEmpty(description.getSubTitle())) {
                    intent.putExtra("com.solrovia.playfi.amazon.extra.artist_name", description.getSubTitle());
                } else if (!TextUtils.isEmpty(description.getArtistName())) {
                    intent.putExtra("com.solrovia.playfi.amazon.extra.artist_name", description.getArtistName());
                }

                // A node that is also playable opens as a PLAYLIST screen, which gets a header and
                // a play menu; otherwise it opens as NODE.
                BrowseType browseType = BrowseType.NODE;
                if (description.getPlayable() != null) {
                    browseType = BrowseType.PLAYLIST;
                }
                intent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", false);
                intent.putExtra("com.solrovia.playfi.amazon.extra.station_name", "");
                intent.putExtra("com.solrovia.playfi.amazon.extra.station_id", "");
                intent.putExtra("com.solrovia.playfi.amazon.extra.browse_type", browseType);
                // An empty string is sent when the item has no image info.
                intent.putExtra("com.solrovia.playfi.amazon.extra.album_image_url", description.getImageInfo() == null ? "" : description.getImageInfo().getUri());
                intent.putExtra("com.solrovia.playfi.amazon.action_bar_title", item.getText());
                intent.setAction("com.solrovia.playfi.amazon.item.browse_node");
                getBroadcastManager().sendBroadcast(intent);
            } else if (description.getNavigationNodeSummary() == null && description.getPlayable() != null) {
                //Clicked On a Station or a Track
                AppLogger.debug("AMAZON", " NavigationNodeSummary() is null ");
                if (description.getPlayable() != null) {
                    if (description.getPlayable().getTrackDefinition() != null) {
                        //Clicked on a playable Track
                        AppLogger.debug("AMAZON", " Seems Track data is clicked ");

                        // A track starts a playlist load only when neither load is pending. The
                        // field containerId and playlistName of this screen go with it.
                        if (stationLoadTask == null && playlistLoadTask == null) {
                            playlistLoadTask = new PlaylistLoadTask(description.getPlayable(), getBroadcastManager(), this, amazonManager.getPlaybackOptions(), playlistName, containerId);
                            playlistLoadTask.execute(new Void[]{});
                        }

                    } else if (description.getPlayable().getNaturalTrackPointer() != null) {
                        AppLogger.debug("AMAZON", " Seems Stations data is clicked ");

                        //Clicked on a radio station
                        if (((playerManager.isPlaying(sessionManager.getCurrentZone()) || playerManager.isPaused(sessionManager.getCurrentZone())) && (playerManager.getMediaType(sessionManager.getCurrentZone()) == PlayerTypes.MediaType.AMAZON_RADIO))
                                && (amazonManager.getStation() != null && amazonManager.getStation().getSelf() != null)
                                && (amazonManager.getStation().getSelf().equalsIgnoreCase(description.getPlayable().getSelf()))) {
                            sendRadioNowPlayingBroadcast();
                        } else {
                            // Only a pending station load blocks this; a pending playlist load
                            // does not.
                            if (stationLoadTask == null) {
                                stationLoadTask = new StationLoadTask(description.getPlayable(), getBroadcastManager(), this);
                                stationLoadTask.execute(new Integer[]{0});
                            }
                        }
                    }
                }
            }
        } else if (item.getData() instanceof SettingsItem) {
            AppLogger.debug("AMAZON", " SettingsFragment is clicked ");
            Intent intent = new Intent();
            // The settings row is handled through a broadcast rather than a direct fragment
            // change.
            intent.setAction("com.solrovia.playfi.amazon.settings_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }

    }

    @Override
    protected BackgroundTask createViewHolder(int indexPath, int viewType) {
        // Every call returns a fresh LoadBrowseTask, whatever the index and view type.
        return new LoadBrowseTask();
    }

    /**
     * Returns true only for the row matching what is playing or paused in the current zone; every
     * other row returns false.
     */
    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        // Track case: Amazon track media with a current track definition. A row matches when its
        // track tag equals the current one, the current title is null or equal ignoring case, and
        // containerId equals the current station name.
        if ((PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) && (PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.AMAZON_TRACK) && (AmazonService.getInstance().getCurrentTrack() != null && AmazonService.getInstance().getCurrentTrack().getTrackDefinition() != null)) {
            if(item.getData() instanceof ItemDescription){
                ItemDescription description = (ItemDescription) item.getData();
                if(description.getPlayable() != null && description.getPlayable().getTrackDefinition() != null && description.getPlayable().getTrackDefinition().getTrackTag() != null){
                    if(description.getPlayable().getTrackDefinition().getTrackTag().equals(AmazonService.getInstance().getCurrentTrack().getTrackDefinition().getTrackTag())){
                        boolean titleMatch = (amazonManager.getCurrentTrack().getTrackDefinition().getTitle() == null || amazonManager.getCurrentTrack().getTrackDefinition().getTitle().equalsIgnoreCase(description.getPlayable().getTrackDefinition().getTitle()));
                        // A track with the same tag and title in another container is not marked,
                        // because containerId must match too.
                        return (titleMatch && containerId.equals(amazonManager.getCurrentStationName()));
                    }
                }
            }
        } else if((PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) && (PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.AMAZON_RADIO) && (AmazonService.getInstance().getStation() != null && AmazonService.getInstance().getStation().getSelf() != null)){
            if (item.getData() instanceof ItemDescription) {
                ItemDescription stationItem = (ItemDescription) item.getData();
                if (stationItem.getPlayable() != null) {
                    String tag = stationItem.getPlayable().getSelf();
                    if (AmazonService.getInstance().getStation().getSelf().equalsIgnoreCase(tag)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPlaybackStateChanged(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        // Only a track starting in the current zone redraws the list, which moves the
        // isItemEnabled marker to the new track.
        if((zoneType == sessionManager.getCurrentZone()) && (mediaType == PlayerTypes.MediaType.AMAZON_TRACK) && (playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED)){
            refreshAdapter(true);
        }
    }

    /**
     * Releases the task references so the next tap or play action can start a new load. The tasks
     * themselves are not cancelled here.
     */
    @Override
    public void clearTasks() {
        if(stationLoadTask != null){
            stationLoadTask = null;
        }
        if(playlistLoadTask != null){
            playlistLoadTask = null;
        }
    }

    /**
     * Sends a broadcast asking for the login fragment.
     */
    private void sendLoginBroadcast(){
        Intent intent =  new Intent();
        intent.setAction("com.solrovia.playfi.amazon.login_fragment");
        // The extra tells the receiver that the login request came from a browse screen.
        intent.putExtra("com.solrovia.playfi.amazon.browse_fragment",true);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Sends a broadcast asking for the amazon radio now playing fragment.
     */
    private void sendRadioNowPlayingBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.radio_now_playing_fragment");
        intent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", false);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Runs one browse request off the UI thread. doInBackground returns an AmazonErrorCode, and
     * onPostExecute hands it to handleResult, which reads the fetched set from the result field.
     */
    private class LoadBrowseTask extends BackgroundTask {
        private BrowseSuperSet result;

        @Override
        protected void onPostExecute(Object o) {
            handleResult((AmazonErrorCode) o);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBrowseResult((Void[]) params);
        }

        /**
         * The first page is requested with an empty chunk; later pages use nextTrackPointerChunk
         * as updated by handleResult.
         */
        protected AmazonErrorCode loadBrowseResult(Void... voids) {
            AmazonErrorCode code = AmazonErrorCode.SUCCESS;
            try {
                String browsePath = (getBrowseString() != null ? getBrowseString() : "");
                String stationId = (getStationId() != null ? getStationId() : "");
                // firstCall is set before the request, so it reflects the screen's arguments even
                // if the request fails.
                firstCall = ((browsePath.equalsIgnoreCase("")) && (stationId.equalsIgnoreCase("")));
                BrowseSuperSet browseSuperSet = amazonManager.browse((getBrowseString() != null ? getBrowseString() : ""), (getStationId() != null ? getStationId() : ""), (nextTrackPointerChunk != null ? nextTrackPointerChunk : ""));
                if(browseSuperSet != null){
                    result = browseSuperSet;
                    // A response that carries a server error is treated as a failed request, even
                    // though a result was returned.
                    if(result.getServerError() != null){
                        code = AmazonErrorCode.AMAZON_REQ_ERROR_FAILED;
                    }
                }
            } catch (AmazonException e) {
                // The exception's error enum is passed on, so handleResult routes it like any
                // other code.
                code = e.getErrorEnum();
            }
            return code;
        }

        /**
         * Routes the error code to one broadcast: the page itself, login, playback failure, a
         * request error, an empty final page, a network error dialog, or the generic error action.
         */
        protected void handleResult(AmazonErrorCode result) {
            if (result == AmazonErrorCode.SUCCESS) {
                Intent i = new Intent();
                i.setAction(getResultAction());
                i.putExtra("ResultSet", this.result);

                boolean loadedAllContent = false;
                if ((this.result.getNodeDescription() != null && this.result.getNodeDescription().getItems() != null)) {
                    // Every page with items overwrites the playlist name, which is used as the
                    // header title.
                    playlistName = this.result.getNodeDescription().getSelfSummary().getTitle();
                    if (this.result.getNodeDescription().getNextPage() != null){
                        // onLoadPage receives the chunk that produced this page, before it is
                        // replaced by the next one.
                        onLoadPage(nextTrackPointerChunk != null ? nextTrackPointerChunk : "");
                        String chunk = this.result.getNodeDescription().getNextPage();
                        // Only the text before the first '#' is kept: "abc#def" becomes "abc", and
                        // "abc" stays "abc".
                        nextTrackPointerChunk = chunk.indexOf('#') < 0 ? chunk : chunk.substring(0, chunk.indexOf('#'));
                    } else {
                        nextTrackPointerChunk = null;
                        // Pages without node items, such as track chunks, leave loadedAllContent
                        // false and the chunk unchanged.
                        loadedAllContent = true;
                    }
                }
                i.putExtra("NoMoreData", loadedAllContent);
                getBroadcastManager().sendBroadcast(i);
            } else if(result == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED){
                AppLogger.debug(TAG, "AMAZON PLAYFI_AMAZON_AUTHENTICATION_REQUIRED ");
                // Authentication failure asks for the login screen, and no page is delivered.
                sendLoginBroadcast();
            } else if (result == AmazonErrorCode.AMAZON_REQ_ERROR_FAILED) {
                // For a failed request, a server error (or a failed request with no result) is
                // reported first. Otherwise the error on the first item's track, then on the first
                // track instance, goes to the playback error dialog. If none of these is present,
                // nothing is broadcast.
                if (this.result == null || this.result.getServerError() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", true);
                    intent.setAction("com.solrovia.playfi.amazon.now_playing_failure");
                    getBroadcastManager().sendBroadcast(intent);
                } else if (this.result.getNodeDescription() != null
                        && this.result.getNodeDescription().getItems() != null
                        && this.result.getNodeDescription().getItems().getItemsList() != null
                        && this.result.getNodeDescription().getItems().getItemsList().length > 0
                        && this.result.getNodeDescription().getItems().getItemsList()[0].getPlayable() != null
                        && this.result.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition() != null
                        && this.result.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition().getError() != null) {
                    com.solrovia.playfi.sdk.amazon.Error error = this.result.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition().getError();
                    Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", true);
                    intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", error);
                    intent.setAction("com.solrovia.playfi.amazon.now_playing_failure");
                    getBroadcastManager().sendBroadcast(intent);
                } else if (this.result.getTrackChunkDesc() != null && this.result.getTrackChunkDesc().getTrackInstances() != null
                        && this.result.getTrackChunkDesc().getTrackInstances().getInstanceList() != null
                        && this.result.getTrackChunkDesc().getTrackInstances().getInstanceList().length > 0
                        && this.result.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition() != null
                        && this.result.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition().getError() != null) {
                    com.solrovia.playfi.sdk.amazon.Error error = this.result.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition().getError();
                    Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", true);
                    intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", error);
                    intent.setAction("com.solrovia.playfi.amazon.now_playing_failure");
                    getBroadcastManager().sendBroadcast(intent);
                }

            } else if(result == AmazonErrorCode.AMAZON_REQ_ERROR_BAD_REQ || result == AmazonErrorCode.AMAZON_REQ_METHOD_NOT_ALLOWED || result == AmazonErrorCode.AMAZON_REQ_ERROR_FORBIDDEN
                    || result == AmazonErrorCode.AMAZON_REQ_ERROR_UN_AUTH || result == AmazonErrorCode.PLAYFI_AMAZON_INVALID_REQUEST || result == AmazonErrorCode.AMAZON_REQ_ERROR_SERVER_ERR){
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.amazon.browse_fragment");
                intent.putExtra("error_code_enum", result);
                getBroadcastManager().sendBroadcast(intent);
            } else if(result == AmazonErrorCode.PLAYFI_AMAZON_JSON_ERROR || result == AmazonErrorCode.AMAZON_REQ_ERROR_NOT_FIND){
                Intent intent = new Intent();
                intent.setAction(getResultAction());
                intent.putExtra("ResultSet", new BrowseSuperSet());
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else if(result == AmazonErrorCode.OPERATION_TIMED_OUT || result == AmazonErrorCode.SSL_ERROR || result == AmazonErrorCode.CONNECTION_FAILED || result == AmazonErrorCode.COULD_NOT_RESOLVE_HOST){
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.amazon.error_dialog_fragment_intent_action");
                intent.putExtra("error_code_enum",result);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // Any other code goes to the subclass-independent error action under the
                // "error_code" extra.
                Intent intent = new Intent();
                intent.setAction(getErrorAction());
                intent.putExtra("error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }


    }

    /**
     * Decides track row layout, the header, and the play menu. PLAYLIST enables all three playlist
     * behaviours.
     */
    protected abstract BrowseType getBrowseType();
    /**
     * Browse path for the request. Null is sent as "", and empty together with an empty station id
     * marks the top-level list.
     */
    protected abstract String getBrowseString();
    /**
     * Called before the next chunk is stored, with the chunk that produced the current page.
     */
    protected abstract void onLoadPage(String next);
    /**
     * Station id for the request. Null is sent as "".
     */
    protected abstract String getStationId();

    @Override
    protected boolean hasHeader() {
        // Only playlist screens have a header, and mergeResultSet refreshes it after each page.
        return getBrowseType() == BrowseType.PLAYLIST;
    }

    @Override
    protected String getHeaderTitle() {
        // Null until a page with items has been handled.
        return playlistName;
    }

    @Override
    protected boolean showHeaderArt() {
        return true;
    }

    @Override
    public void onResume() {
        AppLogger.debug(TAG, "onResume this ["+this+"]");
        super.onResume();
        listenerZone = sessionManager.getCurrentZone();
        // The listener is tied to the zone current at resume; onPause removes it from the same
        // zone.
        playerManager.addListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(TAG, "onPause this ["+this+"]");
        super.onPause();
        // Removes the listener registered in onResume, using the zone it was registered on.
        playerManager.removeListener(this, listenerZone);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The play action exists only on playlist screens.
        if (getBrowseType() == BrowseType.PLAYLIST) {
            inflater.inflate(R.menu.amazon_playlist_play_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch(id){
            case R.id.action_play:
                // Play needs a loaded self summary with a playable; without one nothing starts,
                // but the menu event is still consumed.
                if(browseResult == null
                        || browseResult.getNodeDescription() == null
                        || browseResult.getNodeDescription().getSelfSummary() == null
                        || browseResult.getNodeDescription().getSelfSummary().getPlayable() == null) {
                } else if(playlistLoadTask == null){
                    // Uses the self summary's title as the playlist name rather than the
                    // playlistName field.
                    playlistLoadTask = new PlaylistLoadTask(browseResult.getNodeDescription().getSelfSummary().getPlayable(), getBroadcastManager(), this, amazonManager.getPlaybackOptions(),  browseResult.getNodeDescription().getSelfSummary().getTitle(), containerId);
                    playlistLoadTask.execute(new Void[]{});
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void resetBrowse() {
        // An empty chunk makes the next load request the first page, and a null browseResult makes
        // mergeResultSet adopt that page whole.
        nextTrackPointerChunk = "";
        browseResult = null;
        reloadList();
    }

}
