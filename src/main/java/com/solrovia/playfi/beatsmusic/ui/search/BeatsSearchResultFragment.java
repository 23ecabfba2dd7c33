/*
 * Shows a combined Beats Music search for one query as a single sectioned list of genres, artists,
 * albums and playlists. A SearchResultLoader runs the four searches plus a detail lookup for each
 * genre, album and playlist hit, packs them into a Serializable ResultSet and broadcasts it under
 * the success or fail action. The base ItemListFragment passes the broadcast to handleLoadResult,
 * which stores the set, and then to setParameter, which turns it into header rows, data rows and
 * "See all" footers. Tapping a row makes onItemActivated broadcast an intent whose action names
 * the detail or full-list screen to open.
 */
package com.solrovia.playfi.beatsmusic.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.beatsmusic.ui.ImageUrls;
import com.solrovia.playfi.sdk.beatsmusic.AlbumSearchResult;
import com.solrovia.playfi.sdk.beatsmusic.ArtistSearchResult;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * BeatsSearchResultFragment is used to show all the search results from Beats.
 * Based on the Search Result Category, we'll go with different list item type.
 * Implemented "See all" feature, using same list item type as the regular list item
 * and a different style will be applied to it so that it has different text style, font color and other
 * features.
 *
 */

public class BeatsSearchResultFragment extends ItemListFragment {

    /**
     * Read from resources once in onCreate so that setParameter can reuse them for every playlist
     * subtext and every "See all" footer.
     */
    private String songsLabel;
    private String seeAllLabel;
    /**
     * The query from the fragment arguments; each of the four searches uses it, and each "See all"
     * intent passes it on under the same extra key.
     */
    private String searchQuery;
    protected BeatsMusicFacade beatsSdk;
    /**
     * The most recent combined result: each successful load replaces it in handleLoadResult,
     * restoreResultSet sets it from a saved bundle, and getResultSet hands it back to the base
     * class.
     */
    private ResultSet resultSet;

    /**
     * Get the tag for this class.
     *
     * @return the fragment tag.
     */
    @Override
    protected String getFragmentTag() {
        return "BeatsSearchResultFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        songsLabel = getResources().getString(R.string.Songs);
        seeAllLabel = getResources().getString(R.string.Beats_See_All);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        searchQuery = getArguments().getString("com.solrovia.playfi.beatsmusic.extra.search_query");
    }

    @Override
    public void onAttach(Context activity) {

        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(activity);

        // get references the Beats Music SDK Facade
        beatsSdk = BeatsMusicFacade.getInstance();
    }

    @Override
    protected int getThemeResId() {

        return R.style.Theme_BeatsMusic_SearchResult;
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated with no parent and shown in place of the list when there are no rows.
        TextView emptyTextView = (TextView) layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyTextView.setText(R.string.Beats_No_Search_Results);
        return emptyTextView;
    }

    @Override
    protected int getNoMoreDataMessage() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected int getPageSize() {
        // The same number, 3, is the threshold setParameter uses to decide when to add a "See all"
        // footer after a category's rows.
        return 3;
    }

    /**
     * Builds an unpadded hours:minutes:seconds string; for example 3725 gives hours 1, minutes
     * 125/60 = 2, seconds 3725 - 3600 - 120 = 5, so "1:2:5". Zero or negative input keeps the
     * default "0:0:0".
     */
    private static String formatDuration(int durationInSeconds) {
        String durationText = "0:0:0";
        if (durationInSeconds > 0) {
            int hours = durationInSeconds / (60 * 60);
            int minutes = (durationInSeconds % (60 * 60))/ 60;
            // Takes what is left after removing whole hours and minutes, which equals
            // durationInSeconds % 60.
            int seconds = durationInSeconds - (hours/* h to s*/ * 60 * 60) - (minutes /* m to s */ * 60);

            durationText = hours + ":" + minutes + ":" + seconds;
        }
        return durationText;
    }

