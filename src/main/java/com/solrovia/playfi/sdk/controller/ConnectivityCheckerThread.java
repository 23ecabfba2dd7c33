/*
 * Polls the player singleton about once per second to check one device's connection. When a check
 * reports the primary device or the Wi-Fi as lost, it reports the loss, disconnects that device
 * and ends the thread. terminate stops the loop at its next pass.
 */
package com.solrovia.playfi.sdk.controller;

class ConnectivityCheckerThread extends Thread {
    private volatile boolean running = false;

    final private int deviceId;

    ConnectivityCheckerThread(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        Logger.debug("ConnectivityCheckerThread" + deviceId, "Execute Thread");
        // Set here rather than at construction, so a terminate call made before run starts has no
        // effect.
        running = true;
        // Starts as a non-lost value, so nothing is disconnected until a real check runs. When no
        // check is needed, the previous result is reused.
        ConnectivityStatus connectivityResult = ConnectivityStatus.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;
        while (running) {
            if (PlayerSingleton.getInstance().needsConnectivityCheck(deviceId)) {
                connectivityResult = PlayerSingleton.getInstance().checkConnectivity(false, deviceId);
            }

            if (ConnectivityStatus.PRIMARY_PLAYFI_DEVICE_LOST == connectivityResult
                || ConnectivityStatus.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectivityResult) {
                Logger.debug("ConnectivityCheckerThread" + deviceId, "Lost connectivity");
                PlayerSingleton.getInstance().handleLostConnectivity(deviceId);
                PlayerSingleton.getInstance().disconnectDevice(deviceId, true);
                break;
            } else {
                try {
                    // go to sleep for 1 second
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    Logger.error("ConnectivityCheckerThread" + deviceId, "Interrupted Exception");
                }
            }
        }
        running = false;
    }

    /**
     * Public function to terminate the thread public access.
     */
    void terminate() {
        Logger.debug("ConnectivityCheckerThread" + deviceId, "Terminate Thread");
        running = false;
    }
}
