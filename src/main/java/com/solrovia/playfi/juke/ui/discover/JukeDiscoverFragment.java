/*
 * Shows the Juke discover page as one list of sections, each a header row followed by at most
 * three preview rows, and turns taps into navigation or playback. Loading runs through
 * LoadDiscoverTask, which fetches a DiscoverResultSet from JukeManager in the background and
 * broadcasts either the result under the success action or a JukeErrorCode under the fail action;
 * loadResults and showError read those same extras back. The cached resultSet is turned into rows
 * by setParameter and is also the source of the track playback queue. Taps on playlists, albums
 * and header rows send navigation broadcasts, while taps on tracks and radios start a
 * PlayTracksTask or PlayRadioTask, or show the now-playing screen when the tapped item is already
 * playing. A player listener stays registered for the current zone between onResume and onPause.
 */
package com.solrovia.playfi.juke.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.playback.PlayRadioTask;
import com.solrovia.playfi.juke.playback.PlayTracksTask;
import com.solrovia.playfi.juke.ui.JukeContextMenuDialogFragment;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.DiscoverResultSet;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.sdk.juke.Radio;
import com.solrovia.playfi.sdk.juke.RadioDataSet;
import com.solrovia.playfi.sdk.juke.RelationUtils;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link Fragment} to display all Juke discover data.
 */
public class JukeDiscoverFragment extends ItemListFragment implements CompletionListener, PlayerStateListener {

    /**
     * Supplies the current zone that every playback check, the state callback filter and the
     * listener registration are made against.
     */
    private ApplicationSingleton sourceManager;
    private PlayerManager playerManager;
    /**
     * Kept so that onPause unregisters from the same zone the listener was registered on, even if
     * the current zone has changed while the fragment was resumed.
     */
    private ControllerEnums.ZoneType registeredZone;
    private JukeManager jukeManager;

    /**
     * Non-null while a playback request is outstanding. Both playTrackList and the radio branch of
     * onItemActivated start a new task only when this field and playRadioTask are both null, so
     * further taps are ignored until clearTasks resets them.
     */
    private PlayTracksTask playTracksTask;
    private PlayRadioTask playRadioTask;

    /**
     * The single cached copy of the discover data. It is filled by loadResults from the success
     * broadcast or by restoreResults from saved state, written out by saveResults, and read by
     * getData and by startTrackPlayback when it builds the track queue.
     */
    private DiscoverResultSet resultSet;

    /**
     * The three managers are fetched here, so they are set before onResume, item binding or any
     * tap handler uses them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        playerManager = PlayerManager.getInstance();
        jukeManager = JukeManager.getInstance();
        sourceManager = ApplicationSingleton.getInstance();
    }

    @Override
    protected String getFragmentName() {
        return "JukeDiscoverFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Juke_Discover;
    }

    /**
     * The inflated layout's root is cast straight to TextView, so generic_emptyview_text must have
     * a TextView as its root or this throws ClassCastException.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(getEmptyTextResId());
        return view;
    }

    @Override
    protected int getInitialPosition() {
        return -1;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Juke_Discover);
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    /**
     * Hands the cached result set to the base class. When nothing has loaded yet this is null, and
     * setParameter then returns an empty list.
     */
    @Override
    protected Object getData() {
        return resultSet;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.discover_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.discover_fail";
    }

