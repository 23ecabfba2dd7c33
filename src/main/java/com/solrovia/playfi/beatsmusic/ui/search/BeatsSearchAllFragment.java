/*
 * Lists every genre, album, playlist or artist that a search query finds, loading them a page at a
 * time. The query and the kind come from the fragment arguments in onCreate. createLoadTask runs
 * one page of the search in the background, fetches details for each genre, album or playlist
 * result, and broadcasts either the page with the success action or a ResponseCode with the
 * failure action. onResultReceived appends each page to results, which is saved and restored with
 * the state, and setParameter turns results into rows with artwork and subtext. Tapping a row
 * broadcasts the action that opens that item's screen, with its details as extras.
 */
package com.solrovia.playfi.beatsmusic.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.beatsmusic.ui.ImageUrls;
import com.solrovia.playfi.sdk.beatsmusic.AlbumSearchResult;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicAlbum;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.Genre2;
import com.solrovia.playfi.sdk.beatsmusic.GenreSearchResult;
import com.solrovia.playfi.sdk.beatsmusic.Playlist2;
import com.solrovia.playfi.sdk.beatsmusic.PlaylistSearchResult;
import com.solrovia.playfi.sdk.beatsmusic.ResponseCode;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.sdk.beatsmusic.SearchResult;
import com.solrovia.playfi.sdk.beatsmusic.SearchResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "See all" of a search: every genre, artist, album or playlist (by the screen's action) that the search finds,
 * page by page; a row opens its item.
 */
public class BeatsSearchAllFragment extends ItemListFragment {

    /**
     * Prefix shared by the argument keys, extras and broadcast actions of the Beats Music screens.
     */
    private static final String PREFIX = "com.solrovia.playfi.beatsmusic.";
    private String query;
    /**
     * The result kind taken from the screen action, such as "genres"; any value other than
     * "genres", "albums" or "playlists" is searched and shown as artists.
     */
    private String kind;
    private BeatsMusicFacade beatsSdk;
    /**
     * Every result received so far, across pages, in the order the pages arrived; getResultSet
     * hands back this same list.
     */
    private ArrayList<SearchResult> results = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        beatsSdk = BeatsMusicFacade.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate runs, so they are already in place for
        // anything the base class does in its own onCreate.
        query = getArguments().getString(PREFIX + "extra.search_query");
        // search_genres_fragment gives "genres", and so on
        kind = getArguments().getString(PREFIX + "extra.screen").replace(PREFIX + "search_", "").replace("_fragment", "");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_SearchResult;
    }

    @Override
    protected CharSequence getTitleText() {
        return query;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.Beats_No_Search_Results;
    }

    @Override
    protected int getNoMoreDataMessage() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected Object getResultSet() {
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected int onResultReceived(Intent intent) {
        List<SearchResult> page = (List<SearchResult>) intent.getSerializableExtra("ResultSet");
        // Pages accumulate: the list grows with each page, while the returned count is this page's
        // size alone.
        results.addAll(page);
        return page.size();
    }

    @Override
    protected void saveState(Bundle state, String key) {
        state.putSerializable(key, results);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void restoreState(Bundle state, String key) {
        // Replaces the list, so the pages loaded before the state was saved are kept and later
        // pages are appended to them.
        results = (ArrayList<SearchResult>) state.getSerializable(key);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(final int offset, final int limit) {
        return new BackgroundTask<Void, Void, Object>() {
            // Written in doInBackground and read in onPostExecute; it is read only on success,
            // when a search call has set it.
            private SearchResultSet page;

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // One search call fetches the page; then genres, albums and playlists make one
                    // more call per result to attach its details, so a page of n such results
                    // costs n + 1 requests, and a ResultException from any of them fails the whole
                    // page.
                    if (kind.equals("genres")) {
                        page = beatsSdk.searchGenres(query, offset, limit);
                        for (SearchResult genre : page.getResults() != null ? page.getResults() : new SearchResult[0]) {
                            ((GenreSearchResult) genre).setGenre(beatsSdk.getGenreById(genre.getId()));
                        }
                    } else if (kind.equals("albums")) {
                        page = beatsSdk.searchAlbums(query, offset, limit);
                        for (SearchResult album : page.getResults() != null ? page.getResults() : new SearchResult[0]) {
                            ((AlbumSearchResult) album).setAlbum(beatsSdk.getAlbumById(album.getId()));
                        }
                    } else if (kind.equals("playlists")) {
                        page = beatsSdk.searchPlaylists(query, offset, limit);
                        for (SearchResult playlist : page.getResults() != null ? page.getResults() : new SearchResult[0]) {
                            ((PlaylistSearchResult) playlist).setPlaylist(beatsSdk.getPlaylistById(playlist.getId()));
                        }
                    } else {
                        page = beatsSdk.searchArtists(query, offset, limit);
                    }
                    return ResponseCode.SUCCESS;
                } catch (ResultException e) {
                    // The error code becomes the task result and goes out with the failure action.
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onPostExecute(Object code) {
                // The result is compared by identity with the SUCCESS constant; any other code
                // takes the failure action and is cast to ResponseCode for the extra.
                Intent intent = new Intent(code == ResponseCode.SUCCESS ? getSuccessAction() : getFailureAction());
                if (code == ResponseCode.SUCCESS) {
                    // A page with null results is treated as empty.
                    SearchResult[] found = page.getResults() != null ? page.getResults() : new SearchResult[0];
                    intent.putExtra("ResultSet", new ArrayList<>(Arrays.asList(found)));
                    // The last page is one that comes back empty or ends at the total: with offset
                    // 20, 5 results and 25 in total, 20 + 5 = 25 marks no more data.
                    intent.putExtra("NoMoreData", found.length == 0 || page.getOffset() + found.length == page.getTotalResults());
                } else {
                    intent.putExtra("error_code", (ResponseCode) code);
                }
                getBroadcastManager().sendBroadcast(intent);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<ListItem> setParameter(Object parameter) {
        List<ListItem> items = new ArrayList<>();
        // A null parameter gives no rows.
        for (SearchResult result : parameter != null ? (List<SearchResult>) parameter : new ArrayList<SearchResult>()) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
            item.setText(result.getDisplayName());
            item.setData(result);
            // Albums get their artist name and playlists their track count and duration as
            // subtext, but only when those details were fetched; genres and artists get no
            // subtext.
            if (result instanceof AlbumSearchResult && ((AlbumSearchResult) result).getAlbum() != null) {
                item.setSubText(((AlbumSearchResult) result).getAlbum().getArtistName());
            } else if (result instanceof PlaylistSearchResult && ((PlaylistSearchResult) result).getPlaylist() != null) {
                Playlist2 playlist = ((PlaylistSearchResult) result).getPlaylist();
                // For example, 12 tracks lasting 3725 seconds read as "12", the Songs text, then "
                // - 1:2:5".
                item.setSubText(playlist.getTrackCount() + " " + getString(R.string.Songs) + " - " + duration(playlist.getDuration()));
            }
            // The artwork type follows the screen's kind rather than the result's class, with
            // artist as the fallback.
            item.setArtworkUrl(ImageUrls.getSmallImageUrl(result.getId(), kind.equals("genres") ? ImageUrls.ImageType.TYPE_GENRE
                    : kind.equals("albums") ? ImageUrls.ImageType.TYPE_ALBUM : kind.equals("playlists")
                    ? ImageUrls.ImageType.TYPE_PLAYLIST : ImageUrls.ImageType.TYPE_ARTIST));
            items.add(item);
        }
        return items;
    }

    /** "h:m:s" as the other screens give it. */
    private static String duration(int seconds) {
        // Hours, then minutes within the hour, then seconds within the minute, each without
        // padding: 3725 gives 3725 / 3600 = 1, 125 / 60 = 2 and 5, so "1:2:5".
        return seconds / 3600 + ":" + seconds % 3600 / 60 + ":" + seconds % 60;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        SearchResult result = (SearchResult) item.getData();
        Intent intent = new Intent();
        // Every screen opened from here gets search_disabled set to true.
        intent.putExtra(PREFIX + "extra.search_disabled", true);
        // The row's data is the SearchResult set in setParameter; its class picks the target
        // screen, and a result that is none of the three checked classes is opened as an artist.
        if (result instanceof GenreSearchResult) {
            Genre2 genre = ((GenreSearchResult) result).getGenre();
            intent.putExtra(PREFIX + "extra.genre_id", result.getId());
            intent.putExtra(PREFIX + "extra.genre_name", result.getDisplayName());
            // Details are null when their fetch returned nothing; counts then go out as 0, the
            // label as null and durations as "0:0:0".
            intent.putExtra(PREFIX + "extra.playlist_count", genre != null ? genre.getPlaylistCount() : 0);
            intent.putExtra(PREFIX + "extra.total_subscribers", genre != null ? genre.getTotalFollowedBy() : 0);
            intent.setAction(PREFIX + "genre_playlists_fragment");
        } else if (result instanceof AlbumSearchResult) {
            BeatsMusicAlbum album = ((AlbumSearchResult) result).getAlbum();
            intent.putExtra(PREFIX + "extra.album_id", result.getId());
            intent.putExtra(PREFIX + "extra.album_name", result.getDisplayName());
            intent.putExtra(PREFIX + "extra.album_label_name", album != null ? album.getLabelName() : null);
            intent.putExtra(PREFIX + "extra.total_tracks", album != null ? album.getTrackCount() : 0);
            intent.putExtra(PREFIX + "extra.duration_hhmmss", duration(album != null ? album.getDuration() : 0));
            intent.setAction(PREFIX + "album_contents_fragment");
        } else if (result instanceof PlaylistSearchResult) {
            Playlist2 playlist = ((PlaylistSearchResult) result).getPlaylist();
            intent.putExtra(PREFIX + "extra.playlist_id", result.getId());
            intent.putExtra(PREFIX + "extra.playlist_name", result.getDisplayName());
            intent.putExtra(PREFIX + "extra.total_subscribers", playlist != null ? playlist.getTotalSubscribers() : 0);
            intent.putExtra(PREFIX + "extra.total_tracks", playlist != null ? playlist.getTrackCount() : 0);
            intent.putExtra(PREFIX + "extra.duration_hhmmss", duration(playlist != null ? playlist.getDuration() : 0));
            intent.setAction(PREFIX + "playlist_contents_fragment");
        } else {
            intent.putExtra(PREFIX + "extra.artist_id", result.getId());
            intent.putExtra(PREFIX + "extra.artist_name", result.getDisplayName());
            intent.setAction(PREFIX + "artist_contents_fragment");
        }
        // The action names the screen to open, and the item's data travels in the extras.
        getBroadcastManager().sendBroadcast(intent);
    }
}
