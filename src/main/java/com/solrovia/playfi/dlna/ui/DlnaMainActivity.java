/*
 * Initialises the DLNA manager and registers two receivers, which onDestroy unregisters: a Wi-Fi
 * supplicant monitor with the system, and a local receiver for four screen actions. Every local
 * broadcast goes through showScreen. PREVIOUS pops the back stack, and NO_CONNECTION clears it and
 * shows NoConnectionFragment. NOW_PLAYING adds Now Playing unless it is already on top, and
 * CONTENT pushes a ContentFragment with the intent's extras. show replaces the container and
 * pushes onto the back stack, while the server list added in onCreate sits below the stack.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.dlna.DLNAWifiConnectionMonitor;
import com.solrovia.playfi.sdk.dlna.DlnaEvents;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.pr5utility.R;

/**
 * Hosts the DLNA screens: the media server list first, then a stack of folder screens
 * (ContentFragment), Now Playing and the "server lost" screen, swapped on the local broadcasts the
 * screens send. It starts the DLNA engine and listens for Wi-Fi reconnections while it lives.
 */
public class DlnaMainActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * These values must match what the screens broadcast; e.g. PlayTrackTask sends the NOW_PLAYING
     * string directly, and MediaServerListFragment uses CONTENT and NO_CONNECTION.
     */
    static final String CONTENT = "com.solrovia.playfi.dlna.track.content_fragment";
    static final String NOW_PLAYING = "com.solrovia.playfi.dlna.now_playing_fragment";
    static final String PREVIOUS = "com.solrovia.playfi.dlna.content_fragment";
    static final String NO_CONNECTION = "com.solrovia.playfi.dlna.no_connection_to_media_server_fragment";

    /**
     * Registered for supplicant state changes in onCreate and unregistered in onDestroy.
     */
    private final DLNAWifiConnectionMonitor wifiMonitor = new DLNAWifiConnectionMonitor();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScreen(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        // Initialised before any screen is added, since the server list queries the manager in
        // onActivityCreated.
        DlnaManager.getInstance().initialize(getApplicationContext());
        registerReceiver(wifiMonitor, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONTENT);
        filter.addAction(NOW_PLAYING);
        filter.addAction(PREVIOUS);
        filter.addAction(NO_CONNECTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // On a restore the fragment manager brings back the earlier screens, so the server list is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new MediaServerListFragment()).commit();
            // When launched from outside, Now Playing is pushed over the server list, so back
            // returns to the list.
            if (getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
                showScreen(new Intent(NOW_PLAYING));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both registrations from onCreate end here; leaving either one would keep a receiver
        // registered past the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterReceiver(wifiMonitor);
        super.onDestroy();
    }

    /** The storage action of the server's root goes back to the server list, to pick another. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_storage) {
            // A null name with the inclusive flag empties the whole back stack, leaving the server
            // list from onCreate.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A folder screen that shows again is refreshed, which also lets its next tapped track play. */
    @Override
    public void onBackPressed() {
        // Popped immediately so findFragmentById returns the screen that is now on top.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (top instanceof ContentFragment) {
                ((ContentFragment) top).refreshList();
            }
        } else {
            // With an empty stack the base screen is showing, so back leaves the activity.
            finish();
        }
    }

    private void showScreen(Intent intent) {
        FragmentManager fragments = getSupportFragmentManager();
        String action = intent.getAction();
        if (PREVIOUS.equals(action)) {
            // An asynchronous pop; unlike onBackPressed, it does not refresh the revealed folder
            // screen.
            fragments.popBackStack();
        } else if (NO_CONNECTION.equals(action)) {
            // The manager hears of the loss first; after the clear, the no-connection screen is
            // the only stacked entry, so back returns to the server list.
            DlnaManager.getInstance().notifyEvent(DlnaEvents.MediaEventType.MEDIA_SERVER_LOST);
            fragments.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            show(new NoConnectionFragment(), null);
        } else if (NOW_PLAYING.equals(action)) {
            // Avoids stacking a second Now Playing when one is already on top, e.g. after a
            // repeated play.
            if (!(fragments.findFragmentById(R.id.fragment_container) instanceof DlnaNowPlayingFragment)) {
                show(new DlnaNowPlayingFragment(), null);
            }
        } else if (CONTENT.equals(action)) {
            // The folder screen gets the broadcast's extras as its arguments, such as content_id
            // and content_name from the server list.
            show(new ContentFragment(), intent.getExtras());
        }
    }

    private void show(Fragment screen, Bundle arguments) {
        // null arguments are allowed; the no-connection and Now Playing screens get none.
        screen.setArguments(arguments);
        // The simple class name is both tag and back-stack name, so every ContentFragment entry
        // shares one name.
        String tag = screen.getClass().getSimpleName();
        // commitAllowingStateLoss lets a broadcast that arrives after the state was saved still
        // change screens, though that change is lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, screen, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }
}
