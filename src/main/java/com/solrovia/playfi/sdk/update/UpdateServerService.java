/*
 * Serves one firmware file from the app's assets over HTTP on port 8080 while the update runs.
 * Each start command picks the file from the intent, shuts down any previous server and binds a
 * new socket. It then starts a thread that answers one request per connection until that socket
 * closes. The thread marks the update server as running in UpdateManager2 once it starts, and
 * stopServer clears that flag before closing. onDestroy stops the server.
 */
package com.solrovia.playfi.sdk.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.impl.DefaultBHttpServerConnection;
import cz.msebera.android.httpclient.impl.NoConnectionReuseStrategy;
import cz.msebera.android.httpclient.impl.DefaultHttpResponseFactory;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.protocol.HttpRequestHandler;
import cz.msebera.android.httpclient.protocol.HttpService;
import cz.msebera.android.httpclient.protocol.ImmutableHttpProcessor;
import cz.msebera.android.httpclient.protocol.ResponseConnControl;
import cz.msebera.android.httpclient.protocol.ResponseContent;
import cz.msebera.android.httpclient.protocol.ResponseDate;
import cz.msebera.android.httpclient.protocol.UriHttpRequestHandlerMapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The phone's update server: serves the firmware file of the update step (extra
 * "playfi.extra.updateType": 0 the update, 1 the prerequisite update, 2 the recovery) from the
 * app's assets at http://phone:8080/update/playcast.zip, for the speaker to fetch.
 */
public class UpdateServerService extends Service {

    /**
     * Indexed by the update-type extra, so the extra must be 0, 1 or 2; the chosen asset is served
     * under the same URL path whatever its name.
     */
    private static final String[] FILES = {"playcast.zip", "playcast_prerequisite.zip", "playcast_recovery.zip"};

    private ServerSocket serverSocket;
    private Thread serverThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls back to index 0, the normal update file.
        final String file = FILES[intent == null ? 0 : intent.getIntExtra("playfi.extra.updateType", 0)];
        // Closes the previous step's server first so that this bind can take port 8080 again.
        stopServer();
        try {
            serverSocket = new ServerSocket();
            // Must be set before bind; it lets the port be bound again while the old socket's
            // connections are still closing.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(8080));
        } catch (IOException e) {
            UpdateLogger.exception("sdk - update", "UpdateServerService - cannot listen on 8080", e);
            // No thread starts without a socket, and the running flag stays false as stopServer
            // left it.
            return START_NOT_STICKY;
        }
        // The thread keeps its own socket in this final copy, so a later start that replaces
        // serverSocket does not change which socket this loop watches.
        final ServerSocket socket = serverSocket;
        final UriHttpRequestHandlerMapper handlers = new UriHttpRequestHandlerMapper();
        handlers.register("/update/playcast.zip", new HttpRequestHandler() {
            @Override
            public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
                // The asset is opened anew for each request, so every fetch reads the file from
                // its start.
                response.setEntity(new InputStreamEntity(getAssets().open(file)));
            }
        });
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpService service = new HttpService(new ImmutableHttpProcessor(new ResponseDate(), new ResponseContent(),
                        new ResponseConnControl()), new NoConnectionReuseStrategy(), new DefaultHttpResponseFactory(), handlers);
                UpdateManager2.getInstance().setUpdateServerRunning(true);
                // Closing the socket makes accept throw; the exception is logged, and the loop
                // then sees the closed socket and ends.
                while (!socket.isClosed()) {
                    // try-with-resources closes the client after its single request, which matches
                    // NoConnectionReuseStrategy, so each fetch uses its own connection.
                    try (Socket client = socket.accept()) {
                        DefaultBHttpServerConnection connection = new DefaultBHttpServerConnection(8192);
                        connection.bind(client);
                        // An error in one request is logged, and the loop goes on to the next
                        // connection.
                        service.handleRequest(connection, new BasicHttpContext());
                    } catch (Exception e) {
                        UpdateLogger.warn("sdk - update", "UpdateServerService - " + e);
                    }
                }
            }
        });
        serverThread.start();
        return START_NOT_STICKY;
    }

    private void stopServer() {
        // Cleared before closing, so the flag is already false while the old server shuts down.
        UpdateManager2.getInstance().setUpdateServerRunning(false);
        if (serverSocket != null) {
            try {
                serverSocket.close();
                // the port is free only once the server's thread has left accept, so the next step's server can take it
                if (serverThread != null) serverThread.join(2000);
            } catch (IOException | InterruptedException e) {
                UpdateLogger.warn("sdk - update", "UpdateServerService - " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Frees port 8080 and clears the running flag when the service ends.
        stopServer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients start this service with intents and cannot bind to it.
        return null;
    }
}
