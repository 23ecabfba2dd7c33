/*
 * Shows a pageable list of albums with an optional shuffle row, fills in missing artist names, and
 * turns taps into broadcasts for other screens. A subclass supplies fetchAlbums, and
 * createFetchTask hands the base list an AlbumFetchTask that runs it in the background and
 * broadcasts either the page or an error code. mergeResults appends each page to albumDataSet, and
 * setParameter turns the accumulated set into rows. For each album without an artist, setParameter
 * queues an AlbumArtistFetchTask; these run one after another through pendingTasks and fetchIndex,
 * and each one starts the next when it ends.
 */
package com.solrovia.playfi.juke.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.juke.playback.PlayArtistsAlbumsTask;
import com.solrovia.playfi.juke.ui.ItemDialogFragment;
import com.solrovia.playfi.juke.ui.JukeContextMenuDialogFragment;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must provide fetchAlbums and may override shouldShowShuffle, getEmptyTextResId and
 * getDefaultPosition; the loading, merging and row handling below are shared.
 */
public abstract class AlbumListFragment extends ItemListFragment implements CompletionListener {
   /**
    * Set in onAttach, so it is null before the fragment is attached; onItemActivated uses it to
    * build the larger album image URL.
    */
   protected JukeManager jukeManager;
   /**
    * Holds all albums loaded so far, grown page by page by mergeResults and saved and restored
    * with the instance state; the artist lookups also write names back into it.
    */
   protected AlbumDataSet albumDataSet;

   /**
    * Set once setParameter adds the shuffle row, which then sits at position 0; onItemActivated
    * relies on that position.
    */
   protected boolean hasShuffleItem;
   /**
    * The running shuffle playback task; while it is non-null, further taps on the shuffle row
    * start nothing, and clearAdapter releases it.
    */
   protected PlayArtistsAlbumsTask albumAdapter;

   @Override
   protected int getThemeResId() {
      return R.style.Theme_Juke;
   }

   @Override
   protected View createEmptyView(LayoutInflater inflater) {
      // Inflated without a parent, and the cast on the next line assumes the layout's root view is
      // a TextView.
      View nopage = inflater.inflate(R.layout.generic_emptyview_text, null, false);
      ((TextView) nopage).setText(getEmptyTextResId());
      return nopage;
   }

   protected int getEmptyTextResId() {
      return R.string.No_Favorite_Data_Available;
   }

   @Override
   protected int getLayoutResId() {
      return -1;
   }

   @Override
   protected int getPageSize() {
      return 0;
   }

   @Override
   protected Object getDataSet() {
      return albumDataSet;
   }

   @Override
   public void onAttach(Context context) {
      AppLogger.debug(TAG, "onAttach this [" + this + "]");
      super.onAttach(context);
      jukeManager = JukeManager.getInstance();
   }


