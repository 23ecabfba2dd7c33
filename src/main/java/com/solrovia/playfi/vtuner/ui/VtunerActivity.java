package com.solrovia.playfi.vtuner.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.vtuner.VtunerResult;
import com.solrovia.playfi.sdk.vtuner.VtunerSessionManager;
import com.solrovia.playfi.sdk.vtuner.VtunerSessionManager2;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.nowplaying.VtunerNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.results.VtunerCategoryFragment;
import com.solrovia.playfi.vtuner.ui.search.FullSearchResultFragment;
import com.solrovia.playfi.vtuner.ui.search.SearchFragment;
import com.solrovia.playfi.widget.Pausable;

import java.util.Arrays;

/**
 * Hosts the vTuner (Internet Radio) screens: the directory from its top, search, the full results of a search and
 * Now Playing. The screens ask for the next one by local broadcast (the search menu item by an app-wide one), with
 * the broadcast's extras as its arguments. It also shows the playback errors and the error the app was opened
 * for.
 */
public class VtunerActivity extends ScreenHostActivity {

    private static final String PREFIX = "com.solrovia.playfi.vtuner.";
    private static final String LIST = PREFIX + "launch_common_list_fragment";
    private static final String SEARCH = PREFIX + "launch_search_fragment";
    private static final String FULL_SEARCH = PREFIX + "launch_full_search_results";
    private static final String NOW_PLAYING_STATION = PREFIX + "launch_now_playing_station";
    private static final String NOW_PLAYING_PODCAST = PREFIX + "launch_now_playing_podcast";
    private static final String FAILURE = PREFIX + "now_playing_failure";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VtunerSessionManager.getInstance().init(getApplicationContext());
        listen(filterOf(Arrays.asList(LIST, SEARCH, FULL_SEARCH, NOW_PLAYING_STATION, NOW_PLAYING_PODCAST, FAILURE)), new IntentFilter(SEARCH));

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(PREFIX + "extras.is_local", false);
            Fragment top = new VtunerCategoryFragment();
            top.setArguments(args);
            show(top);
        }
        handleLaunch(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens Now Playing when the app was sent here from playback, and shows the error it was opened for (once). */
    @Override
    protected void handleLaunch(Intent intent) {
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            boolean podcast = PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == MediaType.VTUNER_PODCAST;
            handle(new Intent(podcast ? NOW_PLAYING_PODCAST : NOW_PLAYING_STATION));
            intent.removeExtra("com.solrovia.playfi.extra.launched_externally");
        }
        VtunerResult error = (VtunerResult) intent.getSerializableExtra("com.solrovia.playfi.sdk.vtuner.error_enum");
        if (error != null) {
            VtunerUiFactory.getInstance().getUiHelper(this).showError(this, error);
            VtunerSessionManager2.getInstance().clearError();
            intent.removeExtra("com.solrovia.playfi.sdk.vtuner.error_enum");
        }
    }

    @Override
    protected void handle(Intent intent) {
        String action = intent.getAction();
        Fragment screen;
        if (LIST.equals(action)) {
            screen = new VtunerCategoryFragment();
        } else if (SEARCH.equals(action)) {
            screen = new SearchFragment();
        } else if (FULL_SEARCH.equals(action)) {
            screen = new FullSearchResultFragment();
        } else if (FAILURE.equals(action)) {
            VtunerUiFactory.getInstance().getUiHelper(this).showError(this, (VtunerResult) intent.getSerializableExtra("error_code"));
            return;
        } else {
            // a new Now Playing takes the place of the one shown
            if (getCurrentFragment() instanceof VtunerNowPlayingFragment) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            screen = NOW_PLAYING_STATION.equals(action) ? new RadioNowPlayingFragment() : new VtunerNowPlayingFragment();
        }
        screen.setArguments(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        show(screen);
    }

    /** The search view that the search screen puts in the action bar goes with the screen. */
    @Override
    protected void onLeaveScreen() {
        Fragment top = getCurrentFragment();
        if (top instanceof Pausable && ((Pausable) top).isRunning() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }
}
