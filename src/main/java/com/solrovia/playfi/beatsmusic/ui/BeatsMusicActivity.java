/*
 * Routes Beats Music navigation. Screens send broadcast intents, this activity receives them both
 * locally and app-wide with one filter, and handle() turns each action into a fragment shown in a
 * single container. Most actions go through a static table to a fragment class, which is built
 * with the intent's extras as arguments and pushed on the back stack. Search opens a dialog, track
 * playback starts a background play on the current zone, and sign-in resets the stack to the main
 * menu. While the session check fails, screens other than settings are refused with a toast.
 */
package com.solrovia.playfi.beatsmusic.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.beatsmusic.ui.genres.GenresFragment;
import com.solrovia.playfi.beatsmusic.ui.highlights.HighlightsFragment;
import com.solrovia.playfi.beatsmusic.ui.highlights.JustForYouFragment;
import com.solrovia.playfi.beatsmusic.ui.library.AlbumContentsFragment;
import com.solrovia.playfi.beatsmusic.ui.library.ArtistContentsFragment;
import com.solrovia.playfi.beatsmusic.ui.library.MyLibraryFragment;
import com.solrovia.playfi.beatsmusic.ui.playlists.MyPlaylistsFragment;
import com.solrovia.playfi.beatsmusic.ui.search.BeatsSearchAllFragment;
import com.solrovia.playfi.beatsmusic.ui.search.BeatsSearchResultFragment;
import com.solrovia.playfi.beatsmusic.ui.settings.BeatsSettingsFragment;
import com.solrovia.playfi.sdk.beatsmusic.BeatsMusicFacade;
import com.solrovia.playfi.sdk.beatsmusic.ResultException;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the Beats Music screens: the main menu, and the screen of each broadcast that a screen sends (on the local
 * or the app-wide bus), with the broadcast's extras as its arguments. Until the user is signed in with a
 * subscription only the settings (sign-in) screen is open; a tapped song plays on the speaker.
 */
public class BeatsMusicActivity extends ScreenHostActivity {

    /**
     * Every action and extra key is built from this prefix. Screens receive their opening action
     * as "extra.screen" and test it for substrings such as ".user_library_".
     */
    public static final String PREFIX = "com.solrovia.playfi.beatsmusic.";
    public static final String SETTINGS = PREFIX + "settings_fragment";
    public static final String SEARCH = PREFIX + "search_fragment";
    public static final String SEARCH_RESULT = PREFIX + "search_result_fragment";
    public static final String TRACK_PLAYBACK = PREFIX + "track_playback_fragment";
    /** Signed in (with a subscription): the settings screen gives way to the main menu. */
    public static final String SIGNED_IN = PREFIX + "signed_in";

    /** The screen each broadcast opens. */
    private static final Map<String, Class<? extends Fragment>> screens = new HashMap<>();

