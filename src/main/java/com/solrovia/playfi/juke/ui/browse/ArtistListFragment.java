/*
 * Shows a list of artists, optionally headed by a shuffle row, loaded page by page from a
 * subclass's fetchArtists. createFetchTask hands the base list an ArtistFetchTask, which runs
 * fetchArtists in the background and broadcasts either the page with a NoMoreData flag or an error
 * code. mergeResults appends each page to artistDataSet, and setParameter turns the set into one
 * text row per artist. Tapping the shuffle row starts a PlayArtistsAlbumsTask over all loaded
 * artists, and tapping an artist broadcasts what the artist screen needs.
 */
package com.solrovia.playfi.juke.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.juke.playback.PlayArtistsAlbumsTask;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.juke.Artist;
import com.solrovia.playfi.sdk.juke.ArtistDataSet;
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

import java.util.ArrayList;
import java.util.List;

public abstract class ArtistListFragment extends ItemListFragment implements CompletionListener {
   protected JukeManager jukeManager;
   /**
    * Holds all artists loaded so far; mergeResults grows it, and it is saved and restored with the
    * instance state.
    */
   protected ArtistDataSet artistDataSet;

   protected boolean hasShuffleItem;
   /**
    * While it is non-null, taps on the shuffle row start nothing; clearAdapter releases it.
    */
   protected PlayArtistsAlbumsTask artistAdapter;

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      jukeManager = JukeManager.getInstance();
   }

   @Override
   protected int getThemeResId() {
      return R.style.Theme_Juke_Artist;
   }

   @Override
   protected View createEmptyView(LayoutInflater inflater) {
      View nopage = inflater.inflate(R.layout.generic_emptyview_text, null, false);
      ((TextView) nopage).setText(getEmptyTextResId());
      return nopage;
   }

   @Override
   protected int getLayoutResId() {
      return -1;
   }

   protected int getEmptyTextResId() {
      return R.string.No_Favorite_Data_Available;
   }

   @Override
   protected int getPageSize() {
      // Unlike the album list, which reports 0, this list reports a page size of 20.
      return 20;
   }

   protected boolean shouldShowShuffle() {
      return false;
   }

   @Override
   protected List<ListItem> setParameter(Object param) {
      // A null set or one with no artists yields an empty list; otherwise the optional shuffle row
      // comes first, at position 0, followed by one plain text row per artist in set order.
      ArrayList<ListItem> items = new ArrayList<ListItem>();
      if (param != null) {
         ArtistDataSet data = (ArtistDataSet) param;
         Artist artists[] = data.getArtists();
         int artistCount = artists != null ? artists.length : 0;
         if (artistCount > 0) {
            if (shouldShowShuffle()) {
               hasShuffleItem = true;
               ListItem play = new ListItem(ListItemType.LIST_ITEM_TEXT_ICON);
               // The artist count both picks the plural form and fills in the number.
               String playAll = getResources().getQuantityString(R.plurals.Artists, artistCount, artistCount);
               play.setTitle(playAll);
               play.setIconResId(R.drawable.juke_list_item_shuffle);
               items.add(play);
            }
            for (Artist artist : artists) {
               ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT);
               listItem.setTitle(artist.getName());
               listItem.setData(artist);
               items.add(listItem);
            }
         }
      }
      return items;
   }


   @Override
   protected void onDataLoaded(Object data) {
      // The rows are rebuilt from the whole merged set so the shuffle row's count covers every
      // page loaded.
      if (shouldShowShuffle() && data != null) {
         refreshAdapter(setParameter(artistDataSet));
      }
   }

   @Override
   protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
      // Position 0 is the shuffle row only when hasShuffleItem is set.
      if (hasShuffleItem && position == 0) {
         if (artistAdapter == null) {
            artistAdapter = new PlayArtistsAlbumsTask(artistDataSet.getArtists(), getBroadcastManager(), this, false);
            artistAdapter.executeTask(new Integer[0]);
         }
      } else if (item.getData() instanceof Artist) {
         Artist artist = (Artist) item.getData();
         Intent artistInfoIntent = new Intent();
         artistInfoIntent.putExtra("com.solrovia.playfi.juke.extra.artist_name", artist.getName());
         // The artist_url extra carries the artist's links object rather than a single URL, and
         // this list always sends is_artist_favorite as false.
         artistInfoIntent.putExtra("com.solrovia.playfi.juke.extra.artist_url", artist.getLinks());
         artistInfoIntent.putExtra("com.solrovia.playfi.juke.extra.is_artist_favorite", false);
         artistInfoIntent.setAction("com.solrovia.playfi.juke.artist_fragment");
         getBroadcastManager().sendBroadcast(artistInfoIntent);
      }
   }

   @Override
   public void clearAdapter() {
      // Lets the next tap on the shuffle row start a new task.
      artistAdapter = null;
   }

   @Override
   protected Object getDataSet() {
      return artistDataSet;
   }


   @Override
   protected void showLoadError(Intent resultIntent) {

      // A known code shows its enum name, except COULD_NOT_RESOLVE_HOST, which shows nothing;
      // without a code, the generic load-failure text appears.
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
      ArtistDataSet fetchedArtistDataSet;
      fetchedArtistDataSet = (ArtistDataSet) intent.getSerializableExtra("ResultSet");

      if (fetchedArtistDataSet != null) {
         if (artistDataSet != null) {
            ArtistDataSet newArtistDataSet = new ArtistDataSet();
            // Pages are appended and the newest page's links are kept, e.g. 20 held plus 20
            // fetched gives 40 artists, with the next link taken from the second page.
            newArtistDataSet.setArtists(ArrayUtils.addAll(artistDataSet.getArtists(), fetchedArtistDataSet.getArtists()));
            newArtistDataSet.setLinks(fetchedArtistDataSet.getLinks());
            artistDataSet = newArtistDataSet;
         } else {
            artistDataSet = fetchedArtistDataSet;
         }

         // Only the fetched page is counted, so that example returns 20; a null page returns 0.
         Artist[] artists = fetchedArtistDataSet.getArtists();
         loaded += (artists != null ? artists.length : 0);
      }
      return loaded;
   }

   @Override
   protected void saveDataSet(Bundle state, String dataSetKey) {
      state.putSerializable(dataSetKey, artistDataSet);
   }

   @Override
   protected void restoreDataSet(Bundle state, String dataSetKey) {
      artistDataSet = (ArtistDataSet) state.getSerializable(dataSetKey);
   }

   private class ArtistFetchTask extends BackgroundTask {
      private ArtistDataSet fetchedData;

      protected JukeErrorCode fetchInBackground(Void... params) {
         JukeErrorCode errorEnum = JukeErrorCode.SUCCESS;

         try {
            fetchedData = fetchArtists();
         } catch (JukeException e) {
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


      /**
       * Unlike the album list, every non-success code, including not-found, goes to the error
       * action; NoMoreData is true when the page is null or lacks a next link.
       */
      protected void reportStatus(JukeErrorCode errorEnum) {
         if (errorEnum == JukeErrorCode.SUCCESS) {
            Intent intent = new Intent();
            intent.setAction(getResultAction());
            intent.putExtra("ResultSet", fetchedData);
            intent.putExtra("NoMoreData", fetchedData == null || RelationUtils.getHrefUrl(fetchedData.getLinks(), fetchedData.getLinkTemplates(), "next") == null);
            getBroadcastManager().sendBroadcast(intent);
         } else {
            Intent intent = new Intent();
            intent.setAction(getErrorAction());
            intent.putExtra("error_code_enum", errorEnum);
            getBroadcastManager().sendBroadcast(intent);
         }
      }
   }

   /**
    * Called on the background thread; a thrown JukeException is reported as its code.
    */
   protected abstract ArtistDataSet fetchArtists() throws JukeException;

   @Override
   protected BackgroundTask createFetchTask(int startingIndex, int count) {
      return new ArtistFetchTask();
   }
}