   @Override
   protected void showLoadError(Intent resultIntent) {

      // An error intent carrying a JukeErrorCode shows that code's enum name, except
      // COULD_NOT_RESOLVE_HOST, which shows no toast at all; an intent without a code falls back
      // to the generic load-failure text.
      if (resultIntent != null && resultIntent.hasExtra("error_code_enum") &&
            resultIntent.getSerializableExtra("error_code_enum") != null) {
         JukeErrorCode errorMsg = (JukeErrorCode) resultIntent.getSerializableExtra("error_code_enum");
         if (errorMsg != JukeErrorCode.COULD_NOT_RESOLVE_HOST) {
            Toast.makeText(getAppContext(), errorMsg.name(), Toast.LENGTH_SHORT).show();
         }
      } else {
         Toast.makeText(getAppContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
      }
   }


   @Override
   protected int mergeResults(Intent intent) {
      int loaded = 0;
      AlbumDataSet fetchedAlbumDataSet;
      // The page comes from the broadcast sent by AlbumFetchTask.reportStatus and is null after a
      // not-found reply.
      fetchedAlbumDataSet = (AlbumDataSet) intent.getSerializableExtra("ResultSet");

      if (fetchedAlbumDataSet != null) {
         if (albumDataSet != null) {
            AlbumDataSet newAlbumDataSet = new AlbumDataSet();
            // A later page is appended after the earlier albums, e.g. 20 kept plus 20 fetched
            // gives a 40-album set, while the links come from the newest page only, so its next
            // link decides whether more can be loaded.
            newAlbumDataSet.setAlbums(ArrayUtils.addAll(albumDataSet.getAlbums(), fetchedAlbumDataSet.getAlbums()));
            newAlbumDataSet.setLinks(fetchedAlbumDataSet.getLinks());
            albumDataSet = newAlbumDataSet;
         } else {
            albumDataSet = fetchedAlbumDataSet;
         }

         // Only the fetched page is counted, so the example above returns 20, not 40; a null page
         // returns 0.
         Album[] albums = fetchedAlbumDataSet.getAlbums();
         loaded += (albums != null ? albums.length : 0);
      }
      return loaded;
   }

   @Override
   protected void saveDataSet(Bundle state, String dataSetKey) {
      // The whole accumulated set is stored, so a restored fragment keeps every page loaded so
      // far.
      state.putSerializable(dataSetKey, albumDataSet);
   }

   @Override
   protected void restoreDataSet(Bundle state, String dataSetKey) {
      albumDataSet = (AlbumDataSet) state.getSerializable(dataSetKey);
   }

   /**
    * Subclasses override this to add the shuffle row; it also makes onDataLoaded rebuild the rows
    * after each load.
    */
   protected boolean shouldShowShuffle() {
      return false;
   }

   @Override
   protected List<ListItem> setParameter(Object param) {
      // Builds rows in order: the optional shuffle row, then one row per album; a null set or one
      // with no albums yields an empty list and no shuffle row.
      ArrayList<ListItem> items = new ArrayList<ListItem>();
      if (param != null) {
         AlbumDataSet data = (AlbumDataSet) param;
         Album albums[] = data.getAlbums();
         int albumCount = albums != null ? albums.length : 0;
         if (albumCount > 0) {
            if (shouldShowShuffle()) {
               hasShuffleItem = true;
               ListItem play = new ListItem(ListItemType.LIST_ITEM_TEXT_ICON);
               // The album count both picks the plural form and fills in the number, e.g. 12
               // albums gives the plural title formatted with 12.
               String playAll = getResources().getQuantityString(R.plurals.Albums, albumCount, albumCount);
               play.setTitle(playAll);
               play.setIconResId(R.drawable.juke_list_item_shuffle);
               items.add(play);
            }

            for (Album album : albums) {

               String artistName = album.getArtistName();
               String albumID = album.getAlbumId();
               String albumName = album.getName();
               // The 128x128 image link is used for the row art; onItemActivated later prefers a
               // 256x256 URL for the album screen.
               String albumImageURl = RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "catalog:image-128x128");
               AppLogger.debug(TAG, " Album id = " + albumID + " \t AlbumImageURl = " + albumImageURl);

               ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
               listItem.setTitle(albumName);
               listItem.setDefaultPosition(getDefaultPosition());
               listItem.setSubtitle(artistName);
               listItem.setImageUrl(albumImageURl);
               listItem.setData(album);

               if (artistName == null) {
                  // the artist name is fetched one album at a time; the first task starts the chain
                  AlbumArtistFetchTask fetchTask = new AlbumArtistFetchTask(album, listItem);
                  // Every album without an artist gets a task, and a rebuild by onDataLoaded
                  // queues tasks again for albums still lacking one.
                  pendingTasks.add(fetchTask);

                  // Only a task added to an empty queue is started here, moving fetchIndex from 0
                  // to 1; later tasks wait for onArtistFetched to start them in list order.
                  if (pendingTasks.size() == 1) {
                     AlbumArtistFetchTask task = (AlbumArtistFetchTask) pendingTasks.get(fetchIndex++);
                     task.executeTask(new Void[0]);
                  }
               } else {
                  listItem.setSubtitle(artistName);
               }
               items.add(listItem);
            }
         }
      }
      return items;
   }

