/*
 * Lists the service's editorials as text rows and opens one as a DeezerChartsFragment.
 * onActivityCreated fetches the editorials in a background task, then builds rows that each keep
 * their Editorial as data. A tap reads that Editorial back and passes its id and title on as
 * arguments.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.Editorial;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's editorials; one opens its recommended tracks.
 */
public class DeezerEditorialsFragment extends BaseListFragment2 {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Deezer_Recommended);
    }

    @Override
    protected int getTheme() {
        return R.style.Theme_Deezer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch runs in doInBackground and setListItems runs in onPostExecute; an empty result
        // gives an empty list.
        new BackgroundTask<Void, Void, List<Editorial>>() {
            @Override
            protected List<Editorial> doInBackground(Void... params) {
                return DeezerManager.getInstance().getEditorials();
            }

            @Override
            protected void onPostExecute(List<Editorial> editorials) {
                List<ListItem> items = new ArrayList<>();
                for (Editorial editorial : editorials) {
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    item.setTitle(editorial.getEditorialTitle());
                    item.setData(editorial);
                    items.add(item);
                }
                setListItems(items);
            }
        }.execute();
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The cast holds because every row built in onPostExecute carries an Editorial.
        Editorial editorial = (Editorial) item.getData();
        Bundle arguments = new Bundle();
        // DeezerChartsFragment.onCreate reads these keys. The name also makes that screen use the
        // editorial's title and list as TYPE_RECOMMENDED.
        arguments.putLong("com.solrovia.playfi.deezer.extra.editorial_id", editorial.getEditorialId());
        arguments.putString("com.solrovia.playfi.deezer.extra.editorial_name", editorial.getEditorialTitle());
        // The host activity must be a DeezerActivity for the show call that follows.
        DeezerChartsFragment tracks = new DeezerChartsFragment();
        tracks.setArguments(arguments);
        ((DeezerActivity) getActivity()).show(tracks);
    }
}
