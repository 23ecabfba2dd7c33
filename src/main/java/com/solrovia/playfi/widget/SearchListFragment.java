/*
 * Builds the list adapter for a BaseListFragment from ListItem objects that the subclass supplies,
 * choosing a SectionListAdapter with a section indexer when usesGrid is true and a
 * GenericListAdapter otherwise. Four anonymous objects are handed to the adapter and forward its
 * menu, now-playing, item-action and section-index callbacks to protected hooks whose defaults
 * return false, null or -1, or do nothing, so a subclass overrides only what it needs. Later loads
 * add items through bindAdapter, teardown releases the adapter, and clicks are resolved to a
 * ListItem before onItemSelected. On resume and in refreshAdapter, the visible rows are checked
 * with canSelect to decide whether to notify the whole data set.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton.PaddingSide;
import com.solrovia.playfi.widget.list.GenericListAdapter;
import com.solrovia.playfi.widget.list.SectionListAdapter;
import com.solrovia.pr5utility.R;

import java.util.List;

/**
 * Base list fragment for interacting with list items.
 */
public abstract class SearchListFragment extends BaseListFragment {

  /**
   * Popup menu events go to onMenuItemSelected, onMenuOpened and onMenuDismissed, and a context
   * click goes to onItemAction.
   */
  private final GenericListAdapter.ItemMenuListener menuListener = new GenericListAdapter.ItemMenuListener() {
    @Override public boolean onMenuItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem listItem, int position) {
      return SearchListFragment.this.onMenuItemSelected(popupMenu, menuItem, listItem, position);
    }
    @Override public void onMenuCreated(PopupMenu popupMenu, ListItem listItem, int position) {
      SearchListFragment.this.onMenuOpened(popupMenu, listItem, position);
    }
    @Override public void onMenuDismissed(PopupMenu popupMenu, ListItem listItem, int position) {
      SearchListFragment.this.onMenuDismissed(popupMenu, listItem, position);
    }
    @Override public void onItemContextClick(View view, ListItem item, int position) {
      onItemAction(item, position);
    }
  };

  /**
   * The adapter's now-playing question is answered by canSelect, the same hook
   * hasChangedVisibleItems uses to decide on a refresh.
   */
  private final GenericListAdapter.NowPlayingChecker nowPlayingChecker = new GenericListAdapter.NowPlayingChecker() {
    @Override public boolean isNowPlaying(ListItem item, int position) {
      return SearchListFragment.this.canSelect(item, position);
    }
  };

  /**
   * Each adapter callback is routed to a hook with a different name, e.g. isItemSelected to
   * canExpand and onDeleteClick to canCollapse, so override the hook named on the right of each
   * mapping; with the defaults every boolean answer is false.
   */
  private final GenericListAdapter.ItemActionListener itemListener = new GenericListAdapter.ItemActionListener() {
    @Override public boolean isItemSelected(ListItem item, int position) {
      return canExpand(item, position);
    }
    @Override public boolean onDeleteClick(ListItem item, int position) {
      return canCollapse(item, position);
    }
    @Override public boolean onAudioCueClick(ListItem item, int position) {
      return canEdit(item, position);
    }
    @Override public boolean onIncrementTouchUp(ListItem item, int position) {
      return canShare(item, position);
    }
    @Override public boolean onDecrementTouchUp(ListItem item, int position) {
      return canDelete(item, position);
    }
    @Override public boolean onIncrementTouchDown(ListItem item, int position, TextView textView) {
      return onTextClick(item, position, textView);
    }
    @Override public boolean onDecrementTouchDown(ListItem item, int position, TextView textView) {
      return onTextLongClick(item, position, textView);
    }
    @Override public boolean onSeekStart(ListItem item, int position, int value) {
      return onItemRange(item, position, value);
    }
    @Override public boolean onSeekStop(ListItem item, int position, int value) {
      return onItemRangeLong(item, position, value);
    }
    @Override public void onCounterClick(ListItem item, int position, TextView textView) {
      onTextBound(item, position, textView);
    }
    @Override public void onMuteClick(ListItem item, int position) {
      onItemInfo(item, position);
    }
    // Supplies the PaddingSide from getDefaultFilter, ALL unless overridden.
    @Override public PaddingSide getMenuListener() {
      return getDefaultFilter();
    }
    @Override public boolean onImageClick(ListItem item, int position) {
      return canPlay(item, position);
    }
    @Override public boolean hasImageClickListener(ListItem item, int position) {
      return canAddToQueue(item, position);
    }
  };

  /**
   * Passed only to SectionListAdapter; with the default hooks it reports null sections and -1
   * positions.
   */
  private final SectionIndexer sectionIndexer = new SectionIndexer() {
    @Override public Object[] getSections() {
      return getSections3();
    }
    @Override public int getPositionForSection(int sectionIndex) {
      return getPositionForSection3(sectionIndex);
    }
    @Override public int getSectionForPosition(int position) {
      return getSectionForPosition3(position);
    }
  };

  @Override protected final BaseAdapter createAdapter(Context context, Object payload) {
    // prepareItems runs once per adapter creation, before getItems; later loads go through
    // bindAdapter and skip it.
    prepareItems();

    if (usesGrid()) {
      return new SectionListAdapter(context, getItems(payload), getAlbumArtResId(),
              menuListener,
              nowPlayingChecker,
              itemListener,
              sectionIndexer,
              getItemTypeCount());
    } else {
      return new GenericListAdapter(context, getItems(payload), getAlbumArtResId(),
              menuListener,
              nowPlayingChecker,
              itemListener,
              getItemTypeCount());
    }
  }

  @Override public void onResume() {
    super.onResume();

    // The parent's accessor is used because this class's override returns null; it is null until
    // the first load creates the adapter.
    GenericListAdapter adapter = (GenericListAdapter) super.currentAdapter();
    if (adapter != null) {
      // Refreshes the list only if a visible playable item needs it
      hasChangedVisibleItems(adapter);
    }
  }

  @Override
  protected final ListAdapter currentAdapter() {
    return null; // Subclasses don't get the adapter; this class uses super.currentAdapter()
  }

  /**
   * BaseListFragment.onDestroyView calls this before onAdapterReset and then drops its reference.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected final void onAdapterReleased(ListAdapter adapter) {
    ((GenericListAdapter)adapter).release();
  }

  /**
   * Called by loadItems on each load after the first; loadItems then calls notifyDataSetChanged.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected final void bindAdapter(BaseAdapter adapter, Object payload) {
    ((GenericListAdapter)adapter).addItems(getItems(payload));
  }

  @Override
  protected final void onItemClicked(AdapterView<?> parent,
                               View view,
                               int position,
                               int realPosition,
                               long id) {
    // If item was a header or footer, realPosition is -1, so pass null for selectedItem;
    // otherwise, it was a list item, so cast and forward
    ListItem selectedItem = (realPosition != -1) ?
            ((GenericListAdapter)super.currentAdapter()).getItemAt(realPosition) : null;
    // position is the raw list position, headers included, while item is null for header and
    // footer rows.
    onItemSelected(parent, view, position, id, selectedItem);
  }

  /**
   * Refreshes the adapter. With {@code playChanged} the whole data set is notified; otherwise only
   * the visible items are checked and the list is refreshed if needed.
   */
  protected final void refreshAdapter(boolean playChanged) {
    // Does nothing before the first load has created the adapter.
    GenericListAdapter adapter = (GenericListAdapter)super.currentAdapter();
    if (adapter != null) {
      if (playChanged) {
        adapter.notifyDataSetChanged();
      } else {
        // Without a play change, the list is refreshed only if the visible-row check finds a
        // reason.
        hasChangedVisibleItems(adapter);
      }
    }
  }

  /**
   * @return The {@link ListItem} objects to display for the given payload.
   */
  protected abstract List<ListItem> getItems(Object payload);

  /**
   * Responds to a click on a list row; {@code item} is null for headers and footers.
   */
  protected abstract void onItemSelected(AdapterView<?> parent, View view, int position, long id, ListItem item);

  /**
   * Hook that runs just before the adapter is created.
   */
  protected void prepareItems() {

  }

  protected final void logEvent(String message) {
    // Passes the string to ImageManager's evictCachedBitmap.
    ImageManager.getInstance().evictCachedBitmap(message);
  }

  protected int getItemTypeCount() {
    // By default the adapter gets one view type per ListItemType value.
    return ListItemType.values().length;
  }

  protected boolean canSelect(ListItem item, int position) {
    return false;
  }

  protected void onItemAction(ListItem item, int position) {

  }

  protected boolean onMenuItemSelected(PopupMenu menu, MenuItem actionItem, ListItem item, int position) {
    return false;
  }

  protected void onMenuOpened(PopupMenu menu, ListItem item, int position) {

  }

  protected void onMenuDismissed(PopupMenu menu, ListItem item, int position) {

  }

  /**
   * @return True to use a {@link SectionListAdapter} with the section indexer; false otherwise.
   */
  protected boolean usesGrid() {
    return false;
  }

  protected Object[] getSections3() {
    return null;
  }

  protected int getPositionForSection3(int sectionIndex) {
    return -1;
  }

  protected int getSectionForPosition3(int position) {
    return -1;
  }

  protected boolean canExpand(ListItem item, int position) {
    return false;
  }

  protected boolean canCollapse(ListItem item, int position) {
    return false;
  }

  protected boolean canEdit(ListItem item, int position) {
    return false;
  }

  protected boolean onTextClick(ListItem item, int position, TextView textView) {
    return false;
  }

  protected boolean onTextLongClick(ListItem item, int position, TextView textView) {
    return false;
  }

  protected boolean canShare(ListItem item, int position) {
    return false;
  }

  protected boolean canDelete(ListItem item, int position) {
    return false;
  }

  protected void onItemInfo(ListItem item, int position) {

  }

  protected boolean canPlay(ListItem item, int position) {
    return false;
  }

  protected boolean canAddToQueue(ListItem item, int position) {
    return false;
  }

  protected void onTextBound(ListItem item, int position, TextView textView) {

  }

  protected boolean onItemRange(ListItem item, int position, int value) {
    return false;
  }

  protected boolean onItemRangeLong(ListItem item, int position, int value) {
    return false;
  }

  protected PaddingSide getDefaultFilter() {
    return PaddingSide.ALL;
  }

  protected int getAlbumArtResId() {
    TypedValue value = new TypedValue();
    // If the theme lacks list_album_art, resourceId keeps TypedValue's default of 0.
    getHostContext().getTheme().resolveAttribute(R.attr.list_album_art, value, true);
    return value.resourceId;
  }

  private boolean isPlayableItem(ListItem item) {
    ListItemType itemType = item.getItemType();

    // Only these fifteen types are tested with canSelect in the visible-row scan; rows of any
    // other type are skipped.
    return itemType == ListItemType.LIST_ITEM_TEXT_PLAYICON ||
            itemType == ListItemType.LIST_ITEM_ART_TEXT_PLAYICON ||
            itemType == ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU ||
            itemType == ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU ||
            itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON ||
            itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT_PLAYICON_CONTEXT_MENU ||
            itemType == ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU ||
            itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU ||
            itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON_CONTEXT_MENU ||
            itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON ||
            itemType == ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON ||
            itemType == ListItemType.LIST_ITEM_TEXT_PLAYICON_CONTEXT_MENU ||
            itemType == ListItemType.LIST_ITEM_ART_TEXT_ICON_PLAYICON_CONTEXT_MENU ||
            itemType == ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON ||
            itemType == ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON_ICON;
  }

  /**
   * Returns whether a refresh was triggered; both callers ignore the result.
   */
  private boolean hasChangedVisibleItems(GenericListAdapter adapter) {
    boolean refreshNeeded = false;

    ListView listView = getListView();

    int headerCount = listView.getHeaderViewsCount();
    int footerCount = listView.getFooterViewsCount();
    int firstPosition = listView.getFirstVisiblePosition();
    int lastPosition = listView.getLastVisiblePosition();

    // Keep the last position out of the footer views
    if (footerCount > 0) {
      int totalCount = listView.getCount();
      // Example: 20 rows with 1 footer give footerBound 18, so a last visible position of 19 is
      // pulled back to 18.
      int footerBound = totalCount - footerCount - 1;
      lastPosition -= (lastPosition > footerBound) ? (lastPosition - footerBound) : 0;
    }

    // Convert list positions into adapter positions by skipping the header views
    if (headerCount > 0) {
      // A first position inside the headers becomes 0 (2 headers, first 1 gives 0); otherwise
      // headerCount is subtracted (first 5 gives 3).
      firstPosition -= (firstPosition < headerCount)
              ? headerCount - (headerCount - firstPosition)
              : headerCount;
      // The last row shifts by headerCount, so one still inside the headers goes negative.
      // Example: with 2 headers, position 9 becomes 7.
      lastPosition -= headerCount;
    }

    // A negative bound, as when only header rows are visible, skips the check entirely.
    if (firstPosition >= 0 && lastPosition >= 0) {
      int nowPlayingPosition = adapter.getNowPlayingPosition();
      // Check the now playing item if it is visible; otherwise check every visible item
      boolean isNowPlayingVisible = nowPlayingPosition != -1
              && nowPlayingPosition >= firstPosition
              && nowPlayingPosition <= lastPosition;
      if (isNowPlayingVisible) {
        // The list is refreshed when the visible now-playing row no longer passes canSelect.
        refreshNeeded = !canSelect(adapter.getItemAt(nowPlayingPosition), nowPlayingPosition);
      } else {
        for (int i = firstPosition; i <= lastPosition; i++) {
          ListItem item = adapter.getItemAt(i);
          // Otherwise the first visible playable row that passes canSelect triggers a refresh.
          if (isPlayableItem(item) && canSelect(item, i)) {
            refreshNeeded = true;
            break;
          }
        }
      }

      if (refreshNeeded) {
        // Passing true notifies the full data set instead of repeating this check.
        refreshAdapter(true);
      }
    }

    return refreshNeeded;
  }
}
