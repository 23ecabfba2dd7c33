/*
 * Drives a paged list fragment: it builds the list layout, starts BackgroundTasks that load pages,
 * and receives their outcome on one receiver. That receiver is registered both with the
 * LocalBroadcastManager and app-wide on the host context. onAttach supplies the context and
 * manager that onCreate needs to register the receiver and restore the saved load counters;
 * onActivityCreated then either shows the data it has or starts the first load. Each success
 * advances mLastLoadedCount, which becomes the next page's offset, sets mFinished and binds rows
 * through showData. Scrolling to the end, executeTask or reload start further loads through
 * startLoad, while onDestroyView and onDestroy drop the views, cancel the task and unregister.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.widget.list.GenericListAdapter;
import com.solrovia.pr5utility.R;

import java.util.List;

/**
 * A fragment that loads its content page by page with background tasks and shows it in a list.
 * <p>
 * A load runs the task from {@link #createTask(int, int)}; the task broadcasts (local broadcast) its page under
 * {@link #getTaskSource()} with the extras "ResultSet" and "NoMoreData", or a failure under {@link #getTaskFilter()}.
 * The page is merged by {@link #mergeResults(Intent)}, and the whole data set ({@link #getDataSet()}) is handed to
 * {@link #loadItems(ListView, Object, boolean)}. Scrolling to the end loads the next page until a page says
 * NoMoreData. Subclasses name their hooks in several ways: each name hands on to the next one of the same hook.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Initialized while the fragment is constructed, before any subclass field initializers run,
     * so an override in the log-tag chain must not read subclass fields. By default it yields the
     * simple class name, which also prefixes the saved-state keys.
     */
    protected final String tag = getLogTag();
    protected final String logTag = tag;
    protected final String TAG = tag;
    protected final String mLogTag = tag;

    private Context hostContext;
    private LocalBroadcastManager broadcastManager;
    private ListView listView;
    private FrameLayout emptyContainer;
    private View progressView;
    private View refreshLayout;
    /**
     * The load now running. It is cleared when any result broadcast arrives or when the load is
     * cancelled.
     */
    private BackgroundTask<Void, Void, ?> task;
    /**
     * Kept after the load ends, so onTaskResult can tell a page load from an initial load or a
     * reload.
     */
    private TaskType taskType = TaskType.TASK_TYPE_INITIAL;
    /** Rows loaded so far, and whether no page follows (a subclass that loads the rest itself sets both). */
    protected int mLastLoadedCount;
    protected boolean mFinished;
    /** The page a subclass that counts pages is at. */
    protected int currentPage;
    /** Set once the view is gone (onDestroyView): late results are not to be shown. */
    protected boolean isReleased;
    /**
     * loaded turns true with the first successful result or a restore, and nothing here sets it
     * back to false; loading mirrors the flag that setProgressVisible sets.
     */
    private boolean loaded;
    private boolean loading;

    /**
     * One receiver serves both the success and the failure action, and onTaskResult tells them
     * apart by the intent action.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTaskResult(intent);
        }
    };

    /**
     * Shows the loaded data set in the list.
     *
     * @param showToast true when the last page has arrived and its message (getSuccessMessageResId) may be shown
     */
    protected abstract void loadItems(ListView listView, Object payload, boolean showToast);

    protected int getLayoutId() {
        return R.layout.generic_loading_list;
    }

    /** Fills the list's header; returns whether it is shown. */
    protected boolean bindHeader(Context context, View header) {
        return false;
    }

    /** Layout of the list's header (0 or less: none). */
    protected int getHeaderResId() {
        // This chain ends at the generic header layout, so by default a header is inflated, but it
        // is added only when bindHeader returns true, which the default does not.
        return getHeaderHeight();
    }

    protected int getHeaderHeight() {
        return getHeaderCount();
    }

    protected int getHeaderCount() {
        return R.layout.generic_list_header;
    }

    /**
     * Called when the fragment pauses, before the list's adapter is kept for the return; called while the fragment
     * shows (after its data was dropped), the list loads again.
     */
    protected void onPauseAdapter() {
        // Reloads only while the fragment is resumed and the subclass reports no data set;
        // getDataSet returns null by default.
        if (isResumed() && getDataSet() == null) {
            reload();
        }
    }

    // Log tag of the fragment (also the tag, logTag and TAG fields)
    protected String getLogTag() { return getFragmentName(); }
    protected String getFragmentName() { return getFragmentTag(); }
    protected String getFragmentTag() { return getScreenName(); }
    protected String getScreenName() { return getTagName(); }
    protected String getTagName() { return getStateKey(); }
    protected String getStateKey() { return getClass().getSimpleName(); }

    // Theme of the fragment's views (0: the host's theme)
    protected int getThemeResId() { return getThemeId(); }
    protected int getThemeId() { return getThemeResource(); }
    protected int getThemeResource() { return getTheme(); }
    protected int getTheme() { return getTheme2(); }
    /**
     * 0 keeps the inflater's own context; any other value makes onCreateView wrap that context in
     * a ContextThemeWrapper.
     */
    protected int getTheme2() { return 0; }

    // Action bar: whether this fragment sets it, its title, subtitle, home-as-up and its icon
    protected boolean isHeaderEnabled() { return shouldShowHeader(); }
    protected boolean shouldShowHeader() { return shouldShowTitle(); }
    protected boolean shouldShowTitle() { return true; }

    protected CharSequence getTitle() { return getTitleText(); }
    protected CharSequence getTitleText() { return getTitle2(); }
    protected CharSequence getTitle2() { return getActionBarTitle(); }
    /**
     * Without a title resource this yields null, and onCreateView then leaves the action bar's
     * current title alone.
     */
    protected CharSequence getActionBarTitle() { return getTitleId() > 0 ? getText(getTitleId()) : null; }
    protected int getTitleId() { return 0; }

    protected boolean isHomeAsUpEnabled() { return isDisplayHomeAsUpEnabled(); }
    protected boolean isDisplayHomeAsUpEnabled() { return isHomeEnabled(); }
    protected boolean isHomeEnabled() { return showBackButton(); }
    protected boolean showBackButton() { return hasBackButton(); }
    protected boolean hasBackButton() { return true; }

    protected Drawable getNavigationIcon() { return getActionBarIcon(); }
    protected Drawable getActionBarIcon() { return getBackIcon(); }
    protected Drawable getBackIcon() { return getHomeIcon(); }
    protected Drawable getHomeIcon() { return getBackArrowDrawable(); }
    protected Drawable getBackArrowDrawable() { return getHeaderIcon(); }
    protected Drawable getHeaderIcon() { return createBackIconDrawable(); }
    /**
     * Null leaves the action bar's up indicator unchanged.
     */
    protected Drawable createBackIconDrawable() { return null; }

    // Views: the content (by default the layout below with the list) and the view shown when nothing was loaded
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) { return createContentView(context, container, savedInstanceState); }
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) { return onCreateContentView(context, container, savedInstanceState); }
    /**
     * An override that returns its own view without calling createListView leaves listView null,
     * so onActivityCreated starts no load.
     */
    protected View onCreateContentView(Context context, ViewGroup container, Bundle savedInstanceState) { return createListView(context, container); }

    protected int getLayoutResId() { return getCustomLayoutResId(); }
    protected int getCustomLayoutResId() { return getLayoutOverride(); }
    protected int getLayoutOverride() { return getEmptyLayoutId(); }
    /**
     * Only a positive value replaces getLayoutId, so this default of -1 keeps the generic loading
     * list.
     */
    protected int getEmptyLayoutId() { return -1; }

    protected boolean shouldShowEmptyView() { return showsEmptyView(); }
    protected boolean showsEmptyView() { return true; }

    protected int getEmptyMessageResId() { return getEmptyTextId(); }
    protected int getEmptyTextId() { return getFallbackEmptyMessageId(); }
    protected int getFallbackEmptyMessageId() { return R.string.No_Results_Found; }

    // Loading: page size (0: one load only), first page, paging and pull to refresh
    protected int getPageSize() { return getItemsPerLoad(); }
    protected int getItemsPerLoad() { return getItemLimit(); }
    protected int getItemLimit() { return getMaxItems(); }
    protected int getMaxItems() { return getMaxResults(); }
    /**
     * Default page size: each load asks for 20 rows and paging stays on. Returning 0 or less turns
     * paging off and makes every result count as the last one.
     */
    protected int getMaxResults() { return 20; }

    protected int getFirstPageIndex() { return getListOffset(); }
    /**
     * Added to mLastLoadedCount to form each load's offset: with 0 here and 40 rows loaded, the
     * next page is asked for at offset 40.
     */
    protected int getListOffset() { return 0; }

    protected boolean isPagingEnabled() { return isIncrementalLoadEnabled(); }
    protected boolean isIncrementalLoadEnabled() { return isLoadMoreEnabled(); }
    protected boolean isLoadMoreEnabled() { return getPageSize() > 0; }

    protected boolean isRefreshEnabled() { return isRefreshable(); }
    protected boolean isRefreshable() { return supportsRefresh(); }
    protected boolean supportsRefresh() { return usesRefresh(); }
    protected boolean usesRefresh() { return isAdapterRefreshable(); }
    protected boolean isAdapterRefreshable() { return false; }

    protected int getDefaultPosition() { return getDefaultIndex(); }
    protected int getDefaultIndex() { return getInitialPosition(); }
    protected int getInitialPosition() { return getSelectedIndex(); }
    protected int getSelectedIndex() { return getSelectedPosition(); }
    /**
     * -1 selects no row. A value of 0 or more is applied once, when data first binds an adapter to
     * the list.
     */
    protected int getSelectedPosition() { return -1; }

    // The task that loads a page; it broadcasts its result under getTaskSource() ("ResultSet", "NoMoreData") or a failure under getTaskFilter()
    protected BackgroundTask<Void, Void, ?> createTask(int offset, int count) { return createLoadTask(offset, count); }
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int count) { return createFetchTask(offset, count); }
    protected BackgroundTask<Void, Void, ?> createFetchTask(int offset, int count) { return createLoaderTask(offset, count); }
    protected BackgroundTask<Void, Void, ?> createLoaderTask(int offset, int count) { return createViewHolder(offset, count); }
    protected BackgroundTask<Void, Void, ?> createViewHolder(int offset, int count) { return createAdapter(offset, count); }
    protected BackgroundTask<Void, Void, ?> createAdapter(int offset, int count) { return createListItemTask(offset, count); }
    protected BackgroundTask<Void, Void, ?> createListItemTask(int offset, int count) { return createPageLoader(offset, count); }
    /**
     * The arguments are swapped here and swapped back in createLoader, so createListAdapter again
     * gets (offset, count); only an override of createLoader sees count first.
     */
    protected BackgroundTask<Void, Void, ?> createPageLoader(int offset, int count) { return createLoader(count, offset); }
    protected BackgroundTask<Void, Void, ?> createLoader(int count, int offset) { return createListAdapter(offset, count); }
    /**
     * A null task ends the load quietly: startLoad keeps the previous task and shows no progress.
     */
    protected BackgroundTask<Void, Void, ?> createListAdapter(int offset, int limit) { return null; }

    protected String getTaskSource() { return getSuccessAction(); }
    protected String getSuccessAction() { return getLoadSuccessAction(); }
    protected String getLoadSuccessAction() { return getResultAction(); }
    protected String getResultAction() { return getResultsAction(); }
    protected String getResultsAction() { return getLoadAction(); }
    /**
     * Both default actions contain the runtime class name, so each fragment class listens to its
     * own pair, and instances of one class share that pair.
     */
    protected String getLoadAction() { return getClass().getName() + ".load_success"; }

    protected String getTaskFilter() { return getFailureAction(); }
    protected String getFailureAction() { return getFailAction(); }
    protected String getFailAction() { return getLoadFailAction(); }
    protected String getLoadFailAction() { return getLoadFailureAction(); }
    protected String getLoadFailureAction() { return getErrorAction(); }
    protected String getErrorAction() { return getClass().getName() + ".load_failure"; }

    /** The actions the loads report under, as some tasks ask for them: a loaded page and a failure. */
    protected String getDataLoadedAction() { return getTaskSource(); }
    protected String getLoadErrorAction() { return getTaskFilter(); }

    // A loaded page: merge it into the data set and return how many results it held
    protected int mergeResults(Intent intent) { return onResultReceived(intent); }
    protected int onResultReceived(Intent intent) { return storeResults(intent); }
    protected int storeResults(Intent intent) { return handleResultSet(intent); }
    protected int handleResultSet(Intent intent) { return getResultCount(intent); }
    protected int getResultCount(Intent intent) { return onLoadSucceeded(intent); }
    protected int onLoadSucceeded(Intent intent) { return handleLoadSuccess(intent); }
    protected int handleLoadSuccess(Intent intent) { return handleLoadResult(intent); }
    protected int handleLoadResult(Intent intent) { return loadResultsFromIntent(intent); }
    protected int loadResultsFromIntent(Intent intent) { return processResult(intent); }
    protected int processResult(Intent intent) { return onLoadSuccess(intent); }
    protected int onLoadSuccess(Intent intent) { return extractResults(intent); }
    protected int extractResults(Intent intent) { return loadResults(intent); }
    protected int loadResults(Intent intent) { return mergeResultSet(intent); }
    protected int mergeResultSet(Intent intent) { return readResultCount(intent); }
    protected int readResultCount(Intent intent) { return handleResultIntent(intent); }
    protected int handleResultIntent(Intent intent) { return onDataLoaded(intent); }
    protected int onDataLoaded(Intent intent) { return applyLoadResult(intent); }
    protected int applyLoadResult(Intent intent) { return onResultLoaded(intent); }
    protected int onResultLoaded(Intent intent) { return applyResults(intent); }
    protected int applyResults(Intent intent) { return applyResultSet(intent); }
    protected int applyResultSet(Intent intent) { return readResultSetFromIntent(intent); }
    protected int readResultSetFromIntent(Intent intent) { return loadResultSetFromIntent(intent); }
    /**
     * Default of the merge chain: a subclass that overrides none of these names adds 0 to
     * mLastLoadedCount, which leaves the next offset unchanged.
     */
    protected int loadResultSetFromIntent(Intent intent) { return 0; }

    protected void onLoadFailure(Intent intent) { onLoadFailed(intent); }
    protected void onLoadFailed(Intent intent) { showLoadError(intent); }
    protected void showLoadError(Intent intent) { handleError(intent); }
    protected void handleError(Intent intent) { handleLoadFailure(intent); }
    protected void handleLoadFailure(Intent intent) { showLoadFailure(intent); }
    protected void showLoadFailure(Intent intent) { handleLoadError(intent); }
    protected void handleLoadError(Intent intent) { showError(intent); }
    protected void showError(Intent intent) { onLoadError(intent); }
    protected void onLoadError(Intent intent) { sendLoadFailureBroadcast(intent); }
    /**
     * Failure default: a short toast with the generic load-failure text, through the host context;
     * onTaskResult calls it only while the fragment is added.
     */
    protected void sendLoadFailureBroadcast(Intent intent) { Toast.makeText(getHostContext(), R.string.Load_Failure, Toast.LENGTH_SHORT).show(); }

    protected Object getDataSet() { return getResultSet(); }
    protected Object getResultSet() { return getData(); }
    protected Object getData() { return getResultData(); }
    protected Object getResultData() { return getLoadedData(); }
    protected Object getLoadedData() { return getListData(); }
    protected Object getListData() { return getRetainedData(); }
    protected Object getRetainedData() { return getCurrentResultSet(); }
    protected Object getCurrentResultSet() { return getLoadedResults(); }
    protected Object getLoadedResults() { return getLoadParameter(); }
    protected Object getLoadParameter() { return getDataSource(); }
    protected Object getDataSource() { return getSearchResults(); }
    /**
     * Null by default. This also makes onPauseAdapter reload while the fragment is resumed and
     * makes showData hand null to loadItems.
     */
    protected Object getSearchResults() { return null; }

    protected void onDataLoaded(Object data) { refreshItems(data); }
    protected void refreshItems(Object data) {  }

    protected int getSuccessMessageResId() { return getNoMoreDataTextResId(); }
    protected int getNoMoreDataTextResId() { return getNoMoreDataMessage(); }
    protected int getNoMoreDataMessage() { return getNoMoreDataResId(); }
    protected int getNoMoreDataResId() { return getNoMoreDataMessageId(); }
    protected int getNoMoreDataMessageId() { return getNoMoreDataText(); }
    protected int getNoMoreDataText() { return getNoMoreDataRes(); }
    protected int getNoMoreDataRes() { return getNoMoreDataStringId(); }
    /**
     * -1 by default. loadItems is told through showToast when the last page has arrived.
     */
    protected int getNoMoreDataStringId() { return -1; }

    // The data set across a re-creation
    protected void saveState(Bundle outState, String key) { saveData(outState, key); }
    protected void saveData(Bundle outState, String key) { saveDataSet(outState, key); }
    protected void saveDataSet(Bundle outState, String key) { saveResults(outState, key); }
    protected void saveResults(Bundle outState, String key) { saveListState(outState, key); }
    protected void saveListState(Bundle outState, String key) { saveResultSet(outState, key); }
    protected void saveResultSet(Bundle outState, String key) { saveListData(outState, key); }
    protected void saveListData(Bundle outState, String key) { onSaveState(outState, key); }
    protected void onSaveState(Bundle outState, String key) { saveDataToBundle(outState, key); }
    /**
     * Called from onSaveInstanceState with the fragment's tag as the key prefix, after the loaded
     * flag, the count and the NoMoreData flag were saved.
     */
    protected void saveDataToBundle(Bundle outState, String key) {  }

    protected void restoreState(Bundle savedInstanceState, String key) { restoreData(savedInstanceState, key); }
    protected void restoreData(Bundle savedInstanceState, String key) { restoreDataSet(savedInstanceState, key); }
    protected void restoreDataSet(Bundle savedInstanceState, String key) { restoreResults(savedInstanceState, key); }
    protected void restoreResults(Bundle savedInstanceState, String key) { restoreListState(savedInstanceState, key); }
    protected void restoreListState(Bundle savedInstanceState, String key) { restoreResultSet(savedInstanceState, key); }
    protected void restoreResultSet(Bundle savedInstanceState, String key) { restoreListData(savedInstanceState, key); }
    protected void restoreListData(Bundle savedInstanceState, String key) { onRestoreState(savedInstanceState, key); }
    protected void onRestoreState(Bundle savedInstanceState, String key) { restoreDataFromBundle(savedInstanceState, key); }
    /**
     * Called from onCreate only when the bundle records a completed load, and after those counters
     * were restored.
     */
    protected void restoreDataFromBundle(Bundle savedInstanceState, String key) {  }

    /** Hooks that some lists set and this list does not use: grid columns, single selection, history, placeholder and paging progress layouts. */
    protected int getColumnCount() { return getNumColumns(); }
    protected int getNumColumns() { return getSpanCount(); }
    protected int getSpanCount() { return getListMode(); }
    protected int getListMode() { return -1; }
    protected boolean isSingleSelect() { return false; }
    protected boolean isHistoryEnabled() { return false; }
    protected int getPlaceholderResId() { return -1; }
    protected int getProgressLayoutResId() { return 0; }

    protected CharSequence getSubtitle() {
        return null;
    }

    protected Drawable getEmptyIcon() {
        return null;
    }

    protected int getEmptyViewHeight() {
        return 0;
    }

    /** The view shown in place of the list when the load brought nothing. */
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout's own root parameters are not applied and
        // emptyContainer gives it default ones when adding it. The layout's root must be a
        // TextView for this cast.
        TextView view = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        view.setText(getEmptyMessageResId());
        view.setCompoundDrawablesWithIntrinsicBounds(null, getEmptyIcon(), null, null);
        // The default height of 0 sets no minimum.
        view.setMinHeight(getEmptyViewHeight());
        return view;
    }

    // Contexts and the local broadcast manager the tasks report through
    protected Context getHostContext() { return getActivity() != null ? getActivity() : hostContext; }
    /**
     * Goes through getHostContext, which falls back to the context kept from onAttach while
     * getActivity is null; before the first onAttach that context is null.
     */
    protected Context getAppContext() { return getHostContext().getApplicationContext(); }
    protected Context getActivityContext() { return getHostContext(); }
    protected Context getAttachedContext() { return getHostContext(); }
    protected Context getFragmentContext() { return getHostContext(); }
    protected Context getSafeContext() { return getHostContext(); }
    protected Context getThemeContext() { return getHostContext(); }
    protected Context getThemedContext() { return getHostContext(); }
    protected Context getToastContext() { return getHostContext(); }
    protected Context getUiContext() { return getHostContext(); }
    protected Context getViewContext() { return getHostContext(); }
    protected Activity getHostActivity() { return getActivity(); }
    protected Activity getActivityForToast() { return getActivity(); }
    protected LocalBroadcastManager getBroadcastManager() { return broadcastManager; }
    protected LocalBroadcastManager getLocalBroadcastManager() { return broadcastManager; }
    protected LocalBroadcastManager getBroadcaster() { return broadcastManager; }
    protected LocalBroadcastManager getBroadcastContext() { return broadcastManager; }
    protected LocalBroadcastManager getTaskListener() { return broadcastManager; }

    protected ListView getListView() { return listView; }
    protected ListView getItemListView() { return listView; }

    /** Set while a reload runs; the list position at which it started, to go back to. */
    protected boolean pendingRefresh;
    protected int refreshPosition;

    /** Scrolls the list to the position after the delay (ms). */
    protected void postScrollTo(final int position, int delay) {
        if (listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list is checked again when the delayed step runs, because onDestroyView
                    // may have cleared it during the delay.
                    if (listView != null) {
                        listView.setSelection(position);
                    }
                }
            }, delay);
        }
    }
    protected View getRefreshLayout() { return refreshLayout; }

    /** The adapter bound to the list, or null. */
    protected ListAdapter getAdapter() {
        return boundAdapter();
    }

    private ListAdapter boundAdapter() {
        ListAdapter adapter = listView != null ? listView.getAdapter() : null;
        // ListView wraps its adapter in a HeaderViewListAdapter once header views exist, and
        // unwrapping it lets counts and type checks see the subclass's adapter. With one header
        // and 20 rows, the wrapper counts 21 and this path counts 20.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected int getListItemCount() {
        ListAdapter adapter = boundAdapter();
        // No list or no adapter counts as 0 rows, which shows the empty view and lets the progress
        // view show.
        return adapter != null ? adapter.getCount() : 0;
    }

    /** Why the current (or last) load runs. */
    protected TaskType getTaskType() {
        return taskType;
    }

    protected boolean isLoading() {
        return loading;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        // Kept here because onCreate registers the receiver through the manager and onDestroy
        // unregisters through it.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance rather than per view, so results that arrive while
        // the view is destroyed still update the counters.
        IntentFilter filter = new IntentFilter(getTaskSource());
        filter.addAction(getTaskFilter());
        broadcastManager.registerReceiver(resultReceiver, filter);
        // some load tasks send their result app-wide (Context.sendBroadcast) instead
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // Not exported, so only broadcasts from this app reach the receiver.
            hostContext.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // below API 33 only senders that hold the app's signature permission (the app itself) reach it
            hostContext.registerReceiver(resultReceiver, filter, hostContext.getPackageName() + ".permission.APP_BROADCAST", null);
        }
        // The counters come back only when the bundle records a finished load; otherwise loaded
        // stays false and onActivityCreated starts the first load.
        if (savedInstanceState != null && savedInstanceState.getBoolean(tag + ".loaded")) {
            loaded = true;
            mLastLoadedCount = savedInstanceState.getInt(tag + ".count");
            mFinished = savedInstanceState.getBoolean(tag + ".noMoreData");
            restoreState(savedInstanceState, tag);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(tag, "onCreateView [" + this + "]");
        // Cleared for each new view; onDestroyView sets it again.
        isReleased = false;
        int theme = getThemeResId();
        Context context = theme != 0 ? new ContextThemeWrapper(inflater.getContext(), theme) : inflater.getContext();
        if (isHeaderEnabled() && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                CharSequence title = getTitle();
                if (title != null) {
                    actionBar.setTitle(title);
                }
                // Set even when null, so a null subtitle clears one left by an earlier screen.
                actionBar.setSubtitle(getSubtitle());
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
                Drawable icon = getNavigationIcon();
                if (icon != null) {
                    actionBar.setHomeAsUpIndicator(icon);
                }
            }
        }
        return createView(context, container, savedInstanceState);
    }

    private View headerView;

    /** Binds the list header again, e.g. after a page changed its title. */
    protected void refreshHeader() {
        // Binds with the activity as context, not the themed context used when the header was
        // first bound.
        if (headerView != null && getActivity() != null) {
            bindHeader(getActivity(), headerView);
        }
    }

    /** Inflates the list layout: a ListView (android.R.id.list), a progress view and a place for the empty view. */
    private View createListView(Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout = getLayoutResId() > 0 ? getLayoutResId() : getLayoutId();
        View view = inflater.inflate(layout, container, false);
        // The chosen layout must contain a ListView with id android.R.id.list, as the steps below
        // call listView directly.
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyContainer = (FrameLayout) view.findViewById(R.id.empty_container);
        progressView = view.findViewById(R.id.progress);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            // Enabled only when the refresh chain returns true, and that chain ends in false by
            // default.
            refreshLayout.setEnabled(isRefreshEnabled());
        }
        int headerRes = getHeaderResId();
        if (headerRes > 0) {
            // The list is passed as parent only for layout parameters. The header is attached only
            // when bindHeader accepts it, and then as a row that cannot be selected.
            View header = inflater.inflate(headerRes, listView, false);
            if (bindHeader(context, header)) {
                listView.addHeaderView(header, null, false);
                headerView = header;
            }
        }
        if (emptyContainer != null && shouldShowEmptyView()) {
            View empty = createEmptyView(inflater);
            if (empty != null) {
                emptyContainer.addView(empty);
            }
            // Hidden until showData finds the adapter empty, so the empty text stays hidden while
            // the first load runs.
            emptyContainer.setVisibility(View.GONE);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row comes into view: only after a first
                // result, with no load running, more data to come and paging on. Example: rows 15
                // to 19 visible out of 20 gives 15 + 5 >= 20. totalItemCount includes header rows,
                // and startLoad sets loading as soon as a task starts, so repeated scroll
                // callbacks do not start a second load.
                if (loaded && !loading && !mFinished && isPagingEnabled() && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoad(TaskType.TASK_TYPE_PAGE);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listView == null) {
            return;
        }
        // A fragment kept across a view re-creation, or restored with a finished load, shows its
        // data at once; a load still running from an earlier view is left to deliver.
        if (loaded) {
            showData(false);
        } else if (!loading) {
            startLoad(TaskType.TASK_TYPE_INITIAL);
        }
    }

    @Override
    public void onPause() {
        onPauseAdapter();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag prefix matches the one onCreate reads back, so the counters find their way into
        // restoreState's bundle.
        outState.putBoolean(tag + ".loaded", loaded);
        outState.putInt(tag + ".count", mLastLoadedCount);
        outState.putBoolean(tag + ".noMoreData", mFinished);
        saveState(outState, tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task and the receiver outlive the view, so a late result still updates the counters
        // and loaded, while onTaskResult skips showData because listView is null.
        isReleased = true;
        listView = null;
        emptyContainer = null;
        progressView = null;
        refreshLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running task before both registrations from onCreate are removed.
        cancelLoad();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(resultReceiver);
            hostContext.unregisterReceiver(resultReceiver);
        }
    }

    /** Runs the task for the next page (or the first one for an initial load or a reload). */
    private void startLoad(TaskType type) {
        // An initial load or a reload starts over at the first page index, while a page load keeps
        // the count and asks for the rows after those loaded. Example: with page size 20 and 40
        // rows loaded, a page load calls createTask(40, 20) and a reload calls createTask(0, 20).
        if (type != TaskType.TASK_TYPE_PAGE) {
            mLastLoadedCount = 0;
            mFinished = false;
        }
        taskType = type;
        BackgroundTask<Void, Void, ?> newTask = createTask(getFirstPageIndex() + mLastLoadedCount, getPageSize());
        if (newTask == null) {
            return;
        }
        // The old task is cancelled only once a new one exists. cancelLoad hides the progress, so
        // it must come before setProgressVisible(true).
        cancelLoad();
        task = newTask;
        setProgressVisible(true);
        task.execute();
    }

    private void cancelLoad() {
        // A finished task is not cancelled; either way the reference is dropped and loading is
        // cleared.
        if (task != null && task.getState() != BackgroundTask.TaskState.FINISHED) {
            task.cancel(true);
        }
        task = null;
        setProgressVisible(false);
    }

    private void onTaskResult(Intent intent) {
        // Any result or failure ends the current load: the task, the reload flag and the loading
        // state are cleared before the outcome is handled.
        task = null;
        pendingRefresh = false;
        setProgressVisible(false);
        // A failure leaves loaded, mLastLoadedCount and mFinished as they were, so a later page
        // load asks for the same offset again. The failure hook runs only while the fragment is
        // added.
        if (getTaskFilter().equals(intent.getAction())) {
            AppLogger.debug(tag, "load failed");
            if (isAdded()) {
                onLoadFailure(intent);
            }
            return;
        }
        mLastLoadedCount += mergeResults(intent);
        // A missing NoMoreData extra counts as true, so a task that never sets it ends paging
        // after its first page; a page size of 0 or less always ends it.
        mFinished = getPageSize() <= 0 || intent.getBooleanExtra("NoMoreData", true);
        loaded = true;
        if (listView != null) {
            // a further page adds the rows of that page ("ResultSet") to the list
            showData(mFinished && taskType == TaskType.TASK_TYPE_PAGE, taskType == TaskType.TASK_TYPE_PAGE
                    && intent.hasExtra("ResultSet") ? intent.getSerializableExtra("ResultSet") : getDataSet());
        }
    }

    private void showData(boolean showToast) {
        showData(showToast, getDataSet());
    }

    private void showData(boolean showToast, Object data) {
        // Read before loadItems binds anything, so the default position is applied only when data
        // first reaches a list without an adapter.
        boolean first = listView.getAdapter() == null;
        loadItems(listView, data, showToast);
        // Gets the whole data set, even when loadItems received only the new page.
        onDataLoaded(getDataSet());
        if (emptyContainer != null) {
            // Counts rows of the unwrapped adapter, so a list holding only header rows still shows
            // the empty view.
            emptyContainer.setVisibility(getListItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        int position = getDefaultPosition();
        if (first && position >= 0) {
            listView.setSelection(position);
        }
    }

    /** Shows or hides the loading indicator. */
    protected void setProgressVisible(boolean visible) {
        loading = visible;
        if (progressView != null) {
            // The progress view shows only while the list has no rows, so later page loads run
            // without covering the list; the loading flag is set either way.
            progressView.setVisibility(visible && getListItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void setSearching(boolean searching) { setProgressVisible(searching); }
    protected void finishLoading() { setProgressVisible(false); }
    protected void stopLoading() { cancelLoad(); }

    /** Drops what was loaded and loads the first page again. */
    protected void reload() {
        pendingRefresh = true;
        // Recorded before the load resets the counters. onTaskResult clears pendingRefresh but
        // does not scroll, so any return to refreshPosition is up to the subclass, for example
        // through postScrollTo.
        refreshPosition = listView != null ? listView.getFirstVisiblePosition() : 0;
        startLoad(TaskType.TASK_TYPE_RELOAD);
    }

    protected void reloadData() { reload(); }
    protected void reloadItems() { reload(); }
    protected void reloadList() { reload(); }
    protected void reloadListView() { reload(); }
    protected void reloadResults() { reload(); }
    protected void resetList() { reload(); }
    protected void resetLoadState() { reload(); }
    protected void resetState() { reload(); }
    protected void refresh() { reload(); }
    protected void refreshList() { reload(); }
    /** Loads the list again when reload is set; else shows its rows again. */
    protected void refreshList(boolean reload) {
        // When reload is false, only a GenericListAdapter is told its data changed; other adapters
        // are left alone.
        if (reload) {
            reload();
        } else if (boundAdapter() instanceof GenericListAdapter) {
            ((GenericListAdapter) boundAdapter()).notifyDataSetChanged();
        }
    }

    /** Loads the next page, if there is one. */
    protected void executeTask() {
        if (!loading && !mFinished) {
            // Does nothing while a load runs or after the last page. Before any result has arrived
            // it starts the first page instead of a further one.
            startLoad(loaded ? TaskType.TASK_TYPE_PAGE : TaskType.TASK_TYPE_INITIAL);
        }
    }

    /**
     * The offset and count are ignored: the next page always follows mLastLoadedCount and uses
     * getPageSize.
     */
    protected void loadMore(int offset, int count) {
        executeTask();
    }

    /** Shows the given rows in place of the list's rows. */
    protected void refreshAdapter(List<ListItem> items) {
        // Replaces the rows only for a GenericListAdapter. mLastLoadedCount and mFinished are not
        // changed, so paging continues from the count loaded before.
        ListAdapter adapter = boundAdapter();
        if (adapter instanceof GenericListAdapter) {
            ((GenericListAdapter) adapter).setItems(items);
            ((GenericListAdapter) adapter).notifyDataSetChanged();
        }
    }

    protected void setItems(List<ListItem> items) { refreshAdapter(items); }

    protected void clearItems() {
        // Empties a GenericListAdapter without touching the load counters, so a following page
        // load still asks for the rows after those loaded earlier.
        ListAdapter adapter = boundAdapter();
        if (adapter instanceof GenericListAdapter) {
            ((GenericListAdapter) adapter).clearItems();
            ((GenericListAdapter) adapter).notifyDataSetChanged();
        }
    }
}