    @Override
    protected int getViewTypeCount() {
        // TYPE_INVALID is declared last, so its ordinal (6) equals the number of real row types
        // before it; this holds only while TYPE_INVALID stays the final constant.
        return ResultType.TYPE_INVALID.ordinal();
    }

    /*********Create List Item****/
    @Override
    protected List<ListItem> setParameter(Object parameter) {
        // Converts a ResultSet into rows in the order its items arrive (genres, artists, albums,
        // playlists, as appended by the loader). A null parameter gives an empty list, which shows
        // the empty view.
        List<ListItem> listItems = new ArrayList<>();
        if (parameter == null) return listItems;

        ResultSet resultSet = (ResultSet) parameter;

        // Each category gets at most one header and at most one "See all" footer; these flags make
        // sure of that.
        boolean albumHeaderAdded = false;
        boolean artistHeaderAdded = false;
        boolean genreHeaderAdded = false;
        boolean playlistHeaderAdded = false;
        boolean seeAllArtistItemAdded = false;
        boolean seeAllAlbumItemAdded = false;
        boolean seeAllGenreItemAdded = false;
        boolean seeAllPlaylistItemAdded = false;

        // Count only data rows per category, not headers or footers, so they can be compared with
        // the threshold of 3 below.
        int albumCount = 0;
        int artistCount = 0;
        int playlistCount = 0;
        int genreCount = 0;

        // loop through all the result items and create the item
        for (SearchResult searchResultItem : resultSet.items) {

            String itemName = searchResultItem.getDisplayName();
            String itemId = searchResultItem.getId();
            ListItemType itemType;
            ListItem listItem = null;

            // A header is added just before the first album, so it heads the album section only if
            // album results arrive together, as the loader's append order ensures.
            if (searchResultItem instanceof AlbumSearchResult) {
                if (!albumHeaderAdded) {
                    // Add header
                    ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                    headerItem.setSelectable(false);
                    headerItem.setText(getResources().getString(R.string.Album).toUpperCase(Locale.getDefault()));
                    listItems.add(headerItem);
                    albumHeaderAdded = true;
                }

                AlbumSearchResult albumResult = (AlbumSearchResult) searchResultItem;
                BeatsMusicAlbum album= albumResult.getAlbum();
                // parse album info
                String albumMood = "";
                String albumLabel = "";
                int albumDuration = 0;
                int trackCount = 0;
                if (album != null) {
                    albumLabel = album.getLabelName();
                    trackCount = album.getTrackCount();
                    albumDuration = album.getDuration();
                    // The album's artist name is used as the row subtext.
                    albumMood = album.getArtistName();
                }

                itemType = ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT;
                listItem = new ListItem(itemType, ResultType.TYPE_ALBUM.ordinal());
                listItem.setText(itemName);
                listItem.setSubText(albumMood);
                listItem.setArtworkUrl(ImageUrls.getSmallImageUrl(itemId, ImageUrls.ImageType.TYPE_ALBUM));

                // The raw seconds go in; AlbumResultItem formats them itself in its constructor.
                listItem.setData(new AlbumResultItem(itemId, itemName, albumDuration, trackCount, albumLabel));

                albumCount ++;
            } else if (searchResultItem instanceof ArtistSearchResult) {
                if (!artistHeaderAdded) {
                    // Add header
                    ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                    headerItem.setSelectable(false);
                    headerItem.setText(getResources().getString(R.string.Artist).toUpperCase(Locale.getDefault()));
                    listItems.add(headerItem);
                    artistHeaderAdded = true;
                }

                // Artist rows show only art and name, so no details are fetched for artists.
                itemType = ListItemType.LIST_ITEM_ART_TEXT;
                listItem = new ListItem(itemType, ResultType.TYPE_ARTIST.ordinal());
                listItem.setText(itemName);
                listItem.setArtworkUrl(ImageUrls.getSmallImageUrl(itemId, ImageUrls.ImageType.TYPE_ARTIST));

                listItem.setData(new ArtistResultItem(itemId, itemName));

                artistCount++;
            } else if (searchResultItem instanceof PlaylistSearchResult) {
                // Create header...
                if (!playlistHeaderAdded) {
                    // Add header
                    ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                    headerItem.setSelectable(false);
                    headerItem.setText(getResources().getString(R.string.Beats_Playlist).toUpperCase(Locale.getDefault()));
                    listItems.add(headerItem);
                    playlistHeaderAdded = true;
                }

                PlaylistSearchResult playlistResult = (PlaylistSearchResult) searchResultItem;
                Playlist2 playlist = playlistResult.getPlaylist();

                // Zero defaults cover a playlist whose detail lookup returned null, giving a
                // "0:0:0" duration.
                int subscriberCount = 0;
                int totalTracks = 0;
                int duration = 0;
                String formattedDuration;

                if (playlist != null) {
                    subscriberCount = playlist.getTotalSubscribers();
                    totalTracks = playlist.getTrackCount();
                    duration = playlist.getDuration();
                }

                formattedDuration = formatDuration(duration);

                itemType = ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT;
                listItem = new ListItem(itemType, ResultType.TYPE_PLAYLIST.ordinal());
                listItem.setText(itemName);
                // For example, 12 tracks lasting 3725 seconds give "12 " + songsLabel + " -
                // 1:2:5".
                listItem.setSubText(totalTracks + " " + songsLabel + " - " + formattedDuration);
                listItem.setArtworkUrl(ImageUrls.getSmallImageUrl(itemId, ImageUrls.ImageType.TYPE_PLAYLIST));

                // Unlike the album row, the playlist stores its already formatted duration, the
                // same text shown in the subtext.
                listItem.setData(new PlaylistResultItem(itemId, itemName, formattedDuration, totalTracks, subscriberCount));
                playlistCount ++;
            } else if (searchResultItem instanceof GenreSearchResult) {
                if (!genreHeaderAdded) {
                    // Add header
                    ListItem headerItem = new ListItem(ListItemType.LIST_ITEM_HEADER,ResultType.TYPE_HEADER.ordinal());
                    headerItem.setSelectable(false);
                    headerItem.setText(getResources().getString(R.string.Genre).toUpperCase(Locale.getDefault()));
                    listItems.add(headerItem);
                    genreHeaderAdded = true;
                }

                itemType = ListItemType.LIST_ITEM_ART_TEXT;
                GenreSearchResult genreResult = (GenreSearchResult) searchResultItem;
                Genre2 genre = genreResult.getGenre();
                int genrePlaylistCount = 0;
                int subscriberCount = 0;

                if (genre != null) {
                    genrePlaylistCount = genre.getPlaylistCount();
                    subscriberCount = genre.getTotalFollowedBy();
                }

                listItem = new ListItem(itemType, ResultType.TYPE_GENRE.ordinal());
                // Genre rows share the art-and-text layout with artists but get their own style.
                listItem.setStyle(R.style.Theme_BeatsMusic_SearchResult_GenreListItem);
                listItem.setText(itemName);
                listItem.setArtworkUrl(ImageUrls.getSmallImageUrl(itemId, ImageUrls.ImageType.TYPE_GENRE));

                listItem.setData(new GenreResultItem(itemId, itemName, genrePlaylistCount, subscriberCount));
                genreCount++;
            } else {
                // An unrecognised result leaves listItem null, so no row is added and no counter
                // changes.
                AppLogger.debug(TAG, "Unknown Search Result found [" + searchResultItem + "]");
            }

            // The footer checks run after the row is added, so a footer follows the third row of
            // its category. For example, artistTotal 10 with three artists gives header, three
            // artist rows, then "See all". With only two artists returned, no footer appears,
            // whatever the total.
            if (listItem != null) {
                listItems.add(listItem);

                // See All Genres
                if (!seeAllGenreItemAdded && genreCount == 3 && resultSet.genreTotal > 3) {
                    ListItem seeAllItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_SEE_ALL_FOOTER.ordinal());
                    seeAllItem.setStyle(R.style.Theme_BeatsMusic_SearchResult_SeeAllItem);
                    seeAllItem.setText(seeAllLabel);
                    seeAllItem.setIcon(R.drawable.beats_see_all_chevron);

                    // The empty marker object is all onItemActivated needs to know which full list
                    // to open.
                    seeAllItem.setData(new GenreSeeAllItem());

                    listItems.add(seeAllItem);
                    seeAllGenreItemAdded = true;
                }

                /***** See All Artist Item *****/
                if (!seeAllArtistItemAdded && artistCount == 3 && resultSet.artistTotal > 3) {
                    ListItem seeAllItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_SEE_ALL_FOOTER.ordinal());
                    seeAllItem.setStyle(R.style.Theme_BeatsMusic_SearchResult_SeeAllItem);
                    seeAllItem.setText(seeAllLabel);
                    seeAllItem.setIcon(R.drawable.beats_see_all_chevron);

                    seeAllItem.setData(new ArtistSeeAllItem());

                    listItems.add(seeAllItem);
                    seeAllArtistItemAdded = true;
                }

                /***** See All Album Item *****/
                if (!seeAllAlbumItemAdded && albumCount == 3 && resultSet.albumTotal > 3) {
                    ListItem seeAllItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_SEE_ALL_FOOTER.ordinal());
                    seeAllItem.setStyle(R.style.Theme_BeatsMusic_SearchResult_SeeAllItem);
                    seeAllItem.setText(seeAllLabel);
                    seeAllItem.setIcon(R.drawable.beats_see_all_chevron);

                    seeAllItem.setData(new AlbumSeeAllItem());

                    listItems.add(seeAllItem);
                    seeAllAlbumItemAdded = true;
                }

