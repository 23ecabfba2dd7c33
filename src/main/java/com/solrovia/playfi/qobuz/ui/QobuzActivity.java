/*
 * Initializes the Qobuz SDK, then registers for every action in its screen map, so a broadcast
 * with one of those actions opens the matching screen with the broadcast's extras as its
 * arguments. On a fresh start it shows Discover or the sign-in screen, depending on sign-in state,
 * and then acts on the launch intent. That can mean jumping to Now Playing and showing an error
 * that came with the launch. The options menu appears only when signed in and opens the remaining
 * screens directly, and SDK errors appear in a dialog with extra detail for playback restrictions.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.qobuz.ui.loading.LoadingFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.AbsQobuzNowPlayingFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzAlbumContentsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzArtistContentsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzDiscoverFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzFavoriteAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzFavoriteArtistsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzFavoriteTracksFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzFeaturedAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzFeaturedPlaylistsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzLoginFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzPlaylistContentsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzPurchasesFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchArtistsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchPlaylistsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSearchTracksFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzSettingsFragment;
import com.solrovia.playfi.qobuz.ui.screens.QobuzUserPlaylistsFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.QobuzManager3;
import com.solrovia.playfi.sdk.qobuz.QobuzRestrictions;
import com.solrovia.playfi.sdk.qobuz.RestrictionsCode;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the Qobuz screens. It signs the user in, or opens Discover for a signed-in user, and
 * swaps screens on the broadcasts that the screens send, app-wide or locally, with the screen's
 * data as extras. It also shows the errors that the Qobuz SDK reports.
 */
public class QobuzActivity extends ScreenHostActivity {

    /**
     * handle treats this action specially, so Now Playing never stacks on itself and replaces the
     * loading screen.
     */
    private static final String NOW_PLAYING = "com.solrovia.playfi.qobuz.now_playing_fragment";
    /**
     * Opens the loading screen, which a later Now Playing broadcast pops off the stack.
     */
    private static final String NOW_PLAYING_LOADING = "com.solrovia.playfi.qobuz.now_playing_loading_fragment";

    /**
     * The screen each broadcast action opens.
     */
    private static final Map<String, Class<? extends Fragment>> screens = new HashMap<>();

