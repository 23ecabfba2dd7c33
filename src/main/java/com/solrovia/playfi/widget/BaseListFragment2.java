/*
 * Runs a list screen: it builds rows, shows them through a GenericListAdapter and routes row
 * clicks, popup-menu events and row actions back to protected hooks. In each hook chain the last
 * link holds the default, and overriding an earlier link bypasses every link after it. The final
 * onCreateView sets up the action bar, then calls the content-view chain, which by default
 * inflates the list; onActivityCreated restores state and then fills the rows. The adapter and
 * list view live until onDestroyView; rows set while no adapter exists are only stored for the
 * next view.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.widget.list.GenericListAdapter;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing a list of {@link ListItem} rows that it builds itself ({@link #buildListItems()}), with an
 * optional floating add button. Subclasses name their hooks in several ways: each name hands on to the next one of
 * the same hook.
 */
public abstract class BaseListFragment2 extends Fragment {

    /**
     * Set while the object is constructed, so an override in the tag chain runs before the
     * subclass's own fields are initialized and sees their default values; by default the tag is
     * the class's simple name.
     */
    protected final String logTag = getFragmentTag();
    /**
     * Same string as logTag.
     */
    protected final String TAG = logTag;

    private ListView listView;
    private FrameLayout emptyContainer;
    private ImageButton floatingButton;
    private GenericListAdapter adapter;
    private final List<ListItem> items = new ArrayList<>();

    /**
     * Popup creation goes to onPreparePopupMenu and selections into the onMenuItemSelected chain;
     * dismissals and context clicks are ignored.
     */
    private final GenericListAdapter.ItemMenuListener menuListener = new GenericListAdapter.ItemMenuListener() {
        @Override
        public void onMenuCreated(PopupMenu menu, ListItem item, int position) {
            onPreparePopupMenu(menu, item, position);
        }

        @Override
        public boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem item, int position) {
            return BaseListFragment2.this.onMenuItemSelected(menu, menuItem, item, position);
        }

        @Override
        public void onMenuDismissed(PopupMenu menu, ListItem item, int position) {
        }

