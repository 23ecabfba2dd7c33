package com.solrovia.playfi.sdk.webserver;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;

import java.util.HashMap;
import java.util.Set;

/*
 * PRIVATE_CLASS
 *
 * CLASS::
 * THE WebServer class which allows communication between Play-Fi and files (audio, images, video)
 * hosted on the android device.
 *
 * Use of this class is only necessary when using a local file as the source of Play-Fi content.  In all other cases
 * the WebServer object will remain unused.
 */
class WebServerSingleton {
    /**
     * Guards only port, the one field written from the server thread.
     */
    private final Object accessLock = new Object();
    private WebServerThread server;
    private WebServerWifiMonitor wifiMonitor;
    /**
     * Maps a filename (the request path without its leading slash) to the full path of the file.
     */
    private HashMap<String, String> hostedFiles;
    /**
     * 0 until a WebServerThread binds. After that it holds the last bound local port and is not
     * reset by stopping.
     */
    private int port;
    /**
     * Last address seen by updateIpAddress. Null means unknown, and the next update then reports a
     * change.
     */
    private String savedIpAddress;

  /*CONSTRUCTOR_METHODS*/
    /*
     * PUBLIC_METHOD::
     * Gets the singleton instance for the WebServer
     */
    public static WebServerSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /*
     * PRIVATE_METHOD::
     * Instantiates the web server.  The web server should not be used until startWebServer is called.
     */
    private WebServerSingleton () {
        hostedFiles = new HashMap<>();
    }

    private static class SingletonHolder {
        private static final WebServerSingleton INSTANCE = new WebServerSingleton();
    }

  /*SERVER/MONITOR METHODS*/
    /*
     * PRIVATE_METHOD::
     * startWebServer will be called to start the web server.  startWebServer will also
     * implicitly call startWifiMonitor to start monitoring wifi state changes that affect
     * availability of the web server.
     *
     * PARAMETERS::
     * pApplicationContext: context to use for communication with android system services
     */
    void startWebServer2(Context pApplicationContext) {
        WebServerLogger.logVerbose("PlayFiWebServerSingleton", "startWebServer()");

        // Saved before the monitor is registered. Its first broadcast on the same network then
        // sees no change and does not restart the freshly started server.
        updateIpAddress();
        // Tears down any previous server and receiver, so repeated starts never leave two
        // listeners or two registrations. This also empties hostedFiles.
        stopWebServer2(pApplicationContext);

        // A Thread can only be started once, so every start builds a new WebServerThread.
        server = new WebServerThread();
        server.startServer2();

        startWifiMonitor2(pApplicationContext);
    }

    /*
     * PRIVATE_METHOD::
     * stopWebServer will be called to stop the web server.  stopWebServer will also
     * implicitly call stopWifiMonitor to stop monitoring wifi state changes.
     *
     * PARAMETERS::
     * pApplicationContext: context to use for communication with android system services
     */
    void stopWebServer2(Context pApplicationContext) {
        WebServerLogger.logVerbose("PlayFiWebServerSingleton", "stopWebServer()");

        // stopServer2 closes the socket to unblock accept(). The old thread may still be finishing
        // when the reference is dropped.
        if (server != null) {
            server.stopServer2();
            server = null;
        }

        // Stopping drops every hosted file.
        if (hostedFiles != null)
            synchronized (hostedFiles) { hostedFiles.clear(); }

        stopWifiMonitor2(pApplicationContext);
    }

    /*
     * PRIVATE_METHOD::
     * restartWebServer will be called to stop then start the web server
     */
    void restartWebServer2 () {
        // Unlike stopWebServer2, this keeps hostedFiles and the receiver. A network change
        // therefore only moves the socket.
        WebServerLogger.logVerbose("PlayFiWebServerSingleton", "restartWebServer()");

        if (server != null) {
            server.stopServer2();
            server = null;
        }

        // The new thread binds a new system-chosen port, so URLs handed out before the restart no
        // longer reach the server.
        server = new WebServerThread();
        server.startServer2();
    }

    /*
     * PRIVATE_METHOD::
     * startWifiMonitor is called to start monitoring wifi state changes which affect
     * the availability of the web server.
     *
     * PARAMETERS::
     * pApplicationContext: context to use for communication with android system services
     */
    void startWifiMonitor2(Context pApplicationContext) {
        WebServerLogger.logVerbose("PlayFiWebServerSingleton", "startWifiMonitor()");

        // Creates a fresh receiver on each call. The previous one must be unregistered first,
        // which startWebServer2 does through stopWebServer2.
        this.wifiMonitor = new WebServerWifiMonitor();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Supplicant state changes are watched as well as connectivity, so Wi-Fi association
        // changes also trigger the address check.
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        pApplicationContext.registerReceiver(this.wifiMonitor, intentFilter);
    }