    static {
        // Several actions share one class. The library and catalog album or artist actions open
        // the same contents fragment, which tells them apart by the action stored in its
        // arguments.
        screens.put(PREFIX + "just_for_you_fragment", JustForYouFragment.class);
        screens.put(PREFIX + "highlights_fragment", HighlightsFragment.class);
        screens.put(PREFIX + "find_it_fragment", GenresFragment.class);
        screens.put(PREFIX + "my_playlists_fragment", MyPlaylistsFragment.class);
        screens.put(PREFIX + "my_library_fragment", MyLibraryFragment.class);
        screens.put(SETTINGS, BeatsSettingsFragment.class);
        screens.put(PREFIX + "genre_playlists_fragment", GenreContentsFragment.class);
        screens.put(PREFIX + "playlist_contents_fragment", PlaylistContentsFragment.class);
        screens.put(PREFIX + "album_contents_fragment", AlbumContentsFragment.class);
        screens.put(PREFIX + "user_library_album_contents_fragment", AlbumContentsFragment.class);
        screens.put(PREFIX + "artist_contents_fragment", ArtistContentsFragment.class);
        screens.put(PREFIX + "user_library_artist_contents_fragment", ArtistContentsFragment.class);
        screens.put(SEARCH_RESULT, BeatsSearchResultFragment.class);
        // Maps all four search kinds, for example PREFIX + "search_albums_fragment", to the single
        // search-all screen.
        for (String kind : new String[]{"genres", "artists", "albums", "playlists"}) {
            screens.put(PREFIX + "search_" + kind + "_fragment", BeatsSearchAllFragment.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the table's actions plus the three that handle() deals with itself, since those
        // three have no screen class in the table.
        IntentFilter filter = filterOf(screens.keySet(), SEARCH, TRACK_PLAYBACK, SIGNED_IN);
        // some screens send their broadcasts app-wide (Context.sendBroadcast)
        listen(filter, filter);
        // Runs only on a fresh start. After recreation the fragment manager restores the shown
        // screen, and showing another one here would replace it.
        if (savedInstanceState == null) {
            BeatsMusicFacade facade = BeatsMusicFacade.getInstance();
            facade.init(this);
            // The first screen is not stacked, so Back from it finishes the activity.
            show(isSignedIn() ? new MainMenuFragment() : new BeatsSettingsFragment(), false);
        }
    }

    @Override
    protected boolean holdsWhilePaused() {
        return false;
    }

    /** Signed in with a subscription (a failed session check counts as not signed in). */
    private static boolean isSignedIn() {
        // A ResultException from the session check counts as signed out, so a failed check leads
        // to the sign-in screen instead of an error.
        try {
            return BeatsMusicFacade.getInstance().isLoggedIn();
        } catch (ResultException e) {
            return false;
        }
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
        // Pops one screen at a time. With an empty back stack the root screen is showing, so Back
        // closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

    private void show(Fragment screen, boolean stack) {
        // The simple class name serves as both the fragment tag and the back-stack name, so two
        // screens of one class share a tag.
        String tag = screen.getClass().getSimpleName();
        if (stack) {
            // commitAllowingStateLoss lets a broadcast that arrives after state was saved still
            // switch screens. The cost is that this change is lost if the activity is then
            // recreated.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen, tag)
                    .addToBackStack(tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen, tag)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void handle(Intent intent) {
        String action = intent.getAction();
        // Extras default to an empty bundle, so the lookups and the screen-name put below never
        // meet null.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (SIGNED_IN.equals(action)) {
            // Popping inclusively from null empties the whole back stack, so the sign-in screens
            // cannot be returned to. The main menu then goes in unstacked as the new root.
            getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            show(new MainMenuFragment(), false);
        } else if (SEARCH.equals(action)) {
            askSearch();
        } else if (TRACK_PLAYBACK.equals(action)) {
            play(extras.getString(PREFIX + "extra.track_id"), extras.getString(PREFIX + "extra.track_name"),
                    extras.getString(PREFIX + "extra.artist_name"));
        } else if (!SETTINGS.equals(action) && !isSignedIn()) {
            Toast.makeText(this, R.string.Beats_Sign_In_Required, Toast.LENGTH_SHORT).show();
        } else {
            // The action is stored as "extra.screen" so that a shared fragment class can tell
            // which entry opened it, for example user_library_album_contents_fragment versus
            // album_contents_fragment.
            extras.putString(PREFIX + "extra.screen", action);
            show(newScreen(screens.get(action), extras), true);
        }
    }

    /** Asks for the words to search for, then shows what the service finds. */
    private void askSearch() {
        final EditText query = new EditText(this);
        // Gives the field an id, which Android needs in order to save and restore a view's text.
        query.setId(android.R.id.edit);
        query.setHint(R.string.Search);
        new AlertDialog.Builder(this).setTitle(R.string.Search).setView(query)
                .setPositiveButton(R.string.Search, (dialog, which) -> {
                    Intent intent = new Intent(SEARCH_RESULT);
                    intent.putExtra(PREFIX + "extra.search_query", query.getText().toString());
                    // Calls handle() directly instead of broadcasting, so the result screen goes
                    // through the same sign-in check and table lookup as broadcast screens.
                    handle(intent);
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    /** Plays the song's stream (from the service's address) on the speakers of the current zone. */
    private void play(final String trackId, final String trackName, final String artistName) {
        new BackgroundTask<Void, Void, PlayerResult>() {
            @Override
            protected PlayerResult doInBackground(Void... params) {
                // Runs off the main thread. The stream address is the API host plus
                // /api/tracks/<id>/audio, so id tr1 gives host + "/api/tracks/tr1/audio". The art
                // is the large track image, and playback targets whichever zone is current when
                // the task runs.
                return PlayerManager.getInstance().play(ImageUrls.getApiHost() + "/api/tracks/" + trackId + "/audio",
                        trackName, artistName, null, ImageUrls.getLargeImageUrl(trackId, ImageUrls.ImageType.TYPE_TRACK),
                        MediaType.BEATS_MEDIA, ApplicationSingleton.getInstance().getCurrentZone());
            }

            @Override
            protected void onPostExecute(PlayerResult result) {
                // NO_ERROR shows the track's name; any other result value is put into the failure
                // text.
                Toast.makeText(BeatsMusicActivity.this, result == PlayerResult.NO_ERROR
                        ? getString(R.string.Beats_Now_Playing, trackName) : getString(R.string.Beats_Play_Failed, result),
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
