/*
 * Shows the channels of one KKBOX category, taken from the fragment arguments, as a list with a
 * favorite toggle on each row. The base list fragment runs LoadChannelsTask, which fetches the
 * category through PlayFiSdk and broadcasts the result. handleLoadSuccess stores that result in
 * channelResultSet, and createAdapter or updateAdapter turn it into ChannelItems. Tapping a row
 * either starts a PlayChannelTask or, when that channel is already playing or paused, asks for the
 * now-playing screen. Favorite taps either add a favorite at once or go through a confirmation
 * dialog, whose open state and channel are kept across saveState and restoreState.
 */
package com.solrovia.playfi.kkbox.ui.browse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.kkbox.task.FavoriteClickListener;
import com.solrovia.playfi.kkbox.task.PlayChannelTask;
import com.solrovia.playfi.kkbox.ui.adapter.ChannelAdapter;
import com.solrovia.playfi.kkbox.ui.adapter.ChannelAdapter.ChannelActionListener;
import com.solrovia.playfi.kkbox.ui.adapter.ChannelAdapter.ChannelItem;
import com.solrovia.playfi.widget.BaseListFragment;
import com.solrovia.playfi.sdk.kkbox.Category2;
import com.solrovia.playfi.sdk.kkbox.Channel;
import com.solrovia.playfi.sdk.kkbox.ChannelList;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * Displays a list of KKBOX stations.
 */