    /**
     * A missing intent, a missing extra or a null value gives the generic load-failure toast. A
     * JukeErrorCode shows its enum name, except COULD_NOT_RESOLVE_HOST, which shows no toast at
     * all.
     */
    @Override
    protected void showError(Intent intent) {
        if(intent == null || !intent.hasExtra("error_code_enum") || intent.getSerializableExtra("error_code_enum") == null) {
            Toast.makeText(getActivityForToast(),getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }else {
            JukeErrorCode errorCode = (JukeErrorCode) intent.getSerializableExtra("error_code_enum");
            if(errorCode != JukeErrorCode.COULD_NOT_RESOLVE_HOST) {
                Toast.makeText(getActivityForToast(), errorCode.name(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the "ResultSet" extra that LoadDiscoverTask.onPostExecute puts on the success
     * broadcast. The return value is the set's size, or 0 when the extra is absent.
     */
    @Override
    protected int loadResults(Intent intent) {
        resultSet = (DiscoverResultSet) intent.getSerializableExtra("ResultSet");
        return resultSet != null ? resultSet.size() : 0;
    }

    @Override
    protected void saveResults(Bundle bundle, String key) {
        bundle.putSerializable(key, resultSet);
    }

    @Override
    protected void restoreResults(Bundle bundle, String key) {
        resultSet = (DiscoverResultSet) bundle.getSerializable(key);
    }

    /**
     * Drops both task references. Only after this can playTrackList or the radio branch of
     * onItemActivated start another playback task.
     */
    @Override
    public void clearTasks() {
        playTracksTask = null;
        playRadioTask = null;
    }

    /**
     * Builds the rows in a fixed section order: MixTapes, Track Charts, Album Charts, Highlights,
     * Radio, Newcomers. For example, 10 chart tracks and 5 radios give a Track Charts header with
     * 3 rows and a Radio header with 3 rows.
     */
    @Override
    protected List<ListItem> setParameter(Object data) {

        ArrayList<ListItem> result = new ArrayList<>();

        if (data != null) {
            DiscoverResultSet resultSet = (DiscoverResultSet) data;

            PlaylistDataSet mixTapesPlaylistResultSet = resultSet.getMixTapesPlaylistResultSet();
            // A section appears only when both the data set and its array are non-null. An empty
            // array still adds the header, followed by no rows.
            if(mixTapesPlaylistResultSet != null && mixTapesPlaylistResultSet.getPlaylists() != null) {
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_TEXT_INFO);
                headerItem.setText(getString(R.string.MixTapes));
                headerItem.setInfoText(getString(R.string.Show_All));
                // The header's data is a marker object; onItemActivated switches on its class to
                // pick the "show all" destination.
                headerItem.setData(new PlaylistsHeaderItem());

                result.add(headerItem);
                result.addAll(buildPlaylistItems(mixTapesPlaylistResultSet));
            }

            TrackDataSet trackChartsResultSet = resultSet.getTrackChartsResultSet();
            if(trackChartsResultSet != null && trackChartsResultSet.getTracks() != null) {
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_TEXT_INFO);
                headerItem.setText(getString(R.string.Track_Charts));
                headerItem.setInfoText(getString(R.string.Show_All));
                headerItem.setData(new TrackChartsHeaderItem());

                result.add(headerItem);
                result.addAll(buildTrackItems(trackChartsResultSet));
            }

            AlbumDataSet albumChartsResultSet = resultSet.getAlbumChartsResultSet();
            if(albumChartsResultSet != null && albumChartsResultSet.getAlbums() != null) {
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_TEXT_INFO);
                headerItem.setText(getString(R.string.Album_Charts));
                headerItem.setInfoText(getString(R.string.Show_All));
                headerItem.setData(new AlbumChartsHeaderItem());

                result.add(headerItem);
                result.addAll(buildAlbumItems(albumChartsResultSet));
            }

            AlbumDataSet highlightsAlbumResultSet = resultSet.getHighlightsAlbumResultSet();
            if(highlightsAlbumResultSet != null && highlightsAlbumResultSet.getAlbums() != null) {
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_TEXT_INFO);
                headerItem.setText(getString(R.string.Highlights));
                // This header has empty info text and no data, so a tap on it matches no branch in
                // onItemActivated and no broadcast is sent. The Newcomers header below behaves the
                // same way.
                headerItem.setInfoText("");

                result.add(headerItem);
                result.addAll(buildAlbumItems(highlightsAlbumResultSet));
            }

            RadioDataSet radioResultSet = resultSet.getRadioResultSet();
            if(radioResultSet != null && radioResultSet.getRadios() != null) {
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_TEXT_INFO);
                // The Radio and Newcomers titles are uppercased at run time, while the other
                // section titles are used as the resource gives them.
                headerItem.setText(getString(R.string.Radio).toUpperCase());
                headerItem.setInfoText(getString(R.string.Show_All));
                headerItem.setData(new RadioHeaderItem());

                result.add(headerItem);
                result.addAll(buildRadioItems(radioResultSet));
            }

            AlbumDataSet newcomersAlbumResultSet = resultSet.getNewcomersAlbumResultSet();
            if(newcomersAlbumResultSet != null && newcomersAlbumResultSet.getAlbums() != null) {
                ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_TEXT_INFO);
                headerItem.setText(getString(R.string.NewComers).toUpperCase());
                headerItem.setInfoText("");

                result.add(headerItem);
                result.addAll(buildAlbumItems(newcomersAlbumResultSet));
            }
        }

        return result;
    }

