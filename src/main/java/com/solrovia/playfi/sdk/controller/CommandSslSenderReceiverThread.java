/*
 * Keeps one zone's command connection to a primary speaker alive: it reads messages from the SSL
 * socket, sends each one by command type to the shared PlayerSingleton and the PublicPlayer, and
 * sends commands back over the same socket. run() polls every 100 ms. While the zone is in
 * ATTEMPTING_TO_PAIR_STATE it makes up to 20 reads waiting for pairing; in the two search states
 * it reads nothing; in any other state it handles at most one message per pass. connectToPrimary
 * and pairWithPrimarySpeaker open the socket and send the pairing request, and a granted
 * PAIRING_RESPONSE starts the keep-alive thread once. Track data is streamed as TRACK_DATA_REQUEST
 * messages arrive, using first/second chunk flags that METADATA_REQUEST and track seeks re-arm.
 * terminate3 and handleTerminateResponse set terminateRequested, which ends both run() and the
 * keep-alive loop, and run() then closes the sockets and streams.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

class CommandSslSenderReceiverThread implements Runnable {

    /**
     * run() closes this stream and sets it to null after its loop ends, in its own try block so a
     * failure here does not stop the other closes.
     */
    private DataOutputStream writer;
    /**
     * Closed at the end of run() and printed in the read-error log when receiving throws a
     * NullPointerException.
     */
    private BufferedReader reader;
    /**
     * Sequence number sent with each track data ack, used and then incremented in the
     * TRACK_DATA_ACK branch. It starts at 0 and goes back to 0 after each METADATA_RESPONSE, so
     * acks for a track are numbered 0, 1, 2 and so on.
     */
    private int ackSequence;
    private final String logTag = "sdk.commandsenderreceiver";
    private final String logPrefix = "CommandSSLSenderReceiverThread - ";
    /**
     * InputType passed to the most recent pairWithPrimarySpeaker call; null before any pairing.
     * When it is UPDATE, TRACK_DATA_REQUEST messages are ignored.
     */
    private InputType pairingPurpose;
    /**
     * One of three conditions that let a TRACK_CHANGED_COMMAND be sent. The constructor sets it
     * true so the first track change can go out before any ack. Each TRACK_DATA_ACK that reaches
     * the socket call sets it true, and a sent track change clears it.
     */
    private boolean trackChangedAckSent;
    /**
     * Set true together with trackChangedAckSent each time a track data ack is sent.
     */
    private boolean awaitingTrackChangedSend;
    /**
     * Makes sure the keep-alive thread starts only once per instance, even if pairing is granted
     * again on the same object.
     */
    private boolean keepAliveStarted;

    /**
     * Reads at most one message and handles it. Field 0 of the parsed message is the numeric
     * command code; the other fields depend on the command. run() calls this once per pass, or up
     * to 20 times while pairing. The while loop below runs at most once, because the array is set
     * back to null at its end, and PAIRING_RESPONSE leaves the method early by returning.
     */
    private void readAndDispatchCommands() {
        // A null socket means connectToPrimary has not run, failed and cleared it, or run() has
        // already shut down. The method only logs in that case.
        if (clientSslSocket != null) {
            try {
                // When ready returns false nothing is read and the method returns, so a pass with
                // no pending message costs only this check.
                if (clientSslSocket.ready(zoneId)) {
                    try {
                        String[] stringArrayToParse = null;

                        try {
                            // A null result skips the dispatch loop, so no command is handled on
                            // this pass.
                            stringArrayToParse = clientSslSocket.receiveParsedMessage(zoneId);
                            if (stringArrayToParse != null) {
                                try {
                                    // A non-numeric code sets NO_COMMAND, which has no case in the
                                    // switch, so the message goes to the default branch and is
                                    // logged as unknown. For example, a first field of "x7" gives
                                    // that result.
                                    currentCommand = clientSslSocket.getCommandType(Integer.parseInt(stringArrayToParse[0]));
                                } catch (NumberFormatException nfe) {
                                    Logger.error(logTag, zoneId + logPrefix + "NumberFormatException!", nfe);
                                    currentCommand = CommandType.NO_COMMAND;
                                }
                            } // End of if
                        } // End of try block
                        catch (NullPointerException npe) {
                            // If receiveParsedMessage threw, the array is still null and nothing
                            // is dispatched. If getCommandType threw, the array is set and
                            // currentCommand keeps whatever value it had before.
                            Logger.error(logTag, zoneId + logPrefix +
                                    "NullPointerException when trying to read!!! mbCurrentConnectionIsOpenSSL: " + this.sslEnabled +
                                    ", mClientSSLSocket: " + clientSslSocket +
                                    ", mBufferedReaderFromServer: " + reader, npe);
                        } // End of catch block
                        // The body runs once per call, because the array is cleared at the end of
                        // each pass.
                        while (stringArrayToParse != null) {
                            // Keep-alive pulses are logged under their own tag along with field 1,
                            // which keeps them apart from the other command logs.
                            if (currentCommand != CommandType.KEEP_ALIVE_PULSE_FROM_GATEWAY) {
                                Logger.debug(logTag, zoneId + logPrefix + currentCommand);
                            }
                            else {
                                Logger.debug("sdk.keepalive", zoneId + logPrefix + currentCommand + ":" + stringArrayToParse[1]);
                            }

                            // protocol is created in the constructor. A null value here only
                            // produces a log line, and dispatch goes on.
                            if (protocol == null)
                                Logger.error(logTag, zoneId + logPrefix + "mProtocolJNI is null... but, it shouldn't ever be!!");

                            try {
                                // Only the announcement case assigns this.
                                NetworkInformation networkInformation = null;

                                // Only NullPointerException is caught around the dispatch. Other
                                // runtime exceptions are not caught in this method or in run().
                                // That includes an index past the end of a message with too few
                                // fields.
                                switch (currentCommand) {
                                    // Fields: [1] result, [2] remote audio port, [3] latency, and
                                    // an optional [4] status. The paired time is recorded before
                                    // the result is checked; handleTerminateResponse later uses it
                                    // to work out how many seconds the zone was active.
                                    case PAIRING_RESPONSE:
                                        playerSingleton.setPairedTime(System.currentTimeMillis(), zoneId);
                                        // These three logs index fields 1 to 3 before any length
                                        // check, so a response with fewer than four fields throws
                                        // before the result is examined.
                                        Logger.debug(logTag, zoneId + logPrefix + "Received a pairing response!.... mErrorString(2) == " +
                                                stringArrayToParse[1]);
                                        Logger.debug(logTag, zoneId + logPrefix + "Received a pairing response!.... mInfoString2(2) == " +
                                                stringArrayToParse[2]);
                                        Logger.debug(logTag, zoneId + logPrefix + "Received a pairing response!.... latency(2) == " +
                                                stringArrayToParse[3]);
                                        // Only "granted", in any letter case, counts as success.
                                        // Any other value just clears reconnecting.
                                        if (stringArrayToParse[1].equalsIgnoreCase("granted")) {
                                            String statusString = null;
                                            // A response with exactly four fields leaves the
                                            // status null. A null status is what allows the
                                            // audio-source switch command further down.
                                            if (stringArrayToParse.length >= 5)
                                                statusString = stringArrayToParse[4];
                                            playerSingleton.setPairingStatus(statusString);

                                            // Clearing this lets reconnectToPreviousSpeaker start
                                            // another attempt later.
                                            reconnecting = false;
                                            if (publicPlayer != null) {
                                                publicPlayer.setWaitingForMetadata(false, zoneId);
                                            }

                                            // Field 2 is the port the speaker gives for audio, and
                                            // it is stored on the singleton below.
                                            String remotePortString = stringArrayToParse[2];
                                            String latency = stringArrayToParse[3];
                                            Logger.info(logTag, zoneId + logPrefix + "Our remotePortString is " + remotePortString);
                                            // If parsing fails, the port stays -1 and -1 is still
                                            // stored. For example, "abc" logs the error and
                                            // setRemotePort receives -1.
                                            int nRemotePortInteger = -1;
                                            try {
                                                nRemotePortInteger = Integer.parseInt(remotePortString);
                                                // The latency is parsed only so that a bad value
                                                // reaches the error log. The parsed number is not
                                                // kept.
                                                Integer.parseInt(latency);
                                            } catch (Exception e) {
                                                Logger.error(logTag, zoneId + logPrefix + "Failed to parseInt, error is " + e);
                                            }
                                            Logger.debug(logTag, zoneId + logPrefix + "Parsed Remote Port Integer - " + nRemotePortInteger);

                                            playerSingleton.setRemotePort(nRemotePortInteger, zoneId);
                                            // paired only now that the audio port is known, so a play at once finds it
                                            playerSingleton.setSystemState(ControllerConstants.ConnectionState.PAIRED_NOT_STREAMING_STATE, zoneId);
                                            // Re-sends the zone's stored volume to the newly
                                            // paired speaker.
                                            playerSingleton.setVolume(playerSingleton.getZone(zoneId).getVolume(), zoneId);
                                            // start of setting up our track
                                            playerSingleton.prepareTrack(zoneId);
                                            playerSingleton.openStream(playerSingleton.getStreamAddress(zoneId), playerSingleton.getStreamPort(zoneId), zoneId);

                                            // The audio-source command goes out only when the
                                            // response had no status field and this zone is not
                                            // the rear-channel zone. If the Bluetooth state is 1
                                            // it becomes 2 and the Bluetooth switch is sent; every
                                            // other value sends the Wi-Fi switch. The announcement
                                            // case moves state 2 back to 0 when the primary
                                            // disappears.
                                            if (statusString == null && zoneId != playerSingleton.getZoneId(ControllerEnums.ZoneType.REAR_CHANNEL_ZONE)) {
                                                if (playerSingleton.getBluetoothState() == 1) {
                                                    playerSingleton.setBluetoothState(2);
                                                    sendCommand(CommandType.SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY, 0, null, null, null);
                                                } else {
                                                    sendCommand(CommandType.SWITCH_TO_WIFI_AUDIO_TO_GATEWAY, 0, null, null, null);
                                                    Logger.debug(logTag, "<acme-sdk>---- SWITCH_TO_WIFI_AUDIO_TO_GATEWAY");

                                                }
                                            }

                                            // Pairing succeeded, so start the keep alive thread,
                                            // once a connection
                                            if (!keepAliveStarted) {
                                                // The flag is set before the thread starts, so a
                                                // second granted response on this instance finds it
                                                // true and starts no second keep-alive loop.
                                                keepAliveStarted = true;
                                                new Thread(keepAliveRunnable).start();
                                            }
                                        } else {
                                            // A refused pairing only clears reconnecting. The
                                            // system state is left for run()'s retry loop to
                                            // handle.
                                            reconnecting = false;
                                        }
                                        // This return also skips the reset of currentCommand.
                                        return;
                                    // The order of steps is: ignore the request during an UPDATE
                                    // pairing; ignore it while a track change is waiting for
                                    // metadata; wait until the player is idle; send a zero ack if
                                    // all data is done; stop if the request was deferred;
                                    // otherwise send a chunk according to the first/second chunk
                                    // flags.
                                    case TRACK_DATA_REQUEST:
                                        Logger.debug(logTag, zoneId + logPrefix + "Got a track data request!");
                                        // During an UPDATE pairing, requests are dropped without
                                        // any ack and without changing player state.
                                        if (pairingPurpose != null) {
                                            if (pairingPurpose == InputType.UPDATE) {
                                                Logger.warning(logTag, "Ignoring track data request during update! This should be fixed in Caprica!");
                                                break;
                                            }
                                        }
                                        Logger.info(logTag, "track_data_request 1...");
                                        if (publicPlayer != null) {
                                            // After TRACK_CHANGED_COMMAND, requests are dropped
                                            // until METADATA_REQUEST clears this flag on the
                                            // player.
                                            if (publicPlayer.getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(zoneId)) {
                                                break;
                                            }
                                        }
                                        Logger.info(logTag, "track_data_request 2...");
                                        if (publicPlayer != null) {
                                            Logger.info(logTag, "track_data_request 3...");
                                            boolean waitingOnStreamDataOrSeekTo = false;
                                            // This loop polls the player's flags without sleeping,
                                            // holding up this reading thread until all three flags
                                            // are false. The one other way out is the break below,
                                            // which is taken while a request is being handled but
                                            // transcoding has completed or all data has been sent.
                                            while (publicPlayer.isCurrentlyHandlingTrackDataRequest(zoneId) ||
                                                    publicPlayer.isInStreamData(zoneId) ||
                                                    publicPlayer.isInSeekTo(zoneId)) {
                                                // log why we are waiting only once, then keep waiting
                                                if (waitingOnStreamDataOrSeekTo == false) {
                                                    Logger.info(logTag, "track_data_request 5...");
                                                    if (publicPlayer.isCurrentlyHandlingTrackDataRequest(zoneId)) {
                                                        Logger.info(logTag, "track_data_request 6...");
                                                        if (publicPlayer.getTranscodingCompleted(zoneId) ||
                                                                publicPlayer.getAlreadySentAllTheData(zoneId)) {
                                                            Logger.info(logTag, "track_data_request 7...");
                                                            // This break leaves only the while loop, not the
                                                            // switch. Control goes on to the check below, which
                                                            // then sends the zero ack because one of the two
                                                            // finished flags is true.
                                                            break;
                                                        }
                                                        else {
                                                            Logger.warning(logTag, zoneId + logPrefix + "waiting until we can handle the track data request because we're currently busy handling one... ");
                                                            waitingOnStreamDataOrSeekTo = true;
                                                        }
                                                    } else if (publicPlayer.isInStreamData(zoneId)) {
                                                        Logger.info(logTag, "track_data_request 8...");
                                                        Logger.warning(logTag, zoneId + logPrefix + "waiting until we can handle the track data request because we're currently busy in a streamData() call...");
                                                        waitingOnStreamDataOrSeekTo = true;
                                                    } else {
                                                        Logger.info(logTag, "track_data_request 9...");
                                                        Logger.warning(logTag, zoneId + logPrefix + "waiting until we can handle the track data request because we're currently busy in a seekTo() call...");
                                                        waitingOnStreamDataOrSeekTo = true;
                                                    }
                                                }
                                            } // END OF WHILE LOOP

                                            Logger.info(logTag, "track_data_request 10...");
                                            // These two flags are read again after the wait. The
                                            // player may have changed them while this thread was
                                            // polling.
                                            boolean mbTranscodingCompleted = publicPlayer.getTranscodingCompleted(zoneId);
                                            boolean mbAlreadySentAllTheData = publicPlayer.getAlreadySentAllTheData(zoneId);
                                            if (mbTranscodingCompleted || mbAlreadySentAllTheData) {
                                                Logger.info(logTag, "track_data_request 11... -> about to send ack with 0(1)..." + "mPublicPlayerSingleton.getTranscodingCompleted()==" + mbTranscodingCompleted + ", mPublicPlayerSingleton.getAlreadySentAllTheData()==" + mbAlreadySentAllTheData);
                                                Logger.warning(logTag, zoneId + logPrefix + "getTranscodingCompleted() returned true OR getAlreadySentAllTheData() returned true.... " +
                                                    "going to send data_ack '0'...");
                                                // The already-sent flag is cleared before the zero
                                                // ack, so the next request for this track can still
                                                // stream.
                                                publicPlayer.setAlreadySentAllTheData(false, zoneId);
                                                // Mode 1 takes the single list element as the
                                                // argument and passes info "0" as the byte count.
                                                // The ack therefore adds 0 to the byte counters and
                                                // uses the next ackSequence value.
                                                ArrayList<String> emptyList = new ArrayList<>();
                                                emptyList.add("");
                                                sendCommand(CommandType.TRACK_DATA_ACK, 1, emptyList, "0", null);
                                                break;
                                            } else {
                                                Logger.info(logTag, "track_data_request 12...");
                                            }
                                            // A request deferred by the logic at the end of this
                                            // case clears the in-stream flag and ends without
                                            // sending. The handling flag is not set, so the wait
                                            // loop will not hold up the next request.
                                            if (publicPlayer.isTrackDataRequestDeferred(zoneId)) {
                                                publicPlayer.setInStreamData(false, zoneId);
                                                break;
                                            } else {
                                                Logger.info(logTag, "track_data_request 13 ********about to setCurrentlyHandling a trackDataRequest to true!!...");
                                                // The handling flag stays set until doSendSslCommand
                                                // clears it after a TRACK_DATA_ACK, or until
                                                // METADATA_REQUEST clears it.
                                                publicPlayer.setCurrentlyHandlingTrackDataRequest(true, zoneId);
                                            }

                                            // First, check if this is our "first or second request"...
                                            if (firstChunkPending) {
                                                Logger.debug(logTag, zoneId + logPrefix + "about to send the first chunk...");
                                                // lastSendTime is also reset whenever a
                                                // TRACK_CHANGED_COMMAND is sent.
                                                lastSendTime = System.currentTimeMillis();

                                                firstChunkPending = false;
                                                // Both flags are updated before sendFirstChunk runs,
                                                // so a re-entrant request would already see the
                                                // second-chunk state.
                                                secondChunkPending = true;
                                                publicPlayer.sendFirstChunk(zoneId);
                                                publicPlayer.setPastFirstChunk(false, zoneId);
                                            } else if (secondChunkPending) {
                                                Logger.debug(logTag, zoneId + logPrefix + "about to send the second chunk...");
                                                secondChunkPending = false;
                                                publicPlayer.setPastFirstChunk(true, zoneId);
                                                publicPlayer.onSecondChunkRequested(zoneId);
                                                if (!publicPlayer.getTranscodingCompleted(zoneId)) {
                                                    publicPlayer.sendNextChunk(zoneId);
                                                } else {
                                                    Logger.info(logTag, "... -> about to send ack with 0(2)...");
                                                    ArrayList<String> emptyList = new ArrayList<>();
                                                    emptyList.add("");
                                                    sendCommand(CommandType.TRACK_DATA_ACK, 1, emptyList, "0", null);
                                                }
                                                // The zone counts as streaming only from the second
                                                // request onward. The first chunk alone leaves the
                                                // state unchanged.
                                                PlayerSingleton.getInstance().setSystemState(ControllerConstants.ConnectionState.PAIRED_CURRENTLY_STREAMING_STATE, zoneId);
                                                publicPlayer.onPlaybackStarted(zoneId);
                                            }
                                            // Otherwise, send an ack with zero when transcoding has completed
                                            else if (publicPlayer.getTranscodingCompleted(zoneId)) {
                                                Logger.info(logTag, "... -> about to send ack with 0(3)...");
                                                ArrayList<String> emptyList = new ArrayList<>();
                                                emptyList.add("");
                                                sendCommand(CommandType.TRACK_DATA_ACK, 1, emptyList, "0", null);
                                            } else {
                                                Logger.debug(logTag, zoneId + logPrefix + "about to send the 'not first nor second' chunk...");
                                                publicPlayer.sendNextChunk(zoneId);
                                            }

                                            // A request arriving before data was requested only arms the flag; the next one defers
                                            if (!playerWaitPending && !publicPlayer.isDataRequested(zoneId)) {
                                                // Worked trace: request A comes with the flag false
                                                // and no data requested, so the flag becomes true.
                                                // Request B sees the flag true, marks the player
                                                // deferred and clears the flag. Request C then stops
                                                // at the deferred check above, unless the player has
                                                // cleared that mark in the meantime.
                                                playerWaitPending = true;
                                            } else if (playerWaitPending) {
                                                publicPlayer.setTrackDataRequestDeferred(true, zoneId);
                                                playerWaitPending = false;
                                            }
                                        }

                                        break;
                                    // On a "success" result, the state moves to paused only if the
                                    // zone was streaming. The player is notified in either case.
                                    case PAUSE_THE_AUDIO_RESPONSE:
                                        Logger.debug(logTag, zoneId + logPrefix + "received a " + "PAUSE_THE_AUDIO_RESPONSE.. error code == " + stringArrayToParse[1]);
                                        if (stringArrayToParse[1].equalsIgnoreCase("success")) {
                                            if (ControllerConstants.ConnectionState.PAIRED_CURRENTLY_STREAMING_STATE == playerSingleton.getSystemState(zoneId)) {
                                                playerSingleton.setSystemState(ControllerConstants.ConnectionState.PAIRED_STREAMING_PAUSED_STATE, zoneId);
                                            }
                                            if (publicPlayer != null) {
                                                publicPlayer.onPlaybackPaused(zoneId);
                                                publicPlayer.notifyPaused(zoneId);
                                            }
                                        }
                                        break;
                                    // On a "success" result, the zone is set to streaming whatever
                                    // its previous state was.
                                    case RESUME_THE_AUDIO_RESPONSE:
                                        Logger.debug(logTag, zoneId + logPrefix + "received a " + "RESUME_THE_AUDIO_RESPONSE.. error code == " + stringArrayToParse[1]);
                                        if (stringArrayToParse[1].equalsIgnoreCase("success")) {
                                            playerSingleton.setSystemState(ControllerConstants.ConnectionState.PAIRED_CURRENTLY_STREAMING_STATE, zoneId);
                                            if (publicPlayer != null) {
                                                publicPlayer.onPlaybackStarted(zoneId);
                                                publicPlayer.notifyResumed(zoneId);
                                            }
                                        }
                                        break;
                                    case KEEP_ALIVE_PULSE_FROM_GATEWAY:
                                        // The keep-alive timer is reset before the pulse is
                                        // parsed. A pulse whose parse throws has still counted as
                                        // a sign of life.
                                        playerSingleton.resetKeepAliveTimer(zoneId);
                                        clientSslSocket.parseKeepAliveMessage(stringArrayToParse, zoneId);
                                        break;
                                    // Field 2 is the takeover source. handleTerminateResponse sets
                                    // terminateRequested, so this run() loop ends after the
                                    // current pass. The zone is cleared and the unpaired event is
                                    // sent only after that method returns.
                                    case UNPAIR_RESPONSE:
                                        Logger.warning("temp4", "<acme-sdk>---- UNPAIR_RESPONSE!!!!!!!!! " + stringArrayToParse.length);
                                        handleTerminateResponse(stringArrayToParse[2]);
                                        playerSingleton.clearZone(zoneId);
                                        playerSingleton.sendEvent(ControllerEvent.STATE_UNPAIRED, null, zoneId);
                                        break;
                                    case METADATA_REQUEST:
                                        Logger.debug(logTag, zoneId + logPrefix + "Got a Metadata request! Sending the response");

                                        // Empty strings are sent as album and genre when there is
                                        // no player.
                                        String albumName = "";
                                        String genreName = "";

                                        if (publicPlayer != null) {
                                            // Resetting these player flags starts the next track's
                                            // data exchange from a clean state: no request being
                                            // handled, transcoding not completed, no data
                                            // requested.
                                            publicPlayer.setCurrentlyHandlingTrackDataRequest(false, zoneId);

                                            publicPlayer.setTranscodingCompleted(false, zoneId);
                                            publicPlayer.setDataRequested(false, zoneId);
                                            albumName = publicPlayer.getAlbumName(zoneId);
                                            genreName = publicPlayer.getGenreName(zoneId);
                                        }
                                        // In mode 0, album becomes the argument and genre the
                                        // info. The send also resets totalBytesSent and
                                        // ackSequence to 0.
                                        sendCommand(CommandType.METADATA_RESPONSE, 0, null, albumName, genreName);
                                        // The flag is set after the response, so the next
                                        // TRACK_DATA_REQUEST takes the first-chunk branch.
                                        firstChunkPending = true;

                                        if (publicPlayer != null) {
                                            publicPlayer.setAlreadySentAllTheData(false, zoneId);
                                            if (publicPlayer.getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(zoneId)) {
                                                // Clearing this flag lets later TRACK_DATA_REQUEST
                                                // messages and TRACK_DATA_ACK sends go through
                                                // again.
                                                publicPlayer.setJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(false, zoneId);
                                            }
                                        }
                                        break;
                                    case PLAYER_BUFFER_UNDERRUN:
                                        Logger.debug(logTag, zoneId + logPrefix + " CommandListenerThread received PLAYER_BUFFER_UNDERRUN");
                                        notifyBufferUnderrun();
                                        break;
                                    case VOLUME_CHANGE_RESPONSE:
                                        // The response array is passed to the socket object for
                                        // parsing. This case sends no event.
                                        clientSslSocket.parseVolumeChangeResponse(stringArrayToParse);
                                        break;
                                    case MANUAL_VOLUME_CHANGE_FROM_GATEWAY:
                                        clientSslSocket.parseManualVolumeChange(stringArrayToParse, zoneId);
                                        // The socket object parses the change before the event
                                        // goes out, so the event follows the parsed state.
                                        playerSingleton.sendEvent(ControllerEvent.MANUAL_VOLUME_CHANGE, null, zoneId);
                                        break;
                                    case RSSI_CHANGE_FROM_GATEWAY:
                                        clientSslSocket.parseRssiChange(stringArrayToParse);
                                        playerSingleton.sendEvent(ControllerEvent.RSSI_HAS_CHANGED, null, zoneId);
                                        break;
                                    case ANNOUNCEMENT_RESPONSE_FROM_GATEWAY:
                                        // parseAnnounceResponseMessage builds a NetworkInformation
                                        // from the message, and it replaces the singleton's copy
                                        // with the flag set to true.
                                        networkInformation = clientSslSocket.parseAnnounceResponseMessage(stringArrayToParse, zoneId, null);
                                        if (networkInformation != null) {
                                            playerSingleton.setNetworkInformation(networkInformation, true);

                                            // While the Bluetooth state is 2, a new device list
                                            // that no longer contains the Bluetooth primary sets
                                            // the state back to 0.
                                            if (playerSingleton.getBluetoothState() == 2) {
                                                boolean primaryStillPresent = networkInformation.containsDevice(playerSingleton.getBluetoothPrimaryId());
                                                if (!primaryStillPresent)
                                                    playerSingleton.setBluetoothState(0);
                                            }

                                            playerSingleton.sendEvent(ControllerEvent.NETWORK_HAS_CHANGED, null, zoneId);
                                            // The need for a network update is cleared only after
                                            // a successful parse. A null result leaves that flag
                                            // as it was.
                                            playerSingleton.setNetworkUpdateNeeded(false);
                                        } // End of if
                                        else {
                                            Logger.error(logTag, zoneId + logPrefix + "in parseAnnounceResponseMessage(), theNetworkInformation was null... FIX THIS!!");
                                        } // End of else
                                        break;
                                    case LINK_DEVICE_RESPONSE:
                                        // parsedResponse is declared in this case and reused by the following
                                        // cases, because all cases share the switch's scope.
                                        // Moving this case changes where the declaration must
                                        // live.
                                        String parsedResponse = clientSslSocket.parseLinkDeviceResponse(stringArrayToParse, zoneId);
                                        playerSingleton.setLinkResult(zoneId, parsedResponse);
                                        playerSingleton.sendEvent(ControllerEvent.LINK_ATTEMPT_COMPLETE, parsedResponse, zoneId);
                                        break;
                                    case UNLINK_DEVICE_RESPONSE:
                                        parsedResponse = clientSslSocket.parseUnlinkDeviceResponse(stringArrayToParse, zoneId);
                                        playerSingleton.setUnlinkResult(zoneId, parsedResponse);
                                        playerSingleton.sendEvent(ControllerEvent.UNLINK_ATTEMPT_COMPLETE, parsedResponse, zoneId);
                                        break;
                                    case UNLINK_DEVICE_TAKEOVER:
                                        parsedResponse = clientSslSocket.parseUnlinkDeviceTakeover(stringArrayToParse, zoneId);
                                        playerSingleton.sendEvent(ControllerEvent.LINKED_DEVICE_TAKE_OVER, parsedResponse, zoneId);
                                        break;
                                    case CHANGE_DEVICE_NAME_RESPONSE_FROM_GATEWAY:
                                        parsedResponse = clientSslSocket.parseChangeDeviceNameResponse(stringArrayToParse);
                                        playerSingleton.sendEvent(ControllerEvent.SET_DEVICE_NAME, parsedResponse, zoneId);
                                        break;
                                    case UPDATE_THE_DEVICE_RECOVERY_RESPONSE:
                                        clientSslSocket.parseUpdateRecoveryResponse(stringArrayToParse);
                                        break;
                                    case UPDATE_THE_DEVICE_RESPONSE:
                                        clientSslSocket.parseUpdateResponse(stringArrayToParse);
                                        break;
                                    case UPDATE_STATUS_FROM_GATEWAY:
                                        clientSslSocket.parseUpdateStatus(stringArrayToParse);
                                        break;
                                    // No handling is done; only the reset after the switch runs.
                                    case DEVICE_AUDIO_CUE_RESPONSE:
                                        break;
                                    case RESTART_THE_DEVICES_RESPONSE:
                                        clientSslSocket.parseRestartResponse(stringArrayToParse);
                                        break;
                                    case POWER_TRANSITION:
                                        Logger.error("temp4", "RECEIVED POWER_TRANSITION!!!!");
                                        clientSslSocket.parsePowerTransition(stringArrayToParse, zoneId);
                                        // The power-off event is recorded on the zone before it is
                                        // sent.
                                        playerSingleton.setZoneEvent(zoneId, ControllerEvent.POWER_OFF);
                                        playerSingleton.sendEvent(ControllerEvent.POWER_OFF, null, zoneId);
                                        break;
                                    case REACHED_END_OF_TRACK:
                                        // playNextTrack runs on a separate thread, so this thread
                                        // goes back to reading messages while the next track
                                        // starts.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (publicPlayer != null) {
                                                    publicPlayer.playNextTrack(zoneId, false, true, false);
                                                }
                                            }
                                        }).start();
                                    break;
                                    case PAUSE_THE_AUDIO_MCU_REQUEST:
                                        // Pause and resume requests from the speaker's controller
                                        // use the same helpers as transport-control requests.
                                        Logger.error("temp4", "Received MCU Command PAUSE_THE_AUDIO_MCU_REQUEST");
                                        pauseAudio();
                                        break;
                                    case RESUME_THE_AUDIO_MCU_REQUEST:
                                        Logger.error("temp4", "Received MCU Command RESUME_THE_AUDIO_MCU_REQUEST");
                                        resumeAudio();
                                        break;
                                    case MCU_DATA_PASS_THROUGH_RESPONSE:
                                        Logger.debug(logTag, zoneId +
                                                logPrefix + " CommandListenerThread received " +
                                                "MCU_DATA_PASS_THROUGH_RESPONSE");
                                        clientSslSocket.parseMcuDataPassThroughResponse(stringArrayToParse);
                                    break;
                                    case START_AUDIO_REDISTRIBUTION_RESPONSE:
                                        Logger.debug(logTag, zoneId +
                                                logPrefix + " CommandListenerThread received " +
                                                "START_AUDIO_REDISTRIBUTION_RESPONSE");
                                        // response and success are declared in this case and
                                        // reused by the later cases, because all cases share the
                                        // switch's scope.
                                        String response = "";
                                        boolean success = false;
                                        // A missing field 1 counts as failure. Only "granted", in
                                        // any letter case, succeeds. The result is stored before
                                        // the matching event is sent.
                                        if (stringArrayToParse.length >= 2) {
                                            response = stringArrayToParse[1];
                                            Logger.debug(logTag, zoneId + logPrefix + "Received a response!.... Status == " + response);
                                            if (response != null && response.equalsIgnoreCase("granted")) {
                                                success = true;
                                            }
                                        }
                                        playerSingleton.setRedistributionStarted(success);
                                        if (success) {
                                            playerSingleton.sendEvent(ControllerEvent.STATE_REDISTRIBUTION_START_SUCCEED, null, zoneId);
                                        } else {
                                            playerSingleton.sendEvent(ControllerEvent.STATE_REDISTRIBUTION_START_FAILED, null, zoneId);
                                        }
                                    break;
                                    case MCU_DATA_PASS_THROUGH_QUERY_RESPONSE:
                                        Logger.debug(logTag, zoneId +
                                                logPrefix + " CommandListenerThread received " +
                                                "MCU_DATA_PASS_THROUGH_QUERY_RESPONSE");
                                        clientSslSocket.parseMcuDataPassThroughQueryResponse(stringArrayToParse);
                                    break;
                                    case SWITCH_INPUT_CHANNEL_RESPONSE:
                                        Logger.debug(logTag, zoneId +
                                                logPrefix + " CommandListenerThread received " +
                                                "SWITCH_INPUT_CHANNEL_RESPONSE");
                                        response = "";
                                        success = false;
                                        // Same rule as redistribution start: only "granted" in
                                        // field 1 counts as success, and a missing field counts as
                                        // failure.
                                        if (stringArrayToParse.length >= 2) {
                                            response = stringArrayToParse[1];
                                            Logger.debug(logTag, zoneId + logPrefix + "Received a response!.... Status == " + response);
                                            if (response != null && response.equalsIgnoreCase("granted")) {
                                                success = true;
                                            }
                                        }
                                        playerSingleton.setInputChannelSwitched(success);
                                        if (success) {
                                            playerSingleton.sendEvent(ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED, null, zoneId);
                                        } else {
                                            playerSingleton.sendEvent(ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED, null, zoneId);
                                        }
                                    break;
                                    case REAR_CHANNEL_CONNECT_RESPONSE:
                                        Logger.debug(logTag, zoneId +
                                                logPrefix + " CommandListenerThread received " +
                                                "REAR_CHANNEL_CONNECT_RESPONSE");
                                        response = "";
                                        ControllerEvent stateCast = null;
                                        // Three values are recognised, in any letter case:
                                        // "success", "fail" and "rear speaker restored". Any other
                                        // value, or a missing field, sends no event at all.
                                        if (stringArrayToParse.length >= 2) {
                                            response = stringArrayToParse[1];
                                            Logger.debug(logTag, zoneId + logPrefix + "Received a response!.... Status == " + response);
                                            if (response != null) {
                                                if (response.equalsIgnoreCase("success")) {
                                                    stateCast = ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED;
                                                } else if (response.equalsIgnoreCase("fail")) {
                                                    stateCast = ControllerEvent.STATE_REAR_CHANNEL_CONNECT_FAILED;
                                                } else if (response.equalsIgnoreCase("rear speaker restored")) {
                                                    stateCast = ControllerEvent.STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED;
                                                }
                                            }
                                        }
                                        if (stateCast != null) {
                                            playerSingleton.sendEvent(stateCast, null, zoneId);
                                        }
                                    break;
                                    case REAR_CHANNEL_DELETE_RESPONSE:
                                        Logger.debug(logTag, zoneId +
                                                logPrefix + " CommandListenerThread received " +
                                                "REAR_CHANNEL_DELETE_RESPONSE");
                                        response = "";
                                        success = false;
                                        // Here success means field 1 is "success", not "granted"
                                        // as for the redistribution responses.
                                        if (stringArrayToParse.length >= 2) {
                                            response = stringArrayToParse[1];
                                            Logger.debug(logTag, zoneId + logPrefix + "Received a response!.... Status == " + response);
                                            if (response != null && response.equalsIgnoreCase("success")) {
                                                success = true;
                                            }
                                        }
                                        playerSingleton.setRearChannelDeleted(success);
                                        if (success) {
                                            playerSingleton.sendEvent(ControllerEvent.STATE_REAR_CHANNEL_DELETE_SUCCEED, null, zoneId);
                                        } else {
                                            playerSingleton.sendEvent(ControllerEvent.STATE_REAR_CHANNEL_DELETE_FAILED, null, zoneId);
                                        }
                                        break;
                                    case TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY:
                                        Logger.debug(logTag, zoneId +
                                                logPrefix + " CommandListenerThread received " +
                                                "TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY");
                                        // A request without a command field is ignored. An
                                        // unrecognised command is logged and ignored.
                                        if (stringArrayToParse.length >= 2) {
                                            String command = stringArrayToParse[1];
                                            // fromString returns null for text it does not know,
                                            // which takes the error-log branch.
                                            TransportControlRequest type = TransportControlRequest.fromString(command);
                                            if (type != null) {
                                                Logger.debug(logTag, zoneId + logPrefix + "Received a request!.... Command == " + command);
                                                handleTransportControlRequest(type);
                                            } else {
                                                Logger.error(logTag, zoneId + logPrefix + "Received a request!.... Invalid Command == " + "[" + command + "]");
                                            }
                                        }
                                        break;
                                    default:
                                        // This branch also catches NO_COMMAND from a failed code
                                        // parse.
                                        currentCommand = CommandType.NO_COMMAND;
                                        Logger.error(logTag, zoneId + logPrefix + "ERROR! - CommandListenerThread received an unknown command");
                                        break;
                                } // End of switch block
                            } catch (NullPointerException npe) {
                                // A NullPointerException anywhere in a handler is logged here.
                                // Dispatch then ends normally, and the command is reset below.
                                Logger.error(logTag, zoneId + logPrefix + "caught a NullPointerException, most likely caused by terminate!", npe);
                            }
                            // The command has been handled
                            currentCommand = CommandType.NO_COMMAND;

                            // Only one message is handled per call
                            stringArrayToParse = null;
                        } // end of while loop for parsing commands
                    } catch (IOException ie) {
                        Logger.error(logTag, zoneId + logPrefix + "IOException error... SOCKET WAS CLOSED!!... Error = " + ie);
                    }
                } // end of if for ready()
            } // End of try block
            catch (IOException ie) {
                Logger.error(logTag, zoneId + logPrefix + "IOException error... BufferedReader.ready() somehow failed!!!!!... Error = " + ie);
            } // end of catch for IOException when this fails because reading from socket failed
        } // end of if block for null mClientSocket, ready
        else
            Logger.error(logTag, zoneId + logPrefix + "mClientSSLSocket is null!!  Were we not able to pair?.... going to try to re-create the buffered reader...");
    }

    /**
     * Not used by connectToPrimary, which passes its own port value to connectSSLSocket.
     */
    private final int portNumber = 4100;
    /**
     * Appears only in log text.
     */
    private final boolean sslEnabled = true;

    /**
     * Each guard is true while its transport action is waiting to start or running on its own
     * thread. While a guard is true, repeated requests of that kind are dropped.
     */
    private final AtomicBoolean nextTrackGuard = new AtomicBoolean(false);
    private final AtomicBoolean previousTrackGuard = new AtomicBoolean(false);
    private final AtomicBoolean shuffleGuard = new AtomicBoolean(false);
    private final AtomicBoolean repeatGuard = new AtomicBoolean(false);

    /**
     * May be null. Each use in this class checks it first, so player steps are skipped when it is
     * absent.
     */
    private PublicPlayer publicPlayer;
    /**
     * Created by connectToPrimary. It is set to null when connecting fails or throws, and when
     * run() shuts down. Reading and reconnect logic check it for null.
     */
    private SSLSocketJNI clientSslSocket;
    private SSLSocketJNI protocol;
    private Socket tcpSocket;
    private PlayerSingleton playerSingleton;
    /**
     * True from the start of run() until all closes at shutdown are done. The terminate methods
     * poll it through isRunning().
     */
    private boolean running;
    /**
     * Keeps reconnect attempts one at a time. Set by reconnectToPreviousSpeaker. Cleared by a
     * PAIRING_RESPONSE, by running out of pairing retries in run(), or at once when the connection
     * could not be made.
     */
    private boolean reconnecting;
    /**
     * Once true, it ends run()'s loop and the keep-alive loop, and connectToPrimary gives up at
     * its next check.
     */
    private boolean terminateRequested;
    private String primaryDeviceId;
    /**
     * Every singleton and player call here passes this zone number, and every log line starts with
     * it.
     */
    private int zoneId;
    /**
     * Command of the message being dispatched. It goes back to NO_COMMAND after each message,
     * except after PAIRING_RESPONSE, which returns first. The pairing loop in run() logs its
     * value.
     */
    private CommandType currentCommand;
    /**
     * Set by setTrackChangedErrorFlag and cleared by the next TRACK_CHANGED_COMMAND that passes
     * the send check.
     */
    private boolean trackChangedAllowedAfterError;
    /**
     * Arms the deferral of a data request. See the worked trace at the end of TRACK_DATA_REQUEST.
     */
    private boolean playerWaitPending;
    private boolean firstChunkPending;
    private boolean secondChunkPending;
    /**
     * Bytes reported in track data acks since the last METADATA_RESPONSE. For example, acks of
     * "192", "192" and "0" give 384.
     */
    private int totalBytesSent;
    /**
     * Same sum as totalBytesSent, but reset when a TRACK_CHANGED_COMMAND is sent rather than when
     * metadata is sent.
     */
    private int bytesSinceReset;
    private final int maxChunkSize = 192;
    /**
     * Time of the last first-chunk send or track-changed send.
     */
    private long lastSendTime;
    /**
     * Keep-alive interval while the zone is streaming or playing. The idle interval below applies
     * otherwise.
     */
    private final long BUSY_POLLING_INTERVAL_MS = 750L;
    private final long IDLE_POLLING_INTERVAL_MS = 3000L;

    /**
     * Records the start time used as an id in logs, creates the protocol socket object, caches the
     * singleton, and stores the zone and player. It starts with no command and ack sequence 0.
     * trackChangedAckSent starts true so the first track change is not blocked for lack of an ack.
     */
    CommandSslSenderReceiverThread(PublicPlayer publicPlayer,
                                   int zoneId) {
        mThreadStartTime = System.currentTimeMillis();

        Logger.verbose(logTag, this.zoneId + logPrefix + "Contructed mThreadId: " + mThreadStartTime);
        protocol = new SSLSocketJNI();
        playerSingleton = PlayerSingleton.getInstance();
        this.zoneId = zoneId;
        primaryDeviceId = "";
        this.publicPlayer = publicPlayer;
        currentCommand = CommandType.NO_COMMAND;
        ackSequence = 0;
        trackChangedAckSent = true;
    }

    /**
     * Returns the InputType from the last pairing call, or null if no pairing has been made on
     * this instance.
     */
    InputType getPairingPurpose(){
        return pairingPurpose;
    }

    /**
     * Loops until terminateRequested is set, choosing what to do each pass from the zone's system
     * state and sleeping 100 ms between passes. After the loop it closes the SSL socket, the TCP
     * socket, the writer and the reader, each in its own try block so one failure does not skip
     * the rest. Only then is running cleared.
     */
    @Override
    public void run() {
        // running is set when the loop starts, so a terminate call made before run() begins still
        // waits on a false value and returns at once.
        for (running = true; !terminateRequested; ) {
            switch (playerSingleton.getSystemState(zoneId)) {
                // In the search states nothing is read; the pass only sleeps.
                case SEARCHING_FOR_PLAYFI_DEVICES_STATE:
                case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE:
                    break;
                // While pairing, the loop keeps reading until the zone is paired or 20 attempts
                // have been made, 100 ms apart: about two seconds plus read time. A granted
                // PAIRING_RESPONSE sets the state to PAIRED_NOT_STREAMING_STATE, and that is what
                // ends the loop early.
                case ATTEMPTING_TO_PAIR_STATE:
                    Logger.info(logTag, zoneId + logPrefix + "In CONNECTION_PAIRING_PHASE...");
                    int retryCount = 0;
                    // Keep reading until the zone is paired or 20 attempts have been made
                    do {
                        Logger.warning(logTag, zoneId + logPrefix + "receivePacket() about to be called because we were expecting a pairing response but received something else! - " +
                                "we received: " + currentCommand + ", retryCount == " + retryCount + ", pairing_response==" + CommandType.PAIRING_RESPONSE);
                        readAndDispatchCommands();
                        retryCount += 1;
                        try {
                            Thread.sleep(100);
                        } // End of try block
                        catch (InterruptedException ie) {
                            Logger.error(logTag, zoneId + logPrefix + "Thread.sleep() failed");
                        } // End of catch block
                    } while (playerSingleton.isPaired(zoneId) == false && retryCount < 20);
                    // True when the do-while ran all 20 times and the zone is still not paired.
                    if (retryCount > 19 && playerSingleton.isPaired(zoneId) == false) {
                        // If other zones or devices are still paired, only this zone becomes
                        // ZONE_NOT_PAIRED. If none are, zone 0 goes back to the devices-found
                        // state and zones 1 to 5 are each set to ZONE_NOT_PAIRED.
                        reconnecting = false;
                        if (playerSingleton.getPairedZoneCount() > 0 || playerSingleton.getPairedDeviceCount(zoneId) > 0) {
                            playerSingleton.setSystemState(ControllerConstants.ConnectionState.ZONE_NOT_PAIRED, zoneId);
                        }
                        else {
                            playerSingleton.setSystemState(ControllerConstants.ConnectionState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, 0);
                            for (int zone = 1; zone < 6; zone++) {
                                playerSingleton.setSystemState(ControllerConstants.ConnectionState.ZONE_NOT_PAIRED, zone);
                            } // End of for-loop
                        } // End of else
                        Logger.error(logTag, zoneId + logPrefix + "we couldn't get the pairing response!... so, setting the state back to the pairing phase state!");
                    } // End of if

                    break;
                default:
                    // Every other state, the paired states included, handles at most one message
                    // per pass.
                    readAndDispatchCommands();
                    break;
            } // end of switch block
            try {
                // An interrupt during the sleep is only logged. The loop keeps going until
                // terminateRequested is set.
                Thread.sleep(100);
            } // End of try block
            catch (InterruptedException ie) {
                Logger.error(logTag, zoneId + logPrefix + "Thread.sleep() failed");
            } // End of catch block
        } // end of while loop ot keep alive
        Logger.debug(logTag, zoneId + logPrefix + "- about to be terminated so, closing mRemoteServerSocket and mClientSocket!");
        try {
            // The SSL socket is closed through its own close method with the zone number, and then
            // set to null so later readers find no socket.
            if (clientSslSocket != null) {
                clientSslSocket.close(zoneId);
                clientSslSocket = null;
            } // end of if a socket on this thread exists
        } // End of try block
        catch (IOException ie) {
            Logger.error(logTag, zoneId + logPrefix + ie);
        } // End of catch block
        try {
            if (tcpSocket != null && !tcpSocket.isClosed()) {
                tcpSocket.close();
                tcpSocket = null;
            }
        } catch (IOException ie) {
            Logger.error(logTag, zoneId + logPrefix + ie);
        }
        try {
            if (writer != null) {
                writer.close();
                writer = null;
            }
        } // End of try block
        catch (IOException ie) {
            Logger.error(logTag, zoneId + logPrefix + ie);
        } // End of catch block
        try {
            if (reader != null) {
                reader.close();
            }
        } // End of try block
        catch (IOException ie) {
            Logger.error(logTag, zoneId + logPrefix + ie);
        } // End of catch block
        running = false;
        Logger.debug(logTag, zoneId + logPrefix + "- - TERMINATED!");
    }

    /**
     * Reports whether run() is between starting its loop and finishing shutdown.
     */
    boolean isRunning() {
        return this.running;
    }

    /**
     * Synchronized on this instance, like sendCommand and pairWithPrimarySpeaker, so a connect and
     * a send cannot overlap. The device id selects the primary in the network information, and its
     * IP address is looked up. A null address only logs and leaves the current socket field as it
     * was.
     */
    synchronized void connectToPrimary(String primaryDeviceId) {
        Logger.debug(logTag, zoneId + logPrefix + "createTCPClientConnectionToPrimaryWithId(" + primaryDeviceId + ")");
        playerSingleton.getNetworkInformation().selectPrimary(primaryDeviceId);
        Logger.info(logTag, zoneId + logPrefix + "createTCPClientConnectionToPrimaryWithId( " + primaryDeviceId + " ) - mbCurrentConnectionIsOpenSSL: " + this.sslEnabled);
        String ipAddressOfTheServerToConnectTo = playerSingleton.getNetworkInformation().getIpAddress(primaryDeviceId);
        if (ipAddressOfTheServerToConnectTo == null) {
            Logger.error(logTag, zoneId + logPrefix + "ipAddressOfTheServerToConnectTo == null?!");
        } else {
            Logger.verbose(logTag, zoneId + logPrefix + "createTCPClientConnectionToPrimaryWithID - stopSearchingForDevices()");
            // Device search is stopped before connecting.
            playerSingleton.stopSearchingForDevices();

            // The start time of the first attempt. Every failure time, retries included, is
            // measured from it.
            long tag = System.currentTimeMillis();
            try {

                clientSslSocket = new SSLSocketJNI();
                Logger.warning("temp3", zoneId + logPrefix + " socket number: " + zoneId + " calling connectSSLSocket( " + ipAddressOfTheServerToConnectTo + "): tag - " + tag );
                Logger.info(logTag, zoneId + logPrefix + "connectSSLSocket non-blocking");
                boolean connectSSLSocketBoolean = clientSslSocket.connectSSLSocket(ipAddressOfTheServerToConnectTo, 10109, 32768, false, playerSingleton.getTrafficClass(), zoneId);

                // A terminate that arrives while the connect call is blocked makes the method
                // return right after it, leaving the new socket in the field for run()'s shutdown
                // to close.
                if (terminateRequested) {
                    Logger.error(logTag, zoneId + logPrefix + "connectSSLSocket returned after thread was killed! Bailing out!");
                    return;
                }

                Logger.warning("temp3", zoneId + logPrefix + "returned from connectSSLSocket( " + ipAddressOfTheServerToConnectTo + "): tag - " + tag);
                Logger.warning("temp3", zoneId + logPrefix + "connectSSLSocket( " + ipAddressOfTheServerToConnectTo + ") returned: " + connectSSLSocketBoolean);
                if (!connectSSLSocketBoolean) {
                    // Retry rule: if the first failure comes within 5000 ms, connecting is
                    // repeated until an attempt succeeds, a failure happens more than 5000 ms
                    // after the first attempt began, or terminate is requested. Example: failures
                    // at 0.8 s, 2 s and 4 s keep retrying; one at 5.3 s stops, and the zone is
                    // marked as failed to pair.
                    long timeItTookForPairingToFail = System.currentTimeMillis() - tag;
                    Logger.info("temp3", "timeItTookForPairingToFail - " + timeItTookForPairingToFail);
                    if (!terminateRequested && timeItTookForPairingToFail <= 5000) {
                        Logger.info("temp3", zoneId + logPrefix + "timeItTookForPairingToFail was within 5 seconds, we will retry creating the connection!");
                        while (true) {
                            Logger.warning("temp3", zoneId + logPrefix + "calling connectSSLSocket( " + ipAddressOfTheServerToConnectTo + ") [retry]: tag - " + tag);
                            Logger.info(logTag, zoneId + logPrefix + "connectSSLSocket non-blocking (retry)");
                            boolean retryBoolean = clientSslSocket.connectSSLSocket(ipAddressOfTheServerToConnectTo, 10109, 32768, false, playerSingleton.getTrafficClass(), zoneId);
                            Logger.warning("temp3", zoneId + logPrefix + "returned from connectSSLSocket( " + ipAddressOfTheServerToConnectTo + ") [retry]: tag - " + tag);
                            Logger.warning("temp3", zoneId + logPrefix + "connectSSLSocket( " + ipAddressOfTheServerToConnectTo + ") [retry] returned: " + retryBoolean);
                            if (!retryBoolean) {
                                timeItTookForPairingToFail = System.currentTimeMillis() - tag;
                                Logger.info("temp3", "timeItTookForPairingToFail (2) - " + timeItTookForPairingToFail);
                            }
                            // After a successful retry the elapsed time is not updated, but the
                            // success branch is checked before the time matters.
                            boolean shouldThrottle = timeItTookForPairingToFail <= 5000;
                            if (!retryBoolean && shouldThrottle && !terminateRequested) {
                                continue;
                            } else if (retryBoolean) {
                                playerSingleton.setPairingHasFailed(false, zoneId);
                                clientSslSocket.setTrafficClass(playerSingleton.getTrafficClass(), zoneId);
                                return;
                            } else {
                                break; // break out of while loop
                            }
                        }
                        // Setting both sockets to null makes readAndDispatchCommands log a null
                        // socket and makes reconnectToPreviousSpeaker clear reconnecting. The
                        // failure is reported only when no terminate is pending.
                        tcpSocket = null;
                        clientSslSocket = null;
                        if (!terminateRequested) {
                            Logger.info(logTag, zoneId + logPrefix + "setPairingHasFailed (1) - true");
                            playerSingleton.setPairingHasFailed(true, zoneId);
                        }
                        return;
                    } else {
                        // Reached when the first failure took more than 5000 ms, or when terminate
                        // was already requested. No retry is made.
                        tcpSocket = null;
                        clientSslSocket = null;
                        if (!terminateRequested) {
                            Logger.info(logTag, zoneId + logPrefix + "setPairingHasFailed (2) - true");
                            playerSingleton.setPairingHasFailed(true, zoneId);
                        }
                    }
                } else {
                    // The first attempt succeeded.
                    playerSingleton.setPairingHasFailed(false, zoneId);
                    clientSslSocket.setTrafficClass(playerSingleton.getTrafficClass(), zoneId);
                }
            } catch (Exception e) {
                // An exception clears both sockets but, unlike a refused connect, does not set the
                // pairing-failed flag.
                Logger.error(logTag, zoneId + logPrefix + "connectSSLSocket(ipAddressOfTheServerToConnectTo, PORT) failed! tag - " + tag, e);
                tcpSocket = null;
                clientSslSocket = null;
            }
        } // end of if
    }

    /**
     * Records the primary's IP address, id and name on the singleton (and the IP address on the
     * player), connects, stores the purpose, builds the pairing flags and sends
     * PAIRING_REQUEST_COMMAND. Finally it resets the keep-alive timer. The request is sent whether
     * or not the connect succeeded.
     */
    synchronized void pairWithPrimarySpeaker(String idOfPrimary, int volume,
                                             boolean test, InputType inputType) {
        Logger.debug(logTag, zoneId + logPrefix + "pairWithThePrimarySpeaker(" + idOfPrimary + ")");
        final String ipAddressOfTheServerToConnectTo = this.playerSingleton.getNetworkInformation().getIpAddress(idOfPrimary);
        this.playerSingleton.setAddressOfPrimarySpeaker(ipAddressOfTheServerToConnectTo, zoneId);
        if (publicPlayer != null) {
            publicPlayer.setPrimaryIpAddress(ipAddressOfTheServerToConnectTo, zoneId);
        }

        playerSingleton.setIdOfPrimarySpeaker(idOfPrimary, zoneId);
        String selectedDeviceName;
        try {
            // A failed name lookup stores a null name rather than stopping the pairing.
            selectedDeviceName = playerSingleton.getNetworkInformation().getDeviceName(idOfPrimary);
        } catch (Exception e) {
            Logger.error(logTag, zoneId + logPrefix + "We saw an error when trying to get the Device Name from network information", e);
            selectedDeviceName = null;
        }
        Logger.debug(logTag, zoneId + logPrefix + "pairWithThePrimaryDevice - the Name: " + selectedDeviceName);

        playerSingleton.setNameOfPrimarySpeaker(selectedDeviceName, zoneId);

        // connectToPrimary is given the device id, not an address; it resolves the IP address
        // itself.
        final String remoteServerIpAddress = idOfPrimary;
        connectToPrimary(remoteServerIpAddress);
        pairingPurpose = inputType;
        String pairingString = null;
        String typeString = null;
        // A true test flag sends pairing flag "1" and a type string chosen from inputType: LINE_IN
        // gives "redist", CRITICAL_LISTENING gives "criticallistening", REAR_CHANNEL gives "rcn",
        // UPDATE gives "update", and any other type gives "". A false flag sends "0" and "". A
        // reconnect with PLAY_FI therefore sends "1" and "".
        if (test) {
            pairingString = "1";
            switch (inputType) {
                case LINE_IN:
                    typeString = "redist";
                    break;
                case CRITICAL_LISTENING:
                    typeString = "criticallistening";
                    break;
                case REAR_CHANNEL:
                    typeString = "rcn";
                    break;
                case UPDATE:
                    typeString = "update";
                    break;
                default:
                    typeString = "";
                    break;
            }
        } else {
            pairingString = "0";
            typeString = "";
        }
        // Volumes 0 to 100 are converted with toRawVolume for the primary's MAC address. Anything
        // outside that range, for example -1 or 150, is sent as 255 without conversion.
        if (volume >= 0 && volume < 101){
            ArrayList<String> emptyList = new ArrayList<>();
            emptyList.add("");
            String macAddress = playerSingleton.getMacAddress(idOfPrimary);
            int mappedVolume = playerSingleton.toRawVolume(macAddress, volume);
            // In mode 1 the one-element list gives an empty argument. Volume, pairing flag and
            // type string become info, info2 and info3, which go into sendPairingRequestMessage in
            // that order.
            sendCommand(CommandType.PAIRING_REQUEST_COMMAND, 1, emptyList, Integer.toString(mappedVolume), pairingString, typeString);
        }
        else {
            ArrayList<String> emptyList = new ArrayList<>();
            emptyList.add("");
            sendCommand(CommandType.PAIRING_REQUEST_COMMAND, 1, emptyList, Integer.toString(255), pairingString, typeString);
        } // End of else
        // The timer is reset after the request so the keep-alive check starts counting from the
        // pairing attempt.
        playerSingleton.resetKeepAliveTimer(zoneId);
    }

    /**
     * Starts at most one attempt at a time. reconnecting stays true until the attempt is granted,
     * denied, times out or fails to connect. Zones in any paired state
     * are left alone.
     */
    void reconnectToPreviousSpeaker(String idOfPreviousPrimary) {
        // The state is read once, before the check, so the decision is based on the state at the
        // time of the call.
        final ControllerConstants.ConnectionState systemState = playerSingleton.getSystemState(zoneId);
        Logger.verbose(logTag, "ReconnectionThread - attemptToPairToPreviouslyPairedSpeakerStreaming" + " - systemState: " + systemState + ", idOfPreviousPrimary: " + idOfPreviousPrimary);
        if (!reconnecting) {
            if (!(systemState == ControllerConstants.ConnectionState.PAIRED_NOT_STREAMING_STATE || systemState == ControllerConstants.ConnectionState.PAIRED_CURRENTLY_STREAMING_STATE || systemState == ControllerConstants.ConnectionState.PAIRED_STREAMING_PAUSED_STATE)) {
                reconnecting = true;
                pairWithPrimarySpeaker(idOfPreviousPrimary, playerSingleton.getZoneVolume(zoneId), true, InputType.PLAY_FI);
                // A failed connect leaves the socket null, so the flag is cleared at once and a
                // later call can try again. Otherwise it stays set until a pairing response
                // arrives or run()'s pairing retries run out.
                if (clientSslSocket == null)
                    reconnecting = false;
            }
        }
    }

    /**
     * The unpair request is sent first, while the socket is still open. Sending it also clears the
     * primary address, pairing status and remote port on the singleton. After that, each send path
     * that checks the primary address, the keep-alive included, sends nothing for this zone.
     */
    void terminate3() {
        Logger.verbose(logTag, zoneId + logPrefix + "terminate() mThreadId: " + mThreadStartTime);
        Logger.info(logTag, zoneId + logPrefix + "calling sendCommand - UNPAIR_REQUEST_COMMAND in terminate!");
        sendCommand(CommandType.UNPAIR_REQUEST_COMMAND, 0, null, null, null);
        Logger.info(logTag, zoneId + logPrefix + "returned from sendCommand - UNPAIR_REQUEST_COMMAND in terminate!");
        terminateRequested = true;
        Logger.debug(logTag, zoneId + logPrefix + "terminate() - about to kill the thread by setting mbKillTheThread = true");
        int count = 0;
        // isRunning is checked at most 500 times, with a log line each time. The method returns
        // whether or not run() has finished.
        while (isRunning() == true && count < 500) {
            Logger.debug(logTag, zoneId + logPrefix + "terminate() - waiting for thread to finish...");
            terminateRequested = true;
            count++;
        } // end of while
    }

    /**
     * Chooses what to report from the source text and the zone type. In the redistribution zone,
     * "redistribution" means a redistribution stop and "mcu" means an MCU takeover. In the
     * rear-channel zone, "mcu" means an MCU takeover. Every other case, null included, is a plain
     * takeover. It then stops the run() loop, clears the pairing and sends the matching event.
     */
    void handleTerminateResponse(String src) {
        Logger.verbose(logTag, zoneId + logPrefix + "terminateResponse() source: " + src);
        boolean shouldStopRedist = false;
        boolean shouldReportTakeover = true;

        if (zoneId == playerSingleton.getZoneId(ControllerEnums.ZoneType.REDISTRIBUTION_ZONE)) {
            if (src != null) {
                if (src.equalsIgnoreCase("redistribution")) {
                    shouldReportTakeover = false;
                    shouldStopRedist = true;
                } else if (src.equalsIgnoreCase("mcu")) {
                    shouldReportTakeover = false;
                }
            }
        } else if (zoneId == playerSingleton.getZoneId(ControllerEnums.ZoneType.REAR_CHANNEL_ZONE)) {
            if (src != null) {
                if (src.equalsIgnoreCase("mcu")) {
                    shouldReportTakeover = false;
                }
            }
        }
        Logger.verbose(this.logTag, zoneId + logPrefix + "terminate() mThreadId: " + mThreadStartTime);
        // The active time is reported only if a paired time was recorded, and it is set back to 0
        // so a second call reports nothing. Example: paired 90,500 ms ago gives 90 seconds,
        // because integer division drops the rest.
        if (playerSingleton.getPairedTime(zoneId) != 0) {
            int activeTime = (int) ((System.currentTimeMillis() - playerSingleton.getPairedTime(zoneId)) / 1000);
            Logger.info(this.logTag, "Reporting unpair-takeover, time: " + activeTime);
            playerSingleton.setPairedTime(0L, zoneId);
            if (shouldReportTakeover) {
                playerSingleton.reportEvent("devices", playerSingleton.getContext().getPackageName(), "unpair-takeover", activeTime);
            } else if (shouldStopRedist) {
                playerSingleton.reportEvent("devices", playerSingleton.getContext().getPackageName(), "unpair-stop-redistribution", activeTime);
            } else {
                playerSingleton.reportEvent("devices", playerSingleton.getContext().getPackageName(), "unpair-mcu-takeover", activeTime);
            }
        }
        // terminateRequested is set before the wait, which ends run()'s loop and the keep-alive
        // loop.
        terminateRequested = true;
        Logger.debug(logTag, zoneId + logPrefix + "terminateResponse() - about to kill the thread by setting mbKillTheThread = true");
        int count = 0;
        while (isRunning() == true && count < 500) {
            Logger.debug(logTag, zoneId + logPrefix + "terminate() - waiting for thread to finish...");
            terminateRequested = true;
            count++;
        } // end of while

        // The pairing is cleared and the source recorded before the event goes out.
        playerSingleton.clearPairing(zoneId);

        playerSingleton.setTakeoverSource(zoneId, src);
        ControllerEvent state;
        // Only the plain takeover event carries the source string; the other two send null.
        if (shouldReportTakeover) {
            state = ControllerEvent.TAKEN_OVER;
            playerSingleton.setZoneEvent(zoneId, state);
            playerSingleton.sendEvent(state, src, zoneId);
        } else if (shouldStopRedist) {
            state = ControllerEvent.REDISTRIBUTION_STOPPED;
            playerSingleton.setZoneEvent(zoneId, state);
            playerSingleton.sendEvent(state, null, zoneId);
        } else {
            state = ControllerEvent.TAKEN_OVER_MCU;
            playerSingleton.setZoneEvent(zoneId, state);
            playerSingleton.sendEvent(state, null, zoneId);
        }
    }

    /**
     * Fills the unused info fields with null and forwards to the ten-argument form.
     */
    synchronized void sendCommand(CommandType command, int mode, ArrayList<String> arguments, String info, String info2) {
        sendCommand(command, mode, arguments, info, info2, null, null, null, null, null);
    }

    synchronized void sendCommand(CommandType command, int mode, ArrayList<String> arguments, String info, String info2, String info3) {
        sendCommand(command, mode, arguments, info, info2, info3, null, null, null, null);
    }

    synchronized void sendCommand(CommandType command, int mode, ArrayList<String> arguments, String info, String info2, String info3,
                                  String info4, String info5, String info6) {
        sendCommand(command, mode, arguments, info, info2, info3, info4, info5, info6, null);
    }

    // mode 0: generic command, mode 1: single argument, mode 2: argument list
    synchronized void sendCommand(CommandType command, int mode, ArrayList<String> arguments, String info, String info2, String info3,
                                  String info4, String info5, String info6, String info7) {
        // Mode 0 ignores the list and shifts the strings one place: info is passed where the
        // generic path expects its argument, info2 where it expects info, and so on. Mode 1 uses
        // the list's element as the argument only when the list has exactly one element, and null
        // otherwise. Other mode values send nothing.
        if (mode == 0)
            doSendGenericCommand(command, info, info2, info3, info4, info5, info6, info7);
        else if (mode == 1) {
            String arg = null;
            if (arguments != null && arguments.size() == 1)
                arg = arguments.get(0);
            try {
                doSendSpecificCommand(command, arg, info, info2, info3, info4, info5, info6, info7);
            } catch (Exception e) {
                Logger.error(logTag, zoneId + logPrefix + "caught exception on sendProtocolCommand(1)");
            } // End of catch block
        }
        else if (mode == 2)
            doSendSpecificCommand(command, arguments, info, info2, info3, info4, info5, info6, info7);
    }

    /* sendSSLCommand - Start ---------------------*/
    private void doSendSpecificCommand(CommandType command, String argument, String info, String info2, String info3, String info4, String info5,
                                       String info6, String info7) {
        // Forwards to doSendSslCommand with the same parameters.
        doSendSslCommand(command, argument, info, info2, info3, info4, info5, info6, info7);
    }

    /**
     * Sends nothing when the singleton holds no primary address for this zone, which is the case
     * after an unpair request. The byte count returned by each send is only logged. For
     * TRACK_DATA_ACK the player's handling flag is cleared afterwards in every outcome.
     */
    private void doSendSslCommand(CommandType command, String argument, String info, String info2, String info3, String info4, String info5, String info6, String info7) {
        Logger.debug(logTag, zoneId + logPrefix + "about to attempt sendSSLCommand( with parameters ).. mSingleton.getAddressOfPrimarySpeaker() == " + playerSingleton.getAddressOfPrimarySpeaker(zoneId));
        if (playerSingleton.getAddressOfPrimarySpeaker(zoneId) != null) {
            int amountSent = 0;
            try {
                switch (command) {
                    case TRACK_SEEK_COMMAND_TO_GATEWAY:
                        Logger.debug(logTag, zoneId +
                                logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " +
                                "sending TRACK_SEEK_COMMAND_TO_GATEWAY");
                        // A seek while playing re-arms the first chunk, so the next data request
                        // starts the chunk sequence again.
                        if (playerSingleton.isPlaying(zoneId)) {
                            firstChunkPending = true;
                        }
                        Logger.debug(logTag, zoneId +
                                logPrefix + "the connection is open so going to " +
                                "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendTrackSeekMessage(info, zoneId);
                        break;
                    case VOLUME_CHANGE_REQUEST:
                        Logger.debug(logTag, zoneId +
                                logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " +
                                "sending VOLUME_CHANGE_REQUEST");
                        int parseOfInfo = 0;
                        // Text that is not a number leaves the parsed value at 0 and is sent
                        // unchanged. A value above 100 is replaced by "255". Example: "150" is
                        // sent as "255", while "abc" is sent as "abc".
                        try {
                            parseOfInfo = Integer.parseInt(info);
                        } catch (Exception e) {
                            Logger.warning(logTag, zoneId + logPrefix + "parameter wasn't a number!  It's: " + info + ", the error is: " + e);
                        } // End of catch block
                        if (parseOfInfo > 100)
                            info = "255";
                        Logger.debug(logTag, zoneId +
                                logPrefix + "the connection is open so going to " +
                                "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendVolumeRequestMessage(argument, info, zoneId);
                        playerSingleton.sendEvent(ControllerEvent.VOLUME_REQUEST_SENT, null, zoneId);
                        break;
                    case TRACK_DATA_ACK:
                        Logger.debug(logTag, zoneId + logPrefix + "about to try to send a track_data_ack...");
                        if (publicPlayer != null) {
                            // While a track change waits for metadata, no ack is sent and the
                            // counters and sequence stay as they are. The handling flag is still
                            // cleared after the switch.
                            if (publicPlayer.getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(zoneId)) {
                                Logger.debug(logTag, zoneId + logPrefix + "getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived() is true so we aren't going to send the ack!");
                                amountSent = 0;
                                break;
                            } // end of if
                        }

                        // info carries the byte count. A null or non-numeric value throws here and
                        // is caught by the general catch below, so no ack goes out and the
                        // counters stay as they were.
                        int nBytesParse = Integer.parseInt(info);

                        totalBytesSent += nBytesParse;
                        bytesSinceReset += nBytesParse;
                        Logger.debug(logTag, zoneId +
                                logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " +
                                "sending TRACK_DATA_ACK... total to speaker so far == " + totalBytesSent);

                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " +
                                "ACTUALLY call send()");
                        // The current sequence value is sent and then incremented, so the first
                        // ack after metadata carries 0.
                        amountSent = clientSslSocket.sendTrackDataAckMessage(nBytesParse, this.ackSequence++, zoneId);
                        trackChangedAckSent = true;
                        awaitingTrackChangedSend = true;
                        break;
                    case PAIRING_REQUEST_COMMAND:
                        Logger.debug(logTag, zoneId +
                                logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " +
                                "sending PAIRING_REQUEST_COMMAND.. also, setting " +
                                "mSingleton.setSystemState to CONNECTION_PAIRING_PHASE...");
                        Logger.debug(logTag, zoneId +
                                logPrefix + "the connection is open so going to " +
                                "ACTUALLY going to call send()");
                        // The device's own id and name come from DeviceIdentity. An empty string,
                        // then the volume, pairing flag and type string from info to info3, and
                        // the client version follow.
                        amountSent = clientSslSocket.sendPairingRequestMessage(DeviceIdentity.getId(),
                                DeviceIdentity.getName(), "", info, info2, info3, zoneId,
                                playerSingleton.getClientVersion());
                        break;
                    case LINK_REQUEST_TO_GATEWAY:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending LINK_REQUEST_TO_GATEWAY " + argument);
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        // Linking state is updated before the link request is sent: true, true for
                        // link and true, false for unlink.
                        PlayerSingleton.getInstance().updateLinkingState(argument, true, true);
                        amountSent = clientSslSocket.sendLinkdeviceRequestMessage(argument, info, zoneId);
                        break;
                    case UNLINK_REQUEST_TO_GATEWAY:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending UNLINK_REQUEST_TO_GATEWAY " + argument);
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        PlayerSingleton.getInstance().updateLinkingState(argument, true, false);
                        amountSent = clientSslSocket.sendUnlinkdeviceRequestMessage(argument, zoneId);
                        break;
                    case CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " + "sending CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendChangeDeviceNameMessage(argument, info, zoneId);
                        break;
                    case UPDATE_THE_DEVICE_RECOVERY_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_RECOVERY_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to ACTUALLY call send()");
                        amountSent = clientSslSocket.sendDeviceUpdateRecoveryMessage(argument, info, info2, zoneId);
                        break;
                    case UPDATE_THE_DEVICE_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendDeviceUpdateMessage(argument, info, zoneId);
                        break;
                    case DEVICE_AUDIO_CUE_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending DEVICE_AUDIO_CUE");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendAudioCueMessage(argument, zoneId);
                        break;
                    case RESTART_THE_DEVICES_REQUEST_COMMAND:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " + "sending RESTART_THE_DEVICE_REQUEST_COMMAND");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendRebootDeviceMessage(argument, zoneId);
                        break;
                    case MULTICHANNEL_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending MULTICHANNEL_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendMultiChannelRequestMessage(argument, info, zoneId);
                        break;
                    case UNMULTICHANNEL_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending UNMULTICHANNEL_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendUnMultiChannelRequestMessage(argument, info, zoneId);
                        break;
                    case MCU_DATA_PASS_THROUGH_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "SSL: before calling sendMCUDataPassThroughMessage()");
                        amountSent = clientSslSocket.sendMCUDataPassThroughMessage(info, zoneId);
                        Logger.debug(logTag, zoneId + logPrefix + "after calling sendMCUDataPassThroughMessage()");
                        break;
                    case MCU_DATA_PASS_THROUGH_QUERY_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "SSL: before calling sendMCUDataPassThroughQueryMessage()");
                        amountSent = clientSslSocket.sendMCUDataPassThroughQueryMessage(info, zoneId);
                        Logger.debug(logTag, zoneId + logPrefix + "after calling sendMCUDataPassThroughQueryMessage()");
                        break;
                    case SWITCH_INPUT_CHANNEL_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( parameter ) - sending SWITCH_INPUT_CHANNEL_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendSwitchInputChannelMessage(info, zoneId);
                        break;
                    case START_AUDIO_REDISTRIBUTION_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( parameter ) - sending START_AUDIO_REDISTRIBUTION_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendStartAudioRedistributionMessage(info, zoneId);
                        break;
                    default:
                        Logger.error(logTag, logPrefix + "error in sendSSLCommand(0) - " + command);
                        amountSent = 0;
                        break;
                } // end of switch block
            } // End of try block
            catch (IOException ie) {
                Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " +
                        "there was an error calling send[command type]()... did the " +
                        "gateway crash or close it's socket or something?? Error is: " + ie);
            } // End of catch block
            catch (NullPointerException npe) {
                Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " +
                        "caught a NullPointerException on sendSSLCommand!", npe);
            } // end of catch block
            catch (Exception e) {
                Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " +
                        "caught some exception - exception == " + e);
            } // End of catch block
            // Clearing this after every ack attempt, including skipped or failed ones, lets the
            // next data request get past the wait loop.
            if (command == CommandType.TRACK_DATA_ACK && publicPlayer != null) {
                publicPlayer.setCurrentlyHandlingTrackDataRequest(false, zoneId);
            } // end of if
            if (amountSent <= 0) {
                Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " + "The send amount was 0 or below!!! amountSent == " + amountSent);
            } // End of if block for if amount sent was 0 or below
        }
    }

    /**
     * Forwards the list and the single argument. The remaining info fields are dropped.
     */
    private void doSendSpecificCommand(CommandType command, ArrayList<String> argumentArray,
                                       String argument, String info, String info2, String info3,
                                       String info4, String info5, String info6) {
        Logger.warning(logTag, zoneId + logPrefix + "huh? -> we are in sendProtocolCommand() but we are going to call sendSSLCommand( withDeviceId & parameter ) because " +
                "mbCurrentConnectionIsOpenSSL is true!?!");
        doSendSslCommand(command, argumentArray, argument);
    }

    /**
     * Only UPDATE_THE_DEVICE_REQUEST and RESTART_THE_DEVICES_REQUEST_COMMAND have list forms;
     * other commands log an error. Unlike the single-argument path, this one does not check the
     * primary address first.
     */
    private void doSendSslCommand(CommandType command, ArrayList<String> argumentArray, String argument) {
        int amountSent = 0;
        try {
            switch (command) {
                case UPDATE_THE_DEVICE_REQUEST:
                    Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_REQUEST");
                    amountSent = clientSslSocket.sendDeviceUpdateListMessage(argumentArray, argument, zoneId);
                    break;
                case RESTART_THE_DEVICES_REQUEST_COMMAND:
                    Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - sending RESTART_THE_DEVICE_REQUEST_COMMAND");
                    amountSent = clientSslSocket.sendRebootDevicesMessage(argumentArray, zoneId);
                    break;
                default:
                    amountSent = 0;
                    Logger.error(logTag, logPrefix + "error in sendSSLCommand(1) - " + command);
                    break;
            } // end of switch block
        } // End of try block
        catch (IOException ie) {
            Logger.error(logTag, zoneId + logPrefix + "there was an error calling send[command type]()... did the gateway crash or close it's socket or something?? Error is: " + ie);
        } // End of catch block
        catch (NullPointerException npe) {
            Logger.error(logTag, zoneId + logPrefix + "caught a NullPointerException on sendSSLCommand!", npe);
        } // end of catch block
        if (amountSent <= 0) {
            Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( withDeviceId & parameter ) - " + "The send amount was 0 or below!!! amountSent == " + amountSent);
        } // End of if block for if amount sent was 0 or below
    }
    /* sendSSLCommand - End ---------------------*/

    /* sendProtocolCommand - Start ----------------------*/
    private void doSendGenericCommand(CommandType command, String argument,
                                      String info, String info2, String info3, String info4,
                                      String info5, String info6) {

        // Forwards unchanged. Callers have already shifted the fields, so argument here holds
        // sendCommand's info.
        doSendGenericSslCommand(command, argument, info, info2, info3, info4, info5, info6);
    }

    /**
     * Sends nothing when this zone has no primary address. Each case chooses the socket message
     * for the command; the byte count is only logged.
     */
    private void doSendGenericSslCommand(CommandType command, String argument,
                                         String info, String info2, String info3, String info4,
                                         String info5, String info6) {

        if (CommandType.KEEP_ALIVE_PULSE_TO_GATEWAY == command)
            Logger.debug("sdk.keepalive", zoneId + logPrefix + "sendSSLCommand( with no parameters )");
        else
            Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( with no parameters )");

        if (playerSingleton.getAddressOfPrimarySpeaker(zoneId) != null) {
            int amountSent = 0;
            try {
                switch (command) {
                    case TRACK_CHANGED_COMMAND:
                        // Without a player nothing is sent, and the zero count is logged below.
                        if (publicPlayer != null) {
                            Logger.debug(logTag, zoneId +
                                    logPrefix + "sendSSLCommand( genericCommand ) - sending " +
                                    "TRACK_CHANGED_COMMAND");

                            boolean mbTranscodingCompleted2 = publicPlayer.getTranscodingCompleted(zoneId);
                            Logger.verbose(logTag, zoneId + logPrefix + "mbWeCanSendTrackChangedCommandBecauseATrackDataAckWasSentOut: " + trackChangedAckSent +
                                    ", mbWeCanSendTrackChangedCommandBecauseOfError: " + trackChangedAllowedAfterError +
                                    ", mPublicPlayerSingleton.getTranscodingCompleted(): " + mbTranscodingCompleted2);

                            // Sent only if an ack went out since the last change, the error flag
                            // was set, or transcoding has completed. Sending clears both flags and
                            // sets the player's just-sent flag, which blocks data requests and
                            // acks until METADATA_REQUEST. It also resets bytesSinceReset and
                            // records the send time.
                            if (trackChangedAckSent ||
                                    trackChangedAllowedAfterError ||
                                    mbTranscodingCompleted2) {
                                Logger.debug(logTag, zoneId + logPrefix + "mbWeCanSendTrackChangedCommandBecauseATrackDataAckWasSentOut was set to true so, therefore, we are going to attempt to send!");
                                trackChangedAckSent = false;
                                trackChangedAllowedAfterError = false;
                                publicPlayer.setJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived(true, zoneId);
                                bytesSinceReset = 0;
                                lastSendTime = System.currentTimeMillis();
                                Logger.debug(logTag, zoneId +
                                        logPrefix + "the connection is open so going to " +
                                        "ACTUALLY going to call send()");
                                amountSent = clientSslSocket.sendTrackChangedMessage(zoneId);
                                // A failed send is retried once. The player callbacks below run
                                // whether or not either try succeeded.
                                if (amountSent <= 0) {
                                    Logger.error(logTag, zoneId + logPrefix + "TRACK_CHANGED_COMMAND - amount sent was \"" + amountSent + "\" so we will try to send again.");
                                    amountSent = clientSslSocket.sendTrackChangedMessage(zoneId);
                                    Logger.warning(logTag, zoneId + logPrefix + "TRACK_CHANGED_COMMAND - second try amount sent was \"" + amountSent + "\"");
                                }
                                publicPlayer.onTrackChangedSent(zoneId);
                                publicPlayer.onTrackChanged(zoneId);
                            }
                            else {
                                Logger.error(logTag, zoneId + logPrefix + "  CANT send TRACK_CHANGE");
                                amountSent = 0;
                            }
                        }
                        break;
                    case METADATA_RESPONSE:
                        if (publicPlayer != null) {
                            Logger.debug(logTag, zoneId +
                                    logPrefix + "sendSSLCommand( genericCommand ) - sending " +
                                    "METADATA_RESPONSE ( " +
                                    publicPlayer.getMetadata(zoneId) + " )");
                            Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                            // The player's metadata goes out with album (argument) and genre
                            // (info).
                            amountSent = clientSslSocket.sendMetadataResponseMessage(publicPlayer.getMetadata(zoneId), argument, info, zoneId);
                            TrackInfo track = publicPlayer.getCurrentTrack(zoneId);
                            if (track != null) {
                                Logger.verbose("temp3", "MetaData - " + track.getAlbumArtURI() + ", " + track.getSongName() + ", " + track.getAlbumName() + ", " + track.getArtistName());
                            }
                            publicPlayer.setWaitingForMetadata(false, zoneId);
                            // Reset the bytes sent and the ack index after sending metadata
                            totalBytesSent = 0;
                            ackSequence = 0;
                        }
                        break;
                    case VOLUME_CHANGE_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending VOLUME_CHANGE_REQUEST with all the devices in there(2)");
                        // Sends one VOLUME_CHANGE_REQUEST carrying every device of the zone
                        ArrayList<String> listOfIDs = new ArrayList<>();
                        ArrayList<String> listOfValues = new ArrayList<>();
                        // Fills two parallel lists for the zone, device ids and volume strings.
                        // The counter pairs each id with the value at the same index. Example: ids
                        // [a, b] with values ["30", "80"] send toRawVolume of 30 for a's MAC
                        // address and of 80 for b's, in one message.
                        playerSingleton.getNetworkInformation().getVolumes(listOfIDs, listOfValues, zoneId);
                        ArrayList<String> rawVolume = new ArrayList<>();
                        int rawVolumeCount = 0;
                        int rawVolumValue = 0;
                        String macAddress;
                        for (String id : listOfIDs) {
                            macAddress = playerSingleton.getMacAddress(id);
                            rawVolumValue = Integer.parseInt((listOfValues.get(rawVolumeCount)));
                            rawVolume.add(Integer.toString(playerSingleton.toRawVolume(macAddress, rawVolumValue)));
                            rawVolumeCount += 1;
                        }
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendVolumeRequestListMessage(listOfIDs, rawVolume, zoneId);
                        playerSingleton.sendEvent(ControllerEvent.VOLUME_REQUEST_SENT, null, zoneId);
                        break;
                    case PAUSE_THE_AUDIO_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending PAUSE_THE_AUDIO_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendPauseRequestMessage(zoneId);
                        break;
                    case RESUME_THE_AUDIO_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending RESUME_THE_AUDIO_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendResumeRequestMessage(zoneId);
                        break;
                    case UNPAIR_REQUEST_COMMAND:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sendSSLCommand(UNPAIR_REQUEST_COMMAND).. also, " + "setting mSingleton.setSystemState to CONNECTION_PAIRING_PHASE...");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        // With no socket the count stays 0. Pending commands are cleared either
                        // way.
                        if (clientSslSocket != null)
                            amountSent = clientSslSocket.sendUnpairRequestMessage(zoneId);
                        playerSingleton.clearPendingCommands();
                        if (amountSent <= 0) {
                            Logger.error(logTag, zoneId + logPrefix + "UNPAIR_REQUEST_COMMAND amountSend <= 0!!");
                        }
                        else if (amountSent > 0) {
                            Logger.info(logTag, zoneId + logPrefix + "did not call negotiateCancel when sending unpair (SSL)! amountSent was proper amount");
                        } // End of else
                        // Clearing the primary address makes every later send through the
                        // address-checking paths do nothing for this zone. The remote port goes
                        // back to -1.
                        playerSingleton.setAddressOfPrimarySpeaker(null, zoneId);
                        playerSingleton.setPairingStatus(null);
                        playerSingleton.setRemotePort(-1, zoneId);
                        break;
                    case KEEP_ALIVE_PULSE_TO_GATEWAY:
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendKeepAlivePulseToGatewayMessage(zoneId);
                        break;
                    case SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendSwitchToBluetoothAudioMessage(zoneId);
                        break;
                    case SWITCH_TO_WIFI_AUDIO_TO_GATEWAY:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending SWITCH_TO_WIFI_AUDIO_TO_GATEWAY");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendSwitchToWifiAudioMessage(zoneId);
                        break;
                    case SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendSwitchToDirectStreamAudioMessage(zoneId);
                        break;
                    case METADATA_UPDATE_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending METADATA_UPDATE_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        // Metadata updates use seven strings: argument through info6, which are
                        // sendCommand's info through info7.
                        amountSent = clientSslSocket.sendMetadataUpdateMessage(argument, info, info2, info3, info4, info5, info6, zoneId);
                        break;
                    case REAR_CHANNEL_CONNECT_REQUEST: {
                        Logger.debug(logTag, zoneId +
                                logPrefix + "sendSSLCommand( genericCommand ) - " +
                                "sending REAR_CHANNEL_CONNECT_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        int l_connectingLatency = 150;
                        int l_syncingLatency = 150;
                        int l_receivingSerialsLatency = 150;
                        // The value 150 is passed in all three latency positions, between the
                        // argument and info fields.
                        amountSent = clientSslSocket.sendRearChannelConnectRequestMessage(argument, info, l_connectingLatency, info2, info3, l_syncingLatency, info4, info5, l_receivingSerialsLatency, zoneId);
                        break;
                    }
                    case REAR_CHANNEL_DELETE_REQUEST: {
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending REAR_CHANNEL_DELETE_REQUEST");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to " + "ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendRearChannelDeleteRequestMessage(zoneId);
                        break;
                    }
                    case REPEAT_MODE_UPDATE_REQUEST:
                    // Repeat and shuffle reports share one message, and the argument says what is
                    // being reported.
                    case SHUFFLE_MODE_UPDATE_REQUEST:
                        Logger.debug(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending [" + command + "]");
                        Logger.debug(logTag, zoneId + logPrefix + "the connection is open so going to ACTUALLY going to call send()");
                        amountSent = clientSslSocket.sendReportTransportControlMessage(argument, zoneId);
                        break;
                    default:
                        Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - sending SOME_UNKOWN_COMMAND! - should never see this!");
                        break;
                } // end of switch block
            } // End of try block
            catch (IOException ie) {
                Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - there was an error calling send[command type]()... did the gateway crash or close it's socket or something?? Error is: " + ie);
            } // End of catch block
            catch (NullPointerException npe) {
                Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - caught a NullPointerException on sendSSLCommand!", npe);
            } // end of catch block
            if (amountSent <= 0) {
                Logger.error(logTag, zoneId + logPrefix + "sendSSLCommand( genericCommand ) - The send amount was 0 or below!!! amountSent == " + amountSent);
            }
        }
    }
    /* sendProtocolCommand - End ----------------------*/

    // Allows the next TRACK_CHANGED_COMMAND to be sent even though no track data ack went out.
    synchronized void setTrackChangedErrorFlag() {
        // The flag lasts until the next TRACK_CHANGED_COMMAND that passes its send check.
        trackChangedAllowedAfterError = true;
        Logger.debug(logTag, zoneId + logPrefix + " set mbWeCanSendTrackChangedCommandBecauseOfError = " + trackChangedAllowedAfterError);
    }

    private void notifyBufferUnderrun() {
        // Without a player the underrun is dropped.
        if (publicPlayer != null)
            publicPlayer.onBufferUnderrun(zoneId);
    }

    /**
     * Maps each transport request to its helper. Previous is always called with rewind set to
     * true.
     */
    private void handleTransportControlRequest(TransportControlRequest request) {
        switch (request) {
            case TRANSPORT_CONTROL_PAUSE_REQUEST:
                pauseAudio();
                break;
            case TRANSPORT_CONTROL_PLAY_REQUEST:
                resumeAudio();
                break;
            case TRANSPORT_CONTROL_NEXT_REQUEST:
                skipToNextTrack();
                break;
            case TRANSPORT_CONTROL_PREVIOUS_REQUEST:
                skipToPreviousTrack(true);
                break;
            case TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST:
                toggleShuffle();
                break;
            case TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST:
                toggleRepeat();
                break;
            default:
                break;
        }
    }

    private void pauseAudio() {
        // The singleton's playback is paused before the player is.
        playerSingleton.pausePlayback(zoneId);
        if (publicPlayer != null) {
            publicPlayer.pause(zoneId);
        }
    }

    private void resumeAudio() {
        // Local playback resumes through the singleton and remote playback through the player. If
        // neither applies, or there is no player, nothing happens.
        if (publicPlayer != null) {
            if (publicPlayer.isLocalPlayback(zoneId)) {
                playerSingleton.resumePlayback(zoneId);
            } else if (publicPlayer.isRemotePlayback(zoneId)) {
                publicPlayer.resumeRemotePlayback(zoneId, true);
            }
        }
    }

    /**
     * A toggle is dropped while the guard is true. The guard is set before the thread is started,
     * so a toggle arriving while one is pending is dropped.
     */
    private void toggleShuffle() {
        synchronized(shuffleGuard) {
            if (!shuffleGuard.get()) {
                shuffleGuard.set(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (publicPlayer != null) {
                            // The guard is set again inside the thread and cleared only after the
                            // toggle returns, so requests arriving during the toggle are dropped.
                            synchronized(shuffleGuard) {
                                shuffleGuard.set(true);
                            }

                            publicPlayer.toggleShuffle(zoneId);

                            synchronized(shuffleGuard) {
                                shuffleGuard.set(false);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private void toggleRepeat() {
        // Same pattern as toggleShuffle with its own guard, so a repeat toggle and a shuffle
        // toggle can run at the same time.
        synchronized(repeatGuard) {
            if (!repeatGuard.get()) {
                repeatGuard.set(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (publicPlayer != null) {
                            synchronized (repeatGuard) {
                                repeatGuard.set(true);
                            }

                            publicPlayer.toggleRepeat(zoneId);

                            synchronized (repeatGuard) {
                                repeatGuard.set(false);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private void skipToNextTrack() {
        // A next-track request is dropped while an earlier one is pending or running. For local
        // playback the next track plays only if canSkipTrack allows it; for remote playback this
        // call resumes remote playback instead.
        synchronized(nextTrackGuard) {
            if (!nextTrackGuard.get()) {
                nextTrackGuard.set(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (publicPlayer != null) {
                            synchronized(nextTrackGuard) {
                                nextTrackGuard.set(true);
                            }

                            boolean nextTrackStarted = false;
                            if (publicPlayer.isLocalPlayback(zoneId)) {
                                boolean skippedTrack = publicPlayer.canSkipTrack(zoneId);
                                if (skippedTrack) {
                                    nextTrackStarted = publicPlayer.playNextTrack(zoneId, true, false, true);
                                }

                                Logger.debug(logTag, zoneId + logPrefix + "goToNextTrack Skip Track [" + skippedTrack + "], Next Track [" + nextTrackStarted + "]");
                            } else if (publicPlayer.isRemotePlayback(zoneId)) {
                                publicPlayer.resumeRemotePlayback(zoneId, true);
                            }

                            synchronized(nextTrackGuard) {
                                nextTrackGuard.set(false);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private void skipToPreviousTrack(final boolean rewind) {
        // Same pattern as skipToNextTrack with a separate guard. Next and previous requests can
        // therefore run at the same time.
        synchronized(previousTrackGuard) {
            if (!previousTrackGuard.get()) {
                previousTrackGuard.set(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (publicPlayer != null) {
                            synchronized(previousTrackGuard) {
                                previousTrackGuard.set(true);
                            }

                            boolean previousTrackStarted = false;
                            if (publicPlayer.isLocalPlayback(zoneId)) {
                                boolean skippedTrack = publicPlayer.canSkipTrack(zoneId);
                                if (skippedTrack) {
                                    previousTrackStarted = publicPlayer.playPreviousTrack(zoneId, rewind);
                                }

                                Logger.debug(logTag, zoneId + logPrefix + "goToPreviousTrack Skip Track [" + skippedTrack + "] Previous Track [" + previousTrackStarted + "]");
                            } else if (publicPlayer.isRemotePlayback(zoneId)) {
                                publicPlayer.resumeRemotePlayback(zoneId, true);
                            }

                            synchronized(previousTrackGuard) {
                                previousTrackGuard.set(false);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Set to the construction time and used only as an identifier in log lines.
     */
    private long mThreadStartTime;
    /**
     * Runs on its own thread once the first pairing is granted, and stops when terminateRequested
     * is set. It counts in 250 ms sleeps and sends a pulse when the count goes above the interval.
     * Idle: 13 sleeps (3250 > 3000), so about every 3.25 s. Streaming or playing: 4 sleeps (1000 >
     * 750), so about every second.
     */
    private final Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            final long SHORTER_INTERVAL_MS = BUSY_POLLING_INTERVAL_MS;
            final long LONGER_INTERVAL_MS = IDLE_POLLING_INTERVAL_MS;
            final int SMALLER_SLEEP_TIME = 250;
            long KEEP_ALIVE_INTERVAL_MS = LONGER_INTERVAL_MS;
            int count = 0;
            while (terminateRequested == false) {
                // While streaming or playing, send the keep alive more often.
                if (playerSingleton.isStreaming(zoneId) || playerSingleton.isPlaying(zoneId)) {
                    KEEP_ALIVE_INTERVAL_MS = SHORTER_INTERVAL_MS;
                } // End of if
                else {
                    KEEP_ALIVE_INTERVAL_MS = LONGER_INTERVAL_MS;
                }
                try {
                    Thread.sleep(SMALLER_SLEEP_TIME);
                } catch (InterruptedException ie) {
                    Logger.error(logTag, zoneId + logPrefix + "Thread.sleep() failed");
                } // End of catch block
                count += SMALLER_SLEEP_TIME;
                if (count > KEEP_ALIVE_INTERVAL_MS) {
                    // A null or closed socket resets the count without sending, and the loop keeps
                    // running until terminate.
                    if (clientSslSocket != null) {
                        if (clientSslSocket.isClosed(zoneId))
                            count = 0;
                        else {
                            // sendCommand synchronizes on this instance, so the pulse waits for
                            // any send or connect already in progress.
                            sendCommand(CommandType.KEEP_ALIVE_PULSE_TO_GATEWAY, 0, null, null, null);
                            count = 0;
                        } // End of else for keep alive mechanism
                    }
                    else
                        count = 0;
                } // End of if for count check that triggers the keep alive
            } // End of while-loop for running the keep alive thread.
        }
    };
}
