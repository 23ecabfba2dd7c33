/*
 * Lists Qobuz artists one page at a time. A subclass supplies `loadArtists(offset, limit)`.
 * `createLoaderTask` wraps that call in a `LoadArtistsTask`, which broadcasts one of two intents:
 * a success intent carrying the page under "ResultSet" with a "NoMoreData" flag, or a failure
 * intent carrying the error code. `applyLoadResult` appends each delivered page to the accumulated
 * `dataSet`, and `setParameter` turns a data set into list rows. The `dataSet` field is the shared
 * state: it is saved to and restored from a `Bundle` across recreation, and tapping a row
 * broadcasts a request to open that artist's contents.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.qobuz.Artist;
import com.solrovia.playfi.sdk.qobuz.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that lists Qobuz artists, loaded page by page.
 */

public abstract class BaseArtistListFragment extends QobuzAlbumArtistContextMenu {

  /**
   * Set in `onAttach` from `QobuzManager.getInstance()`, so it is null before the fragment is
   * attached.
   */
  protected QobuzManager qobuzSession;

  /**
   * Holds every artist loaded so far across pages; it is null until the first successful page or a
   * restore, and `applyLoadResult` replaces it rather than changing it in place.
   */
  protected ArtistDataSet dataSet;

  /**
   * Subclass hook called from `LoadArtistsTask.loadInBackground`; a thrown `QobuzException` turns
   * into the error code of the failure broadcast.
   */
  protected abstract ArtistDataSet loadArtists(final int offset, final int limit) throws QobuzException;

  @Override
  protected int getHeaderResId() {
    return -1;
  }

  @Override
  protected int getThemeResId() {
    return R.style.Theme_Qobuz;
  }

  @Override
  protected int getPageSize() {
    return 0;
  }

  @Override
  protected Object getDataSet() {
    return dataSet;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    qobuzSession = QobuzManager.getInstance();
  }

  @Override
  protected BackgroundTask<Void, Void, ?> createLoaderTask(int startPosition, int pageSize) {
    return new LoadArtistsTask(startPosition, pageSize);
  }

  @Override
  protected int applyLoadResult(Intent intent) {
    // The key must match the "ResultSet" extra written by `LoadArtistsTask.onResult`.
    ArtistDataSet result = (ArtistDataSet) intent.getSerializableExtra("ResultSet");
    int numberOfNewItems = 0;
    if (result != null) {
      if (dataSet != null) {
        // Merges into a fresh set: with 20 artists held and a page of 20 at offset 20, the new set
        // has 40 items, while offset, limit and total are copied from the latest page only.
        ArtistDataSet toSet = new ArtistDataSet();
        Artist[] newItems = (Artist[]) org.apache.commons.lang3.ArrayUtils.addAll(dataSet.getItems(), result.getItems());
        toSet.setItems(newItems);
        toSet.setOffset(result.getOffset());
        toSet.setLimit(result.getLimit());
        toSet.setTotal(result.getTotal());
        dataSet = toSet;
      } else {
        dataSet = result;
      }
      Artist[] items = result.getItems();
      // Returns only the size of the new page (20 in the example, not 40); a page with null items
      // counts as 0, and a null result leaves `dataSet` untouched and returns 0.
      numberOfNewItems = items != null ? items.length : 0;
    }
    return numberOfNewItems;
  }

  @Override
  protected void saveDataSet(Bundle outState, String key) {
    // A null `dataSet` is stored as null, and `restoreDataSet` then brings back null.
    outState.putSerializable(key, dataSet);
  }

  @Override
  protected void restoreDataSet(Bundle inState, String key) {
    dataSet = (ArtistDataSet) inState.getSerializable(key);
  }