    /**
     * Helper method to create preview items of a {@link Playlist} list.
     *
     * @param playlistDataSet {@link PlaylistDataSet} used to build a list of {@link ListItem}s.
     * @return A new list of {@link ListItem}s. Will initially display up to 3 items.
     */
    private ArrayList<ListItem> buildPlaylistItems(PlaylistDataSet playlistDataSet){

        ArrayList<ListItem> playlistItems = new ArrayList<>();

        // Counts emitted rows and stops at three, so 12 playlists yield rows for only the first
        // three in array order. The other three builders use the same cap.
        int currentItemCount = 0;
        for (Playlist currentPlaylist : playlistDataSet.getPlaylists()) {
            if (currentItemCount >= 3) {
                break;
            }
            ListItem currentItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
            currentItem.setText(currentPlaylist.getName() != null ? currentPlaylist.getName() : "");
            // The row image is the 128x128 image relation resolved from the playlist's links and
            // link templates.
            currentItem.setImageUrl(RelationUtils.getHrefUrl(currentPlaylist.getLinks(), currentPlaylist.getLinkTemplates(), "catalog:https-image-128x128"));
            currentItem.setLayoutId(-1);
            currentItem.setData(currentPlaylist);
            playlistItems.add(currentItem);
            currentItemCount++;
        }

        return playlistItems;
    }

    /**
     * Helper method to create preview items of a {@link Track} list.
     *
     * @param trackDataSet {@link TrackDataSet} used to build a list of {@link ListItem}s.
     * @return A new list of {@link ListItem}s. Will initially display up to 3 items.
     */
    private ArrayList<ListItem> buildTrackItems(TrackDataSet trackDataSet){

        ArrayList<ListItem> trackItems = new ArrayList<>();

        int currentItemCount = 0;
        for (Track currentTrack : trackDataSet.getTracks()) {
            if (currentItemCount >= 3) {
                break;
            }
            ListItem currentItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            currentItem.setText(currentTrack.getName() != null ? currentTrack.getName() : "");
            currentItem.setSubText(currentTrack.getArtistName() != null ? currentTrack.getArtistName() : "");
            currentItem.setImageUrl(RelationUtils.getHrefUrl(currentTrack.getLinks(), currentTrack.getLinkTemplates(), "catalog:https-image-128x128"));
            currentItem.setLayoutId(-1);
            // Writes the row index (0, 1 or 2) into the Track object held by the result set
            // itself. startTrackPlayback later reads it back as the queue start index.
            currentTrack.setPosition(currentItemCount);
            currentItem.setData(currentTrack);
            trackItems.add(currentItem);
            currentItemCount++;
        }

        return trackItems;
    }

    /**
     * Helper method to create preview items of a {@link Album} list.
     *
     * @param albumDataSet {@link AlbumDataSet} used to build a list of {@link ListItem}s.
     * @return A new list of {@link ListItem}s. Will initially display up to 3 items.
     */
    private ArrayList<ListItem> buildAlbumItems(AlbumDataSet albumDataSet){

        ArrayList<ListItem> albumItems = new ArrayList<>();

        int currentItemCount = 0;
        for (Album currentAlbum : albumDataSet.getAlbums()) {
            if (currentItemCount >= 3) {
                break;
            }
            ListItem currentItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            currentItem.setText(currentAlbum.getName() != null ? currentAlbum.getName() : "");
            currentItem.setSubText(currentAlbum.getArtistName() != null ? currentAlbum.getArtistName() : "");
            currentItem.setImageUrl(RelationUtils.getHrefUrl(currentAlbum.getLinks(), currentAlbum.getLinkTemplates(), "catalog:https-image-128x128"));
            currentItem.setLayoutId(-1);
            currentItem.setData(currentAlbum);
            albumItems.add(currentItem);
            currentItemCount++;
        }

        return albumItems;
    }

