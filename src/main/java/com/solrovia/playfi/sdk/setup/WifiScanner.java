/*
 * Keeps Wi-Fi scans running: run() asks WifiManager to start a scan about every 2.5 seconds until
 * terminate() is called. The constructor registers a WifiScanReceiver for scan-results broadcasts,
 * so each finished scan reaches that receiver. terminate() unregisters the receiver, ends the loop
 * and has SetupEngine release the scanner and receiver.
 */
package com.solrovia.playfi.sdk.setup;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * This class is intended only for use by the Setup Engine logic. It is used to perform
 * continuous scanning for Wifi networks.
 */
class WifiScanner implements Runnable {

    public WifiScanReceiver receiver;
    public WifiManager wifiManager;

    /**
     * Volatile so the thread running run() sees the write made by terminate() on another thread.
     */
    private volatile boolean terminated = false;
    private boolean receiverRegistered;

    private SetupEngine core = SetupEngine.getInstance();
    private Context context;

    public WifiScanner(Context c) {
        context = c;
        wifiManager = core.getWifiManager();
        registerReceiver(context);
    }

    public void registerReceiver(Context c) {
        // Set WifiScanReceiver
        if (receiver == null) {
            receiver = new com.solrovia.playfi.sdk.setup.WifiScanReceiver(core.getWifiManager());
        }
        try {
            // The flag is set before the call, so terminate() still tries to unregister, and logs
            // the error, even when registering threw.
            receiverRegistered = true;
            c.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception ex) {
            SetupLog.logError("PlayFiSetup", "WifiScanningThread - Error when setting WiFiScanReceiver, usually occurs on crash.", ex);
        }
    }

    public void terminate() {
        // Clearing the flag first means a second terminate() skips unregistering but still
        // releases resources.
        if (context != null && receiverRegistered) {
            receiverRegistered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception ex) {
                SetupLog.logError("PlayFiSetup", "WifiScanningThread - Error upon calling unregisterReceiver( mWiFiScanReceiver).. Error = " + ex);
            }
        }

        SetupLog.logInfo("PlayFiSetup", "WifiScanningThread - terminate() - closing the socket");

        terminated = true;
        releaseResources();
    }

    @Override
    public void run() {
        while (!terminated) {
            try {
                core.getWifiManager().startScan();
            } catch (NullPointerException npe) {
                SetupLog.logError("PlayFiSetup", "WifiScanningThread - NullPointerException at startScan()");
            }

            try {
                Thread.sleep(2500);
            } catch (InterruptedException ex) {
                SetupLog.logError("PlayFiSetup", "WifiScanningThread - InterruptedException when trying to Thread.sleep in WifiScanning", ex);
            }
        }
    }

    public void releaseResources() {
        core.releaseWifiScanner();
        core.releaseScanReceiver();
    }
}
