package com.solrovia.playfi.sdk.webserver;

import cz.msebera.android.httpclient.impl.DefaultBHttpServerConnection;
import cz.msebera.android.httpclient.impl.DefaultHttpResponseFactory;
import cz.msebera.android.httpclient.impl.NoConnectionReuseStrategy;
import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpService;
import cz.msebera.android.httpclient.protocol.ImmutableHttpProcessor;
import cz.msebera.android.httpclient.protocol.ResponseConnControl;
import cz.msebera.android.httpclient.protocol.ResponseContent;
import cz.msebera.android.httpclient.protocol.ResponseDate;
import cz.msebera.android.httpclient.protocol.ResponseServer;
import cz.msebera.android.httpclient.protocol.UriHttpRequestHandlerMapper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * WebServerThread
 *
 * Implements the mechanism for handling incoming requests to use hosted files while also
 * running in its own thread.
 */
class WebServerThread extends Thread {
    /**
     * Each instance serves a single start. Requests are handled one at a time on this thread, so a
     * long transfer delays the next accept.
     */
    private volatile ServerSocket serverSocket;
    private HttpService httpService;
    private BasicHttpContext httpContext;
    /**
     * Set by startServer2 before start() and cleared by stopServer2 from another thread. The loop
     * checks it once per pass.
     */
    private volatile boolean running;

  /*CONSTRUCTOR_METHODS*/
    /*
     * PACKAGE_PROTECTED__METHOD::
     * The constructor for the thread
     */
    WebServerThread() {
        WebServerLogger.logVerbose("PlayFiWebServerSDK::WebServer", "WebServer()");

        // Set up the HTTP protocol processor
        ImmutableHttpProcessor httpproc = new ImmutableHttpProcessor(

                new ResponseDate(),
                new ResponseServer(),
                new ResponseContent(),
                new ResponseConnControl()

        );

        // Set up the HTTP context
        httpContext = new BasicHttpContext();

        // Set up request handlers
        UriHttpRequestHandlerMapper reqistry = new UriHttpRequestHandlerMapper();
        // The "*" pattern sends every path to the same handler, which resolves the path through
        // hostedFiles.
        reqistry.register( "*", new WebServerRequestHandler() );

        // Set up the HTTP service
        httpService = new HttpService(
                httpproc,
                new NoConnectionReuseStrategy(),
                new DefaultHttpResponseFactory(),
                reqistry );
    }

  /*THREAD METHODS*/
    /*
     * PACKAGE_PROTECTED__METHOD::
     * Implementation of the Thread's run method.  This is the setup and main run of the web server.
     */
    @Override
    public void run() {
        WebServerLogger.logVerbose("PlayFiWebServerSDK::WebServer", "WebServer - run()");

        // This thread was created without a Runnable, so Thread.run does nothing here.
        super.run();

        try {
            // Port 0 lets the system choose a free port, so the port changes on every start.
            serverSocket = new ServerSocket(0);
            serverSocket.setReuseAddress(true);
            int port = serverSocket.getLocalPort();

            WebServerLogger.logVerbose("PlayFiWebServerSDK::WebServer", "WebServer - local port: " + port);
            WebServerSingleton vWebServerSingleton = WebServerSingleton.getInstance();
            // Published before the first accept, so getHostAddress can build URLs while the thread
            // is waiting.
            vWebServerSingleton.setPort(port);

            // stopServer2 also closes the socket, so a blocked accept throws and the loop
            // re-checks the flag.
            while (running) {
                try {
                    // Set up incoming HTTP connection
                    WebServerLogger.logVerbose("PlayFiWebServerSDK::WebServer", "mServerSocket.accept()");
                    Socket socket = serverSocket.accept();

                    WebServerLogger.logVerbose("PlayFiWebServerSDK::WebServer", "serverConnection.bind( socket )");
                    DefaultBHttpServerConnection serverConnection =
                            new DefaultBHttpServerConnection( 8192 );

                    try {
                        serverConnection.bind( socket );

                        // Handle the request on this thread
                        WebServerLogger.logVerbose("PlayFiWebServerSDK::WebServer", "mHttpService.handleRequest( serverConnection, mHttpContext )");
                        httpService.handleRequest( serverConnection, httpContext );
                    } finally {
                        serverConnection.close();
                        socket.close();
                    }

                } catch (HttpException expMsg) {
                    // Per-connection failures are logged and the loop continues with the next
                    // accept.
                    WebServerLogger.logError("PlayFiWebServerSDK::WebServer", "HttpException caught", expMsg);
                } catch (IOException exception) {
                    WebServerLogger.logError("PlayFiWebServerSDK::WebServer", "IOException caught", exception);
                }
            }

            // Reached only once running is false. Closing an already closed socket has no effect.
            serverSocket.close();

        } catch (IOException exception) {
            // A bind failure ends the thread without recording a new port.
            WebServerLogger.logError("PlayFiWebServerSDK::WebServer", "IOException caught", exception);
        }

        // reset to false
        running = false;
    }

  /*SERVER CONTROL METHODS*/
    /*
     * PACKAGE_PROTECTED__METHOD::
     * Begins execution of the server thread
     */
    synchronized void startServer2 () {
        WebServerLogger.logVerbose("PlayFiWebServerSDK::WebServer", "WebServer - startServer()");

        running = true;
        // Thread.start throws IllegalThreadStateException on a second call, so a stopped instance
        // cannot be restarted.
        this.start();
    }

    /*
     * PACKAGE_PROTECTED__METHOD::
     * Stops the execution of the server thread, closing the server socket if it has been set
     */
    synchronized void stopServer2 () {
        WebServerLogger.logVerbose("PlayFiWebServerSDK::WebServer", "WebServer - stopServer()");

        // Closing the socket is what unblocks a waiting accept. If the socket is not bound yet,
        // the flag alone makes the thread skip the loop once it binds.
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