                /***** See All Playlist Item *****/
                if (!seeAllPlaylistItemAdded && playlistCount == 3 && resultSet.playlistTotal > 3) {
                    ListItem seeAllItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_SEE_ALL_FOOTER.ordinal());
                    seeAllItem.setStyle(R.style.Theme_BeatsMusic_SearchResult_SeeAllItem);
                    seeAllItem.setText(seeAllLabel);
                    seeAllItem.setIcon(R.drawable.beats_see_all_chevron);

                    seeAllItem.setData(new PlaylistSeeAllItem());

                    listItems.add(seeAllItem);
                    seeAllPlaylistItemAdded = true;
                }
            }
        }
        return listItems;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // The row's data object decides the target screen; headers and other rows without one of
        // the eight data types below leave intent null.
        final Object voiceSearchResult = listItem.getData();
        Intent intent = null;

        if (voiceSearchResult instanceof GenreResultItem) {
            GenreResultItem genreResultItem = (GenreResultItem) voiceSearchResult;
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.genre_id", genreResultItem.genreId);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.genre_name", genreResultItem.genreName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.playlist_count", genreResultItem.playlistCount);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_subscribers", genreResultItem.subscriberCount);
            // Detail screens opened from here are told to hide search.
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_disabled", true);

            intent.setAction("com.solrovia.playfi.beatsmusic.genre_playlists_fragment");
        } else if (voiceSearchResult instanceof ArtistResultItem) {
            final ArtistResultItem listResultItem = (ArtistResultItem) voiceSearchResult;

            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.artist_id", listResultItem.artistId);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.artist_name", listResultItem.artistName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_disabled", true);

            intent.setAction("com.solrovia.playfi.beatsmusic.artist_contents_fragment");
        } else if (voiceSearchResult instanceof AlbumResultItem) {
            AlbumResultItem albumResultItem = (AlbumResultItem) voiceSearchResult;
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.album_id", albumResultItem.albumId);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.album_name", albumResultItem.albumName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.album_label_name", albumResultItem.labelName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_tracks", albumResultItem.trackCount);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.duration_hhmmss",albumResultItem.durationText);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_disabled", true);

            intent.setAction("com.solrovia.playfi.beatsmusic.album_contents_fragment");
        } else if (voiceSearchResult instanceof PlaylistResultItem) {
            PlaylistResultItem playlistResultItem = (PlaylistResultItem) voiceSearchResult;

            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.playlist_id", playlistResultItem.playlistId);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.playlist_name", playlistResultItem.playlistName);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_subscribers", playlistResultItem.subscriberCount);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.total_tracks", playlistResultItem.trackCount);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.duration_hhmmss",playlistResultItem.durationText);
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_disabled", true);

            intent.setAction("com.solrovia.playfi.beatsmusic.playlist_contents_fragment");
        } else if (voiceSearchResult instanceof GenreSeeAllItem) {
            intent = new Intent();
            // "See all" screens get the original query so they can rerun the search for one
            // category.
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_query", searchQuery);

            intent.setAction("com.solrovia.playfi.beatsmusic.search_genres_fragment");
        } else if (voiceSearchResult instanceof ArtistSeeAllItem) {
            // See All Artists

            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_query", searchQuery);

            intent.setAction("com.solrovia.playfi.beatsmusic.search_artists_fragment");
        } else if (voiceSearchResult instanceof AlbumSeeAllItem) {
            // See All Albums

            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_query", searchQuery);

            intent.setAction("com.solrovia.playfi.beatsmusic.search_albums_fragment");
        } else if (voiceSearchResult instanceof PlaylistSeeAllItem) {
            // See All Playlists

            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.beatsmusic.extra.search_query", searchQuery);

            intent.setAction("com.solrovia.playfi.beatsmusic.search_playlists_fragment");
        }

        // Nothing is sent when no branch matched.
        if (intent != null) {
            //Launch the fragment
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }




	@Override
	protected Object getResultSet() {
		// Returned to the base class so it can pass this set to setParameter and to saveResultSet.
		return resultSet;
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createLoadTask(int startIndex, int count) {
        // Each load builds a new loader over the given window; the loader applies the same
        // startIndex and count to all four searches.
        return new SearchResultLoader(startIndex, count);
	}

	@Override
	protected void onLoadFailure(Intent intent) {
		//This code can handle load failure. Show some error toast
		Toast.makeText(getSafeContext(), "Load failure...", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected int handleLoadResult(Intent intent) {
		// The "ResultSet" key must match the extra put in deliverResult. The count returned covers
		// raw results across all four categories, not the header and footer rows added later.
		resultSet = (ResultSet) intent.getSerializableExtra("ResultSet");
		return resultSet.items.size();
	}

	@Override
	protected void saveResultSet(Bundle outState, String key) {
		// ResultSet is Serializable, so the whole combined result, including attached details, is
		// saved with the instance state.
		outState.putSerializable(key, resultSet);
	}

	@Override
	protected void restoreResultSet(Bundle savedInstanceState, String key) {
		resultSet = (ResultSet) savedInstanceState.getSerializable(key);
	}

	@Override
	protected String getSuccessAction() {
		return "com.solrovia.playfi.beatsmusic.search_result_success";
	}

	@Override
	protected String getFailAction() {
		return "com.solrovia.playfi.beatsmusic.search_result_fail";
	}

	@Override
	protected boolean isPagingEnabled() {
		// Paging is enabled, but every successful load sends NoMoreData as true.
		return true;
	}

	@Override
	protected CharSequence getSubtitle() {
		return "";
	}

	@Override
	protected Drawable getActionBarIcon() {
		return getResources().getDrawable(R.drawable.beats_ab_main_icon);
	}

	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}

	/**
	 * Ordinals serve as the list's view-type ids, and TYPE_INVALID's ordinal is the type count, so
	 * new constants must be added before TYPE_INVALID.
	 */
	enum ResultType {
		TYPE_ARTIST,
		TYPE_HEADER,
		TYPE_GENRE,
		TYPE_PLAYLIST,
		TYPE_ALBUM,
		TYPE_SEE_ALL_FOOTER,
		TYPE_INVALID;
	}

    /**
     * Holds the values onItemActivated copies into the genre screen intent.
     */
    private static class GenreResultItem {
        private final String genreId;
        private final String genreName;
        private final int playlistCount;
        private final int subscriberCount;

        GenreResultItem(String genreId, String genreName, int playlistCount, int totalSubscribers) {
            this.genreId = genreId;
            this.genreName = genreName;
            this.playlistCount = playlistCount;
            this.subscriberCount = totalSubscribers;
        }
    }

    /**
     * Holds the id and name sent to the artist screen.
     */
    private static class ArtistResultItem {
        private final String artistId;
        private final String artistName;

        ArtistResultItem(String artistId,String artistName) {
            this.artistId = artistId;
            this.artistName = artistName;
        }
    }

    /**
     * Holds album values for the album screen intent, with the duration kept as formatDuration
     * text rather than seconds.
     */
    private static class AlbumResultItem {
        private final String albumId;
        private final String albumName;
        private final String durationText;
        private final int trackCount;
        private final String labelName;

        AlbumResultItem(String albumId,String albumName, int durationInSeconds, int trackCount, String labelName) {
            this.albumId = albumId;
            this.albumName = albumName;
            this.durationText = formatDuration(durationInSeconds);
            this.trackCount = trackCount;
            this.labelName = labelName;
        }
    }

    /**
     * Holds playlist values for the playlist screen intent; durationText arrives already
     * formatted.
     */
    private static class PlaylistResultItem {
        private final String playlistId;
        private final String playlistName;
        private final String durationText;
        private final int trackCount;
        private final int subscriberCount;

        PlaylistResultItem(String playlistId, String playlistName, String durationText, int trackCount, int totalSubscribers) {
            this.playlistId = playlistId;
            this.playlistName = playlistName;
            this.durationText = durationText;
            this.trackCount = trackCount;
            this.subscriberCount = totalSubscribers;
        }
    }

    /**
     * Empty marker types; only their class matters when onItemActivated picks the "See all"
     * target.
     */
    private static class GenreSeeAllItem {
    }

    private static class ArtistSeeAllItem {
    }

    private static class AlbumSeeAllItem {
    }

    private static class PlaylistSeeAllItem {
    }

    /**
     * Loads all four categories in one task and reports the outcome by broadcast, not by a direct
     * callback.
     */
    private class SearchResultLoader extends BackgroundTask<Void, Void, ResponseCode> {
        private int startIndex;
        private int count;
        /**
         * Set only when every search and lookup succeeds; it stays null on failure, and only the
         * success branch of deliverResult reads it.
         */
        private ResultSet result;

        SearchResultLoader(int startIndex, int count) {
            this.startIndex = startIndex;
            this.count = count;
        }

        @Override
        protected ResponseCode loadResults(Void... params) {
            //Query Results to be returned
            SearchResultSet genreSearchResultSet = null;
            SearchResultSet artistSearchResultSet = null;
            SearchResultSet albumSearchResultSet = null;
            SearchResultSet playlistSearchResultSet = null;

            // Stays SUCCESS unless a ResultException is caught; the first exception skips every
            // later search and lookup.
            ResponseCode responseCode = ResponseCode.SUCCESS;
            try {
                // Fetch
                artistSearchResultSet = beatsSdk.searchArtists(searchQuery, startIndex, count);

                genreSearchResultSet = beatsSdk.searchGenres(searchQuery, startIndex, count);
                // Each genre hit costs one extra call whose result is stored back into the same
                // array element; for example, three genres mean one search plus three getGenreById
                // calls.
                GenreSearchResult[] results = (GenreSearchResult[]) genreSearchResultSet.getResults();
                int resultsLength = (results != null) ? results.length : 0;
                for (int i = 0; i < resultsLength; i++) {
                    // load up the genre details
                    Genre2 genre = beatsSdk.getGenreById(results[i].getId());
                    // place the genre object within the result object
                    results[i].setGenre(genre);
                }

                albumSearchResultSet = beatsSdk.searchAlbums(searchQuery, startIndex, count);
                // Same pattern as genres: the album details are written into the result objects so
                // they travel inside the ResultSet.
                AlbumSearchResult[] albums = (AlbumSearchResult[]) albumSearchResultSet.getResults();
                resultsLength = (albums != null) ? albums.length : 0;
                for (int i = 0; i < resultsLength; i++) {
                    // load up the album details
                    BeatsMusicAlbum album = beatsSdk.getAlbumById(albums[i].getId());
                    // place the album object within the result object
                    albums[i].setAlbum(album);
                }

                playlistSearchResultSet =  beatsSdk.searchPlaylists(searchQuery, startIndex, count);
                // Same pattern again: the playlist details are attached to each playlist hit.
                PlaylistSearchResult[] playlists = (PlaylistSearchResult[]) playlistSearchResultSet.getResults();
                resultsLength = (playlists != null) ? playlists.length : 0;
                for (int i = 0; i < resultsLength; i++) {
                    // load up the playlist details
                    Playlist2 playlist = beatsSdk.getPlaylistById(playlists[i].getId());
                    // place the playlist object within the result object
                    playlists[i].setPlaylist(playlist);
                }

            } catch (ResultException e) {
                // handle error case
                responseCode = e.getErrorCode();
            }

            // The four search sets are non-null here only because any failure would have changed
            // responseCode.
            if (responseCode == ResponseCode.SUCCESS) {
                // Combine results
                result = new ResultSet();
                // Per-category totals come from the service, not from the number of items
                // returned; setParameter compares them with 3 to decide on "See all".
                result.playlistTotal = playlistSearchResultSet.getTotalResults();
                result.albumTotal = albumSearchResultSet.getTotalResults();
                result.artistTotal = artistSearchResultSet.getTotalResults();
                result.genreTotal = genreSearchResultSet.getTotalResults();
                // The append order sets the section order in the list, since setParameter adds
                // each header when it meets the first item of its category.
                result.appendItems(genreSearchResultSet);
                result.appendItems(artistSearchResultSet);
                result.appendItems(albumSearchResultSet);
                result.appendItems(playlistSearchResultSet);
            }

            return responseCode;
        }

        @Override
        protected void deliverResult(ResponseCode responseCode) {
            // Both branches broadcast through the local broadcast manager using the actions this
            // fragment reports, which the base class receives.
            if (responseCode == ResponseCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                // this result always marks the end of the data
                boolean noMoreData = true;
                // Marks this load as the last, so paging stops after the first window.
                intent.putExtra("NoMoreData", noMoreData);
                getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                //Send failure message with error code
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                // The failing response code travels under "error_code" for the failure handler.
                intent.putExtra("error_code", responseCode);
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Class used to encapsulate all types of Search Result.
     */
    private static class ResultSet implements Serializable {
        /**
         * Holds the items of all four categories in one list, along with each category's
         * service-side total.
         */
        ArrayList<SearchResult> items = new ArrayList<> ();
        int artistTotal;
        int genreTotal;
        int playlistTotal;
        int albumTotal;

        ResultSet() {
        }

        /**
         * A set with a null results array adds nothing, but the total taken from it in loadResults
         * still counts.
         */
        void appendItems(SearchResultSet resultSet) {
            SearchResult[] results = resultSet.getResults();
            if (results != null) {
                // append the results
                items.addAll(Arrays.asList(results));
            }
        }
    }
}
