// Stand-in for a speaker device on the home network (a plain device model, not the real firmware). It speaks the
// wire format that com.solrovia.playfi.sdk.controller.SSLSocketJNI defines: it answers the discovery pulse with an
// announce, takes commands on <its address>:10109, receives the audio stream on its own port, and can act as a
// user does on the speaker (volume knob, buttons, power) or as another phone does (takeover).
package stubs.speaker;

import com.solrovia.playfi.sdk.controller.SSLSocketJNI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SpeakerStandIn implements AutoCloseable {

    /** The speakers on the stand-in network, by id: a primary passes commands on to the others. */
    private static final Map<String, SpeakerStandIn> NETWORK = new ConcurrentHashMap<>();
    private static final int PORT = 10109;
    private static String[] commandNames;

    public final String id;
    public final String address;
    public volatile String name;
    public volatile String firmware;
    public volatile String model = "PF-100";
    public volatile String productName = "Stand-in";
    public volatile int volume = 40;
    public volatile int capability = 3;
    public volatile String channel = "";
    public volatile String groupName = "";
    public volatile String groupId = "null";
    public volatile String linkedTo = "null";
    public volatile String pairedHost = "null";
    public volatile int hardwareIndex = -1;
    public volatile String sourceName = "off";
    public volatile String inputs = "Analog In,Optical In";
    /** "speaker"; "receiver" for an amplifier (TV multiroom source); containing "in1" when it has a line input. */
    public volatile String auxConfig = "speaker";
    public volatile String currentInput = "";
    public volatile String mcuVersion = "3.2";
    public volatile String output = "";
    public volatile String playMode = "";
    public volatile String metadata;
    /** What it plays (title, artist, album, genre, art URL, duration, position), as the streaming phone or Spotify tells it. */
    public volatile String[] nowPlaying = {"", "", "", "", "", "0", "0"};
    public volatile boolean paused;
    private volatile boolean pausedByApp;
    public volatile boolean streaming;
    /** Announced as being updated (as while another phone updates it). */
    public volatile boolean updating;
    public final List<String[]> received = new CopyOnWriteArrayList<>();
    public final List<String> mcuData = new CopyOnWriteArrayList<>();
    public final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    public volatile int audioCues;

    private final ServerSocket commandServer;
    private final ServerSocket audioServer;
    private final DatagramSocket discovery;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile Connection paired;
    private volatile InetSocketAddress phone;
    private volatile boolean running = true;

    /** One command connection from a phone. */
    private class Connection {
        final Socket socket;
        final OutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(String command, Object... arguments) {
            Object[] fields = new Object[arguments.length + 1];
            fields[0] = idOf(command);
            System.arraycopy(arguments, 0, fields, 1, arguments.length);
            try {
                out.write(SSLSocketJNI.encode(fields).getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            if (paired == this) {
                paired = null;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public SpeakerStandIn(String address, String id, String name, String firmware) throws IOException {
        this.address = address;
        this.id = id;
        this.name = name;
        this.firmware = firmware;
        InetAddress host = InetAddress.getByName(address);
        for (SpeakerStandIn left : NETWORK.values()) {
            if (left.address.equals(address)) {
                left.close(); // a finished run's speaker that was never unplugged
            }
        }
        commandServer = bindServer(host, PORT);
        audioServer = bindServer(host, 0);
        discovery = new DatagramSocket(new InetSocketAddress(host, PORT));
        NETWORK.put(id, this);
        thread(new Runnable() {
            public void run() {
                acceptCommands();
            }
        });
        thread(new Runnable() {
            public void run() {
                acceptAudio();
            }
        });
        thread(new Runnable() {
            public void run() {
                answerPulses();
            }
        });
        thread(new Runnable() {
            public void run() {
                sendKeepAlives();
            }
        });
    }

    /** Binds, waiting a moment for a port that a finished run still holds. */
    private static ServerSocket bindServer(InetAddress host, int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            try {
                server.bind(new InetSocketAddress(host, port));
                return server;
            } catch (IOException e) {
                server.close();
                if (attempt == 50) {
                    throw e;
                }
                sleep(100);
            }
        }
    }

    private static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "SpeakerStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** Command ids are the ordinals of the app's CommandType. */
    private static synchronized String[] commandNames() {
        if (commandNames == null) {
            try {
                Object[] types = Class.forName("com.solrovia.playfi.sdk.controller.CommandType").getEnumConstants();
                commandNames = new String[types.length];
                for (int i = 0; i < types.length; i++) {
                    commandNames[i] = ((Enum<?>) types[i]).name();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return commandNames;
    }

    private static int idOf(String command) {
        int id = Arrays.asList(commandNames()).indexOf(command);
        if (id < 0) {
            throw new IllegalArgumentException(command);
        }
        return id;
    }

    private static SpeakerStandIn find(String id) {
        return NETWORK.get(id);
    }

    // ---- discovery and announce ----

    private void answerPulses() {
        byte[] buffer = new byte[64];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                discovery.receive(packet);
                int port = Integer.parseInt(new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim());
                phone = new InetSocketAddress(packet.getAddress(), port);
                announceToListener();
            } catch (IOException | NumberFormatException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    /** The 37 fields of this device in an announce, in the order of the app's DeviceInfo. */
    private List<Object> fields() {
        return Arrays.<Object>asList(id, id + "-2", address, pairedHost, "SN-" + id, model, firmware, linkedTo, volume,
                -1f, false, 0, "", groupName, name, "0", model, "off", "", auxConfig, hardwareIndex, "100", "3",
                "network", "wireless-5g$HomeNet", sourceName, inputs, name, channel, capability, updating ? "1" : "0",
                "speaker", productName, groupId, "en", "UTC", firmware);
    }

    private String announceLine() {
        List<Object> fields = new ArrayList<>();
        fields.add(idOf("ANNOUNCEMENT_RESPONSE_FROM_GATEWAY"));
        fields.add(1);
        fields.addAll(fields());
        return SSLSocketJNI.encode(fields.toArray());
    }

    /** Sends the announce to the app's listener, as the answer to its pulse. */
    private void announceToListener() {
        InetSocketAddress target = phone;
        if (target == null || !running) {
            return;
        }
        try (Socket socket = new Socket()) {
            socket.connect(target, 1000);
            socket.getOutputStream().write(announceLine().getBytes("UTF-8"));
            socket.getOutputStream().flush();
        } catch (IOException ignored) {
            // the app doesn't search now
        }
    }

    /** Tells every phone paired to a speaker of the network (and the app's listener) of this device's state. */
    public void announce() {
        List<Object> fields = new ArrayList<>();
        fields.add(1);
        fields.addAll(fields());
        for (SpeakerStandIn speaker : NETWORK.values()) {
            Connection connection = speaker.paired;
            if (connection != null) {
                connection.send("ANNOUNCEMENT_RESPONSE_FROM_GATEWAY", fields.toArray());
            }
        }
        announceToListener();
    }

    // ---- commands ----

    private void acceptCommands() {
        while (running) {
            try {
                final Connection connection = new Connection(commandServer.accept());
                connections.add(connection);
                thread(new Runnable() {
                    public void run() {
                        read(connection);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Connection connection) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = SSLSocketJNI.decode(line);
                String[] names = commandNames();
                int command = Integer.parseInt(fields[0]);
                fields[0] = command >= 0 && command < names.length ? names[command] : "NO_COMMAND";
                received.add(fields);
                handle(connection, fields);
            }
        } catch (IOException ignored) {
        } finally {
            connection.close();
        }
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index] : "";
    }

    private void handle(Connection connection, String[] f) {
        switch (f[0]) {
            case "PAIRING_REQUEST_COMMAND":
                Connection previous = paired;
                if (previous != null && previous != connection) {
                    previous.send("UNPAIR_RESPONSE", id, "takeover");
                }
                paired = connection;
                pairedHost = connection.socket.getInetAddress().getHostAddress();
                hardwareIndex = Integer.parseInt(field(f, 7));
                int requested = Integer.parseInt(field(f, 4));
                if (requested >= 0 && requested <= 100) {
                    volume = requested;
                }
                connection.send("PAIRING_RESPONSE", "granted", audioServer.getLocalPort(), 150);
                announce();
                break;
            case "UNPAIR_REQUEST_COMMAND":
                if (paired == connection || paired == null) {
                    paired = null;
                    pairedHost = "null";
                    hardwareIndex = -1;
                    streaming = false;
                    announce();
                }
                if (sourceName.equalsIgnoreCase("Spotify")) {
                    // asked to stop, it ends its Spotify session and leaves the Spotify group
                    sourceName = "off";
                    groupName = "";
                    linkedTo = "null";
                    announce();
                }
                if ("redistribution".equals(field(f, 2)) && (capability & 0x4) != 0) {
                    // a stop of the input streaming this speaker leads: its listeners are let go
                    capability &= ~0x10004;
                    sourceName = "off";
                    for (SpeakerStandIn member : NETWORK.values()) {
                        if (member.linkedTo.equals(id)) {
                            member.linkedTo = "null";
                            member.announce();
                        }
                    }
                    announce();
                }
                break;
            case "VOLUME_CHANGE_REQUEST":
                String[] ids = f[1].split(",");
                String[] values = f[2].split(",");
                for (int i = 0; i < ids.length && i < values.length; i++) {
                    SpeakerStandIn target = find(ids[i]);
                    if (target != null) {
                        target.volume = Integer.parseInt(values[i]);
                    }
                }
                connection.send("VOLUME_CHANGE_RESPONSE", f[1], f[2]);
                break;
            case "LINK_REQUEST_TO_GATEWAY": {
                SpeakerStandIn target = find(f[1]);
                boolean granted = target != null && (target.linkedTo.equals("null") || target.linkedTo.equals(id));
                if (granted && target != this) {
                    target.linkedTo = id;
                }
                if (granted && !field(f, 2).isEmpty() && find(field(f, 2)) == null) {
                    target.groupName = groupName = f[2];
                    if (target == this) {
                        // linked to itself with one of its inputs: it leads TV multiroom from that input
                        capability |= 0x4000000;
                        sourceName = f[2];
                    } else {
                        announce(); // it took the group's name too
                    }
                }
                connection.send("LINK_DEVICE_RESPONSE", f[1], granted ? "granted" : "denied");
                if (granted) {
                    target.announce();
                }
                break;
            }
            case "UNLINK_REQUEST_TO_GATEWAY": {
                SpeakerStandIn target = find(f[1]);
                if (target != null) {
                    target.linkedTo = "null";
                }
                connection.send("UNLINK_DEVICE_RESPONSE", f[1], target != null ? "granted" : "denied");
                if (target != null) {
                    target.announce();
                }
                break;
            }
            case "CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY": {
                SpeakerStandIn target = find(f[1]);
                if (target != null) {
                    target.name = f[2];
                    connection.send("CHANGE_DEVICE_NAME_RESPONSE_FROM_GATEWAY", f[1], f[2]);
                    target.announce();
                }
                break;
            }
            case "DEVICE_AUDIO_CUE_REQUEST": {
                SpeakerStandIn target = find(f[1]);
                if (target != null) {
                    target.audioCues++;
                    connection.send("DEVICE_AUDIO_CUE_RESPONSE", f[1]);
                }
                break;
            }
            case "MULTICHANNEL_REQUEST":
            case "UNMULTICHANNEL_REQUEST": {
                String[] pair = f[1].split(",");
                SpeakerStandIn left = find(pair[0]);
                SpeakerStandIn right = pair.length > 1 ? find(pair[1]) : null;
                boolean make = f[0].equals("MULTICHANNEL_REQUEST");
                boolean granted = left != null && right != null && left != right;
                if (granted) {
                    for (SpeakerStandIn member : new SpeakerStandIn[]{left, right}) {
                        member.channel = make ? (member == left ? "l" : "r") : "";
                        member.capability = make ? member.capability | 0x100 : member.capability & ~0x100;
                        member.groupName = make ? field(f, 2) : "";
                        member.groupId = make ? left.id + "-stereo" : "null";
                    }
                }
                connection.send(make ? "MULTICHANNEL_RESPONSE" : "UNMULTICHANNEL_RESPONSE", f[1], granted ? "granted" : "denied");
                if (granted) {
                    left.announce();
                    right.announce();
                }
                break;
            }
            case "MCU_DATA_PASS_THROUGH_QUERY_REQUEST":
                String answer = f[1].equals("version") ? mcuVersion : f[1].equals("inputs") ? inputs
                        : f[1].equals("alexa") ? "PF-100-ALEXA,SN-" + id + ",challenge-" + id : "";
                connection.send("MCU_DATA_PASS_THROUGH_QUERY_RESPONSE", answer);
                break;
            case "MCU_DATA_PASS_THROUGH_REQUEST":
                mcuData.add(f[1]);
                connection.send("MCU_DATA_PASS_THROUGH_RESPONSE", "success");
                break;
            case "SWITCH_INPUT_CHANNEL_REQUEST": {
                boolean known = Arrays.asList(inputs.split(",")).contains(f[1]);
                if (known) {
                    currentInput = f[1];
                }
                connection.send("SWITCH_INPUT_CHANNEL_RESPONSE", known ? "granted" : "denied");
                break;
            }
            case "START_AUDIO_REDISTRIBUTION_REQUEST":
                capability |= 0x10004;
                sourceName = currentInput.isEmpty() ? inputs.split(",")[0] : currentInput;
                connection.send("START_AUDIO_REDISTRIBUTION_RESPONSE", "granted");
                announce();
                break;
            case "REAR_CHANNEL_CONNECT_REQUEST": {
                SpeakerStandIn front = find(field(f, 7));
                boolean granted = front != null && find(f[1]) != null;
                if (granted) {
                    front.capability |= 0x200;
                    front.groupId = front.id + "-surround";
                    for (String rearId : new String[]{f[1], field(f, 4)}) {
                        SpeakerStandIn rear = find(rearId);
                        if (rear != null) {
                            rear.capability |= 0x400;
                            rear.groupId = front.groupId;
                            rear.announce();
                        }
                    }
                    front.announce();
                }
                connection.send("REAR_CHANNEL_CONNECT_RESPONSE", granted ? "success" : "fail");
                break;
            }
            case "REAR_CHANNEL_DELETE_REQUEST":
                for (SpeakerStandIn member : NETWORK.values()) {
                    if (member.groupId.equals(id + "-surround")) {
                        member.capability &= ~0x600;
                        member.groupId = "null";
                        member.announce();
                    }
                }
                connection.send("REAR_CHANNEL_DELETE_RESPONSE", "success");
                break;
            case "SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY":
            case "SWITCH_TO_WIFI_AUDIO_TO_GATEWAY":
            case "SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY":
                output = f[0];
                break;
            case "TRACK_CHANGED_COMMAND":
                streaming = true;
                if (pausedByApp) {
                    paused = pausedByApp = false; // a new track plays after the app's pause; a test's hold stays
                }
                connection.send("METADATA_REQUEST");
                break;
            case "METADATA_UPDATE_REQUEST":
                nowPlaying = Arrays.copyOfRange(f, 1, 8);
                break;
            case "METADATA_REQUEST":
                connection.send("METADATA_UPDATE_REQUEST", (Object[]) nowPlaying);
                break;
            case "METADATA_RESPONSE":
                metadata = f[1];
                connection.send("TRACK_DATA_REQUEST");
                break;
            case "TRACK_DATA_ACK":
                if (Integer.parseInt(f[1]) == 0) {
                    streaming = false;
                    connection.send("REACHED_END_OF_TRACK");
                } else if (!paused) {
                    connection.send("TRACK_DATA_REQUEST");
                }
                break;
            case "PAUSE_THE_AUDIO_REQUEST":
                paused = pausedByApp = true;
                connection.send("PAUSE_THE_AUDIO_RESPONSE", "success");
                break;
            case "RESUME_THE_AUDIO_REQUEST":
                paused = pausedByApp = false;
                connection.send("RESUME_THE_AUDIO_RESPONSE", "success");
                if (streaming) {
                    connection.send("TRACK_DATA_REQUEST");
                }
                break;
            case "REPEAT_MODE_UPDATE_REQUEST":
            case "SHUFFLE_MODE_UPDATE_REQUEST":
                playMode = f[1];
                break;
            case "UPDATE_THE_DEVICE_REQUEST":
            case "UPDATE_THE_DEVICE_RECOVERY_REQUEST":
                for (String targetId : f[1].split(",")) {
                    final SpeakerStandIn target = find(targetId);
                    if (target != null) {
                        final Connection reply = connection;
                        final String url = f[2];
                        final boolean recovery = f[0].equals("UPDATE_THE_DEVICE_RECOVERY_REQUEST");
                        final String version = field(f, 3);
                        reply.send(recovery ? "UPDATE_THE_DEVICE_RECOVERY_RESPONSE" : "UPDATE_THE_DEVICE_RESPONSE",
                                target.id, recovery ? "success" : "Downloading:0");
                        thread(new Runnable() {
                            public void run() {
                                target.update(reply, url, recovery ? version.replace(".", "") : null);
                            }
                        });
                    }
                }
                break;
            case "RESTART_THE_DEVICES_REQUEST_COMMAND":
                connection.send("RESTART_THE_DEVICES_RESPONSE", f[1]);
                for (String targetId : f[1].split(",")) {
                    SpeakerStandIn target = find(targetId);
                    if (target != null) {
                        target.restart();
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Fetches the update file from the phone, reports its progress, installs it and restarts. */
    private void update(Connection reply, String url, String recoveryVersion) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                file.write(buffer, 0, read);
            }
            reply.send("UPDATE_STATUS_FROM_GATEWAY", id, "Downloading:100");
            String version = recoveryVersion != null ? recoveryVersion : versionIn(file.toByteArray());
            if (version == null) {
                reply.send("UPDATE_STATUS_FROM_GATEWAY", id, "Failed:2");
                return;
            }
            reply.send("UPDATE_STATUS_FROM_GATEWAY", id, "Installing");
            firmware = version;
            reply.send("UPDATE_STATUS_FROM_GATEWAY", id, "Install Complete");
            reply.send("RESTART_THE_DEVICES_RESPONSE", id); // it tells the phone that it restarts, then does
            restart();
        } catch (IOException e) {
            reply.send("UPDATE_STATUS_FROM_GATEWAY", id, "Failed:1");
        }
    }

    /** The firmware version in an update file: the text of its entry whose name ends in VERSION.txt. */
    private static String versionIn(byte[] file) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(file))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().endsWith("VERSION.txt")) {
                    return new String(readAll(zip), "UTF-8").trim();
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Drops the phones' connections, as a restart does, and announces itself again. */
    public void restart() {
        for (Connection connection : connections) {
            connection.close();
        }
        pairedHost = "null";
        hardwareIndex = -1;
        streaming = false;
        sleep(200);
        announce();
    }

    private void sendKeepAlives() {
        while (running) {
            Connection connection = paired;
            if (connection != null) {
                connection.send("KEEP_ALIVE_PULSE_FROM_GATEWAY", id);
            }
            sleep(1000);
        }
    }

    private void acceptAudio() {
        while (running) {
            try (Socket socket = audioServer.accept()) {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    synchronized (audio) {
                        audio.write(buffer, 0, read);
                    }
                    // the speakers linked to it play what it plays
                    for (SpeakerStandIn member : NETWORK.values()) {
                        if (member.linkedTo.equals(id) && member != this) {
                            synchronized (member.audio) {
                                member.audio.write(buffer, 0, read);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    // ---- what a user (or another phone) does on the speaker ----

    /** Turns the volume knob. */
    public void turnVolume(int newVolume) {
        volume = newVolume;
        Connection connection = paired;
        if (connection != null) {
            connection.send("MANUAL_VOLUME_CHANGE_FROM_GATEWAY", id, newVolume);
        }
    }

    /** Presses a transport button: pause, play, next, previous, shuffle or repeat. */
    public void press(String button) {
        Connection connection = paired;
        if (connection != null) {
            connection.send("TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY", button);
        }
    }

    /** The speaker's own controller (MCU) pauses or resumes. */
    public void mcu(boolean pause) {
        Connection connection = paired;
        if (connection != null) {
            connection.send(pause ? "PAUSE_THE_AUDIO_MCU_REQUEST" : "RESUME_THE_AUDIO_MCU_REQUEST");
        }
    }

    /** Another source takes the speaker over ("takeover", "mcu", "redistribution"). */
    public void takeOver(String source) {
        Connection connection = paired;
        if (connection != null) {
            connection.send("UNPAIR_RESPONSE", id, source);
        }
        paired = null;
        pairedHost = "10.0.0.99";
        announce();
    }

    /** Goes to standby: tells the phone, then is gone. */
    public void powerOff() {
        Connection connection = paired;
        if (connection != null) {
            connection.send("POWER_TRANSITION", id, "standby");
        }
        close();
    }

    public void sendSignalStrength(int rssi) {
        Connection connection = paired;
        if (connection != null) {
            connection.send("RSSI_CHANGE_FROM_GATEWAY", id, rssi);
        }
    }

    /** The commands received so far, by name. */
    public List<String[]> received(String command) {
        List<String[]> matching = new ArrayList<>();
        for (String[] fields : received) {
            if (fields[0].equals(command)) {
                matching.add(fields);
            }
        }
        return matching;
    }

    public int audioBytes() {
        synchronized (audio) {
            return audio.size();
        }
    }

    /** Vanishes from the network at once (unplugged). */
    @Override
    public void close() {
        running = false;
        NETWORK.remove(id);
        for (Connection connection : connections) {
            connection.close();
        }
        try {
            commandServer.close();
            audioServer.close();
        } catch (IOException ignored) {
        }
        discovery.close();
    }
}
