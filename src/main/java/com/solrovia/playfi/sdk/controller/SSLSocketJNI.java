/*
 * Frames messages to and from a speaker and holds one TCP command connection to it. encode and
 * decode turn a list of fields into one '|'-separated, URL-encoded line and back again. send puts
 * a command's ordinal in front of its arguments and writes the encoded line, and each send* method
 * fixes the argument order of one command. connectSSLSocket must succeed before ready,
 * receiveParsedMessage, send or setTrafficClass touch the socket, reader and writer it sets. The
 * parse* methods read received lines by field position and pass the values on to PlayerSingleton,
 * while checkCompleteMessage and parseAnnounceResponseMessage check announce lines and turn them
 * into DeviceInfo objects.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The speaker wire format, defined here once, and the command connection to one speaker.
 * <p>
 * Transport: plain TCP on the LAN; speakers take commands on port 10109. Discovery: PlayerSingleton sends a UDP
 * datagram holding the app's announce listener port (decimal text) to port 10109 of each discovery target; a speaker
 * then connects to that port and sends one announce line.
 * <p>
 * Framing: one message per line ('\n'); fields separated by '|', each field URL-encoded in UTF-8 (so no field holds
 * '|' or a line break; null is sent as an empty field). Field 0 is the command id, the ordinal of {@link CommandType};
 * the arguments follow by position. An announce is ANNOUNCEMENT_RESPONSE_FROM_GATEWAY, the device count, then
 * {@link #DEVICE_FIELDS} fields a device in the order of the DeviceInfo constructor.
 */
public class SSLSocketJNI {

    /** Fields of one device in an announce message, in the order of the DeviceInfo constructor. */
    public static final int DEVICE_FIELDS = 37;

    /**
     * The socket and its two streams are set together by connectSSLSocket and stay null until a
     * connection succeeds, which is why ready and isClosed test for null first.
     */
    private Socket socket;
    private BufferedReader reader;
    private OutputStream writer;

