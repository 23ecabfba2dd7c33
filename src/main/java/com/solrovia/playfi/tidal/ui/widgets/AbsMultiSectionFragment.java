/*
 * Turns a SearchResults into a sectioned Tidal list of headers, result rows and "More" footers,
 * sends taps out as local broadcasts or starts playback, and loads results through the nested
 * AsyncLoaderTask. onAttach caches the singletons and the "More" label, and setParameter and the
 * playback code rely on them. A success broadcast carries the results under "ResultSet", which
 * readResultSetFromIntent stores in resultSet. setParameter then builds rows in an order chosen by
 * the subclass's getFragmentType. Each row's data object decides what onItemActivated does.
 * resultSet and playTrackTask are shared between building, tapping and reloading.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.ImageUrls;
import com.solrovia.playfi.sdk.tidal.Listener;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.tasks.PlayTrackTask;
import com.solrovia.playfi.tidal.ui.DurationFormatter;
import com.solrovia.playfi.tidal.ui.listeners.PlayTrackCallback;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the fragment type and the intents for each "More" footer; the list, playback,
 * player-listener and loader wiring are all handled here.
 */
public abstract class AbsMultiSectionFragment extends TrackMenuFragment implements PlayerStateListener, Listener, PlayTrackCallback, SearchResultsProvider, AsyncTaskExecutorService.TaskExecutor {

    /**
     * Ordinals of these constants are the view-type ids stored on ListItems. TYPE_INVALID must
     * stay last, because its ordinal is the view-type count.
     */
    enum ItemViewType {
        TYPE_ARTIST,
        TYPE_HEADER,
        TYPE_TRACK,
        TYPE_PLAYLIST,
        TYPE_ALBUM,
        TYPE_SEE_ALL_FOOTER,
        TYPE_PREDICTIVE,
        TYPE_INVALID
    }

    /**
     * Selects the header string and the "More" marker class that buildAlbumItems uses for each of
     * the three album sections an artist page shows.
     */
    enum AlbumSectionType {
        TYPE_ALBUM,
        TYPE_EP_AND_SINGLES,
        TYPE_APPEARS_ON,
    }

    /**
     * Returned by subclasses. It decides the section order in setParameter and whether rows are
     * plain text (TYPE_PREDICTIVE). TYPE_SEARCH and TYPE_PREDICTIVE also force tracks to be
     * streamable.
     */
    public enum FragmentType {
        TYPE_WHATS_NEW,
        TYPE_GENRE,
        TYPE_SEARCH,
        TYPE_PREDICTIVE,
        TYPE_ARTIST
    };

    /**
     * Set in onAttach to the shared client. startTrack reads its current track, and
     * AsyncLoaderTask receives the same instance through getTaskKey.
     */
    protected TidalApiClient tidalManager;
    /**
     * Current results. readResultSetFromIntent and restoreResultSet replace it, and startTrack and
     * onReloadRequested read its tracks without a null check.
     */
    protected SearchResults resultSet;
    private ApplicationSingleton appController;
    private PlayerManager playbackNotifier;
    /**
     * Zone used when registering in onResume, kept so onPause removes the listener from that same
     * zone even if the current zone changed meanwhile.
     */
    private ControllerEnums.ZoneType listenerZone;
    /**
     * Set true when onReloadRequested starts a paged fetch, and false when that fetch is
     * cancelled.
     */
    protected boolean incrementalLoading;
    /**
     * While non-null, startPlayback starts nothing new; only onReloadRequested clears it.
     */
    private PlayTrackTask playTrackTask;
    /**
     * Cached in onAttach. Every "More" footer built by the build methods uses it as its title.
     */
    private String moreLabel;

    abstract protected FragmentType getFragmentType();

    abstract protected Intent createTracksIntent();

    abstract protected Intent createAlbumsIntent();

    abstract protected Intent createEpsAndSinglesIntent();

    abstract protected Intent createAppearsOnIntent();

    abstract protected Intent createPlaylistsIntent();

    abstract protected Intent createArtistsIntent();

    @Override
    protected int getViewTypeCount() {
        // Yields 7, the count of constants before TYPE_INVALID, which covers ordinals 0 to 6 used
        // by the rows built here.
        return ItemViewType.TYPE_INVALID.ordinal();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated without a parent and then cast, so the layout's root must be a TextView.
        View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Tidal_No_Tracks_Found);