    /**
     * Helper method to create preview items of a {@link Radio} list.
     *
     * @param radioDataSet {@link RadioDataSet} used to build a list of {@link ListItem}s.
     * @return A new list of {@link ListItem}s. Will initially display up to 3 items.
     */
    private ArrayList<ListItem> buildRadioItems(RadioDataSet radioDataSet){

        ArrayList<ListItem> radioItems = new ArrayList<>();

        int currentItemCount = 0;
        for (Radio currentRadio : radioDataSet.getRadios()) {
            if (currentItemCount >= 3) {
                break;
            }
            ListItem currentItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
            currentItem.setText(currentRadio.getName() != null ? currentRadio.getName() : "");
            // Radios are resolved with no link templates, and unlike the other builders no layout
            // id is set on the row.
            currentItem.setImageUrl(RelationUtils.getHrefUrl(currentRadio.getLinks(), null, "catalog:https-image-128x128"));
            currentItem.setData(currentRadio);
            radioItems.add(currentItem);
            currentItemCount++;
        }

        return radioItems;
    }

    protected int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    /**
     * The discover load does not page: LoadDiscoverTask fetches everything at once and always
     * reports NoMoreData.
     */
    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        // Returns true only when the current zone is playing or paused Juke track or radio media
        // and the row holds that same item. All other rows, headers included, return false.
        if(((playerManager.isPaused(sourceManager.getCurrentZone()) ||
                playerManager.isPlaying(sourceManager.getCurrentZone())) &&
                (playerManager.getMediaType(sourceManager.getCurrentZone()) == PlayerTypes.MediaType.JUKE_TRACK ||
                        playerManager.getMediaType(sourceManager.getCurrentZone()) == PlayerTypes.MediaType.JUKE_RADIO))) {
            if(item.getData() instanceof Track && jukeManager.getCurrentTrack() != null) {
                Track track = (Track)item.getData();
                // Tracks are matched by their resolved "play:track" URL rather than by object
                // identity, so a track from a different result set still matches.
                if(track != null &&
                        RelationUtils.getHrefUrl(track.getLinks(), track.getLinkTemplates(), "play:track")
                                .equals(RelationUtils.getHrefUrl(jukeManager.getCurrentTrack().getLinks(), jukeManager.getCurrentTrack().getLinkTemplates(), "play:track"))) {
                    return true;
                }
            }
            else if(item.getData() instanceof Radio && jukeManager.getCurrentRadio() != null) {
                Radio radio = (Radio)item.getData();
                // Radios are matched by radio ID against the radio JukeManager reports as current.
                if(radio != null &&
                        radio.getRadioID().equals(jukeManager.getCurrentRadio().getRadioID())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {

        // Stays null for track and radio taps and for rows with no data, so the broadcast at the
        // end is skipped for them.
        Intent launchIntent = null;

        if(item.getData() instanceof Playlist) {
            //We are selecting a non-track item. Navigate to playlist fragment.
            Playlist playlist = (Playlist)item.getData();
            launchIntent = new Intent();
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.playlist_name", playlist.getName());
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.playlist_created_at", playlist.getCreatedAt());
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.user_favorite_playlist", RelationUtils.getHrefUrl(playlist.getLinks(), null, "user:favorite-playlist"));
            // When buildUrl yields null for the 256x256 catalog image, the extra falls back to the
            // row's 128x128 preview URL.
            final String playlistImageUrl = jukeManager.buildUrl("256", "256", RelationUtils.getHrefUrl(playlist.getLinks(), playlist.getLinkTemplates(), "catalog:image"));
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.playlist_image_url", playlistImageUrl == null ? item.getImageUrl() : playlistImageUrl);
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.user_playlist_entries", RelationUtils.getHrefUrl(playlist.getLinks(), null, "user:public-playlist-entries"));
            launchIntent.setAction("com.solrovia.playfi.juke.playlist_contents_fragment");
        } else if (item.getData() instanceof Track) {
            //We are selecting a track. Start playback.
            startTrackPlayback(item);
        } else if (item.getData() instanceof Album) {
            Album album = (Album)item.getData();
            launchIntent = new Intent();
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.album_catalog_url", RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "catalog:album"));
            // Always set to true for albums opened from this page.
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.album_track_favorite", true);
            final String albumImageUrl = jukeManager.buildUrl("256", "256", RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "catalog:image"));
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.catalog_artist_url", RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "catalog:artist"));
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.album_image_url", albumImageUrl == null ? item.getImageUrl() : albumImageUrl);
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.user_favorite_album", RelationUtils.getHrefUrl(album.getLinks(), album.getLinkTemplates(), "user:favorite-album"));
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.album_name", album.getName());
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.artist_name", album.getArtistName());
            launchIntent.setAction("com.solrovia.playfi.juke.album_contents_fragment");
        } else if (item.getData() instanceof Radio) {
            //We are selecting a radio Item. Start playback.
            Radio selectedRadio = (Radio) item.getData();
            if(selectedRadio != null) {
                // True only if the zone is playing or paused Juke radio and the current radio's ID
                // equals the tapped one. In that case no new task starts; the now-playing radio
                // screen is requested instead.
                boolean selectingAlreadyPlayingTrack = ((playerManager.isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) || playerManager.isPaused(ApplicationSingleton.getInstance().getCurrentZone())) &&
                        playerManager.getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.JUKE_RADIO &&
                        JukeManager.getInstance().getCurrentRadio() != null &&
                        JukeManager.getInstance().getCurrentRadio().getRadioID().equals(selectedRadio.getRadioID()));
                AppLogger.debug(logTag, "startRadio - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayRadioTask: " + playRadioTask);
                if(!selectingAlreadyPlayingTrack) {
                    // A radio tap is ignored while a track or radio task is still outstanding.
                    if (playRadioTask == null && playTracksTask == null) {
                        playRadioTask = new PlayRadioTask(selectedRadio, getBroadcastManager(), this);
                        playRadioTask.execute();
                    }
                } else {
                    sendNowPlayingRadioBroadcast();
                }
            }
        } else if (item.getData() instanceof PlaylistsHeaderItem) {
            launchIntent = new Intent("com.solrovia.playfi.juke.playlists_fragment");
        } else if (item.getData() instanceof TrackChartsHeaderItem) {
            // The charts screen is opened on tab 1 for track charts and on tab 0 for album charts.
            launchIntent = new Intent("com.solrovia.playfi.juke.charts_fragment");
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.tab_position", 1);
        } else if (item.getData() instanceof AlbumChartsHeaderItem) {
            launchIntent = new Intent("com.solrovia.playfi.juke.charts_fragment");
            launchIntent.putExtra("com.solrovia.playfi.juke.extra.tab_position", 0);
        } else if (item.getData() instanceof RadioHeaderItem) {
            launchIntent = new Intent("com.solrovia.playfi.juke.radio_fragment");
        }

        //Launch the intent if available.
        if(launchIntent != null) {
            getBroadcastManager().sendBroadcast(launchIntent);
        }
    }

    /**
     * Helper method used to start Juke track playback.
     *
     * @param item The displayed item user has clicked on to start playback with.
     */
    private void startTrackPlayback(ListItem item) {
        // We are selecting a track.
        Track selectedTrack = (Track) item.getData();
        // This position was stored by buildTrackItems and therefore lies within the three-track
        // queue built below.
        int selectedTrackPosition = selectedTrack.getPosition();
        // Mirrors the radio check in onItemActivated, but for JUKE_TRACK media, and compares
        // "play:track" URLs instead of IDs.
        boolean selectingAlreadyPlayingTrack = ((playerManager.isPlaying(sourceManager.getCurrentZone()) || playerManager.isPaused(sourceManager.getCurrentZone())) &&
                playerManager.getMediaType(sourceManager.getCurrentZone()) == PlayerTypes.MediaType.JUKE_TRACK &&
                jukeManager.getCurrentTrack() != null &&
                RelationUtils.getHrefUrl(jukeManager.getCurrentTrack().getLinks(), jukeManager.getCurrentTrack().getLinkTemplates(), "play:track").
                        equals(RelationUtils.getHrefUrl(selectedTrack.getLinks(), selectedTrack.getLinkTemplates(), "play:track")));
        AppLogger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTracksTask);
        if(!selectingAlreadyPlayingTrack) {
            // The list (of up to three tracks) mirrors the preview rows built by buildTrackItems, so
            // the position stored on the selected track (0, 1 or 2) indexes straight into it. For
            // example, tapping the second chart row starts playback at index 1 of this list.
            Track[] chart = resultSet.getTrackChartsResultSet().getTracks();
            // Track rows exist only when the track charts set and its array were non-null in
            // setParameter, so both are present here. Math.min keeps the queue from running past a
            // chart with fewer than three tracks.
            List<Track> tracks = Arrays.asList(chart).subList(0, Math.min(3, chart.length));
            playTrackList(tracks, selectedTrackPosition);
        } else {
            //We are selecting the same track already playing. Send out a broadcast to display the NowPlaying Tracks fragment for the selected track (same)
            sendNowPlayingTracksBroadcast();
        }
    }

