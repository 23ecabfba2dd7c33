package com.solrovia.playfi.sdk.setup;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.util.List;

/**
 * This class provides the main access to the PlayFi Setup functionality.
 */
public class SetupManager {

    /**
     * Captured once. Every public method below only forwards to this engine singleton and returns
     * its result unchanged.
     */
    private SetupEngine core = SetupEngine.getInstance();

    /**
     * Holder idiom: the instance is created on the first call, and class initialization makes that
     * creation thread-safe without locking.
     */
    public static SetupManager getInstance() {
        return SetupManagerHolder.INSTANCE;
    }

    private SetupManager() {
        // Instantiated as singletons; don't allow multiple instances
    }

    /**
     * Configure the setup feature.
     * @param appContext The application context.
     */
    public void init(Context appContext) {
        core.init(appContext);
    }

    /**
     * Starts the Wi-Fi scan for devices waiting for setup and for routers.
     */
    public void startScanning() {
        core.startScanning();
    }

    /**
     * Stops Wi-Fi scan for all solrovia devices and guest mode devices.
     */
    public void stopSetup() {
        // The Wi-Fi scanner is terminated before the engine is told to stop setup.
        core.terminateWifiScanner();
        core.stopSetup();
    }

    /**
     * Stops Wi-Fi scan for all guest mode devices.
     */
    public void stopScanning() {
        // Same order as stopSetup: the scanner first, then the engine.
        core.terminateWifiScanner();
        core.stopScanning();
    }

    /**
     * Adds a scan listener that will be notified of guest mode device scans.
     *
     * @param scanListener The scan listener to add
     */
    public void addScanListener(ScanListener scanListener) {
        core.addScanListener(scanListener);
    }

    /**
     * Removes a scan listener that will be notified of guest mode device scans.
     *
     * @param scanListener The scan listener to remove
     */
    public void removeScanListener(ScanListener scanListener) {
        core.removeScanListener(scanListener);
    }

    /**
     * Gets the detected devices that are in guest mode.
     *
     * @return The list of devices that are in guest mode.
     */
    public List<SetupDevice> getDevices() {
        return core.getDevices();
    }

    /**
     * Selects/deselects a discovered PlayFi device for setup.
     * @param device The discovered PlayFi device to select/deselect.
     * @param select Pass true to select the device, false to deselect the device.
     * @return The {@link SetupDevice} instance returned by the setup engine.
     */
    public SetupDevice selectDevice(final SetupDevice device, final boolean select) {
        return core.selectDevice(device, select);
    }

    /**
     * Get the list of routers found by the Wi-Fi scan.
     *
     * @return List of {@link RouterInfo} instances that the app can choose from.
     */
    public List<RouterInfo> getRouters() {
        return core.getRouters();
    }

    /**
     * This method is called when the user chooses to connect to a router from the list of routers.
     *
     * @param router       {@link RouterInfo} instance that the user has chosen to connect to.
     * @param networkKey   Wi-Fi network password.
     * @return The result reported by the setup engine.
     */
    public boolean connectToRouter(RouterInfo router, String networkKey) {
        return core.connectToRouter(router, networkKey);
    }

    /**
     * Configure the router connection settings to set on the PlayFi device.
     *
     * @param ssid The 2.4 Ghz router SSID.
     * @param bssid The 2.4 Ghz router BSSID.
     * @param networkKey The network password.
     * @return The result reported by the setup engine.
     *
     */
    public boolean configureRouter(String ssid, String bssid, String networkKey) {
        return core.configureRouter(ssid, bssid, networkKey);
    }

    /**
     * Test by connecting to the 2.4 Ghz router using SSID and BSSID.
     *
     * @param ssid The 2.4 Ghz router SSID.
     * @param bssid The 2.4 Ghz router BSSID.
     * @param networkKey The network password.
     *
     * @return The result reported by the setup engine.
     */
    public boolean testRouterConnection(final String ssid, final String bssid, final String networkKey) {
        return core.testRouterConnection(ssid, bssid, networkKey);
    }


    /**
     * Get the current status of the Router connection test.
     *
     * @return The current status of the Router connection test.
     */
    public TestState getTestState() {
        return core.getTestState();
    }

    /**
     * Returns the list of PlayFi capable devices that have been selected for setup.
     *
     * @return A list of the PlayFi device(s) selected for setup.
     * @see SetupDevice
     */
    public List<SetupDevice> getSelectedDevices() {
        return core.getSelectedDevices();
    }

    /**
     * Checks whether device can be selected for setup.
     *
     * @param device The device to select for setup.
     * @return True if the device can be selected for setup.
     */
    public boolean isSelectable(SetupDevice device) {
        return core.isSelectable(device);
    }

    /**
     * Get the list of PlayFi devices reported by the setup engine.
     *
     * @return The list of PlayFi devices.
     */
    public List<PlayFiDevice> getSetupSteps() {
        return core.getSetupSteps();
    }

    /**
     * Checks whether setup is complete.
     * @return True if the setup is complete.  False otherwise.
     */
    public boolean isSetupComplete() {
        return core.isSetupComplete();
    }

    /**
     * Loaded only on the first getInstance call, which also defers the engine lookup in the field
     * above.
     */
    private static class SetupManagerHolder {
        private static final SetupManager INSTANCE = new SetupManager();
    }
}
