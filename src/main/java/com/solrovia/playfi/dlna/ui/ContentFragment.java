/*
 * Shows one folder of a DLNA media server as a paged list and plays the tracks in it. A static
 * background task browses the folder one page at a time through DlnaManager, skips pages that hold
 * no audio, and broadcasts each outcome under an action. mergeResultSet appends pages for this
 * folder to mResultSet, and setParameter turns that set into rows, with folders before tracks.
 * Tapping a folder broadcasts a navigation intent, and tapping a track starts a PlayTrackTask from
 * that track's index. While the fragment is resumed, a RefreshThread polls the server every five
 * seconds and, through a local broadcast, reloads the list when the content has changed.
 */
package com.solrovia.playfi.dlna.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.dlna.tasks.PlayTrackTask;
import com.solrovia.playfi.dlna.ui.listeners.IncrementalLoadListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.dlna.BrowseContentId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.BrowseResponse;
import com.solrovia.playfi.sdk.dlna.ContentClassType;
import com.solrovia.playfi.sdk.dlna.DlnaErrorCode;
import com.solrovia.playfi.sdk.dlna.DlnaEvents;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.ResponseError;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.LoaderCallbacks;
import com.solrovia.playfi.widget.ServiceListFragment;
import com.solrovia.playfi.widget.TaskType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent list fragment drives loading and paging. This class supplies the page size, the task
 * class, the task arguments and the result actions, and turns each result into rows. It also
 * listens for playback events in the current zone so the row of the playing track stays
 * highlighted.
 */
public class ContentFragment extends ServiceListFragment implements IncrementalLoadListener,PlayerStateListener, AsyncTaskExecutorService.TaskCallback {

