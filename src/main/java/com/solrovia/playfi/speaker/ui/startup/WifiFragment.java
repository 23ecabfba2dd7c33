/*
 * Shows a screen asking for a Wi-Fi connection and broadcasts BROADCAST_WIFI_FRAGMENT_COMPLETE
 * through LocalBroadcastManager once a connection is seen. The check, notifyIfConnected, runs on
 * each onResume and again each time RefreshHandler handles a message. A PeriodicHandlerThread
 * built around that handler is started in onResume and stopped in onPause or onDestroy.
 * setupCompleteSent limits the broadcast to one per attach, whichever path sees the connection
 * first. The button opens the system Wi-Fi or wireless settings, and coming back resumes the
 * fragment, which runs the check at once.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PeriodicHandlerThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.setup.SetupManager;
import com.solrovia.playfi.widget.ActionBarFragment;
import com.solrovia.pr5utility.R;

import java.lang.ref.WeakReference;

/**
 * This is the fragment that asks the user to connect to a Wi-Fi network and reports when a connection is found.
 */
public class WifiFragment extends ActionBarFragment {

    private static final int REFRESH_DELAY = 1000;
    /**
     * Broadcast action for when wireless setup is complete.
     */
    private final static String BROADCAST_WIFI_FRAGMENT_COMPLETE = "com.solrovia.playfi.speaker.startup.wifi_fragment_complete";

    // Objects/Variables
    private ApplicationSingleton wifiManager;
    private LocalBroadcastManager broadcastManager;
    private RefreshHandler refreshHandler;
    private PeriodicHandlerThread pollThread;
    /**
     * Makes notifyIfConnected send the completion broadcast at most once. It is reset only in
     * onAttach, so a fragment that is attached again can send it again.
     */
    private boolean setupCompleteSent;

    // Views
    @BindView(R.id.icon_error) ImageView mErrorIcon;
    @BindView(R.id.text1) TextView mTextView1;

    // Butterknife

    private Unbinder unbinder;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setupCompleteSent = false;
        wifiManager = ApplicationSingleton.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // Built with Handler's no-argument constructor on the thread running onAttach, which is
        // the main thread in the fragment lifecycle, so handleMessage runs on that looper. It
        // lives across resumes, while a new poll thread is made for each resume.
        refreshHandler = new RefreshHandler(this);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Modular;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Inflate our layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.startup_fragment_wifi, container, false);

        unbinder = ButterKnife.bind(this, view);

        SetupManager setupManager = SetupManager.getInstance();
        // When setup is already complete, the device is directly connected, so the icon is shown
        // and the text is replaced. Otherwise the layout's defaults stay.
        if (setupManager.isSetupComplete()) {
            // Device is directly connected, so show that information to the user.
            mErrorIcon.setVisibility(View.VISIBLE);
            mTextView1.setText(R.string.This_device_is_directly_connected);
        }
        
        return view;
    }

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume()");
        super.onResume();

        // Checks straight away instead of waiting for a poll, which covers coming back from the
        // settings screen already connected.
        notifyIfConnected();

        // The null check keeps a single poll thread at a time. onPause and onDestroy stop it and
        // null the field, so the next onResume starts a new one.
        if(pollThread == null) {
            pollThread = new PeriodicHandlerThread(refreshHandler, REFRESH_DELAY, "WifiFragment Thread");
            pollThread.start();
        }
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause()");
        if(pollThread != null) {
            pollThread.stop();
            pollThread = null;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(logTag, "onDestroy()");
        if(pollThread != null) {
            pollThread.stop();
            pollThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected String getLogTag() {
        return "WifiFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Connect_Wifi);
    }

    @Override
    protected boolean showsActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected boolean isShowHomeEnabled() {
        return true;
    }

    /**
     * Action taken when <i>wifiButton</i> is clicked.
     */
    @OnClick(R.id.button1)
    public void viewWifi() {
        // View wifi settings
        AppLogger.debug(getLogTag(), "viewWifi()");

        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        PlayFiController setupManager = PlayFiController.getInstance();
        // usesWirelessSettings chooses between ACTION_WIRELESS_SETTINGS and ACTION_WIFI_SETTINGS;
        // the intent built above is used only in the second case.
        startActivityForResult(setupManager.usesWirelessSettings() ? new Intent(Settings.ACTION_WIRELESS_SETTINGS) : intent, 0);
    }

    /**
     * Being synchronized makes reading and setting setupCompleteSent a single step, so two callers
     * that both see a connection send only one broadcast.
     */
    private synchronized void notifyIfConnected() {
        boolean connected = wifiManager.isWifiConnected();
        // Example: Wi-Fi is off at resume and connects before the third poll. That poll sets the
        // flag and broadcasts, and later polls and resumes send nothing.
        if(connected && !setupCompleteSent) {
            setupCompleteSent = true;
            // Broadcast that we are finished
            Intent intent = new Intent();
            intent.setAction(BROADCAST_WIFI_FRAGMENT_COMPLETE);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /////////////////////////////////////////////////////////////
    // Refresh Handler implementation
    /////////////////////////////////////////////////////////////

    /**
     * Checks the Wi-Fi connection state each time a polling message arrives.
     */
    private static class RefreshHandler extends Handler {
        /**
         * A weak reference to the fragment so the handler does not keep it alive.
         */
        private final WeakReference<WifiFragment> fragmentRef;

        private RefreshHandler(WifiFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Check to make sure we have a fragment reference
            WifiFragment fragment = fragmentRef.get();
            // A null reference means the fragment was already collected, so the message is
            // dropped.
            if (fragment != null) {
                fragment.notifyIfConnected();
            }
        }
    }
}
