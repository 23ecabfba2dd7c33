/*
 * Builds the list rows for a search result set. An optional top-hit section comes first, followed
 * by sections for stations, artists, songs, featured stations and podcasts. Each section that is
 * shown gets a header, up to getRowsPerSection entries, and a "more" row when the number of
 * entries it went through differs from the reported total. The top-hit entry is skipped inside
 * every section, and that section's row limit is raised by one, so the top hit does not take up a
 * slot. Subclasses decide whether ids are numeric, how many rows each section gets, whether a top
 * hit is shown and how it is built, and how titles are formatted.
 */
package com.solrovia.playfi.iheartradio.ui.results;

import android.content.Intent;

import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.ShowRestValue;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractSearchResultsFragment extends SearchResultsList {

    /**
     * The ordinals double as list view types passed to each ListItem, so the order of the
     * constants matters.
     */
    public enum ResultType {
        TYPE_HEADER,
        TYPE_TOP_HIT,
        TYPE_STATION,
        TYPE_ARTIST,
        TYPE_TRACK,
        TYPE_ALBUM,
        TYPE_FEATURED_STATION,
        TYPE_PODCAST,
        TYPE_MORE_RESULT,
        TYPE_INVALID
    }

    @Override
    protected int getViewTypeCount() {
        // TYPE_INVALID is last, so its ordinal (9) equals the number of real view types. Any new
        // type must be inserted before it, or the count will be wrong.
        return ResultType.TYPE_INVALID.ordinal();
    }

    @Override
    protected int loadResultsFromIntent(Intent intent) {
        // Each intent replaces the previous results instead of appending to them, and 0 is always
        // returned.
        searchResults = (SearchSuperSet) intent.getSerializableExtra("ResultSet");
        return 0;
    }

    @Override
    protected List<ListItem> setParameter(Object data) {
        ArrayList<ListItem> items = new ArrayList<>();

        // Null data produces an empty list.
        if (data != null) {
            SearchSuperSet input = (SearchSuperSet) data;

            boolean topHitShown = false;
            // A top hit needs the subclass to opt in and the result to report an object type.
            // buildTopHitItem may still return null, in which case topHitShown stays false and no
            // entry is skipped in the sections below.
            if (showsTopHit() && input.getObjectType() != null) {
                ListItem topHitHeader;
                ListItem topHitItem;

                ListItem topHitItem1 = buildTopHitItem(input);

                if (topHitItem1 != null) {
                    topHitHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                    topHitHeader.setSelectable(false);
                    topHitHeader.setTitle(getResources().getString(R.string.IHeartRadio_Top_Hit).toUpperCase(Locale.getDefault()));

                    topHitItem = topHitItem1;

                    items.add(topHitHeader);
                    items.add(topHitItem);
                    topHitShown = true;
                }
            }

            // The stations, featured stations and podcasts sections also require hasNumericIds,
            // while the artists and songs sections do not.
            ListItem stationHeader;
            ListItem stationItem;

            // A section whose only entry is the top hit is left out.
            if (input.getStations() != null && input.getStations().length > 0 && hasNumericIds()
                    && !(topHitShown && input.getStations().length == 1 && input.getStations()[0].getStationId() == input.getTopHitId())) {
                stationHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                stationHeader.setSelectable(false);
                stationHeader.setTitle(getResources().getString(R.string.IHeartRadio_Stations).toUpperCase(Locale.getDefault()));

                items.add(stationHeader);

                // limit grows by one each time the top hit is skipped. For example, with 3 rows
                // per section and stations [A, TOP, B, C, D], the loop shows A, B and C and stops
                // with nextStation at 4.
                int currentStation = 0, limit = getRowsPerSection();
                int nextStation;
                // Runs at least once, which is valid because the section condition above
                // guarantees a non-empty array.
                while (true) {
                    Station station = input.getStations()[currentStation];
                    nextStation = currentStation + 1;
                    if (topHitShown && station.getStationId() == input.getTopHitId()) {
                        limit++;
                    } else {
                        stationItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_STATION.ordinal());
                        stationItem.setTitle(makeTitle(station.getName()));
                        stationItem.setSubtitle(station.getDescription());
                        String imagePath = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getStationId()),
                                ImageUrlBuilder.CatalogType.TYPE_LIVE_STATION,
                                ImageUrlBuilder.ImageSize.SIZE_SMALL);
                        stationItem.setImageUrl(imagePath);

                        StationListFragment.LiveRadioItem liveRadioItem =
                                new StationListFragment.LiveRadioItem(station.getStationId(), station.getName(), imagePath);
                        stationItem.setData(liveRadioItem);

                        items.add(stationItem);
                    }
                    if (nextStation >= limit || nextStation >= input.getStations().length) {
                        break;
                    }
                    currentStation = nextStation;
                }
                // nextStation counts every entry the loop went through, including a skipped top
                // hit. In the example above, 4 stations against a total of 12 adds the "more" row,
                // while a total of 4 adds none.
                if (nextStation != input.getTotalStations()) {
                    ListItem moreResults = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_MORE_RESULT.ordinal());
                    moreResults.setStyle(R.style.Theme_IHeartRadio_MoreResultsItem);
                    moreResults.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Stations)));
                    moreResults.setIconRes(R.drawable.beats_see_all_chevron);
                    // Each section's "more" row gets a different data class: stations, artists,
                    // songs, featured stations and podcasts each use their own.
                    moreResults.setData(new StationListFragment.UnusedEmptyItem());
                    items.add(moreResults);
                }
            }

            ListItem artistHeader;
            ListItem artistItem;

            if (input.getArtists() != null && input.getArtists().length > 0
                    && !(topHitShown && input.getArtists().length == 1 && input.getArtists()[0].getArtistId() == input.getTopHitId())) {
                // The artists section follows the same header, row-limit, top-hit-skip and
                // "more"-row steps as stations, but only artist ids are compared with the top-hit
                // id.
                artistHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                artistHeader.setSelectable(false);
                artistHeader.setTitle(getResources().getString(R.string.IHeartRadio_Artists).toUpperCase(Locale.getDefault()));

                items.add(artistHeader);

                // The same rule applies here: skipping the top-hit artist raises limit by one, so
                // the section still shows up to getRowsPerSection other artists.
                int currentArtist = 0, limit = getRowsPerSection();
                int nextArtist;
                while (true) {
                    Artist artist = input.getArtists()[currentArtist];
                    nextArtist = currentArtist + 1;
                    if (topHitShown && artist.getArtistId() == input.getTopHitId()) {
                        limit++;
                    } else {
                        artistItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON, ResultType.TYPE_ARTIST.ordinal());
                        artistItem.setTitle(makeTitle(artist.getArtistName()));
                        String imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(artist.getArtistId()),
                                ImageUrlBuilder.CatalogType.TYPE_ARTIST,
                                ImageUrlBuilder.ImageSize.SIZE_SMALL);
                        artistItem.setImageUrl(imageUrl);

                        StationListFragment.ArtistItem artistDataItem =
                                new StationListFragment.ArtistItem(artist.getArtistId(), artist.getArtistName(), imageUrl);
                        artistItem.setData(artistDataItem);

                        items.add(artistItem);
                    }
                    if (nextArtist >= limit || nextArtist >= input.getArtists().length) {
                        break;
                    }
                    currentArtist = nextArtist;
                }
                // Compared with getTotalArtists. The count includes any skipped top-hit artist.
                if (nextArtist != input.getTotalArtists()) {
                    ListItem moreResults = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_MORE_RESULT.ordinal());
                    moreResults.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Artists)));
                    moreResults.setIconRes(R.drawable.beats_see_all_chevron);
                    moreResults.setStyle(R.style.Theme_IHeartRadio_MoreResultsItem);
                    moreResults.setData(new StationListFragment.UnusedFooterItem());
                    items.add(moreResults);
                }
            }

            ListItem trackHeader;
            ListItem trackItem;

            if (input.getTracks() != null && input.getTracks().length > 0
                    && !(topHitShown && input.getTracks().length == 1 && input.getTracks()[0].getTrackId() == input.getTopHitId())) {
                // The songs section compares track ids with the top-hit id, and its subtitle is
                // the track's artist.
                trackHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                trackHeader.setSelectable(false);
                trackHeader.setTitle(getResources().getString(R.string.IHeartRadio_Songs).toUpperCase(Locale.getDefault()));

                items.add(trackHeader);

                int currentTrack = 0, limit = getRowsPerSection();
                int nextTrack;
                while (true) {
                    Track track = input.getTracks()[currentTrack];
                    nextTrack = currentTrack + 1;
                    if (topHitShown && track.getTrackId() == input.getTopHitId()) {
                        limit++;
                    } else {
                        // Track rows use the art, text, subtext and play-icon layout.
                        trackItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_TRACK.ordinal());
                        trackItem.setTitle(makeTitle(track.getTitle()));
                        trackItem.setSubtitle(track.getArtist());
                        String imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(track.getTrackId()),
                                ImageUrlBuilder.CatalogType.TYPE_TRACK,
                                ImageUrlBuilder.ImageSize.SIZE_SMALL);
                        trackItem.setImageUrl(imageUrl);

                        // The row shows the built small image URL, but the data item is given the
                        // track's own image path and artist name instead.
                        StationListFragment.TrackItem trackDataItem = new StationListFragment.TrackItem(track.getTrackId(),
                                track.getTitle(), track.getImagePath(), track.getArtistName());
                        trackItem.setData(trackDataItem);

                        items.add(trackItem);
                    }
                    if (nextTrack >= limit || nextTrack >= input.getTracks().length) {
                        break;
                    }
                    currentTrack = nextTrack;
                }
                // The "more songs" row appears whenever the number of tracks gone through differs
                // from getTotalTracks.
                if (nextTrack != input.getTotalTracks()) {
                    ListItem moreResults = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_MORE_RESULT.ordinal());
                    moreResults.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Songs)));
                    moreResults.setIconRes(R.drawable.beats_see_all_chevron);
                    moreResults.setStyle(R.style.Theme_IHeartRadio_MoreResultsItem);
                    moreResults.setData(new StationListFragment.UnusedSectionItem());
                    items.add(moreResults);
                }
            }

            ListItem featuredStationHeader;
            ListItem featuredStationItem;

            if (input.getFeaturedStations() != null && input.getFeaturedStations().length > 0 && hasNumericIds()
                    && !(topHitShown && input.getFeaturedStations().length == 1 && input.getFeaturedStations()[0].getStationId() == input.getTopHitId())) {
                // The featured stations section matches the stations section but uses the
                // featured-station image catalog and its own view type.
                featuredStationHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                featuredStationHeader.setSelectable(false);
                featuredStationHeader.setTitle(getResources().getString(R.string.IHeartRadio_Featured_Stations).toUpperCase(Locale.getDefault()));

                items.add(featuredStationHeader);

                int currentFeaturedStation = 0, limit = getRowsPerSection();
                int nextFeaturedStation;
                while (true) {
                    Station station = input.getFeaturedStations()[currentFeaturedStation];
                    nextFeaturedStation = currentFeaturedStation + 1;
                    if (topHitShown && station.getStationId() == input.getTopHitId()) {
                        limit++;
                    } else {
                        featuredStationItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_FEATURED_STATION.ordinal());
                        featuredStationItem.setTitle(makeTitle(station.getName()));
                        featuredStationItem.setSubtitle(station.getDescription());
                        String imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(station.getStationId()),
                                ImageUrlBuilder.CatalogType.TYPE_FEATURED_STATION,
                                ImageUrlBuilder.ImageSize.SIZE_SMALL);
                        featuredStationItem.setImageUrl(imageUrl);

                        // The station id is passed both as an int and as a string, together with
                        // the station type and a -1L value.
                        StationListFragment.FeaturedStationItem featuredStationDataItem =
                                new StationListFragment.FeaturedStationItem(station.getStationId(),
                                        String.valueOf(station.getStationId()),
                                        station.getName(),
                                        imageUrl,
                                        station.getStationType(), -1L);
                        featuredStationItem.setData(featuredStationDataItem);

                        items.add(featuredStationItem);
                    }
                    if (nextFeaturedStation >= limit || nextFeaturedStation >= input.getFeaturedStations().length) {
                        break;
                    }
                    currentFeaturedStation = nextFeaturedStation;
                }
                // Compared with getTotalFeaturedStations, counting any skipped top-hit entry.
                if (nextFeaturedStation != input.getTotalFeaturedStations()) {
                    ListItem moreResults = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_MORE_RESULT.ordinal());
                    moreResults.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Featured_Stations)));
                    moreResults.setIconRes(R.drawable.beats_see_all_chevron);
                    moreResults.setStyle(R.style.Theme_IHeartRadio_MoreResultsItem);
                    moreResults.setData(new StationListFragment.UnusedDividerItem());
                    items.add(moreResults);
                }
            }

            ListItem talkShowHeader;
            ListItem talkShowItem;

            if (input.getTalkShows() != null && input.getTalkShows().length > 0 && hasNumericIds()
                    && !(topHitShown && input.getTalkShows().length == 1 && input.getTalkShows()[0].getId() == input.getTopHitId())) {
                // The podcasts section is built from talk shows, and the top hit is matched on
                // each show's id.
                talkShowHeader = new ListItem(ListItemType.LIST_ITEM_HEADER, ResultType.TYPE_HEADER.ordinal());
                talkShowHeader.setSelectable(false);
                talkShowHeader.setTitle(getResources().getString(R.string.IHeartRadio_Podcasts).toUpperCase(Locale.getDefault()));

                items.add(talkShowHeader);

                int currentTalkShow = 0, limit = getRowsPerSection();
                int nextTalkShow;
                while (true) {
                    ShowRestValue talkShow = input.getTalkShows()[currentTalkShow];
                    nextTalkShow = currentTalkShow + 1;
                    if (topHitShown && talkShow.getId() == input.getTopHitId()) {
                        limit++;
                    } else {
                        talkShowItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_PODCAST.ordinal());
                        talkShowItem.setTitle(makeTitle(talkShow.getTitle()));
                        talkShowItem.setSubtitle(talkShow.getDescription());
                        // The image URL is built inline and set only on the row. The PodcastItem
                        // below receives the show's own image path and subtitle.
                        talkShowItem.setImageUrl(ImageUrlBuilder.buildImageUrl(String.valueOf(talkShow.getId()),
                                ImageUrlBuilder.CatalogType.TYPE_PODCASTS,
                                ImageUrlBuilder.ImageSize.SIZE_SMALL));

                        StationListFragment.PodcastItem podcastItem = new StationListFragment.PodcastItem(talkShow.getId(),
                                talkShow.getTitle(), talkShow.getImagePath(), talkShow.getSubtitle());
                        talkShowItem.setData(podcastItem);

                        items.add(talkShowItem);
                    }
                    if (nextTalkShow >= limit || nextTalkShow >= input.getTalkShows().length) {
                        break;
                    }
                    currentTalkShow = nextTalkShow;
                }
                // A "more podcasts" row is added when the number of shows gone through differs
                // from getTotalTalkShows.
                if (nextTalkShow != input.getTotalTalkShows()) {
                    ListItem moreResults = new ListItem(ListItemType.LIST_ITEM_ART_TEXT, ResultType.TYPE_MORE_RESULT.ordinal());
                    moreResults.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Podcasts)));
                    moreResults.setIconRes(R.drawable.beats_see_all_chevron);
                    moreResults.setStyle(R.style.Theme_IHeartRadio_MoreResultsItem);
                    moreResults.setData(new StationListFragment.UnusedDisplayItem());
                    items.add(moreResults);
                }
            }
        }

        return items;
    }

    /**
     * Declared abstract again here, so every concrete subclass must decide whether ids are
     * numeric. That choice gates the stations, featured and podcasts sections.
     */
    @Override
    protected abstract boolean hasNumericIds();

    /**
     * Base number of entries per section before the top-hit adjustment. It should be at least 1,
     * because the loops compare against it after showing their first entry.
     */
    protected abstract int getRowsPerSection();

    /**
     * When false, no top-hit section is built and no entries are skipped in the sections.
     */
    protected abstract boolean showsTopHit();

    /**
     * May return null, which suppresses both the top-hit section and the skipping of the top-hit
     * entry in each section.
     */
    protected abstract ListItem buildTopHitItem(SearchSuperSet result);

    /**
     * Formats the title of every section row, while the data items keep the raw names.
     */
    protected abstract CharSequence makeTitle(String title);
}
