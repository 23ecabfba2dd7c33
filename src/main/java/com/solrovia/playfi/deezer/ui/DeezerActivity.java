/*
 * Hosts the Deezer screens and serves as the UI factory's navigator while it lives. onCreate
 * registers for every screen action in the screens map and every request action; handle then turns
 * each broadcast into a new screen built from the intent extras, or into a dialog or a request
 * such as sign-out. Startup goes through showStart, which signs in in the background when needed
 * and then shows the home or sign-in screen, after which handleLaunch shows any error or Now
 * Playing screen the launch intent asked for. Screens the user goes back to are reloaded through
 * ContentReloader.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ProductBrand;
import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.deezer.ui.actions.DeezerPlaybackController;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerArtistNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerNowPlayingQueueFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerRadioNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerTrackNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerUserNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.LoadingFragment;
import com.solrovia.playfi.deezer.ui.playlist.PlaylistContentsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerAlbumContentsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerArtistAlbumsFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerArtistContentFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerHomeFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerLoginFragment;
import com.solrovia.playfi.deezer.ui.screens.DeezerSimilarArtistsFragment;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.DeezerSession;
import com.solrovia.playfi.sdk.deezer.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.Playlist;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the Deezer screens. It signs the user in (again with the saved account, else on the sign-in screen), then
 * opens the home screen, and swaps screens on the broadcasts that the screens send, app-wide or locally, with the
 * screen's data as extras. It shows the dialogs the screens ask for (confirmations, errors, the skip limit, the
 * playlist to add a track to) and signs the user out.
 */
public class DeezerActivity extends ScreenHostActivity implements DeezerUiFactory.Navigator {

    /**
     * Every action handled here is this prefix plus a name; handle strips the prefix before
     * matching.
     */
    private static final String PREFIX = "com.solrovia.playfi.deezer.";

    /** The screen each broadcast action opens. */
    private static final Map<String, Class<? extends Fragment>> screens = new HashMap<>();

    static {
        screens.put(PREFIX + "album_contents_fragment", DeezerAlbumContentsFragment.class);
        screens.put(PREFIX + "launch_artist_tracks", DeezerArtistContentFragment.class);
        screens.put(PREFIX + "launch_artist_albums", DeezerArtistAlbumsFragment.class);
        screens.put(PREFIX + "launch_similar_artists", DeezerSimilarArtistsFragment.class);
        screens.put(PREFIX + "playlist_contents_fragment", PlaylistContentsFragment.class);
        screens.put(PREFIX + "now_playing_tracks_fragment", DeezerTrackNowPlayingFragment.class);
        screens.put(PREFIX + "now_playing_radio_fragment", DeezerRadioNowPlayingFragment.class);
        screens.put(PREFIX + "now_playing_artist_fragment", DeezerArtistNowPlayingFragment.class);
        screens.put(PREFIX + "now_playing_user_fragment", DeezerUserNowPlayingFragment.class);
        screens.put(PREFIX + "now_playing_queue_fragment", DeezerNowPlayingQueueFragment.class);
    }

    /**
     * Actions that trigger a request here instead of opening a screen; each is registered with
     * PREFIX in front.
     */
    private static final String[] requests = {"launch_alert_dialog", "log_out", "skip_limit_reached", "now_playing_failure",
            "pop_now_playing_queue_fragment", "add_to_playlist"};

    /**
     * The back stack size seen at the last change, starting at 0.
     */
    private int backStackCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is initialized before anything here uses it, including the sign-in in
        // showStart.
        DeezerManager.getInstance().init(getApplicationContext(), ProductBrand.currentBrand);
        DeezerUiFactory.getInstance().setNavigator(this);

