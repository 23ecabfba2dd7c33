/*
 * Lists SiriusXM channels for either one genre or the full lineup, depending on the fragment
 * arguments. getTitle and fetchChannels read the same two arguments, and the boolean
 * is_all_channel_request takes priority over the genre. reloadChannels runs fetchChannels on a
 * background task and hands the result to the inherited channelResults field and setItems, but
 * only while the fragment is still attached.
 */
package com.solrovia.playfi.siriusxm.ui.channels;

import com.solrovia.playfi.sdk.siriusxm.ChannelList;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.TrackInfoArray;
import com.solrovia.playfi.siriusxm.channels.AbsChannelsFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * The channels of one genre (argument "com.solrovia.playfi.siriusxm.genre"), or all channels
 * ("is_all_channel_request"), with the song now playing on the current channel.
 */
public class ChannelsListFragment extends AbsChannelsFragment {

    @Override
    protected CharSequence getTitle() {
        ChannelList genre = (ChannelList) getArguments().getSerializable("com.solrovia.playfi.siriusxm.genre");
        // A missing genre or a set all-channels flag both give the generic All Channels title. A
        // genre shows its own name only when the flag is unset.
        return genre != null && !getArguments().getBoolean("is_all_channel_request") ? genre.getName() : getString(R.string.SiriusXm_All_Channels);
    }

    @Override
    protected TrackInfoArray fetchChannels() {
        if (getArguments().getBoolean("is_all_channel_request")) {
            return SxmManager.getInstance().getAllChannels();
        }
        // Reached only when the flag is false or absent. The genre argument is passed exactly as
        // read from the arguments.
        return SxmManager.getInstance().getFilteredPlaylist((ChannelList) getArguments().getSerializable("com.solrovia.playfi.siriusxm.genre"));
    }

    /** Loads the channels again and shows them in place of the rows. */
    @Override
    protected void reloadChannels() {
        new BackgroundTask<Void, Void, TrackInfoArray>() {
            @Override
            protected TrackInfoArray doBackgroundTask(Void... params) {
                return fetchChannels();
            }

            @Override
            protected void onPostExecute(TrackInfoArray result) {
                // The fetch can finish after the fragment has left its activity. In that case the
                // result is dropped instead of being applied to a detached fragment.
                if (isAdded()) {
                    channelResults = result;
                    setItems(setParameter(result));
                }
            }
        }.execute();
    }
}
