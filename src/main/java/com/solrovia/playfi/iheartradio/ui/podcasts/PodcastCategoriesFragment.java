/*
 * Shows the podcast categories as a list and broadcasts the chosen category's id and name when an
 * item is activated. CategoriesLoadTask calls the manager's getCategories once, sorted by name,
 * and reports the outcome by broadcasting the success or failure action. On success,
 * loadResultsFromIntent merges the received CategoryDataSet into dataSet, and setParameter turns
 * that set into tagged text items. dataSet is also what getListData returns and what the save and
 * restore hooks put into and take from the Bundle, so it must hold every category shown.
 */
package com.solrovia.playfi.iheartradio.ui.podcasts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.iheartradio.Category;
import com.solrovia.playfi.sdk.iheartradio.CategoryDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.CategorySortKey;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to fetch and display all podcast categories.
 */
public class PodcastCategoriesFragment extends ItemListFragment {


    /**
     * Assigned in onAttach and read by the load task through the outer instance, so a load must
     * not start before the fragment is attached.
     */
    private IHeartRadioManager manager;
    /**
     * Holds every category received so far; it is null until the first successful broadcast or a
     * restore from a Bundle.
     */
    private CategoryDataSet dataSet;


    @Override
    protected BackgroundTask createLoadTask(int offset, int limit) {
        // Each load request gets a new task, and its result comes back only through the success or
        // failure broadcast.
        return new CategoriesLoadTask(offset,limit);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable getActionBarIcon() {
        // Shows the back arrow and the iHeartRadio icon merged into one drawable as the action bar
        // icon.
        return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected CharSequence getTitleText() {
        return getActivityContext().getResources().getString(R.string.IHeartRadio_Podcasts);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        manager = IHeartRadioManager.getInstance();
    }

    @Override
    protected List<ListItem> setParameter(Object object) {
        // Expects the CategoryDataSet held in dataSet; a null object or null categories array
        // yields an empty list rather than an error.
        ArrayList<ListItem> list = new ArrayList<>();
        if(object != null){
            Category[] categories = ((CategoryDataSet)object).getCategories();
            int size = categories != null ? categories.length : 0;
            for(int i = 0;i < size; ++i){
                // Null entries in the array are skipped, so list positions can differ from array
                // indexes.
                if(categories[i] != null){
                    String name = categories[i].getName();
                    int id = categories[i].getCategoryId();
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    item.setText(name);
                    // The tag keeps the id and name with the row, so activation does not need to
                    // look anything up in dataSet.
                    item.setTag(new CategoryItem(id, name));
                    list.add(item);
                }
            }
        }

        return list;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        ListItem category = this.getItemAt(position);
        // Only rows tagged with a CategoryItem start navigation; any other row is ignored.
        if(category != null && category.getTag() instanceof CategoryItem){
            CategoryItem categoryItem = (CategoryItem)category.getTag();
            Intent intent = new Intent();
            // The receiver of the contents action reads the category id and name from these two
            // extras.
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.category_id", categoryItem.getCategoryId());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.category_name", categoryItem.getName());
            intent.setAction(getContentsAction());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    private String getContentsAction(){
        return "com.solrovia.playfi.iheartradio.podcasts_contents_fragment";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.podcasts_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.podcasts_fail";
    }

    @Override
    protected int loadResultsFromIntent(Intent intent) {
        CategoryDataSet results = (CategoryDataSet) intent.getSerializableExtra("ResultSet");
        // Later pages are appended to what is already held. For example, 20 held plus 5 received
        // stores 25 categories. ArrayUtils.addAll returns a copy of the other array when one side
        // is null.
        if(dataSet != null){
            CategoryDataSet merged = new CategoryDataSet();
            Category[] categories = ArrayUtils.addAll(dataSet.getCategories(), results.getCategories());
            merged.setCategory(categories);
            dataSet = merged;
        }
        else
            dataSet = results;

        // Returns the size of the page just received, not the merged total, so 5 in the example
        // above.
        Category[] categories = results.getCategories();
        return categories != null ? categories.length : 0;
    }

    @Override
    protected void saveListData(Bundle bundle, String key) {
        // Saves the merged set, so a restored fragment can rebuild its list without reloading.
        bundle.putSerializable(key, dataSet);
    }

    @Override
    protected void restoreListData(Bundle bundle, String key) {
        dataSet = (CategoryDataSet) bundle.getSerializable(key);
    }

    @Override
    protected String getFragmentTag() {
        return "IHeartRadioPodcastsFragment";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated layout's root is the TextView itself, which is why the cast below works.
        View empty = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyText = (TextView) empty;
        emptyText.setText(R.string.Rhapsody_No_Stations_Found);
        return empty;
    }

    @Override
    protected int getNoMoreDataTextResId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected int getPageSize() {
        // Each load asks for 20 items.
        return 20;
    }

    @Override
    protected Object getListData() {
        return dataSet;
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        Toast.makeText(getActivityContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs one category request through runTask, then hands the result to onTaskFinished, which
     * turns it into a broadcast.
     */
    private class CategoriesLoadTask extends BackgroundTask{

        public CategoriesLoadTask(int offset, int limit) {

        }

        /**
         * Set only when getCategories returns without throwing; on failure it keeps its earlier
         * value, which is null for a new task.
         */
        private CategoryDataSet categories;

        @Override
        protected void onTaskFinished(Object o) {
            deliverResult((IHeartRadioResult)o);
        }

        @Override
        protected Object runTask(Object[] objects) {
            return loadCategories((Void[])objects);
        }

        protected IHeartRadioResult loadCategories(Void... params){
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                // The sort key is passed as its ordinal.
                categories = manager.getCategories(CategorySortKey.CATEGORY_SORT_KEY_NAME.ordinal());
            } catch (IHeartRadioException e) {
                // On failure the error enum carried by the exception becomes the result, and
                // deliverResult sends it as the failure error code.
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        protected void deliverResult(IHeartRadioResult result){
            if(result == IHeartRadioResult.SUCCESS){
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", categories);
                // Always true, because one call returns the whole category list and there is no
                // further page to request.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            }
            else{
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Row tag that links a list item to its category id and name for onItemActivated.
     */
    private static class CategoryItem{
        private int categoryId;
        private String name;

        public CategoryItem(int categoryId, String name){
            this.categoryId = categoryId;
            this.name = name;
        }

        public int getCategoryId(){
            return categoryId;
        }

        public String getName(){
            return name;
        }
    }
}
