/*
 * Shows Qobuz search results or discover content as one list split into titled sections, and turns
 * taps into navigation or playback. AsyncLoaderTask calls loadSection on this fragment through the
 * Parameter built in getTaskArgument, then broadcasts the MultiSectionDataSet under the
 * "ResultSet" extra. onLoadSuccess keeps that set in mDataSet, and setParameter flattens it into
 * header rows followed by item rows. onItemActivated reads each row's data object: it broadcasts a
 * navigation intent for most rows and runs a PlayTrackTask for a track. Between onResume and
 * onPause the fragment listens to the player so that it can refresh the list when a Qobuz track
 * starts.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.tasks.PlayTrackTask;
import com.solrovia.playfi.qobuz.ui.callbacks.LoadingListener;
import com.solrovia.playfi.qobuz.ui.callbacks.SectionLoader;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.qobuz.Album;
import com.solrovia.playfi.sdk.qobuz.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.Artist;
import com.solrovia.playfi.sdk.qobuz.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.DiscoverDataSet;
import com.solrovia.playfi.sdk.qobuz.Image;
import com.solrovia.playfi.sdk.qobuz.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.Playlist;
import com.solrovia.playfi.sdk.qobuz.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzCompletionCallback;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants.FeaturedAlbumType;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants.FeaturedPlaylistType;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.Track;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own section loader, loading listener, player listener, completion callback
 * and task executor. Most overrides here only pick resources or fixed layout values, and the list
 * logic sits in setParameter, addSectionHeader, addSectionItems and onItemActivated.
 */
