package com.solrovia.playfi.widget;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton.PaddingSide;
import com.solrovia.playfi.widget.list.GenericListAdapter;
import com.solrovia.playfi.widget.list.GenericListAdapter.ItemActionListener;
import com.solrovia.playfi.widget.list.GenericListAdapter.ItemMenuListener;
import com.solrovia.playfi.widget.list.GenericListAdapter.NowPlayingChecker;
import com.solrovia.playfi.widget.list.SectionListAdapter;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment that shows {@link ListItem} content through a list adapter, with an optional header.
 */
public abstract class ItemListFragment extends BaseSectionListFragment {

    /**
     * Forwards the adapter's popup-menu callbacks to this class's overridable hooks. The
     * adapter-side names do not match the hooks they reach: onItemContextClick, for example, calls
     * onItemViewBound. Go by the forwarding when overriding.
     */
    private final ItemMenuListener menuListener = new ItemMenuListener() {
        @Override
        public boolean onMenuItemSelected(PopupMenu popupMenu, MenuItem item, ListItem listItem, int position) {
            return onPopupItemSelected(popupMenu, item, listItem, position);
        }

        @Override
        public void onMenuCreated(PopupMenu popupMenu, ListItem listItem, int position) {
            onPopupMenuShown(popupMenu, listItem, position);
        }

        @Override
        public void onMenuDismissed(PopupMenu popupMenu, ListItem listItem, int position) {
            onPopupMenuDismissed(popupMenu, listItem, position);
        }

        @Override
        public void onItemContextClick(View view, ListItem listItem, int position) {
            onItemViewBound(view, listItem, position);
        }
    };

    /**
     * The adapter's now-playing question is answered by isItemEnabled. hasChangedVisibleItems uses
     * the same hook, so the adapter and the refresh check agree on which row is playing.
     */
    private final NowPlayingChecker selectionListener = new NowPlayingChecker() {
        @Override
        public boolean isNowPlaying(ListItem listItem, int position) {
            return isItemEnabled(listItem, position);
        }
    };

    /**
     * Each adapter callback here returns, or calls, a differently named hook. For example,
     * onDeleteClick returns isItemDraggable and onMuteClick calls onItemActionTriggered. To change
     * a callback's result, override the hook it forwards to.
     */
    private final ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public boolean isItemSelected(ListItem listItem, int position) {
            return isItemLongClickable(listItem, position);
        }

        @Override
        public boolean onDeleteClick(ListItem listItem, int position) {
            return isItemDraggable(listItem, position);
        }

        @Override
        public boolean onAudioCueClick(ListItem listItem, int position) {
            return isItemSwipeable(listItem, position);
        }

        @Override
        public boolean onIncrementTouchUp(ListItem listItem, int position) {
            return isItemPinned(listItem, position);
        }

        @Override
        public boolean onDecrementTouchUp(ListItem listItem, int position) {
            return isItemHighlighted(listItem, position);
        }

        @Override
        public boolean onIncrementTouchDown(ListItem listItem, int position, TextView counter) {
            return isTextItemClickable(listItem, position, counter);
        }

        @Override
        public boolean onDecrementTouchDown(ListItem listItem, int position, TextView counter) {
            return isTextItemLongClickable(listItem, position, counter);
        }

        @Override
        public boolean onSeekStart(ListItem listItem, int seekAction, int position) {
            return isItemSelectableAt(listItem, seekAction, position);
        }

        @Override
        public boolean onSeekStop(ListItem listItem, int seekAction, int position) {
            return isItemRangeEnabled(listItem, seekAction, position);
        }

        @Override
        public void onCounterClick(ListItem listItem, int position, TextView counter) {
            onTextItemBound(listItem, position, counter);
        }

        @Override
        public void onMuteClick(ListItem listItem, int position) {
            onItemActionTriggered(listItem, position);
        }

        // Returns a PaddingSide from getContentFilter, which is PaddingSide.ALL unless a subclass
        // overrides it.
        @Override
        public PaddingSide getMenuListener() {
            return getContentFilter();
        }

        @Override
        public boolean onImageClick(ListItem listItem, int position) {
            return isItemVisible(listItem, position);
        }