        @Override
        public void onItemContextClick(View anchorView, ListItem item, int position) {
        }
    };

    /**
     * Selection, delete, counter, increment, decrement and image callbacks are fixed to decline or
     * do nothing; only audio cue, seek, mute and getMenuListener reach overridable hooks.
     */
    private final GenericListAdapter.ItemActionListener actionListener = new GenericListAdapter.ItemActionListener() {
        @Override public boolean isItemSelected(ListItem item, int position) { return false; }
        @Override public boolean onDeleteClick(ListItem item, int position) { return false; }
        @Override public void onCounterClick(ListItem item, int position, TextView counter) { }
        @Override public boolean onIncrementTouchDown(ListItem item, int position, TextView counter) { return false; }
        @Override public boolean onIncrementTouchUp(ListItem item, int position) { return false; }
        @Override public boolean onDecrementTouchDown(ListItem item, int position, TextView counter) { return false; }
        @Override public boolean onDecrementTouchUp(ListItem item, int position) { return false; }
        @Override public boolean onImageClick(ListItem item, int position) { return false; }
        @Override public boolean hasImageClickListener(ListItem item, int position) { return false; }
        @Override public boolean onAudioCueClick(ListItem item, int position) { return BaseListFragment2.this.onAudioCueClick(item, position); }
        @Override public boolean onSeekStop(ListItem item, int position, int value) { return onItemSeekStop(item, position, value); }
        @Override public boolean onSeekStart(ListItem item, int position, int value) { return onItemSeekStart(item, position, value); }
        @Override public void onMuteClick(ListItem item, int position) { BaseListFragment2.this.onMuteClick(item, position); }
        @Override public ApplicationSingleton.PaddingSide getMenuListener() { return getNavigationSide(); }
    };

    // Log tag of the fragment (also the logTag and TAG fields)
    protected String getFragmentTag() { return getLogTag(); }
    protected String getLogTag() { return getFragmentName(); }
    protected String getFragmentName() { return getTagName(); }
    protected String getTagName() { return getScreenName(); }
    protected String getScreenName() { return getClass().getSimpleName(); }

    // Theme of the fragment's views (0: the host's theme)
    protected int getThemeResId() { return getTheme(); }
    protected int getTheme() { return 0; }

    // Action bar: title, whether it is shown, home-as-up and its icon
    protected CharSequence getTitle() { return getTitleText(); }
    protected CharSequence getTitleText() { return getActionBarTitle(); }
    protected CharSequence getActionBarTitle() { return null; }

    /**
     * Inverted hook: overriding isTitleHidden to return true stops onCreateView from setting the
     * title.
     */
    protected boolean isTitleShown() { return !isTitleHidden(); }

    protected boolean isTitleHidden() { return false; }

    /**
     * The chain ends in shouldShowHomeUp, true by default, so the up arrow is enabled unless some
     * link returns false.
     */
    protected boolean showBackButton() { return isHomeEnabled(); }
    protected boolean isHomeEnabled() { return isNavigationVisible(); }
    protected boolean isNavigationVisible() { return hasNavigationIcon(); }
    protected boolean hasNavigationIcon() { return isDisplayHomeAsUpEnabled(); }
    protected boolean isDisplayHomeAsUpEnabled() { return shouldShowBackButton(); }
    protected boolean shouldShowBackButton() { return isHomeAsUpEnabled(); }
    protected boolean isHomeAsUpEnabled() { return isBackEnabled(); }
    protected boolean isBackEnabled() { return shouldShowHomeUp(); }
    protected boolean shouldShowHomeUp() { return true; }

    /**
     * Ends in null by default, and a null icon leaves the action bar's current up indicator
     * unchanged.
     */
    protected Drawable getNavigationIcon() { return getBackIcon(); }
    protected Drawable getBackIcon() { return getActionBarIcon(); }
    protected Drawable getActionBarIcon() { return getHomeIcon(); }
    protected Drawable getHomeIcon() { return null; }

    /**
     * false skips every action-bar step in onCreateView.
     */
    protected boolean isActionBarVisible() { return true; }

    protected boolean isSearchEnabled() { return false; }

    protected boolean hasHeader() { return false; }

    // Content view: by default the list layout
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) { return createContentView(context, container, savedInstanceState); }
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) { return onCreateView(context, container, savedInstanceState); }
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) { return onCreateContentView(context, container, savedInstanceState); }
    protected View onCreateContentView(Context context, ViewGroup container, Bundle savedInstanceState) { return createListView(context, container); }

    /**
     * Any replacement layout must contain a ListView with id android.R.id.list, since
     * createListView calls setAdapter on it without a check; empty_container and floating_button
     * may be absent.
     */
    protected int getLayoutResId() { return R.layout.generic_loading_list; }

    // The rows
    protected List<ListItem> buildListItems() { return createListItems(); }
    protected List<ListItem> createListItems() { return getListItems(); }
    protected List<ListItem> getListItems() { return buildItemList(); }
    protected List<ListItem> buildItemList() { return buildItems(); }
    protected List<ListItem> buildItems() { return createItems(); }
    protected List<ListItem> createItems() { return new ArrayList<>(); }

    /**
     * position is already an index into the rows, adjusted for header views.
     */
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) { onItemActivated(parent, view, position, id, item); }
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) { onListItemClick(parent, view, position, id, item); }
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) { onListItemClicked(parent, view, position, id, item); }
    /**
     * Last link of the row-click chain; empty, so clicks do nothing unless some link is
     * overridden.
     */
    protected void onListItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {  }

    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem item, int position) { return onContextMenuItemClick(menu, menuItem, item, position); }
    protected boolean onContextMenuItemClick(PopupMenu menu, MenuItem menuItem, ListItem item, int position) { return onItemMenuClick(menu, menuItem, item, position); }
    protected boolean onItemMenuClick(PopupMenu menu, MenuItem menuItem, ListItem item, int position) { return onPopupMenuItemClick(menu, menuItem, item, position); }
    /**
     * Any popup menu selection is declined by default; onPreparePopupMenu is called when the menu
     * is created.
     */
    protected boolean onPopupMenuItemClick(PopupMenu menu, MenuItem menuItem, ListItem item, int position) { return false; }

    protected void onPreparePopupMenu(PopupMenu menu, ListItem item, int position) {  }

    protected boolean isContextMenuEnabled() { return true; }

    /**
     * Audio cue clicks end in onListItemEdit, which declines by default.
     */
    protected boolean onAudioCueClick(ListItem item, int position) { return onListItemEdit(item, position); }
    protected boolean onListItemEdit(ListItem item, int position) { return false; }

    /**
     * Seek start passes the seek value on to onItemLongClick; seek stop has the single hook
     * onItemSeekStop.
     */
    protected boolean onItemSeekStart(ListItem item, int position, int value) { return onItemLongClick(item, position, value); }
    protected boolean onItemLongClick(ListItem item, int position, int value) { return false; }

    protected boolean onItemSeekStop(ListItem item, int position, int value) { return false; }

    /**
     * Mute clicks end in onItemSeekChanged, which does nothing by default.
     */
    protected void onMuteClick(ListItem item, int position) { onItemSeekChanged(item, position); }
    protected void onItemSeekChanged(ListItem item, int position) {  }

    /**
     * Returned to the adapter through the action listener's getMenuListener.
     */
    protected ApplicationSingleton.PaddingSide getNavigationSide() { return ApplicationSingleton.PaddingSide.ALL; }

    // Floating add button
    protected boolean usesFloatingButton() { return isFloatingActionButtonEnabled(); }
    protected boolean isFloatingActionButtonEnabled() { return isActionBarEnabled(); }
    protected boolean isActionBarEnabled() { return false; }

    protected void onAddClicked(View view) { onAddGroupClick(view); }
    protected void onAddGroupClick(View view) { onFloatingActionButtonClick(view); }
    protected void onFloatingActionButtonClick(View view) {  }

    // State kept across a re-creation
    protected void saveState(Bundle outState, String key) { saveListState(outState, key); }
    protected void saveListState(Bundle outState, String key) { saveExtraState(outState, key); }
    protected void saveExtraState(Bundle outState, String key) {  }

    protected void restoreState(Bundle savedInstanceState, String key) { restoreListState(savedInstanceState, key); }
    protected void restoreListState(Bundle savedInstanceState, String key) { restoreExtraState(savedInstanceState, key); }
    protected void restoreExtraState(Bundle savedInstanceState, String key) {  }

    /** The view shown in place of the list while it has no rows; null for none. */
    protected View createEmptyView(LayoutInflater inflater) {
        return null;
    }

    /**
     * These accessors need the fragment attached, since each goes through getActivity().
     */
    protected Context getHostContext() { return getActivity(); }
    protected Context getAppContext() { return getActivity().getApplicationContext(); }
    protected Context getFragmentContext() { return getActivity(); }
    protected Context getActivityContext() { return getActivity(); }
    protected Activity getHostActivity() { return getActivity(); }
    protected LocalBroadcastManager getBroadcastManager() { return LocalBroadcastManager.getInstance(getActivity()); }
    protected LocalBroadcastManager getLocalBroadcastManager() { return getBroadcastManager(); }
    protected ListView getItemListView() { return listView; }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onCreateView [" + this + "]");
        int theme = getThemeResId();
        // A theme of 0 keeps the inflater's context; any other value wraps it, so the views built
        // by the content-view chain take that theme.
        Context context = theme != 0 ? new ContextThemeWrapper(inflater.getContext(), theme) : inflater.getContext();
        // Needs an AppCompatActivity host with a support action bar; otherwise this setup is
        // skipped and the content view is still built.
        if (isActionBarVisible() && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // The title is only ever set, never cleared: with a null title the bar keeps
                // whatever it showed before.
                if (isTitleShown() && getTitle() != null) {
                    actionBar.setTitle(getTitle());
                }
                actionBar.setDisplayHomeAsUpEnabled(showBackButton());
                Drawable icon = getNavigationIcon();
                if (icon != null) {
                    actionBar.setHomeAsUpIndicator(icon);
                }
            }
        }
        return createView(context, container, savedInstanceState);
    }

    /** Inflates the list layout: a ListView (android.R.id.list), a place for the empty view and the add button. */
    private View createListView(Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(getLayoutResId(), container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyContainer = (FrameLayout) view.findViewById(R.id.empty_container);
        if (emptyContainer != null) {
            View empty = createEmptyView(inflater);
            if (empty != null) {
                emptyContainer.addView(empty);
            }
        }
        floatingButton = (ImageButton) view.findViewById(R.id.floating_button);
        if (floatingButton != null) {
            floatingButton.setVisibility(usesFloatingButton() ? View.VISIBLE : View.GONE);
            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClicked(v);
                }
            });
        }
        // Built over the items field, so rows stored by setListItems while no adapter existed
        // appear at once; now-playing is always false.
        adapter = new GenericListAdapter(context, items, R.drawable.generic_list_album_art, menuListener,
                new GenericListAdapter.NowPlayingChecker() {
                    @Override
                    public boolean isNowPlaying(ListItem item, int position) {
                        return false;
                    }
                }, actionListener, ListItemType.values().length);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift positions: with one header, position 3 gives index 2, while
                // the header itself gives -1 and a footer gives an index past the rows, both
                // ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < items.size()) {
                    BaseListFragment2.this.onItemClick(parent, view, index, id, items.get(index));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored first so buildListItems can use the restored state.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState, logTag);
        }
        // null when the content-view chain returned some other view, in which case no rows are
        // built.
        if (listView != null) {
            setListItems(buildListItems());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState, logTag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here setListItems only stores rows until a new view builds a new adapter.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        // getItemListView returns null from here until the view is rebuilt.
        listView = null;
    }

    /** Shows the given rows. */
    protected void setListItems(List<ListItem> newItems) {
        // With no adapter, the rows are kept in items, which the next createListView hands to its
        // new adapter.
        if (adapter == null) {
            items.clear();
            items.addAll(newItems);
            return;
        }
        adapter.setItems(newItems);
        adapter.notifyDataSetChanged();
        // The empty view is shown while the items list is empty and hidden otherwise.
        if (emptyContainer != null) {
            emptyContainer.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateListItems(List<ListItem> newItems) { setListItems(newItems); }
    protected void setItems(List<ListItem> newItems) { setListItems(newItems); }

    /** Sets the image of the floating add button. */
    protected void setActionIcon(int resId) {
        // Does nothing when the layout has no floating_button or before the view is built.
        if (floatingButton != null) {
            floatingButton.setImageResource(resId);
        }
    }

    protected void setFloatingActionButtonIcon(int resId) { setActionIcon(resId); }

    /**
     * Drawable form of setActionIcon, and likewise does nothing when there is no button.
     */
    protected void setFloatingButtonIcon(Drawable icon) {
        if (floatingButton != null) {
            floatingButton.setImageDrawable(icon);
        }
    }
}
