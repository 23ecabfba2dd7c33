/*
 * Runs speaker set-up as one shared instance. A scanner thread passes in device scans, then router
 * scans, and the router scan notifies the scan listeners. The UI then selects devices and a
 * router. configureRouter starts one worker thread that handles each selected device in turn: it
 * joins the device's open network, waits for an address and gateway, posts the credentials,
 * removes the temporary network and records progress in the device's SetupState. Devices, routers,
 * the selected router and the worker thread are guarded by the instance lock. init must come
 * first, because every WifiManager lookup uses the stored context.
 */
package com.solrovia.playfi.sdk.setup;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The setup engine behind {@link SetupManager}. It scans for the set-up networks of speakers waiting
 * to be set up ("PlayFi-Speaker-0A1B2C") and for routers, and hands the chosen router's credentials to
 * each selected speaker: it joins the speaker's network and posts them to the speaker's set-up
 * server at the network's gateway (http://&lt;gateway&gt;:10110/setup, form fields id, ssid, bssid, key;
 * the speaker answers 200 and then joins the router), then returns the phone to its own network.
 */
class SetupEngine {

    private static final String TAG = "PlayFiSetup";
    /**
     * Matches whole SSIDs only. Group 1 is the kind word and group 2 the six hex digits used as
     * the id, so "PlayFi-Speaker-0A1B2C" matches but "PlayFi-Speaker-0A1B2C-5G" does not.
     */
    private static final Pattern SETUP_SSID = Pattern.compile("PlayFi-(Device|Speaker|Receiver)-([0-9A-Fa-f]{6})");
    private static final int SETUP_PORT = 10110;
    private static final SetupEngine INSTANCE = new SetupEngine();

    private Context context;
    private WifiScanner wifiScanner;
    /**
     * Copy-on-write, so listeners can be added or removed while setRouterScanResults iterates them
     * on the scanner's thread.
     */
    private final List<ScanListener> scanListeners = new CopyOnWriteArrayList<>();
    /**
     * Instances are kept across scans so that their selection and SetupState survive a new scan.
     */
    private final List<SetupDevice> devices = new ArrayList<>();
    private List<RouterInfo> routers = new ArrayList<>();
    private RouterInfo selectedRouter;
    /**
     * Non-null while a hand-off runs, until the worker or stopSetup clears it; while set it blocks
     * new hand-offs and new selections.
     */
    private Thread setupThread;
    /**
     * Volatile because testRouterConnection writes it on the caller's thread while getTestState
     * may be read from another thread without the lock.
     */
    private volatile TestState testState = TestState.NOT_TESTING;

    static SetupEngine getInstance() {
        return INSTANCE;
    }

    void init(Context appContext) {
        // Calling a Wi-Fi method before this runs throws a NullPointerException, since the context
        // is still null.
        context = appContext.getApplicationContext();
    }

    WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    synchronized void startScanning() {
        // Allows only one scanner: a terminated scanner still blocks a new one until
        // releaseWifiScanner clears the field.
        if (wifiScanner == null) {
            wifiScanner = new WifiScanner(context);
            new Thread(wifiScanner, "WifiScanner").start();
        }
    }

    synchronized void terminateWifiScanner() {
        if (wifiScanner != null) {
            wifiScanner.terminate();
        }
    }

    synchronized void releaseWifiScanner() {
        wifiScanner = null;
    }

    void releaseScanReceiver() {
        // The receiver belongs to the scanner and is unregistered by its terminate().
    }

    void stopScanning() {
        // Only logs; the scanner thread keeps running until terminateWifiScanner.
        SetupLog.logInfo(TAG, "stopScanning()");
    }

    /**
     * Stops a running hand-off after the device in progress.
     */
    synchronized void stopSetup() {
        if (setupThread != null) {
            // The interrupt makes each later sendCredentials return false and cuts short a
            // sleeping wait, so the remaining devices end in FAILURE. Clearing the field lets a
            // new hand-off start before the old thread ends.
            setupThread.interrupt();
            setupThread = null;
        }
    }

    void addScanListener(ScanListener listener) {
        scanListeners.add(listener);
    }

    void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    /**
     * Devices of the latest scan. While a hand-off runs, selected devices are kept, because their
     * networks go away once they join the router.
     */
    synchronized void setDeviceScanResults(List<ScanResult> results) {
        List<SetupDevice> found = new ArrayList<>();
        for (ScanResult result : results) {
            SetupDevice device = new SetupDevice(result);
            // indexOf relies on SetupDevice.equals, so a device seen before is replaced by its
            // existing instance, keeping its selection and state.
            int known = devices.indexOf(device);
            found.add(known >= 0 ? devices.get(known) : device);
        }
        for (SetupDevice device : devices) {
            // A selected device whose network vanished during a hand-off is kept so its progress
            // stays visible; outside a hand-off, a vanished device is dropped even if it is
            // selected.
            if (device.isSelected() && setupThread != null && !found.contains(device)) {
                found.add(device);
            }
        }
        devices.clear();
        devices.addAll(found);
    }