    /**
     * Helper method used to start playback of tracks in a list.
     *
     * @param tracks List of {@link Track}s to start Juke playback with.
     * @param position Position of the currently selected {@link Track} to start at.
     */
    private void playTrackList(List<Track> tracks, int position){
        // Starts playback only when no track or radio task is outstanding; otherwise the request
        // is dropped silently.
        if(playTracksTask == null && playRadioTask == null) {
            playTracksTask = new PlayTracksTask(tracks, getBroadcastManager(), this, false);
            // The start position is passed as the task's execute argument, while the queue itself
            // goes to the constructor.
            playTracksTask.execute(new Integer[]{position});
        }
    }

    /**
     * Sends a broadcast requesting to show 'Now Playing' fragment for Juke tracks playback.
     */
    private void sendNowPlayingTracksBroadcast() {
        Intent launchIntent = new Intent();
        launchIntent.setAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
        // Both now-playing requests carry cancellable set to false.
        launchIntent.putExtra("cancellable", false);
        getBroadcastManager().sendBroadcast(launchIntent);
    }

    /**
     * Sends a broadcast requesting to show 'Now Playing' fragment for Radio playback.
     */
    private void sendNowPlayingRadioBroadcast() {
        Intent launchIntent = new Intent();
        launchIntent.setAction("com.solrovia.playfi.juke.now_playing_radio_fragment");
        launchIntent.putExtra("cancellable", false);
        getBroadcastManager().sendBroadcast(launchIntent);
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");
        // The player listener is registered only while the fragment is resumed, and it is tied to
        // the zone that is current at this moment, which onPause unregisters from.
        super.onResume();
        registeredZone = sourceManager.getCurrentZone();
        playerManager.registerListener(this, registeredZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        // Uses the stored zone, not the current one, so this undoes exactly the registration made
        // in onResume.
        playerManager.unregisterListener(this, registeredZone);
    }

    @Override
    public void onPlayerStateChanged(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        // Events for any zone other than the current one are ignored.
        if((zone == sourceManager.getCurrentZone())){
            // Only the start of Juke track playback clears the searching state; radio events and
            // other playback events leave it unchanged.
            if(mediaType == PlayerTypes.MediaType.JUKE_TRACK && playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
                setSearching(false);
            }
        }
    }

    /**
     * Runs for every bound row. Track, album and playlist rows each send a context-menu broadcast
     * carrying the item's name, a menu type and the item itself. Radio and header rows send
     * nothing.
     */
    @Override
    protected void onItemViewBound(View view, ListItem item, int position) {

        //Handle context menu access of tracks, albums, and playlists
        if (item.getData() instanceof Track) {
            Track track = (Track) item.getData();
            Intent launchDialogIntent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", track.getName());
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.TRACK);
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.item_info", track);
            getBroadcastManager().sendBroadcast(launchDialogIntent);
        } else if (item.getData() instanceof Album) {
            Album album = (Album) item.getData();
            Intent launchDialogIntent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", album.getName());
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.ALBUM);
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.item_info", album);
            getBroadcastManager().sendBroadcast(launchDialogIntent);
        } else if (item.getData() instanceof Playlist) {
            Playlist playlist = (Playlist) item.getData();
            Intent launchDialogIntent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", playlist.getName());
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.PLAYLIST);
            launchDialogIntent.putExtra("com.solrovia.playfi.juke.extra.item_info", playlist);
            getBroadcastManager().sendBroadcast(launchDialogIntent);
        }
    }

    /**
     * Dummy object used as a general header item for Playlists Header Items.
     */
    private class PlaylistsHeaderItem {}

    /**
     * Dummy object used as a general header item for Track Charts Header Items.
     */
    private class TrackChartsHeaderItem {}

    /**
     * Dummy object used as a general header item for Album Charts Header Items.
     */
    private class AlbumChartsHeaderItem {}

    /**
     * Dummy object used as a general header item for Radio Header Items.
     */
    private class RadioHeaderItem {}

    /**
     * Inner class to perform loading of {@link DiscoverResultSet} data.
     */
    public class LoadDiscoverTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        /**
         * Holds the fetched data between fetchResults and onPostExecute. It stays null when the
         * fetch throws.
         */
        private DiscoverResultSet results;

        @Override
        protected JukeErrorCode fetchResults(Void... params) {
            // Starts as SUCCESS and is replaced by the exception's error enum only when
            // getDiscover throws a JukeException.
            JukeErrorCode jukeErrorCode = JukeErrorCode.SUCCESS;
            try {
                results = JukeDiscoverFragment.this.jukeManager.getDiscover();
            } catch (JukeException e) {
                jukeErrorCode = e.getErrorEnum();
            }
            return jukeErrorCode;
        }

        @Override
        protected void onPostExecute(JukeErrorCode jukeErrorCode) {
            // On success the fetched set goes out under the "ResultSet" key that loadResults
            // reads. On failure the error goes out under "error_code_enum", which showError reads.
            if(jukeErrorCode == JukeErrorCode.SUCCESS) {
                Intent successIntent = new Intent();
                successIntent.setAction(JukeDiscoverFragment.this.getSuccessAction());
                successIntent.putExtra("ResultSet", results);
                // Always true, because the discover data is fetched in a single request with no
                // further pages.
                successIntent.putExtra("NoMoreData", true);
                JukeDiscoverFragment.this.getBroadcastManager().sendBroadcast(successIntent);
            }
            else {
                Intent failIntent = new Intent();
                failIntent.setAction(JukeDiscoverFragment.this.getFailAction());
                failIntent.putExtra("error_code_enum", jukeErrorCode);
                JukeDiscoverFragment.this.getBroadcastManager().sendBroadcast(failIntent);
            }
        }
    }

    /**
     * The direction and padding count are ignored; every call returns a fresh LoadDiscoverTask
     * that reloads the whole discover set.
     */
    @Override
    protected BackgroundTask createAdapter(int direction, int paddingCount) {
        return new LoadDiscoverTask();
    }

    @Override
    public void onDestroy() {
        // Only when the fragment is actually being removed is JukeManager's stored discover data
        // cleared. A destroy that is not a removal leaves it in place.
        if(this.isRemoving()) {
            jukeManager.setDiscover((DiscoverResultSet) null);
        }
        super.onDestroy();
    }
}
