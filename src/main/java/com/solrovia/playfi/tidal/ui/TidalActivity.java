/*
 * Hosts the TIDAL screens on a Navigator back stack. onCreate registers every action in the
 * screens map together with the two pop actions and the load-failure action. handle routes each
 * received intent: a failure becomes an alert, a pop action goes back through the Navigator, and
 * any other action builds its mapped screen from the intent's extras and pushes it. The options
 * menu opens top-level screens directly and exists only while the user is signed in. showStart
 * resets the stack to a single screen and refreshes the menu.
 */
package com.solrovia.playfi.tidal.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.sdk.tidal.Error;
import com.solrovia.playfi.sdk.tidal.SearchItem;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.tidal.ui.screens.TidalAlbumContentsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalAlbumsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalArtistsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalGenresFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalLoginFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalNowPlayingFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalPlaylistContentsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalPlaylistsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalQueueFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalSearchFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalSectionsFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalTrackInfoFragment;
import com.solrovia.playfi.tidal.ui.screens.TidalTracksFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the TIDAL screens. It signs the user in, or opens What's New for a signed-in user, swaps
 * screens on the broadcasts that the screens send (app-wide or locally) with the screen's data as
 * extras, and shows the errors of loads, of playback and of the TIDAL SDK.
 */
public class TidalActivity extends ScreenHostActivity {

    public static final String EXTRA_QUERY = "com.solrovia.playfi.tidal.extra.search_query";
    /** The list a list screen shows: LIST_FAVORITES or LIST_USER; else a search, an artist's or an editorial list. */
    public static final String EXTRA_LIST = "com.solrovia.playfi.tidal.extra.list";
    /**
     * Holds SearchItem.GENRES or SearchItem.MOODS. It is set for the genre and mood menu items and
     * for the GENRE_SELECTED and MOOD_SELECTED actions, because each of those pairs opens one
     * shared screen class.
     */
    public static final String EXTRA_TYPE = "com.solrovia.playfi.tidal.extra.genre_type";
    public static final String EXTRA_ALBUM_FILTER = "com.solrovia.playfi.tidal.extra.album_filter";
    public static final String LIST_FAVORITES = "favorites", LIST_USER = "user", LIST_PREDICTIVE = "predictive";
    public static final String GENRE_SELECTED = "com.solrovia.playfi.tidal.genre_selected";
    public static final String MOOD_SELECTED = "com.solrovia.playfi.tidal.mood_selected";
    public static final String SEE_ALL_TRACKS = "com.solrovia.playfi.tidal.see_all_tracks_fragment";
    public static final String SEE_ALL_ALBUMS = "com.solrovia.playfi.tidal.see_all_albums_fragment";
    public static final String SEE_ALL_ARTISTS = "com.solrovia.playfi.tidal.see_all_artists_fragment";
    public static final String SEE_ALL_PLAYLISTS = "com.solrovia.playfi.tidal.see_all_playlists_fragment";
    /**
     * NOW_PLAYING is in the screen map, but handle ignores it while Now Playing is already
     * current. The other three actions never reach the map because handle checks them first.
     */
    private static final String NOW_PLAYING = "com.solrovia.playfi.tidal.now_playing_fragment";
    private static final String POP_NOW_PLAYING_AND_QUEUE = "com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment";
    private static final String POP_QUEUE = "com.solrovia.playfi.tidal.pop_now_playing_queue_fragment";
    /**
     * PlayTrackTask sends this with the result code under error_code and the service Error under
     * error_code_enum, which is how handle reads them.
     */
    private static final String LOAD_FAILURE = "com.solrovia.playfi.tidal.launch_load_failure_intent_action";

    /** The screen each broadcast action opens. */
    private static final Map<String, Class<? extends Fragment>> screens = new HashMap<>();

