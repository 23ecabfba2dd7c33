/*
 * Lists Tidal genres page by page for a subclass that picks the genre type, image type and
 * selection action. createLoadTask builds a GenreLoadTask whose fetchPage asks the client obtained
 * in onAttach for genres. handleResult then broadcasts either a success intent carrying the page
 * under "ResultSet" or a failure intent with the code and error detail. applyResultSet reads that
 * page back, appends it to genreResults and returns the page size; buildListItems turns a result
 * set into art-and-text rows tagged with their Genre, and a click broadcasts that genre. The
 * stored set is kept across state saving through saveResultSet and restoreResultSet.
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

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.Error;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.SearchItem;
import com.solrovia.playfi.sdk.tidal.ImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TidalGenreListFragment extends CollectionMenuFragment {
    //region: Members

    private TidalApiClient tidalService;

    /**
     * Accumulates every page merged so far; getResultSet hands it out, and the save and restore
     * overrides persist it under the caller's key.
     */
    private GenreResultSet genreResults;
    //endregion: Members

    //region: BaseListFragment overrides

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_Playlist;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) v).setText(R.string.No_Albums_Found);

        return v;
    }

    @Override
    protected int getColumnCount() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected Drawable getNavigationIcon() {
        // Resolves the theme's ab_main_icon attribute to a resource id and combines that image
        // with the small back arrow to form the navigation icon.
        TypedValue typedValue = new TypedValue();
        getHostActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int restId = typedValue.resourceId;
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, restId);
    }
    //endregion: BaseListFragment overrides

    //region: CollectionMenuFragment methods

    @Override
    protected Object getResultSet() {
        return genreResults;
    }
    //endregion: CollectionMenuFragment methods

    //region: Fragment lifecycle overrides

    @Override
    public void onAttach(Context context) {

        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);

        // The load task's fetchPage dereferences this client, so a load must not run before the
        // fragment is attached.
        tidalService = TidalApiClient.getInstance();
    }
    //endregion: Fragment lifecycle overrides

    //region: CollectionMenuFragment abstract methods

    @Override
    protected void sendLoadFailureBroadcast(Intent loadFailureIntent) {
        // Overwrites whatever action the intent carried with the fixed launch-failure action
        // before broadcasting it.
        loadFailureIntent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getHostContext().sendBroadcast(loadFailureIntent);
    }

    @Override
    protected int applyResultSet(Intent successIntent) {
        // Reads the same "ResultSet" extra that GenreLoadTask.handleResult writes on success.
        GenreResultSet results = (GenreResultSet) successIntent.getSerializableExtra("ResultSet");

        // Merge the results with the existing genres if there are any
        if (genreResults != null) {
            // Builds a new set instead of mutating the old one, with old genres first and new ones
            // after. For example, 20 stored plus 20 loaded gives 40. Only the genre array is
            // carried into the merged set.
            GenreResultSet pResults = new GenreResultSet();
            pResults.setGenres(org.apache.commons.lang3.ArrayUtils.addAll(genreResults.getGenres(),
                    results.getGenres()));
            genreResults = pResults;
        } else {
            genreResults = results;
        }

        // Compute the number of loaded items
        int returnCount = 0;
        // Counts only the page just received, not the merged total; a second page of 20 returns 20
        // while genreResults now holds 40.
        Genre[] genres = results.getGenres();
        if (genres != null) {
            returnCount = genres.length;
        }
        return returnCount;
    }

    @Override
    protected void saveResultSet(Bundle collectionInstanceState, String resultsKey) {
        // Stores the whole accumulated set, not just the last page, so a restore brings back every
        // loaded genre.
        collectionInstanceState.putSerializable(resultsKey, genreResults);
    }

    @Override
    protected void restoreResultSet(Bundle collectionInstanceState, String resultsKey) {
        genreResults = (GenreResultSet) collectionInstanceState.getSerializable(resultsKey);
    }

    @Override
    protected List<ListItem> buildListItems(Object resultSet) {
        // Only a GenreResultSet is accepted; a null argument also fails this test and throws.
        if (resultSet instanceof GenreResultSet) {
            List<ListItem> listItems = new ArrayList<>();
            GenreResultSet genreResultSet = (GenreResultSet) resultSet;
            Genre[] genres = genreResultSet.getGenres();
            int count = genres != null ? genres.length : 0;

            for (int i = 0; i < count; i++) {
                Genre genre = genres[i];
                String genreName = genre.getName();
                // The subclass decides the image type, while the size is always medium.
                String imageUrl = ImageUrls.buildImageUrl(genre.getImage(), getImageType(),
                        ImageUrls.ImageSize.SIZE_MEDIUM);

                ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT);
                listItem.setTitle(genreName);
                listItem.setImageUrl(imageUrl);
                // The Genre is kept as the tag so that onListItemClick can cast it back.
                listItem.setTag(genre);

                listItems.add(listItem);
            }

            return listItems;
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than GenreResultSet");
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Broadcast the selected genre
        Genre genre = (Genre) listItem.getTag();
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", genre);
        // The subclass supplies the action, so each genre list can route selections to its own
        // receiver.
        intent.setAction(getSelectionAction());
        getHostContext().sendBroadcast(intent);
    }

    @Override
    protected BackgroundTask createLoadTask(int offset, int pageSize) {
        return new GenreLoadTask(offset, pageSize);
    }
    //endregion: CollectionMenuFragment abstract methods

    //region: Template methods

    protected abstract SearchItem getGenreType();

    protected abstract ImageUrls.ImageType getImageType();

    protected abstract String getSelectionAction();
    //endregion: Template methods

    //region: Private classes

    private class GenreLoadTask extends BackgroundTask<Void, Void, TidalResultCode> {
        private final int offset;
        private final int pageSize;

        /**
         * fetchPage fills these and handleResult reads them; results stays null when fetchPage
         * catches an exception.
         */
        private GenreResultSet results;
        private Error error;

        GenreLoadTask(int offset, int pageSize) {
            super();

            this.offset = offset;
            this.pageSize = pageSize;
        }

        @Override
        protected TidalResultCode fetchPage(Void... params) {
            TidalResultCode result = TidalResultCode.SUCCESS;

            try {
                // Asks for the subclass's genre type at this task's offset with at most pageSize
                // entries, in that argument order.
                results = tidalService.fetchGenres(getGenreType(), offset, pageSize);
            } catch (TidalException e) {
                // The exception's result code replaces SUCCESS, and its error detail is kept for
                // the failure broadcast.
                result = e.getErrorEnum();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void handleResult(TidalResultCode result) {
            if(result == TidalResultCode.SUCCESS) {
                Intent resultIntent = new Intent();
                resultIntent.setAction(getLoadSuccessAction());
                resultIntent.putExtra("ResultSet", results);

                // Always reports that no more data follows, whatever number of genres came back.
                boolean noMoreData = true;
                resultIntent.putExtra("NoMoreData", noMoreData);

                getHostContext().sendBroadcast(resultIntent);
            }
            else {
                Intent resultIntent = new Intent();
                resultIntent.setAction(getLoadFailureAction());
                // "error_code" carries the TidalResultCode and "error_code_enum" carries the Error
                // object.
                resultIntent.putExtra("error_code", result);
                resultIntent.putExtra("error_code_enum", error);

                getHostContext().sendBroadcast(resultIntent);
            }
        }
    }
    //endregion: Private classes
}
