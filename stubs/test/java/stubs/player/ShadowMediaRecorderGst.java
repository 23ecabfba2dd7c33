// Stand-in for the native GStreamer recorder library ("mediarecordergst" and the GStreamer
// libraries it links): a Robolectric shadow of MediaRecorderGst whose natives do the pipeline's
// work in plain Java. The input (a file path or an http URL; an HLS or PLS playlist is followed to
// its first entry) is checked, read and streamed over TCP to the speaker's audio host:port, chunk
// by chunk as the player asks. With the PCM encoding a WAV input is sent as its samples (the header
// stripped); any other input is sent as it is, since no encoder is at hand. An Icecast stream is
// asked for its metadata (icy-metaint): the blocks are cut out of the audio and each StreamTitle is
// posted with the icy-name/genre/url/description headers as the recorder's Icecast tags.
package stubs.player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(className = "com.solrovia.playfi.sdk.player.MediaRecorderGst")
public class ShadowMediaRecorderGst {

    // the player's result codes (PlayerTypes.PlayerResult ordinals)
    private static final int NO_ERROR = 0, FILE_SIZE_TOO_SMALL = 1, UNKNOWN_FILE_FORMAT = 7, INVALID_URL = 9,
            COULD_NOT_CONNECT = 13;
    private static final int ENCODING_PCM = 3;
    private static final int MEDIA_PREPARED = 1, MEDIA_ERROR = 100, MEDIA_RECORDING_COMPLETE = 200;

    /** One pipeline: its input and the socket to the speaker. */
    private static class Pipeline {
        String location;
        InputStream input;
        int channels = 2, sampleRate = 44100, depth = 16;
        long dataSize = -1, streamed;
        boolean wav, paused;
        int encoding;
        String host;
        int port, timeout;
        Socket socket;
        Consumer<String[]> tags;
    }

    @RealObject
    private Object recorder;
    private Object self;
    private final Map<Integer, Pipeline> pipelines = new HashMap<>();

    private Pipeline pipeline(int index) {
        Pipeline p = pipelines.get(index);
        if (p == null) {
            pipelines.put(index, p = new Pipeline());
            p.tags = t -> ReflectionHelpers.callInstanceMethod(recorder, "postIcecastTagsFromNative",
                    ClassParameter.from(int.class, index), ClassParameter.from(Object.class, self),
                    ClassParameter.from(String.class, t[0]), ClassParameter.from(String.class, t[1]),
                    ClassParameter.from(String.class, t[2]), ClassParameter.from(String.class, t[3]),
                    ClassParameter.from(String.class, t[4]));
        }
        return p;
    }

    @Implementation
    protected static void initGstreamer(int i, String pathToInitGst) {
    }

    @Implementation
    protected boolean setup(Object gstThis) {
        self = gstThis;
        return true;
    }

