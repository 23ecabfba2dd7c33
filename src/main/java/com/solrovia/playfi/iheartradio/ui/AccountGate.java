package com.solrovia.playfi.iheartradio.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.solrovia.playfi.iheartradio.favorites.FavoritesManager;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioSingleton;
import com.solrovia.pr5utility.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * What the iHeartRadio screens may do for the current account (signed in, custom radio and explicit
 * content switched on), the device's identity and location, and the flags that tell a screen to
 * reload when it is shown again.
 */
public class AccountGate {

    private static final AccountGate instance = new AccountGate();

    /** Screens whose cached list must be loaded again (My Stations after a favourite change). */
    private final Tracker cacheTracker = new Tracker();
    /** Screens whose recommendations changed while they were not shown (For You). */
    private final Tracker changeTracker = new Tracker();
    private FavoritesManager favorites;

    public static AccountGate getInstance() {
        return instance;
    }

    /**
     * The device id sent to iHeartRadio: the Android id, or an id made once for this install.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            AppPreferences preferences = AppPreferences.getInstance(context);
            id = preferences.getString("iheartradio_install_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.putString("iheartradio_install_id", id);
            }
        }
        return id;
    }

    /**
     * Lowercase hex SHA-1 of the text, used to sign the device login.
     */
    public static String hash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return IHeartRadioSingleton.sha1Hex(text);
    }

    /**
     * True while an iHeartRadio account is signed in.
     */
    public static boolean isLoggedIn(Context context) {
        return IHeartRadioManager.getInstance().isLoggedIn();
    }

    /**
     * Custom stations, featured stations and podcasts may be played and favourited only while the
     * account's custom radio / explicit content switch is on. A switch never read counts as on.
     */
    public static boolean isExplicitContentAllowed(Context context) {
        String enabled = AppPreferences.getInstance(context).getString("is_custom_radio_enabled", null);
        return enabled == null || enabled.contentEquals("1");
    }

    public static boolean isLocationAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Tells the user about an error that the screen itself does not explain.
     */
    public static void handleError(Activity activity, IHeartRadioResult result) {
        if (activity == null || activity.isFinishing() || result == null || result == IHeartRadioResult.SUCCESS) {
            return;
        }
        int message = result == IHeartRadioResult.COULDNT_RESOLVE_HOST || result == IHeartRadioResult.LIBCURLE_COULDNT_CONNECT
                || result == IHeartRadioResult.OPERATION_TIMEDOUT ? R.string.IHeartRadio_Network_Error : R.string.Server_Temporarily_Unavailable;
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * After a sign-in, the account's stations and recommendations are loaded again.
     */
    public void onRegistrationFinished(Activity activity) {
        cacheTracker.markStale("MyStationsFragment", null);
        changeTracker.markChanged("ForYouFragment", null);
    }

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    /**
     * Hands the last network location to the callback, or waits for the next one when there is none.
     * Needs the ACCESS_COARSE_LOCATION permission.
     */
    @SuppressWarnings("MissingPermission")
    public void requestLocation(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            callback.onLocationReceived(last);
        } else {
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationReceived(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    callback.onLocationReceived(null);
                }
            }, Looper.getMainLooper());
        }
    }

    public synchronized FavoritesManager getFavorites(Context context) {
        if (favorites == null) {
            favorites = new FavoritesManager(context.getApplicationContext());
        }
        return favorites;
    }

    public Tracker getCacheTracker() {
        return cacheTracker;
    }

    public Tracker getChangeTracker() {
        return changeTracker;
    }

    /**
     * Names of screens flagged for a reload. The second argument of each method is the screen's
     * arguments; screens are told apart by name only.
     */
    public static class Tracker {
        private final Set<String> flagged = new HashSet<>();

        public synchronized void markStale(String screen, Bundle args) {
            flagged.add(screen);
        }

        public void markChanged(String screen, Bundle args) {
            markStale(screen, args);
        }

        public void reloadFragment(String screen, Bundle args) {
            markStale(screen, args);
        }

        public synchronized boolean isStale(String screen, Bundle args) {
            return flagged.contains(screen);
        }

        public synchronized void clear(String screen, Bundle args) {
            flagged.remove(screen);
        }

        public void reset(String screen, Bundle args) {
            clear(screen, args);
        }

        /**
         * True once for a flagged screen; the flag is cleared.
         */
        public synchronized boolean consumeChange(String screen, Bundle args) {
            return flagged.remove(screen);
        }
    }
}
