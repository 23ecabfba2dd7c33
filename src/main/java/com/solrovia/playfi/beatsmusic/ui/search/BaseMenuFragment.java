package com.solrovia.playfi.beatsmusic.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;

import java.util.List;

/**
 * A fixed menu list: its rows come from {@link #getItems()}, with nothing to load.
 */
public abstract class BaseMenuFragment extends ItemListFragment {

    /** The menu's rows, in their order. */
    protected abstract List<ListItem> getItems();

    /** Whether the action bar shows the home icon ({@link #getHomeIcon()}). */
    protected boolean shouldShowHomeIcon() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return shouldShowHomeIcon();
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {
        return getItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getListView() != null && getListView().getAdapter() == null) {
            loadItems(getListView(), null, false);
        }
    }
}
