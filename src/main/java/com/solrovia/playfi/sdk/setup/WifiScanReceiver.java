/*
 * Handles Wi-Fi scan-results broadcasts: it reads the latest scan from WifiManager and splits it
 * into setup devices and routers, using SetupEngine to judge each SSID. The router whose BSSID
 * matches the connected network is marked as current. Both lists are then passed to SetupEngine.
 * WifiScanner registers this receiver for the scan-results action, so it runs after each scan that
 * WifiScanner starts.
 */
package com.solrovia.playfi.sdk.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {
    private final String tag = "PlayFiSetup";
    private final String logPrefix = "WifiScanReceiver - ";

    private WifiManager wifiManager;
    private SetupEngine core;

    public WifiScanReceiver(WifiManager wm) {
        wifiManager = wm;
        core = SetupEngine.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SetupLog.logInfo(tag, logPrefix + "onReceive()");
        List<ScanResult> results = null;

        // Collect all ScanResults
        try {
            // If this throws, the method returns before either list is passed on, so the engine
            // gets no update for this broadcast.
            results = wifiManager.getScanResults();
        } catch (NullPointerException npe) {
            SetupLog.logError(tag, logPrefix + "exception - " + npe);
            return;
        }

        SetupLog.logInfo(tag, logPrefix + "onReceive() - " + (results != null ? results.size() : "NULL!"));

        // Classify them
        List<ScanResult> classifiedDevices = new ArrayList<>();
        List<RouterInfo> classifiedRouters = new ArrayList<>();

        ScanResult bestSignal = null;                       // Used to track strongest signal for WifiScanResults

        try {
            // A null results list makes this loop throw inside the outer try, so the engine then
            // receives two empty lists.
            for (ScanResult result : results) {

                // Update Best Signal reading
                if (bestSignal == null || WifiManager.compareSignalLevel(bestSignal.level, result.level) < 0) {
                    bestSignal = result;
                }

                // Check if the discovered AP is a PlayFi device
                if (core.isSetupDevice(result.SSID)) {
                    // Skips a result already added, so a repeated entry does not show up twice as
                    // a device.
                    if (!classifiedDevices.contains(result)) {
                        classifiedDevices.add(result);
                        SetupLog.logInfo(tag, logPrefix + "Added " + result.SSID + " to mCurrentBroadcastingSolroviaDevices.");
                    }
                } else {
                    //Add to classifiedRouters
                    try {
                        // The connected BSSID is fetched again for each result; on a match the
                        // router is added with currentNetwork set, and continue skips the plain
                        // add below, so each router is listed once.
                        String networkInfo = core.getConnectedBssid();
                        if (networkInfo != null && result.BSSID.contentEquals(networkInfo)) {
                            RouterInfo currentlyConnectedRouter = new RouterInfo(result, true);
                            classifiedRouters.add(currentlyConnectedRouter);
                            continue;
                        }
                    } catch (NullPointerException npe) {
                        // A null BSSID or a failed lookup lands here and falls through, so the
                        // router is still added, just not marked as current.
                        SetupLog.logError(tag, logPrefix + "NullPointerException when setting Shared.mCurrentWifiScan", npe);
                    }
                    RouterInfo notConnectedRouter = new RouterInfo(result);
                    classifiedRouters.add(notConnectedRouter);
                }
            }
        } catch (Exception ex) {
            // If one result fails, the loop stops but keeps what it has sorted so far, and those
            // partial lists are still passed on.
            SetupLog.logError(tag, logPrefix + "Exception - error is ", ex);
        }

        // Broadcast these changes
        core.setDeviceScanResults(classifiedDevices);
        core.setRouterScanResults(classifiedRouters);
    }
}