    /*
     * PRIVATE_METHOD::
     * stopWifiMonitor is called to stop monitoring wifi state changes which affect
     * the availability of the web server.
     *
     * PARAMETERS::
     * pApplicationContext: context to use for communication with android system services
     */
    void stopWifiMonitor2(Context pApplicationContext) {
        WebServerLogger.logVerbose("PlayFiWebServerSingleton", "stopWifiMonitor()");

        if (this.wifiMonitor != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered with this context. The error is logged, and the reference is dropped
                // either way.
                pApplicationContext.unregisterReceiver(this.wifiMonitor);
            } catch (Exception e) {
                WebServerLogger.logError("PlayFiWebServerSingleton", "stopWifiMonitor exception - ", e);
            }
            this.wifiMonitor = null;
        }
    }

  /*HOSTED FILE METHODS*/
    /*
     * PUBLIC__METHOD::
     * Use the putHostedFile method to make a file available through the web server
     *
     * pFilename - Name of the file, including extension (ex. "filename.mp4"). This should be the name of the file
     * 				that will be sent to Play-Fi in the play(...) command
     *
     * pHostedFilepath - Complete path of the file, from the root to the filename (including extension)
     *
     * RETURNS::
     * void
     */
    void putHostedFile(String filename, String hostedFilepath) {
        // Replaces any existing mapping for the same filename.
        synchronized (hostedFiles) { hostedFiles.put(filename, hostedFilepath); }
    }

    /*
     * PUBLIC__METHOD::
     * Use the removeHostedFile method to remove a file made available through the web server
     *
     * pFilename - Name of the file, including extension (ex. "filename.mp3"). This should be the name of the file
     * that will be sent to Play-Fi in the play(...) command
     *
     * RETURNS::
     * void
     */
    void removeHostedFile(String filename) {
        // Removing an unknown filename has no effect.
        synchronized (hostedFiles) { hostedFiles.remove(filename); }
    }

    /*
     * PACKAGE_PROTECTED_METHOD::
     * getHostedFilepath returns a filepath from the host file map with the given filename
     *
     * PARAMETERS::
     * pFilename - the filename that is the host file map key
     *
     * RETURNS::
     * String containing the filepath if the key is found, null otherwise
     */
    String getHostedFilePath(String filename) {
        // A null result makes the request handler answer 404.
        synchronized (hostedFiles) { return hostedFiles.get(filename); }
    }

    /*
     * PACKAGE_PROTECTED__METHOD::
     * setPort is used by the web server thread to record the port it is currently hosting on
     *
     * PARAMETERS::
     * pPort - port number being used by the web server, recorded so it can be used to construct URLs
     */
    void setPort(int port) {
        synchronized(accessLock) {
            this.port = port;
        }
    }

    /*
     * PACKAGE_PROTECTED__METHOD::
     * getPort returns the port being used to host the web server on
     *
     * RETURNS::
     * int containing the port number being used, 0 if not set
     */
    int getPort() {
        synchronized(accessLock) {
            return this.port;
        }
    }

    /*
     * PACKAGE_PROTECTED__METHOD::
     * getHostAddress returns a string containing the address that should be used to access
     * the web server
     *
     * RETURNS::
     * String with web server address if the ip address is known, null otherwise
     */
    String getHostAddress() {
        String vHostAddress = null;
        PlayFiController controller = PlayFiController.getInstance();
        // Uses the controller's current address, not savedIpAddress. If there is no address, the
        // result is null.
        String vIpAddress = controller != null ?  controller.getIpAddress() : null;
        if (vIpAddress != null)
            vHostAddress = "http://" + vIpAddress + ":" + getPort() + "/";

        // Logged at warning level on every call, including calls made from logHostedFiles.
        WebServerLogger.logWarning("PlayFiWebServerSingleton", "getHostAddress returning - \"" + vHostAddress + "\"");

        return vHostAddress;
    }

    /*
     * PACKAGE_PROTECTED__METHOD::
     * outputLogOfHostedFiles outputs a warning log entry
     * containing the host address and path of all files it is currently hosting
     *
     * PARAMETERS::
     * none
     */
    void logHostedFiles () {
        // Each line is the address followed by the key. When no address is known, the prefix
        // prints as "null".
        String  vAddress = getHostAddress();
        synchronized (hostedFiles) {
            Set<String> keys = hostedFiles.keySet();
            for (String key : keys) {
                WebServerLogger.logWarning("PlayFiWebServerSingleton", "outputLogOfHostedFiles() - " + vAddress + key);
            }
        }
    }

  /*IP ADDRESS METHODS*/
    /*
     * PACKAGE_PROTECTED__METHOD::
     * Save the current IP address for use in the web server.
     *
     * RETURNS::
     * boolean - true if no ip address was saved before or the ip address differs from the saved one, false otherwise.
     */
    boolean updateIpAddress() {
        boolean vIpAddressChanged = false;
        PlayFiController controller = PlayFiController.getInstance();
        String vIpAddress = controller.getIpAddress();

        WebServerLogger.logDebug("PlayFiWebServerSingleton", "setIpAddress() - mSavedIpAddress: " + savedIpAddress + ", ipAddress: " + vIpAddress);
        // True on the first call and after clearIpAddress because the saved value is null.
        // Otherwise the contents are compared, and the new value is stored as returned.
        if (savedIpAddress == null || !savedIpAddress.equals(vIpAddress)) {
            vIpAddressChanged = true;
            this.savedIpAddress = vIpAddress;
        }

        return vIpAddressChanged;
    }

    /*
     * PACKAGE_PROTECTED__METHOD::
     * clearIpAddress sets the saved ip address to null
     *
     */
    void clearIpAddress () {
        this.savedIpAddress = null;
    }
}
