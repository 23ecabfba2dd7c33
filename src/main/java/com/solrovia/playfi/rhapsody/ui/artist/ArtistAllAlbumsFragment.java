/*
 * Shows all albums of one artist as a paged list grouped by album type, and turns taps and
 * popup-menu choices into local broadcasts or album actions. createLoadTask supplies an
 * AlbumsLoadTask for each page. The task fetches the page off the UI thread and broadcasts a
 * success or failure action. storeResults appends each page to albumResultSet, and buildListItems
 * turns the whole accumulated set into header and album rows. The four header flags persist across
 * builds, so resetHeaderFlags must clear them before a rebuild. The artist id and name must be in
 * the fragment arguments before onCreate.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.rhapsody.ui.AlbumActionHandler;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.search.RhapsodyListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtistAllAlbumsFragment extends RhapsodyListFragment {

    /**
     * Payload attached to each album row. onItemClicked and the menu handlers read the id, name,
     * artist and image URL back from it. Header rows carry no payload.
     */
    private static class AlbumItem {
        private final String id;
        private final String name;
        private final String artistName;
        private final String imageUrl;

        public AlbumItem(String id, String name, String artistName, String artImageUrl) {
            this.id = id;
            this.name = name;
            this.artistName = artistName;
            imageUrl = artImageUrl;
        }
    }

    /**
     * Shared service instance taken in onCreate; AlbumsLoadTask uses it to fetch each page.
     */
    private RhapsodyService client;

    private String artistName;
    private String artistId;
    /**
     * Holds every page loaded so far, concatenated in load order by storeResults. buildListItems
     * reads this field, and saveResults and restoreResults carry it across state saves.
     */
    private RhapsodyAlbumResultSet albumResultSet;

    // Whether the header of each album type has already been added
    private boolean albumsHeaderAdded = false;
    private boolean epsHeaderAdded = false;
    private boolean singlesHeaderAdded = false;
    private boolean soundtracksHeaderAdded = false;

    /**
     * Obtained in onAttach for the attached context. The playlist, library, queue and
     * menu-preparation actions are all delegated to it.
     */
    private AlbumActionHandler albumActions;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        client = RhapsodyService.getInstance();
        Bundle args = getArguments();
        artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id"); // Used to fetch the artist's albums
        artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name"); // Shown as the subtitle
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyArtistAllAlbumContentsFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        albumActions = RhapsodyUiManager.getInstance().getAlbumActionHandler(context);
    }

    @Override
    protected int getItemLimit() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        // Twenty albums per request. AlbumsLoadTask compares each page's size against the literal
        // 20, so changing this value alone would set NoMoreData wrongly.
        return 20;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected CharSequence getSubtitle() {
        return artistName;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated layout root is itself the TextView, so the same view is cast, filled and
        // returned.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView message = (TextView) view;
        message.setText(R.string.No_Artists_Found);
        return view;
    }

    @Override
    protected Object getResultSet() {
        return albumResultSet;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new AlbumsLoadTask(offset, limit);
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.all_album_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.all_album_fail";
    }

    @Override
    protected void showError(Intent intent) {
        // AlbumsLoadTask.deliverResult puts the RhapsodyStatus under "error_code" on failure, and
        // this status is handed to the shared error dialog.
        RhapsodyStatus errorCode = (RhapsodyStatus) intent
                .getSerializableExtra("error_code");
        RhapsodyUiManager.showErrorDialog(getHostActivity(), errorCode);
    }

    /**
     * Appends the newest page to the accumulated set rather than replacing it, and returns only
     * the newest page's album count. For example, after a first page of 20 albums, a second page
     * at offset 20 with 7 albums gives a combined set of 27 albums with offset 20, and the method
     * returns 7.
     */
    @Override
    protected int storeResults(Intent intent) {
        RhapsodyAlbumResultSet resultSet = (RhapsodyAlbumResultSet)
                intent.getSerializableExtra("ResultSet");
        if (albumResultSet != null) {
            RhapsodyAlbumResultSet combinedResultSet = new RhapsodyAlbumResultSet();
            // The combined set takes the newest page's offset, so albumResultSet's offset is that
            // of the last page loaded, not 0. ArrayUtils.addAll copies the other array when one
            // side is null.
            combinedResultSet.setOffset(resultSet.getOffset());
            combinedResultSet.setAlbums(ArrayUtils.addAll(albumResultSet.getAlbums(),
                    resultSet.getAlbums()));
            albumResultSet = combinedResultSet;
        } else {
            albumResultSet = resultSet;
        }
        RhapsodyAlbum[] returnItems = resultSet.getAlbums();
        // A page with no album array counts as zero items.
        return (returnItems != null ? returnItems.length : 0);
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        outState.putSerializable(key, albumResultSet);
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        albumResultSet = (RhapsodyAlbumResultSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected void resetHeaderFlags() {
        // Clearing all four flags lets the next buildListItems emit one header per album type
        // again. Without this step, a rebuild over the full set would omit the headers for types
        // already seen.
        albumsHeaderAdded = false;
        epsHeaderAdded = false;
        singlesHeaderAdded = false;
        soundtracksHeaderAdded = false;
    }

    @Override
    protected boolean onMenuItemClicked(PopupMenu popupMenu, MenuItem item, ListItem listItem, int position) {
        Object data = listItem.getData();

        if (data instanceof AlbumItem) {
            AlbumItem albumItem = (AlbumItem) data;
            // Looked up before the switch so that addToLibrary can hand the popup's menu item to
            // the handler. findItem gives null if the menu lacks that id.
            MenuItem addToLibraryMenuItem = popupMenu.getMenu().findItem(R.id.addToLibrary);

            switch (item.getItemId()) {
                case R.id.addToPlaylist:
                    LocalBroadcastManager broadcastManager = getBroadcastManager();
                    // With no broadcast manager the playlist action is skipped, the switch breaks,
                    // and the click is reported as unhandled.
                    if (broadcastManager != null) {
                        albumActions.addToPlaylist(albumItem.id, albumItem.name, broadcastManager);
                        return true;
                    }
                    break;
                case R.id.addToLibrary:
                    // Unlike the other two actions, the library action also receives the popup's
                    // menu item and the artist id.
                    albumActions.addToLibrary(albumItem.id, albumItem.name, addToLibraryMenuItem, null, artistId);
                    return true;
                case R.id.addToQueue:
                    albumActions.addToQueue(albumItem.id, albumItem.name);
                    return true;
            }
        }
        // Reached for header rows, for menu ids not listed above, and for the playlist case when
        // no broadcast manager is available.
        return false;
    }

    @Override
    protected void onMenuPrepared(PopupMenu popupMenu, ListItem listItem, int position) {
        if (listItem.getData() instanceof AlbumItem) {
            // Only album rows get the playlist entry enabled; menus for other rows stay as
            // inflated.
            MenuItem item = popupMenu.getMenu().findItem(R.id.addToPlaylist);
            if (item != null) {
                item.setEnabled(true);
            }
        }
    }

    @Override
    protected void onMenuOpened(PopupMenu popupMenu, ListItem listItem, int position) {
        if (listItem.getData() instanceof AlbumItem) {
            // Runs as the menu opens, before any choice reaches onMenuItemClicked, so the handler
            // can prepare state for this album id.
            albumActions.prepareAlbumMenu(((AlbumItem) listItem.getData()).id);
        }
    }

    /**
     * Sorts albums into four sub-lists by type id and concatenates them in the order 0, 1, 2, 3,
     * so sections do not follow the service's album order. Albums with any other type id are
     * dropped. The parameter is only type-checked; the rows are built from albumResultSet, the
     * full accumulated set.
     */
    @Override
    protected List<ListItem> buildListItems(Object resultSet) {
        if (!(resultSet instanceof RhapsodyAlbumResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type "
                    + "other than RhapsodyAlbumResultSet");
        }

        List<ListItem> allAlbumsItems = new ArrayList<>();

        List<ListItem> typeAlbums = new ArrayList<>();
        List<ListItem> typeEps = new ArrayList<>();
        List<ListItem> typeSingles = new ArrayList<>();
        List<ListItem> typeSoundtracks = new ArrayList<>();

        RhapsodyAlbum[] albums = albumResultSet.getAlbums();
        // A null album array yields an empty list.
        int length = (albums != null ? albums.length : 0);

        for (int i = 0; i < length; i++) {
            // Type ids are compared as strings, ignoring case. All four branches build the same
            // row shape and differ only in the sub-list and header flag they use.
            if (albums[i].getType().getId().equalsIgnoreCase("0")) {
                // Album Type - 0
                if (!albumsHeaderAdded) {
                    // Insert Header
                    albumsHeaderAdded = true;
                    // The header is labelled with the first matching album's type name,
                    // upper-cased in the default locale. It is disabled and carries no data, so
                    // tapping it does nothing in onItemClicked.
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
                    listItem.setText(albums[i].getType().getName().toUpperCase(Locale.getDefault()));
                    listItem.setEnabled(false);
                    typeAlbums.add(listItem);
                }
                String albumName = albums[i].getName();
                String id = albums[i].getId();
                // The row subtext comes from each album's own artist, not from the artistName
                // field used as the fragment subtitle.
                String artistName = albums[i].getArtist().getName();

                ListItem albumListItem = new ListItem(
                        ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                albumListItem.setText(albumName);
                albumListItem.setSubtext(artistName);
                albumListItem.setMenuResId(getMenuResId());
                // Computed twice per album: once for the row image and once stored in AlbumItem
                // for the album-contents broadcast.
                albumListItem.setImageUrl(firstImageUrl(albums[i]));
                albumListItem.setData(new AlbumItem(id, albumName, artistName,
                        firstImageUrl(albums[i])));
                typeAlbums.add(albumListItem);
            } else if (albums[i].getType().getId().equalsIgnoreCase("1")) {
                // Album Type - 1
                if (!epsHeaderAdded) {
                    // Insert Header
                    epsHeaderAdded = true;
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
                    listItem.setText(albums[i].getType().getName().toUpperCase(Locale.getDefault()));
                    listItem.setEnabled(false);
                    typeEps.add(listItem);
                }
                String albumName = albums[i].getName();
                String id = albums[i].getId();
                String artistName = albums[i].getArtist().getName();

                ListItem albumListItem = new ListItem(
                        ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                albumListItem.setText(albumName);
                albumListItem.setSubtext(artistName);
                albumListItem.setMenuResId(getMenuResId());
                albumListItem.setImageUrl(firstImageUrl(albums[i]));
                albumListItem.setData(new AlbumItem(id, albumName, artistName,
                        firstImageUrl(albums[i])));
                typeEps.add(albumListItem);
            } else if (albums[i].getType().getId().equalsIgnoreCase("2")) {
                // Album Type - 2
                if (!singlesHeaderAdded) {
                    // Insert Header
                    singlesHeaderAdded = true;
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
                    listItem.setText(albums[i].getType().getName().toUpperCase(Locale.getDefault()));
                    listItem.setEnabled(false);
                    typeSingles.add(listItem);
                }
                String albumName = albums[i].getName();
                String id = albums[i].getId();
                String artistName = albums[i].getArtist().getName();

                ListItem albumListItem = new ListItem(
                        ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                albumListItem.setText(albumName);
                albumListItem.setSubtext(artistName);
                albumListItem.setMenuResId(getMenuResId());
                albumListItem.setImageUrl(firstImageUrl(albums[i]));
                albumListItem.setData(new AlbumItem(id, albumName, artistName,
                        firstImageUrl(albums[i])));
                typeSingles.add(albumListItem);
            } else if (albums[i].getType().getId().equalsIgnoreCase("3")) {
                // Album Type - 3
                if (!soundtracksHeaderAdded) {
                    // Insert Header
                    soundtracksHeaderAdded = true;
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_HEADER);
                    listItem.setText(albums[i].getType().getName().toUpperCase(Locale.getDefault()));
                    listItem.setEnabled(false);
                    typeSoundtracks.add(listItem);
                }
                String albumName = albums[i].getName();
                String id = albums[i].getId();
                String artistName = albums[i].getArtist().getName();

                ListItem albumListItem = new ListItem(
                        ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                albumListItem.setText(albumName);
                albumListItem.setSubtext(artistName);
                albumListItem.setMenuResId(getMenuResId());
                albumListItem.setImageUrl(firstImageUrl(albums[i]));
                albumListItem.setData(new AlbumItem(id, albumName, artistName,
                        firstImageUrl(albums[i])));
                typeSoundtracks.add(albumListItem);
            }
        }

        // Order album types, then add the sub list to the main list
        allAlbumsItems.addAll(typeAlbums);

        allAlbumsItems.addAll(typeEps);

        allAlbumsItems.addAll(typeSingles);

        allAlbumsItems.addAll(typeSoundtracks);

        return allAlbumsItems;
    }

    protected int getMenuResId() {
        // Menu inflated for album rows. It must contain the addToPlaylist, addToLibrary and
        // addToQueue ids that onMenuItemClicked handles, and subclasses may override it.
        return R.menu.rhapsody_album_list_item_menu;
    }

    /** The album's first image, or none for an album without images. */
    private static String firstImageUrl(RhapsodyAlbum album) {
        // Checks for both a null array and an empty one. An album with images [a, b] yields the
        // URL of a.
        return album.getImages() != null && album.getImages().length > 0 ? album.getImages()[0].getUrl() : null;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position,
                                 long id, ListItem listItem) {
        // Header rows carry no data, so only album rows send a broadcast.
        if (listItem != null) {
            if (listItem.getData() != null) {
                Object data = listItem.getData();
                if (data instanceof AlbumItem) {
                    // Album Clicked
                    AlbumItem albumItem = (AlbumItem) data;

                    Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_id", albumItem.id);
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_image_url", albumItem.imageUrl);
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_name", albumItem.name);
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", albumItem.artistName);
                    // Album contents opened from this list keep search enabled.
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                    intent.setAction("com.solrovia.playfi.rhapsody.album_contents_fragment");
                    // Navigation happens only through this local broadcast, which carries the
                    // album's id, image URL and name plus the artist name; this fragment does not
                    // open the next screen itself.
                    getBroadcastManager().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Raw BackgroundTask: runInBackground returns a RhapsodyStatus and onResult consumes it. The
     * fetched page passes between the two through the result field.
     */
    private class AlbumsLoadTask extends BackgroundTask {
        private final int offset;
        private final int limit;

        /**
         * Written by fetchAlbums and read by deliverResult. It holds a page only after a
         * successful fetch, which is why deliverResult reads it only on SUCCESS.
         */
        private RhapsodyAlbumResultSet result;

        AlbumsLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected void onResult(Object status) {
            deliverResult((RhapsodyStatus) status);
        }

        @Override
        protected Object runInBackground(Object[] params) {
            return fetchAlbums((Void[]) params);
        }

        protected RhapsodyStatus fetchAlbums(Void... params) {
            RhapsodyStatus rhapsodyStatus = RhapsodyStatus.SUCCESS;
            try {
                // Offset and limit are the values given to createLoadTask for this page.
                result = client.getArtistAlbums(artistId, offset, limit);
            } catch (RhapsodyException e) {
                // Service errors are turned into the returned status instead of being propagated.
                // Other exception types are not caught here.
                rhapsodyStatus = e.getErrorEnum();
            }
            return rhapsodyStatus;
        }

        protected void deliverResult(RhapsodyStatus rhapsodyStatus) {
            if (rhapsodyStatus == RhapsodyStatus.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                RhapsodyAlbum[] returnItems = result.getAlbums();
                // With 20 albums, NoMoreData is false and another page can be requested. With 13
                // albums, or a null array, it is true.
                int length = (returnItems != null ? returnItems.length : 0);
                // A page shorter than the page size means there is nothing more to load
                intent.putExtra("NoMoreData", length != 20);

                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // showError reads this status back from the "error_code" extra.
                intent.putExtra("error_code", rhapsodyStatus);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
