package com.solrovia.playfi.rhapsody.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;

import java.util.List;

/**
 * A Rhapsody screen of fixed options (buildMenuItems) under an optional header with art, e.g. an
 * artist's page. Nothing is loaded: the options show at once.
 */
public abstract class RhapsodyOptionsListFragment extends ItemListFragment {

    protected abstract List<ListItem> buildMenuItems();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getListView() != null && getListView().getAdapter() == null) {
            loadItems(getListView(), null, false);
        }
    }

    @Override
    protected List<ListItem> setParameter(Object argument) {
        return buildMenuItems();
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        onItemClicked(parent, view, position, id, item);
    }

    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
    }

    @Override
    protected boolean hasHeader() {
        return isHeaderVisible();
    }

    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected boolean showHeaderArt() {
        return isAlbumArtShown();
    }

    protected boolean isAlbumArtShown() {
        return true;
    }

    /** The header shows the screen's image behind its subtitle. */
    @Override
    protected String getHeaderBackgroundUrl() {
        return getHeaderImageUrl();
    }

    @Override
    protected String getHeaderTitle() {
        return getSubtitle() != null ? getSubtitle().toString() : null;
    }
}