    static {
        // onCreate registers every key here, and handle opens the mapped class for it. Artist
        // contents, genre and mood all open TidalSectionsFragment and differ only in the extras
        // the intent carries.
        screens.put("com.solrovia.playfi.tidal.album_contents_fragment", TidalAlbumContentsFragment.class);
        screens.put("com.solrovia.playfi.tidal.artist_contents_fragment", TidalSectionsFragment.class);
        screens.put("com.solrovia.playfi.tidal.playlist_contents_fragment", TidalPlaylistContentsFragment.class);
        screens.put("com.solrovia.playfi.tidal.track_info_fragment", TidalTrackInfoFragment.class);
        screens.put("com.solrovia.playfi.tidal.queue_fragment", TidalQueueFragment.class);
        screens.put(NOW_PLAYING, TidalNowPlayingFragment.class);
        screens.put(GENRE_SELECTED, TidalSectionsFragment.class);
        screens.put(MOOD_SELECTED, TidalSectionsFragment.class);
        screens.put(SEE_ALL_TRACKS, TidalTracksFragment.class);
        screens.put(SEE_ALL_ALBUMS, TidalAlbumsFragment.class);
        screens.put(SEE_ALL_ARTISTS, TidalArtistsFragment.class);
        screens.put(SEE_ALL_PLAYLISTS, TidalPlaylistsFragment.class);
    }

    private Navigator navigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = new Navigator(getSupportFragmentManager());
        TidalApiClient.getInstance().initialize(getApplicationContext());

        // handle's last branch needs the action to be a key of screens. This filter admits only
        // those keys plus the three actions handle checks before it.
        IntentFilter filter = filterOf(screens.keySet(), POP_NOW_PLAYING_AND_QUEUE, POP_QUEUE, LOAD_FAILURE);
        listen(filter, filter);

