package com.solrovia.playfi.sdk.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;

/**
 * The AnnouncementListener class is the class that listens for and parses the announce messages.
 *
 */
class AnnouncementListenerThread implements Runnable {
    /** the connection accepted from a speaker. */
    private Socket clientSocket;

    /** this is the buffered reader that will read responses from the speakers. */
    private BufferedReader reader;
    /** a count that keeps track of the number of times the reader wasnt ready when a client socket was available to read from. */
    private int notReadyCount;
    /** the singleton reference. */
    private PlayerSingleton controller;
    /** the log tag. */
    private final String logTag = "sdk.announcementprotocol";
    /** the prefix used for all log messages of this class. */
    private final String logPrefix = "AnnouncementListenerThread - ";
    /** the creation time, appended to the log tag. */
    private final long startTime;
    /** the incoming XML message parser. */
    private SSLSocketJNI messageParser;
    /** whether or not the thread should terminate. */
    private volatile boolean terminated;
    /** a string holding the current incoming XML 'message'.*/
    private String pendingMessage;
    /** the number of packets read.*/
    private int packetCount;
    /**listener port */
    private int listenPort;
    /** the local server socket that accepts connections from the speakers. */
    private ServerSocket serverSocket;

    /**
     * the constructor.
     */
    AnnouncementListenerThread() {
        startTime = System.currentTimeMillis();
        Logger.warning(logTag + " " + startTime, logPrefix + "AnnouncementListenerThread() constructor...");
        controller = PlayerSingleton.getInstance();
        messageParser = new SSLSocketJNI();
        terminated = false;
        pendingMessage = "";
        packetCount = 0;
    }

    /**
     * Accepts connections and reads announcement responses until the thread is terminated.
     */
    @Override
    public void run() {
        Logger.warning(logTag + " " + startTime, logPrefix + "AnnouncementListenerThread()::run()...");
        controller.markAnnouncementReceived();
        while (!terminated) {
            listenOnce();
            controller.setAnnouncementActive(false);
        }

        Logger.warning(logTag + " " + startTime, logPrefix + "- about to be terminated so, closing mLocalServerListeningSocket!");

        // close the reader if it's open
        closeReader();

        // close the communication socket socket if it's open
        closeClientSocket();

        // close the local server listening socket if it's open.
        closeServerSocket();

        Logger.warning(logTag + " " + startTime, logPrefix + "- TERMINATED!");
    }