    private void post(int index, int what, int arg1, String extra) {
        ReflectionHelpers.callInstanceMethod(recorder, "postEventFromNative", ClassParameter.from(int.class, index),
                ClassParameter.from(Object.class, self), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, extra));
    }

    /** Opens the input, following a playlist to its first entry; tags hears an Icecast stream's titles. */
    private static InputStream open(String location, Consumer<String[]> tags) throws IOException {
        if (!location.startsWith("http")) {
            return new BufferedInputStream(new FileInputStream(location.replaceFirst("^file://", "")));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        InputStream raw = connection.getInputStream();
        String metaint = connection.getHeaderField("icy-metaint");
        if (metaint != null) {
            raw = new IcyStream(raw, Integer.parseInt(metaint.trim()), tags, connection.getHeaderField("icy-name"),
                    connection.getHeaderField("icy-genre"), connection.getHeaderField("icy-url"),
                    connection.getHeaderField("icy-description"));
        }
        InputStream in = new BufferedInputStream(raw);
        in.mark(8);
        byte[] start = new byte[7];
        int n = in.read(start);
        in.reset();
        String head = new String(start, 0, Math.max(n, 0), StandardCharsets.US_ASCII);
        if (head.startsWith("#EXTM3U") || head.startsWith("[playli")) {
            String text = new String(readAll(in), StandardCharsets.UTF_8);
            for (String line : text.split("\n")) {
                line = line.trim().replaceFirst("^File\\d+=", "");
                if (line.startsWith("http")) {
                    return open(line, tags);
                }
            }
            throw new IOException("empty playlist " + location);
        }
        return in;
    }

    /**
     * An Icecast stream as GStreamer's icydemux passes it on: the metadata block that follows every
     * metaint bytes of audio (a length byte counting 16-byte units, then StreamTitle='..';) is cut
     * out, and a StreamTitle in it is posted with the stream's headers as (name, genre, url, title,
     * description).
     */
    private static class IcyStream extends FilterInputStream {
        private static final Pattern TITLE = Pattern.compile("StreamTitle='(.*?)';");
        private final int metaint;
        private final Consumer<String[]> tags;
        private final String[] headers;
        private int left;

        IcyStream(InputStream in, int metaint, Consumer<String[]> tags, String name, String genre, String url,
                  String description) {
            super(in);
            this.metaint = left = metaint;
            this.tags = tags;
            headers = new String[]{name, genre, url, null, description};
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left == 0) {
                int units = in.read();
                if (units < 0) {
                    return -1;
                }
                Matcher title = TITLE.matcher(new String(in.readNBytes(units * 16), StandardCharsets.UTF_8));
                if (title.find() && tags != null) {
                    String[] found = headers.clone();
                    found[3] = title.group(1);
                    tags.accept(found);
                }
                left = metaint;
            }
            int n = in.read(b, off, Math.min(len, left));
            left -= Math.max(n, 0);
            return n;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int le(byte[] b, int at, int bytes) {
        int value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            value = (value << 8) | (b[at + i] & 0xff);
        }
        return value;
    }

    /**
     * Opens the input and reads its header: a WAV's format and data size are taken from its chunks,
     * and the stream is left at the start of the samples.
     */
    private static int openInput(Pipeline p) {
        try {
            p.input = open(p.location, p.tags);
            p.input.mark(64 * 1024);
            byte[] head = new byte[12];
            int n = p.input.readNBytes(head, 0, 12);
            if (n < 12) {
                return FILE_SIZE_TOO_SMALL;
            }
            String magic = new String(head, 0, 4, StandardCharsets.US_ASCII);
            p.wav = magic.equals("RIFF") && new String(head, 8, 4, StandardCharsets.US_ASCII).equals("WAVE");
            if (!p.wav) {
                p.input.reset();
                boolean known = magic.startsWith("ID3") || (head[0] & 0xff) == 0xff || magic.equals("fLaC")
                        || magic.equals("OggS");
                return known ? NO_ERROR : UNKNOWN_FILE_FORMAT;
            }
            byte[] chunk = new byte[8];
            while (p.input.readNBytes(chunk, 0, 8) == 8) {
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                int size = le(chunk, 4, 4);
                if (id.equals("data")) {
                    p.dataSize = size;
                    return NO_ERROR;
                }
                byte[] body = p.input.readNBytes(size);
                if (id.equals("fmt ") && body.length >= 16) {
                    p.channels = le(body, 2, 2);
                    p.sampleRate = le(body, 4, 4);
                    p.depth = le(body, 14, 2);
                }
            }
            return FILE_SIZE_TOO_SMALL;
        } catch (IOException e) {
            return p.location.startsWith("http") ? COULD_NOT_CONNECT : INVALID_URL;
        }
    }

    private static void closeInput(Pipeline p) {
        try {
            if (p.input != null) {
                p.input.close();
            }
        } catch (IOException ignored) {
        }
        p.input = null;
        p.streamed = 0;
        p.paused = false;
    }

    @Implementation
    protected int checkTypeGst(int index, String filePath) {
        Pipeline check = new Pipeline();
        check.location = filePath;
        int result = openInput(check);
        closeInput(check);
        return result;
    }

    @Implementation
    protected void setAudioFileLocationGst(int index, String location) {
        Pipeline p = pipeline(index);
        closeInput(p);
        p.location = location;
        openInput(p);
    }

    @Implementation
    protected int getChannelsGst(int index) {
        return pipeline(index).channels;
    }

    @Implementation
    protected int getSampleRateGst(int index) {
        return pipeline(index).sampleRate;
    }

    @Implementation
    protected int getDepthGst(int index) {
        return pipeline(index).depth;
    }

    @Implementation
    protected int getBitrateGst(int index) {
        Pipeline p = pipeline(index);
        return p.channels * p.sampleRate * p.depth;
    }

    private static int millis(Pipeline p, long bytes) {
        long bytesPerSecond = (long) p.channels * p.sampleRate * p.depth / 8;
        return bytes < 0 || bytesPerSecond == 0 ? 0 : (int) (bytes * 1000 / bytesPerSecond);
    }

    @Implementation
    protected int getDurationGst(int index) {
        Pipeline p = pipeline(index);
        return p.wav ? millis(p, p.dataSize) : 0;
    }

    @Implementation
    protected int getCurrentPositionGst(int index) {
        Pipeline p = pipeline(index);
        return p.wav ? millis(p, p.streamed) : 0;
    }

    /**
     * Connects to the speaker's audio port (the connection stays while the host stays).
     */
    @Implementation
    protected boolean setOutputHostGst(int index, String protocolName, String host, int port, int sampleFormat,
                                       int channels, int sampleRate, int depth, int bitrate, int queueSize,
                                       int queueSizeBs, int connectTimeout, boolean quiet, int compression,
                                       int chunkSize, boolean hlsMode, int curlRetries) {
        Pipeline p = pipeline(index);
        p.encoding = sampleFormat;
        if (p.socket != null && (!host.equals(p.host) || port != p.port || p.socket.isClosed())) {
            closeSocket(p);
        }
        p.host = host;
        p.port = port;
        p.timeout = connectTimeout;
        return connect(p);
    }

    private static boolean connect(Pipeline p) {
        if (p.socket == null) {
            try {
                p.socket = new Socket();
                p.socket.connect(new InetSocketAddress(p.host, p.port), p.timeout);
            } catch (IOException e) {
                p.socket = null;
                return false;
            }
        }
        return true;
    }

    private static void closeSocket(Pipeline p) {
        try {
            p.socket.close();
        } catch (IOException ignored) {
        }
        p.socket = null;
    }

    @Implementation
    protected boolean prepareGst(int index) {
        Pipeline p = pipeline(index);
        if (p.input == null && openInput(p) != NO_ERROR) {
            post(index, MEDIA_ERROR, INVALID_URL, "cannot open " + p.location);
            return false;
        }
        if (p.wav && p.encoding != ENCODING_PCM) {
            // not PCM: the file goes out whole, header included
            closeInput(p);
            try {
                p.input = open(p.location, p.tags);
            } catch (IOException e) {
                return false;
            }
        }
        post(index, MEDIA_PREPARED, 0, "");
        return true;
    }

    /**
     * Sends up to the given number of bytes of the input to the speaker; false at the end of the
     * input (the recording is then complete) or when the speaker cannot be reached.
     */
    @Implementation
    protected boolean streamDataGst(int index, int dataToStream) {
        Pipeline p = pipeline(index);
        if (p.input == null) {
            return false;
        }
        p.paused = false;
        try {
            long left = p.wav && p.encoding == ENCODING_PCM && p.dataSize >= 0 ? p.dataSize - p.streamed : Long.MAX_VALUE;
            byte[] chunk = p.input.readNBytes((int) Math.min(dataToStream, left));
            if (chunk.length == 0) {
                post(index, MEDIA_RECORDING_COMPLETE, 0, "");
                return false;
            }
            if (!connect(p)) {
                throw new IOException("cannot reach " + p.host + ":" + p.port);
            }
            OutputStream out = p.socket.getOutputStream();
            out.write(chunk);
            out.flush();
            p.streamed += chunk.length;
            return true;
        } catch (IOException e) {
            if (p.socket != null) {
                closeSocket(p);
            }
            post(index, MEDIA_ERROR, COULD_NOT_CONNECT, e.getMessage());
            return false;
        }
    }

    /** Moves the input to the position (ms): it is read again from its start to there. */
    @Implementation
    protected boolean seekToGst(int index, int position) {
        Pipeline p = pipeline(index);
        if (!p.wav || p.encoding != ENCODING_PCM) {
            return false;
        }
        closeInput(p);
        if (openInput(p) != NO_ERROR) {
            return false;
        }
        long bytesPerSecond = (long) p.channels * p.sampleRate * p.depth / 8;
        long skip = Math.min(p.dataSize, position * bytesPerSecond / 1000 / (p.channels * p.depth / 8) * (p.channels * p.depth / 8));
        try {
            p.input.skipNBytes(skip);
        } catch (EOFException e) {
            // the data ends before the position: the track is at its end
        } catch (IOException e) {
            return false;
        }
        p.streamed = skip;
        return true;
    }

    @Implementation
    protected boolean pauseGst(int index) {
        pipeline(index).paused = true;
        return true;
    }

    @Implementation
    protected boolean isPlayingGst(int index) {
        Pipeline p = pipeline(index);
        return p.input != null && !p.paused;
    }

    @Implementation
    protected void resetGst(int index) {
        closeInput(pipeline(index));
    }

    @Implementation
    protected void releaseGst(int index) {
        Pipeline p = pipeline(index);
        closeInput(p);
        if (p.socket != null) {
            closeSocket(p);
        }
    }
}
