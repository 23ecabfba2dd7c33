/*
 * Hosts the Juke screens and routes the actions the screens broadcast. Each action in the screens
 * map opens its screen; the other actions open dialogs, show or hide a progress dialog, load an
 * artist, play the current track list, refresh the current screen or show an error. onCreate
 * initializes the Juke manager and registers one filter for all these actions. On a fresh start
 * only, it then shows Discover or sign-in and handles the launch intent. The manager's session id
 * stands for being signed in and also decides whether the options menu exists; loadingDialog and
 * artistLoadTask carry state from one broadcast to the next.
 */
package com.solrovia.playfi.juke.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.juke.store.CatalogItemStore;
import com.solrovia.playfi.juke.ui.discover.JukeDiscoverFragment;
import com.solrovia.playfi.juke.ui.listeners.TabRefreshListener;
import com.solrovia.playfi.juke.ui.playlists.JukePlaylistsFragment;
import com.solrovia.playfi.juke.ui.radio.JukeRadioFragment;
import com.solrovia.playfi.juke.ui.screens.JukeChartsFragment;
import com.solrovia.playfi.juke.ui.screens.JukeLoginFragment;
import com.solrovia.playfi.juke.ui.screens.JukeMyMusicFragment;
import com.solrovia.playfi.juke.ui.screens.JukeNowPlayingFragment;
import com.solrovia.playfi.juke.ui.screens.JukeTracksFragment;
import com.solrovia.playfi.juke.ui.screens.PlaylistTracksFragment;
import com.solrovia.playfi.juke.ui.search.SearchFragment;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeErrorHandler;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the Juke screens: signs the user in (or opens Discover for a signed-in user), swaps screens and opens the
 * dialogs on the broadcasts that the screens send (locally or app-wide) with the screen's data as extras, and shows
 * the errors of playback and of the Juke service.
 */
public class JukeActivity extends ScreenHostActivity implements CompletionListener {

    /**
     * Each action below except LOAD_ERROR starts with this prefix, as do the screen actions in the
     * map.
     */
    private static final String PREFIX = "com.solrovia.playfi.juke.";
    private static final String CONTEXT_MENU = PREFIX + "launch_context_menu_dialog_intent_action";
    private static final String ADD_TO_PLAYLIST = PREFIX + "add_to_playlist_dialog_fragment";
    private static final String LOADING = PREFIX + "nowplaying_loading_fragment";
    private static final String FAILURE = PREFIX + "now_playing_failure";
    private static final String START_TRACK = PREFIX + "start_track";
    private static final String ARTIST_LOADING = PREFIX + "artist_loading";
    private static final String ADDED_TO_PLAYLIST = PREFIX + "add_to_playlist_success";
    private static final String LOAD_ERROR = "com.solrovia.playfi.loading";
    private static final String NOW_PLAYING_TRACKS = PREFIX + "now_playing_tracks_fragment";
    private static final String NOW_PLAYING_RADIO = PREFIX + "now_playing_radio_fragment";

    /** The screen each broadcast action opens. */
    private static final Map<String, Class<? extends Fragment>> screens = new HashMap<>();

    static {
        // Two pairs share a class: the album and artist actions both open JukeTracksFragment, and
        // both now-playing actions open JukeNowPlayingFragment. The broadcast's extras become the
        // screen's arguments.
        screens.put(PREFIX + "playlists_fragment", JukePlaylistsFragment.class);
        screens.put(PREFIX + "charts_fragment", JukeChartsFragment.class);
        screens.put(PREFIX + "radio_fragment", JukeRadioFragment.class);
        screens.put(PREFIX + "album_contents_fragment", JukeTracksFragment.class);
        screens.put(PREFIX + "artist_fragment", JukeTracksFragment.class);
        screens.put(PREFIX + "playlist_contents_fragment", PlaylistTracksFragment.class);
        screens.put(NOW_PLAYING_TRACKS, JukeNowPlayingFragment.class);
        screens.put(NOW_PLAYING_RADIO, JukeNowPlayingFragment.class);
    }

    /**
     * At most one progress dialog is held. A LOADING broadcast hides the previous one before
     * showing a new one; screen actions, FAILURE and onDestroy hide it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Non-null while an artist load runs. Further ARTIST_LOADING broadcasts are ignored until
     * clearTasks or LOAD_ERROR sets it back to null.
     */
    private ArtistLoadTask artistLoadTask;

