/*
 * Lists the podcasts of one iHeartRadio category and opens a podcast's details when one is tapped.
 * The category id and name arrive as fragment arguments. LoadCategoryTask fetches the whole
 * category in one background call and broadcasts it under the success or failure action, and
 * processResult folds that result into categoryData, which setParameter turns into list rows. A
 * tap sends a broadcast with the podcast's id, name, image URL and description under the same
 * extra keys that PodcastDetailsFragment reads in onCreate. While resumed, the fragment listens to
 * the current zone's player so it can redraw when custom talk playback starts and enable the row
 * of the show that is playing.
 */
package com.solrovia.playfi.iheartradio.ui.podcasts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.iheartradio.ui.results.StationListFragment;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationLoadTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCallback;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.iheartradio.Category;
import com.solrovia.playfi.sdk.iheartradio.CategoryDataSet;
import com.solrovia.playfi.sdk.iheartradio.CategorySortKey;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder;
import com.solrovia.playfi.sdk.iheartradio.ShowRestValue;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;

public class PodcastContentsFragment extends StationListFragment implements TaskCallback {

    private TalkStationLoadTask mTalkStationLoadTask;

    private int categoryId;
    private String categoryName;

    /**
     * Accumulated result of all loads so far; getResultData hands it back and saveState stores it,
     * so it survives recreation of the fragment.
     */
    private CategoryDataSet categoryData;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        // getArguments must be non-null here; a missing id reads as 0 from Bundle.getInt, and a
        // missing name reads as null, which getTitleText turns into an empty title.
        categoryId = getArguments().getInt("com.solrovia.playfi.iheartradio.extra.category_id");
        categoryName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.category_name");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so playback events reach this fragment only while it
        // is resumed.
        playerManager.addListener(this, app.getCurrentZone());
    }

    @Override
    public void onPause() {
        super.onPause();

        playerManager.removeListener(this, app.getCurrentZone());
    }

    @Override
    protected CharSequence getTitleText() {
        return (categoryName != null) ? categoryName : "";
    }

    @Override protected List<ListItem> setParameter(Object data) {
        final List<ListItem> podcastsList = new ArrayList<ListItem>();
        if (data != null) {

            // The data is the CategoryDataSet built by processResult; a null shows array yields an
            // empty list, and null entries are skipped rather than turned into rows.
            final ShowRestValue podcasts[] = ((CategoryDataSet) data).getCategoryObject().getShows();
            int size = (podcasts != null) ? podcasts.length : 0;
            for (int i = 0; i < size; i++) {
                if (podcasts[i] != null) {
                    int podcastId;
                    String name = podcasts[i].getTitle();
                    String description = podcasts[i].getDescription();
                    podcastId = podcasts[i].getId();

                    final ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    listItem.setTitle(name);
                    listItem.setSubtitle(description);
                    // Row art is built from the podcast id at small size, not from getImagePath;
                    // the path is still kept in the PodcastItem.
                    String imageUrl = ImageUrlBuilder.buildImageUrl(
                            String.valueOf(podcastId),
                            ImageUrlBuilder.CatalogType.TYPE_PODCASTS,
                            ImageUrlBuilder.ImageSize.SIZE_SMALL);
                    listItem.setImageUrl(imageUrl);
                    listItem.setMenuId(getItemMenuId());

                    listItem.setData(new PodcastItem(podcastId, name, podcasts[i].getImagePath(), description));

                    podcastsList.add(listItem);
                }
            }
        }

        return podcastsList;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position,
            long id, final ListItem item) {
        // Only rows built by setParameter carry a PodcastItem; taps on any other data are ignored.
        if (item.getData() instanceof PodcastItem) {
            final PodcastItem podcastItem = (PodcastItem) item.getData();

            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
            i.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_id", podcastItem.getId());
            i.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_name", podcastItem.getName());
            // The URL is rebuilt from the id exactly as the row art was, so the details header,
            // which shows this extra as its image, uses the same small image.
            final String imagePath = ImageUrlBuilder.buildImageUrl(
                    String.valueOf(podcastItem.getId()),
                    ImageUrlBuilder.CatalogType.TYPE_PODCASTS,
                    ImageUrlBuilder.ImageSize.SIZE_SMALL);
            i.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_image_url", imagePath);
            i.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_description", podcastItem.getDescription());

            getBroadcastContext().sendBroadcast(i);
        }
    }

    @Override
    protected Object getResultData() {
        return categoryData;
    }

    @Override
    protected BackgroundTask createLoadTask(int startIndex, int endIndex) {
        return new LoadCategoryTask(startIndex, endIndex);
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.podcasts_contents_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.podcasts_contents_failure";
    }

    @Override
    protected void saveState(Bundle outState, final String key) {
        // Stores the merged set, so after a restore processResult keeps appending to it instead of
        // starting over.
        outState.putSerializable(key, categoryData);
    }

    @Override
    protected void restoreState(Bundle inState, final String key) {
        categoryData = (CategoryDataSet) inState.getSerializable(key);
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioPodcastContentsFragment";
    }

    @Override
    protected int processResult(final Intent intent) {
        int num = 0;
        // A broadcast without a ResultSet extra leaves categoryData unchanged and reports zero
        // items.
        final CategoryDataSet result = (CategoryDataSet) intent.getSerializableExtra("ResultSet");
        if (result != null) {
            if (categoryData != null) {
                // Later results are appended by joining the stored and new shows with
                // ArrayUtils.addAll, which copies the other side when one array is null. The new
                // Category carries only the shows; other fields of the earlier category object are
                // not kept.
                final CategoryDataSet data = new CategoryDataSet();

                final ShowRestValue[] shows = ArrayUtils.addAll(categoryData.getCategoryObject().getShows(),
                        result.getCategoryObject().getShows());

                final Category categoryObject = new Category();
                categoryObject.setShows(shows);

                data.setCategoryObject(categoryObject);

                categoryData = data;
            } else {
                categoryData = result;
            }

            // The count covers the new result only, not the merged total: 12 stored shows plus a
            // result of 5 leaves 17 in categoryData and returns 5.
            final ShowRestValue[] shows = result.getCategoryObject().getShows();
            num = (shows != null) ? shows.length : 0;
        }

        return num;
    }

    /**
     * This task loads the podcasts of the category, sorted by popularity, and broadcasts the result.
     */
    private class LoadCategoryTask extends BackgroundTask {

        /**
         * This task's own result; it shadows the fragment's categoryData, which changes only when
         * processResult handles the broadcast.
         */
        private CategoryDataSet categoryData;

        public LoadCategoryTask(int startIndex, int endIndex) {
            //Note: the start and end index are not used; the whole category is loaded at once.
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCategory((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((IHeartRadioResult) result);
        }

        protected IHeartRadioResult loadCategory(Void... params) {
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                // The sort key is passed as its enum ordinal, with the category id read in
                // onCreate. A failing call leaves categoryData null and becomes the exception's
                // error result.
                categoryData = iHeartRadio.getCategoriesPage(CategorySortKey.CATEGORY_SORT_KEY_POPULARITY.ordinal(), categoryId);
            } catch (IHeartRadioException e) {
                result = e.getIHeartRadioErrorEnum();
            }

            return result;
        }

        protected void handleResult(IHeartRadioResult result) {
            if (result == IHeartRadioResult.SUCCESS) {

                final Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", categoryData);
                // NoMoreData is always true because a single call returns the whole category.
                intent.putExtra("NoMoreData", true);
                getBroadcastContext().sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                getBroadcastContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Clears the finished talk station load task.
     */
    @Override
    public void onTaskComplete() {

        if (mTalkStationLoadTask != null) {
            mTalkStationLoadTask = null;
        }
    }

    @Override
    public void onPlaybackEvent(ControllerEnums.ZoneType zone, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        // Only a custom talk playback start in the current zone triggers a redraw, so
        // isItemEnabled is evaluated again for the new show.
        if (zone == app.getCurrentZone() && mediaType == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK && playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            refreshAdapter(false);
        }
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        boolean enabled = false;
        // A row is enabled only while the current zone is playing or paused on custom talk with a
        // known current episode, and only if its podcast id equals that episode's show id. The
        // cast holds because setParameter builds no other kind of row data.
        if (((playerManager.isPaused(app.getCurrentZone()) || playerManager.isPlaying(app.getCurrentZone()))
                && playerManager.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK
                && iHeartRadio.getCurrentEpisode() != null)) {
            final PodcastItem podcastItem = (PodcastItem) item.getData();
            enabled = podcastItem.getId() == iHeartRadio.getCurrentEpisode().getShowId();
        }

        return enabled;
    }

}
