/*
 * Listens for Wi-Fi supplicant state broadcasts and, when the link completes again after an
 * earlier completion, waits ten seconds and then, if DlnaManager2 still reports Wi-Fi connected,
 * resets its connection and refreshes the media server list. The count of completed connections
 * lives in this receiver instance, so the first completion that instance sees is ignored.
 */
package com.solrovia.playfi.sdk.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * Monitor used to react to Wifi connection changes.
 */
@SuppressWarnings("unused")
public class DLNAWifiConnectionMonitor extends BroadcastReceiver {

    private static String logTag = "sdk.dlna";
    private static String logPrefix = "DLNAWifiConnectionMonitor - ";

    private DlnaManager2 dlnaManager;
    /**
     * Counter used to keep track of the number of completed Wifi connections
     */
    private int connectionCounter;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Taken fresh on each broadcast; the delayed task reads this field when it runs.
        dlnaManager = DlnaManager2.getInstance();
        //Intent action
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState stateExtra = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            DlnaLogger.logInfo(logTag, logPrefix + "DLNA DLNAWifiConnectionMonitor SupplicantState : " + stateExtra);
            switch (stateExtra) {
                case COMPLETED:
                    // Every COMPLETED state is counted, so the second and later ones schedule a
                    // refresh; for example a counter of 2 schedules one task.
                    connectionCounter++;
                    DlnaLogger.logInfo(logTag, logPrefix + "DLNA DLNAWifiConnectionMonitor mCounter : " + connectionCounter);
                    // Only react to reconnections, not the first completed connection
                    if (connectionCounter > 1) {
                        // The Handler is bound to the looper of the thread running onReceive, and
                        // the check runs 10000 ms later, so a link that has dropped by then causes
                        // no reset.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean wifiIsConnected = dlnaManager.isWifiConnected();
                                if (wifiIsConnected) {
                                    DlnaLogger.logInfo(logTag, logPrefix + "DLNA wifiIsConnected is connected ");
                                    dlnaManager.resetConnection();
                                    dlnaManager.refreshServers();
                                } else {
                                    // No retry is scheduled here; only the next COMPLETED
                                    // broadcast can start another check.
                                    DlnaLogger.logInfo(logTag, logPrefix + "DLNA wifiIsConnected is not yet connected");
                                }
                            }
                        }, 10000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