    /**
     * The message of a playback result that is no success.
     *
     * @return The string resource id of the message.
     */
    public static int getErrorCode(PlayerResult result) {
        // FILE_SIZE_TOO_SMALL and AUDIO_DURATION_TOO_SHORT share the too-short message. Any result
        // not listed, SUCCESS included, falls to the temporarily-unavailable message.
        switch (result) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                return R.string.File_Format_Error_Too_Short;
            case SAMPLE_RATE_NOT_SUPPORTED:
                return R.string.File_Format_Error_Sample_Rate;
            case BIT_DEPTH_NOT_SUPPORTED:
                return R.string.File_Format_Error_Bit_Depth;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                return R.string.File_Format_Error_Channels;
            case UNKNOWN_FILE_FORMAT:
                return R.string.File_Format_Error_Unknown;
            case UNSUPPORTED_FILE_FORMAT:
                return R.string.File_Format_Error_Unsupported;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                return R.string.File_Format_Error_Server_Issue;
            default:
                return R.string.Server_Temporarily_Unavailable;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only for its side effect; the returned instance is not used.
        JukeUiManager.getInstance();
        try {
            JukeManager.getInstance().initialize(getApplicationContext());
        } catch (JukeException e) {
            // A failed initialize shows the error but does not stop onCreate, so the filter is
            // still registered and the start screen still shown.
            JukeUiManager.showErrorIfNeeded(this, e.getErrorEnum());
        }

        // One filter holds every screen action and every other action that handle checks, so a new
        // case in handle also needs its action here.
        IntentFilter filter = filterOf(screens.keySet(), CONTEXT_MENU, ADD_TO_PLAYLIST, LOADING, FAILURE, START_TRACK, ARTIST_LOADING,
                ADDED_TO_PLAYLIST, LOAD_ERROR, CatalogItemStore.LIBRARY_CHANGED);
        // the track lists send app-wide
        listen(filter, filter);

        // On re-creation the fragment manager restores the screens, so the start screen and the
        // launch handling run only on a fresh start.
        if (savedInstanceState == null) {
            showStart();
            handleLaunch(getIntent());
        }
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a session there is no menu; showStart invalidates the menu so it appears or goes
        // away after signing in or out.
        if (JukeManager.getInstance().getSessionId() != null) {
            getMenuInflater().inflate(R.menu.juke_main_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment screen;
        switch (item.getItemId()) {
            case R.id.juke_discover:
                screen = new JukeDiscoverFragment();
                break;
            case R.id.juke_playlists:
                screen = new JukePlaylistsFragment();
                break;
            case R.id.juke_charts:
                screen = new JukeChartsFragment();
                break;
            case R.id.juke_radio:
                screen = new JukeRadioFragment();
                break;
            case R.id.juke_search:
                screen = new SearchFragment();
                break;
            case R.id.juke_my_music:
                screen = new JukeMyMusicFragment();
                break;
            case R.id.juke_sign_out:
                signOut();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Each screen opened from the menu gets a non-null, empty arguments bundle.
        screen.setArguments(new Bundle());
        show(screen);
        return true;
    }

    /** Starts over after signing in or out: Discover for a signed-in user, else the sign-in screen. */
    public void showStart() {
        showAlone(JukeManager.getInstance().getSessionId() != null ? new JukeDiscoverFragment() : new JukeLoginFragment());
        supportInvalidateOptionsMenu();
    }

    private void signOut() {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // reset runs off the main thread, and showStart runs only after it returns, so
                // showStart reads the session id as reset left it.
                JukeManager.getInstance().reset();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                showStart();
            }
        }.execute();
    }

    /** Opens Now Playing when the app was sent here from playback, and shows the error that came with the launch. */
    @Override
    protected void handleLaunch(Intent intent) {
        // Only a signed-in user launched from outside is sent to Now Playing. That is the radio
        // screen when the manager has a current radio, else the tracks screen, opened through
        // handle like a broadcast with no extras.
        if (JukeManager.getInstance().getSessionId() != null && intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            handle(new Intent(JukeManager.getInstance().getCurrentRadio() != null ? NOW_PLAYING_RADIO : NOW_PLAYING_TRACKS));
        }
        if (intent.hasExtra("com.solrovia.playfi.sdk.juke.error_enum")) {
            // The handler's stored error is cleared and the extra removed, so a later read of this
            // intent finds no error to show again.
            JukeErrorHandler.getInstance().clearError();
            showError((JukeErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.juke.error_enum"), 0);
            intent.removeExtra("com.solrovia.playfi.sdk.juke.error_enum");
        }
    }

    @Override
    protected void handle(Intent intent) {
        String action = intent.getAction();
        // The extras become the arguments of the dialog or screen; a broadcast without extras gets
        // an empty bundle instead of null.
        Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (CONTEXT_MENU.equals(action)) {
            showDialog(new JukeContextMenuDialogFragment(), args);
        } else if (ADD_TO_PLAYLIST.equals(action)) {
            showDialog(new ItemDialogFragment(), args);
        } else if (LOADING.equals(action)) {
            hideLoading();
            loadingDialog = ProgressDialog.show(this, null, getString(R.string.Loading), true);
        } else if (FAILURE.equals(action)) {
            hideLoading();
            // The extra may hold a JukeException, whose code is taken, or a JukeErrorCode. With
            // neither, showError falls back to the error_code message id.
            Serializable error = intent.getSerializableExtra("error_code_enum");
            showError(error instanceof JukeException ? ((JukeException) error).getErrorEnum() : (JukeErrorCode) error,
                    intent.getIntExtra("error_code", 0));
        } else if (LOAD_ERROR.equals(action)) {
            // A load error ends the artist load, so the next ARTIST_LOADING starts a new one.
            artistLoadTask = null;
            JukeUiManager.showErrorIfNeeded(this, (JukeErrorCode) intent.getSerializableExtra("error_code_enum"));
        } else if (ARTIST_LOADING.equals(action)) {
            // A request that arrives while an artist is still loading is dropped.
            if (artistLoadTask == null) {
                artistLoadTask = new ArtistLoadTask(intent.getStringExtra(PREFIX + "extra.catalog_artist_url"), this, this, null);
                artistLoadTask.execute();
            }
        } else if (START_TRACK.equals(action)) {
            // Only a tracks screen on top can play; with any other screen the broadcast does
            // nothing.
            if (getCurrentFragment() instanceof JukeTracksFragment) {
                ((JukeTracksFragment) getCurrentFragment()).playAll();
            }
        } else if (ADDED_TO_PLAYLIST.equals(action) || CatalogItemStore.LIBRARY_CHANGED.equals(action)) {
            // Both actions refresh the current screen if it can refresh its tabs. Only the
            // playlist addition also shows a toast naming the item and the playlist.
            if (ADDED_TO_PLAYLIST.equals(action)) {
                Toast.makeText(this, getString(R.string.Juke_Added_To_Playlist, intent.getStringExtra(PREFIX + "extra.name"),
                        intent.getStringExtra(PREFIX + "extra.playlist_name")), Toast.LENGTH_SHORT).show();
            }
            if (getCurrentFragment() instanceof TabRefreshListener) {
                ((TabRefreshListener) getCurrentFragment()).refreshTabs();
            }
        } else if (screens.containsKey(action)) {
            hideLoading();
            // A now-playing screen on top is popped, immediately, before another one is shown, so
            // the back stack never holds two in a row. Example: NOW_PLAYING_RADIO arriving while
            // the tracks now-playing screen is shown replaces that screen.
            if (getCurrentFragment() instanceof JukeNowPlayingFragment && (NOW_PLAYING_TRACKS.equals(action) || NOW_PLAYING_RADIO.equals(action))) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            show(newScreen(screens.get(action), args));
        }
    }

    private void showDialog(DialogFragment dialog, Bundle args) {
        dialog.setArguments(args);
        // The dialog's simple class name is its tag, e.g. "ItemDialogFragment".
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** The message of the service's error code, else the one of the playback result. */
    private void showError(JukeErrorCode code, int messageId) {
        String message;
        // The order of checks matters. The two request errors get their own messages, any other
        // code shows its enum name, and only a null code uses messageId. Example: FAILURE with no
        // enum and error_code 0 ends at the generic message.
        if (code == JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED) {
            message = getString(R.string.Juke_Subscription_Required);
        } else if (code == JukeErrorCode.JUKEBOX_REQ_ERROR_FORBIDDEN) {
            message = getString(R.string.Juke_Not_In_Subscription);
        } else if (code != null) {
            message = getString(R.string.Juke_Error_Message, code.name());
        } else {
            message = getString(messageId != 0 ? messageId : R.string.Juke_Generic_Error_String);
        }
        new AlertDialog.Builder(this).setTitle(R.string.Juke).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The artist was loaded (or not): another artist may be opened. */
    @Override
    public void clearTasks() {
        // This class overrides only clearTasks, so each of the listener's default methods, from
        // onComplete down, ends here.
        artistLoadTask = null;
    }
}