    /** Encodes the fields of one message, with its line end. */
    public static String encode(Object... fields) {
        StringBuilder message = new StringBuilder();
        try {
            // Example: encode(3, "a|b", null) gives "3|a%7Cb|\n". A '|' inside a field is
            // percent-encoded, so only the separators stay raw, and a null becomes an empty field.
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) {
                    message.append('|');
                }
                message.append(fields[i] == null ? "" : URLEncoder.encode(String.valueOf(fields[i]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch exists only to satisfy the
            // checked exception.
            throw new IllegalStateException(e);
        }
        return message.append('\n').toString();
    }

    /** Splits one received line into its decoded fields. */
    public static String[] decode(String line) {
        // The limit of -1 keeps trailing empty fields, so a null last argument still counts:
        // "3|x|" splits into three fields, not two.
        String[] fields = line.split("\\|", -1);
        try {
            for (int i = 0; i < fields.length; i++) {
                // URLDecoder turns '+' back into a space, undoing URLEncoder in encode. A
                // malformed percent escape throws IllegalArgumentException, which goes up to the
                // caller.
                fields[i] = URLDecoder.decode(fields[i], "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    /**
     * Opens a TCP connection with a 3000 ms connect timeout and Nagle's algorithm turned off, so
     * short command lines go out at once. On failure it logs the zone and address and answers
     * false.
     */
    boolean connectSSLSocket(String ipAddress, int port, int bufferSize, boolean blocking, int trafficClass, int zone) {
        try {
            Socket newSocket = new Socket();
            newSocket.setReceiveBufferSize(bufferSize);
            newSocket.setTcpNoDelay(true);
            newSocket.connect(new InetSocketAddress(ipAddress, port), 3000);
            // The fields are assigned only after connect succeeds, so a failed attempt leaves the
            // previous connection's objects in place.
            socket = newSocket;
            // The reader decodes UTF-8, the same charset send writes, and buffers bufferSize
            // chars.
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"), bufferSize);
            writer = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            Logger.error("sdk.sslsocket", zone + " connect to " + ipAddress + ":" + port + " failed: " + e);
            return false;
        }
    }

    /**
     * Needs a connected socket. A setting the platform refuses is only logged as a warning.
     */
    void setTrafficClass(int trafficClass, int zone) {
        try {
            socket.setTrafficClass(trafficClass);
        } catch (IOException e) {
            Logger.warning("sdk.sslsocket", zone + " traffic class not set: " + e);
        }
    }

    /**
     * BufferedReader.ready is true when some input can be read without blocking, not when a whole
     * line is there. A poll loop can therefore still block briefly inside receiveParsedMessage on
     * a half-received line.
     */
    boolean ready(int zone) throws IOException {
        return reader != null && !socket.isClosed() && reader.ready();
    }

    /** Reads one message; a closed connection closes this socket and gives null. */
    String[] receiveParsedMessage(int zone) throws IOException {
        // readLine strips the '\n' that encode adds. It answers null at end of stream, which means
        // the speaker closed the connection.
        String line = reader.readLine();
        if (line == null) {
            close(zone);
            // A negative zone closes the socket without telling PlayerSingleton.
            if (zone >= 0) {
                PlayerSingleton.getInstance().onConnectionClosed(zone);
            }
            return null;
        }
        return decode(line);
    }

    /**
     * Maps a wire id back to CommandType by ordinal, the inverse of send. An id outside the enum,
     * such as -1 or values().length, gives NO_COMMAND. Reordering CommandType changes every id on
     * the wire.
     */
    CommandType getCommandType(int id) {
        CommandType[] types = CommandType.values();
        return id >= 0 && id < types.length ? types[id] : CommandType.NO_COMMAND;
    }

    /**
     * Does nothing when no connection was ever made. The fields keep the closed socket, so
     * isClosed reports true afterwards.
     */
    void close(int zone) throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    boolean isClosed(int zone) {
        return socket == null || socket.isClosed();
    }

    /**
     * Synchronized so that lines sent from different threads are written whole and never
     * interleave. Returns the count of UTF-8 bytes written, line end included. Example: send of a
     * command with ordinal 5 and argument "a b" writes "5|a+b\n", which is 6 bytes.
     */
    synchronized int send(CommandType command, Object... arguments) throws IOException {
        Object[] fields = new Object[arguments.length + 1];
        fields[0] = command.ordinal();
        System.arraycopy(arguments, 0, fields, 1, arguments.length);
        byte[] bytes = encode(fields).getBytes("UTF-8");
        writer.write(bytes);
        writer.flush();
        return bytes.length;
    }

    /**
     * Joins the values with ',' and no spaces; this is the list form that
     * parseVolumeChangeResponse and parseRestartResponse split on. Example: [a, b] gives "a,b",
     * and an empty list gives an empty field.
     */
    private static String join(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            joined.append(joined.length() > 0 ? "," : "").append(value);
        }
        return joined.toString();
    }

    // ---- announce ----

    /** True when the text is one whole announce message: its id, a device count and that many devices. */
    boolean checkCompleteMessage(String message) {
        // trim drops the line end before splitting. Example: a device count of 2 needs exactly 2 +
        // 2 * 37 = 76 fields. Any other field count, or an id or count that is not a number, gives
        // false.
        String[] fields = decode(message.trim());
        try {
            return fields.length > 1
                    && getCommandType(Integer.parseInt(fields[0])) == CommandType.ANNOUNCEMENT_RESPONSE_FROM_GATEWAY
                    && fields.length == 2 + Integer.parseInt(fields[1]) * DEVICE_FIELDS;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Logs under zone 0 and always builds a new NetworkInformation.
     */
    NetworkInformation parse(String message) {
        return parseAnnounceResponseMessage(decode(message.trim()), 0, null);
    }

    /**
     * Builds the devices of an announce message (into the given information, or a new one). Returns null for a
     * malformed message.
     */
    NetworkInformation parseAnnounceResponseMessage(String[] fields, int zone, NetworkInformation information) {
        // Devices are appended to the information passed in, so one NetworkInformation can gather
        // several announces.
        NetworkInformation result = information != null ? information : new NetworkInformation();
        try {
            // Any RuntimeException ends the parse with null: a short array, bad number text or a
            // failure in the DeviceInfo constructor. Devices already added to a passed-in
            // information stay there.
            int count = Integer.parseInt(fields[1]);
            for (int device = 0; device < count; device++) {
                // Device d starts at field 2 + d * 37, so device 0 starts at field 2 and device 1
                // at field 39.
                int i = 2 + device * DEVICE_FIELDS;
                // Fields 9, 10, 11 and 20 of a device are parsed as float, boolean, int and int.
                // Boolean.parseBoolean gives false for anything except "true" in any case, while
                // bad float or int text throws.
                result.addDevice(new DeviceInfo(fields[i], fields[i + 1], fields[i + 2], fields[i + 3], fields[i + 4],
                        fields[i + 5], fields[i + 6], fields[i + 7], fields[i + 8], Float.parseFloat(fields[i + 9]),
                        Boolean.parseBoolean(fields[i + 10]), Integer.parseInt(fields[i + 11]), fields[i + 12],
                        fields[i + 13], fields[i + 14], fields[i + 15], fields[i + 16], fields[i + 17], fields[i + 18],
                        fields[i + 19], Integer.parseInt(fields[i + 20]), fields[i + 21], fields[i + 22], fields[i + 23],
                        fields[i + 24], fields[i + 25], fields[i + 26], fields[i + 27], fields[i + 28], fields[i + 29],
                        fields[i + 30], fields[i + 31], fields[i + 32], fields[i + 33], fields[i + 34], fields[i + 35],
                        fields[i + 36]));
            }
        } catch (RuntimeException e) {
            Logger.error("sdk.sslsocket", zone + " malformed announce: " + e);
            return null;
        }
        return result;
    }

    // ---- messages from the speaker ----

    void parseKeepAliveMessage(String[] fields, int zone) {
        // A message without a value field sets null.
        PlayerSingleton.getInstance().setKeepAliveValue(zone, fields.length > 1 ? fields[1] : null);
    }

    /** [id, device ids, volumes]: the volumes the speaker has applied. */
    void parseVolumeChangeResponse(String[] fields) {
        // Messages with fewer than three fields are ignored.
        if (fields.length > 2) {
            // Ids and volumes pair up by position, and the shorter list sets the number of
            // updates: three ids with two volumes update two devices.
            String[] ids = fields[1].split(",");
            String[] volumes = fields[2].split(",");
            for (int i = 0; i < ids.length && i < volumes.length; i++) {
                PlayerSingleton.getInstance().updateDeviceVolume(ids[i], volumes[i]);
            }
        }
    }

    /** [id, device id, volume]: the volume was changed on the speaker. */
    void parseManualVolumeChange(String[] fields, int zone) {
        // Needs at least three fields; a shorter message throws ArrayIndexOutOfBoundsException to
        // the caller.
        PlayerSingleton.getInstance().updateDeviceVolume(fields[1], fields[2]);
    }

    /** [id, device id, rssi]. */
    void parseRssiChange(String[] fields) {
        // The rssi must be decimal integer text; any other text throws NumberFormatException.
        PlayerSingleton.getInstance().setSignalStrength(fields[1], Integer.parseInt(fields[2]));
    }

    /** [id, device id, status]: gives the device id. */
    String parseLinkDeviceResponse(String[] fields, int zone) {
        return fields[1];
    }

    String parseUnlinkDeviceResponse(String[] fields, int zone) {
        return fields[1];
    }

    String parseUnlinkDeviceTakeover(String[] fields, int zone) {
        // Tells PlayerSingleton the device's linking state, with both flags false, before
        // answering the id.
        PlayerSingleton.getInstance().updateLinkingState(fields[1], false, false);
        return fields[1];
    }

    /** [id, device id, new name]: gives the device id. */
    String parseChangeDeviceNameResponse(String[] fields) {
        return fields[1];
    }

    /** [id, device id, status] of update, recovery and update status messages. */
    void parseUpdateResponse(String[] fields) {
        // Update responses and update status messages reach the same onUpdateStatus handler with
        // the same fields.
        PlayerSingleton.getInstance().onUpdateStatus(fields[1], fields[2]);
    }

    void parseUpdateRecoveryResponse(String[] fields) {
        PlayerSingleton.getInstance().onRecoveryResponse(fields[1], fields[2]);
    }

    void parseUpdateStatus(String[] fields) {
        PlayerSingleton.getInstance().onUpdateStatus(fields[1], fields[2]);
    }

    /** [id, device ids]: the devices that restart. */
    void parseRestartResponse(String[] fields) {
        // Each comma-separated id is reported with the fixed status text "Restarting".
        for (String id : fields[1].split(",")) {
            PlayerSingleton.getInstance().onUpdateStatus(id, "Restarting");
        }
    }

    /** [id, device id, state]. */
    void parsePowerTransition(String[] fields, int zone) {
        // The third field, the state, becomes the zone's takeover source; it is null when the
        // message has no such field.
        PlayerSingleton.getInstance().setTakeoverSource(zone, fields.length > 2 ? fields[2] : null);
    }

    /** [id, data]. */
    void parseMcuDataPassThroughResponse(String[] fields) {
        // Plain and query replies both store their data field as the MCU response; a missing field
        // stores null.
        PlayerSingleton.getInstance().setMcuResponse(fields.length > 1 ? fields[1] : null);
    }

    void parseMcuDataPassThroughQueryResponse(String[] fields) {
        PlayerSingleton.getInstance().setMcuResponse(fields.length > 1 ? fields[1] : null);
    }

    // ---- messages to the speaker ----

    int sendPairingRequestMessage(String appId, String appName, String unused, String volume, String test, String type,
                                  int zone, String clientVersion) throws IOException {
        // The fields go on the wire in parameter order, and the zone itself is sent as a field
        // after type.
        return send(CommandType.PAIRING_REQUEST_COMMAND, appId, appName, unused, volume, test, type, zone, clientVersion);
    }

    int sendUnpairRequestMessage(int zone) throws IOException {
        // Unpair and keep-alive messages carry this app's identity from DeviceIdentity, not a
        // speaker id.
        return send(CommandType.UNPAIR_REQUEST_COMMAND, DeviceIdentity.getId());
    }

    int sendKeepAlivePulseToGatewayMessage(int zone) throws IOException {
        return send(CommandType.KEEP_ALIVE_PULSE_TO_GATEWAY, DeviceIdentity.getId());
    }

    int sendVolumeRequestMessage(String deviceId, String volume, int zone) throws IOException {
        return send(CommandType.VOLUME_CHANGE_REQUEST, deviceId, volume);
    }

    int sendVolumeRequestListMessage(ArrayList<String> deviceIds, ArrayList<String> volumes, int zone) throws IOException {
        // Each list is joined into one ',' field, giving the list form of VOLUME_CHANGE_REQUEST;
        // the speaker pairs ids and volumes by position.
        return send(CommandType.VOLUME_CHANGE_REQUEST, join(deviceIds), join(volumes));
    }

    int sendTrackChangedMessage(int zone) throws IOException {
        return send(CommandType.TRACK_CHANGED_COMMAND);
    }

    int sendMetadataResponseMessage(String metadata, String album, String genre, int zone) throws IOException {
        return send(CommandType.METADATA_RESPONSE, metadata, album, genre);
    }

    int sendMetadataUpdateMessage(String title, String artist, String album, String genre, String artUrl,
                                  String duration, String position, int zone) throws IOException {
        return send(CommandType.METADATA_UPDATE_REQUEST, title, artist, album, genre, artUrl, duration, position);
    }

    /**
     * Both numbers go as decimal text.
     */
    int sendTrackDataAckMessage(int bytes, int sequence, int zone) throws IOException {
        return send(CommandType.TRACK_DATA_ACK, bytes, sequence);
    }

    int sendTrackSeekMessage(String position, int zone) throws IOException {
        return send(CommandType.TRACK_SEEK_COMMAND_TO_GATEWAY, position);
    }

    int sendPauseRequestMessage(int zone) throws IOException {
        return send(CommandType.PAUSE_THE_AUDIO_REQUEST);
    }

    int sendResumeRequestMessage(int zone) throws IOException {
        return send(CommandType.RESUME_THE_AUDIO_REQUEST);
    }

    /**
     * The whole state text is the only argument. Any state that does not start with "shuffle", an
     * empty one included, is sent as a repeat update.
     */
    int sendReportTransportControlMessage(String state, int zone) throws IOException {
        // the state names its mode: "repeat=all|one|off" or "shuffle=on|off"
        return send(state.startsWith("shuffle") ? CommandType.SHUFFLE_MODE_UPDATE_REQUEST : CommandType.REPEAT_MODE_UPDATE_REQUEST, state);
    }

    int sendLinkdeviceRequestMessage(String deviceId, String info, int zone) throws IOException {
        return send(CommandType.LINK_REQUEST_TO_GATEWAY, deviceId, info);
    }

    int sendUnlinkdeviceRequestMessage(String deviceId, int zone) throws IOException {
        return send(CommandType.UNLINK_REQUEST_TO_GATEWAY, deviceId);
    }

    int sendChangeDeviceNameMessage(String deviceId, String name, int zone) throws IOException {
        return send(CommandType.CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY, deviceId, name);
    }

    int sendAudioCueMessage(String deviceId, int zone) throws IOException {
        return send(CommandType.DEVICE_AUDIO_CUE_REQUEST, deviceId);
    }

    int sendDeviceUpdateMessage(String deviceId, String url, int zone) throws IOException {
        return send(CommandType.UPDATE_THE_DEVICE_REQUEST, deviceId, url);
    }

    int sendDeviceUpdateListMessage(ArrayList<String> deviceIds, String url, int zone) throws IOException {
        // The same command as the single-device form, with the ids joined by ','.
        return send(CommandType.UPDATE_THE_DEVICE_REQUEST, join(deviceIds), url);
    }

    int sendDeviceUpdateRecoveryMessage(String deviceId, String url, String version, int zone) throws IOException {
        return send(CommandType.UPDATE_THE_DEVICE_RECOVERY_REQUEST, deviceId, url, version);
    }

    int sendRebootDeviceMessage(String deviceId, int zone) throws IOException {
        return send(CommandType.RESTART_THE_DEVICES_REQUEST_COMMAND, deviceId);
    }

    int sendRebootDevicesMessage(ArrayList<String> deviceIds, int zone) throws IOException {
        // The same command as sendRebootDeviceMessage, with the ids joined by ','.
        return send(CommandType.RESTART_THE_DEVICES_REQUEST_COMMAND, join(deviceIds));
    }

    /**
     * deviceIds is sent as given, so any list formatting is up to the caller.
     */
    int sendMultiChannelRequestMessage(String deviceIds, String name, int zone) throws IOException {
        return send(CommandType.MULTICHANNEL_REQUEST, deviceIds, name);
    }

    int sendUnMultiChannelRequestMessage(String deviceIds, String name, int zone) throws IOException {
        return send(CommandType.UNMULTICHANNEL_REQUEST, deviceIds, name);
    }

    int sendMCUDataPassThroughMessage(String data, int zone) throws IOException {
        return send(CommandType.MCU_DATA_PASS_THROUGH_REQUEST, data);
    }

    int sendMCUDataPassThroughQueryMessage(String data, int zone) throws IOException {
        return send(CommandType.MCU_DATA_PASS_THROUGH_QUERY_REQUEST, data);
    }

    int sendSwitchInputChannelMessage(String channel, int zone) throws IOException {
        return send(CommandType.SWITCH_INPUT_CHANNEL_REQUEST, channel);
    }

    int sendStartAudioRedistributionMessage(String info, int zone) throws IOException {
        return send(CommandType.START_AUDIO_REDISTRIBUTION_REQUEST, info);
    }

    int sendSwitchToBluetoothAudioMessage(int zone) throws IOException {
        return send(CommandType.SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY);
    }

    int sendSwitchToWifiAudioMessage(int zone) throws IOException {
        return send(CommandType.SWITCH_TO_WIFI_AUDIO_TO_GATEWAY);
    }

    int sendSwitchToDirectStreamAudioMessage(int zone) throws IOException {
        return send(CommandType.SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY);
    }

    int sendRearChannelConnectRequestMessage(String leftId, String leftChannel, int connectingLatency, String rightId,
                                             String rightChannel, int syncingLatency, String frontId, String frontChannel,
                                             int receivingSerialsLatency, int zone) throws IOException {
        // Nine fields in parameter order; the three latencies go as decimal text.
        return send(CommandType.REAR_CHANNEL_CONNECT_REQUEST, leftId, leftChannel, connectingLatency, rightId,
                rightChannel, syncingLatency, frontId, frontChannel, receivingSerialsLatency);
    }

    int sendRearChannelDeleteRequestMessage(int zone) throws IOException {
        return send(CommandType.REAR_CHANNEL_DELETE_REQUEST);
    }
}
