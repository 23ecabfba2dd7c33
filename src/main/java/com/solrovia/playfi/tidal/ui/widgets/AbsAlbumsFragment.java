/*
 * Shows a paged list of albums with Tidal styling, where each page comes from the subclass's
 * loadAlbumPage. createPageLoader makes an AlbumPageLoaderTask for one offset and limit. The task
 * calls loadAlbumPage in doInBackground and broadcasts either the page or the error under the
 * subclass's success or error action. handleLoadResult takes each page from its intent and appends
 * it to albumResults. setParameter turns albumResults into rows, and saveResultSet and
 * restoreResultSet carry it through saved state. Tapping a row broadcasts the album's id, name,
 * artist and cover URL to open the album contents screen.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAlbumsFragment extends CollectionMenuFragment {

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected TidalApiClient tidalManager;
    /**
     * Holds all albums loaded so far, across pages. It is null until the first page arrives or a
     * saved bundle is restored.
     */
    protected AlbumResultSet albumResults;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(R.string.No_Albums_Found);
        return emptyView;
    }

    @Override
    protected int getMaxItems() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected Object getResultSet() {
        return albumResults;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        tidalManager = TidalApiClient.getInstance();
    }

    @Override
    protected Drawable getNavigationIcon() {

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's ab_main_icon attribute to a drawable resource id, following
        // references because of the true flag. That icon is then combined with the back arrow to
        // form the navigation icon.
        getThemeContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int imageResId = typedValue.resourceId;
        ApplicationSingleton applicationSingleton = ApplicationSingleton.getInstance();
        return applicationSingleton.combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, imageResId);
    }

    @Override
    protected void sendLoadFailureBroadcast(Intent intent) {
        // Callers only fill in the failure extras; the action is set here so every failure intent
        // goes to the same receiver.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcastContext().sendBroadcast(intent);
    }

    @Override
    protected int handleLoadResult(Intent intent) {

        // result is a set of albums
        AlbumResultSet results = (AlbumResultSet) intent.getSerializableExtra("ResultSet");

        // Later pages are merged into a new set. It takes the total and offset from the newest
        // page and the albums of the old set followed by the new ones. Example: with 20 albums
        // held, a page at offset 20 with 20 albums gives a set of 40 albums with offset 20. If
        // either album array is null, ArrayUtils.addAll returns a copy of the other one.
        if (albumResults != null) {
            AlbumResultSet currentResultSet = new AlbumResultSet();
            currentResultSet.setTotalNumberOfItems(results.getTotalNumberOfItems());
            currentResultSet.setOffset(results.getOffset());
            currentResultSet.setAlbums(org.apache.commons.lang3.ArrayUtils.addAll(albumResults.getAlbums(), results.getAlbums()));
            albumResults = currentResultSet;
        } else {
            albumResults = results;
        }

        // The count returned is for this page only, not for the merged set; a null album array
        // counts as 0.
        Album[] albumArray = results.getAlbums();

        return (albumArray != null) ? albumArray.length : 0;
    }

    @Override
    protected void saveResultSet(Bundle bundle, String key) {
        // The whole merged set is stored, so a restored fragment keeps every page loaded so far.
        bundle.putSerializable(key, albumResults);
    }

    @Override
    protected void restoreResultSet(Bundle bundle, String key) {
        albumResults = (AlbumResultSet) bundle.getSerializable(key);
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {

        // A null parameter also fails the instanceof check, so it throws too.
        if (!(parameter instanceof AlbumResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than " + AlbumResultSet.class.getSimpleName());
        }

        List<ListItem> listItems = new ArrayList<>();

        AlbumResultSet albumResultSet = (AlbumResultSet) parameter;
        final Album[] albumArray = albumResultSet.getAlbums();

        // A set with a null album array yields an empty list rather than failing.
        final int numAlbums = (albumArray != null) ? albumArray.length : 0;

        for (int i = 0; i < numAlbums; ++i) {

            Album album = albumArray[i];
            String artistName = album.getArtist().getName();
            String artistId = String.valueOf(album.getArtist().getId());
            String albumId = String.valueOf(album.getId());
            String albumName = album.getName();
            // Requests the small album cover; the same URL is used as the row art and stored in
            // the AlbumItem for the tap broadcast.
            String requestURL = ImageUrls.buildImageUrl(album.getCover(), ImageUrls.ImageType.TYPE_ALBUM, ImageUrls.ImageSize.SIZE_SMALL);

            AppLogger.debug(logTag, " Album id = " + albumId + " \t" + " AlbumImageURl = " + requestURL);

            // Each album becomes one row showing art, the album name as title, the artist as
            // subtext, and the album context menu.
            ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            item.setTitle(albumName);
            item.setMenuResId(R.menu.tidal_album_list_item_menu);
            item.setSubtext(artistName);
            item.setArtUrl(requestURL);

            // Attach the album data to the item.
            item.setItem(new AlbumItem(albumId, albumName, artistId, artistName, requestURL));

            listItems.add(item);
        }

        return listItems;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Rows without an attached item, or whose item is not an AlbumItem, are ignored on tap.
        if (listItem != null && listItem.getItem() != null) {
            Object listItemObject = listItem.getItem();
            AlbumItem albumItem;
            if (listItemObject instanceof AlbumItem) {
                albumItem = (AlbumItem) listItemObject;
                Intent intent = new Intent();
                // The string id is parsed back to a Long for the broadcast, while the artist id
                // goes out as the string stored in the item.
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_id", Long.valueOf(albumItem.id));
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url", albumItem.pictureUrl);
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_name", albumItem.name);
                intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", albumItem.artistId);
                intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", albumItem.albumArtist);
                intent.setAction("com.solrovia.playfi.tidal.album_contents_fragment");
                getBroadcastContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Create the task that loads a page of albums through the subclass.
     */
    @Override
    protected BackgroundTask createPageLoader(int offset, int limit) {
        // A new task is made for each page, fixed to that page's offset and limit.
        return new AlbumPageLoaderTask(offset, limit);
    }

    /**
     * Loads one page off the UI path and reports the outcome by broadcast, not through a return
     * value to the fragment.
     */
    private class AlbumPageLoaderTask extends BackgroundTask {

        @Override
        protected void onPostExecute(Object result) {
            // Passes the result code returned by doInBackground on to deliverResult.
            deliverResult((TidalResultCode) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        private final int offset;
        private final int limit;

        /**
         * This field shadows the fragment's own albumResults and holds only this task's page. The
         * merge happens later, in handleLoadResult.
         */
        private AlbumResultSet albumResults;
        private com.solrovia.playfi.sdk.tidal.Error error;

        AlbumPageLoaderTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        protected TidalResultCode loadInBackground(Void... params) {
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            try {
                // Calls the concrete subclass's loader, so the page source is decided there.
                albumResults = AbsAlbumsFragment.this.loadAlbumPage(offset, limit);
            } catch (TidalException te) {
                // On failure the code and error details are kept for deliverResult, and
                // albumResults stays null.
                resultCode = te.getErrorEnum();
                error = te.getError();
            }
            return resultCode;
        }

        protected void deliverResult(TidalResultCode resultCode) {
            // On success the intent carries the page under "ResultSet" and a NoMoreData flag. On
            // failure it carries the code and the error object.
            if (resultCode == TidalResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(AbsAlbumsFragment.this.getSuccessAction());
                intent.putExtra("ResultSet", albumResults);

                // check if we already have all of the data
                int numResults = 0;
                boolean noMoreData;
                Album[] albumArray = albumResults.getAlbums();
                numResults = (albumArray != null) ? albumArray.length : 0;
                // Paging ends when this page reaches the total. Example: offset 40 plus 15 albums
                // equals a total of 55, so NoMoreData is true. Offset 20 plus 20 against a total
                // of 55 gives false.
                if ((albumResults.getOffset() + numResults) == albumResults.getTotalNumberOfItems()) {
                    noMoreData = true;
                } else {
                    noMoreData = false;
                }
                intent.putExtra("NoMoreData", noMoreData);

                AbsAlbumsFragment.this.getBroadcastContext().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(AbsAlbumsFragment.this.getErrorAction());
                intent.putExtra("error_code", resultCode);
                intent.putExtra("error_code_enum", error);

                AbsAlbumsFragment.this.getBroadcastContext().sendBroadcast(intent);
            }
        }
    }

    /** Load a page of albums on a background thread. */
    protected abstract AlbumResultSet loadAlbumPage(int offset, int limit) throws TidalException;
}