    /**
     * These are the view type ids for rows. Each row passes its ordinal to ListItem, and the
     * ordinal of MAX_COUNT, 3, is used as the view type count. Any new row type must therefore be
     * added before MAX_COUNT.
     */
    protected enum ListItemType {
        TYPE_NORMAL,
        TYPE_TRACK,
        TYPE_ALBUM,
        MAX_COUNT
    }
    private DlnaManager mDlnaManager;
    private ApplicationSingleton mSessionManager;
    private LocalBroadcastManager mBroadcastManager;
    private PlayTrackTask mPlayTrackTask;
    private PlayerManager mPlayerManager;
    /**
     * This is the id of the folder being shown, read from the content_id argument. The value "0"
     * marks the server root, which gets the storage menu item, a browse that always ends after one
     * page, and different error routing in the task.
     */
    private String mContentId;
    private static String logPrefix = " ContentFragment - " ;
    /**
     * RefreshThread writes this in checkForModifications. When it is true, a reload broadcast is
     * sent.
     */
    protected boolean mContentModified;
    private RefreshThread mRefreshThread;
    /**
     * The refresh thread broadcasts this private action so that reloadList runs on the main
     * thread, where LocalBroadcastManager delivers its broadcasts.
     */
    private final String mReloadAction = "com.solrovia.playfi.dlna.content_fragment.reload_list_view";
    private BroadcastReceiver mReloadReceiver;
    /**
     * refreshList sets this flag. When the list has been emptied for a reload, getTaskArgument
     * then reports mLastLoadedCount instead of zero rows.
     */
    private boolean mPendingReload;
    /**
     * This holds every page loaded for this folder so far, merged into one set. It is saved and
     * restored with the instance state, and it is used to map a tapped row to a track index.
     */
    private BrowseContentSuperSet mResultSet;
    private ProgressDialog progressDialog;
    // Dismisses the progress dialog when a message arrives
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DlnaManager.getInstance().notifyEvent(DlnaEvents.MediaEventType.MEDIA_SERVER_CONNECTED);
        setHasOptionsMenu(true);
        mSessionManager = ApplicationSingleton.getInstance();
        mPlayerManager = PlayerManager.getInstance();
        mDlnaManager = DlnaManager.getInstance();
        mBroadcastManager = getLocalBroadcastManager();
        // Polling starts here. onPause stops the thread, and onResume starts a new one only when
        // none is held. stopRefresh only sets flags, so a stopped thread may finish its current
        // sleep and run one more check before it exits.
        mRefreshThread = new RefreshThread();
        mRefreshThread.start();
        // The fragment must be created with an arguments bundle, because a null bundle throws
        // here.
        mContentId = getArguments().getString("content_id");
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(context,container,savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mReloadAction);
        // The receiver is created per view so that reloads reach only a live list.
        mReloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(mReloadAction)) {
                    reloadList();
                }
            }
        };
        // The receiver is registered here and unregistered in onDestroyView, so reload broadcasts
        // are handled only while the view exists.
        getLocalBroadcastManager().registerReceiver(mReloadReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        getLocalBroadcastManager().unregisterReceiver(mReloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dlna_content_menu, menu);
        // The storage action appears only at the server root, where mContentId is "0".
        menu.findItem(R.id.action_storage).setVisible(mContentId!= null && mContentId.contentEquals("0"));
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyStateView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyStateView).setText(R.string.No_Audio_Content_Found);
        return emptyStateView;
    }

    @Override
    protected boolean isIncrementalLoadEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        // The folder title passed as content_name is used when it is present and non-empty.
        // Otherwise the parent's title is used.
        if (getArguments() != null && getArguments().containsKey("content_name") && !TextUtils.isEmpty(getArguments().getString("content_name"))) {
            return getArguments().getString("content_name");
        } else{
            return super.getTitle();
        }
    }

    @Override
    protected int getNoMoreDataStringId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Player callbacks are taken only while the fragment is resumed. onResume adds the same
        // listener back.
        PlayerManager.getInstance().removePlayerListener(ContentFragment.this, ApplicationSingleton.getInstance().getCurrentZone());
        // Polling stops while the fragment is paused, which avoids reload broadcasts for a hidden
        // list.
        if(mRefreshThread!=null) {
            mRefreshThread.stopRefresh();
            mRefreshThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayerManager.getInstance().addPlayerListener(ContentFragment.this, ApplicationSingleton.getInstance().getCurrentZone());
        if(mRefreshThread==null) {
            mRefreshThread = new RefreshThread();
            mRefreshThread.start();
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Dlna;
    }

    @Override
    protected int getPageSize() {
        // The page size of 20 also appears as a literal in the background task's last-page test.
        // The increment arithmetic in mergeResultSet and onIncrementalLoadSuccess is built on this
        // value.
        return 20;
    }

    @Override
    protected Object getResultSet() {
        return mResultSet;
    }

    @Override
    protected void showLoadFailure(Intent intent){
        Toast.makeText(getAppContext(), "Load failure...", Toast.LENGTH_SHORT).show();
        return;
    }

    @Override
    protected int mergeResultSet(Intent intent) {
        // The method returns how many positions the loaded offset advances. A result for another
        // folder, or a null result, returns 0 and leaves mResultSet unchanged.
        int increment = 0;
        BrowseContentSuperSet browseContentSuperSet = null;
        browseContentSuperSet = (BrowseContentSuperSet)intent.getSerializableExtra("ResultSet");
        // Every folder screen hears the same result action, so a page of another folder is dropped.
        if(browseContentSuperSet!=null && browseContentSuperSet.getBrowseResponse() != null && mContentId != null && mContentId.equalsIgnoreCase(browseContentSuperSet.getBrowseResponse().getWhichContentId())) {
            // A further page adds to the rows; a first page (also a reload's) replaces them.
            if(mResultSet!=null && getTaskType() == TaskType.TASK_TYPE_PAGE) {
                BrowseContentSuperSet mergedResultSet = new BrowseContentSuperSet();
                // Folders and tracks are appended as separate arrays. After a merge, all folders
                // still come before all tracks, and both the row order in setParameter and the
                // index arithmetic in onItemActivated depend on this.
                BrowseContentId[] mergedContentIds = org.apache.commons.lang3.ArrayUtils.addAll(mResultSet.getBrowseResponse().getContentIds(),browseContentSuperSet.getBrowseResponse().getContentIds());
                ItemId[] mergedItemIds = org.apache.commons.lang3.ArrayUtils.addAll(mResultSet.getBrowseResponse().getItemIds(),browseContentSuperSet.getBrowseResponse().getItemIds());
                BrowseResponse mergedResponse = new BrowseResponse();
                mergedResponse.setContentIds(mergedContentIds);
                mergedResponse.setItemIds(mergedItemIds);
                // maxContentIds becomes the merged folder count. onItemActivated subtracts it from
                // a row position to get a track index.
                mergedResponse.setMaxContentIds(mergedContentIds.length);
                mergedResponse.setWhichContentId(browseContentSuperSet.getBrowseResponse().getWhichContentId());
                mergedResponse.setMaxItemIds(mergedItemIds.length);
                int totalNumberReturns = mResultSet.getBrowseResponse().getNumberReturn();
                // numberReturn becomes the sum across pages, so it counts every entry received,
                // not only those of the last page.
                mergedResponse.setNumberReturn(browseContentSuperSet.getBrowseResponse().getNumberReturn()+totalNumberReturns);
                mergedResultSet.setBrowseResponse(mergedResponse);
                mResultSet = mergedResultSet;
            }else {
                mResultSet = browseContentSuperSet;
            }
            // increment_offset carries the number of empty pages that the task skipped. With 2
            // skipped pages and a page size of 20, the increment is 2*20+20 = 60, which covers the
            // skipped pages plus the page that was returned.
            if(intent != null && intent.getIntExtra("increment_offset",0)!= 0) {
                increment = intent.getIntExtra("increment_offset", 0) * getPageSize() + getPageSize();
            }else {
                increment = getPageSize();
            }
        }
        return increment;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.dlna.content_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.dlna.content_fail";
    }

    @Override
    protected void saveResultSet(Bundle outState, String key) {
        outState.putSerializable(key, mResultSet);
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String key) {
        mResultSet = (BrowseContentSuperSet)savedInstanceState.getSerializable(key);
    }

    @Override
    protected int getViewTypeCount() {
        // MAX_COUNT has ordinal 3, which matches the three row types that are actually used.
        return ContentFragment.ListItemType.MAX_COUNT.ordinal();
    }

    @Override
    protected String getLogTag() {
        return "DLNAContentFragment";
    }

    @Override
    protected List<ListItem> setParameter(Object o) {
        // An empty list is returned for a null set or for a set that belongs to another folder.
        List<ListItem> list = new ArrayList<ListItem>();

        if(o!=null) {
            BrowseContentSuperSet browseContentSuperSet = (BrowseContentSuperSet)o;
            if (browseContentSuperSet != null && browseContentSuperSet.getBrowseResponse() != null && browseContentSuperSet.getBrowseResponse().getWhichContentId() != null && mContentId != null && browseContentSuperSet.getBrowseResponse().getWhichContentId().equalsIgnoreCase(mContentId)) {
                ListItem listItem;

                // All folder entries are listed first. Album folders get an art-and-text row with
                // a thumbnail, and every other class type gets a plain text row.
                for (BrowseContentId browseContentId : browseContentSuperSet.getBrowseResponse().getContentIds()) {
                    if (browseContentId.getClassType() == ContentClassType.ALBUM) {
                        AppLogger.debug(mLogTag, ContentFragment.logPrefix + "DLNA getClassType : ALBUM  = " + browseContentId.getTitleName());
                        listItem = new ListItem(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_ART_TEXT, ContentFragment.ListItemType.TYPE_ALBUM.ordinal());
                        listItem.setText(browseContentId.getTitleName());
                        listItem.setImageUrl(browseContentId.getThumbnailUrl());
                        listItem.setData(browseContentId);
                        list.add(listItem);
                    } else {
                        AppLogger.debug(mLogTag, ContentFragment.logPrefix + "DLNA getClassType : NORMAL  = " + browseContentId.getTitleName());
                        listItem = new ListItem(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_TEXT, ContentFragment.ListItemType.TYPE_NORMAL.ordinal());
                        listItem.setText(browseContentId.getTitleName());
                        listItem.setData(browseContentId);
                        list.add(listItem);
                    }
                }

                // Track entries follow the folders, each as a row with a subtext and a play icon.
                // The data of each row is the ItemId itself, and onItemActivated and isItemEnabled
                // test for that type.
                for (ItemId itemId : browseContentSuperSet.getBrowseResponse().getItemIds()) {
                    AppLogger.debug(mLogTag, ContentFragment.logPrefix + "DLNA getClassType : TRACK  = " + itemId.getTitleName());
                    listItem = new ListItem(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON, ContentFragment.ListItemType.TYPE_TRACK.ordinal());
                    listItem.setText(itemId.getTitleName());
                    String artistName = itemId.getArtist();
                    String albumName = itemId.getAlbum();
                    // The subtext is "artist / album" when both are set, the artist alone when
                    // only the artist is set, and empty when there is no artist, even if an album
                    // is set. For example, artist "A" and album "B" give "A / B".
                    if (!TextUtils.isEmpty(artistName)) {
                        if (!TextUtils.isEmpty(albumName)) {
                            listItem.setSubtext(artistName + " / " + albumName);
                        } else {
                            listItem.setSubtext(artistName);
                        }
                    } else {
                        listItem.setSubtext("");
                    }
                    listItem.setData(itemId);
                    list.add(listItem);
                }
            }
        }
        return list;
    }

    @Override
    protected boolean isItemEnabled(ListItem listItem, int position) {
        boolean isItemEnabled  = false;
        // A row is marked only when it is a track and the current zone is playing or paused DLNA
        // media. It is marked when its item id equals the item id selected in DlnaManager, which
        // highlights the track now playing.
        if((mPlayerManager.isPaused(mSessionManager.getCurrentZone()) || mPlayerManager.isPlaying(mSessionManager.getCurrentZone())) && mPlayerManager.getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.DLNA_MEDIA && mDlnaManager.getSelectedItemId()!=null && listItem.getData() instanceof ItemId ){
            ItemId itemId = (ItemId)listItem.getData();
            isItemEnabled = itemId.getItemId().equals(mDlnaManager.getSelectedItemId().getItemId());
        }
        return isItemEnabled;
    }

    @Override
    protected boolean isItemLongClickable(ListItem listItem, int position) {
        boolean isItemLongClickable = false;
        // Only track rows can be long clicked. The result depends on what checkStreamUrl returns
        // for the track's stream URL in the current zone.
        if (listItem.getData() instanceof ItemId) {
            ItemId itemId = (ItemId)listItem.getData();
            String streamURL = itemId.getStreamUrl();
            PlayerTypes.PlayerResult playerResult = this.mPlayerManager.checkStreamUrl(streamURL, ApplicationSingleton.getInstance().getCurrentZone());
            isItemLongClickable = playerResult == PlayerTypes.PlayerResult.NO_ERROR ? true : false;
            isItemLongClickable = isItemLongClickable == false ? true : false;
        }
        return isItemLongClickable;
    }

    @Override
    protected void onItemActivated(AdapterView<?> adapterView, View view, int position, long id, ListItem listItem) {
        // A folder row, whether at the root or deeper, broadcasts a navigation intent. The intent
        // carries the folder's id and title under the same keys this fragment reads from its own
        // arguments.
        if(listItem.getData() instanceof BrowseContentId && mContentId != null && mContentId.equalsIgnoreCase("0") ){
            BrowseContentId browseContentId = (BrowseContentId)listItem.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.track.content_fragment");
            intent.putExtra("content_id", browseContentId.getContentId());
            intent.putExtra("content_name", browseContentId.getTitleName());
            mBroadcastManager.sendBroadcast(intent);
        }else if(listItem.getData() instanceof BrowseContentId){
            BrowseContentId browseContentId = (BrowseContentId)listItem.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.track.content_fragment");
            intent.putExtra("content_id", browseContentId.getContentId());
            intent.putExtra("content_name", browseContentId.getTitleName());
            mBroadcastManager.sendBroadcast(intent);
        }else if(listItem.getData() instanceof ItemId && listItem!=null && listItem.getData() !=null && ((ItemId)listItem.getData()).getStreamUrl() != null) {
            // Rows list folders before tracks, so the track index is the row position minus the
            // folder count. With 3 folders, the row at position 5 is the track at index 2 in the
            // item id array.
            playTrack(position-mResultSet.getBrowseResponse().getMaxContentIds(), listItem);
        }
    }

    /**
     * startIndex indexes the item id array of mResultSet, not the list rows.
     */
    protected void playTrack(int startIndex, ListItem selectedTrack) {
        // If the selected track is already playing, just go to the Now
        // Playing screen
        boolean selectingAlreadyPlayingTrack = false;
        final PlayerManager playerManager = PlayerManager.getInstance();
        final ItemId selectedItemId = (ItemId) selectedTrack.getData();
        // The track counts as already playing only when the zone is playing or paused DLNA media
        // and the selected item id equals the item id of this row. In that case the Now Playing
        // screen opens instead of restarting playback.
        if ((playerManager.isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) || playerManager.isPaused(ApplicationSingleton.getInstance().getCurrentZone()))
                && playerManager.getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == PlayerTypes.MediaType.DLNA_MEDIA
                && mDlnaManager.getSelectedItemId() != null
                && mDlnaManager.getSelectedItemId().getItemId().equals(selectedItemId.getItemId())) {
            selectingAlreadyPlayingTrack = true;
        }
        else {
            selectingAlreadyPlayingTrack = false;
        }

        AppLogger.debug(mLogTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + mPlayTrackTask);
        // A new play request is skipped while mPlayTrackTask is still held.
        if (!selectingAlreadyPlayingTrack) {
            // Execute the PlayTrackTask, if it is not already executing
            startPlayTrackTask(mResultSet.getBrowseResponse().getItemIds(),startIndex);
        }
        else {
            openNowPlaying();
        }
    }

    /**
     * The method returns false and starts nothing when a task is already held. In this class only
     * refreshList clears mPlayTrackTask, so each play waits for that call. The whole item id array
     * is passed so that playback can continue past the chosen track.
     */
    private boolean startPlayTrackTask(ItemId[] selectedList, int startIndex) {
        boolean ret = true;
        if (mPlayTrackTask == null) {
            mPlayTrackTask = new PlayTrackTask(selectedList, getLocalBroadcastManager(), this, false);
            mPlayTrackTask.startTask(new Integer[]{startIndex});
        }
        else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void refreshList() {
        // Clearing the task here lets the next tap start playback again.
        mPlayTrackTask = null;
        // The reload is skipped while a load is running, so a reload never overlaps an ongoing
        // browse.
        if(!super.isLoading()) {
            mPendingReload = true;
            // Another browse is requested with mLastLoadedCount and the page size. mPendingReload
            // makes getTaskArgument report the earlier row count if the list is empty at that
            // moment.
            executeTask(mLastLoadedCount, getPageSize());
        }
    }

    private void openNowPlaying() {
        // The intent has no extras. It only signals that the Now Playing screen should be shown.
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.dlna.now_playing_fragment");
        getLocalBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread is also stopped here, in case the fragment is destroyed without passing
        // through onPause after a restart.
        if(mRefreshThread!=null) {
            mRefreshThread.stopRefresh();
            mRefreshThread = null;
        }
    }

    /**
     * Runs on RefreshThread, not the UI thread. It asks for a reload when the server reports its
     * content modified, and also when that check throws.
     */
    private void checkForModifications() {
        mContentModified = true;
        try {
            if(DlnaManager.getInstance().isContentModified()) {
                AppLogger.debug(mLogTag, ContentFragment.logPrefix + "DLNA isContentModified = TRUE , Refresh the screen");
                mContentModified =  true;
            }else {
                AppLogger.debug(mLogTag, ContentFragment.logPrefix + "DLNA isContentModified = FALSE ");
                mContentModified =  false;
            }
        }catch(Exception e) {
            mContentModified =  true;
        }
        // The broadcast is used instead of a direct call because this runs on the polling thread
        // and the list must be changed on the main thread.
        if(mContentModified== true) {
            Intent rerfreshIntent = new Intent();
            rerfreshIntent.setAction(mReloadAction);
            getLocalBroadcastManager().sendBroadcast(rerfreshIntent);
        }
    }

    // Checks the media server for changes every five seconds until stopped
    private class RefreshThread extends Thread {
        /**
         * Both flags are volatile because they are written from the main thread in stopRefresh and
         * read in the loop on this thread.
         */
        private volatile int mRun;
        private volatile boolean mStopped;
        @Override
        public void run() {
            mRun = 1;
            while (mRun == 1 && !mStopped) {
                try {
                  // The thread sleeps before each check, so the first check comes five seconds
                  // after the thread starts.
                  Thread.sleep(5000);
                    checkForModifications();
                }
                catch (InterruptedException exception) {

                }
            }
        }

        public void stopRefresh() {
            mStopped = true;
            mRun = 0;
        }
    }

    /**
     * The task is static, so it holds no reference to the fragment. It learns everything through
     * its setters and readArguments, which must run before doInBackground, because browseContent
     * reads dlnaManager, contentId, offset and count. doInBackground returns a ResponseError, and
     * onPostExecute turns that into broadcasts.
     */
    public static class AsyncContentBrowseDataTask extends BackgroundTask implements LoaderCallbacks {

        private DlnaManager dlnaManager;
        private LocalBroadcastManager broadcastManager;
        /**
         * This holds the last browse response, which broadcastResult sends as the ResultSet extra.
         */
        private BrowseContentSuperSet result;
        private int offset;
        /**
         * This counts the pages skipped for having no audio. It is sent as increment_offset so
         * that the fragment advances past them.
         */
        private int retryCount;
        private int count;
        private String action;
        private String contentName;
        private String contentId;
        /**
         * This is the number of rows the list already showed when the task was set up. It tells
         * "no more data" apart from "empty folder" when a browse returns nothing.
         */
        private int listDataCount;
        @Override
        protected Object doInBackground(Object[] params) {
            return browseContent((Void[])params);
        }

        @Override
        protected void onPostExecute(Object param) {
            // browseContent always returns a ResponseError, so the cast holds for results produced
            // by doInBackground.
            ResponseError result = (ResponseError) param;
            broadcastResult(result);
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Each loop pass browses count entries from offset. A NO_AUDIO_FOUND_FOR_THIS_CALL error
         * moves to the next page and tries again. Any other error stops the loop and is returned.
         */
        protected ResponseError browseContent(Void... ignoredargs) {
            try {
                boolean retry = false;
                do {
                    retry = false;
                    AppLogger.verbose("DLNAContentFragment", ContentFragment.logPrefix+ "DLNA calling AsyncContentBrowseDataTask = " + contentId + " mOffset = " + offset);
                    result = dlnaManager.browseContent(contentId, offset, count);
                    if (result!=null && result.getBrowseResponse() != null) {
                        AppLogger.verbose("DLNAContentFragment", ContentFragment.logPrefix + "DLNA mResultSet SIZE MaxContentIds = " + result.getBrowseResponse().getMaxContentIds() + " MaxItemIds =  " + result.getBrowseResponse().getMaxItemIds() + " MaxNumberIds = " + result.getBrowseResponse().getMaxNumberIds() + " NumberReturn = " + result.getBrowseResponse().getNumberReturn() + " TotalMatch = " + result.getBrowseResponse().getTotalMatch());
                    }
                    if(result!=null && result.getResponseError() != null) {
                        if(result.getResponseError() == ResponseError.NO_AUDIO_FOUND_FOR_THIS_CALL) {
                            retry = true;
                            // The offset moves by one page on each retry. With offset 20 and count
                            // 20, the next browse starts at 40, and retryCount rises by 1.
                            offset = offset+count;
                            retryCount = retryCount + 1;
                            AppLogger.verbose("DLNAContentFragment", ContentFragment.logPrefix + " NO_AUDIO_FOUND_FOR_THIS_CALL..... Retry for mOffset = " + offset + " mRetryCounter = " + retryCount);
                        }else {
                            return result.getResponseError();
                        }
                    }
                } while (retry);
            } catch (DlnaException e) {
                // DlnaException codes are folded into three results. Connection, server selection
                // and empty media list failures become BROWSE_REQUEST_FAILED. Browser errors and
                // null browse responses become NO_AUDIO_FOUND. Everything else becomes FAILURE.
                AppLogger.verbose("DLNAContentFragment", ContentFragment.logPrefix+ "DLNA DlnaException  DlnaErrorEnum =  " + e.getErrorEnum());
                if ( e.getErrorEnum() == DlnaErrorCode.PLAYFI_SERVER_CONNECTING_FAILED || e.getErrorEnum() == DlnaErrorCode.PLAYFI_SERVER_SELECTION_FAILED || e.getErrorEnum() == DlnaErrorCode.PLAYFI_MEDIALIST_EMPTY) {
                    return ResponseError.BROWSE_REQUEST_FAILED;
                } else if(e.getErrorEnum() == DlnaErrorCode.PLAYFI_BROWSER_ERROR || e.getErrorEnum() == DlnaErrorCode.PLAYFI_BROSER_RESPONSE_NULL) {
                    return ResponseError.NO_AUDIO_FOUND;
                }else {
                    return  ResponseError.FAILURE;
                }
            }
            // SUCCESS is also returned when the browse gave a null result with no error.
            // broadcastResult handles that case separately.
            return ResponseError.SUCCESS;
        }

        protected void broadcastResult(ResponseError responseError) {
            // On success, the result goes out under the configured action. On failure, the error
            // decides between that action, a bare content_fragment action with no extras, and a
            // no-connection action.
            if (responseError == ResponseError.SUCCESS) {
                AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix + "DLNA CallBackRespTypeEnum SUCCESS = " + responseError);
                // At the root the result is always sent with NoMoreData set, so the root list
                // loads in a single page.
                if(contentId != null &&  contentId.contentEquals("0") ) {
                    if(result != null && result.getBrowseResponse() != null) {
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.putExtra("ResultSet", result);
                        intent.putExtra("NoMoreData", true);
                        broadcastManager.sendBroadcast(intent);
                    }
                }else {
                    if(result !=null && result.getBrowseResponse() != null) {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA SubContent browse : SUCCESS !!!! ");
                        Intent intent = new Intent();
                        intent.setAction(action);
                        boolean noMoreData =false;
                        int totalMatch  = result.getBrowseResponse().getTotalMatch();
                        // Paging ends once this page reaches the server's total match count, or
                        // when the first page already holds the whole container. Offset 0 with
                        // totalMatch 12 is below the page size of 20, so it is the last page.
                        if (offset + count >= totalMatch || (offset == 0 && totalMatch<20)) {
                            noMoreData = true;
                        }else {
                            noMoreData =false;
                        }
                        intent.putExtra("ResultSet", result);
                        intent.putExtra("NoMoreData", noMoreData);
                        // The fragment uses this count of skipped pages to size its offset
                        // increment.
                        intent.putExtra("increment_offset", retryCount);
                        broadcastManager.sendBroadcast(intent);
                    }else if(result == null && listDataCount>0){
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA No more data !!!! ");
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.putExtra("ResultSet", result);
                        intent.putExtra("NoMoreData", true);
                        broadcastManager.sendBroadcast(intent);
                    }else if(result == null ) {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA browseContentSuperSet is Null = ");
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }else {
                // At the root, no audio and a failed browse request still post the result action
                // so the list can finish. A read/write timeout and other errors send the bare
                // content_fragment action, and a failed socket connect sends the no-connection
                // action.
                if(contentId != null &&  contentId.contentEquals("0")) {
                    if(responseError == ResponseError.NO_AUDIO_FOUND ||  responseError == ResponseError.BROWSE_REQUEST_FAILED) {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA NO AUDIO FOUND, so get back ");
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.putExtra("ResultSet", result);
                        intent.putExtra("NoMoreData", true);
                        broadcastManager.sendBroadcast(intent);
                    }else if(responseError == ResponseError.UPNP_SOCKET_READ_WRITE_TIMEOUT) {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA UPNP SOCKET READ WRITE TIMEOUT, so get back ");
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }else if(responseError == ResponseError.UPNP_SOCKET_CONNECT) {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA UPNP SOCKET CONNECT, all attempts failed .... Seems server has been lost ");
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }else {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix + "DLNA CallBackRespTypeEnum = " + responseError);
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }
                }else {
                    // NO_AUDIO_FOUND with no rows yet means the folder is empty. The result action
                    // is posted with NoMoreData so that the empty view can appear.
                    if(responseError == ResponseError.NO_AUDIO_FOUND && listDataCount<=0){
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA NO AUDIO FOUND, so get back COUNT = " + listDataCount);
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.putExtra("ResultSet", result);
                        intent.putExtra("NoMoreData", true);
                        broadcastManager.sendBroadcast(intent);
                    }else if(responseError == ResponseError.NO_AUDIO_FOUND){
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA Assuming No more data, to be fetched !!!! ");
                        retryCount = 0;
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.putExtra("ResultSet", result);
                        intent.putExtra("NoMoreData", true);
                        broadcastManager.sendBroadcast(intent);
                    }else if(responseError == ResponseError.UPNP_SOCKET_READ_WRITE_TIMEOUT) {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA UPNP SOCKET READ WRITE TIMEOUT, so get previouse screen ");
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }else if(responseError == ResponseError.BROWSE_REQUEST_FAILED) {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA BROWSE_REQUEST_FAILED .... Seems server has been lost ");
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }else if(responseError == ResponseError.UPNP_SOCKET_CONNECT) {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA UPNP SOCKET CONNECT, all attempts failed .... Seems server has been lost ");
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }else if(responseError == ResponseError.DATA_MORE_THAN_REQUESTED){
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix+ "DLNA DATA MORE THAN REQUESTED ");
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.putExtra("ResultSet", result);
                        intent.putExtra("NoMoreData", true);
                        broadcastManager.sendBroadcast(intent);
                    }else {
                        AppLogger.verbose("DLNAContentFragment",  ContentFragment.logPrefix + "DLNA CallBackRespTypeEnum = " + responseError);
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.content_fragment");
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }
        }

        @Override
        public void setDlnaManager(Object manager) {
            // Any object that is not a DlnaManager is ignored, which leaves the previous manager
            // in place.
            if(manager instanceof DlnaManager) {
                dlnaManager   =    (DlnaManager)manager;
            }
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public void setBroadcastManager(LocalBroadcastManager broadcastManager) {
            // A null manager is ignored, which keeps the previous one.
            if(broadcastManager != null) {
                this.broadcastManager = broadcastManager;
            }
        }

        @Override
        public void setAction(String action) {
            this.action = action;
        }

        @Override
        public void setContentName(String contentName) {
            this.contentName = contentName;
        }

        @Override
        public void readArguments(Object arguments) {
           if(arguments!=null && arguments instanceof  Bundle) {
               contentId = ((Bundle)arguments).getString("content_id");
               // A missing list_data_count reads as 0, which broadcastResult treats as an empty
               // list.
               listDataCount = ((Bundle)arguments).getInt("list_data_count");
           }

        }

    }

    @Override
    protected Object getTaskArgument() {
        // The bundle carries the folder id and the row count that the task reads in readArguments.
        Bundle args = new Bundle();
        args.putString("content_id",mContentId);
        // During a reload that has emptied the list, the count from before the reload is reported.
        // This keeps the task from taking an empty result for an empty folder.
        if(mPendingReload && getListItemCount() == 0) {
            args.putInt("list_data_count",mLastLoadedCount);
        }else {
            args.putInt("list_data_count",getListItemCount());
        }
        return args;
    }

    @Override
    protected Class<? extends LoaderCallbacks> getTaskClass() {
        // This returns the AsyncContentBrowseDataTask class, which the parent uses to run the
        // browse.
        return new ContentFragment.AsyncContentBrowseDataTask().getClass();
    }

    @Override
    protected Object getTaskKey() {
        // The shared DlnaManager instance is the task key, and setDlnaManager accepts it as the
        // manager.
        return DlnaManager.getInstance();
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getExecutor() {
        return this;
    }

    @Override
    public boolean onIncrementalLoadFailure(String loadKey, Intent intent) {
        AppLogger.error(getLogTag(), "onIncrementalLoadFailure");
        return false;
    }

    @Override
    public int onIncrementalLoadSuccess(String loadKey, Object resultSet, Intent intent, boolean noMoreData) {
       // The method accepts only a BrowseContentSuperSet that has item ids. Otherwise it returns
       // 0.
       AppLogger.error(getLogTag(), "onIncrementalLoadSuccess");
        BrowseContentSuperSet browseContentSuperSet = null;
        int incrementNumber = 0;
        if (resultSet != null && resultSet instanceof BrowseContentSuperSet &&  ((BrowseContentSuperSet)resultSet).getBrowseResponse() !=null && ((BrowseContentSuperSet)resultSet).getBrowseResponse().getItemIds() != null) {
            browseContentSuperSet = (BrowseContentSuperSet)resultSet;
            // The tracks of each page are handed to DlnaManager.queueItems as the page arrives.
            mDlnaManager.queueItems(browseContentSuperSet.getBrowseResponse().getItemIds());
            if(intent != null && intent.getIntExtra("increment_offset",0)!= 0) {
                // The increment follows the same formula as in mergeResultSet. With 1 skipped
                // page, 1*20+20 = 40.
                incrementNumber = intent.getIntExtra("increment_offset", 0) * getPageSize() + getPageSize();
            }else {
                incrementNumber = getPageSize();
            }
        }
    return incrementNumber;
    }

    @Override
    public void onIncrementalLoadCanceled(String loadKey) {
        AppLogger.error(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    public void onPlayerStateChanged(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent playbackEvent) {
        // Only a play start of DLNA media in the current zone redraws the rows. This updates the
        // highlight that isItemEnabled computes.
        if ((zoneType == mSessionManager.getCurrentZone()) && (mediaType == PlayerTypes.MediaType.DLNA_MEDIA)
                && playbackEvent == PlayerEvents.PlaybackEvent.PLAY_STARTED) {
            refreshAdapter(false);
        }
    }
}
