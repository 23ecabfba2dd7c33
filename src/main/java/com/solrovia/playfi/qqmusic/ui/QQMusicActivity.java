/*
 * Hosts the QQ Music screens in one fragment container and routes everything through local
 * broadcasts. onCreate registers one receiver for the failure and alert actions plus every key of
 * the screen map, and onDestroy unregisters it. For each broadcast, handle either shows a dialog,
 * reports a failure, or creates the mapped fragment, gives it the broadcast's extras as arguments
 * and pushes it onto the back stack. A progress screen on top is popped whenever another screen
 * arrives or playback fails. Back or Up pops one screen at a time until only one is left, and then
 * the activity finishes.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.qqmusic.nowplaying.LoadingFragment;
import com.solrovia.playfi.qqmusic.nowplaying.NowPlayingActivityFragment;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.sdk.qqmusic.ErrorCode;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the QQ Music screens: it opens the screen of each broadcast that a screen sends (with the broadcast's
 * extras as its arguments), shows the progress of a song that starts and Now Playing once it plays, the alerts
 * of the screens (sign in, remove a favourite) and the failures of playback.
 */
public class QQMusicActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * Every action and extra key built here shares this prefix, so screens must broadcast with
     * exactly these strings.
     */
    public static final String PREFIX = "com.solrovia.playfi.qqmusic.";
    public static final String EXTRA_REGION = PREFIX + "extra.artist_region";
    public static final String EXTRA_GENDER = PREFIX + "extra.artist_gender";
    public static final String EXTRA_INDEX = PREFIX + "extra.artist_index";
    public static final String EXTRA_LETTER = PREFIX + "extra.artist_selected_alphabet";
    public static final String EXTRA_ARTIST_ID = PREFIX + "extra.artist_id";
    public static final String EXTRA_ARTIST_NAME = PREFIX + "extra.artist_name";
    public static final String EXTRA_STATION_ID = PREFIX + "extra.station_id";
    public static final String EXTRA_STATION_NAME = PREFIX + "extra.station_name";
    public static final String EXTRA_QUERY = PREFIX + "extra.search_query";
    public static final String EXTRA_TITLE = PREFIX + "extra.title";

    /**
     * Now playing and progress open screens through the map, while failure and alert are not in
     * the map and are matched by hand in handle.
     */
    private static final String NOW_PLAYING = PREFIX + "now_playing_fragment";
    private static final String PROGRESS = PREFIX + "nowplaying_progress_fragment";
    private static final String FAILURE = PREFIX + "now_playing_failure";
    private static final String ALERT = PREFIX + "alert_dialog_fragment";

    /** The screen each broadcast opens. */
    private static final Map<String, Class<? extends Fragment>> screens = new HashMap<>();

    static {
        // Several actions map to the same track list class and differ only in the extras that come
        // with their broadcasts.
        screens.put(PREFIX + "singers_fragment", QQMusicSingersFragment.class);
        screens.put(PREFIX + "artists_fragment", QQMusicArtistsFragment.class);
        screens.put(PREFIX + "artist_songs_fragment", QQMusicTracksFragment.class);
        screens.put(PREFIX + "recommended_fragment", QQMusicTracksFragment.class);
        screens.put(PREFIX + "stations_fragment", QQMusicStationsFragment.class);
        screens.put(PREFIX + "station_songs_fragment", QQMusicTracksFragment.class);
        screens.put(PREFIX + "search_fragment", QQMusicSearchFragment.class);
        screens.put(NOW_PLAYING, NowPlayingActivityFragment.class);
        screens.put(PROGRESS, LoadingFragment.class);
    }

    /**
     * Only forwards to handle; the action filter built in onCreate decides which intents arrive.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handle(intent);
        }
    };

    /** The error code that a failed play request shows. */
    public static ErrorCode toErrorCode(PlayerResult result) {
        // A failed connection to the streaming server and an invalid URL both count as the server
        // being unreachable. Any other result that is not NO_ERROR becomes an internal error.
        switch (result) {
            case NO_ERROR:
                return ErrorCode.SUCCESS;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
            case INVALID_URL:
                return ErrorCode.QQMUSIC_SERVER_NOT_REACHABLE;
            default:
                return ErrorCode.INTERNAL_ERROR;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        IntentFilter filter = new IntentFilter(FAILURE);
        filter.addAction(ALERT);
        // The filter is built from the map's keys, so adding a screen to the map is enough for its
        // broadcast to be received.
        for (String action : screens.keySet()) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // The home screen is added only on a first start; after recreation, the fragment manager
        // restores the stack itself.
        if (savedInstanceState == null) {
            show(new QQMusicHomeFragment());
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // show puts every screen, the home screen included, on the back stack. Popping the last
        // entry would leave the container empty, so with one entry left the activity finishes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // Runs before the pop because hideSearchView looks at the screen that is about to be
            // removed.
            hideSearchView();
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

    private Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Shows the screen on top of the current one; the progress screen goes when another screen comes. */
    private void show(Fragment screen) {
        FragmentManager fragments = getSupportFragmentManager();
        // The progress screen is popped before the new screen is added, so Back never returns to
        // it.
        if (current() instanceof LoadingFragment) {
            fragments.popBackStackImmediate();
        }
        hideSearchView();
        // The class's simple name serves as both the fragment tag and the back-stack name, so two
        // screens of the same class share a tag.
        String tag = screen.getClass().getSimpleName();
        // Allowing state loss lets a broadcast that arrives after state was saved still change the
        // screen, although that change may be lost if the activity is recreated.
        fragments.beginTransaction().replace(R.id.fragment_container, screen, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /** The search box that the search screen puts in the action bar goes with the screen. */
    private void hideSearchView() {
        // Checks the screen showing now, so it must run before the container changes.
        if (current() instanceof QQMusicSearchFragment && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        // A broadcast without extras gets an empty bundle, so dialogs and screens always receive
        // non-null arguments.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ALERT.equals(action)) {
            QQMusicDialogFragment dialog = new QQMusicDialogFragment();
            dialog.setArguments(extras);
            dialog.show(getSupportFragmentManager(), "QQMusicDialogFragment");
        } else if (FAILURE.equals(action)) {
            // A failed play leaves the progress screen up, so it is popped and the error shows
            // over the screen the user came from.
            if (current() instanceof LoadingFragment) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            // A serialized exception under error_code_enum is preferred; a bare ErrorCode under
            // error_code is used only when there is no exception.
            QQMusicException exception = (QQMusicException) extras.getSerializable("error_code_enum");
            showError(exception != null ? exception.getErrorCode() : (ErrorCode) extras.getSerializable("error_code"));
        } else if (!(NOW_PLAYING.equals(action) && current() instanceof NowPlayingActivityFragment)) {
            try {
                // Any action that reaches this point passed the filter and is neither alert nor
                // failure, so it is one of the map's keys. newInstance needs the class to have an
                // accessible no-argument constructor.
                Fragment screen = screens.get(action).newInstance();
                screen.setArguments(extras);
                show(screen);
            } catch (InstantiationException | IllegalAccessException e) {
                // A screen class that cannot be instantiated is rethrown as an unchecked exception
                // instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    private void showError(ErrorCode code) {
        // QQ Music being unavailable has its own message; any other code is formatted into the
        // generic play-failure text.
        new AlertDialog.Builder(this).setTitle(R.string.QQMusic)
                .setMessage(code == ErrorCode.QQMUSIC_UNAVAILABLE ? getString(R.string.QQMusic_Unavailable_Message)
                        : getString(R.string.QQMusic_Play_Failure, code))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Asks for the user's name and password and signs in; then carries on with the favourite action of the song
     * that the request names.
     */
    void showSignIn(final Bundle request) {
        // Inflated without a parent because the dialog adopts it as its content view.
        final View form = getLayoutInflater().inflate(R.layout.qqmusic_sign_in, null);
        new AlertDialog.Builder(this).setTitle(R.string.Sign_In).setView(form)
                .setPositiveButton(R.string.Sign_In, (dialog, which) -> signIn(
                        ((EditText) form.findViewById(R.id.qqmusic_user_name)).getText().toString(),
                        ((EditText) form.findViewById(R.id.qqmusic_password)).getText().toString(), request))
                .setNegativeButton(R.string.Cancel, null).show();
    }

    private void signIn(final String user, final String password, final Bundle request) {
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Runs off the main thread; a thrown QQMusicException counts as a failed
                    // sign-in, just like a false result.
                    return PlayerManager.getInstance().signIn(user, password);
                } catch (QQMusicException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean signedIn) {
                // The toast reports the outcome whether or not a favourite action follows.
                Toast.makeText(QQMusicActivity.this, signedIn ? R.string.QQMusic_Signed_In : R.string.QQMusic_Sign_In_Failed,
                        Toast.LENGTH_SHORT).show();
                // The request is the alert's bundle, passed on unchanged, so its menu title and
                // track extras are the ones the screen originally sent.
                String menuTitle = request.getString(PREFIX + "extra.context_menu_title");
                // The pending action resumes only if sign-in worked and the request's menu title
                // equals the add-to-favourites label, ignoring case. For example, a request from
                // that menu item adds the song using its id and name, while any other title simply
                // leaves the user signed in.
                if (signedIn && getString(R.string.Add_To_Favorites).equalsIgnoreCase(menuTitle)) {
                    FavoritesController.getInstance().getHandler(QQMusicActivity.this).addFavorite(
                            request.getString(PREFIX + "extra.track_id"), request.getString(PREFIX + "extra.track_name"), menuTitle);
                }
            }
        }.execute();
    }
}