        // Runs only on a fresh start. After recreation the fragment manager restores the back
        // stack on its own, and showStart would clear that stack.
        if (savedInstanceState == null) {
            showStart();
            handleLaunch(getIntent());
        }
    }

    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While signed out there is no menu, so the sign-in screen offers no navigation. showStart
        // invalidates the menu so that this check runs again after signing in or out.
        if (TidalApiClient.getInstance().isLoggedIn()) {
            getMenuInflater().inflate(R.menu.tidal_main_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle args = new Bundle();
        Fragment screen;
        switch (item.getItemId()) {
            case R.id.tidal_whats_new:
                screen = new TidalSectionsFragment();
                break;
            // Genres and moods share TidalGenresFragment, and only EXTRA_TYPE tells them apart.
            case R.id.tidal_genres:
                screen = new TidalGenresFragment();
                args.putSerializable(EXTRA_TYPE, SearchItem.GENRES);
                break;
            case R.id.tidal_moods:
                screen = new TidalGenresFragment();
                args.putSerializable(EXTRA_TYPE, SearchItem.MOODS);
                break;
            case R.id.tidal_search:
                screen = new TidalSearchFragment();
                break;
            case R.id.tidal_my_playlists:
                screen = new TidalPlaylistsFragment();
                args.putString(EXTRA_LIST, LIST_USER);
                break;
            case R.id.tidal_favorite_playlists:
                screen = new TidalPlaylistsFragment();
                args.putString(EXTRA_LIST, LIST_FAVORITES);
                break;
            case R.id.tidal_favorite_albums:
                screen = new TidalAlbumsFragment();
                args.putString(EXTRA_LIST, LIST_FAVORITES);
                break;
            case R.id.tidal_favorite_artists:
                screen = new TidalArtistsFragment();
                args.putString(EXTRA_LIST, LIST_FAVORITES);
                break;
            case R.id.tidal_favorite_tracks:
                screen = new TidalTracksFragment();
                args.putString(EXTRA_LIST, LIST_FAVORITES);
                break;
            // Sign-out returns before setArguments and opens no screen here. The task in signOut
            // rebuilds the stack once logout finishes.
            case R.id.tidal_sign_out:
                signOut();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        screen.setArguments(args);
        navigator.show(screen);
        return true;
    }

    /** Starts over after signing in or out: What's New for a signed-in user, else the sign-in screen. */
    public void showStart() {
        // Clearing first leaves the new screen as the only back stack entry, so Navigator.back
        // returns false on it.
        navigator.clear();
        if (TidalApiClient.getInstance().isLoggedIn()) {
            navigator.show(new TidalSectionsFragment());
        } else {
            navigator.show(new TidalLoginFragment());
        }
        supportInvalidateOptionsMenu();
    }

    private void signOut() {
        // logout runs off the main thread. A TidalException is returned as the result instead of
        // being thrown, so that onPostExecute can show it.
        new BackgroundTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    TidalApiClient.getInstance().logout();
                    return null;
                } catch (TidalException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs whether logout failed or not. showStart picks the screen from isLoggedIn at
                // that moment, and any error alert appears on top of that screen.
                showStart();
                if (result instanceof TidalException) {
                    showError(((TidalException) result).getErrorEnum(), ((TidalException) result).getError());
                }
            }
        }.execute();
    }

    /** Opens Now Playing when the app was sent here from playback, and shows the error that came with the launch. */
    @Override
    protected void handleLaunch(Intent intent) {
        // Now Playing opens only for a signed-in user whose launching intent has the
        // launched_externally flag set to true. Because this goes through handle, nothing opens
        // when Now Playing is already current.
        if (TidalApiClient.getInstance().isLoggedIn() && intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            handle(new Intent(NOW_PLAYING));
        }
        // No Error object comes with a launch, so showError uses the message for the result code.
        // The extra is removed afterwards, so handling the same intent again does not repeat the
        // alert.
        if (intent.hasExtra("com.solrovia.playfi.sdk.tidal.error_enum")) {
            TidalManager.getInstance().clearError();
            showError((TidalResultCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.tidal.error_enum"), null);
            intent.removeExtra("com.solrovia.playfi.sdk.tidal.error_enum");
        }
    }

    @Override
    protected void handle(Intent intent) {
        String action = intent.getAction();
        // These three actions are checked before the screen map because none of them has an entry
        // in it.
        if (LOAD_FAILURE.equals(action)) {
            showError((TidalResultCode) intent.getSerializableExtra("error_code"), (Error) intent.getSerializableExtra("error_code_enum"));
        } else if (POP_QUEUE.equals(action)) {
            // Pops the queue screen and anything above it, and does nothing when the queue is not
            // on the stack.
            navigator.backFrom(TidalQueueFragment.class);
        } else if (POP_NOW_PLAYING_AND_QUEUE.equals(action)) {
            // Pops Now Playing along with any queue screen above it.
            navigator.backFrom(TidalNowPlayingFragment.class);
        } else if (!(NOW_PLAYING.equals(action) && navigator.getCurrentFragment() instanceof TidalNowPlayingFragment)) {
            // The intent's extras become the screen's arguments. A new bundle is used when the
            // intent has none, so putSerializable below has somewhere to write.
            Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            if (GENRE_SELECTED.equals(action) || MOOD_SELECTED.equals(action)) {
                args.putSerializable(EXTRA_TYPE, GENRE_SELECTED.equals(action) ? SearchItem.GENRES : SearchItem.MOODS);
            }
            navigator.show(newScreen(screens.get(action), args));
        }
    }

    /** The service's own message when it gave one, else the one of the result code. */
    private void showError(TidalResultCode code, Error error) {
        String message;
        // The Error's user message wins whenever it is set, and the result code is checked only
        // otherwise. For example, FORBIDDEN with an Error that carries a message shows that
        // message, while FORBIDDEN without one shows Tidal_Error_Forbidden.
        if (error != null && error.getUserMessage() != null) {
            message = error.getUserMessage();
        } else if (code == TidalResultCode.UNAUTHORIZED) {
            message = getString(R.string.Tidal_Error_Unauthorized);
        } else if (code == TidalResultCode.FORBIDDEN) {
            message = getString(R.string.Tidal_Error_Forbidden);
        } else if (code == TidalResultCode.PRECONDITION_FAILED) {
            message = getString(R.string.Tidal_Error_Changed);
        } else {
            // Any other code is formatted into the generic message, so the user still sees which
            // code occurred.
            message = getString(R.string.Tidal_Error_Message, code);
        }
        new AlertDialog.Builder(this).setTitle(R.string.Tidal).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
