/*
 * Shows several result sections on one screen, each limited to getPageSize rows, and builds the
 * "See all" intents for them. The arguments choose the kind of screen in getFragmentType, with
 * this precedence: artist id, then query (predictive or submitted), then genre, else What's New.
 * fetchSearchResults and getTitleText both switch on that kind. Each instance gets its own load
 * action names from a static counter, so its success and failure results do not mix with another
 * instance's. editorialPath and editorialType are static, so the whole-list fragments resolve the
 * same editorial list from the same arguments.
 */
package com.solrovia.playfi.tidal.ui.screens;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.AlbumFilter;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.SearchAutoCompleteResultSet;
import com.solrovia.playfi.sdk.tidal.SearchItem;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.tidal.ui.widgets.SearchResults;
import com.solrovia.pr5utility.R;

/**
 * A screen of sections, each with its first rows and "More": What's New, a genre's or a mood's
 * lists (playlists, albums, tracks), search results and the names that the typed text begins
 * (artists, albums, tracks, playlists), or an artist's page (top tracks, albums, EPs and singles,
 * appears on). Its arguments tell which; "More" opens the whole list with the same arguments.
 */
public class TidalSectionsFragment extends AbsMultiSectionFragment {

    /**
     * Argument keys; the artist name key used for the title is a separate literal below.
     */
    private static final String ARTIST_ID = "com.solrovia.playfi.tidal.extra.artist_id";
    private static final String GENRE = "com.solrovia.playfi.tidal.extra.genre_object";

    /**
     * What's New, an artist's page, the typed text's names and a submitted search are all screens of
     * this class: each hears only its own loads.
     */
    private static int screens;
    /**
     * Each new instance takes the next counter value; for example, the first becomes
     * "...TidalSectionsFragment.1" and the second "...TidalSectionsFragment.2".
     */
    private final String loadAction = getClass().getName() + "." + (++screens);

    @Override
    protected String getTaskSource() {
        // The load success action is derived from loadAction, so it is unique to this instance.
        return loadAction + ".load_success";
    }

    @Override
    protected String getTaskFilter() {
        // The matching failure action is derived from the same per-instance prefix.
        return loadAction + ".load_failure";
    }

    private Bundle args() {
        // Without arguments an empty bundle is used, which getFragmentType treats as What's New.
        return getArguments() != null ? getArguments() : new Bundle();
    }

    /** The path of the editorial list that the arguments name: a genre's or mood's, else What's New. */
    static String editorialPath(Bundle args) {
        // With no genre in the arguments the path is "new", the What's New list.
        Genre genre = (Genre) args.getSerializable(GENRE);
        return genre != null ? genre.getPath() : "new";
    }

    static SearchItem editorialType(Bundle args) {
        SearchItem type = (SearchItem) args.getSerializable(TidalActivity.EXTRA_TYPE);
        // The type is used only together with a genre; for example, a genre with no type, or a
        // type with no genre, both give FEATURED.
        return args.containsKey(GENRE) && type != null ? type : SearchItem.FEATURED;
    }

    @Override
    protected FragmentType getFragmentType() {
        Bundle args = args();
        // The artist id is checked first, so an artist screen stays an artist screen even if its
        // arguments also carry a query or a genre.
        if (args.containsKey(ARTIST_ID)) {
            return FragmentType.TYPE_ARTIST;
        } else if (args.containsKey(TidalActivity.EXTRA_QUERY)) {
            // Predictive only when the list value equals LIST_PREDICTIVE; a null list, as a
            // submitted search passes, gives TYPE_SEARCH.
            return TidalActivity.LIST_PREDICTIVE.equals(args.getString(TidalActivity.EXTRA_LIST)) ? FragmentType.TYPE_PREDICTIVE : FragmentType.TYPE_SEARCH;
        }
        return args.containsKey(GENRE) ? FragmentType.TYPE_GENRE : FragmentType.TYPE_WHATS_NEW;
    }

    /** Three rows a section; "More" shows the rest, and playing a section's track queues the rest. */
    @Override
    protected int getPageSize() {
        // Each section fetch asks for three rows at the given offset.
        return 3;
    }