   protected int getDefaultPosition() {
      return -1;
   }

   /**
    * Sends the context-menu broadcast when an album row's menu button is tapped. The
    * album_track_favorite flag is true exactly when the album has no "user:favorite-tracks-by-album" link.
    */
   @Override
   protected void onItemViewBound(View view, ListItem item, final int position) {
      // Rows whose data is not an Album, such as the shuffle row, send no broadcast.
      if (item.getData() instanceof Album) {
         Album albumData = (Album) item.getData();
         Intent launchMenuIntent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
         launchMenuIntent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", albumData.getName());
         launchMenuIntent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.ALBUM);
         String favoriteTrackUrl = RelationUtils.getHrefUrl(albumData.getLinks(), albumData.getLinkTemplates(),
               "user:favorite-tracks-by-album");
         if (favoriteTrackUrl == null)
            launchMenuIntent.putExtra("com.solrovia.playfi.juke.extra.album_track_favorite", true);
         else
            launchMenuIntent.putExtra("com.solrovia.playfi.juke.extra.album_track_favorite", false);
         launchMenuIntent.putExtra("com.solrovia.playfi.juke.extra.item_info", albumData);
         getBroadcastManager().sendBroadcast(launchMenuIntent);
      }
   }

   @Override
   protected void onDataLoaded(Object data) {
      // With the shuffle row shown, the rows are rebuilt from the whole merged set so the row's
      // album count covers every page loaded, not just the latest.
      if (shouldShowShuffle() && data != null) {
         refreshAdapter(setParameter(albumDataSet));
      }
   }

   @Override
   public void clearAdapter() {
      // Dropping the task lets the next tap on the shuffle row start a new one.
      albumAdapter = null;
   }

   @Override
   protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
      // Position 0 is the shuffle row only when hasShuffleItem is set; the task plays all albums
      // loaded so far.
      if (hasShuffleItem && position == 0) {
         if (albumAdapter == null) {
            albumAdapter = new PlayArtistsAlbumsTask(albumDataSet.getAlbums(), getBroadcastManager(), this, false);
            albumAdapter.executeTask(new Integer[0]);
         }
      } else if (item.getData() instanceof Album) {
         Album albumData = (Album) item.getData();
         Intent albumInfoIntent = new Intent();

          /* if user Favourite Tracks api available then add that to the intent */
         String userFavoriteTracksByAlbum = RelationUtils.getHrefUrl(albumData.getLinks(), albumData.getLinkTemplates(),
               "user:favorite-tracks-by-album");
         // With a favorite-tracks link, the album screen loads that URL and gets
         // album_track_favorite false; without one, it falls back to the catalog:album link and
         // gets true.
         if (userFavoriteTracksByAlbum != null) {
            albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.album_catalog_url", userFavoriteTracksByAlbum);
            albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.album_track_favorite", false);
         } else {
            albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.album_catalog_url",
                  RelationUtils.getHrefUrl(albumData.getLinks(), albumData.getLinkTemplates(), "catalog:album"));
            albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.album_track_favorite", true);
         }

         // The 256x256 URL built from the catalog:image link is preferred; when buildUrl returns
         // null, the row's 128x128 URL is sent instead.
         String imageUrl = jukeManager.buildUrl("256", "256",
               RelationUtils.getHrefUrl(albumData.getLinks(), albumData.getLinkTemplates(), "catalog:image"));

         if (imageUrl == null) {
            imageUrl = item.getImageUrl();
         }

         albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.catalog_artist_url",
               RelationUtils.getHrefUrl(albumData.getLinks(), albumData.getLinkTemplates(), "catalog:artist"));
         albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.album_image_url", imageUrl);
         albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.user_favorite_album",
               RelationUtils.getHrefUrl(albumData.getLinks(), albumData.getLinkTemplates(), "user:favorite-album"));
         albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.album_name", albumData.getName());
         albumInfoIntent.putExtra("com.solrovia.playfi.juke.extra.artist_name", albumData.getArtistName());
         albumInfoIntent.setAction("com.solrovia.playfi.juke.album_contents_fragment");
         getBroadcastManager().sendBroadcast(albumInfoIntent);
      }
   }

   /**
    * Artist lookups queued by setParameter, run in list order; fetchIndex is the position of the
    * next one to start, and both return to empty and 0 when the chain ends or is cancelled.
    */
   private ArrayList<BackgroundTask> pendingTasks = new ArrayList<BackgroundTask>();
   private int fetchIndex;

   /**
    * Cancels every queued lookup, whether started or not, and resets the queue so the next row
    * needing an artist starts a new chain.
    */
   public void cancelPendingTasks() {
      if (pendingTasks != null) {
         for (BackgroundTask task : pendingTasks) {
            task.cancelTask(true);
         }
         pendingTasks.clear();
      }
      fetchIndex = 0;
   }

   protected void dismissDialogs() {
      List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
      // Only visible dialogs of these two juke dialog types are dismissed; other fragments are
      // left alone.
      for (Fragment fragment : fragmentList) {
         if (fragment instanceof JukeContextMenuDialogFragment) {
            JukeContextMenuDialogFragment dialogFragment = (JukeContextMenuDialogFragment) fragment;
            if (dialogFragment.isVisible()) {
               dialogFragment.dismiss();
            }
         } else if (fragment instanceof ItemDialogFragment) {
            ItemDialogFragment dialogFragment = (ItemDialogFragment) fragment;
            if (dialogFragment.isVisible()) {
               dialogFragment.dismiss();
            }
         }
      }
   }

   /**
    * Looks up one album's artist through its catalog:artist link, then writes the name back to
    * albumDataSet and to the row; it runs in its own turn in the pendingTasks chain.
    */
   private class AlbumArtistFetchTask extends BackgroundTask {
      /**
       * Held weakly so a queued lookup does not keep a row alive; if the row is gone, only the
       * data set is updated.
       */
      private final WeakReference<ListItem> albumItemRef;
      private final Album album;
      private AlbumDataSet artistDataSet;

      public AlbumArtistFetchTask(Album album, ListItem item) {
         this.album = album;
         this.albumItemRef = new WeakReference<ListItem>(item);
      }

      protected JukeErrorCode fetchArtistForAlbum(Void... params) {
         JukeErrorCode errorEnum = JukeErrorCode.SUCCESS;

         String artistUrl = RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "catalog:artist");
         try {
            // The name of the returned set is used as the artist name.
            artistDataSet = JukeManager.getInstance().getAlbumList(artistUrl);
            // Its album list is replaced by this single album so onArtistFetched can find the
            // album in albumDataSet by name.
            artistDataSet.setAlbums(new Album[]{album});
            AppLogger.debug(TAG, "Fetched Artist for album: " + album + ": " + artistDataSet.getName());
         } catch (JukeException e) {
            e.printStackTrace();
            // A failure is returned as its code rather than thrown, so onArtistFetched still runs
            // and the chain moves on.
            errorEnum = e.getErrorEnum();
         }
         return errorEnum;
      }

      @Override
      protected Object runInBackground(Object[] params) {
         return fetchArtistForAlbum((Void[]) params);
      }

      @Override
      protected void onResult(Object result) {
         onArtistFetched((JukeErrorCode) result);
      }

      protected void onArtistFetched(JukeErrorCode errorEnum) {
         super.onResult((errorEnum));
         ListItem albumItem = albumItemRef.get();

         if (errorEnum == JukeErrorCode.SUCCESS) {
            if (albumDataSet != null) {
               Album[] albums = albumDataSet.getAlbums();
               // Albums are matched by name, and the loop stops at the first match, so of two
               // albums with the same name only the earlier one gets the artist; the broadcast
               // tells other screens the name was found.
               for (Album a : albums) {
                  if (a.getName() != null && artistDataSet.getAlbums()[0].getName() != null
                        && a.getName().contentEquals(artistDataSet.getAlbums()[0].getName())) {
                     a.setArtistName(artistDataSet.getName());
                     Intent intent = new Intent();
                     intent.setAction("com.solrovia.playfi.juke.artist_fetched");
                     intent.putExtra("com.solrovia.playfi.juke.extra.artist_name", artistDataSet.getName());
                     intent.putExtra("com.solrovia.playfi.juke.extra.album_name", a.getName());
                     getBroadcastManager().sendBroadcast(intent);
                     break;
                  }
               }
               albumDataSet.setAlbums(albums);
            }
            // The row is refreshed only while the fragment has a view and the row still exists.
            if (getView() != null && albumItem != null) {
               albumItem.setSubtitle(artistDataSet.getName());
               refreshList(true);
            }
         }

         // start the next queued artist fetch
         if (!pendingTasks.isEmpty()) {
            // This step also runs after failures, so one failed lookup does not stop the rest;
            // e.g. with three tasks, fetchIndex goes 1, 2, 3, and the third completion clears the
            // queue.
            if (fetchIndex < pendingTasks.size()) {
               AlbumArtistFetchTask task = (AlbumArtistFetchTask) pendingTasks.get(fetchIndex++);
               task.executeTask(new Void[0]);
            } else {
               // the chain has finished; an empty queue lets the next added task start a new chain
               pendingTasks.clear();
               fetchIndex = 0;
            }
         }
      }
   }

   /**
    * Runs the subclass's fetchAlbums off the main thread and reports the outcome as a result or
    * error broadcast.
    */
   private class AlbumFetchTask extends BackgroundTask {
      private AlbumDataSet fetchedData;

      protected JukeErrorCode fetchInBackground(Void... params) {
         JukeErrorCode errorEnum = JukeErrorCode.SUCCESS;

         try {
            fetchedData = fetchAlbums();
         } catch (JukeException e) {
            // The error is kept as its code, and fetchedData stays null.
            errorEnum = e.getErrorEnum();
         }
         return errorEnum;
      }

      @Override
      protected Object runInBackground(Object[] params) {
         return fetchInBackground((Void[]) params);
      }

      @Override
      protected void onResult(Object result) {
         reportStatus((JukeErrorCode) result);
      }


      protected void reportStatus(JukeErrorCode errorEnum) {
         if (errorEnum == JukeErrorCode.SUCCESS) {
            Intent intent = new Intent();
            intent.setAction(getResultAction());
            intent.putExtra("ResultSet", fetchedData);
            // NoMoreData is true when the page is null or has no next link, e.g. a page with a
            // next link lets the list ask for more, while the last page stops it.
            intent.putExtra("NoMoreData", fetchedData == null || RelationUtils.getHrefUrl(fetchedData.getLinks(), fetchedData.getLinkTemplates(), "next") == null);
            getBroadcastManager().sendBroadcast(intent);
         } else if (errorEnum == JukeErrorCode.JUKEBOX_REQ_ERROR_NOT_FIND) {
            Intent intent = new Intent();
            intent.setAction(getResultAction());
            intent.putExtra("ResultSet", fetchedData);
            intent.putExtra("NoMoreData", true);
            getBroadcastManager().sendBroadcast(intent);
         } else {
            // Any other code goes to the error action, carrying the error_code_enum extra that
            // showLoadError reads.
            Intent intent = new Intent();
            intent.setAction(getErrorAction());
            intent.putExtra("error_code_enum", errorEnum);
            getBroadcastManager().sendBroadcast(intent);
         }
      }
   }

   /**
    * Called on the background thread; throwing JukeException reports its code instead of a page.
    */
   protected abstract AlbumDataSet fetchAlbums() throws JukeException;

   @Override
   protected BackgroundTask createFetchTask(int startingIndex, int count) {
      return new AlbumFetchTask();
   }
}
