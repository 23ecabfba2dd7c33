/*
 * Builds an AlertDialog from its arguments. An "error_code_enum" value wins: it gives a message
 * chosen by getErrorMessage and an OK button that may sign out or leave SiriusXM. Otherwise the
 * int under the dialog-type key selects a DialogType, and the channel or episode arguments fill in
 * the buttons. The favourite buttons run changeFavorite, which changes the favourite in a
 * background task and reports by toast. The pause-point dialog starts playback of the channel or
 * episode when the user continues.
 */
package com.solrovia.playfi.siriusxm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Toast;

import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.TrackInfo;
import com.solrovia.playfi.siriusxm.InteractionState;
import com.solrovia.playfi.siriusxm.channels.NowPlayingEpisode;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelActionTask;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelListener;
import com.solrovia.playfi.siriusxm.ui.playback.PlayEpisodeTask;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * The SiriusXM dialogs: add or remove a favourite, the pause point that a new channel or episode
 * loses, the full pause buffer, an empty filter choice, and the error dialog (argument
 * "error_code_enum").
 */
public class SiriusXmDialogs extends DialogFragment {

    /**
     * The type is stored in the arguments by ordinal and read back with values(), so reordering
     * the constants changes which dialog a stored number opens.
     */
    public enum DialogType {
        CHANNEL_FAVORITE,
        PAUSE_POINT_LOST,
        REMOVE_FROM_FAVORITE,
        BUFFER_ALMOST_FULL,
        INVALID_FILTERS
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The application context and its broadcast manager are captured for the click listeners
        // and the background task, which run after this method returns.
        final Context appContext = getActivity().getApplicationContext();
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.SiriusXm);

