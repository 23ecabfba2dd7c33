/*
 * Lists pages of artists supplied by a subclass. Picking a row either starts that artist's radio
 * or opens the artist's tracks, depending on the subclass's isArtistFavorite flag. Paging works as
 * it does for albums: ArtistsLoadTask runs loadArtists off the main thread and broadcasts the
 * page, and onDataLoaded appends the page to the artists field. Radio playback runs through a
 * PlayRadioTask. The fragment acts as that task's ArtistListener, so playTrackTask blocks a second
 * start until onRadioTaskFinished clears it. isItemEnabled enables only the row of the artist that
 * is currently playing or paused as Deezer artist media in the current zone.
 */
package com.solrovia.playfi.deezer.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.deezer.tasks.PlayRadioTask;
import com.solrovia.playfi.deezer.ui.listeners.ArtistListener;
import com.solrovia.playfi.sdk.deezer.Artist;
import com.solrovia.playfi.sdk.deezer.ArtistDataSet2;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the super class fragment for all Deezer artists fragments
 * 
 * 
 */

public abstract class AbsArtistsFragment extends AbsDeezerContextFragment implements ArtistListener {
    /**
     * Accumulates every page loaded so far; null until the first page arrives or a saved state is
     * restored.
     */
    protected ArtistDataSet2 artists;
    protected DeezerManager deezerManager;
    /**
     * Holds the ApplicationSingleton instance, and is used here only to ask for the current zone.
     */
    private ApplicationSingleton playerManager;
    /**
     * Non-null while a radio task is running; startRadioTask refuses to start another until
     * onRadioTaskFinished resets it.
     */
    private PlayRadioTask playTrackTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deezerManager = DeezerManager.getInstance();
        playerManager = ApplicationSingleton.getInstance();
    }

    @Override
    protected List<ListItem> setParameter(Object resultSet) {

        // Only artist data sets can be turned into rows; anything else, including null, throws.
        if (!(resultSet instanceof ArtistDataSet2)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than ArtistDataSet");
        }

        ArrayList<ListItem> listItems = new ArrayList<>();

        List<Artist> artists = ((ArtistDataSet2) resultSet).getArtists();

        // A null artist list yields an empty row list.
        int size = (artists != null) ? artists.size() : 0;

        if (size > 0) {
            for (Artist artist : artists) {

                String title = artist.getArtistName();
                String imageUrl = artist.getThumbnailUrl();

                ListItem lItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);

                lItem.setTitle(title);
                lItem.setThumbnailUrl(imageUrl);
                // Every artist row gets the deezer_artist_menu popup, which
                // AbsDeezerContextFragment populates and handles.
                lItem.setContextMenuId(getArtistMenuId());
                lItem.setData(artist);
                listItems.add(lItem);
            }
        }

        return listItems;
    }

    @Override
    protected void onItemActivated(AdapterView<?> listView, View view, int position, long id, ListItem item) {

        if (item != null && item.getData() != null) {

            Object itemData = item.getData();

            if (itemData instanceof Artist) {

                Artist selectedArtist = (Artist) itemData;
                // Lists of favorite artists start the artist's radio directly; other lists
                // broadcast a request to open the artist's tracks.
                if (isArtistFavorite()) {
                    startArtistRadio(selectedArtist);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", selectedArtist.getArtistId());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", selectedArtist.getArtistName());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_number_of_albums", selectedArtist.getArtistNoOfAlbums());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_image_url", selectedArtist.getThumbnailUrl());
                    intent.setAction("com.solrovia.playfi.deezer.launch_artist_tracks");

                    getLocalBroadcastManager().sendBroadcast(intent);
                }
            }
        }
    }

    private void startArtistRadio(Artist selectedArtist) {
        // This local PlayerManager shadows the field of the same name, so the zone lookups below
        // go through this.playerManager explicitly.
        PlayerManager playerManager = PlayerManager.getInstance();

        // The artist counts as already playing only if the current zone is playing or paused, its
        // media type is DEEZER_ARTIST, and the current Deezer artist has the same id.
        boolean isSelectedArtistBeingPlayed = (playerManager.isPlaying(this.playerManager.getCurrentZone()) || playerManager
                        .isPaused(this.playerManager.getCurrentZone()))
                        && playerManager.getMediaType(this.playerManager.getCurrentZone()) == PlayerTypes.MediaType.DEEZER_ARTIST
                        && deezerManager.getCurrentArtist() != null
                        && deezerManager.getCurrentArtist().getArtistId() == selectedArtist.getArtistId();
        AppLogger.debug(TAG, "startRadio" + " - selectingAlreadyPlayingTrack: " + isSelectedArtistBeingPlayed + ", mPlayTrackTask: " + playTrackTask);
        // Tapping the artist that is already playing opens the now-playing view instead of
        // restarting the radio.
        if (!(isSelectedArtistBeingPlayed)) {
            startRadioTask(selectedArtist);
        } else {
            showNowPlayingArtist();
        }
    }

    private void startRadioTask(Artist selectedArtist) {
        // Taps that arrive while a radio task is still running are dropped.
        if (playTrackTask == null) {
            // Passes this fragment as the listener, so the task can call onRadioTaskFinished when
            // it ends.
            playTrackTask = new PlayRadioTask(null, selectedArtist, getLocalBroadcastManager(), this);
            playTrackTask.execute(new Integer[0]);
        }
    }

    private void showNowPlayingArtist() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_artist_fragment");

        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onRadioTaskFinished() {
        // Clearing the task reference allows the next radio start.
        this.playTrackTask = null;
    }

    @Override
    protected boolean isItemEnabled(ListItem lItem, int position) {
        // Every row is disabled except the one whose artist matches the current artist while the
        // zone is playing or paused Deezer artist media.
        if (PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone())
                || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) {
            if (PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.DEEZER_ARTIST) {
                if (DeezerManager.getInstance().getCurrentArtist() != null) {
                    // Row data is cast to Artist; a row with null data stays disabled.
                    Artist selectedArtist = ((Artist) lItem.getData());
                    if (selectedArtist != null && selectedArtist.getArtistId() == DeezerManager.getInstance().getCurrentArtist().getArtistId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView;

        emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        
        return emptyView;
    }

    protected int getEmptyTextResId() {
        return R.string.No_Artists_Found;
    }

    @Override
    protected int getLayoutOverride() {
        return -1;
    }
    
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }
    
    @Override
    protected Object getResultSet() {
        return artists;
    }
    
    @Override
    protected BackgroundTask createLoader(int offset, int limit) {
        // Only the offset reaches the task; the page length is left to loadArtists.
        return new ArtistsLoadTask(offset);
    }
    
    @Override
    protected void onLoadFailed(Intent intent) {
        Toast.makeText(getAppContext(),
                getString(R.string.Load_Failure),
                Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected int onDataLoaded(Intent intent) {
        // The "ResultSet" extra name must match the one ArtistsLoadTask.deliverResult writes.
        ArtistDataSet2 newResultSet = (ArtistDataSet2) intent.getSerializableExtra("ResultSet");
        
        // The merged set keeps the accumulated artist list, with the checksum, limit, offset and
        // total of the newest page.
        if (artists != null) {
        	ArtistDataSet2 tempResultSet = new ArtistDataSet2();
            tempResultSet.setChecksum(newResultSet.getChecksum());
            tempResultSet.setLimit(newResultSet.getLimit());
            tempResultSet.setOffset(newResultSet.getOffset());
            tempResultSet.setTotal(newResultSet.getTotal());
        
            // The new page is appended in place to the list the existing set already holds.
            artists.getArtists().addAll(newResultSet.getArtists());
            tempResultSet.setArtists(artists.getArtists());
            
            artists = tempResultSet;
        } else {
            artists = newResultSet;
        }
        // Reports only the size of the page just delivered.
        return (newResultSet.getArtists() != null) ? newResultSet.getArtists().size() : 0;
    }
    
    @Override
    protected void saveResultSet(Bundle saveState, String key) {
        saveState.putSerializable(key, artists);
    }
    
    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String key) {
        artists = (ArtistDataSet2) savedInstanceState.getSerializable(key);
    }
    
    @Override
    protected String getFragmentName() {
        return null;
    }

    private int getArtistMenuId() {
        return R.menu.deezer_artist_menu;
    }

    private class ArtistsLoadTask extends BackgroundTask<Void, Void, DeezerErrorCode> {

        private int offset;
        /**
         * Written by loadArtistPage on the background thread and read by deliverResult afterwards.
         */
        private ArtistDataSet2 artistSet;

        public ArtistsLoadTask(final int offset) {
            this.offset = offset;
        }

        @Override
        protected DeezerErrorCode runInBackground(Void... params) {
            return loadArtistPage(params);
        }

        @Override
        protected void onResult(DeezerErrorCode result) {
            deliverResult(result);
        }

        protected DeezerErrorCode loadArtistPage(Void... params) {
            DeezerErrorCode resultCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
            try {
                // Calls the subclass's abstract loader from the background thread.
                artistSet = AbsArtistsFragment.this.loadArtists(offset);
            } catch (DeezerException e) {
                e.printStackTrace();
                // The exception's error enum replaces the success code, which routes delivery to
                // the failure broadcast.
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        protected void deliverResult(DeezerErrorCode errorCode) {
            if (errorCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(AbsArtistsFragment.this.getLoadSuccessAction());
                intent.putExtra("ResultSet", artistSet);
                List<Artist> list = artistSet.getArtists();
                int size = (list != null) ? list.size() : 0;
                // The list ends on an empty page, a zero total, or when offset plus size reaches
                // the total. For example, offset 20 with 7 artists and a total of 27 sets
                // NoMoreData to true.
                intent.putExtra("NoMoreData",
                        size == 0 || artistSet.getTotal() == 0 || size + artistSet.getOffset() == artistSet.getTotal());
                AbsArtistsFragment.this.getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(AbsArtistsFragment.this.getLoadFailureAction());
                // A failure broadcast carries only the error enum.
                intent.putExtra("error_code_enum", errorCode);
                AbsArtistsFragment.this.getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Subclasses fetch one page starting at offset; a DeezerException becomes a failure broadcast.
     */
    protected abstract ArtistDataSet2 loadArtists(int offset) throws DeezerException;
}
