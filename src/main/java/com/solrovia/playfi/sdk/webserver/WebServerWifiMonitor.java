/*
 * Receives the connectivity and supplicant-state broadcasts that WebServerSingleton registers it
 * for, and asks PlayFiController whether Wi-Fi is connected. On connect, the server is restarted
 * only if the saved IP address changed; on disconnect the saved address is cleared, so the next
 * connect always counts as a change.
 */
package com.solrovia.playfi.sdk.webserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiController;

public class WebServerWifiMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PlayFiController.getInstance().isWifiConnected())
            handleWifiConnected();
        else
            handleWifiDisconnected();
    }

    private void handleWifiConnected () {
        WebServerLogger.logDebug("PlayFiWebServerSDK::WebServerWifiMonitor", "wifiConnected()");

        WebServerSingleton vWebServerSingleton = WebServerSingleton.getInstance();
        boolean ipAddressChanged = vWebServerSingleton.updateIpAddress();
        WebServerLogger.logDebug("PlayFiWebServerSDK::WebServerWifiMonitor", "wifiConnected() - changed: " + ipAddressChanged);
        // Restart runs a new server thread that binds a fresh ephemeral port, while hosted files
        // stay registered.
        if (ipAddressChanged)
            vWebServerSingleton.restartWebServer2();
    }

    private void handleWifiDisconnected () {
        WebServerLogger.logDebug("PlayFiWebServerSDK::WebServerWifiMonitor", "wifiDisconnected()");

        WebServerSingleton vWebServerSingleton = WebServerSingleton.getInstance();
        vWebServerSingleton.clearIpAddress();
    }
}