        @Override
        public boolean hasImageClickListener(ListItem listItem, int position) {
            return isItemCollapsed(listItem, position);
        }
    };

    /**
     * Only SectionListAdapter receives this indexer. Its answers come from the *2 hooks, which
     * default to null sections and -1 positions.
     */
    private final SectionIndexer sectionIndexer = new SectionIndexer() {
        @Override
        public Object[] getSections() {
            return getSections2();
        }

        @Override
        public int getPositionForSection(int section) {
            return getPositionForSection2(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return getSectionForPosition2(position);
        }
    };

    /**
     * Method to get list content based on the argument for the task.
     *
     * @param argument - Argument to identify the list content to be fetched
     * @return The list of items fetched
     */
    protected List<ListItem> setParameter(Object argument) { return buildItems(argument); }
    protected List<ListItem> buildItems(Object argument) { return getListDataSet(argument); }
    protected List<ListItem> getListDataSet(Object argument) { return buildListItems(argument); }
    protected List<ListItem> buildListItems(Object argument) { return createListItems(argument); }
    protected List<ListItem> createListItems(Object argument) { return createItems(argument); }
    protected List<ListItem> createItems(Object argument) { return new ArrayList<>(); }

    /**
     * Method to create the adapter for the list content.
     *
     * @return a section adapter if section indexes are used, otherwise a plain list adapter
     */
    @Override
    protected final BaseAdapter createAdapter(Context context, Object argument) {
        // Runs before setParameter, so a subclass can prepare any state the content fetch reads.
        onBeforeAdapterCreate();
        // The adapter type is chosen once, here. If hasSectionIndex changes its answer later, an
        // adapter that already exists keeps its type.
        if (hasSectionIndex()) {
            return new SectionListAdapter(context, setParameter(argument), getDefaultAlbumArtResId(), menuListener,
                    selectionListener, itemListener, sectionIndexer, getViewTypeCount());
        }
        return new GenericListAdapter(context, setParameter(argument), getDefaultAlbumArtResId(), menuListener,
                selectionListener, itemListener, getViewTypeCount());
    }

    /**
     * Method called before {@link #createAdapter(android.content.Context, Object)} is called. A subclass can override
     * this method to perform any operation just before the creation of adapter.
     *
     */
    protected void onBeforeAdapterCreate() {
        // retained for derived classes to override
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // refresh the list if the now playing state of a visible item has changed
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        // An absent or empty adapter is skipped. Otherwise the visible rows are compared with the
        // adapter's now-playing position.
        if (adapter != null && adapter.getCount() > 0) {
            hasChangedVisibleItems(adapter);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final ListAdapter getAdapter() {
        // Always returns null to callers, subclasses included. Code in this class reads the real
        // adapter through super.getAdapter(), and new code here must do the same.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onAdapterReset(ListAdapter adapter) {
        // The cast assumes the adapter was built by createAdapter.
        GenericListAdapter content = (GenericListAdapter) adapter;
        // On reset the adapter is released; on release (below) only its items are cleared.
        content.release();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onAdapterReleased(ListAdapter adapter) {
        GenericListAdapter content = (GenericListAdapter) adapter;
        content.clearItems();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void bindAdapter(BaseAdapter adapter, Object argument) {
        GenericListAdapter content = (GenericListAdapter) adapter;
        // setParameter runs on every bind, not only when the adapter is created, so it must return
        // content for the argument each time.
        content.addItems(setParameter(argument));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onItemClicked(AdapterView<?> parent, View view, int position, int realPosition, long id) {
        // realPosition indexes the adapter's data, while position is passed to the subclass
        // unchanged. When realPosition is INVALID_POSITION no lookup happens and the subclass
        // receives a null item.
        ListItem listItem = (realPosition != AdapterView.INVALID_POSITION ?
                ((GenericListAdapter) super.getAdapter()).getItemAt(realPosition) : null);
        onItemActivated(parent, view, position, id, listItem);
    }

    /**
     * Method to get called when an item in the listing is clicked. The position of the item in the list, view and the {@link ListItem}
     * associated with the selected item is provided
     *
     * @param parent   The AdapterView where the click happened
     * @param view     The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was clicked
     * @param listItem the selected item, or null if the click was not on an item
     */
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem listItem) { onItemClick(parent, view, position, id, listItem); }
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) { onListItemClick(parent, view, position, id, listItem); }
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) { onListItemClicked(parent, view, position, id, listItem); }
    protected void onListItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem listItem) { }

    /**
     * Method to refresh the adapter with the changes made to the list contents
     *
     * @param visibleOnly true to refresh right away, false to refresh only if a visible item has changed
     */
    protected final void refreshAdapter(boolean visibleOnly) {
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            // true notifies at once. false first compares the visible rows and notifies only on a
            // mismatch; that path calls back here with true, so it cannot recurse.
            if (visibleOnly) {
                adapter.notifyDataSetChanged();
            } else {
                hasChangedVisibleItems(adapter);
            }
        }
    }

    /**
     * Method to update the adapter's list items and refresh the view with the changes made.
     *
     * @param list List of new items to be set for the adapter
     */
    protected final void setItems(List<ListItem> list) {
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        // Without an adapter the given list is dropped, not kept for later.
        if (adapter != null) {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Method to get list item count from the adapter
     *
     * @return the total number of items in the adapter or 0 if adapter does not exist
     */
    protected final int getAdapterCount() {
        // Returns 0 both when no adapter exists and when it is empty.
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        return (adapter != null ? adapter.getCount() : 0);
    }

    /**
     * Method to get the {@link ListItem} object at the provided position from the adapter
     *
     * @param position Position of the data item within the adapter's data
     * @return Item from the adapter's data set
     */
    protected final ListItem getItemAt(int position) {
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        // A missing adapter or an out-of-range position gives null instead of throwing. With 5
        // items, for example, position 5 or -1 yields null.
        return (adapter != null && position >= 0 && position < adapter.getCount() ?
                adapter.getItemAt(position) : null);
    }

    /**
     * Method to check if list adapter is available or not
     *
     * @return true if adapter exists, otherwise false
     */
    protected final boolean hasAdapter() {
        return super.getAdapter() != null;
    }

    /**
     * Method to get the total number of view types in the list
     *
     * @return count of view types
     */
    protected int getViewTypeCount() {
        // One view type per ListItemType constant, so adding a constant grows the count.
        // Subclasses that show other view types must override this.
        return getViewType();
    }

    protected int getViewType() {
        return ListItemType.values().length;
    }

    /**
     * Method to fill the header view with its content
     *
     * @return true if the header should be added, otherwise false
     */
    @Override
    protected final boolean bindHeader(Context context, View header) {
        // When hasHeader is false nothing is bound, and false tells the caller not to add the
        // header. When it is true, the header view must contain text1, text2, text3,
        // header_album_art and header_album_art_background. A null title or subtitle leaves that
        // view's existing text untouched.
        boolean hasHeader = hasHeader();
        // bind views to fill with data
        if (hasHeader) {
            // header title
            String title = getHeaderTitle();
            // header subtitle
            String subtitle = getHeaderSubtitle();
            // header second subtitle
            String argument = getParameter();
            // header background image
            String background = getHeaderBackgroundUrl();
            // header art display
            boolean showArt = showHeaderArt();

            ImageManager imageManager = ImageManager.getInstance();

            // render title
            if (title != null) {
                ((TextView) header.findViewById(R.id.text1)).setText(title);
            }
            // render subtitle
            if (subtitle != null) {
                ((TextView) header.findViewById(R.id.text2)).setText(subtitle);
            }
            // render second subtitle
            if (argument != null) {
                ((TextView) header.findViewById(R.id.text3)).setText(argument);
            }

            ImageView art = (ImageView) header.findViewById(R.id.header_album_art);
            ImageView img = (ImageView) header.findViewById(R.id.header_album_art_background);

            // The same default art serves the background, the header art, and the fallback passed
            // to displayImage.
            final int defaultArtResId = getAlbumArtResId();

            // A null or empty URL shows the default resource and starts no download.
            if (TextUtils.isEmpty(background)) {
                // reset background to default art
                img.setImageResource(defaultArtResId);
            } else {
                // The tag records which URL was requested for this view before the download
                // starts.
                img.setTag(background);
                // download background image
                imageManager.displayImage(background, img, defaultArtResId);
            }

            // The click listener is attached only when header art is shown.
            if (showArt) {
                // get url for art to display
                String url = getHeaderArtUrl();
                if (TextUtils.isEmpty(url)) {
                    art.setImageResource(defaultArtResId);
                } else {
                    art.setTag(url);
                    // download art image
                    imageManager.displayImage(url, art, defaultArtResId);
                }
                // set listener for art click event
                art.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHeaderArtClick();
                    }
                });
            } else {
                art.setVisibility(View.GONE);
            }
        }
        return hasHeader;
    }

    /**
     * Method to check if a header is needed for the content populated by this adapter
     *
     * @return false by default. Sub classes can override if they have a header to show.
     */
    protected boolean hasHeader() {
        // Returning true also requires the header layout ids that bindHeader looks up.
        return false;
    }

    /** Whether the header shows, its line of the track count, and whether the rows may be edited. */
    protected boolean isHeaderVisible() {
        return hasHeader();
    }

    protected String getTrackCountText() {
        return null;
    }

    protected boolean isEditable() {
        return false;
    }

    /** The rows of a data set, as setParameter makes them. */
    protected List<ListItem> toItemList(Object data) {
        return setParameter(data);
    }

    /**
     * Method to check if the Art should be shown for this content listing
     *
     * @return true by default
     */
    protected boolean showHeaderArt() {
        return true;
    }

    /**
     * Method to get the title to be used for the header in this view
     *
     * @return title to show in header
     */
    protected String getHeaderTitle() {
        return null;
    }

    /**
     * Method to get the subtitle to be used for the header in this view
     *
     * @return subtitle to show in header
     */
    protected String getHeaderSubtitle() {
        return getHeaderDescription();
    }

    protected String getHeaderDescription() {
        return null;
    }

    /**
     * Method to get the second subtitle to be used for the header in this view
     *
     * @return text to use as subtitle 2 for the header
     */
    protected String getParameter() {
        return getFollowersText();
    }

    protected String getFollowersText() {
        return null;
    }

    /**
     * Method to get the download URL for the art to be displayed in this view
     *
     * @return the url to download art
     */
    protected String getHeaderArtUrl() {
        return getHeaderImageUrl();
    }

    protected String getHeaderImageUrl() {
        return null;
    }

    /**
     * Method to get the download URL for the background art to be displayed in this view
     *
     * @return the url to download background art
     */
    protected String getHeaderBackgroundUrl() {
        return null;
    }

    /**
     * Callback for when the artwork in the header is clicked. Sub classes can override if they want some action
     * associated with the artwork in the header.
     */
    protected void onHeaderArtClick() {
        // retained for derived classes to override
    }

    /**
     * Method to check if a list item is the currently playing item
     *
     * @return false by default. Sub classes can override if item needs to be checked for now playing state
     */
    protected boolean isItemEnabled(ListItem item, int position) {
        // With the default false no row counts as playing. A refresh is then triggered only when
        // the adapter's now-playing position falls on a visible row.
        return false;
    }

    /**
     * Method to check if a context menu item is selected
     *
     * @return false by default. Sub classes can override and take the necessary actions
     */
    protected boolean onPopupItemSelected(PopupMenu popup, android.view.MenuItem menuItem, ListItem listItem,
                                          int listPosition) {
        return false;
    }

    /**
     * Notification that the view for an item was clicked to open its context menu.
     *
     * @param view     The view which was clicked
     * @param listItem The item to which the view was bound
     * @param position The position of the item in the adapter
     */
    protected void onItemViewBound(View view, ListItem listItem, int position) {
        // retained for derived classes to override
    }

    /**
     * Notification that this views popup menu is available after being invoked from one one of the items within.
     *
     * @param popup    The PopupMenu which was invoked for the item in this AdapterView.
     * @param listItem The item to which the view was bound
     * @param position The position of the item in the adapter
     */
    protected void onPopupMenuShown(PopupMenu popup, ListItem listItem, int position) {
        // retained for derived classes to override
    }

    /**
     * Notification that this view popup menu is about to be dismissed.
     *
     * @param popup    The PopupMenu which pertains to an item in this AdapterView.
     * @param listItem The item to which the view was bound
     * @param position The position of the item in the adapter
     */
    protected void onPopupMenuDismissed(PopupMenu popup, ListItem listItem, int position) {
        // retained for derived classes to override
    }

    /**
     * Method to check if this Fragment has section indexes. Returns false by default unless overridden by a subclass.
     *
     * @return true if index bar will be displayed. Otherwise false.
     */
    protected boolean hasSectionIndex() {
        return isSectionEnabled();
    }

    protected boolean isSectionEnabled() {
        return showHeaders();
    }

    protected boolean showHeaders() {
        return false;
    }

    /**
     * Method to get the list of section indexes
     *
     * @return {@code null} by default unless overridden by a subclass
     */
    protected Object[] getSections2() {
        return null;
    }

    /**
     * Method to get the position of the item for which the index bar was touched
     *
     * @param index Position of the section in the indexer where it was touched
     * @return The starting position for a particular section
     */
    protected int getPositionForSection2(int index) {
        // -1 is returned when no section mapping is provided.
        return -1;
    }

    /**
     * Method to get section index for the selected position in the list
     *
     * @param position to get section index
     * @return Index for the item at the specified position within the sectioner array.
     */
    protected int getSectionForPosition2(int position) {
        return -1;
    }

    /**
     * Method to check if an item in the list can be long pressed. Returns false if not overridden by a subclass
     *
     * @return true if item can be long pressed, otherwise false
     */
    protected boolean isItemLongClickable(ListItem item, int position) {
        return false;
    }

    /**
     * Method to check whether the item is draggable or not. Returns false if not overridden by a subclass.
     *
     * @return true if the item is draggable, otherwise false
     */
    protected boolean isItemDraggable(ListItem item, int position) {
        return false;
    }

    /**
     * Method to check whether the item is swipeable or not. Returns false if not overridden by a subclass.
     *
     * @return true if the item is swipeable, otherwise false
     */
    protected boolean isItemSwipeable(ListItem item, int position) {
        return false;
    }

    /**
     * Method to check whether the item has been pinned. Returns false if not overridden by a subclass.
     *
     * @return true if pinned item, otherwise false
     */
    protected boolean isItemPinned(ListItem item, int position) {
        return false;
    }

    /**
     * Method to check the highlighted state of a list item. Returns false if not overridden by a subclass.
     *
     * @return true if the item has been highlighted, otherwise false
     */
    protected boolean isItemHighlighted(ListItem item, int position) {
        return false;
    }

    /**
     * Method to check if the text view in the list item can be clicked. Returns false if not overridden by a subclass.
     *
     * @return true if the text view in the list item can be clicked
     */
    protected boolean isTextItemClickable(ListItem item, int position, TextView counter) {
        return false;
    }

    /**
     * Method to check if the text view in the list item can be long clicked. Returns false if not overridden by a
     * subclass.
     *
     * @return true if the text view in the list item can be long clicked
     */
    protected boolean isTextItemLongClickable(ListItem item, int position, TextView mute) {
        return false;
    }

    /**
     * Callback method invoked for a text view of a list item
     *
     * @param listItem The item the text view belongs to
     * @param position The position of the item in the adapter
     * @param view     the text view
     */
    protected void onTextItemBound(ListItem listItem, int position, TextView view) {
        // retained for derived classes to override
    }

    /**
     * Callback method invoked when an action is triggered on a list item
     *
     * @param listItem on which the event occured
     * @param position The position of the item in the adapter
     */
    protected void onItemActionTriggered(ListItem listItem, int position) {
        // retained for derived classes to override
    }

    /**
     * Method to check if seeking can be started on the seekbar item in the list.
     *
     * @param position The position of the item in the adapter
     * @return true if seek bar can be selected
     */
    protected boolean isItemSelectableAt(ListItem item, int action, int position) {
        return false;
    }

    /**
     * Method to check if the seekbar item in the list can be seeked to the disired position.
     *
     * @param position The position of the item in the adapter
     * @return {@code true} if seek bar can be selected
     *
     */
    protected boolean isItemRangeEnabled(ListItem item, int action, int position) {
        return false;
    }

    /**
     * Method to check if the item at the provided position can be set to visible.
     *
     * @param position The position of the item in the adapter
     * @return {@code true} if the item can be seen
     *
     */
    protected boolean isItemVisible(ListItem item, int position) {
        return false;
    }

    /**
     * Method to check if the item at the provided position can be set to collapsed.
     *
     * @param position The position of the item in the adapter
     * @return {@code true} if the collapsed is requested
     *
     */
    protected boolean isItemCollapsed(ListItem item, int position) {
        return false;
    }

    /**
     * Method to get the PaddingSide object to be used for keeping a default padding for this screen
     *
     * @return {@link PaddingSide#ALL}
     */
    protected PaddingSide getContentFilter() {
        return PaddingSide.ALL;
    }

    /**
     * Method to get the default artwork for list items
     *
     * @return The resource id of the default artwork to use
     */
    protected int getDefaultAlbumArtResId() {
        // Resolves the same theme attribute as getAlbumArtResId. Override one of them to give list
        // rows and the header different default art.
        TypedValue t = new TypedValue();
        getHostContext().getTheme().resolveAttribute(R.attr.list_album_art, t, true);
        return t.resourceId;
    }

    /** Context menu of the rows; -1 (default) means none. */
    protected int getMenuResId() {
        return -1;
    }

    /**
     * Method to get the default artwork for the header
     *
     * @return The resource id of the default artwork to use
     */
    protected int getAlbumArtResId() {
        TypedValue t = new TypedValue();
        getHostContext().getTheme().resolveAttribute(R.attr.list_album_art, t, true);
        return t.resourceId;
    }

    /**
     * Method to check if the item type shows a play icon
     *
     * @param item - {@linkplain ListItem} to check
     * @return true if the item type has a play icon, otherwise false
     */
    private boolean isPlayableItem(ListItem item) {
        // Only these types can count as playing. A new play-icon type must be added here, or its
        // now-playing change will never trigger a refresh.
        final ListItemType itemType = item.getItemType();
        return (itemType == ListItemType.LIST_ITEM_TEXT_PLAYICON
                || itemType == ListItemType.LIST_ITEM_ART_TEXT_PLAYICON
                || itemType == ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU
                || itemType == ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU
                || itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON
                || itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT_PLAYICON_CONTEXT_MENU
                || itemType == ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU
                || itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU
                || itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON_CONTEXT_MENU
                || itemType == ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON
                || itemType == ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON
                || itemType == ListItemType.LIST_ITEM_TEXT_PLAYICON_CONTEXT_MENU
                || itemType == ListItemType.LIST_ITEM_ART_TEXT_ICON_PLAYICON_CONTEXT_MENU
                || itemType == ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON
                || itemType == ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON_ICON);
    }

    /**
     * Method to check if the now playing state of any visible item has changed. In such cases the method refreshes
     * the adapter
     *
     * @param adapter holding the list content
     * @return true if refresh was requested
     */
    private boolean hasChangedVisibleItems(GenericListAdapter adapter) {
        // This is the ListView's own adapter, which includes header and footer rows. Its indexes
        // are list positions, not positions in the item adapter.
        ListView list = getListView();
        ListAdapter wrapper = list.getAdapter();

        // check for updates in currently visible items
        boolean update = false;
        // Header count converts list positions to adapter positions. For example, with 1 header
        // and rows 0..4 visible, row 0 is skipped and rows 1..4 map to adapter positions 0..3.
        int headers = list.getHeaderViewsCount();
        int firstVisiblePosition = list.getFirstVisiblePosition();
        int lastVisiblePosition = list.getLastVisiblePosition();
        // Read once, before the loop, so every row is compared against the same position.
        int checked = adapter.getNowPlayingPosition();

        // Only rows currently on screen are compared.
        for (int index = firstVisiblePosition; index <= lastVisiblePosition; index++) {
            // skip header and footer items
            if (wrapper.getItemViewType(index) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                continue;
            }
            // check for changes in the visible items
            int position = index - headers;
            ListItem item = adapter.getItemAt(position);

            // convert value into boolean
            boolean isEnabled = (isPlayableItem(item)
                    && isItemEnabled(item, position));

            // check if this item is the currently checked item or not
            boolean isChecked = (position == checked);

            // stop if we found a discrepancy and mark the adapter for refresh
            if ((isEnabled && !isChecked) || (!isEnabled && isChecked)) {
                // A mismatch in either direction flags a refresh: the row reports playing but is
                // not the checked one, or it is checked but no longer reports playing. The first
                // mismatch is enough, since a single notify rebinds every row.
                update = true;
                break;
            }
        }

        // refresh if there was a change
        if (update) {
            // Passing true notifies directly and does not re-enter this check.
            refreshAdapter(true);
        }

        return update;
    }
}