    static {
        // The keys are broadcast actions and also make up the intent filter, so an action added
        // here is both received and routed to its screen.
        screens.put("com.solrovia.playfi.qobuz.album_contents_fragment", QobuzAlbumContentsFragment.class);
        screens.put("com.solrovia.playfi.qobuz.artist_contents_fragment", QobuzArtistContentsFragment.class);
        screens.put("com.solrovia.playfi.qobuz.playlist_contents_fragment", QobuzPlaylistContentsFragment.class);
        screens.put("com.solrovia.playfi.qobuz.search_albums_fragment", QobuzSearchAlbumsFragment.class);
        screens.put("com.solrovia.playfi.qobuz.search_track_fragment", QobuzSearchTracksFragment.class);
        screens.put("com.solrovia.playfi.qobuz.search_artist_fragment", QobuzSearchArtistsFragment.class);
        screens.put("com.solrovia.playfi.qobuz.search_playlist_fragment", QobuzSearchPlaylistsFragment.class);
        screens.put("com.solrovia.playfi.qobuz.recommended_albums_fragment", QobuzFeaturedAlbumsFragment.class);
        screens.put("com.solrovia.playfi.qobuz.featured_playlist_fragment", QobuzFeaturedPlaylistsFragment.class);
        screens.put(NOW_PLAYING, AbsQobuzNowPlayingFragment.class);
        screens.put(NOW_PLAYING_LOADING, LoadingFragment.class);
        screens.put("com.solrovia.playfi.qobuz.now_playing_queue_fragment", NowPlayingQueueFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failed initialization only shows its error; the activity still registers its
            // receivers and builds its screens.
            QobuzManager.getInstance().initialize(getApplicationContext());
        } catch (QobuzException e) {
            showError(e.getErrorEnum());
        }

        // The filter holds exactly the map's keys, so every action handle receives from it has a
        // screen to look up.
        IntentFilter filter = filterOf(screens.keySet());
        // The same filter is given for both arguments. In this code Now Playing is opened with
        // Context.sendBroadcast, while the track menu opens an album through
        // LocalBroadcastManager.
        listen(filter, filter);

        // After recreation the restored fragments already form the screen stack, so the start
        // screen and the launch intent are handled only on a fresh start.
        if (savedInstanceState == null) {
            showStart();
            handleLaunch(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Signed-out users get no menu; showStart invalidates the menu, so it appears after
        // signing in.
        if (isSignedIn()) {
            getMenuInflater().inflate(R.menu.qobuz_main_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment screen;
        switch (item.getItemId()) {
            case R.id.qobuz_search:
                screen = new QobuzSearchFragment();
                break;
            case R.id.qobuz_favorite_albums:
                screen = new QobuzFavoriteAlbumsFragment();
                break;
            case R.id.qobuz_favorite_tracks:
                screen = new QobuzFavoriteTracksFragment();
                break;
            case R.id.qobuz_favorite_artists:
                screen = new QobuzFavoriteArtistsFragment();
                break;
            case R.id.qobuz_my_playlists:
                screen = new QobuzUserPlaylistsFragment();
                break;
            case R.id.qobuz_purchases:
                screen = new QobuzPurchasesFragment();
                break;
            case R.id.qobuz_settings:
                screen = new QobuzSettingsFragment();
                break;
            // Items not handled here go to the base class and change no screen.
            default:
                return super.onOptionsItemSelected(item);
        }
        show(screen);
        return true;
    }

    /**
     * Starts over after signing in or out: Discover for a signed-in user, else the sign-in screen.
     */
    public void showStart() {
        showAlone(isSignedIn() ? new QobuzDiscoverFragment() : new QobuzLoginFragment());
        // The menu's contents depend on sign-in state, so it is rebuilt each time the start screen
        // changes.
        supportInvalidateOptionsMenu();
    }

    /**
     * Opens Now Playing when the app was sent here from playback, and shows the error that came
     * with the launch.
     */
    @Override
    protected void handleLaunch(Intent intent) {
        // Either launch flag jumps to Now Playing, but only for a signed-in user; when signed out,
        // the sign-in screen from showStart stays.
        if (isSignedIn() && (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)
                || intent.getBooleanExtra("QobuzLaunchedErrorDialogExternally", false))) {
            handle(new Intent(NOW_PLAYING));
        }
        // The extra is removed after the dialog is shown, so handling the same intent again does
        // not show the error a second time.
        if (intent.hasExtra("com.solrovia.playfi.sdk.qobuz.error_enum")) {
            showError((QobuzErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.qobuz.error_enum"));
            intent.removeExtra("com.solrovia.playfi.sdk.qobuz.error_enum");
        }
    }

    @Override
    protected void handle(Intent intent) {
        Fragment top = getCurrentFragment();
        // When Now Playing is already on top, nothing is shown, so repeated broadcasts don't stack
        // copies of it.
        if (NOW_PLAYING.equals(intent.getAction())) {
            if (top instanceof AbsQobuzNowPlayingFragment) {
                return;
            }
            // The loading screen gives way to Now Playing.
            if (top instanceof LoadingFragment) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
        // The broadcast's extras become the new screen's arguments; for example, an album
        // broadcast carries the album under the key the album screen reads.
        show(newScreen(screens.get(intent.getAction()), intent.getExtras()));
    }

    /**
     * The search screen puts its search view in the action bar; the next screen shows its title
     * there instead.
     */
    @Override
    protected void onLeaveScreen() {
        // The action bar may be absent, so it is checked before the custom view is turned off.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }

    /**
     * A playback restriction names the track and its restrictions; any other error its code.
     */
    private void showError(QobuzErrorCode error) {
        // Restriction details are used only for a playback-restriction error; if none are
        // available, the general message with the error code is shown instead.
        QobuzRestrictions restrictions = QobuzManager3.getInstance().getRestrictions();
        String title = getString(R.string.Qobuz_Error_Title);
        String message = getString(R.string.Qobuz_Error_Message, error);
        if (error == QobuzErrorCode.PLAYFI_QOBUZ_PLAYBACK_RESTRICTION && restrictions != null) {
            StringBuilder codes = new StringBuilder();
            for (RestrictionsCode code : restrictions.getRestrictionCodes()) {
                // The separator goes before every code except the first, so three codes a, b and c
                // become "a, b, c".
                codes.append(codes.length() > 0 ? ", " : "").append(code.getCode());
            }
            title = getString(R.string.Qobuz_Playback_Restricted);
            message = getString(R.string.Qobuz_Playback_Restricted_Message, restrictions.getTrackName(), codes);
        }
        // The reset runs for every error shown here, whether or not it is a restriction.
        QobuzManager3.getInstance().reset();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * An exception from the manager counts as signed out, so the menu and the start screen fall
     * back to the sign-in case.
     */
    private boolean isSignedIn() {
        try {
            return QobuzManager.getInstance().isLoggedIn();
        } catch (QobuzException e) {
            return false;
        }
    }
}