    /** Create server socket, accept a connection and read the messages sent over it. */
    private void listenOnce() {
        if (serverSocket == null) {
            //Create server socket, or sleep for 1 second if it's not created
            if (!createServerSocket()) {
                try {
                    // wait for one second before starting the loop again if the mLocalServerListeningSocket wasn't
                    // created successfully.
                    Thread.sleep(1000);
                } catch (InterruptedException interruptException) {
                    Logger.error(logTag + " " + startTime, logPrefix + "InterruptedException (0) when trying to Thread.sleep in the AnnouncementListener",
                        interruptException);
                }
                return;
            }
        }

        acceptConnection();

        if (clientSocket == null) {
            Logger.warning(logTag + " " + startTime, logPrefix + "in receiveBroadcastPulseResponses()... mCommunications socket is now null!?!");
            return;
        }

        if (reader == null) {
            try {
                reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()), 32768);
                Logger.warning(logTag + " " + startTime, logPrefix + "just read packet from IP address: " + clientSocket.getInetAddress().getHostAddress());
            } catch (IOException ioException) {
                Logger.error(logTag + " " + startTime, logPrefix + "run()-new BufferedReader() failed - " + ioException.getMessage());
                return;
            } catch (NullPointerException nullException) {
                Logger.error(logTag + " " + startTime, logPrefix + "run()-new BufferedReader() failed - due to a NullPointerException" + nullException.getMessage());
                return;
            }
        }

        readPendingMessages();

        if (controller == null) {
            Logger.error(logTag + " " + startTime, logPrefix + "in receiveBroadcastPulseResponses()... mSingleton became null!?!");
        }
    }

    private void readPendingMessages() {
        try {
            if (reader == null) {
                Logger.error(logTag + " " + startTime, logPrefix + "mBufferedReaderFromClient is null!!  It shouldn't be!");
                return;
            }

            if (reader.ready()) {
                String stringToParseForAnnounce = "";
                Logger.warning(logTag + " " + startTime, logPrefix + "YES!... it's ready!!... Listening port: " + listenPort);

                String lineToRead = reader.readLine();
                notReadyCount = 0; // reset the counter up here because obviously, the reader is ready.
                while (lineToRead != null) {
                    stringToParseForAnnounce += lineToRead;
                    if (stringToParseForAnnounce.length() < 1) {
                        Logger.warning(logTag + " " + startTime,
                            logPrefix + "the string received from the speaker was null...."
                            + " probably shouldn't see this unless the socket was just started or something...");
                        break;
                    }

                    pendingMessage = stringToParseForAnnounce;
                    while(pendingMessage.length() > 0) {

                        Logger.debug(logTag + " " + startTime, logPrefix + "in 'listenForAnAnnouncePulseResponse()... lineToRead != null && mBufferForBytesFromTCPAsAString.length() > 0 - it's: " + pendingMessage.length());

                        if(!messageParser.checkCompleteMessage(pendingMessage)) {
                            //force break out
                            pendingMessage = "";
                            lineToRead = null;
                            continue;
                        }

                        String theXmlPacketToParse;
                        theXmlPacketToParse = pendingMessage;
                        pendingMessage = "";

                        if (theXmlPacketToParse.length() == 0) {
                            Logger.error(logTag + " " + startTime, logPrefix + "theXmlPacketToParse.length() == 0 ... but, probably shouldn't ever be!");
                        }

                        // parse the connection response message and retrieve the network information
                        NetworkInformation networkInfo = messageParser.parse(theXmlPacketToParse);
                        if (networkInfo == null) {
                            Logger.error(logTag + " " + startTime, logPrefix + "THERE WAS AN ERROR in parseAnnounceResponseMessage()... FIX THIS!!");
                            continue;
                        }

                        controller.markAnnouncementReceived();
                        // tell the player singleton to parse the announce message too
                        controller.processAnnouncement(networkInfo, false);

                        if (controller.getState(0) == ControllerConstants.ConnectionState.SEARCHING_FOR_PLAYFI_DEVICES_STATE) {
                            controller.setState(ControllerConstants.ConnectionState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, 0);
                        }
                        controller.postEvent(ControllerEvent.FOUND_DEVICES, null, 0);

                    }

                    lineToRead = null;
                }

                // done reading, close the reader and client socket
                closeReader();
                closeClientSocket();
                packetCount++;
            } else {
                // don't close reader and client socket yet, wait until it's not ready a certain amount of times first.
                if (notReadyCount++ >= 10000) {
                    Logger.error(logTag + " " + startTime, logPrefix + "mNotReadyCounter passed threshold! Closing reader and socket!");
                    notReadyCount = 0; // reset the counter first
                    closeReader(); // close the reader
                    closeClientSocket(); // close the client socket
                }
            }
        } catch (IOException ioException) {
            Logger.error(logTag + " " + startTime, logPrefix + "IOException error..." + ioException);
            closeReader();
            closeClientSocket();
        }
    }

    private void acceptConnection() {
        if (serverSocket != null) {
            try {
                // make the listen command call to this socket
                if(clientSocket == null) {
                    Logger.verbose(logTag + " " + startTime, logPrefix + "about to call mLocalServerListeningSocket.accept()");

                    clientSocket = serverSocket.accept();

                    controller.setAnnouncementActive(true);
                    controller.onConnectionAccepted();

                    // read timeout of 10 seconds on the accepted connection
                    clientSocket.setSoTimeout(10000);
                    // now set the re-use so if it's already in use it will be reused momentarily
                    clientSocket.setReuseAddress(true);
                }
            } catch (SecurityException securityException) {
                Logger.error(logTag + " " + startTime, logPrefix + "run()-mLocalServerListeningSocket.accept() failed with an SecurityException - "
                    + securityException.getMessage());
            } catch (SocketTimeoutException socketTimeoutException) {
                Logger.error(logTag + " " + startTime, logPrefix + "run()-mLocalServerListeningSocket.accept() failed with an SocketTimeoutException - "
                    + socketTimeoutException.getMessage());
            } catch (IllegalBlockingModeException blockingModeException) {
                Logger.error(logTag + " " + startTime, logPrefix + "run()-mLocalServerListeningSocket.accept() failed with an IllegalBlockingModeException - "
                    + blockingModeException.getMessage());
            } catch (IOException ioException) {
                Logger.error(logTag + " " + startTime, logPrefix + "run()-mLocalServerListeningSocket.accept() failed with an IOException - "
                    + ioException.getMessage());
            } catch (NullPointerException nullException) {
                Logger.error(logTag + " " + startTime, logPrefix + "run()-mLocalServerListeningSocket.accept() failed due to a NullPointerException"
                    + ", Socket [" + clientSocket + "]");
            }
        } else {
            Logger.error(logTag + " " + startTime, logPrefix + "The mLocalServerListeningSocket should never ever be null!!");
        }
    }

    private boolean createServerSocket() {
        // try the default port first, then up to 100 fallback ports counting down from 10100.
        // if successful (no exception was thrown), return. if there was a failure, close the socket and increment the count.
        for (int counter = -1; counter < 100; counter++) {
            boolean successful = false;
            try {
                int tempPort = 0;

                if (counter == -1) {
                    tempPort = 10109;
                    Logger.debug(logTag + " " + startTime, logPrefix + "createTheLocalServerSocket()"
                        + " (creating a *LOCAL* (I am the server) TCP server socket on port " + tempPort + ")");
                } else {
                    tempPort = 10100 - counter;
                    Logger.info(logTag + " " + startTime,
                        logPrefix + "ANNOUNCE_RESPONSE_LISTENER_PORT 10109 failed!"
                            + " Trying port: " + tempPort);
                }

                // create the server socket on the chosen port
                listenPort = tempPort;
                Logger.warning(logTag + " " + startTime, logPrefix + "Using " + tempPort + " for ServerSocket port!!");
                serverSocket = new ServerSocket(tempPort);

                // now set the re-use so if it's already in use it will be reused momentarily
                serverSocket.setReuseAddress(true);
                controller.setListenPort(tempPort);
                successful = true; // we made it past the socket creation.. great.. in that case mark the bool to true and break out.
            } catch (IOException ioException) {
                Logger.error(logTag + " " + startTime,
                    logPrefix + "run()-new ServerSocket() failed - not sure why but, going to close the socket to try to allow it to be created.. Error = "
                    + ioException.getMessage());

                // if this last attempt didn't work to create the server socket, close it if it's open.
                try {
                    if (serverSocket != null && !serverSocket.isClosed()) {
                        serverSocket.close();
                    }
                } catch (IOException io2) {
                    Logger.error(logTag + " " + startTime, logPrefix + "couldn't close the socket (2). Error =" + io2);
                }
            }

            if (successful) {
                // if the socket was created and listening successfully, exit the loop.
                return true;
            }
        }

        serverSocket = null;
        return false;
    }

    /**
     * Closes the BufferedReader instance variable from any ports receiving data from the gateways.
     */
    private void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ioException) {
                Logger.error(logTag + " " + startTime, logPrefix + "error closing the mBufferedReaderFromClient... error = " + ioException);
            }
            reader = null;
        }
    }

    /**
     * Closes the mCommunicationsSocket if it's open.
     */
    private void closeClientSocket() {
        if (clientSocket != null) {
            if (!clientSocket.isClosed()) {
                try {
                    clientSocket.close();
                } catch (IOException exception) {
                    Logger.error(logTag + " " + startTime, logPrefix + "error closing the mCommunicationsSocket... error = " + exception);
                }
            }
            clientSocket = null;
        }
    }

    /**
     * Closes the LocalServerListeningSocket if it's open.
     */
    private void closeServerSocket() {
        if (serverSocket != null && !serverSocket.isClosed()) {
            try {
                Logger.warning(logTag + " " + startTime, logPrefix + "about to close the localserverlistening socket!");
                serverSocket.close();
                Logger.warning(logTag + " " + startTime,
                    logPrefix + "localserverlistening socket was successfully closed! (i.e. mLocalServerListeningSocket.close() returned)");
            } catch (IOException exception) {
                Logger.error(logTag + " " + startTime, logPrefix + "error closing the mLocalServerListeningSocket... error = " + exception);
            }
        }
    }

    /**
     * Closes the sockets and tells the thread to stop.
     */
    void terminate2() {
        controller.setAnnouncementActive(false);

        // close the socket if it's open so we don't leak sockets.
        Logger.debug(logTag + " " + startTime, logPrefix + "terminate() - call 'closeTheSocket'...");
        closeClientSocket();
        Logger.debug(logTag + " " + startTime, logPrefix + "terminate() - call 'closeTheServerSocket'...");
        closeServerSocket();

        Logger.debug(logTag + " " + startTime, logPrefix + "terminate() - about to kill the thread by setting mKillTheThread = true");
        terminated = true;
    }
}
