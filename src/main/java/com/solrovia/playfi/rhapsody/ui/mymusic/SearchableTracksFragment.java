package com.solrovia.playfi.rhapsody.ui.mymusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.pr5utility.R;

/**
 * Extension of {@link TracksFragment} that adds a search menu item to the options menu.
 *
 */
public abstract class SearchableTracksFragment extends TracksFragment  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this Android never calls onCreateOptionsMenu for this fragment, so no menu would
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource comes from the subclass; a negative id means nothing is inflated.
        final int menuResId = getMenuResId();
        if(menuResId >= 0) // Only inflate when a valid menu resource is given
            inflater.inflate(menuResId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        boolean retVal;
        switch (itemId) {
            // Search is handed off as a local broadcast; every other item falls through to the
            // superclass.
            case R.id.action_search:
                final Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.search_fragment");
                getLocalBroadcastManager().sendBroadcast(intent);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * @return Id of the options menu resource to inflate, or a negative value for none
     */
    protected int getMenuResId() {
        return getOptionsMenuResId();
    }

    protected int getOptionsMenuResId() {
        return -1;
    }

    /** The action bar shows the list's title unless hasTitle says no. */
    @Override
    protected boolean isHeaderEnabled() {
        return hasTitle();
    }

    protected boolean hasTitle() {
        return true;
    }

    /** Whether the list loads its next page as it scrolls to its end. */
    @Override
    protected boolean isPagingEnabled() {
        return isLoadEnabled();
    }

    protected boolean isLoadEnabled() {
        return super.isPagingEnabled();
    }
}
