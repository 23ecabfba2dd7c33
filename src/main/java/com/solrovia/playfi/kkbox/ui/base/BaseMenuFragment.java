/*
 * Base for KKBOX menu screens whose entries come from buildMenuItems rather than from a load task:
 * setParameter returns them directly, and onActivityCreated loads them into the list when no
 * adapter is set yet. It also adds the KKBOX options menu and turns the search option into a local
 * broadcast.
 */
package com.solrovia.playfi.kkbox.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import java.util.List;

/**
 * A KKBOX menu: fixed entries (buildMenuItems), shown at once without loading, with the KKBOX options (search and
 * logout) in the action bar.
 */
public abstract class BaseMenuFragment extends ItemListFragment {

    protected abstract List<ListItem> buildMenuItems();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when the list exists and has no adapter yet, so a later call does not build
        // the entries again.
        if (getListView() != null && getListView().getAdapter() == null) {
            loadItems(getListView(), null, false);
        }
    }

    @Override
    protected List<ListItem> setParameter(Object argument) {
        return buildMenuItems();
    }

    @Override
    protected boolean showBackButton() {
        return isShowingHomeButton();
    }

    /**
     * Subclasses override this to hide the back button; showBackButton forwards to it.
     */
    protected boolean isShowingHomeButton() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.kkbox_main_menu, menu);
    }

    /** Search opens the KKBOX search screen; logout is the activity's. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.kkbox.search_fragment"));
            return true;
        }
        // Every other item, logout included, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
