package com.solrovia.playfi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;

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

    private static boolean started;
    /** Classes that only the manifest, layouts or ButterKnife name, so that jtest (which compiles what code reaches) has them. */
    static final Class<?>[] NAMED_ELSEWHERE = {PlayFiApplication.class, PlayFiSeekBar.class,
            com.solrovia.playfi.speaker.views.FixedFocusScrollView.class, com.solrovia.playfi.speaker.views.StaticList.class,
            com.solrovia.playfi.speaker.ui.startup.WifiFragment$$ViewBinder.class,
            com.solrovia.playfi.speaker.ui.startup.SearchFragment$$ViewBinder.class,
            com.solrovia.playfi.speaker.ui.update.UpdateAvailableFragment$$ViewBinder.class,
            com.solrovia.playfi.speaker.ui.update.UpdateCompleteFragment$$ViewBinder.class,
            com.solrovia.playfi.alexa.ui.AlexaTestFragment$$ViewBinder.class};

    private static ActivityController<MainMenuActivity> last;

    public static ActivityController<MainMenuActivity> mainMenu(String speakerAddresses) {
        prepare(speakerAddresses);
        return start();
    }

    /** All of mainMenu but the start, e.g. to change the phone (wifi(false)) before it. */
    public static void prepare(String speakerAddresses) {
        System.setProperty("playfi.discovery", speakerAddresses);
        if (started) {
            ApplicationSingleton.getInstance().resetState(); // a new start, as after exitApplication
        }
        started = true;
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.solrovia.pr5utility.applicationpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userIntroFinished", true).commit();
        wifi(true);
        // Android binds the app's task service for the browse lists; under Robolectric the binding is handed over here
        AsyncTaskExecutorService tasks = Robolectric.buildService(AsyncTaskExecutorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AsyncTaskExecutorService.class),
                tasks.onBind(new Intent(app, AsyncTaskExecutorService.class)));
    }

    /** Ends the run (for a test's @After): the main menu closes, the speakers are let go and forgotten. */
    public static void stop() {
        if (last != null) {
            last.pause().stop().destroy();
            last = null;
        }
        PlayFiController.getInstance().shutdown();
    }

    /** Builds the main menu as the launcher does. */
    public static ActivityController<MainMenuActivity> start() {
        last = Robolectric.buildActivity(MainMenuActivity.class).setup();
        return last;
    }

    /** Puts the phone on Wi-Fi (connected) or off it. */
    public static void wifi(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(connected);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? wifi : null); // null clears the networks
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** A WAV file of silence (44.1 kHz stereo 16 bit) with the given number of sample bytes, for a track to play. */
    public static String track(int dataBytes) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("track", ".wav");
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.write(new byte[]{16, 0, 0, 0, 1, 0, 2, 0, 0x44, (byte) 0xac, 0, 0, 0x10, (byte) 0xb1, 2, 0, 4, 0, 16, 0});
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            out.write(new byte[dataBytes]);
        }
        return file.getPath();
    }

    /** Runs the main looper until the condition holds (20 s at most); false when it never did. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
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
