package com.solrovia.playfi.rhapsody.ui.search;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

/**
 * A Rhapsody list that loads its items page by page: its task broadcasts each page as "ResultSet"
 * with "NoMoreData" (true after a short page), which the list adds to what it holds. The hooks
 * below are the names the Rhapsody lists give to the list's hooks.
 */
public abstract class RhapsodyListFragment extends ItemListFragment {

    /** The action bar shows the list's title unless hasTitle says no. */
    @Override
    protected boolean isHeaderEnabled() {
        return hasTitle();
    }

    protected boolean hasTitle() {
        return true;
    }

    /** The most items the list loads (-1: all there are). */
    protected int getMaxCount() {
        return getTotalOnServer();
    }

    protected int getTotalOnServer() {
        return -1;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return super.isLoadMoreEnabled() && (getMaxCount() < 0 || mLastLoadedCount < getMaxCount());
    }

    /** The page's task, from its first item's offset and the page size. */
    @Override
    protected BackgroundTask<Void, Void, ?> createPageLoader(int offset, int count) {
        return createLoader(offset, count);
    }

    @Override
    protected int storeResults(android.content.Intent intent) {
        return appendResults(intent);
    }

    protected int appendResults(android.content.Intent intent) {
        return super.storeResults(intent);
    }

    /** The list's adapter is made anew: its headers are to be added again. */
    @Override
    protected void onBeforeAdapterCreate() {
        resetHeaderState();
    }

    protected void resetHeaderState() {
        resetHeaderFlags();
    }

    protected void resetHeaderFlags() {
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        onItemClicked(parent, view, position, id, item);
    }

    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        openPostsContents(parent, view, position, id, item);
    }

    protected void openPostsContents(AdapterView<?> parent, View view, int position, long id, ListItem item) {
    }

    @Override
    protected boolean isItemEnabled(ListItem item, int position) {
        return isItemPlaying(item, position);
    }

    /** Whether the item is what plays now. */
    protected boolean isItemPlaying(ListItem item, int position) {
        return false;
    }

    @Override
    protected void onPopupMenuShown(PopupMenu popup, ListItem item, int position) {
        onMenuPrepared(popup, item, position);
        onMenuOpened(popup, item, position);
    }

    protected void onMenuPrepared(PopupMenu popup, ListItem item, int position) {
    }

    protected void onMenuOpened(PopupMenu popup, ListItem item, int position) {
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem menuItem, ListItem item, int position) {
        return onMenuItemClicked(popup, menuItem, item, position);
    }

    /** "Remove from Library" removes the item; other items go to onContextItemSelected. */
    protected boolean onMenuItemClicked(PopupMenu popup, MenuItem menuItem, ListItem item, int position) {
        if (menuItem.getItemId() == R.id.removeFromLibrary) {
            removeFromLibrary(popup, item, position);
            return true;
        }
        return onContextItemSelected(popup, menuItem, item, position);
    }

    protected boolean onContextItemSelected(PopupMenu popup, MenuItem menuItem, ListItem item, int position) {
        return false;
    }

    protected void removeFromLibrary(PopupMenu popup, ListItem item, int position) {
    }
}