    /**
     * Routers of the latest scan. They come last, so the scan listeners hear of the scan here.
     */
    void setRouterScanResults(List<RouterInfo> results) {
        synchronized (this) {
            // The list is stored as given, not copied; getRouters hands out copies.
            routers = results;
        }
        // Listeners get a copy and run outside the lock, so the lock is not held while listener
        // code runs.
        List<SetupDevice> scanned = getDevices();
        for (ScanListener listener : scanListeners) {
            listener.onScanResults(scanned);
        }
    }

    synchronized List<SetupDevice> getDevices() {
        return new ArrayList<>(devices);
    }

    synchronized List<RouterInfo> getRouters() {
        return new ArrayList<>(routers);
    }

    synchronized List<SetupDevice> getSelectedDevices() {
        List<SetupDevice> selected = new ArrayList<>();
        for (SetupDevice device : devices) {
            if (device.isSelected()) {
                selected.add(device);
            }
        }
        return selected;
    }

    synchronized SetupDevice selectDevice(SetupDevice device, boolean select) {
        int index = devices.indexOf(device);
        // Unknown devices give null, and selection is refused for non-Play-Fi devices or while a
        // hand-off runs; deselecting is always allowed.
        if (index < 0 || (select && !isSelectable(device))) {
            return null;
        }
        // The stored instance is changed rather than the argument, which may come from an older
        // scan.
        SetupDevice known = devices.get(index);
        known.setSelected(select);
        known.setSetupState(select ? SetupState.WAITING_TO_CONNECT : SetupState.NOT_SETUP);
        return known;
    }

    synchronized boolean isSelectable(SetupDevice device) {
        return device.isPlayFiDevice() && setupThread == null;
    }

    /**
     * The router is recorded before configureRouter runs, so isSelectedRouter reports it even if
     * the hand-off then refuses to start.
     */
    boolean connectToRouter(RouterInfo router, String networkKey) {
        synchronized (this) {
            selectedRouter = router;
        }
        return configureRouter(router.getSsid(), router.getBssid(), networkKey);
    }

