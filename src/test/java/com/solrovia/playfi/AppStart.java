package com.solrovia.playfi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * Starts the app as a user does, for tests: the phone on Wi-Fi, the intro done, the real application and the main
 * menu built, the speaker search pointed at the given stand-in speaker addresses (e.g. "127.0.0.2,127.0.0.3").
 */
public final class AppStart {

    private AppStart() {
    }

    public static ActivityController<MainMenuActivity> mainMenu(String speakerAddresses) {
        System.setProperty("playfi.discovery", speakerAddresses);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.solrovia.pr5utility.applicationpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userIntroFinished", true).commit();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        return Robolectric.buildActivity(MainMenuActivity.class).setup();
    }

    /** Runs the main looper until the condition holds (10 s at most); false when it never did. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
