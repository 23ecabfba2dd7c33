/*
 * Builds java.net.URL objects for vTuner calls and checks connectivity through one context that
 * setContext stores for every caller.
 */
package com.solrovia.playfi.sdk.vtuner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes the URLs of vTuner calls and tells whether the phone is on a network.
 */
class VTunerUrlBuilder {

    private static Context context;

    static void setContext(Context appContext) {
        context = appContext;
    }

    static URL buildUrl(String url) throws VtunerException {
        try {
            // Only spaces are encoded, so "a b" becomes "a%20b"; a null or malformed url becomes
            // UNKNOWN_NETWORK_EXCEPTION.
            return new URL(url.replace(" ", "%20"));
        } catch (MalformedURLException | NullPointerException e) {
            throw new VtunerException(VtunerResult.UNKNOWN_NETWORK_EXCEPTION);
        }
    }

    static boolean isNetworkAvailable() {
        // Until setContext is called, the phone counts as offline.
        if (context == null) {
            return false;
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