  @Override
  protected void showLoadFailure(Intent result) {
    // Shows the same generic message for every failure; the error code extra on the intent is not
    // read here.
    Toast.makeText(getAppContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
  }

  /**
   * BackgroundTask to load the data in the background
   */
  private class LoadArtistsTask extends BackgroundTask<Void, Void, QobuzErrorCode> {
    private int offset;
    private final int limit;
    /**
     * Written by `loadInBackground` and read by `onResult` only on the success path; it stays null
     * when the load throws.
     */
    private ArtistDataSet result;

    public LoadArtistsTask(int offset, final int limit) {
      this.offset = offset;
      this.limit = limit;
    }

    @Override
    protected QobuzErrorCode loadInBackground(Void... params) {
      QobuzErrorCode returnVal = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;

      try {
        result = loadArtists(offset, limit);
      } catch (QobuzException e) {
        e.printStackTrace();
        // The exception's error enum replaces the success value, which sends `onResult` down the
        // failure branch.
        returnVal = e.getErrorEnum();
      }
      return returnVal;
    }


    @Override
    protected void onResult(QobuzErrorCode qobuzErrorCode) {
      if (qobuzErrorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
        Intent returnBroadcastIntent = new Intent();
        returnBroadcastIntent.setAction(getSuccessAction());
        returnBroadcastIntent.putExtra("ResultSet", result);
        Artist[] items = result.getItems();
        // Worked example for "NoMoreData": 20 items at offset 40 with a total of 60 gives 40 + 20
        // == 60, so true; a short or empty page that does not land exactly on the total gives
        // false.
        returnBroadcastIntent.putExtra("NoMoreData",
            (items != null ? items.length : 0) + result.getOffset() == result.getTotal());
        getBroadcastManager().sendBroadcast(returnBroadcastIntent);
      } else {
        Intent returnBroadcastIntent = new Intent();
        returnBroadcastIntent.setAction(getFailureAction());
        returnBroadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", qobuzErrorCode);
        getBroadcastManager().sendBroadcast(returnBroadcastIntent);
      }
    }
  }

  /**
   * Builds the {@link ListItem}s for the given {@code source} Object.
   *
   * @param source the loaded artist data set
   * @return list items
   */
  @Override
  protected List<ListItem> setParameter(Object source) {
    // Only an `ArtistDataSet` is accepted; any other type, including null, throws.
    if (!(source instanceof ArtistDataSet)) {
      throw new IllegalStateException("getListDataSet invoked with a type other than ArtistDataSet");
    }
    ArtistDataSet searchResults = (ArtistDataSet) source;
    Artist[] artists = searchResults.getItems();
    List<ListItem> listDataSet = new ArrayList<>();
    ListItem item;
    int length = artists != null ? artists.length : 0;
    if (length > 0) {
      //Build a list item for each loaded artist
      for (Artist artist : artists) {

        String title = artist.getArtistName();
        // This local holds the art URI and is passed to `setArtUrl`; the subtitle actually shown
        // on the row is the album count set below.
        String subtitle = artist.getAlbumArtURI();

        item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
        item.setTitle(title);
        item.setDefaultArtResId(R.drawable.qobuz_alrtist_art_default);
        // `getQuantityString` picks the plural form from the album count and also formats that
        // count into the text, for example 1 versus 12 albums.
        item.setSubtitle(getResources().getQuantityString(R.plurals.Albums, artist.getAlbumsCount(), artist.getAlbumsCount()));
        item.setArtUrl(subtitle);
        item.setContextMenuResId(getMenuResId());
        item.setData(artist);
        listDataSet.add(item);
      }
    }
    return listDataSet;
  }

  /**
   * Provides context menu for artists
   *
   * @return the menu resource id
   */

  protected int getMenuResId() {
    return R.menu.qobuz_artist_menu;
  }

  /**
   * Click listener that opens the contents of the selected artist
   */
  @Override
  protected void onItemActivated(AdapterView<?> a, View v, int position, long id, ListItem selectedItem) {
    // Rows whose data is not an `Artist` are ignored.
    if (!(selectedItem.getData() instanceof Artist)) {
      return;
    }
    Artist selectedArtist = (Artist) selectedItem.getData();
    Intent selectedIntent = new Intent();
    selectedIntent.putExtra("com.solrovia.playfi.qobuz.extra.artist", selectedArtist);
    // Uses `isArtistFavorite` from the parent class, which returns false unless a subclass
    // overrides it.
    selectedIntent.putExtra("com.solrovia.playfi.qobuz.extra.is_favorite_artist", isArtistFavorite());
    selectedIntent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");
    getBroadcastManager().sendBroadcast(selectedIntent);
  }

  /**
   * Create the empty list view
   *
   * @param inflater - The layout inflater
   * @return The empty view
   */
  @Override
  protected View createEmptyView(LayoutInflater inflater) {
    // The layout root is cast straight to `TextView`, so `generic_emptyview_text` must have a
    // `TextView` as its root; it is inflated without a parent and left unattached.
    View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
    TextView textView = (TextView) emptyView;
    textView.setText(getEmptyMessageResId());
    return emptyView;
  }

  /**
   * Gets the message to be shown in the empty view
   *
   * @return the empty view message resource ID
   */
  protected int getEmptyMessageResId() {
    return R.string.No_Content_Message;
  }
}
