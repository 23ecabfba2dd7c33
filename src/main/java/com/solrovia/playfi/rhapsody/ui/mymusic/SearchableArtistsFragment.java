/*
 * Adds a search item to ArtistsFragment's options menu; choosing it broadcasts the search fragment
 * action, and every other item goes to the parent's handling.
 */
package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.pr5utility.R;

/**
 * Extension of {@link ArtistsFragment} that adds a search menu item to the options menu.
 *
 */
public abstract class SearchableArtistsFragment extends ArtistsFragment  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.generic_search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        boolean retVal;
        switch (itemId) {
            case R.id.action_search:
                final Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.search_fragment");
                // Only a local broadcast is sent; whatever listens for this action is what opens
                // the search.
                getLocalBroadcastManager().sendBroadcast(intent);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
}
