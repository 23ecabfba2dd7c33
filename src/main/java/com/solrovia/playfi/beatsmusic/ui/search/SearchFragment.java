package com.solrovia.playfi.beatsmusic.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.pr5utility.R;

/**
 * A paged Beats Music list whose action bar shows its title and the search action, which opens the search.
 */
public abstract class SearchFragment extends ItemListFragment {

    /** Whether the list sets the action bar title. */
    protected boolean isActionBarTitleEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowTitle() {
        return isActionBarTitleEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.beatsmusic_search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.beatsmusic.search_fragment"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
