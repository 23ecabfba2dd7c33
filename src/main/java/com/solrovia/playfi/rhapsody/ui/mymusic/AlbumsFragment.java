/*
 * Shows the user's library albums as a paged list and handles taps and popup-menu choices on each
 * album. An AlbumLoaderTask, made per page by createLoaderTask, fetches one page through the
 * RhapsodyService obtained in onAttach and broadcasts a status under the success or failure
 * action. handleResultSet appends each received page to albumResultSet, and getListDataSet turns a
 * result set into an optional header plus album rows. Each album row carries an AlbumEntry, which
 * onItemActivated and the popup handlers read to send a content broadcast or call the
 * AlbumActionHandler. Subclasses can change the header, item menu, content action and library
 * listener through the overridable hooks.
 */
package com.solrovia.playfi.rhapsody.ui.mymusic;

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

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.rhapsody.ui.AlbumActionHandler;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.listener.LibraryMenuListener;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlbumsFragment extends ItemListFragment {

    /**
     * Set once the header row has been emitted so later pages do not add a second one;
     * onBeforeAdapterCreate clears it.
     */
    private boolean headerAdded;
    protected RhapsodyService service;
    private AlbumActionHandler albumActions;

    /**
     * Accumulates every page received so far; getResultSet returns it and saveState stores it.
     */
    protected RhapsodyAlbumResultSet albumResultSet;

    @Override
    protected String getLogTag() {
        return "RhapsodyAlbumsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        //Set empty text view message for this view
        ((TextView)emptyView).setText(R.string.No_Albums_Found);
        return emptyView;
    }

    @Override
    protected int getHeaderResId() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        // One page is 20 albums; AlbumLoaderTask's NoMoreData check compares against the same
        // literal 20, so the two values move together.
        return 20;
    }

    @Override
    protected Object getResultSet() {
        return albumResultSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Both are fetched here, so the loader task, which calls service, and the popup handlers,
        // which call albumActions, rely on the fragment having been attached first.
        service = RhapsodyService.getInstance();
        albumActions = RhapsodyUiManager.getInstance().getAlbumActionHandler(context);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoaderTask(int offset, int limit) {
        return new AlbumLoaderTask(offset, limit);
    }

    @Override
    protected void handleError(Intent intent) {
        // Reads the status that AlbumLoaderTask puts under "error_code" in its failure broadcast.
        RhapsodyStatus errorCode = (RhapsodyStatus)intent.getSerializableExtra("error_code");
        RhapsodyUiManager.showError(getHostActivity(), errorCode);
    }

    @Override
    protected int handleResultSet(Intent intent) {
        RhapsodyAlbumResultSet resultSet = (RhapsodyAlbumResultSet)intent.getSerializableExtra("ResultSet");
        // For a later page a new result set is built from the new page's offset and the old albums
        // followed by the new ones, e.g. 20 held plus 7 received gives 27 albums carrying the
        // second page's offset; the first page is stored as it arrives.
        if(albumResultSet != null){
            RhapsodyAlbumResultSet temp = new RhapsodyAlbumResultSet();
            temp.setOffset(resultSet.getOffset());
            RhapsodyAlbum [] albums = ArrayUtils.addAll(albumResultSet.getAlbums(), resultSet.getAlbums());
            temp.setAlbums(albums);
            albumResultSet = temp;
        } else {
            albumResultSet = resultSet;
        }
        // Count only the albums of the page just received
        RhapsodyAlbum [] albums = resultSet.getAlbums();
        return albums != null ? albums.length : 0;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.user_library_album_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.user_library_album_success";
    }

    @Override
    protected void saveState(Bundle savedInstanceState, String key) {
        // Stores the merged result set, so a restored fragment keeps all pages loaded so far, not
        // just the last one.
        savedInstanceState.putSerializable(key, albumResultSet);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        albumResultSet = (RhapsodyAlbumResultSet) savedInstanceState.getSerializable(key);
    }

    /**
     * Builds a <code>List</code> of {@link ListItem}'s from a {@link RhapsodyAlbumResultSet}.
     *
     * @param resultSet The {@link RhapsodyAlbumResultSet} from which the <code>List</code> of {@link ListItem}'s
     *                  will derive its data.
     * @return A <code>List</code> of {@link ListItem}'s
     */
    @Override
    protected List<ListItem> getListDataSet(final Object resultSet) {
        // A null argument also fails instanceof and so throws.
        if (!(resultSet instanceof RhapsodyAlbumResultSet))
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyAlbumResultSet");

        ArrayList<ListItem> listItems = new ArrayList<>();
        RhapsodyAlbum[] albums = ((RhapsodyAlbumResultSet) resultSet).getAlbums();
        int albumCount = albums != null ? albums.length : 0;
        // The header row is added at most once per adapter, only for a non-empty page, and only
        // when a subclass overrides hasHeader to return true.
        if (!headerAdded && albumCount > 0 && hasHeader()) {
            final ListItem albumHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
            albumHeader.setText(getResources().getString(R.string.Top_Albums).toUpperCase(Locale.getDefault()));
            albumHeader.setClickable(false);
            listItems.add(albumHeader);
            headerAdded = true;
        }
        for (int i = 0; i < albumCount; i++) {
            final String albumArtist = albums[i].getArtist().getName();
            final String artistId = albums[i].getArtist().getId();
            final String albumId = albums[i].getId();
            final String albumName = albums[i].getName();
            // Uses the first image's URL, or null when the album has no images.
            final String albumImageURl = albums[i].getImages().length > 0 ? albums[i].getImages()[0].getUrl() : null;
            AppLogger.debug(logTag, " Album id = " + albumId + " \t AlbumImageURl = " + albumImageURl);
            ListItem albumItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            albumItem.setText(albumName);
            albumItem.setContextMenuResId(getItemMenuResId());
            albumItem.setSubText(albumArtist);
            albumItem.setImageUrl(albumImageURl);
            // The AlbumEntry keeps the ids and names that the click and popup handlers need, since
            // the row itself only holds display text.
            albumItem.setData(new AlbumEntry(albumId, albumName, artistId, albumArtist, albumImageURl));
            listItems.add(albumItem);
        }
        return listItems;
    }

    /**
     * Returns false here, so this class itself never adds the Top Albums header.
     */
    protected boolean hasHeader() {
        return false;
    }

    int getItemMenuResId(){
        return R.menu.rhapsody_album_list_item_menu;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Only rows carrying an AlbumEntry react; the header row has no data and falls through.
        if (item != null && item.getData() != null) {
            Object object = item.getData();
            if (object instanceof AlbumEntry) {
                AlbumEntry albumEntry = (AlbumEntry) object;
                final Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_id", albumEntry.albumId);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_image_url", albumEntry.imageUrl);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_name", albumEntry.albumName);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", albumEntry.artistId);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", albumEntry.artistName);
                // Sends the album's ids, name, artist and image URL, with search left enabled,
                // under the action getContentFragmentAction names, which subclasses can change.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                intent.setAction(getContentFragmentAction());
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    protected String getContentFragmentAction(){
        return "com.solrovia.playfi.rhapsody.album_contents_fragment";
    }

    @Override
    protected void onBeforeAdapterCreate() {
        // Cleared before each new adapter so the next getListDataSet call may add the header
        // again.
        headerAdded = false;
    }

    @Override
    protected void onPopupMenuShown(PopupMenu popup, ListItem item, int position) {
        //Enable add to playlist option
        if(item.getData() instanceof AlbumEntry){
            // findItem returns null when the inflated item menu lacks this entry, hence the check.
            MenuItem menuItem = popup.getMenu().findItem(R.id.addToPlaylist);
            if (menuItem != null)
                menuItem.setEnabled(true);
        }
    }

    @Override
    protected void onPopupMenuDismissed(PopupMenu popup, ListItem item, int position) {
        if(item.getData() instanceof AlbumEntry){
            albumActions.onPopupDismissed(((AlbumEntry)item.getData()).albumId);
        }
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem menuItem, ListItem item, int position) {
        Object object = item.getData();
        boolean retVal = false;
        if (object instanceof AlbumEntry) {
            AlbumEntry albumEntry = (AlbumEntry) object;
            // Looked up before the switch because addToLibrary receives the menu item itself; it
            // is null if the menu has no such entry.
            final MenuItem addToLibrary = popup.getMenu().findItem(R.id.addToLibrary);
            switch(menuItem.getItemId()){
                case R.id.addToPlaylist:
                    LocalBroadcastManager localBroadcastManager = getLocalBroadcastManager();
                    // Without a broadcast manager the playlist action is skipped and false is
                    // returned, leaving the selection unhandled.
                    if (localBroadcastManager != null) {
                        albumActions.addToPlaylist(albumEntry.albumId, albumEntry.albumName, localBroadcastManager);
                        retVal = true;
                    }
                    break;
                case R.id.addToLibrary:
                    albumActions.addToLibrary(albumEntry.albumId, albumEntry.albumName, addToLibrary, getLibraryMenuListener(), albumEntry.artistId);
                    retVal = true;
                    break;
                case R.id.addToQueue:
                    albumActions.addToQueue(albumEntry.albumId, albumEntry.albumName);
                    retVal = true;
                    break;
            }
        }
        // True only for the three handled ids on an album row; any other item or row returns
        // false.
        return retVal;
    }

    LibraryMenuListener getLibraryMenuListener() {
        // Returns null by default, so addToLibrary gets no listener unless a subclass overrides
        // this.
        return null;
    }

    /**
     * Immutable values attached to each album row as its data.
     */
    private static class AlbumEntry {
        private final String albumId;
        private final String albumName;
        private final String artistId;
        private final String artistName;
        private final String imageUrl;

        AlbumEntry(String albumId, String albumName, String artistId, String artistName, String imageUrl) {
            this.albumId = albumId;
            this.albumName = albumName;
            this.artistId = artistId;
            this.artistName = artistName;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * An inner class so it can reach service and the fragment's action names; each instance loads
     * one page at its offset and limit.
     */
    private class AlbumLoaderTask extends BackgroundTask {

        private final int offset;
        private final int limit;
        /**
         * Written by loadAlbums in the background and read by sendResultBroadcast afterwards; not
         * assigned when the call throws.
         */
        private RhapsodyAlbumResultSet resultSet;

        @Override
        protected void onPostExecute(Object result) {
            sendResultBroadcast((RhapsodyStatus) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAlbums((Void[]) params);
        }

        AlbumLoaderTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        protected RhapsodyStatus loadAlbums(Void... voids) {

            RhapsodyStatus errorCode = RhapsodyStatus.SUCCESS;
            try {
                resultSet = service.getUserLibraryAlbums(offset, limit);
            } catch (RhapsodyException e) {
                // A service failure becomes the exception's status instead of propagating, so
                // onPostExecute gets a status to broadcast and the success branch never reads the
                // unassigned resultSet.
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        protected void sendResultBroadcast(RhapsodyStatus status) {
            if (status == RhapsodyStatus.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(AlbumsFragment.this.getSuccessAction());
                // "ResultSet" is the key handleResultSet reads back.
                intent.putExtra("ResultSet", resultSet);
                final RhapsodyAlbum[] albums = resultSet.getAlbums();
                // NoMoreData is true whenever the page is not exactly 20 albums: 20 received means
                // another page may exist, while 7, or a null array counted as 0, ends paging.
                intent.putExtra("NoMoreData", 20 != (albums != null ? albums.length : 0));
                AlbumsFragment.this.getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(AlbumsFragment.this.getFailureAction());
                intent.putExtra("error_code", status);
                AlbumsFragment.this.getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