    @Override
    public SearchResults fetchSearchResults(TidalApiClient client, int limit, int offset, Object parameter) throws TidalException {
        Bundle args = args();
        SearchResults results = new SearchResults();
        String query = args.getString(TidalActivity.EXTRA_QUERY);
        // Each section is a separate client call made in turn, and a TidalException from any of
        // them ends the whole fetch.
        switch (getFragmentType()) {
            case TYPE_ARTIST:
                long artistId = args.getLong(ARTIST_ID);
                results.setTracks(client.getTopTracks(artistId, limit, offset));
                results.setAlbums(client.getArtistAlbums(artistId, AlbumFilter.ALBUMS, limit, offset));
                // EPs and singles, and then compilations ("appears on"), fill the second and third
                // album sections.
                results.setSecondAlbums(client.getArtistAlbums(artistId, AlbumFilter.EPSANDSINGLES, limit, offset));
                results.setThirdAlbums(client.getArtistAlbums(artistId, AlbumFilter.COMPILATIONS, limit, offset));
                break;
            case TYPE_SEARCH:
                results.setArtists(client.searchArtists(query, limit, offset));
                results.setAlbums(client.searchAlbums(query, limit, offset));
                results.setTracks(client.searchTracks(query, limit, offset));
                results.setPlaylists(client.searchPlaylists(query, limit, offset));
                break;
            case TYPE_PREDICTIVE:
                // One autocomplete call supplies all four sections. Its arrays are wrapped in
                // result sets so the sections handle them like search results.
                SearchAutoCompleteResultSet names = client.searchAutoComplete(query, limit, offset);
                ArtistResultSet artists = new ArtistResultSet();
                artists.setArtists(names.getArtists());
                AlbumResultSet albums = new AlbumResultSet();
                albums.setAlbums(names.getAlbums());
                TrackResultSet tracks = new TrackResultSet();
                tracks.setTracks(names.getTracks());
                // Only the tracks get a total: the array length, or 0 when the array is null. For
                // example, five suggested tracks give a total of 5.
                tracks.setTotalNumberOfItems(names.getTracks() != null ? names.getTracks().length : 0);
                PlaylistResultSet playlists = new PlaylistResultSet();
                playlists.setPlaylists(names.getPlaylists());
                results.setArtists(artists);
                results.setAlbums(albums);
                results.setTracks(tracks);
                results.setPlaylists(playlists);
                break;
            default:
                // The default case covers both genre and What's New screens, which differ only in
                // the path and type that the helpers resolve.
                String path = editorialPath(args);
                SearchItem type = editorialType(args);
                results.setPlaylists(client.getPlaylistsForType(path, type, limit, offset));
                results.setAlbums(client.getAlbumsForType(path, type, limit, offset));
                results.setTracks(client.getTracksForType(path, type, limit, offset));
                break;
        }
        return results;
    }

    @Override
    protected CharSequence getTitleText() {
        Bundle args = args();
        switch (getFragmentType()) {
            case TYPE_ARTIST:
                // The artist name comes from its own argument key, separate from the id.
                return args.getString("com.solrovia.playfi.tidal.extra.artist_name");
            case TYPE_SEARCH:
            case TYPE_PREDICTIVE:
                return args.getString(TidalActivity.EXTRA_QUERY);
            case TYPE_GENRE:
                // A genre screen is chosen only when the genre key is present, so this reads the
                // genre object stored under that key.
                return ((Genre) args.getSerializable(GENRE)).getName();
            default:
                return getString(R.string.Tidal_Whats_New);
        }
    }

    /** The whole list of the section: this screen's arguments under the see-all action. */
    private Intent seeAll(String action, AlbumFilter filter) {
        // Every argument of this screen is copied, so the whole-list screen sees the same query,
        // artist id or genre.
        Intent intent = new Intent(action);
        intent.putExtras(args());
        // The list extra is removed so the predictive marker does not reach the whole list. For
        // example, a predictive screen for "ab" opens a plain track search for "ab".
        intent.removeExtra(TidalActivity.EXTRA_LIST);
        if (filter != null) {
            // Only the album intents carry a filter, which tells the album list which kind to
            // show.
            intent.putExtra(TidalActivity.EXTRA_ALBUM_FILTER, filter);
        }
        return intent;
    }

    @Override
    protected Intent createTracksIntent() {
        return seeAll(TidalActivity.SEE_ALL_TRACKS, null);
    }

    @Override
    protected Intent createAlbumsIntent() {
        return seeAll(TidalActivity.SEE_ALL_ALBUMS, AlbumFilter.ALBUMS);
    }

    @Override
    protected Intent createEpsAndSinglesIntent() {
        return seeAll(TidalActivity.SEE_ALL_ALBUMS, AlbumFilter.EPSANDSINGLES);
    }

    @Override
    protected Intent createAppearsOnIntent() {
        return seeAll(TidalActivity.SEE_ALL_ALBUMS, AlbumFilter.COMPILATIONS);
    }

    @Override
    protected Intent createPlaylistsIntent() {
        return seeAll(TidalActivity.SEE_ALL_PLAYLISTS, null);
    }

    /** "More" of the artists section. */
    @Override
    protected Intent createArtistsIntent() {
        return seeAll(TidalActivity.SEE_ALL_ARTISTS, null);
    }
}