public class ChannelListFragment extends BaseListFragment 
                                    implements FavoriteClickListener,
                                               ChannelActionListener  {
    
    /**
     * Set in onAttach. Used for category loads, for favorite checks and changes, and for the
     * current-channel lookup in startChannel.
     */
    private PlayFiSdk channelManager;
    private ApplicationSingleton player;
    /**
     * Last loaded category contents. Row positions index straight into its channel array, and it
     * is the object saved and restored with the fragment state.
     */
    private ChannelList channelResultSet;
    /**
     * Non-null while a play request is in flight. playChannel will not start another task until
     * onPlayCancelled clears it.
     */
    private PlayChannelTask playChannelTask;
    /**
     * Created on first use by showRemoveFavoriteDialog. saveState records dialog state only once
     * this exists.
     */
    private AlertDialog removeFavoriteDialog;
    /**
     * Channel the last favorite tap referred to. It is kept so an open remove dialog can be
     * rebuilt for the same channel after a state restore.
     */
    private Channel currentChannel;
    private Category2 category;

    @Override
    protected String getLogTag() {
        return "KKBoxCategoryFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are optional, but if present they must carry the category under the extra key.
        // A missing category fails at once with a NullPointerException instead of later during the
        // load.
        if(args != null) {
            category = (Category2) args.getSerializable("com.solrovia.playfi.kkbox.extra.category");
            if(category == null) {
                throw new NullPointerException("Category passed to CategoryFragment was null.");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Both managers are singletons looked up on attach. The loading task and the click
        // handlers read these fields.
        channelManager = PlayFiSdk.getInstance();
        player = ApplicationSingleton.getInstance();
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text,
                null, false);
        emptyView.setText(R.string.No_Content_Found);
        return emptyView;
    }

    @Override
    protected int getNoMoreDataMessage() {
        return R.string.Beats_No_More_Data;
    }

    @Override
    protected int getPageSize() {
        // The load task ignores offset and amount and fetches the whole category in one call,
        // reporting NoMoreData, so this size does not split the list.
        return 100;
    }

    @Override
    protected Object getResultData() {
        return channelResultSet;
    }

    @Override
    protected void handleLoadFailure(Intent intent) {
        // Only a connection timeout is passed on, as an error-dialog broadcast carrying the same
        // code. Other failure codes produce nothing here.
        ResultCode errorCode = (ResultCode) intent.getSerializableExtra("error_code");
        if (errorCode == ResultCode.CONNECTION_TIMEOUT){
            Intent newIntent = new Intent();
            newIntent.setAction("com.solrovia.playfi.kkbox.show_error_dialog");
            newIntent.putExtra("error_code", errorCode);
            getBroadcastContext().sendBroadcast(newIntent);
        }
    }

    @Override
    protected int handleLoadSuccess(Intent intent) {
        // Replaces, rather than appends to, the stored result. Returns how many channels it holds,
        // counting a null array as zero.
        channelResultSet = (ChannelList) intent.getSerializableExtra("ResultSet");
        Channel[] channels = channelResultSet.getChannels();
        return channels != null ? channels.length : 0;
    }

    /**
     * Builds one ChannelItem per channel, in array order. The third value comes from isFavorite
     * for each channel. A null result or a null array gives an empty list.
     */
    private ArrayList<ChannelItem> buildChannelItems(ChannelList result) {
        ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();

        if (result != null) {
            Channel[] channels =  result.getChannels();
            final int channelCount = channels != null ? channels.length : 0;

            for(int i = 0; i < channelCount; i++) {
                Channel channel = channels[i];
                channelItems.add(new ChannelItem(channel.getName(), 
                                                 channel.getId(), 
                                                 channelManager.isFavorite(channel)));
            }
        }

        return channelItems;
    }

    @Override
    protected BaseAdapter createAdapter(Context context, Object parameter) {
        BaseAdapter adapter = null;

        // Any parameter other than a ChannelList, null included, is rejected with
        // IllegalStateException.
        if (parameter instanceof ChannelList) {
            ChannelList result = (ChannelList) parameter;
            adapter = new ChannelAdapter(context,
                                         buildChannelItems(result),
                                         this);
        }
        else {
            throw new IllegalStateException("getAdapter invoked with a type other than KKBoxChannelResultSet");
        }

        return adapter;
    }

    @Override
    protected void updateAdapter(BaseAdapter adapter, Object parameter) {
        // Rebuilds every row from the given result, so favorite flags are read again from
        // channelManager each time.
        ChannelList result = (ChannelList) parameter;
        ((ChannelAdapter)adapter).setChannelItems(buildChannelItems(result));
    }

    @Override
    protected final void resetAdapter(ListAdapter adapter) {
        ((ChannelAdapter)adapter).clear();
    }

    @Override
    protected void saveState(Bundle outState, String keyPrefix) {
        // The result set is stored under the base class's prefix key. The dialog keys are fixed
        // names and are written only once the dialog has been created at least once.
        outState.putSerializable(keyPrefix, channelResultSet);
        if (removeFavoriteDialog != null) {
            outState.putBoolean("RemoveFavoriteDialog", removeFavoriteDialog.isShowing());
            outState.putSerializable("CurrentChannel", currentChannel);
        }
    }

    @Override
    protected void restoreState(Bundle state, String keyPrefix) {
        channelResultSet = (ChannelList) state.getSerializable(keyPrefix);
        // If the remove dialog was showing at save time, it is reopened for the saved channel. A
        // missing channel makes showRemoveFavoriteDialog log and return.
        if (state.getBoolean("RemoveFavoriteDialog")) {
            currentChannel = (Channel) state.getSerializable("CurrentChannel");
            showRemoveFavoriteDialog(currentChannel);
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, int section, long id) {
        startChannel(position);
    }

    @Override
    public void onPlayCancelled() {
        // Clearing the task lets the next row tap start playback again.
        playChannelTask = null;
    }

    @Override
    public void onFavoriteClicked(int position, String id, boolean checked) {

        AppLogger.debug(TAG, "onFavoriteIconClicked - " + position + ", id: " + id + ", isFavorite: " + checked);

        // checked is the row's current favorite state. A favorite asks for confirmation before
        // removal, while a non-favorite is added at once and its row is taken out of the adapter.
        // Positions at or beyond the result count are ignored.
        Channel[] channels = channelResultSet.getChannels();
        if(position < channelResultSet.getCount()) {
            currentChannel = channels[position];
            if(checked) {
                showRemoveFavoriteDialog(currentChannel);
            }
            else {
            	channelManager.addFavorite(currentChannel);
            	((ChannelAdapter)getAdapter()).removeItem(position);
            	((ChannelAdapter)getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private void showRemoveFavoriteDialog(final Channel channel) {

        if (channel == null) {
            AppLogger.error(TAG, "showRemoveFavoriteDialog - channel was null.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With cancelable off, back would not close the dialog by itself. The key listener below
        // dismisses it on back and swallows the search key.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean keyHandled = false;

                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    keyHandled = true;
                }
                else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    keyHandled = true;
                }

                return keyHandled;
            }
        });
        builder.setTitle(channel.getName());
        // The localized message is a format string that takes the channel name as its argument.
        String message = String.format(getResources().getString(R.string.KKBOX_Remove_Favorite_Message), channel.getName());
        builder.setMessage(message);
        // A null listener means Cancel just closes the dialog and changes nothing.
        builder.setNegativeButton(getString(R.string.Cancel), null);
        builder.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The list is reloaded only when removeFavorite reports success. Otherwise it stays
                // as shown.
                boolean deleted = channelManager.removeFavorite(channel);

                if (deleted) {
                    reload();
                }

            }
        });
        // The dialog is kept in a field so saveState can ask whether it is showing.
        removeFavoriteDialog = builder.create();
        removeFavoriteDialog.show();
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int offset, int amount) {
        // offset and amount are unused, so every load fetches the whole category.
        return new LoadChannelsTask();
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.channel_load_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.channel_load_fail";
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected CharSequence getSubtitle() {
        // Uses the category read from the arguments in onCreate.
        return this.category.getName();
    }

    private class LoadChannelsTask extends BackgroundTask<Void, Void, ResultCode> {

        /**
         * Separate from the outer field of the same name. The result reaches the fragment only
         * through the success broadcast, which handleLoadSuccess reads.
         */
        private ChannelList channelResultSet;

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Runs off the UI thread. SUCCESS is returned once getCategory returns, whatever list
            // it gave.
            channelResultSet = channelManager.getCategory(category);
            return ResultCode.SUCCESS;
        }

        @Override
        protected void sendResultBroadcast(ResultCode result) {
            if (result == ResultCode.SUCCESS) {
                Intent newIntent = new Intent();
                newIntent.setAction(getSuccessAction());
                newIntent.putExtra("ResultSet", channelResultSet);
                // NoMoreData is set because the whole category comes back in one call.
                newIntent.putExtra("NoMoreData", true);
                getBroadcastContext().sendBroadcast(newIntent);
            }
            else {
                Intent newIntent = new Intent();
                newIntent.setAction(getFailAction());
                newIntent.putExtra("error_code", result);
                getBroadcastContext().sendBroadcast(newIntent);
            }
        }
    }

    private void startChannel(int position) {
        final PlayerManager manager = PlayerManager.getInstance();

        // position indexes the channel array directly. This relies on buildChannelItems creating
        // rows in the same array order.
        final Channel channel = channelResultSet.getChannels()[position];
        final String channelId = channel.getId();

        AppLogger.debug(TAG, "startChannel - " + channel.toString());

        boolean selectingAlreadyPlayingStation = false;

        // The tap counts as the current station only if the current zone is playing or paused, the
        // media is KKBOX, and the SDK's current channel has the same id ignoring case. For
        // example, a tapped id "ABC" matches a playing "abc".
        if((manager.isPlaying(player.getCurrentZone()) ||
                manager.isPaused(player.getCurrentZone())) &&
                manager.getMediaType(player.getCurrentZone()) == PlayerTypes.MediaType.KKBOX_MEDIA &&
                channelManager.getCurrentChannel() != null &&
                channelManager.getCurrentChannel().getId().equalsIgnoreCase(channelId)) {
            selectingAlreadyPlayingStation = true;
        }

        AppLogger.debug(TAG, "startChannel - selectingAlreadyPlayingStation: " + selectingAlreadyPlayingStation + ", mPlayChannelTask: " + playChannelTask);


        // Reselecting the current station opens now playing instead of restarting it.
        if(!selectingAlreadyPlayingStation) {
        	playChannel(channel);
        }
        else {
            showNowPlaying();
        }
    }

    private void playChannel(Channel channel) {
        // A second tap while a play task is pending is ignored.
        if(playChannelTask == null) {
            playChannelTask = new PlayChannelTask(getBroadcastContext(), this);
            playChannelTask.execute(channel);
        }
    }

    private void showNowPlaying() {
        // Asks, by broadcast, for the now-playing screen, with cancellable set to false.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.kkbox.now_playing_fragment");
        intent.putExtra("cancellable", false);
        getBroadcastContext().sendBroadcast(intent);
    }

}
