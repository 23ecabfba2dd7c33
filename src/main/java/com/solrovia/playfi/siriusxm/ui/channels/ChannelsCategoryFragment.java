/*
 * Loads the channel guide in one background request and broadcasts it, or the failure, to the list
 * base class. extractResults keeps the guide in a field. setParameter builds an "All channels"
 * row, then for every category after the first a non-selectable header and one row per genre.
 * Tapping a row broadcasts the channel-list action with the genre and an all-channels flag.
 */
package com.solrovia.playfi.siriusxm.ui.channels;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.sdk.siriusxm.CategoryResultSet;
import com.solrovia.playfi.sdk.siriusxm.ChannelList;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.TrackList;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelActionTask;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel guide: "All channels", then the genres under each category. A row opens its channels.
 */
public class ChannelsCategoryFragment extends ItemListFragment {

    /**
     * Set only by extractResults, and returned by getResultSet.
     */
    private CategoryResultSet guide;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Channels);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected int getHeaderResId() {
        return -1;
    }

    @Override
    protected Object getResultSet() {
        return guide;
    }

    @Override
    protected int extractResults(Intent intent) {
        guide = (CategoryResultSet) intent.getSerializableExtra("ResultSet");
        // The count includes category 0, which gets no header: a guide of 4 categories gives 3
        // headers and returns 4.
        return guide.getCategories().length;
    }

    @Override
    protected List<ListItem> setParameter(Object content) {
        List<ListItem> items = new ArrayList<>();
        ListItem all = new ListItem(ListItemType.LIST_ITEM_TEXT);
        all.setTitle(getString(R.string.SiriusXm_All_Channels));
        items.add(all);
        // With no guide, only the All channels row is built.
        TrackList[] categories = content != null ? ((CategoryResultSet) content).getCategories() : new TrackList[0];
        // Category 0 holds every channel; "All channels" stands for it.
        for (int i = 1; i < categories.length; i++) {
            ListItem header = new ListItem(ListItemType.LIST_ITEM_HEADER);
            // The header text comes from the category's getCursor value.
            header.setTitle(categories[i].getCursor());
            header.setSelectable(false);
            items.add(header);
            // Genre rows keep their ChannelList as data; the All channels row and the headers have
            // none.
            for (ChannelList genre : categories[i].getTracks()) {
                ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                item.setTitle(genre.getName());
                item.setData(genre);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Intent intent = new Intent("com.solrovia.playfi.siriusxm.channels_list_fragment");
        intent.putExtra("com.solrovia.playfi.siriusxm.genre", (ChannelList) item.getData());
        // The All channels row has no data, so its genre extra is null and the flag is true. For a
        // genre row, the flag is false.
        intent.putExtra("is_all_channel_request", item.getData() == null);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int count) {
        // offset and count are unused. The guide comes whole, and NoMoreData is set on success.
        return new BackgroundTask<Void, Void, Object>() {
            @Override
            protected Object doBackgroundTask(Void... params) {
                try {
                    return SxmManager.getInstance().getChannelGuide();
                } catch (SiriusXmException e) {
                    // The error value is returned so onPostExecute can tell a failure by its type.
                    return e.getError();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The action depends only on whether a CategoryResultSet came back; a null result
                // counts as a failure.
                Intent intent = new Intent(result instanceof CategoryResultSet ? getSuccessAction() : getFailureAction());
                if (result instanceof CategoryResultSet) {
                    intent.putExtra("ResultSet", (CategoryResultSet) result);
                    intent.putExtra("NoMoreData", true);
                } else if (ChannelActionTask.GLOBAL_ERRORS.contains(result)) {
                    SiriusXmSessionManager.getInstance().setCurrentChannel((SiriusXmError) result, SxmManager.getInstance().getCurrentSource());
                }
                getBroadcastManager().sendBroadcast(intent);
            }
        };
    }
}
