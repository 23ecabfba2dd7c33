/*
 * Plays a live channel on the application's current zone in a background task. onPreExecute2
 * broadcasts the loading screen, and doBackgroundTask returns either the player result or the
 * SiriusXmException it caught. onPostExecute hands that to showResult, then tells the listener the
 * task has ended. showResult is public and static, so any caller can route a playback result to
 * the same success and failure broadcasts.
 */
package com.solrovia.playfi.siriusxm.ui.actions;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.TrackInfo;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.EnumSet;

/**
 * Tunes the current zone to a live channel: shows the loading screen, then the live now-playing
 * screen, or the failure.
 */
public class ChannelActionTask extends BackgroundTask<Void, Void, Object> {

    /** Errors that end the session or the connection; they go to the global error dialog. */
    public static final EnumSet<SiriusXmError> GLOBAL_ERRORS = EnumSet.of(SiriusXmError.CONNECTION_FAILED,
            SiriusXmError.CONNECTION_TIMEOUT, SiriusXmError.SOCKET_TIMEOUT, SiriusXmError.SSL_PEER_UNVERIFIED,
            SiriusXmError.SSL_PROTOCOL_EXCEPTOION, SiriusXmError.UNKNOWN_HOST, SiriusXmError.LOGGED_SOMEWHERE_ELSE,
            SiriusXmError.INVALID_SESSION, SiriusXmError.INTERNAL_ERROR);

    private final TrackInfo channel;
    private final LocalBroadcastManager broadcastManager;
    private final ChannelListener listener;

    public ChannelActionTask(TrackInfo channel, LocalBroadcastManager broadcastManager, ChannelListener listener) {
        this.channel = channel;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute2() {
        broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.siriusxm.now_playing_loading_fragment"));
    }

    @Override
    protected Object doBackgroundTask(Void... params) {
        try {
            // The exception is returned rather than thrown, so it reaches onPostExecute on the UI
            // thread as the result.
            return SxmManager.getInstance().playChannel(channel, ApplicationSingleton.getInstance().getCurrentZone());
        } catch (SiriusXmException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The outcome is broadcast first and the listener told after, so a screen that starts
        // another task does so once this result is out.
        showResult(result, "com.solrovia.playfi.siriusxm.now_playing_channel_fragment", broadcastManager);
        listener.onDialogDismissed();
    }

    /**
     * Opens the now-playing screen (successAction) after a playback request, or reports its
     * failure: a toast with the player's or the service's reason, the bypass notice, or the global
     * error dialog for session and connection errors.
     */
    public static void showResult(Object result, String successAction, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent();
        // Only NO_ERROR counts as success. The extra marks the now-playing screen as opened by a
        // new request.
        if (result == PlayerResult.NO_ERROR) {
            intent.setAction(successAction);
            intent.putExtra("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", true);
        } else if (result instanceof SiriusXmException) {
            SiriusXmError error = ((SiriusXmException) result).getError();
            intent.setAction("com.solrovia.playfi.siriusxm.now_playing_failure");
            if (GLOBAL_ERRORS.contains(error)) {
                // Errors in GLOBAL_ERRORS are also given to the session manager with the current
                // source.
                SiriusXmSessionManager.getInstance().setCurrentChannel(error, SxmManager.getInstance().getCurrentSource());
            }
            // Global and bypass errors carry the whole exception under "error_code_enum". Every
            // other service error carries a string resource: EPISODE_EXPIRED and
            // CONTENT_UNAVAILABLE get their own text, and the rest get
            // Server_Temporarily_Unavailable.
            if (GLOBAL_ERRORS.contains(error) || error == SiriusXmError.BYPASS_MODE || error == SiriusXmError.SWITCH_BETWEEN_BYPASS_MODE) {
                intent.putExtra("error_code_enum", (SiriusXmException) result);
            } else {
                intent.putExtra("com.solrovia.playfi.siriusxm.error_code", error == SiriusXmError.EPISODE_EXPIRED
                        ? R.string.SiriusXm_Episode_Expired : error == SiriusXmError.CONTENT_UNAVAILABLE
                        ? R.string.Content_Unavailable : R.string.Server_Temporarily_Unavailable);
            }
        } else {
            // Any result that is neither NO_ERROR nor an exception is cast to PlayerResult and
            // turned into a message by SiriusXmActivity.
            intent.setAction("com.solrovia.playfi.siriusxm.now_playing_failure");
            intent.putExtra("com.solrovia.playfi.siriusxm.error_code", SiriusXmActivity.getErrorMessageResId((PlayerResult) result));
        }
        broadcastManager.sendBroadcast(intent);
    }
}