public abstract class AbsMultiSectionFragment extends QobuzContextMenu implements SectionLoader, LoadingListener,
        PlayerStateListener, QobuzCompletionCallback, AsyncTaskExecutorService.TaskCallback {

    /**
     * The player manager, application session and Qobuz manager singletons are fetched in
     * onAttach, so they are null until the fragment is attached.
     */
    private PlayerManager mPlayerManager;
    private ZoneType listenerZone;
    private ApplicationSingleton mAppSession;
    private QobuzManager mQobuzSession;

    /**
     * This is filled either from the loader's result broadcast or from saved instance state, and
     * it is null before either happens.
     */
    protected MultiSectionDataSet mDataSet;
    /**
     * This is non-null while a play request is in flight and is cleared in onLoadingChanged, so a
     * second tap cannot start an overlapping PlayTrackTask.
     */
    private PlayTrackTask mPlayTrackTask;

    /**
     * Subclasses override this to change the playlist header. When it returns true the header
     * reads Playlists and opens playlist search; when false it reads Qobuz Playlists and opens the
     * featured editor-picks playlists.
     */
    protected boolean shouldShowPlaylistHeader() {
        return false;
    }

    @Override
    protected int getViewTypeCount() {
        // TYPE_INVALID is the last ItemType constant, so its ordinal (5) equals the number of real
        // view types before it.
        return ItemType.TYPE_INVALID.ordinal();
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected int getNumColumns() {
        return -1;
    }

    @Override
    protected int getSpanCount() {
        return 3;
    }

    @Override
    protected boolean showHeaders() {
        return true;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The empty view is inflated without a parent, and its text comes from
        // getEmptyMessageResId so that a subclass can change the message alone.
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getEmptyMessageResId());
        return emptyView;
    }

    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        Toast.makeText(getActivityContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int onLoadSuccess(Intent intent) {
        // The "ResultSet" key matches the extra that AsyncLoaderTask.sendResult writes, and a
        // missing set counts as zero items.
        mDataSet = (MultiSectionDataSet) intent.getSerializableExtra("ResultSet");
        return mDataSet != null ? mDataSet.size() : 0;
    }

    @Override
    protected Object getDataSet() {
        return mDataSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        mPlayerManager = PlayerManager.getInstance();
        mAppSession = ApplicationSingleton.getInstance();
        mQobuzSession = QobuzManager.getInstance();
    }

    @Override
    protected void saveDataSet(Bundle outState, String key) {
        // The whole data set is saved as a Serializable, and restoreDataSet reads it back under
        // the same key, so rotation does not need a reload.
        outState.putSerializable(key, mDataSet);
    }

    @Override
    protected void restoreDataSet(Bundle savedInstanceState, String key) {
        mDataSet = (MultiSectionDataSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected boolean isItemEnabled(ListItem listItem, int position) {
        // A row is enabled only when it holds a Track whose id matches the Qobuz current track and
        // the current zone is playing or paused on a QOBUZ_TRACK. This is the same test that
        // startTrack uses to spot the already-playing track, but here the singletons are read
        // directly rather than through the fields.
        return ((listItem.getData() != null
                && listItem.getData() instanceof Track)
                && (PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone())
                || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone()))
                && PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone())
                == PlayerTypes.MediaType.QOBUZ_TRACK
                && mQobuzSession.getCurrentTrack() != null)
                && ((Track) listItem.getData()).getTrackId() == mQobuzSession.getCurrentTrack().getTrackId();
    }

    @Override
    protected List<ListItem> setParameter(Object dataSet) {
        // Any data set type other than MultiSectionDataSet is rejected with an exception rather
        // than shown as an empty list.
        if (!(dataSet instanceof MultiSectionDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than MultiSectionDataSet");
        }
        ArrayList<ListItem> listItems = new ArrayList<>();
        MultiSectionDataSet multiSectionDataSet = (MultiSectionDataSet) dataSet;
        // A search data set takes precedence: when it is present, any discover data set is
        // ignored, and when neither is present the list stays empty.
        if (multiSectionDataSet.getSearchDataSet() != null) {
            SearchDataSet searchDataSet = multiSectionDataSet.getSearchDataSet();
            // Album Section.
            AlbumDataSet albumDataSet = searchDataSet.getAlbumDataSet();
            // Search sections appear in the order albums, tracks, artists, playlists, and only
            // when their array is non-empty. For example, 2 albums, 0 tracks and 3 artists produce
            // 7 rows: a header, 2 album rows, a header and 3 artist rows.
            if (albumDataSet != null && albumDataSet.getItems() != null && albumDataSet.getItems().length > 0) {
                addSectionHeader(albumDataSet, null, listItems);
                addSectionItems(albumDataSet, listItems);
            }
            // Track Section.
            TrackDataSet trackDataSet = searchDataSet.getTrackDataSet();
            if (trackDataSet != null && trackDataSet.getItems() != null && trackDataSet.getItems().length > 0) {
                addSectionHeader(trackDataSet, null, listItems);
                addSectionItems(trackDataSet, listItems);
            }
            // Artist Section.
            ArtistDataSet artistDataSet = searchDataSet.getArtistDataSet();
            if (artistDataSet != null && artistDataSet.getItems() != null && artistDataSet.getItems().length > 0) {
                addSectionHeader(artistDataSet, null, listItems);
                addSectionItems(artistDataSet, listItems);
            }
            // Playlist Section.
            PlaylistDataSet playlistDataSet = searchDataSet.getPlaylistDataSet();
            if (playlistDataSet != null && playlistDataSet.getItems() != null && playlistDataSet.getItems().length > 0) {
                addSectionHeader(playlistDataSet, null, listItems);
                addSectionItems(playlistDataSet, listItems);
            }
        } else if (multiSectionDataSet.getDiscoverDataSet() != null) {
            DiscoverDataSet discoverDataSet = multiSectionDataSet.getDiscoverDataSet();
            // New Releases
            AlbumDataSet newReleasesDataSet = discoverDataSet.getNewReleaseDataSet();
            if (newReleasesDataSet != null && newReleasesDataSet.getItems() != null) {
                // Passing the featured type gives the header its featured title, and it also makes
                // the type the header's data, so tapping the header opens that recommendation
                // list.
                addSectionHeader(newReleasesDataSet, FeaturedAlbumType.FEATURED_ALBUM_NEW_RELEASES, listItems);
                addSectionItems(newReleasesDataSet, listItems);
            }
            // Selected by Qobuz
            AlbumDataSet selectByQobuzDataSet = discoverDataSet.getSelectedByQobuzDataSet();
            if (selectByQobuzDataSet != null && selectByQobuzDataSet.getItems() != null) {
                addSectionHeader(selectByQobuzDataSet, FeaturedAlbumType.FEATURED_ALBUM_EDITOR_PICKS, listItems);
                addSectionItems(selectByQobuzDataSet, listItems);
            }
            // Best Sellers
            AlbumDataSet bestSellersDataSet = discoverDataSet.getBestSellersDataSet();
            if (bestSellersDataSet != null && bestSellersDataSet.getItems() != null) {
                addSectionHeader(bestSellersDataSet, FeaturedAlbumType.FEATURED_ALBUM_BEST_SELLERS, listItems);
                addSectionItems(bestSellersDataSet, listItems);
            }
            // Most Streamed
            AlbumDataSet mostStreamedDataSet = discoverDataSet.getMostStreamedDataSet();
            if (mostStreamedDataSet != null && mostStreamedDataSet.getItems() != null) {
                addSectionHeader(mostStreamedDataSet, FeaturedAlbumType.FEATURED_ALBUM_MOST_STREAMED, listItems);
                addSectionItems(mostStreamedDataSet, listItems);
            }
            // Press Awards
            AlbumDataSet pressAwardsDataSet = discoverDataSet.getPressAwardDataSet();
            if (pressAwardsDataSet != null && pressAwardsDataSet.getItems() != null) {
                addSectionHeader(pressAwardsDataSet, FeaturedAlbumType.FEATURED_ALBUM_PRESS_AWARDS, listItems);
                addSectionItems(pressAwardsDataSet, listItems);
            }
            // Playlist
            PlaylistDataSet playlistDataSet = discoverDataSet.getMostFeaturedPlaylistDataSet();
            if (playlistDataSet != null && playlistDataSet.getItems() != null) {
                // A null type is passed here because the playlist header is chosen by
                // shouldShowPlaylistHeader, not by a featured type.
                addSectionHeader(playlistDataSet, null, listItems);
                addSectionItems(playlistDataSet, listItems);
            }
        }
        return listItems;
    }

    /**
     * This maps the five featured album types to their string resources and returns null for any
     * other value. Headers ask for upper case in the default locale, while the title sent with the
     * recommended-albums intent keeps the resource's own case.
     */
    private String getFeaturedTitle(FeaturedAlbumType featuredAlbumType, boolean isAllCaps) {
        String featuredTitle = null;
        int featuredTitleId = -1;
        switch (featuredAlbumType) {
            case FEATURED_ALBUM_BEST_SELLERS:
                featuredTitleId = R.string.Qobuz_Best_Sellers;
                break;
            case FEATURED_ALBUM_MOST_STREAMED:
                featuredTitleId = R.string.Qobuz_Most_Streamed;
                break;
            case FEATURED_ALBUM_EDITOR_PICKS:
                featuredTitleId = R.string.Qobuz_Selected_By_Qobuz;
                break;
            case FEATURED_ALBUM_PRESS_AWARDS:
                featuredTitleId = R.string.Qobuz_Press_Awards;
                break;
            case FEATURED_ALBUM_NEW_RELEASES:
                featuredTitleId = R.string.New_Releases;
                break;
            default:
                featuredTitleId = -1;
                break;
        }
        if (featuredTitleId != -1) {
            featuredTitle = getString(featuredTitleId);
            if (isAllCaps) {
                featuredTitle = featuredTitle.toUpperCase(Locale.getDefault());
            }
        }
        return featuredTitle;
    }

    /**
     * The header row's data object decides what a tap on it does in onItemActivated: a
     * FeaturedAlbumType, a SearchItem subclass or FeaturedPlaylistType. The type argument is read
     * only for album sets, and an object of any other class adds no row.
     */
    private void addSectionHeader(Object object, FeaturedAlbumType type, ArrayList<ListItem> resultList) {
        ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_INFO, ItemType.TYPE_HEADER.ordinal());
        if (object instanceof AlbumDataSet) {
            listItem.setTitle(type != null ? getFeaturedTitle(type, true) : getString(R.string.Albums).toUpperCase(Locale.getDefault()));
            listItem.setActionText(getString(R.string.Beats_See_All).toUpperCase(Locale.getDefault()));
            // Without a featured type, the album header is a search header, and tapping it opens
            // the album search screen with the current query.
            listItem.setData(type != null ? type : new AlbumSearchItem());
            resultList.add(listItem);
        } else if (object instanceof PlaylistDataSet) {
            if (shouldShowPlaylistHeader()) {
                listItem.setTitle(getString(R.string.Playlists).toUpperCase(Locale.getDefault()));
                listItem.setData(new PlaylistSearchItem());
            } else {
                listItem.setTitle(getString(R.string.Qobuz_Playlists).toUpperCase(Locale.getDefault()));
                listItem.setData(FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS);
            }
            listItem.setActionText(getString(R.string.Beats_See_All).toUpperCase(Locale.getDefault()));
            resultList.add(listItem);
        } else if (object instanceof ArtistDataSet) {
            listItem.setTitle(getString(R.string.Artists).toUpperCase(Locale.getDefault()));
            listItem.setActionText(getString(R.string.Beats_See_All).toUpperCase(Locale.getDefault()));
            listItem.setData(new ArtistSearchItem());
            resultList.add(listItem);
        } else if (object instanceof TrackDataSet) {
            listItem.setTitle(getString(R.string.Tracks).toUpperCase(Locale.getDefault()));
            listItem.setActionText(getString(R.string.Beats_See_All).toUpperCase(Locale.getDefault()));
            listItem.setData(new TrackSearchItem());
            resultList.add(listItem);
        }
    }

    /**
     * Each element becomes one row whose view type is the matching ItemType ordinal, with that
     * section's context menu and the element itself stored as the row's data. A null array adds
     * nothing.
     */
    private void addSectionItems(Object object, ArrayList<ListItem> resultList) {
        if (object instanceof AlbumDataSet) {
            AlbumDataSet albumDataSet = (AlbumDataSet) object;
            if (albumDataSet.getItems() != null) {
                Album[] albums = albumDataSet.getItems();
                for (Album album : albums) {
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemType.TYPE_ALBUM.ordinal());
                    String title = album.getAlbumName();
                    String imageUrl = album.getAlbumArtURI(Image.ImageSize.SMALL);
                    listItem.setTitle(title);
                    listItem.setSubtitle(album.getArtistName());
                    listItem.setArtUrl(imageUrl);
                    listItem.setMenuResId(R.menu.qobuz_album_menu);
                    listItem.setData(album);
                    resultList.add(listItem);
                }
            }
        } else if (object instanceof ArtistDataSet) {
            ArtistDataSet artistDataSet = (ArtistDataSet) object;
            if (artistDataSet.getItems() != null) {
                Artist[] artists = artistDataSet.getItems();
                for (Artist artist : artists) {
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemType.TYPE_ARTIST.ordinal());
                    String title = artist.getArtistName();
                    String imageUrl = artist.getAlbumArtURI();
                    listItem.setTitle(title);
                    listItem.setPlaceholderResId(R.drawable.qobuz_alrtist_art_default);
                    // The album count is used twice, once to pick the plural form and once as the
                    // number formatted into the string.
                    listItem.setSubtitle(getResources().getQuantityString(R.plurals.Albums, artist.getAlbumsCount(), artist.getAlbumsCount()));
                    listItem.setArtUrl(imageUrl);
                    listItem.setMenuResId(R.menu.qobuz_artist_menu);
                    listItem.setData(artist);
                    resultList.add(listItem);
                }
            }
        } else if (object instanceof PlaylistDataSet) {
            PlaylistDataSet playlistDataSet = (PlaylistDataSet) object;
            if (playlistDataSet.getItems() != null) {
                Playlist[] playlists = playlistDataSet.getItems();
                for (Playlist playlist : playlists) {
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemType.TYPE_PLAYLIST.ordinal());
                    listItem.setTitle(playlist.getName());
                    // The owner's name is formatted into the Playlist_Owner_Name pattern.
                    listItem.setSubtitle(String.format(getString(R.string.Playlist_Owner_Name), playlist.getOwner().getName()));
                    listItem.setArtUrl(playlist.getAlbumArtURI(Image.ImageSize.SMALL));
                    listItem.setMenuResId(R.menu.qobuz_playlist_menu);
                    listItem.setData(playlist);
                    resultList.add(listItem);
                }
            }
        } else if (object instanceof TrackDataSet) {
            TrackDataSet trackDataSet = (TrackDataSet) object;
            if (trackDataSet.getItems() != null) {
                // Each track is stamped with its index in this array. startTrack later uses that
                // index to read the same track back out of the search track set.
                int index = 0;
                Track[] tracks = trackDataSet.getItems();
                for (Track track : tracks) {
                    ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU, ItemType.TYPE_TRACK.ordinal());
                    // A null title is shown as an empty string.
                    listItem.setTitle(track.getTitle() != null ? track.getTitle() : "");
                    String albumName = "";
                    if(track.getAlbum() != null) {
                        // The subtitle is "Artist / Album" when the artist name is not blank, for
                        // example "Miles Davis / Kind of Blue", and just the album name otherwise.
                        // It stays empty when the track has no album object.
                        if(!org.apache.commons.lang3.StringUtils.isBlank(track.getArtistName())) {
                            albumName = track.getArtistName() + " / " + track.getAlbumName();
                        }
                        else {
                            albumName = track.getAlbumName();
                        }
                    }
                    listItem.setSubtitle(albumName);
                    listItem.setArtUrl(track.getAlbumArtURI(Image.ImageSize.SMALL));
                    track.setPosition(index++);
                    listItem.setData(track);
                    listItem.setMenuResId(R.menu.qobuz_track_menu);
                    // Tracks that are not displayable still get a row, but the row is dimmed and
                    // cannot be selected.
                    boolean displayable = track.isDisplayable();
                    listItem.setSelectable(displayable);
                    listItem.setDimmed(!displayable);
                    resultList.add(listItem);
                }
            }
        }
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem listItem) {
        // Most branches only build loadContent and rely on the single broadcast at the end. The
        // playlist branch sends its own intent at once, the track branch plays instead of
        // navigating, and a row with any other data does nothing.
        Intent loadContent = null;
        Object object = listItem.getData();
        if (object instanceof Album) {
            Album item = (Album) object;
            loadContent = new Intent();
            loadContent.putExtra("com.solrovia.playfi.qobuz.extra.album", item);
            loadContent.setAction("com.solrovia.playfi.qobuz.album_contents_fragment");
        } else if (object instanceof Playlist) {
            Playlist playlist = (Playlist) object;
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_fragment");
            intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", playlist);
            getAppContext().sendBroadcast(intent);
        } else if(object instanceof Artist) {
            Artist artist = (Artist) object;
            loadContent = new Intent();
            loadContent.putExtra("com.solrovia.playfi.qobuz.extra.artist", artist);
            loadContent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");
        } else if(object instanceof Track) {
            Track track = (Track) object;
            // The position used here is the one set by addSectionItems, not the row's list
            // position, which also counts headers and the other sections.
            startTrack(track.getPosition(), track);
        } else if(object instanceof SearchItem) {
            loadContent = new Intent();
            // Every search screen receives the query from getSearchQuery, which subclasses
            // override, so the "see all" screens repeat the same search.
            loadContent.putExtra("com.solrovia.playfi.qobuz.extra.search_query", getSearchQuery());
            if(object instanceof AlbumSearchItem) {
                loadContent.setAction("com.solrovia.playfi.qobuz.search_albums_fragment");
            } else if (object instanceof TrackSearchItem) {
                loadContent.setAction("com.solrovia.playfi.qobuz.search_track_fragment");
            } else if (object instanceof ArtistSearchItem) {
                loadContent.setAction("com.solrovia.playfi.qobuz.search_artist_fragment");
            } else if (object instanceof PlaylistSearchItem) {
                loadContent.setAction("com.solrovia.playfi.qobuz.search_playlist_fragment");
            }
        } else if (object instanceof FeaturedAlbumType) {
            // The title is passed without upper-casing so that the next screen shows the resource
            // text as written.
            loadContent = new Intent("com.solrovia.playfi.qobuz.recommended_albums_fragment");
            loadContent.putExtra("com.solrovia.playfi.qobuz.extra.recommendation_type", (FeaturedAlbumType) object);
            loadContent.putExtra("com.solrovia.playfi.qobuz.extra.recommendation_title", getFeaturedTitle((FeaturedAlbumType) object, false));
        } else if (object instanceof FeaturedPlaylistType) {
            // The featured playlist screen receives no extras, because its header always stands
            // for the editor-picks list.
            loadContent = new Intent("com.solrovia.playfi.qobuz.featured_playlist_fragment");
        }

        if (loadContent != null) {
            getAppContext().sendBroadcast(loadContent);
        }
    }

    /**
     * These marker classes carry no data, and only their runtime type tells onItemActivated which
     * search screen to open.
     */
    private class SearchItem {
    }

    private class AlbumSearchItem extends SearchItem {
    }

    private class ArtistSearchItem extends SearchItem {
    }

    private class TrackSearchItem extends SearchItem {
    }

    private class PlaylistSearchItem extends SearchItem {
    }

    /**
     * The ordinals double as adapter view type ids, so reordering the constants changes those ids,
     * and TYPE_INVALID must stay last for getViewTypeCount.
     */
    enum ItemType {
        TYPE_HEADER,
        TYPE_ARTIST,
        TYPE_TRACK,
        TYPE_PLAYLIST,
        TYPE_ALBUM,
        TYPE_INVALID
    }

    /**
     * Plays the selected track, or opens Now Playing if it is already the current track.
     */
    protected void startTrack(int trackPosition, Track selectedTrack) {
        // The selected track counts as already playing when the current zone is playing or paused
        // on a Qobuz track and the Qobuz current track has the same id. In that case nothing is
        // replayed and Now Playing opens instead.
        boolean selectingAlreadyPlayingTrack =
                selectedTrack != null
                        && (mPlayerManager.isPlaying(mAppSession.getCurrentZone()) || mPlayerManager.isPaused(mAppSession.getCurrentZone()))
                        && mPlayerManager.getMediaType(mAppSession.getCurrentZone()) == MediaType.QOBUZ_TRACK
                        && mQobuzSession.getCurrentTrack() != null
                        && mQobuzSession.getCurrentTrack().getTrackId() == selectedTrack.getTrackId();
        AppLogger.debug(logTag, "startTrack" +
                " - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack +
                ", mPlayTrackTask: " + mPlayTrackTask);

        // Play the selected track if the selected track is not the track currently playing
        if (!selectingAlreadyPlayingTrack) {
            ArrayList<Track> tracks = new ArrayList<Track>();
            // The track is read back from the search result's track array at its recorded position
            // and queued as a one-track list starting at index 0, so playback does not continue
            // into the other tracks.
            tracks.add(mDataSet.getSearchDataSet().getTrackDataSet().getItems()[trackPosition]);
            startPlayTask(tracks, 0);

        } else {
            openNowPlaying();
        }
    }

    /**
     * Starts the {@link PlayTrackTask} unless one is already running.
     */
    private void startPlayTask(List<Track> tracks, int selectedTrackPosition) {
        // If a task is still pending, a new request is dropped rather than queued.
        if (mPlayTrackTask == null) {
            mPlayTrackTask = new PlayTrackTask(tracks, getAppContext(), this, false, false);
            mPlayTrackTask.execute(selectedTrackPosition);
        }
    }

    /**
     * The task reference is cleared whether loading started or stopped, which lets the next tap
     * start a new play task.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        mPlayTrackTask = null;
    }

    /**
     * Opens the now playing screen.
     */
    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.qobuz.now_playing_fragment");
        getAppContext().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        // The listener is registered for the zone current at resume and removed from that same
        // zone at pause.
        listenerZone = mAppSession.getCurrentZone();
        mPlayerManager.addListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        mPlayerManager.removeListener(this, listenerZone);
    }

    /**
     * The default query is empty, and search subclasses override it so that the "see all" intents
     * carry the user's query.
     */
    public String getSearchQuery() {
        return "";
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    @Override
    protected Object getTaskKey() {
        // The task is keyed by the Qobuz manager singleton.
        return QobuzManager.getInstance();
    }

    @Override
    protected Object getTaskArgument() {
        // The Parameter carries this fragment as the result provider, and that is how fetchData
        // reaches loadSection on it.
        Parameter parameter = new Parameter();
        parameter.setMultiSectionResultProvider(this);
        return parameter;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getExecutor() {
        return this;
    }

    @Override
    public void onPlaybackEvent(ZoneType zoneType, MediaType type, PlaybackEvent event) {
        // Only a PLAY_STARTED event for a Qobuz track in the current zone triggers a refresh,
        // which re-runs isItemEnabled so that the row matching the new current track is updated.
        if (zoneType == mAppSession.getCurrentZone() && type == MediaType.QOBUZ_TRACK && event == PlaybackEvent.PLAY_STARTED) {
            refreshAdapter(false);
        }
    }

    @Override
    public boolean onIncrementalLoadFailure(String descriptionId, Intent loadFailureExtras) {
        // The incremental-load callbacks only log. Failure reports true, and success reports zero
        // added items, since the whole set arrives in one result.
        AppLogger.error(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String descriptionId, Object resultSet, Intent successExtras,
                                        boolean isCachedResult) {
        AppLogger.error(getLogTag(), "onIncrementalLoadSuccess");
        return 0;
    }

    @Override
    public void onIncrementalLoadCanceled(String descriptionId) {
        AppLogger.error(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    public void onComplete() {
        // Completion of the play request ends the fragment's loading state.
        stopLoading();
    }

    /**
     * The owning loader must call every setter before the task runs, because fetchData and
     * sendResult read the session, offset, limit, actions, parameter and broadcast manager from
     * these fields.
     */
    public static class AsyncLoaderTask extends BackgroundTask implements LoaderCallbacks {

        private int mOffset;
        private int mLimit;
        private String mResultAction;
        private String mErrorAction;
        private QobuzManager mQobuzSession;
        private Parameter mLoaderParams;
        private LocalBroadcastManager mLocalBroadcastManager;
        private MultiSectionDataSet mResultSet;

        @Override
        protected void onPostExecute(Object result) {
            sendResult((QobuzErrorCode) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchData((Void[]) params);
        }

        protected QobuzErrorCode fetchData(Void... params) {
            // The result starts as success and becomes the exception's error enum only when
            // loadSection throws a QobuzException. Other exceptions are not caught here.
            QobuzErrorCode qobuzError = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                mResultSet = mLoaderParams.getMultiSectionResultProvider().loadSection(mQobuzSession, mOffset, mLimit, mLoaderParams.getParameter());
            } catch (QobuzException e) {
                qobuzError = e.getErrorEnum();
            }
            return qobuzError;
        }

        protected void sendResult(QobuzErrorCode qobuzError) {
            if (qobuzError == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                Intent resultIntent = new Intent();
                resultIntent.setAction(mResultAction);
                resultIntent.putExtra("ResultSet", mResultSet);
                // NoMoreData is always true, which marks the full result as delivered in a single
                // page.
                resultIntent.putExtra("NoMoreData", true);
                mLocalBroadcastManager.sendBroadcast(resultIntent);

            } else {
                Intent resultIntent = new Intent();
                resultIntent.setAction(mErrorAction);
                // On failure no data set is sent, only the error enum under the error action,
                // which the fragment side handles in onLoadFailure.
                resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", qobuzError);
                mLocalBroadcastManager.sendBroadcast(resultIntent);
            }
        }

        @Override
        public void setSession(Object object) {
            // A session object of any other type is ignored, which leaves the previous value in
            // place.
            if (object instanceof QobuzManager) {
                mQobuzSession = (QobuzManager) object;
            }
        }

        @Override
        public void setOffset(int offset) {
            mOffset = offset;
        }

        @Override
        public void setLimit(int limit) {
            mLimit = limit;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager localBroadcastManager) {
            // A null manager is ignored so that an earlier non-null one is kept.
            if (localBroadcastManager != null) {
                mLocalBroadcastManager = localBroadcastManager;
            }
        }

        @Override
        public void setResultAction(String resultAction) {
            mResultAction = resultAction;
        }

        @Override
        public void setErrorAction(String errorAction) {
            mErrorAction = errorAction;
        }

        @Override
        public void setParams(Object params) {
            // The params must be a Parameter, because the cast throws a ClassCastException for any
            // other type.
            mLoaderParams = (Parameter) params;
        }
    }
}