    /**
     * Starts handing the router's credentials to every selected device, one after another.
     *
     * @return False when no device is selected or a hand-off is already running.
     */
    synchronized boolean configureRouter(final String ssid, final String bssid, final String networkKey) {
        // A snapshot: changing the selection during the run does not change which devices the
        // worker handles.
        final List<SetupDevice> selected = getSelectedDevices();
        if (selected.isEmpty() || setupThread != null) {
            return false;
        }
        for (SetupDevice device : selected) {
            device.setSetupState(SetupState.WAITING_TO_CONNECT);
        }
        setupThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (SetupDevice device : selected) {
                    // Devices are handled strictly one after another, because the phone is on one
                    // network at a time.
                    device.setSetupState(sendCredentials(device, ssid, bssid, networkKey) ? SetupState.COMPLETED : SetupState.FAILURE);
                }
                // Asks the phone to go back to its own saved network once the last set-up network
                // is gone.
                getWifiManager().reconnect();
                synchronized (SetupEngine.this) {
                    // Clears the field only if stopSetup has not already cleared or replaced it,
                    // so a newer hand-off's thread is never wiped out.
                    if (setupThread == Thread.currentThread()) {
                        setupThread = null;
                    }
                }
            }
        }, "SetupEngine");
        setupThread.start();
        return true;
    }

    private boolean sendCredentials(SetupDevice device, String ssid, String bssid, String networkKey) {
        if (Thread.currentThread().isInterrupted()) {
            return false;
        }
        WifiManager wifiManager = getWifiManager();
        device.setSetupState(SetupState.CONNECTING_TO_DEVICE);
        int networkId = joinNetwork(device.getScanResult().SSID, null);
        // The gateway is read only after the phone is on the device's network, so the previous
        // network's gateway is not taken for the speaker's.
        String gateway = networkId < 0 || !waitForNetwork(wifiManager, device.getScanResult().SSID) ? null : waitForGateway(wifiManager);
        if (networkId < 0 || gateway == null) {
            SetupLog.logError(TAG, "could not join " + device.getName());
            return false;
        }
        device.setSetupState(SetupState.CONNECTED_TO_DEVICE);
        device.setSetupState(SetupState.SENDING_WIFI_DATA);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + gateway + ":" + SETUP_PORT + "/setup").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            // Each value is form-encoded and a null value becomes an empty field, so an SSID of
            // "Home Net" is sent as ssid=Home+Net.
            String body = "id=" + encode(device.getId()) + "&ssid=" + encode(ssid) + "&bssid=" + encode(bssid) + "&key=" + encode(networkKey);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any answer other than 200 counts as a failure.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            SetupLog.logError(TAG, "sending Wi-Fi data to " + device.getName() + " failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs on every path after a successful join; networkId is valid here because failed
            // joins return before the try.
            wifiManager.removeNetwork(networkId);
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private int joinNetwork(String ssid, String key) {
        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration expects an ASCII SSID and passphrase wrapped in double quotes.
        configuration.SSID = "\"" + ssid + "\"";
        if (key == null) {
            // A null key means an open network with no key management.
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            configuration.preSharedKey = "\"" + key + "\"";
        }
        WifiManager wifiManager = getWifiManager();
        int networkId = wifiManager.addNetwork(configuration);
        // If addNetwork fails, its -1 is returned as is. A configuration that cannot be enabled is
        // removed again, so -1 means no configuration was left behind.
        if (networkId >= 0 && !wifiManager.enableNetwork(networkId, true)) {
            wifiManager.removeNetwork(networkId);
            return -1;
        }
        return networkId;
    }

    /**
     * Waits up to 15 s for the phone to be connected to the given network with an address.
     */
    private static boolean waitForNetwork(WifiManager wifiManager, String ssid) {
        for (int i = 0; i < 30; i++) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // getSSID reports the name in quotes, hence the quoted comparison; an IP address of 0
            // means none has been assigned yet. Thirty polls of 500 ms make the 15 s.
            if (info != null && ("\"" + ssid + "\"").equals(info.getSSID()) && info.getIpAddress() != 0) {
                return true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the hand-off's next check in sendCredentials sees
                // it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Waits up to 15 s for the joined network to give the phone an address and a gateway.
     */
    private static String waitForGateway(WifiManager wifiManager) {
        for (int i = 0; i < 30; i++) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null && dhcpInfo.gateway != 0) {
                // Turns the int address into dotted form for the URL.
                return Formatter.formatIpAddress(dhcpInfo.gateway);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /**
     * Joins the router with the given key to check it; the state ends in SUCCESS or FAILURE.
     */
    boolean testRouterConnection(String ssid, String bssid, String networkKey) {
        testState = TestState.CONNECTING;
        int networkId = joinNetwork(ssid, networkKey);
        // Success needs only a valid network id and a non-zero gateway within 15 s; the joined
        // network stays configured.
        testState = networkId >= 0 && waitForGateway(getWifiManager()) != null ? TestState.SUCCESS : TestState.FAILURE;
        return testState == TestState.SUCCESS;
    }

    TestState getTestState() {
        return testState;
    }

    /**
     * The speakers that completed setup and now announce themselves on the home network.
     */
    List<PlayFiDevice> getSetupSteps() {
        List<PlayFiDevice> found = new ArrayList<>();
        // With no device list known yet, the result is empty.
        List<PlayFiDevice> online = PlayFiController.getInstance().getDevices();
        if (online == null) {
            return found;
        }
        for (SetupDevice device : getSelectedDevices()) {
            if (device.getSetupState() != SetupState.COMPLETED) {
                continue;
            }
            // Ids are compared ignoring case, by suffix: a speaker id ending in 0a1b2c matches
            // set-up device 0A1B2C.
            String suffix = device.getId().toUpperCase(Locale.US);
            for (PlayFiDevice playFiDevice : online) {
                for (String id : playFiDevice.getDeviceIds()) {
                    // Each speaker is listed once, even when several of its ids match.
                    if (id.toUpperCase(Locale.US).endsWith(suffix) && !found.contains(playFiDevice)) {
                        found.add(playFiDevice);
                    }
                }
            }
        }
        return found;
    }

    /**
     * True while the phone is joined to a speaker's set-up network instead of a router.
     */
    boolean isSetupComplete() {
        // Before init the context is null, and the answer is false instead of an exception.
        WifiInfo info = context == null ? null : getWifiManager().getConnectionInfo();
        return info != null && info.getSSID() != null && isSetupDevice(info.getSSID().replace("\"", ""));
    }

    synchronized boolean isSelectedRouter(RouterInfo router) {
        // Compares identity, so only the very object passed to connectToRouter matches.
        return router == selectedRouter;
    }

    String getConnectedBssid() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    boolean isSetupDevice(String ssid) {
        return ssid != null && SETUP_SSID.matcher(ssid).matches();
    }

    boolean isPlayFiDevice(String ssid) {
        return isSetupDevice(ssid);
    }

    /**
     * "PlayFi-Speaker-0A1B2C" gives the factory name "Play-Fi Speaker (0A1B2C)".
     */
    String getDeviceName(String ssid) {
        Matcher matcher = SETUP_SSID.matcher(ssid);
        // Names that do not match come back unchanged.
        return matcher.matches() ? "Play-Fi " + matcher.group(1) + " (" + matcher.group(2).toUpperCase(Locale.US) + ")" : ssid;
    }

    String getDeviceId(String ssid) {
        Matcher matcher = SETUP_SSID.matcher(ssid);
        // Gives the hex digits in upper case, so "PlayFi-Receiver-0a1b2c" gives "0A1B2C"; other
        // names come back unchanged.
        return matcher.matches() ? matcher.group(2).toUpperCase(Locale.US) : ssid;
    }

    String formatBssid(String bssid) {
        return bssid == null ? null : bssid.toUpperCase(Locale.US);
    }
}
