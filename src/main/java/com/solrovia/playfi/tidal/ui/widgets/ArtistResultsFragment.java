/*
 * Shows Tidal artists as a paged list. A subclass supplies fetchArtists, and createLoadTask wraps
 * it in an ArtistResultsLoadTask. That task's fetchPage calls fetchArtists, and onResultReady
 * broadcasts either the page with a NoMoreData flag or an error. applyResults takes a page from an
 * intent's "ResultSet" extra and appends its artists to resultSet, which saveResultSet and
 * restoreResultSet keep across recreation. setParameter turns a result set into ListItems carrying
 * ArtistItem data, which onItemActivated and the inherited popup-menu handlers read.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.ImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalConstants;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Fragments showing a list of Artists from Tidal.
 */
public abstract class ArtistResultsFragment extends CollectionMenuFragment {

    /**
     * The variable stores the results loaded so far.
     */
    protected ArtistResultSet resultSet;
    /**
     * The variable references an instance of {@link TidalApiClient}.
     */
    protected TidalApiClient tidalManager;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_Artist;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Assigned after super.onAttach, so the field stays null until the fragment is first
        // attached.
        tidalManager = TidalApiClient.getInstance();
    }

    @Override
    protected Drawable createBackIconDrawable() {

        // Get ActionBar Icon Resource based on the current Theme
        TypedValue typedValue = new TypedValue();
        // Passing true follows theme references so resourceId is the final drawable; if the theme
        // lacks the attribute, resourceId keeps its default of 0.
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int actionBarIconResourceId = typedValue.resourceId;

        // Combine the ActionBar Back Icon Image with the ab_main_icon image
        return ApplicationSingleton.getInstance().combineImages(getResources(),
                R.drawable.generic_noskin_ic_arrow_back_small,
                actionBarIconResourceId);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // The cast below requires the layout's root view to be a TextView, or a ClassCastException
        // is thrown.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(getEmptyTextResId());

        return emptyView;
    }

    @Override
    protected int getMaxResults() {
        return -1;
    }

    /**
     * Subclasses override this to show a different message when the list is empty.
     */
    protected int getEmptyTextResId(){
        return R.string.Tidal_No_Artists_Found;
    }

    @Override
    protected int getTitleId() {
        return TidalConstants.ARTISTS_TITLE_ID;
    }

    @Override
    protected List<ListItem> setParameter(Object result) {
        List<ListItem> artistListItems = new ArrayList<>();

        if (result != null) {
            // Retrieve the Provided ResultSet
            ArtistResultSet resultSet = (ArtistResultSet) result;

            // Retrieve Array of Artists
            Artist[] artists = resultSet.getArtists();

            // A null artist array is treated as zero artists, so the loop is skipped and an empty
            // list is returned.
            int numberOfArtists = (artists != null) ? artists.length : 0;
            // Construct List Items based on Retrieved Artist Info
            for (int i = 0; i < numberOfArtists; ++i) {
                // Retrieve Current Artist
                Artist artist = artists[i];

                // Retrieve Artist Info
                String artistName = artist.getName();
                // Concatenation turns the id into its decimal text, for example 42 becomes "42",
                // which onItemActivated turns back into a Long.
                String artistId = artist.getId() + "";
                String artistPictureUrl = ImageUrls.buildImageUrl(artist.getPicture(),
                        ImageUrls.ImageType.TYPE_ARTIST,
                        ImageUrls.ImageSize.SIZE_SMALL);

                // Create List Item
                ListItem artistItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
                artistItem.setTitle(artistName);
                artistItem.setMenuResId(R.menu.tidal_artist_list_item_menu);
                artistItem.setImageUrl(artistPictureUrl);
                // This ArtistItem is what onItemActivated and the inherited popup-menu handlers
                // detect with instanceof.
                artistItem.setItemData(new ArtistItem(artistName, artistId, artistPictureUrl));

                // Add to List
                artistListItems.add(artistItem);

            }
        }
        return artistListItems;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {

        // Items whose data is not an ArtistItem are ignored.
        if(listItem.getItemData() instanceof ArtistItem){

            ArtistItem artistItem = (ArtistItem) listItem.getItemData();

            Intent activateIntent = new Intent();
            // Long.valueOf throws NumberFormatException if the stored id is not numeric text.
            activateIntent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(artistItem.id));
            activateIntent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistItem.getName());
            activateIntent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistItem.getPictureUrl());
            activateIntent.putExtra("com.solrovia.playfi.tidal.extra.search_disabled", false);
            activateIntent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");

            // The artist contents screen is requested by broadcasting the action set above rather
            // than by opening it directly.
            getHostActivity().sendBroadcast(activateIntent);
        }
    }

    @Override
    protected Object getResultSet() {
        return resultSet;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The caller's intent is reused, so any extras it already holds are sent along with the
        // new action.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getHostActivity().sendBroadcast(intent);
    }

    @Override
    protected int applyResults(Intent intent) {
        // A missing page returns 0 and leaves resultSet unchanged.
        int numResults = 0;

        //Retrieve the Current Page
        ArtistResultSet currentPage = (ArtistResultSet) intent.getSerializableExtra("ResultSet");

        if (currentPage != null) {
            // Store or Append the Loaded Page
            if (resultSet != null) {
                // Merge the Loaded Page and the Existing ResultSet
                ArtistResultSet mergedResultSet = new ArtistResultSet();
                // The merged set takes its offset and total from the newest page. For example,
                // pages at offsets 0 and 20 with 20 artists each and a total of 50 give offset 20,
                // 40 artists and a total of 50.
                mergedResultSet.setOffset(currentPage.getOffset());
                mergedResultSet.setTotalNumberOfItems(currentPage.getTotalNumberOfItems());

                Artist[] existingArtists = resultSet.getArtists();
                Artist[] nextArtists = currentPage.getArtists();

                // Existing artists come first. If only one array is null, ArrayUtils.addAll
                // returns a copy of the other; if both are null, it returns null.
                Artist[] mergedArtists = org.apache.commons.lang3.ArrayUtils.addAll(existingArtists, nextArtists);

                mergedResultSet.setArtists(mergedArtists);

                resultSet = mergedResultSet;
            } else {
                resultSet = currentPage;
            }

            // Number of Loaded Results
            Artist[] artists = currentPage.getArtists();

            // Only the new page's count is returned, not the size of the merged set.
            numResults = (artists != null) ? artists.length : 0;
        }
        return numResults;
    }

    @Override
    protected void saveResultSet(Bundle outState, String memberVariableName) {
        // The same key must later be passed to restoreResultSet.
        outState.putSerializable(memberVariableName, resultSet);
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String memberVariableName) {
        // This yields null if nothing was saved under the key.
        resultSet = (ArtistResultSet) savedInstanceState.getSerializable(memberVariableName);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new ArtistResultsLoadTask(offset, limit);
    }

    /**
     * Subclasses perform the actual query here. A thrown TidalException becomes the failure
     * broadcast in ArtistResultsLoadTask.
     */
    protected abstract ArtistResultSet fetchArtists(int offset, int limit) throws TidalException;


    // Async Task for Loading results from TidalManager

    private class ArtistResultsLoadTask extends BackgroundTask<Void, Void, TidalResultCode> {
        /**
         * Offset and limit are fixed for each task, so every page needs a new task from
         * createLoadTask.
         */
        private final int offset;
        private final int limit;

        /* If the Task succeeded, the results variable will be instantiated with the fetch results. */
        private ArtistResultSet results;
        /* If the Task failed, the error variable will be instantiated with the error that has occurred. */
        private com.solrovia.playfi.sdk.tidal.Error error;

        ArtistResultsLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected TidalResultCode fetchPage(Void... params) {
            // Only a TidalException changes this code, so a null return from fetchArtists still
            // counts as success.
            TidalResultCode resultCode = TidalResultCode.SUCCESS;

            try {
                results = fetchArtists(offset, limit);
            } catch (TidalException e) {
                resultCode = e.getErrorEnum();
                // The results and error fields pass data from fetchPage to onResultReady; each run
                // sets at most one of them.
                error = e.getError();
            }

            return resultCode;
        }

        @Override
        protected void onResultReady(TidalResultCode resultCode) {
            if (resultCode == TidalResultCode.SUCCESS) {
                // Load Attempt Successfully

                // Send the loaded results via a broadcast to be added to the list
                Intent intent = new Intent();
                intent.setAction(ArtistResultsFragment.this.getLoadSuccessAction());
                intent.putExtra("ResultSet", results);

                // The default of true means a null result ends paging.
                boolean noMoreData = true;
                if (results != null) {
                    Artist[] artists = results.getArtists();
                    int artistsLength = artists != null ? artists.length : 0;

                    // More data is flagged unless offset plus page size equals the total exactly.
                    // For example, offset 20 with 20 artists and a total of 50 gives 40, so more
                    // data remains; offset 40 with 10 artists gives 50, so loading is done.
                    if (results.getOffset() + artistsLength != results.getTotalNumberOfItems()) {
                        noMoreData = false;
                    }
                }

                intent.putExtra("NoMoreData", noMoreData);

                ArtistResultsFragment.this.getHostActivity().sendBroadcast(intent);
            } else {
                Intent errorIntent = new Intent();
                errorIntent.setAction(ArtistResultsFragment.this.getLoadFailureAction());
                // "error_code" carries the TidalResultCode, while "error_code_enum" carries the
                // Error object captured in fetchPage, which may be null.
                errorIntent.putExtra("error_code", resultCode);
                errorIntent.putExtra("error_code_enum", error);
                ArtistResultsFragment.this.getHostActivity().sendBroadcast(errorIntent);
            }
        }
    }
}
