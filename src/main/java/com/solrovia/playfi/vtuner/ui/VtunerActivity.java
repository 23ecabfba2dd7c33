package com.solrovia.playfi.vtuner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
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
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the vTuner (Internet Radio) screens: the directory from its top, search, the full results of a search and
 * Now Playing. The screens ask for the next one by local broadcast (the search menu item by an app-wide one), with
 * the broadcast's extras as its arguments. It also shows the playback errors and the error the app was opened
 * for.
 */
public class VtunerActivity extends PlayFiAppCompatActivityWithMasterVolume {

    private static final String PREFIX = "com.solrovia.playfi.vtuner.";
    private static final String LIST = PREFIX + "launch_common_list_fragment";
    private static final String SEARCH = PREFIX + "launch_search_fragment";
    private static final String FULL_SEARCH = PREFIX + "launch_full_search_results";
    private static final String NOW_PLAYING_STATION = PREFIX + "launch_now_playing_station";
    private static final String NOW_PLAYING_PODCAST = PREFIX + "launch_now_playing_podcast";
    private static final String FAILURE = PREFIX + "now_playing_failure";

    /** Broadcasts that arrive while the activity is paused, handled when it resumes. */
    private final List<Intent> pendingIntents = new ArrayList<>();
    private boolean resumed;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (resumed) {
                showScreen(intent);
            } else {
                pendingIntents.add(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        VtunerSessionManager.getInstance().init(getApplicationContext());

        IntentFilter filter = new IntentFilter(LIST);
        for (String action : new String[]{SEARCH, FULL_SEARCH, NOW_PLAYING_STATION, NOW_PLAYING_PODCAST, FAILURE}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, new IntentFilter(SEARCH), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(SEARCH));
        }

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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunch(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        List<Intent> intents = new ArrayList<>(pendingIntents);
        pendingIntents.clear();
        for (Intent intent : intents) {
            showScreen(intent);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterReceiver(receiver);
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
        FragmentManager fragments = getSupportFragmentManager();
        if (fragments.getBackStackEntryCount() > 1) {
            hideSearchView();
            fragments.popBackStackImmediate();
        } else {
            finish();
        }
    }

    /** Opens Now Playing when the app was sent here from playback, and shows the error it was opened for (once). */
    private void handleLaunch(Intent intent) {
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            boolean podcast = PlayerManager.getInstance().getMediaType(ApplicationSingleton.getInstance().getCurrentZone()) == MediaType.VTUNER_PODCAST;
            showScreen(new Intent(podcast ? NOW_PLAYING_PODCAST : NOW_PLAYING_STATION));
        }
        VtunerResult error = (VtunerResult) intent.getSerializableExtra("com.solrovia.playfi.sdk.vtuner.error_enum");
        if (error != null) {
            VtunerUiFactory.getInstance().getUiHelper(this).showError(this, error);
            VtunerSessionManager2.getInstance().clearSession();
            intent.removeExtra("com.solrovia.playfi.sdk.vtuner.error_enum");
        }
    }

    private void showScreen(Intent intent) {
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
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VtunerNowPlayingFragment) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            screen = NOW_PLAYING_STATION.equals(action) ? new RadioNowPlayingFragment() : new VtunerNowPlayingFragment();
        }
        screen.setArguments(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        show(screen);
    }

    private void show(Fragment screen) {
        hideSearchView();
        String name = screen.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, screen, name)
                .addToBackStack(name)
                .commit();
    }

    /** The search view that the search screen puts in the action bar goes with the screen. */
    private void hideSearchView() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (top instanceof Pausable && ((Pausable) top).isRunning() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }
}
