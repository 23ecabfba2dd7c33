package com.solrovia.playfi.sdk.webserver;

import android.content.Context;

/**
 * Public facade over WebServerSingleton that keeps no state of its own. The manager and the
 * singleton therefore always share one server, one file map and one port.
 */
public class WebServerManager {
    private WebServerSingleton webServer;
  /*METHODS*/
    /*
     * PUBLIC_METHOD::
     * The WebServerManager is a Singleton, as it should always be available and ready to provide information
     * without having to wait for any outside observer to return some data
     *
     * Returns the singleton instance for the WebServerManager
     */
    public static WebServerManager getInstance() {
        // Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
        // makes that thread-safe without explicit locking.
        return WebServerManager.ManagerHolder.INSTANCE;
    }

    private static class ManagerHolder {
        private static final WebServerManager INSTANCE = new WebServerManager();
    }
    /*
     * PRIVATE_METHOD::
     * Instantiates the manager
     */
    private WebServerManager() {
        webServer = WebServerSingleton.getInstance();
    }

  /*WEB SERVER METHODS*/
    /*
     * PUBLIC__METHOD::
     * startWebServer will be called to start the web server.  startWebServer will also
     * implicitly call startWifiMonitor to start monitoring wifi state changes that affect
     * availability of the web server.
     *
     * Calls startWebServer2
     *
     * PARAMETERS::
     * pApplicationContext: context to use for communication with Android system services
     */
    public void startWebServer(Context pApplicationContext) {
        // Starting first stops any running server, and stopping empties the hosted-file map. Files
        // must be put after this call, not before it.
        webServer.startWebServer2(pApplicationContext);
    }

    /*
     * PUBLIC_METHOD::
     * stopWebServer will be called to stop the web server.  stopWebServer will also
     * implicitly call stopWifiMonitor to stop monitoring wifi state changes.
     *
     * PARAMETERS::
     * pApplicationContext: context to use for communication with android system services
     */
    public void stopWebServer(Context pApplicationContext) {
        // Clears the hosted files as well as closing the socket and unregistering the receiver, so
        // a later start begins with no files.
        webServer.stopWebServer2(pApplicationContext);
    }

  /*HOSTED FILE METHODS*/
    /*
     * PUBLIC_METHOD::
     * Use the putHostedFile method to make a file available through the web server
     *
     * PARAMETERS::
     * pFilename - Name of the file, including extension (ex. "filename.mp4"). This should be the name of the file
     * 				that will be sent to Play-Fi in the play(...) command
     *
     * pHostedFilepath - Complete path of the file, from the root to the filename (including extension)
     *
     * RETURNS::
     * void
     */
    public void putHostedFile(String pFilename, String pHostedFilepath) {
        // A filename already present is overwritten. The key must match the request path without
        // its leading slash, e.g. "hello.mp3" for "/hello.mp3".
        webServer.putHostedFile(pFilename, pHostedFilepath);
    }

    /*
     * PUBLIC_METHOD::
     * Use the removeHostedFile method to remove a file made available through the web server
     *
     * PARAMETERS::
     * pFilename - Name of the file, including extension (ex. "filename.mp3"). This should be the name of the file
     * that will be sent to Play-Fi in the play(...) command
     *
     * RETURNS::
     * void
     */
    public void removeHostedFile(String pFilename) {
        webServer.removeHostedFile(pFilename);
    }

    /*
     * PUBLIC_METHOD::
     * Use the getHostAddress method to get the common URL prefix used when sending
     * URLs to Play-Fi.
     *
     * Ex.
     * 	If your local ip address is "192.168.1.16" and the web server is currently hosting on port 48147,
     * 	then the port number to access your hosted files would be 48147.
     * 	This would cause this method to return "http://192.168.1.16:48147/".
     * 	A hosted audio file named "hello.mp3" would then have a URL of "http://192.168.1.16:48147/hello.mp3".
     * 	This URL is what would be sent to Play-Fi in the play(...) command
     *
     * RETURNS::
     * String if the address is available, null otherwise
     */
    public String getHostAddress() {
        // The port is whatever the server thread last recorded, and is 0 before any thread has
        // bound. A call made immediately after startWebServer can therefore return port 0.
        return webServer.getHostAddress();
    }

    /*
     * PUBLIC__METHOD::
     * outputLogOfHostedFiles outputs a warning log entry
     * containing the host address and path of all files it is currently hosting
     *
     * PARAMETERS::
     * none
     */
    public void logHostedFiles() {
        webServer.logHostedFiles();
    }
}