        IntentFilter filter = filterOf(screens.keySet());
        for (String request : requests) {
            filter.addAction(PREFIX + request);
        }
        listen(filter, filter);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // a screen that the user comes back to shows what changed meanwhile
                int count = getSupportFragmentManager().getBackStackEntryCount();
                // Only a shrinking stack counts: going from 3 entries to 2 reloads the screen now
                // on top, while pushing from 2 to 3 does not.
                if (count < backStackCount) {
                    reloadContents();
                }
                backStackCount = count;
            }
        });

        // On recreation the restored screens are kept instead of starting over.
        if (savedInstanceState == null) {
            showStart();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the navigator only if it is still this activity, so a navigator set by a newer
        // instance is kept.
        if (DeezerUiFactory.getInstance().getNavigator() == this) {
            DeezerUiFactory.getInstance().setNavigator(null);
        }
        super.onDestroy();
    }

    /**
     * Starts over: the home screen for a signed-in user; else a sign-in with the saved account, or the sign-in screen.
     */
    public void showStart() {
        // If already signed in, home shows at once and the launch intent is handled right away.
        if (DeezerManager.getInstance().isAuthenticated()) {
            showAlone(new DeezerHomeFragment());
            handleLaunch(getIntent());
            return;
        }
        // Otherwise a loading screen stays up while authorize runs off the main thread.
        showAlone(new LoadingFragment());
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return DeezerManager.getInstance().authorize(DeezerActivity.this);
            }

            @Override
            protected void onPostExecute(Boolean signedIn) {
                // The activity may be closing by the time authorize returns; then no screen is
                // shown.
                if (isFinishing()) {
                    return;
                }
                // Launch requests are handled only after a successful sign-in; the sign-in screen
                // leaves them in the intent.
                showAlone(signedIn ? new DeezerHomeFragment() : new DeezerLoginFragment());
                if (signedIn) {
                    handleLaunch(getIntent());
                }
            }
        }.execute();
    }

    /**
     * Shows the error that came with the launch, and Now Playing when the app was sent here from playback.
     */
    @Override
    protected void handleLaunch(Intent intent) {
        if (intent.hasExtra("com.solrovia.playfi.sdk.deezer.error_enum")) {
            showError((DeezerErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.deezer.error_enum"));
            // Each extra is removed once handled, so showing the start again with the same intent,
            // as after a sign-out, repeats neither the error nor the Now Playing screen.
            intent.removeExtra("com.solrovia.playfi.sdk.deezer.error_enum");
            DeezerSession.getInstance().clearError();
        }
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)
                || intent.getBooleanExtra("DeezerLaunchedErrorDialogExternally", false)) {
            intent.removeExtra("com.solrovia.playfi.extra.launched_externally");
            intent.removeExtra("DeezerLaunchedErrorDialogExternally");
            DeezerManager deezer = DeezerManager.getInstance();
            MediaType playing = PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone());
            // The screen matches what the zone is playing: track, radio and artist also need the
            // manager's current item, the user's flow does not, and anything else opens no screen.
            String screen = playing == MediaType.DEEZER_TRACK && deezer.getCurrentTrack() != null ? "now_playing_tracks_fragment"
                    : playing == MediaType.DEEZER_RADIO && deezer.getCurrentRadio() != null ? "now_playing_radio_fragment"
                    : playing == MediaType.DEEZER_ARTIST && deezer.getCurrentArtist() != null ? "now_playing_artist_fragment"
                    : playing == MediaType.DEEZER_USER ? "now_playing_user_fragment" : null;
            if (screen != null) {
                handle(new Intent(PREFIX + screen));
            }
        }
    }

    @Override
    protected void handle(Intent intent) {
        // Every registered action starts with PREFIX, so what remains is the bare name, such as
        // "log_out".
        String action = intent.getAction().substring(PREFIX.length());
        Fragment top = getCurrentFragment();
        switch (action) {
            case "launch_alert_dialog":
                showAlert(intent.getExtras());
                break;
            case "log_out":
                signOut();
                break;
            case "skip_limit_reached":
                new AlertDialog.Builder(this).setTitle(R.string.Deezer).setMessage(R.string.Deezer_Skip_Limit_Reached)
                        .setPositiveButton(R.string.OK, null).show();
                break;
            case "now_playing_failure":
                // The failure broadcasts from PlayRadioTask and PlayTrackTask always carry a
                // DeezerException under this key.
                DeezerException error = (DeezerException) intent.getSerializableExtra("error_code_enum");
                showError(error.getErrorEnum());
                break;
            case "pop_now_playing_queue_fragment":
                // Only the queue screen is popped; the request does nothing when another screen is
                // on top.
                if (top instanceof DeezerNowPlayingQueueFragment) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                break;
            case "add_to_playlist":
                // Missing extras give track id 0 and a null title.
                choosePlaylist(intent.getLongExtra(PREFIX + "extra.track_id", 0), intent.getStringExtra(PREFIX + "extra.track_title"));
                break;
            default:
                // Any other registered action is a screen from the map, looked up by the full
                // action.
                Class<? extends Fragment> type = screens.get(intent.getAction());
                // A Now Playing screen already on top is not opened again, while other screens are
                // added even when one of the same type is on top.
                if (type.isInstance(top) && action.startsWith("now_playing")) {
                    return;
                }
                show(newScreen(type, intent.getExtras()));
                break;
        }
    }

    @Override
    public boolean isShowing(String tag) {
        Fragment top = getCurrentFragment();
        // False when no screen is shown.
        return top != null && tag.equals(top.getTag());
    }

    @Override
    public void reloadContents() {
        Fragment top = getCurrentFragment();
        // Only a top screen that implements ContentReloader and has its view reloads; other
        // screens are left as they are.
        if (top instanceof ContentReloader && top.getView() != null) {
            ((ContentReloader) top).reloadContents();
        }
    }

    /**
     * The dialog a screen asks for; its positive button runs the dialog's task.
     */
    private void showAlert(final Bundle extras) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(extras.getString("alert_dialog_title"))
                .setMessage(extras.getString("alert_dialog_message"))
                .setPositiveButton(extras.getString("alert_dialog_positive_button_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task enum and the whole extras bundle go to DeezerAlertTasks, so the
                        // task can read its own data from them.
                        DeezerAlertTasks.run(DeezerActivity.this, (DeezerAlertTasks.AlertTask) extras.getSerializable("alert_dialog_task_enum"), extras);
                    }
                });
        // Without negative-button text the dialog has only the positive button.
        if (extras.getString("alert_dialog_negative_button_text") != null) {
            dialog.setNegativeButton(extras.getString("alert_dialog_negative_button_text"), null);
        }
        dialog.show();
    }

    private void showError(DeezerErrorCode error) {
        String message;
        switch (error) {
            case PLAYFI_DEEZER_ARTIST_NO_RADIO:
                message = getString(R.string.Deezer_Error_No_Artist_Radio);
                break;
            case PLAYFI_DEEZER_PLAYBACK_FAILED:
                message = getString(R.string.Deezer_Error_Playback);
                break;
            case PLAYFI_DEEZER_NOT_LOGGED_IN:
                message = getString(R.string.Deezer_Error_Not_Signed_In);
                break;
            default:
                // Codes without their own text show a generic message with the numeric code from
                // getCode.
                message = getString(R.string.Deezer_Error_Message, error.getCode());
                break;
        }
        new AlertDialog.Builder(this).setTitle(R.string.Deezer).setMessage(message).setPositiveButton(R.string.OK, null).show();
    }

    /**
     * Ends the session: playback stops, the saved account and the session's data are dropped.
     */
    private void signOut() {
        DeezerManager deezer = DeezerManager.getInstance();
        deezer.stop();
        deezer.saveCredentials(null, null);
        deezer.clearCache();
        // showStart runs last, so the start screen is chosen from the state left after stopping,
        // clearing the credentials and clearing the cache.
        showStart();
    }

    /**
     * Lets the user pick one of the own playlists, or name a new one, for the track.
     */
    private void choosePlaylist(final long trackId, final String title) {
        // The controller is fetched on the main thread before the task starts, and the dialog
        // callbacks use it later.
        final DeezerPlaybackController controller = DeezerUiFactory.getInstance().getController(this);
        new BackgroundTask<Void, Void, FavoritePlaylistDataSet>() {
            private DeezerException failure;

            @Override
            protected FavoritePlaylistDataSet doInBackground(Void... params) {
                try {
                    // The DeezerException is kept in failure and null is returned, so
                    // onPostExecute can tell a failed fetch apart.
                    return DeezerManager.getInstance().getFavoritePlaylists();
                } catch (DeezerException e) {
                    failure = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(FavoritePlaylistDataSet playlists) {
                // Nothing is shown while the activity is finishing, and an error is shown only
                // when the fetch threw.
                if (playlists == null || isFinishing()) {
                    if (failure != null && !isFinishing()) {
                        showError(failure.getErrorEnum());
                    }
                    return;
                }
                final List<Playlist> own = playlists.getMyPlaylists();
                // One extra slot holds the new-playlist entry: with 2 own playlists the list has 3
                // names, and picking index 2 asks for a new name.
                String[] names = new String[own.size() + 1];
                for (int i = 0; i < own.size(); i++) {
                    names[i] = own.get(i).getPlaylistTitle();
                }
                names[own.size()] = getString(R.string.Deezer_New_Playlist);
                new AlertDialog.Builder(DeezerActivity.this).setTitle(R.string.Deezer_Add_To_Playlist)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which < own.size()) {
                                    controller.addToPlaylist(trackId, title, own.get(which));
                                } else {
                                    nameNewPlaylist(controller, trackId, title);
                                }
                            }
                        }).setNegativeButton(R.string.Cancel, null).show();
            }
        }.execute();
    }

    private void nameNewPlaylist(final DeezerPlaybackController controller, final long trackId, final String title) {
        final EditText name = new EditText(this);
        name.setHint(R.string.Playlist_Name);
        new AlertDialog.Builder(this).setTitle(R.string.Deezer_New_Playlist).setView(name)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are dropped and a blank name creates nothing; the
                        // dialog closes either way.
                        String text = name.getText().toString().trim();
                        if (!text.isEmpty()) {
                            controller.createPlaylist(text, trackId, title);
                        }
                    }
                }).setNegativeButton(R.string.Cancel, null).show();
    }
}