        final SiriusXmError error = (SiriusXmError) args.getSerializable("error_code_enum");
        // When an error argument is present, every other argument is ignored.
        if (error != null) {
            return builder.setMessage(getErrorMessage(error))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        // The dialog closes after any click. The broadcasts below only add
                        // navigation, and any other error just closes.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A lost session signs out to the login screen; an unsupported partner
                            // leaves SiriusXM.
                            if (error == SiriusXmError.INVALID_SESSION || error == SiriusXmError.LOGGED_SOMEWHERE_ELSE
                                    || error == SiriusXmError.USER_NOT_LOGGED_IN) {
                                broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.siriusxm.log_out"));
                            } else if (error == SiriusXmError.UNSUPPORTED_PARTNER) {
                                broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.siriusxm.navigate_back_to_main_menu"));
                            }
                        }
                    }).create();
        }

        final TrackInfo channel = (TrackInfo) args.getSerializable("com.solrovia.playfi.siriusxm.channel_metadata");
        final NowPlayingEpisode episode = (NowPlayingEpisode) args.getSerializable("com.solrovia.playfi.siriusxm.show_episode_info");
        // Bundle.getInt returns 0 for a missing key, which selects CHANNEL_FAVORITE. A number
        // outside the enum throws ArrayIndexOutOfBoundsException.
        switch (DialogType.values()[args.getInt("com.solrovia.playfi.siriusxm.dialog_type")]) {
            case CHANNEL_FAVORITE:
                builder.setMessage(R.string.Add_To_Favorites).setNegativeButton(R.string.Cancel, null);
                // A channel argument takes precedence. Without one, the episode argument must be
                // present, and the Add Show button appears only when it carries show details.
                if (channel != null) {
                    builder.setPositiveButton(R.string.SiriusXm_Add_Channel, changeFavorite(appContext, channel, true));
                } else {
                    builder.setPositiveButton(R.string.SiriusXm_Add_Episode, changeFavorite(appContext, episode.getEpisode(), true));
                    if (episode.getShowDetails() != null) {
                        builder.setNeutralButton(R.string.SiriusXm_Add_Show, changeFavorite(appContext, episode.getShowDetails(), true));
                    }
                }
                break;
            case REMOVE_FROM_FAVORITE:
                // Removal picks the channel first, then the episode, then the show of the episode
                // argument.
                Object favorite = channel != null ? channel : episode.getEpisode() != null ? episode.getEpisode() : episode.getShowDetails();
                builder.setMessage(R.string.SiriusXm_Remove_From_Favorites).setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.SiriusXm_Remove, changeFavorite(appContext, favorite, false));
                break;
            case PAUSE_POINT_LOST:
                // The checkbox is read only in the Continue listener, so Cancel leaves the stored
                // setting unchanged.
                final CheckBox dontAskAgain = new CheckBox(getActivity());
                dontAskAgain.setText(R.string.SiriusXm_Dont_Ask_Again);
                builder.setMessage(R.string.SiriusXm_Pause_Point_Lost).setView(dontAskAgain).setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // setTimeoutEnabled receives the checkbox state directly, so
                                // ticking the box passes true.
                                InteractionState.getInstance().setTimeoutEnabled(dontAskAgain.isChecked());
                                // Every ChannelListener method has a default body, so this
                                // listener does nothing when the task ends.
                                ChannelListener noListener = new ChannelListener() {
                                };
                                // Continue plays whatever the dialog was opened for: the live
                                // channel when present, otherwise the episode.
                                if (channel != null) {
                                    new ChannelActionTask(channel, broadcastManager, noListener).executeTask();
                                } else {
                                    new PlayEpisodeTask(episode, broadcastManager, noListener).execute();
                                }
                            }
                        });
                break;
            case BUFFER_ALMOST_FULL:
                builder.setMessage(R.string.SiriusXm_Buffer_Almost_Full).setPositiveButton(R.string.OK, null);
                break;
            case INVALID_FILTERS:
                builder.setMessage(R.string.SiriusXm_Invalid_Filters).setPositiveButton(R.string.OK, null);
                break;
        }
        return builder.create();
    }

    /**
     * Maps the service error to the text of the error dialog. Session errors share one message,
     * and connection and SSL errors another. Any error not listed, such as INTERNAL_ERROR, falls
     * to the default.
     */
    private int getErrorMessage(SiriusXmError error) {
        switch (error) {
            case UNSUPPORTED_PARTNER:
                return R.string.SiriusXm_Unsupported_Partner;
            case INVALID_SESSION:
            case LOGGED_SOMEWHERE_ELSE:
            case USER_NOT_LOGGED_IN:
                return R.string.SiriusXm_Session_Ended;
            case SWITCH_BETWEEN_BYPASS_MODE:
            case BYPASS_MODE:
                return R.string.Server_In_Bypass_Mode;
            case CONNECTION_FAILED:
            case CONNECTION_TIMEOUT:
            case SOCKET_TIMEOUT:
            case UNKNOWN_HOST:
            case SSL_PEER_UNVERIFIED:
            case SSL_PROTOCOL_EXCEPTOION:
                return R.string.SiriusXm_Connection_Error;
            default:
                return R.string.Server_Temporarily_Unavailable;
        }
    }

    /**
     * Adds or removes the favourite in the background, then says how it went. A removal that
     * worked is announced (application-wide) to the favourites lists.
     */
    private static DialogInterface.OnClickListener changeFavorite(final Context appContext, final Object favorite, final boolean add) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new BackgroundTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doBackgroundTask(Void... params) {
                        // Runs off the UI thread. Add and remove both take the favourite as a
                        // plain Object, which may be a channel, an episode or a show.
                        return add ? SxmManager.getInstance().addFavorite(favorite) : SxmManager.getInstance().removeFavorite(favorite);
                    }

                    @Override
                    protected void onPostExecute(Boolean done) {
                        // Only a successful removal is announced, through the app context's global
                        // broadcast rather than the local manager. A TrackInfo favourite sends the
                        // channel action; anything else sends the show action.
                        if (done && !add) {
                            appContext.sendBroadcast(new Intent(favorite instanceof TrackInfo
                                    ? "com.solrovia.playfi.siriusxm.remove_favorite_channel_success"
                                    : "com.solrovia.playfi.siriusxm.remove_favorite_show_success"));
                        }
                        // A failed change gives the not-changed text; a successful one shows added
                        // or removed according to the add flag.
                        Toast.makeText(appContext, !done ? R.string.SiriusXm_Favorites_Not_Changed : add
                                ? R.string.SiriusXm_Favorite_Added : R.string.SiriusXm_Favorite_Removed, Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        };
    }
}
