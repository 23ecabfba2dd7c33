/*
 * Turns Amazon broadcasts into screens, toasts and dialogs. onCreate registers nine local actions
 * and two app-wide ones, all starting with PREFIX. handle strips PREFIX and switches on the rest.
 * holdsWhilePaused returns false, so broadcasts are acted on even while the activity is paused. At
 * most one dialog is kept open, and each new one dismisses the last. As an auth listener, a
 * successful sign-in pops the login screen and reloads the root list.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.amazon.ui.browse.AmazonBrowseFragment;
import com.solrovia.playfi.amazon.ui.browse.AmazonNodeBrowseFragment;
import com.solrovia.playfi.amazon.ui.login.AmazonLoginFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.AmazonZoneProvider;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingRadioFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingTrackFragment;
import com.solrovia.playfi.amazon.ui.settings.AmazonSettingsFragment;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.amazon.AuthCallback;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.amazon.ErrorNotifier;
import com.solrovia.playfi.sdk.amazon.ErrorOption;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.pr5utility.R;

/**
 * Hosts every Amazon Music screen (browse lists, Now Playing, settings, sign-in) and its dialogs; the screens ask
 * for each other by broadcast.
 */
public class AmazonActivity extends ScreenHostActivity implements AuthCallback {
    /**
     * Every action in both filters starts with this; handle cuts off exactly its length, for
     * example "com.solrovia.playfi.amazon.signed_out" becomes "signed_out".
     */
    private static final String PREFIX = "com.solrovia.playfi.amazon.";
    private static final String[] LOCAL_ACTIONS = {"item.browse_node", "radio_now_playing_fragment", "track_now_playing_fragment",
            "settings_fragment", "login_fragment", "error_dialog_fragment_intent_action", "browse_fragment", "now_playing_failure", "signed_out"};
    private static final String[] GLOBAL_ACTIONS = {"pop_now_playing_fragment", "now_playing_radio_track_rating_failed"};

    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is initialized before the listener is added and before any screen is shown.
        AmazonService.getInstance().initialize(getApplicationContext());
        AmazonService.getInstance().addAuthListener(this);
        IntentFilter local = new IntentFilter();
        for (String action : LOCAL_ACTIONS) {
            local.addAction(PREFIX + action);
        }
        IntentFilter global = new IntentFilter();
        for (String action : GLOBAL_ACTIONS) {
            global.addAction(PREFIX + action);
        }
        listen(local, global);
        // Only on first creation; on re-creation the fragment manager restores the back stack, and
        // adding the root again would stack a second copy.
        if (savedInstanceState == null) {
            show(withArgs(new AmazonNodeBrowseFragment(), new Bundle()));
            // Runs after the root list is added, so an error dialog from the launch intent opens
            // over it.
            handleLaunch(getIntent());
        }
    }

    @Override
    protected boolean holdsWhilePaused() {
        // Overrides the default hold, so no broadcast waits for onResume.
        return false;
    }

    @Override
    public void onDestroy() {
        AmazonService.getInstance().removeAuthListener(this);
        // Dismissed so the dialog does not stay attached to a destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /** Started by the app's error listener: the Amazon error is shown. */
    @Override
    protected void handleLaunch(Intent intent) {
        // Only an intent carrying this flag shows anything; a plain launch shows just the root
        // list.
        if (intent.getBooleanExtra("AmazonLaunchedGeneralErrorDialogExternally", false)) {
            showPlaybackError((Error) intent.getSerializableExtra("com.solrovia.playfi.sdk.amazon.error"));
        }
    }

    @Override
    protected void handle(Intent intent) {
        FragmentManager fragments = getSupportFragmentManager();
        switch (intent.getAction().substring(PREFIX.length())) {
            case "item.browse_node":
                show(withArgs(new AmazonNodeBrowseFragment(), intent.getExtras()));
                break;
            case "radio_now_playing_fragment":
                show(withArgs(new NowPlayingRadioFragment(), intent.getExtras()));
                break;
            case "track_now_playing_fragment":
                show(withArgs(new NowPlayingTrackFragment(), intent.getExtras()));
                break;
            case "settings_fragment":
                show(withArgs(new AmazonSettingsFragment(), new Bundle()));
                break;
            case "login_fragment":
                // show() tags screens by simple class name, so this test keeps a second login
                // screen from stacking on the first.
                if (fragments.findFragmentByTag(AmazonLoginFragment.class.getSimpleName()) == null) {
                    show(withArgs(new AmazonLoginFragment(), new Bundle()));
                }
                break;
            case "signed_out":
                showRoot();
                break;
            case "pop_now_playing_fragment":
                fragments.popBackStackImmediate();
                // The error_code extra is read as a string resource id; without it, the
                // end-of-playlist message is shown.
                Toast.makeText(this, intent.getIntExtra("error_code", R.string.Reached_the_end_of_the_playlist), Toast.LENGTH_SHORT).show();
                break;
            case "now_playing_radio_track_rating_failed":
                Toast.makeText(this, getString(R.string.amazon_rating_failed, intent.getStringExtra(PREFIX + "extra.track_name")), Toast.LENGTH_SHORT).show();
                break;
            case "error_dialog_fragment_intent_action":
                showDialog(getString(R.string.amazon_network_error_title), getString(R.string.amazon_network_error), null, null);
                break;
            case "browse_fragment":
                AmazonErrorCode code = (AmazonErrorCode) intent.getSerializableExtra("error_code_enum");
                // A missing enum extra prints as "null" through String.valueOf.
                showDialog(getString(R.string.amazon_server_error_title), getString(R.string.amazon_server_error, String.valueOf(code)), null, null);
                break;
            // now_playing_failure is the only action in either filter not matched above.
            default: // now_playing_failure
                // A missing error extra reaches showPlaybackError as null, which shows the generic
                // playback dialog.
                showPlaybackError((Error) intent.getSerializableExtra(PREFIX + "playback_error_reporting_dialog"));
                break;
        }
    }

    /** Back to the root list, loaded again (e.g. after signing in or out). */
    private void showRoot() {
        FragmentManager fragments = getSupportFragmentManager();
        if (fragments.getBackStackEntryCount() > 0) {
            // Pops every entry above the first and keeps the first; for example, [root, playlist,
            // now playing] becomes [root].
            fragments.popBackStackImmediate(fragments.getBackStackEntryAt(0).getId(), 0);
        }
        Fragment root = getCurrentFragment();
        // A root of a different type is left without a reload.
        if (root instanceof AmazonBrowseFragment) {
            ((AmazonBrowseFragment) root).resetBrowse();
        }
    }

    /** A playback error: Amazon's message with its options; an error that asks for it signs the user out. */
    private void showPlaybackError(Error error) {
        // Cleared first, so the load tasks' getError() test no longer finds this error when they
        // decide whether to broadcast a failure.
        ErrorNotifier.getInstance().clearError();
        if (error == null) {
            showDialog(getString(R.string.amazon_playback_error_title), getString(R.string.amazon_playback_error), null, null);
            return;
        }
        // The session is cleared before the dialog appears.
        if (error.shouldLogout()) {
            AmazonService.getInstance().clearSession();
        }
        ErrorOption[] options = error.getOptions();
        // The title falls back from terse to a generic title, and the message from brief to the
        // error string. The first option becomes the positive button and the second the negative
        // one; further options are not shown.
        showDialog(error.getTerse() != null ? error.getTerse() : getString(R.string.amazon_playback_error_title),
                error.getBrief() != null ? error.getBrief() : error.getErrorString(),
                options != null && options.length > 0 ? options[0] : null, options != null && options.length > 1 ? options[1] : null);
    }

    private void showDialog(String title, String message, final ErrorOption first, final ErrorOption second) {
        // Keeps a single dialog on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
        // With no option the button reads OK; playback on the Amazon zone resumes only when the
        // first option asks for it.
        builder.setPositiveButton(first != null ? first.getLabel() : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (first != null && first.getResume()) {
                    PlayerManager.getInstance().resume(AmazonZoneProvider.getZoneType());
                }
            }
        });
        if (second != null) {
            // An option without a URI gets no listener, so its button only closes the dialog.
            builder.setNegativeButton(second.getLabel(), second.getUri() == null ? null
                    : (d, which) -> ApplicationSingleton.getInstance().openBrowser(this, Uri.parse(second.getUri())));
        }
        // The reference is kept so that the next dialog, or onDestroy, can dismiss it.
        dialog = builder.show();
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // Pops by name the login screen's entry and everything above it, since show() named it by
        // its simple class name, then returns to a reloaded root list.
        getSupportFragmentManager().popBackStackImmediate(AmazonLoginFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showRoot();
    }

    @Override
    public void onTokenResult(Bundle bundle) {
    }

    @Override
    public void onError(AuthError authError) {
    }
}
