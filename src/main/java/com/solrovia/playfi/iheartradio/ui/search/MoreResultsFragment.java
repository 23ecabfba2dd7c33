/*
 * Shows the full search results of a single type, chosen by moreType, and loads them page by page.
 * MoreResultsLoadTask runs the one search call that matches moreType with the given offset and
 * limit. It packs the returned array into a SearchSuperSet and broadcasts it with a flag that
 * marks the last page. loadResultsFromIntent then appends only that type's array to the
 * accumulated searchResults and returns the size of the new page. moreType, searchQuery and
 * isSearch come from the fragment arguments in onCreate. The title, the fetch, the merge and the
 * end-of-list count all branch on moreType in the same way.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.playfi.iheartradio.ui.results.AbstractSearchResultsFragment;
import com.solrovia.playfi.iheartradio.ui.results.SearchResultsList;
import com.solrovia.playfi.sdk.iheartradio.Album;
import com.solrovia.playfi.sdk.iheartradio.AlbumDataSet;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.ArtistDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.ShowRestValue;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.StationDataSet;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.iheartradio.TrackDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Used to display all search results of a provided type
 */
public class MoreResultsFragment extends SearchResultsList {

    /**
     * Holds the ordinal of an AbstractSearchResultsFragment.ResultType. It is 0 when no arguments
     * were supplied, because the field then keeps its default.
     */
    private int moreType;
    /**
     * A null or empty query makes the load task report success without running any search.
     */
    private String searchQuery;
    /**
     * Controls only which message the empty view shows.
     */
    private boolean isSearch;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, all three fields keep their defaults: 0, null and false.
        if (getArguments() != null){
            moreType = getArguments().getInt("com.solrovia.playfi.iheartradio.extra.more_result_item");
            searchQuery = getArguments().getString("com.solrovia.playfi.iheartradio.extra.search_query");
            isSearch = getArguments().getBoolean("com.solrovia.playfi.iheartradio.extra.is_search", false);
        }
    }



    @Override
    protected CharSequence getTitleText() {
        String title = "";
        // Fills the shared More_Section format string with the plural name of the current type. A
        // moreType that matches none of the branches leaves the title empty.
        if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_ALBUM.ordinal()){
            title = String.format(getActivityContext().getResources().getString(R.string.IHeartRadio_More_Section), getActivityContext().getResources().getString(R.string.IHeartRadio_Albums));
        } else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_ARTIST.ordinal()){
            title = String.format(getActivityContext().getResources().getString(R.string.IHeartRadio_More_Section), getActivityContext().getResources().getString(R.string.IHeartRadio_Artists));
        } else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_STATION.ordinal()){
            title = String.format(getActivityContext().getResources().getString(R.string.IHeartRadio_More_Section), getActivityContext().getResources().getString(R.string.IHeartRadio_Stations));
        } else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_TRACK.ordinal()){
            title = String.format(getActivityContext().getResources().getString(R.string.IHeartRadio_More_Section), getActivityContext().getResources().getString(R.string.IHeartRadio_Songs));
        } else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_PODCAST.ordinal()){
            title = String.format(getActivityContext().getResources().getString(R.string.IHeartRadio_More_Section), getActivityContext().getResources().getString(R.string.IHeartRadio_Podcasts));
        } else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_FEATURED_STATION.ordinal()){
            title = String.format(getActivityContext().getResources().getString(R.string.IHeartRadio_More_Section), getActivityContext().getResources().getString(R.string.IHeartRadio_Featured_Stations));
        }

        return title;
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        View empty = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyText = (TextView) empty;

        // Shows the empty-search hint for a search and the create-station hint otherwise.
        if(isSearch)
            emptyText.setText(R.string.IHeartRadio_Empty_Search_Info);
        else
            emptyText.setText(R.string.IHeartRadio_Create_Station_Info);
        emptyText.setCompoundDrawablePadding(5);
        // Places the large search icon above the text.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivityContext().getResources().getDrawable(R.drawable.iheartradio_search_icon_big),null,null);
        emptyText.setTextColor(Color.BLACK);
        // -2 is LayoutParams.WRAP_CONTENT, so the text wraps its content in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);

        // getDimension returns pixels, and dividing by density gives the dp figure, which is then
        // used as the margin. For example, a 30px dimension at density 2.0 gives a margin of 15.
        int pixels = (int) (getResources().getDimension(R.dimen.iheart_search_empty_text_margin) / getResources().getDisplayMetrics().density);
        int pixelsSides = (int) (getResources().getDimension(R.dimen.iheart_search_empty_text_margin_sides) / getResources().getDisplayMetrics().density);

        // Side margins on left and right, the vertical margin on top only, and no bottom margin.
        params.setMargins(pixelsSides, pixels,pixelsSides, 0);
        emptyText.setLayoutParams(params);

        return empty;
    }

    @Override
    protected BackgroundTask createLoadTask(int offset, int limit) {
        // Each page gets its own task, which holds the offset and limit for that request.
        return new MoreResultsLoadTask(offset,limit);
    }


    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.more_results_fail";
    }

    @Override
    protected String getFragmentTag() {
        return "IHeartRadioMoreSearchResultsFragment";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.more_results__success";
    }

    @Override
    protected boolean isDeleteHidden() {
        return false;
    }

    @Override
    protected int loadResultsFromIntent(Intent intent) {
        // A missing ResultSet counts as an empty page, and nothing is merged.
        SearchSuperSet results = (SearchSuperSet) intent.getSerializableExtra("ResultSet");
        int length = 0;
        if(results == null){
            return length;
        }

        // Only the array that matches moreType is appended. On the first page the whole received
        // set is adopted as searchResults.
        if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_ALBUM.ordinal()){
            if(searchResults != null){
                // Example: 20 albums held and 20 received gives 40 stored, and the method returns
                // 20, the size of the new page.
                Album[] albums = ArrayUtils.addAll(searchResults.getAlbums(), results.getAlbums());
                searchResults.setAlbums(albums);
            }
            else{
                searchResults = results;
            }
            length = results.getAlbums() != null ? results.getAlbums().length : 0;
        }
        else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_TRACK.ordinal()){
            if(searchResults != null){
                Track[] tracks = ArrayUtils.addAll(searchResults.getTracks(), results.getTracks());
                searchResults.setTracks(tracks);
            }
            else{
                searchResults = results;
            }

            length = results.getTracks() != null ? results.getTracks().length : 0;
        }
        else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_STATION.ordinal()){
            if(searchResults != null){
                Station[] stations = ArrayUtils.addAll(searchResults.getStations(), results.getStations());
                searchResults.setStations(stations);
            }
            else{
                searchResults = results;
            }

            length = results.getStations() != null ? results.getStations().length : 0;
        }
        else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_ARTIST.ordinal()){
            if(searchResults != null){
                Artist[] artists = ArrayUtils.addAll(searchResults.getArtists(), results.getArtists());
                searchResults.setArtists(artists);
            }
            else{
                searchResults = results;
            }
            length = results.getArtists() != null ? results.getArtists().length : 0;
        }
        else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_FEATURED_STATION.ordinal()){
            if(searchResults != null){
                Station[] featured = ArrayUtils.addAll(searchResults.getFeaturedStations(), results.getFeaturedStations());
                searchResults.setFeaturedStations(featured);
            }
            else{
                searchResults = results;
            }
            length = results.getFeaturedStations() != null ? results.getFeaturedStations().length : 0;
        }
        else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_PODCAST.ordinal()){
            if(searchResults != null){
                ShowRestValue[] podcasts = ArrayUtils.addAll(searchResults.getTalkShows(), results.getTalkShows());
                searchResults.setTalkShows(podcasts);
            }
            else{
                searchResults = results;
            }
            length = results.getTalkShows() != null ? results.getTalkShows().length : 0;
        }

        // A moreType that matches none of the branches returns 0 and stores nothing.
        return length;
    }

    /**
     * Runs one search page through runTask and hands the result to onTaskFinished, which turns it
     * into a broadcast.
     */
    private class MoreResultsLoadTask extends BackgroundTask{

        private final int offset;
        private final int limit;

        public MoreResultsLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * Filled by fetchResults only when a search call succeeds; otherwise it keeps its earlier
         * value, which is null for a new task.
         */
        private SearchSuperSet results;

        @Override
        protected void onTaskFinished(Object o) {
            deliverResults((IHeartRadioResult)o);
        }

        @Override
        protected Object runTask(Object[] objects) {
            return fetchResults((Void[])objects);
        }


        protected IHeartRadioResult fetchResults(Void... params){
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;

            // An empty query returns SUCCESS and leaves results null. deliverResults then
            // broadcasts a null ResultSet with NoMoreData false, and loadResultsFromIntent counts
            // that as 0.
            if(searchQuery == null || searchQuery.contentEquals("")){
                return result;
            }

            try {
                ArtistDataSet artists = null;
                AlbumDataSet albums = null;
                TrackDataSet tracks = null;
                StationDataSet stations = null;
                ShowRestValue[] talkShows = null;

                // Exactly one search runs, chosen by moreType; the other locals stay null and are
                // skipped below.
                if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_ARTIST.ordinal()){
                    artists = iHeartRadio.searchArtists(searchQuery, "", "", offset, limit);
                }
                else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_ALBUM.ordinal()){
                    albums = iHeartRadio.searchAlbums(searchQuery, offset, limit);
                }
                else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_TRACK.ordinal()){
                    tracks = iHeartRadio.searchTracks(searchQuery, offset, limit);
                }
                else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_STATION.ordinal()){
                    stations = iHeartRadio.searchStations(searchQuery, offset, limit);
                } else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_PODCAST.ordinal()){
                    talkShows = iHeartRadio.searchShows(searchQuery, offset, limit);
                } else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_FEATURED_STATION.ordinal()){
                    // The featured search reuses the stations variable, so the branch below has to
                    // tell the two cases apart.
                    stations = iHeartRadio.searchFeaturedStations(searchQuery, offset, limit);
                }

                // A new set is built for each successful call, so it holds only the current page.
                results = new SearchSuperSet();
                if(albums != null)
                    results.setAlbums(albums.getTrackBundles());
                if(artists != null)
                    results.setArtists(artists.getArtist());
                if(tracks != null)
                    results.setTracks(tracks.getTracks());
                if(stations != null){
                    // For the featured type, the plain station array is not copied, so only
                    // featured stations reach the merge.
                    if(moreType != AbstractSearchResultsFragment.ResultType.TYPE_FEATURED_STATION.ordinal() && stations.getStation() != null)
                        results.setStations(stations.getStation());
                    // Featured stations are copied whenever present, including for a plain station
                    // search.
                    if(stations.getFeaturedStations() != null)
                        results.setFeaturedStations(stations.getFeaturedStations());
                }
                if(talkShows != null)
                    results.setTalkShows(talkShows);

            } catch (IHeartRadioException e) {
                // Any exception from the search calls ends up here. results keeps its previous
                // value, and the error enum is returned to be sent as the failure code.
                result = e.getIHeartRadioErrorEnum();
                e.printStackTrace();
            }
            return result;
        }


        protected void deliverResults(IHeartRadioResult loadResult){
            // On success, the page is broadcast with an end-of-list flag; on failure, only the
            // error code is sent.
            if(loadResult == IHeartRadioResult.SUCCESS){
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", results);
                boolean atEndOfList = false;
                // With results null, atEndOfList stays false.
                if(results !=null){
                    int length = 0;

                    // Counts only the array that matches moreType, the same array
                    // loadResultsFromIntent appends.
                    if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_ALBUM.ordinal()){
                        Album[] albums = results.getAlbums();
                        length = albums != null ? albums.length : 0;
                    }
                    else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_TRACK.ordinal()){
                        Track[] tracks = results.getTracks();
                        length = tracks != null ? tracks.length : 0;
                    }
                    else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_STATION.ordinal()){
                        Station[] stations = results.getStations();
                        length = stations != null ? stations.length : 0;
                    }
                    else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_ARTIST.ordinal()){
                        Artist[] artists = results.getArtists();
                        length = artists != null ? artists.length : 0;
                    }
                    else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_FEATURED_STATION.ordinal()){
                        Station[] featured = results.getFeaturedStations();
                        length = featured != null ? featured.length : 0;
                    }
                    else if(moreType == AbstractSearchResultsFragment.ResultType.TYPE_PODCAST.ordinal()){
                        ShowRestValue[] talkShows = results.getTalkShows();
                        length = talkShows != null ? talkShows.length : 0;
                    }

                    // A page shorter than the page size means the end of the list
                    if(length !=  20){
                        atEndOfList = true;
                    }

                    // A full page of 20 leaves the flag false, so another page can be requested. A
                    // page of 7, or of 0, sets it true.
                    if(20 != length){
                        atEndOfList = true;
                    }
                }

                // The list reads NoMoreData to decide whether to stop asking for further pages.
                intent.putExtra("NoMoreData", atEndOfList);
                getBroadcastManager().sendBroadcast(intent);
            }
            else{
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // The receiver of the failure action reads the result enum from this extra.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", loadResult);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

}
