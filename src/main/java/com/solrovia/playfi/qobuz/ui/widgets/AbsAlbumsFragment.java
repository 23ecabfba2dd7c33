/*
 * Turns pages of Qobuz albums into list rows for a paging list and loads more pages in the
 * background. createLoaderTask builds an AlbumLoaderTask, which calls the subclass's fetchAlbums
 * off the main thread and then broadcasts either the page with a "NoMoreData" flag or an error
 * code. applyLoadResult takes the page from a success intent's "ResultSet" extra and appends it to
 * albumDataSet. setParameter rebuilds the rows from that set. Tapping a row broadcasts the chosen
 * album so its contents screen can be shown.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.qobuz.Album;
import com.solrovia.playfi.sdk.qobuz.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.Image;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for fragments that display Qobuz albums. Subclasses implement {@link #fetchAlbums(int, int)} to provide a
 * page of albums that this class will use to iterate through albums.
 */
public abstract class AbsAlbumsFragment extends QobuzAlbumArtistContextMenu {

    /**
     * Holds every page loaded so far, merged in load order; getDataSet exposes it, and saveDataSet
     * and restoreDataSet carry it across instance-state saves.
     */
    protected AlbumDataSet albumDataSet;
    protected QobuzManager qobuzManager;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        qobuzManager = QobuzManager.getInstance();
    }

    @Override
    protected List<ListItem> setParameter(Object dataSet) {

        AlbumDataSet result = null;
        List<ListItem> items = new ArrayList<ListItem>();
        // Any other data set type, null included, throws instead of producing an empty list.
        if (dataSet instanceof AlbumDataSet) {
            result = (AlbumDataSet) dataSet;
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than AlbumDataSet");
        }

        // A null item array gives an empty list, which the caller can show with the empty view.
        if (result != null && result.getItems() != null) {
            for (Album album : result.getItems()) {

                String title = album.getAlbumName();
                String subtitle = album.getArtistName();
                String albumArt = album.getAlbumArtURI(Image.ImageSize.SMALL);

                ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                item.setTitle(title);
                item.setSubtitle(subtitle);
                item.setAlbumArtUrl(albumArt);
                // The per-album context menu comes from getAlbumMenuResId, so a subclass can swap
                // it without overriding this method.
                item.setContextMenuResId(getAlbumMenuResId());
                // The Album is attached to the row so that onItemActivated can read it back from
                // the tapped ListItem.
                item.setData(album);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View v, int position, long id, ListItem o) {
        Object data = o.getData();
        Intent intent = null;
        // Rows whose data is not an Album leave intent null, so nothing is broadcast.
        if (data instanceof Album) {
            Album album = (Album) data;

            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.qobuz.extra.album", album);
            // The favorite flag from isAlbumFavorite is sent along with the album so the receiving
            // screen gets both together.
            intent.putExtra("com.solrovia.playfi.qobuz.extra.is_favorite_album", isAlbumFavorite());
            intent.setAction("com.solrovia.playfi.qobuz.album_contents_fragment");
        }
        if (intent != null) {
            getAppContext().sendBroadcast(intent);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The root of this layout must be a TextView, because it is cast below to set the empty
        // message.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        ((TextView) view).setText(getEmptyMessageResId());

        return view;
    }

    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected int getCustomLayoutResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    protected int getAlbumMenuResId() {
        return R.menu.qobuz_album_menu;
    }

    @Override
    protected boolean supportsRefresh() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        int resId = getMenuResId();
        // The default -1 from getMenuResId fails this check, so no options menu is inflated unless
        // a subclass returns a menu resource.
        if (resId >= 0) {
            menuInflater.inflate(resId, menu);
        }
    }

    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        // Albums are requested twenty per page.
        return 20;
    }

    @Override
    protected Object getDataSet() {
        return albumDataSet;
    }

    @Override
    protected void showLoadFailure(Intent notification) {
        Toast.makeText(getActivityContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int applyLoadResult(Intent intent) {
        AlbumDataSet resultData = (AlbumDataSet) intent.getSerializableExtra("ResultSet");
        int loadedCount = 0;

        if (resultData != null) {
            // Example: 20 albums are already held and a page of 20 arrives at offset 20 with total
            // 45. The merged set has 40 albums, and its total, limit and offset are copied from
            // the newest page.
            if (albumDataSet != null) {
                AlbumDataSet newAlbumDataSet = new AlbumDataSet();

                Album[] merged = (Album[]) org.apache.commons.lang3.ArrayUtils.addAll(albumDataSet.getItems(), resultData.getItems());
                newAlbumDataSet.setItems(merged);
                newAlbumDataSet.setTotal(resultData.getTotal());
                newAlbumDataSet.setLimit(resultData.getLimit());
                newAlbumDataSet.setOffset(resultData.getOffset());

                albumDataSet = newAlbumDataSet;

            } else {
                albumDataSet = resultData;
            }

            // Only the new page's size is returned, not the merged size; it is zero when the
            // result or its item array is null.
            if (resultData.getItems() != null) {
                loadedCount = resultData.getItems().length;
            }
        }
        return loadedCount;
    }

    @Override
    protected void saveDataSet(Bundle outState, String key) {
        outState.putSerializable(key, albumDataSet);
    }

    @Override
    protected void restoreDataSet(Bundle outState, String key) {
        albumDataSet = (AlbumDataSet) outState.getSerializable(key);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoaderTask(int offset, int limit) {
        return new AlbumLoaderTask(offset, limit);
    }

    protected abstract AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException;

    /**
     * Runs a single fetchAlbums(offset, limit) call. doInBackground returns an error code, which
     * onPostExecute passes to broadcastResult on the main thread.
     */
    private class AlbumLoaderTask extends BackgroundTask {

        private int offset;
        private final int limit;

        /**
         * Set only when fetchAlbums returns normally; broadcastResult reads it only on the success
         * branch, so a failed fetch never touches it.
         */
        private AlbumDataSet albumSet;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAlbums((Void[]) params);
        }

        public AlbumLoaderTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        protected QobuzErrorCode loadAlbums(Void... params) {
            QobuzErrorCode result = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                albumSet = fetchAlbums(offset, limit);
            } catch (QobuzException qe) {
                qe.printStackTrace();
                // The exception's error enum becomes the task result, which sends the error
                // broadcast instead of the success one.
                result = qe.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            broadcastResult((QobuzErrorCode) result);
        }

        protected void broadcastResult(QobuzErrorCode result) {
            Intent intent = null;
            if (result == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                intent = new Intent();

                intent.setAction(getSuccessAction());
                // Limiting the broadcast to the app's own package keeps other apps from receiving
                // it.
                intent.setPackage(getAppContext().getPackageName());
                intent.putExtra("ResultSet", albumSet);

                int itemsCount = albumSet.getItems() != null ? albumSet.getItems().length : 0;
                // The last page is flagged when it is empty, when the total is zero, or when it
                // reaches the total exactly. Example: offset 20, 20 items, total 40 gives 20 + 20
                // = 40, so noMore is true.
                boolean noMore = (itemsCount == 0) || (albumSet.getTotal() == 0) || (itemsCount + albumSet.getOffset() == albumSet.getTotal()) ? true : false;
                intent.putExtra("NoMoreData", noMore);
                getAppContext().sendBroadcast(intent);
            } else {
                intent = new Intent();

                intent.setAction(getErrorAction());
                intent.setPackage(getAppContext().getPackageName());
                // The failing code travels as the error_code_enum extra with the error action.
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", result);
                getAppContext().sendBroadcast(intent);
            }
        }
    }
}