        return emptyView;
    }

    @Override
    protected int getSelectedPosition() {
        return -1;
    }

    @Override
    protected int getListMode() {
        return 3;
    }

    @Override
    protected Object getResultData() {
        return resultSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // These references must be set before onResume registers the player listener and before
        // startTrack reads the current zone and track.
        playbackNotifier = PlayerManager.getInstance();
        appController = ApplicationSingleton.getInstance();
        tidalManager = TidalApiClient.getInstance();
        // Read once here so the build methods do not look it up for every footer.
        moreLabel = getResources().getString(R.string.Tidal_More);
    }


    @Override
    protected Drawable getBackIcon() {
        // Combines the back arrow with the main icon of the current theme.
        TypedValue outValue = new TypedValue();
        // resolveRefs is true, so resourceId ends up as the final drawable id of ab_main_icon in
        // the host activity's theme. That id is drawn together with the small back arrow.
        getHostActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, outValue, true);

        int resId = outValue.resourceId;
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, resId);
    }

    @Override
    protected void sendLoadFailureBroadcast(Intent intent) {
        // The action is set on the caller's intent, so any extras the caller added travel with the
        // failure broadcast.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int readResultSetFromIntent(Intent intent) {
        // The key matches the extra written by AsyncLoaderTask.handleResult. A missing extra
        // leaves resultSet null and reports a count of 0.
        resultSet = (SearchResults) intent.getSerializableExtra("ResultSet");
        return resultSet != null ? resultSet.getTotalCount() : 0;
    }

    @Override
    protected void saveResultSet(Bundle outState, String extra) {
        // SearchResults goes into the bundle as a Serializable. restoreResultSet reads it back
        // under the same key, and the result may be null if nothing was saved.
        outState.putSerializable(extra, resultSet);
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String extra) {
        resultSet = (SearchResults) savedInstanceState.getSerializable(extra);
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        // True only for a track row whose id equals the Tidal track now playing or paused in the
        // current zone. Every header, album, artist, playlist and footer row returns false.
        boolean isTrackItem = (item.getData() != null) && (item.getData() instanceof TrackItem);
        if (isTrackItem && (PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) &&
                PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.TIDAL_MEDIA &&
                TidalApiClient.getInstance().getCurrentTrack() != null) {
            // The row keeps its id as a string, so it is parsed here. For example, "12345" matches
            // a current track with id 12345, and a non-numeric id throws NumberFormatException.
            return Integer.valueOf(((TrackItem) item.getData()).getId()) == TidalApiClient.getInstance().getCurrentTrack().getId();
        }
        return false;
    }

    @Override
    protected List<ListItem> setParameter(Object holder) {
        ArrayList<ListItem> items = new ArrayList<>();

        // A null holder yields an empty list, and so does a fragment type that no case handles.
        if (holder != null) {
            SearchResults resultSet = (SearchResults) holder;

            com.solrovia.playfi.sdk.tidal.AlbumResultSet albums = resultSet.albums;
            com.solrovia.playfi.sdk.tidal.AlbumResultSet epsAndSingles = resultSet.secondAlbums;
            com.solrovia.playfi.sdk.tidal.AlbumResultSet appearsOn = resultSet.thirdAlbums;
            TrackResultSet tracks = resultSet.tracks;
            PlaylistResultSet playlists = resultSet.playlists;
            ArtistResultSet artists = resultSet.artists;

            FragmentType fragmentType = getFragmentType();

            // Each section builder returns an empty list when its result set or array is null, so
            // missing sections simply drop out. For example, TYPE_SEARCH with only albums and
            // tracks gives the Albums section followed by the Tracks section.
            switch (fragmentType) {
                case TYPE_WHATS_NEW:
                case TYPE_GENRE:
                    items.addAll(buildPlaylistItems(playlists));
                    items.addAll(buildAlbumItems(albums, AlbumSectionType.TYPE_ALBUM));
                    items.addAll(buildTrackItems(tracks));
                    break;
                case TYPE_SEARCH:
                case TYPE_PREDICTIVE:
                    items.addAll(buildArtistItems(artists));
                    items.addAll(buildAlbumItems(albums, AlbumSectionType.TYPE_ALBUM));
                    items.addAll(buildTrackItems(tracks));
                    items.addAll(buildPlaylistItems(playlists));
                    break;
                case TYPE_ARTIST:
                    items.addAll(buildTrackItems(tracks));
                    items.addAll(buildAlbumItems(albums, AlbumSectionType.TYPE_ALBUM));
                    items.addAll(buildAlbumItems(epsAndSingles, AlbumSectionType.TYPE_EP_AND_SINGLES));
                    items.addAll(buildAlbumItems(appearsOn, AlbumSectionType.TYPE_APPEARS_ON));
                    break;
            }
        }
        return items;
    }

    /**
     * Adds the header only before the first album, so an empty array adds no header. The "More"
     * footer goes right after the third row when more exist, and any later albums follow the
     * footer. For example, 5 albums returned out of 10 total gives: header, a1, a2, a3, More, a4,
     * a5.
     */
    private ArrayList<ListItem> buildAlbumItems(com.solrovia.playfi.sdk.tidal.AlbumResultSet albums, AlbumSectionType albumSectionType) {
        ArrayList<ListItem> items = new ArrayList<>();
        if (albums == null || albums.getAlbums() == null)
            return items;

        boolean addedHeader = false;
        boolean addedSeeAll = false;
        int itemCount = 0;
        FragmentType fragmentType = getFragmentType();

        for (com.solrovia.playfi.sdk.tidal.Album t : albums.getAlbums()) {
            if (!addedHeader) {
                ListItem albumListHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ItemViewType.TYPE_HEADER.ordinal());
                albumListHeader.setSelectable(false);

                int resId = -1;

                switch (albumSectionType) {
                    case TYPE_ALBUM:
                        resId = R.string.Albums;
                        break;
                    case TYPE_EP_AND_SINGLES:
                        resId = R.string.Tidal_EP_and_Singles;
                        break;
                    case TYPE_APPEARS_ON:
                        resId = R.string.Tidal_Appears_On;
                        break;
                }

                albumListHeader.setTitle(getResources().getString(resId).toUpperCase(Locale.getDefault()));
                items.add(albumListHeader);
                addedHeader = true;
            }

            String albumArtistName = t.getArtist().getName();
            // Ids become strings for TrackAlbumItem, and onItemActivated parses them back with
            // Long.valueOf when opening the album.
            String albumArtistId = String.valueOf(t.getArtist().getId());
            String albumId = String.valueOf(t.getId());
            String albumTitle = t.getName();
            String albumImgUrl = ImageUrls.buildImageUrl(t.getCover(), ImageUrls.ImageType.TYPE_ALBUM, ImageUrls.ImageSize.SIZE_SMALL);

            AppLogger.debug(logTag, " Album id = " + albumId + " \t AlbumImageURl = " + albumImgUrl);

            final ListItem listItem;

            // Predictive rows are plain text with no art, subtitle or context menu, though they
            // still carry the same data object, so tapping still opens the album.
            if (fragmentType == FragmentType.TYPE_PREDICTIVE) {
                listItem = new ListItem(ListItemType.LIST_ITEM_TEXT, ItemViewType.TYPE_PREDICTIVE.ordinal());
            } else {
                listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemViewType.TYPE_ALBUM.ordinal());
                listItem.setContextMenuResId(R.menu.tidal_album_list_item_menu);
                listItem.setSubtitle(albumArtistName);
                listItem.setImageUrl(albumImgUrl);
            }

            listItem.setThemeResId(R.style.Theme_Tidal);
            listItem.setTitle(albumTitle);
            listItem.setData(new TrackMenuFragment.TrackAlbumItem(albumId, albumTitle, albumArtistId, albumArtistName, albumImgUrl));
            items.add(listItem);

            itemCount++;

            // The check runs after each row but can pass only once, when itemCount reaches 3.
            // Predictive lists never get a footer, and with 3 returned and a total of 3 no footer
            // is added.
            if (!addedSeeAll && itemCount == 3 && albums.getTotalNumberOfItems() > itemCount && fragmentType != FragmentType.TYPE_PREDICTIVE) {
                ListItem seeAllItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ItemViewType.TYPE_SEE_ALL_FOOTER.ordinal());
                seeAllItem.setThemeResId(R.style.Theme_Tidal_SeeAll);
                seeAllItem.setTitle(moreLabel);
                seeAllItem.setIconResId(R.drawable.beats_see_all_chevron);
                switch (albumSectionType) {
                    case TYPE_ALBUM:
                        seeAllItem.setData(new SeeAllAlbums());
                        break;
                    case TYPE_EP_AND_SINGLES:
                        seeAllItem.setData(new SeeAllEpsAndSingles());
                        break;
                    case TYPE_APPEARS_ON:
                        seeAllItem.setData(new SeeAllAppearsOn());
                        break;
                }
                items.add(seeAllItem);
                addedSeeAll = true;
            }
        }

        return items;
    }

    private ArrayList<ListItem> buildArtistItems(ArtistResultSet artists) {
        ArrayList<ListItem> items = new ArrayList<>();
        if (artists == null || artists.getArtists() == null)
            return items;

        boolean addedHeader = false;
        boolean addedSeeAll = false;
        int itemCount = 0;
        FragmentType fragmentType = getFragmentType();

        // Same layout rule as albums: header before the first artist, and "More" after the third
        // when the total is larger.
        for (Artist a : artists.getArtists()) {
            if (!addedHeader) {
                ListItem artistsListHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ItemViewType.TYPE_HEADER.ordinal());
                artistsListHeader.setSelectable(false);
                artistsListHeader.setTitle(getResources().getString(R.string.Tidal_Artists).toUpperCase(Locale.getDefault()));
                items.add(artistsListHeader);
                addedHeader = true;
            }

            String albumArtistName = a.getName();
            // String id for TrackArtistItem, which onItemActivated parses back with Long.valueOf.
            String albumArtistId = "" + a.getId();
            String albumArtistImgUrl = ImageUrls.buildImageUrl(a.getPicture(), ImageUrls.ImageType.TYPE_ARTIST, ImageUrls.ImageSize.SIZE_SMALL);

            final ListItem listItem;

            if (fragmentType == FragmentType.TYPE_PREDICTIVE) {
                listItem = new ListItem(ListItemType.LIST_ITEM_TEXT, ItemViewType.TYPE_PREDICTIVE.ordinal());
                listItem.setThemeResId(R.style.Theme_Tidal);
            } else {
                listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU, ItemViewType.TYPE_ARTIST.ordinal());
                // Non-predictive artist rows use the artist theme, the artist context menu and the
                // artist default art, unlike the compact predictive text row.
                listItem.setThemeResId(R.style.Theme_Tidal_Artist);
                listItem.setContextMenuResId(R.menu.tidal_artist_list_item_menu);
                listItem.setDefaultArtResId(R.drawable.tidal_default_art_artist);
                listItem.setImageUrl(albumArtistImgUrl);
            }

            listItem.setTitle(albumArtistName);
            listItem.setData(new TrackMenuFragment.TrackArtistItem(albumArtistName, albumArtistId, albumArtistImgUrl));
            items.add(listItem);

            itemCount++;

            // The artist footer uses the artist "More" theme and carries a SeeAllArtists marker,
            // which onItemActivated turns into createArtistsIntent.
            if (!addedSeeAll && itemCount == 3 && artists.getTotalNumberOfItems() > itemCount && fragmentType != FragmentType.TYPE_PREDICTIVE) {
                ListItem seeAllItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ItemViewType.TYPE_SEE_ALL_FOOTER.ordinal());
                seeAllItem.setThemeResId(R.style.Theme_Tidal_SeeAll_Artist);
                seeAllItem.setTitle(moreLabel);
                seeAllItem.setIconResId(R.drawable.beats_see_all_chevron);
                seeAllItem.setData(new SeeAllArtists());
                items.add(seeAllItem);
                addedSeeAll = true;
            }
        }

        return items;
    }

    private ArrayList<ListItem> buildPlaylistItems(PlaylistResultSet playlists) {
        ArrayList<ListItem> items = new ArrayList<>();
        if (playlists == null || playlists.getPlaylists() == null)
            return items;

        boolean addedHeader = false;
        boolean addedSeeAll = false;
        int itemCount = 0;
        FragmentType fragmentType = getFragmentType();

        for (Playlist p : playlists.getPlaylists()) {
            if (!addedHeader) {
                ListItem playlistHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ItemViewType.TYPE_HEADER.ordinal());
                playlistHeader.setSelectable(false);
                playlistHeader.setTitle(getResources().getString(R.string.Tidal_Playlists).toUpperCase(Locale.getDefault()));
                items.add(playlistHeader);
                addedHeader = true;
            }

            String playlistTitle = p.getTitle();
            long duration = p.getDuration();
            int totalTracks = p.getNumberOfTracks();
            int playlistId = p.getId();
            String playlistGuid = p.getUuid();
            String etag = p.getETag();
            // Stays empty rather than null when the playlist has no image, so the row and
            // TrackPlaylistItem always get a string.
            String playlistImgUrl = "";
            if (p.getImage() != null) {
                // Playlists request the large image size, while albums, artists and tracks request
                // the small one.
                playlistImgUrl = ImageUrls.buildImageUrl(p.getImage(), ImageUrls.ImageType.TYPE_PLAYLIST, ImageUrls.ImageSize.SIZE_LARGE);
            }

            final ListItem listItem;

            // If a playlist item is being displayed as a result of search or prediction, show only the playlist title row.
            // In other cases, also show the track count row.
            if (fragmentType == FragmentType.TYPE_PREDICTIVE) {
                listItem = new ListItem(ListItemType.LIST_ITEM_TEXT, ItemViewType.TYPE_PREDICTIVE.ordinal());
            } else if (fragmentType == FragmentType.TYPE_SEARCH) {
                listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU, ItemViewType.TYPE_PLAYLIST.ordinal());
                listItem.setThemeResId(R.style.Theme_Tidal_Playlist);
                listItem.setContextMenuResId(R.menu.tidal_playlist_list_item_menu);
                listItem.setDefaultArtResId(R.drawable.tidal_default_art_playlist);
                listItem.setImageUrl(playlistImgUrl);
            } else {
                listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemViewType.TYPE_PLAYLIST.ordinal());
                listItem.setThemeResId(R.style.Theme_Tidal_Playlist);
                // The quantity picks the plural form, and the format receives the track count
                // followed by the formatted duration.
                String durationAndTracks = getResources().getQuantityString(R.plurals.Tidal_Playlist_Tracks, totalTracks, totalTracks, DurationFormatter.formatDuration(duration));
                listItem.setSubtitle(durationAndTracks);
                listItem.setContextMenuResId(R.menu.tidal_playlist_list_item_menu);
                listItem.setDefaultArtResId(R.drawable.tidal_default_art_playlist);
                listItem.setImageUrl(playlistImgUrl);
            }

            listItem.setTitle(playlistTitle);
            // Both the numeric id, as a string, and the uuid are stored. onItemActivated sends
            // whatever getPlaylistId returns as the playlist_uuid extra.
            listItem.setData(new TrackMenuFragment.TrackPlaylistItem(playlistTitle, "" + playlistId, playlistImgUrl, playlistGuid, etag));
            items.add(listItem);

            itemCount++;

            // Playlist footers reuse the artist "More" theme, and the playlist section follows the
            // same rule of one footer after the third row.
            if (!addedSeeAll && itemCount == 3 && playlists.getTotalNumberOfItems() > itemCount && fragmentType != FragmentType.TYPE_PREDICTIVE) {
                ListItem seeAllItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ItemViewType.TYPE_SEE_ALL_FOOTER.ordinal());
                seeAllItem.setThemeResId(R.style.Theme_Tidal_SeeAll_Artist);
                seeAllItem.setTitle(moreLabel);
                seeAllItem.setIconResId(R.drawable.beats_see_all_chevron);
                seeAllItem.setData(new SeeAllPlaylists());
                items.add(seeAllItem);
                addedSeeAll = true;
            }
        }

        return items;
    }

    private ArrayList<ListItem> buildTrackItems(TrackResultSet tracks) {
        ArrayList<ListItem> items = new ArrayList<>();
        if (tracks == null || tracks.getTracks() == null)
            return items;

        boolean addedHeader = false, addedSeeAll = false;
        int count = 0;
        FragmentType fragmentType = getFragmentType();

        for (Track t : tracks.getTracks()) {

            if (!addedHeader) {
                ListItem tracksListHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ItemViewType.TYPE_HEADER.ordinal());
                tracksListHeader.setSelectable(false);
                tracksListHeader.setTitle(getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault()));
                items.add(tracksListHeader);
                addedHeader = true;
            }

            String trackTitle = t.getTitle();
            long tidalId = t.getId();
            // Search and predictive results are always treated as streamable. Other lists use the
            // track's own flag.
            boolean allowStreaming = fragmentType == FragmentType.TYPE_PREDICTIVE || fragmentType == FragmentType.TYPE_SEARCH || t.isAllowStreaming();

            Artist artist = t.getArtist();
            Album album = t.getAlbum();

            String trackArtist = (artist != null) ? artist.getName() : "";
            String trackAlbum = (album != null) ? album.getName() : "";
            // A missing album or artist gives id 0, which becomes the string "0" in TrackItem, and
            // empty name and image strings.
            long albumTidalId = (album != null) ? album.getId() : 0;
            long artistTidalId = (artist != null) ? artist.getId() : 0;
            String trackImgUrl = (album != null) ? ImageUrls.buildImageUrl(album.getCover(), ImageUrls.ImageType.TYPE_ALBUM, ImageUrls.ImageSize.SIZE_SMALL) : "";

            final ListItem listItem;
            if (fragmentType == FragmentType.TYPE_PREDICTIVE) {
                listItem = new ListItem(ListItemType.LIST_ITEM_TEXT, ItemViewType.TYPE_PREDICTIVE.ordinal());
                listItem.setThemeResId(R.style.Theme_Tidal);
            } else {
                listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU, ItemViewType.TYPE_TRACK.ordinal());
                listItem.setThemeResId(R.style.Theme_Tidal);
                listItem.setSubtitle(trackArtist);
                // A non-streamable track is both greyed out and locked, and onItemActivated
                // ignores taps on it.
                listItem.setGreyedOut(!allowStreaming);
                listItem.setLocked(!allowStreaming);
                listItem.setContextMenuResId(R.menu.tidal_track_list_item_menu);
                listItem.setImageUrl(trackImgUrl);
            }
            listItem.setTitle(trackTitle);
            final TrackItem trackItem = new TrackItem(trackTitle, "" + tidalId, trackArtist, trackAlbum, allowStreaming, "" + albumTidalId, "" + artistTidalId, trackImgUrl);
            // Position counts track rows only, starting at 0. Headers and footers are skipped, so
            // the fourth track row has position 3. startTrack uses it as the index into
            // resultSet's track array.
            trackItem.setPosition(count);
            listItem.setData(trackItem);
            items.add(listItem);

            count++;

            // The track footer carries a SeeAllTracks marker, which onItemActivated turns into
            // createTracksIntent.
            if (!addedSeeAll && count == 3 && tracks.getTotalNumberOfItems() > count && fragmentType != FragmentType.TYPE_PREDICTIVE) {
                ListItem seeAllItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ItemViewType.TYPE_SEE_ALL_FOOTER.ordinal());
                seeAllItem.setThemeResId(R.style.Theme_Tidal_SeeAll);
                seeAllItem.setTitle(moreLabel);
                seeAllItem.setIconResId(R.drawable.beats_see_all_chevron);
                seeAllItem.setData(new SeeAllTracks());
                items.add(seeAllItem);
                addedSeeAll = true;
            }
        }

        return items;
    }

    /**
     * Marker types: these have no members, and onItemActivated uses only their runtime type to
     * choose which subclass intent to build.
     */
    private class SeeAllTracks {
    }

    private class SeeAllArtists {
    }

    private class SeeAllAlbums {
    }

    private class SeeAllEpsAndSingles {
    }

    private class SeeAllAppearsOn {
    }

    private class SeeAllPlaylists {
    }

    @Override
    protected void onItemActivated(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // Stays null for the track branch and for data types not listed, so those taps send no
        // broadcast.
        Intent intent = null;

        Object tag = item.getData();
        if (tag instanceof TrackAlbumItem) {
            TrackAlbumItem albumItem = (TrackAlbumItem) tag;
            intent = new Intent();
            // The album id travels as a Long while the artist id stays a String. A receiver must
            // read each extra with the matching type.
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_id", Long.valueOf(albumItem.id));
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url", albumItem.pictureUrl);
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_name", albumItem.name);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", albumItem.artistId);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", albumItem.albumArtist);
            intent.setAction("com.solrovia.playfi.tidal.album_contents_fragment");
        } else if (tag instanceof TrackPlaylistItem) {
            TrackPlaylistItem playlistItem = (TrackPlaylistItem) tag;
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistItem.getPlaylistId());
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistItem.getName());
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_image_url", playlistItem.getPictureUrl());
            intent.setAction("com.solrovia.playfi.tidal.playlist_contents_fragment");
        } else if (tag instanceof TrackArtistItem) {
            TrackArtistItem artistItem = (TrackArtistItem) tag;
            intent = new Intent();
            // The artist id is sent as a Long parsed from the stored string.
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(artistItem.id));
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistItem.getName());
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistItem.getPictureUrl());
            intent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
        } else if (tag instanceof TrackItem) {
            TrackItem trackItem = (TrackItem) tag;
            // Playback starts only when isStreamable() is true for the tapped track. Otherwise the
            // tap is ignored.
            if (trackItem.isStreamable()) {
                // Playback uses the track's index within the track array, not the list row
                // position passed into this method.
                startTrack(trackItem.getPosition(), item);
            } else {
                return;
            }
        } else if (tag instanceof SeeAllTracks) {
            intent = createTracksIntent();
        } else if (tag instanceof SeeAllArtists) {
            intent = createArtistsIntent();
        } else if (tag instanceof SeeAllAlbums) {
            intent = createAlbumsIntent();
        } else if (tag instanceof SeeAllPlaylists) {
            intent = createPlaylistsIntent();
        } else if (tag instanceof SeeAllAppearsOn) {
            intent = createAppearsOnIntent();
        } else if (tag instanceof SeeAllEpsAndSingles) {
            intent = createEpsAndSinglesIntent();
        }

        // One local broadcast per navigation tap. The receiving side routes it by the action set
        // above, or by whatever action the subclass intent carries.
        if (intent != null) {
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * item must hold a TrackItem, or the cast fails. The same playing-track test as isItemEnabled
     * decides between starting playback and opening Now Playing.
     */
    protected void startTrack(int position, ListItem item) {
        // Begin playback of the result's tracks unless the selected track is already playing.
        PlayerManager mPlayerNotifier = PlayerManager.getInstance();
        TrackItem firstTrack = (TrackItem) item.getData();

        // For example, tapping track id "777" while Tidal track 777 is paused in the current zone
        // selects Now Playing instead of restarting it.
        boolean selectingAlreadyPlayingTrack = ((mPlayerNotifier.isPlaying(appController.getCurrentZone()) ||
                mPlayerNotifier.isPaused(appController.getCurrentZone())) && mPlayerNotifier.getMediaType(appController.getCurrentZone()) == PlayerTypes.MediaType.TIDAL_MEDIA) &&
                tidalManager.getCurrentTrack() != null &&
                tidalManager.getCurrentTrack().getId() == Integer.valueOf(firstTrack.id);

        AppLogger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTrackTask);

        FragmentType fragmentType = getFragmentType();

        if (!selectingAlreadyPlayingTrack) {
            // Search and predictive results are playable regardless of their streaming flag.
            if (fragmentType == FragmentType.TYPE_PREDICTIVE || fragmentType == FragmentType.TYPE_SEARCH) {
                // This changes the Track objects inside resultSet itself, so the streaming
                // override stays on them after this call.
                for (Track track : resultSet.tracks.getTracks()) {
                    track.setAllowStreaming(true);
                }
            }
            // Start playing the list of tracks with the selected track being the current track
            startPlayback(new ArrayList<>(Arrays.asList(resultSet.tracks.getTracks())), position);
        } else
            showNowPlaying();
    }

    private void startPlayback(List<Track> trackList, int position) {
        // Only the first call builds and runs a task. Later taps do nothing until
        // onReloadRequested clears the field. This fragment is passed as the task's callback.
        if (playTrackTask == null) {
            playTrackTask = new PlayTrackTask(trackList, getLocalBroadcastManager(), this);
            playTrackTask.executeTask(position);
        }
    }

    @Override
    public void onReloadRequested() {
        // Clears the task so the next tap can start playback again.
        playTrackTask = null;
        incrementalLoading = true;
        int previousItems = resultSet.getTracks().getTracks().length;
        // Asks for the next page, starting after the tracks already held, 50 at a time. For
        // example, with 50 tracks loaded this is executeTask(50, 50). resultSet and its tracks
        // must be non-null here.
        executeTask(previousItems, 50);

        // Registers as a Tidal client listener after the page request is made.
        tidalManager.registerListener(this);
    }

    private void showNowPlaying() {
        Intent intent = new Intent();
        // Sent when the tapped track is already the current one, instead of queueing playback
        // again.
        intent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        // The zone is captured at resume and reused at pause, so the add and remove calls always
        // pair up.
        listenerZone = appController.getCurrentZone();
        playbackNotifier.addListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        playbackNotifier.removeListener(this, listenerZone);
    }

    @Override
    public void onPlaybackEvent(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        // Events from other zones or non-Tidal media are ignored. Only a Tidal PLAY_STARTED in the
        // current zone hides the progress indicator.
        if (zone == appController.getCurrentZone()) {
            if (mediaType == PlayerTypes.MediaType.TIDAL_MEDIA) {
                if (playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) setProgressVisible(false);
            }
        }
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    @Override
    protected Object getTaskKey() {
        // The client singleton serves as the task key. AsyncLoaderTask.setTidalManager accepts an
        // object only when it is a TidalApiClient.
        return TidalApiClient.getInstance();
    }

    @Override
    protected Object getTaskArgument() {
        // The fragment itself is passed as the search parameter for the loader, and is the
        // provider that the loader asks.
        SearchParameter params = new SearchParameter();
        // The parameter is this fragment and not a Bundle. For loads that receive this argument
        // unchanged, handleResult takes its non-incremental branch and reports NoMoreData as true.
        params.setParameter(this);
        params.setSearchProvider(this);
        return params;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskExecutor getExecutor() {
        return this;
    }

    @Override
    public boolean onIncrementalLoadFailure(String tag, Intent errorIntent) {
        AppLogger.error(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String tag, Object data, Intent successIntent, boolean noMoreData) {
        AppLogger.error(getLogTag(), "onIncrementalLoadSuccess");
        int previousItems = 0;

        if (data != null && data instanceof SearchResults) {

            if (((SearchResults) data).getTracks() != null && ((SearchResults) data).getTracks().getTracks() != null) {

                Track[] tracks = ((SearchResults) data).getTracks().getTracks();

                FragmentType fragmentType = getFragmentType();

                // Pages loaded for search or prediction get the same streaming override as the
                // first page in startTrack.
                if (fragmentType == FragmentType.TYPE_PREDICTIVE || fragmentType == FragmentType.TYPE_SEARCH) {
                    for (Track track : tracks) {
                        track.setAllowStreaming(true);
                    }
                }

                TidalApiClient.getInstance().appendTracks(Arrays.asList(tracks), false, true);

                previousItems = tracks.length;
            }

        }

        return previousItems;
    }

    @Override
    public void onIncrementalLoadCanceled(String tag) {
        AppLogger.error(getLogTag(), "onIncrementalLoadCanceled");
        incrementalLoading = false;
    }

    @Override
    public void onFinished() {
        // Rebuilds the list, which runs setParameter again on the current results.
        refreshList();
    }

    /**
     * Loader configured through the LoaderCallbacks setters before it runs. doInBackground fetches
     * one page through the search provider, and onPostExecute broadcasts either the results or an
     * error code. loaderArgs, tidalManagerRef and broadcastManager must all be set first, or the
     * fetch or broadcast dereferences null.
     */
    public static class AsyncLoaderTask extends BackgroundTask implements LoaderCallbacks {

        private SearchResults result;
        private int offset;
        private int limit;
        private TidalApiClient tidalManagerRef;
        private LocalBroadcastManager broadcastManager;
        private String successAction;
        private String errorAction;
        private SearchParameter loaderArgs;
        private com.solrovia.playfi.sdk.tidal.Error error;

        @Override
        protected void onPostExecute(Object resultCode) {
            handleResult((TidalResultCode) resultCode);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params are passed through, but fetchResults ignores them; offset, limit and
            // arguments come from the setters.
            return fetchResults((Void[]) params);
        }

        protected TidalResultCode fetchResults(Void... voids) {
            TidalResultCode savedResultCode = TidalResultCode.SUCCESS;
            try {
                // The fragment acts as the provider and performs the real query. A TidalException
                // keeps result unchanged and turns the exception's code into the returned status,
                // while other exceptions are not caught.
                result = loaderArgs.getSearchProvider().fetchSearchResults(tidalManagerRef, limit, offset, loaderArgs.getParameter());
            } catch (TidalException e) {
                savedResultCode = e.getErrorEnum();
                error = e.getError();
            }

            return savedResultCode;
        }

        protected void handleResult(TidalResultCode resultCode) {
            // Only SUCCESS broadcasts results. Any other code sends the error action with that
            // code.
            if (resultCode == TidalResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", result);

                // There are no more results to incrementally fetch if one/more of
                // the following statements are true...
                // 1. we are not doing an incremental load.
                // 2. the total number of tracks returned is 0.
                // 3. the total number of tracks returned matches the total number
                //    of tracks available.
                boolean noMoreData = false;
                // Incremental only when the parameter is a Bundle whose is_incremental_execution
                // flag is true. Every other case reports no more data.
                if (loaderArgs.getParameter() instanceof Bundle && ((Bundle) loaderArgs.getParameter()).getBoolean("is_incremental_execution", false)) {
                    Track[] tracks = result.getTracks().getTracks();
                    int count = (tracks != null) ? tracks.length : 0;
                    // For example, offset 50 with 50 tracks and a total of 100 ends paging, while
                    // offset 0 with 50 tracks and a total of 120 does not. A page with 0 tracks
                    // also ends paging even when the sum falls short.
                    if (result.getTracks().getOffset() + count == result.getTracks().getTotalNumberOfItems()) {
                        noMoreData = true;
                    } else if (count == 0) {
                        noMoreData = true;
                    }
                } else {
                    noMoreData = true;
                }
                intent.putExtra("NoMoreData", noMoreData);
                broadcastManager.sendBroadcast(intent);

            } else {
                Intent intent = new Intent();
                intent.setAction(errorAction);
                // The TidalResultCode enum goes into the intent as a Serializable extra.
                intent.putExtra("error_code", resultCode);
                broadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        public void setTidalManager(Object object) {
            // Objects of any other type are ignored and leave the previous reference in place.
            if (object instanceof TidalApiClient) {
                tidalManagerRef = (TidalApiClient) object;
            }
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public void setLimit(int limit) {
            this.limit = limit;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager localBroadcastManager) {
            // A null manager is ignored, so an earlier non-null one is kept.
            if (localBroadcastManager != null) {
                broadcastManager = localBroadcastManager;
            }
        }

        @Override
        public void setSuccessAction(String intentAction) {
            successAction = intentAction;
        }

        @Override
        public void setErrorAction(String intentAction) {
            errorAction = intentAction;
        }

        @Override
        public void setLoaderArgs(Object object) {
            // getTaskArgument supplies a SearchParameter. Any other type fails this cast with a
            // ClassCastException.
            loaderArgs = (SearchParameter) object;
        }
    }

}
