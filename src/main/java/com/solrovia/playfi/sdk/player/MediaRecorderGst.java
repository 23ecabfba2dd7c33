/*
 * This is the Java side of a native GStreamer recorder and streamer that manages pipelines by
 * index. Most methods take an index and pass it straight to a matching native call. The
 * constructor initialises the native layer, then hands setup a WeakReference to itself. Native
 * code passes that reference back into postEventFromNative, postTagsFromNative and
 * postIcecastTagsFromNative. Events and Icecast tags become Messages on two Handlers bound to the
 * main looper, so those listeners run on the main thread. Plain tags call their listener directly,
 * on whichever thread native code uses. release, reset and free clear queued events. reset keeps
 * one pending completion for its own index.
 */
package com.solrovia.playfi.sdk.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

class MediaRecorderGst {

    static final int ENCODING_MP3 = 1;
    static final int ENCODING_FLAC = 2;
    static final int ENCODING_PCM = 3;
    static final int ENCODING_OPUS = 4;

    private EventHandler mEventHandler = new EventHandler(this, Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnStreamSuccessListener mOnStreamSuccessListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnGotTagsListener mOnGotTagsListener;
    private OnGotIcecastTagsListener mOnGotIcecastTagsListener;
    private TagsHandler mTagsHandler = new TagsHandler(this, Looper.getMainLooper());

    /**
     * These are the "what" codes native code passes to postEventFromNative. EventHandler acts on
     * PREPARED, RECORDING_COMPLETE, ERROR, DATA_STREAM_SUCCESS and SEEK_COMPLETE. NOP,
     * PLAYBACK_COMPLETE and BUFFERING_UPDATE fall to the default branch and are dropped.
     */
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_RECORDING_COMPLETE = 200;
    private static final int MEDIA_DATA_STREAM_SUCCESS = 300;

    /**
     * Holds one shared MessageData per index, used as Message.obj for every completion.
     * Handler.hasMessages(what, object) matches obj by identity, so reset can find a pending
     * completion only through this shared instance.
     */
    private static final SparseArray<MessageData> sMediaCompleteZoneMessageMap = new SparseArray<MessageData>();

    static {
        // Only indexes 0 to 3 get an entry. get returns null for any other index.
        for (int i = 0; i < 4; ++i)
            sMediaCompleteZoneMessageMap.put(i, new MessageData(i, ""));
    }

    /**
     * initGstreamer runs before setup, so the native layer is initialised before it receives the
     * recorder reference.
     */
    MediaRecorderGst(int i, String path_to_init_gst) {
        initGstreamer(i, path_to_init_gst);
        // This weak reference is the object native code hands back in each post*FromNative call,
        // where it is unwrapped to reach this recorder.
        setup(new WeakReference<MediaRecorderGst>(this));
    }

    void setOnStreamSuccessListener(OnStreamSuccessListener onstreamsuccesslistener) {
        mOnStreamSuccessListener = onstreamsuccesslistener;
    }

    static interface OnStreamSuccessListener {
        void onStreamSuccess(int index, MediaRecorderGst am, int seek_pos);
    }


    void setOnSeekCompleteListener(OnSeekCompleteListener onseekcompletelistener) {
        mOnSeekCompleteListener = onseekcompletelistener;
    }

    static interface OnSeekCompleteListener {
        void onSeekComplete(int index, MediaRecorderGst am);
    }

    void setOnPreparedListener(OnPreparedListener onpreparedlistener) {
        mOnPreparedListener = onpreparedlistener;
    }

    static interface OnPreparedListener {
        void onPrepared(int index, MediaRecorderGst am);
    }

    void setOnCompletionListener(OnCompletionListener oncompletionlistener) {
        mOnCompletionListener = oncompletionlistener;
    }

    static interface OnCompletionListener {
        void onCompletion(int index, MediaRecorderGst am);
    }

    void setOnErrorListener(OnErrorListener onerrorlistener) {
        mOnErrorListener = onerrorlistener;
    }

    static interface OnErrorListener {
        boolean onError(int index, MediaRecorderGst am, int j, int k, String msg);
    }

    void setOnGotTagsListener(OnGotTagsListener ongottagslistener) {
        mOnGotTagsListener = ongottagslistener;
    }

    static interface OnGotTagsListener {
        void onGotTags(int index, String s, String s2);
    }

    void setOnGotIcecastTagsListener(OnGotIcecastTagsListener ongoticecasttagslistener) {
        mOnGotIcecastTagsListener = ongoticecasttagslistener;
    }

    int checkType(int index, String file_path) {
        return checkTypeGst(index, file_path);
    }

    int getChannels(int i) {
        return getChannelsGst(i);
    }

    int getBitrate(int i) {
        return getBitrateGst(i);
    }

    int getDiscovererDuration(int i) {
        return getDiscovererDurationGst(i);
    }

    int getSampleRate(int i) {
        return getSampleRateGst(i);
    }

    int getDepth(int i) {
        return getDepthGst(i);
    }

    int getCurrentPosition(int i) {
        return getCurrentPositionGst(i);
    }

    int getDuration(int i) {
        return getDurationGst(i);
    }

    boolean isPlaying(int i) {
        return isPlayingGst(i);
    }

    boolean pause(int i) {
        return pauseGst(i);
    }

    boolean prepare(int i) {
        return prepareGst(i);
    }

    void release(int i) {
        // The listeners are cleared before releaseGst. Both handler queues are emptied after it,
        // so messages posted while the native release runs are dropped as well. The prepared and
        // seek-complete listeners are left set.
        mOnCompletionListener = null;
        mOnGotTagsListener = null;
        mOnGotIcecastTagsListener = null;
        mOnErrorListener = null;
        mOnStreamSuccessListener = null;
        releaseGst(i);
        mEventHandler.removeCallbacksAndMessages(null);  // remove all the pending messages
        mTagsHandler.removeCallbacksAndMessages(null);
    }

    void reset(int i) {
        // resetGst runs first, so a completion that native code posts during the reset is counted
        // by the check below.
        resetGst(i);
        MessageData key = sMediaCompleteZoneMessageMap.get(i);
        boolean hasPendingMediaCompleteMessages = mEventHandler.hasMessages(MEDIA_RECORDING_COMPLETE, key);
        // This empties the queue for every index, not only i. Example: completions for indexes 1
        // and 2 are queued and reset(2) is called. hasMessages finds index 2's shared key, the
        // queue is cleared, and one fresh completion for index 2 is sent. Index 1's completion is
        // lost.
        mEventHandler.removeCallbacksAndMessages(null);  // remove all the pending messages
        if (hasPendingMediaCompleteMessages) {
            Message m = mEventHandler.obtainMessage(MEDIA_RECORDING_COMPLETE, 0, 0, key);
            mEventHandler.sendMessage(m);
        }
    }

    void free(int i) {
        // Only queued events are removed, for all indexes. The tags queue and native state are
        // left untouched.
        mEventHandler.removeCallbacksAndMessages(null);  // remove all the pending messages
    }

    boolean seekTo(int i, int i1) {
        return seekToGst(i, i1);
    }

    boolean streamData(int i, int i1) {
        return streamDataGst(i, i1);
    }

    boolean fastForward(int i, double v) {
        return ffGst(i, v);
    }

    void fastRewind(int i) {
        frGst(i);
    }

    boolean setOutputHost(int i, String protocolName, String wu, int bytesPerSample, int channels, int sampleRate,
                          int depth, int bitrate, int latency, int timeout, int mtu, int packetSize,
                          boolean hlsPlaylistMode, int curl_retries) {
        // wu is expected as "host:port". For example, "speaker:5000" gives host "speaker" and port
        // 5000. An empty wu returns false. A value with no ':' throws
        // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
        String uri[] = wu.split(":");

        if (wu.equals("")) {
            return false;
        }

        // Arguments are passed by position into the native signature. bytesPerSample fills
        // sample_format. The fixed 380 fills queue_size. latency fills queue_size_bs and timeout
        // fills connect_timeout. quiet is false. mtu fills compression and packetSize fills
        // chunk_size.
        return setOutputHostGst(i, protocolName, uri[0], Integer.parseInt(uri[1]), bytesPerSample, channels, sampleRate, depth, bitrate, 380, latency, timeout, false, mtu, packetSize, hlsPlaylistMode, curl_retries);
    }

    void setPCMInfo(int i, int channels, int sampleRate, int depth, int bytesPerSample, int blockAlignment,
                    boolean isFloatType) {
        // bytesPerSample lands in the native parameter named bitrate, and blockAlignment in
        // block_size.
        setPCMInfoGst(i, channels, sampleRate, depth, bytesPerSample, blockAlignment, isFloatType);
    }

    void setAudioFileLocation(int i, String fileSystemPath) {
        setAudioFileLocationGst(i, fileSystemPath);
    }

    boolean setOutputHostForBufferedData(String wu, int raw, int channels, int sampleRate, int depth, int bitrate, int latency, int timeout, int queueSize, int pendingQueueSize) {
        String uri[] = wu.split(":");

        if (wu.equals("")) {
            return false;
        }
        // Same "host:port" parsing as setOutputHost. raw fills sample_format. The fixed 380 fills
        // queue_size_length. latency fills queue_size_bs and timeout fills connect_timeout. quiet
        // is false. queueSize fills compression and pendingQueueSize fills chunk_size.
        return setOutputHostForBufferedDataNative(uri[0], Integer.parseInt(uri[1]), raw, channels, sampleRate, depth, bitrate, 380, latency, timeout, false, queueSize, pendingQueueSize);
    }

    int getBufferedDataCallbackFunction(int index) {
        return getBufferedDataCallbackFunctionNative(index);
    }

    boolean setOutputFile(int i, String fileSystemPath, String container, int channels, int sampleRate, int depth) {
        // A null container falls back to "wav". Other values go through unchanged.
        if (container == null) {
            container = new String("wav");
        }
        return setOutputFileGst(i, fileSystemPath, container, channels, sampleRate, depth);
    }

    /**
     * Garbage collection triggers no native cleanup here. releaseGst is reached only through
     * release.
     */
    @Override
    protected void finalize() {
    }

    static native void initGstreamer(int i, String path_to_init_gst);

    /**
     * This receives the weak reference that native callbacks later return as
     * mediarecorder_gstreamer_ref.
     */
    private final native boolean setup(Object gst_this);

    native boolean setOutputHostGst(int index, String protocol_name, String host, int port, int sample_format,
                                    int channels, int sample_rate, int depth, int bitrate, int queue_size,
                                    int queue_size_bs, int connect_timeout, boolean quiet, int compression,
                                    int chunk_size, boolean hls_mode, int curl_retries);

    private native void setPCMInfoGst(int index, int channels, int sample_rate, int depth, int bitrate,
                                      int block_size, boolean float_format);

    native void setAudioFileLocationGst(int index, String location);

    native boolean setOutputHostForBufferedDataNative(String host, int port, int sample_format,
                                                      int channels, int sample_rate,
                                                      int depth, int bitrate, int queue_size_length,
                                                      int queue_size_bs,
                                                      int connect_timeout,
                                                      boolean quiet,
                                                      int compression,
                                                      int chunk_size);

    native int getBufferedDataCallbackFunctionNative(int index);

    native int checkTypeGst(int index, String file_path);

    native int getChannelsGst(int index);

    native int getBitrateGst(int index);

    native int getDiscovererDurationGst(int index);

    native int getSampleRateGst(int index);

    native int getDepthGst(int index);

    native int getCurrentPositionGst(int index);

    native int getDurationGst(int index);

    native boolean isPlayingGst(int index);

    native boolean pauseGst(int index);

    native boolean prepareGst(int index);

    native void releaseGst(int index);

    native void resetGst(int index);

    native boolean seekToGst(int index, int position);

    native boolean seekToHlsTimeGst(int index, long position);

    native boolean streamDataGst(int index, int data_to_stream);

    native boolean ffGst(int index, double rate);

    native boolean frGst(int index);

    native boolean playGst(int index);

    native boolean gst_free(int index);

    native boolean setOutputFileGst(int index, String uri, String format, int channels, int sample_rate, int depth);

    native long getCurrentChunkTimeGst(int index);

    native boolean switchToNewUrl(int index, String url);

    native void setOffset(int index, long offset);

    /**
     * This overload takes the same values in the opposite order and forwards them to the native
     * setOffset.
     */
    protected void setOffset(long offset, int index) {
        setOffset(index, offset);
    }

    protected boolean seekToParticularTrack(long timeToSeek, int index) {
        // The native result is ignored, so this method returns true whatever the seek reports.
        seekToHlsTimeGst(index, timeToSeek);
        return true;
    }

    protected boolean switchToNewTrack(String url, int index) {
        return switchToNewUrl(index, url);
    }

    /**
     * Pairs an index with an extra string. EventHandler reads id as the listener index and extra
     * as the error message.
     */
    private static class MessageData {
        private int id;
        private String extra;

        MessageData(int input_id, String input_extra) {
            id = input_id;
            extra = input_extra;
        }
    }

    /**
     * This non-static inner class reads the outer recorder's listener fields at dispatch time. A
     * listener replaced or cleared after posting therefore affects messages that are still queued.
     */
    private class EventHandler extends Handler {
        private MediaRecorderGst recorder;

        EventHandler(MediaRecorderGst gst, Looper looper) {
            super(looper);
            recorder = gst;
        }

        @Override
        public void handleMessage(Message message) {
            // For MEDIA_ERROR, the error listener's return value decides whether completion also
            // fires. If the listener returns false, or there is no error listener, onError (when
            // present) runs and then onCompletion runs for the same index. If it returns true,
            // onCompletion is skipped.
            boolean stop_playback = false;
            MessageData data = (MessageData) message.obj;
            switch (message.what) {
                case MEDIA_PREPARED:
                    if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(data.id, recorder);
                    break;
                case MEDIA_RECORDING_COMPLETE:
                    if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(data.id, recorder);
                    break;
                case MEDIA_ERROR:
                    if (mOnErrorListener != null)
                        stop_playback = mOnErrorListener.onError(data.id, recorder, message.arg1, message.arg2, data.extra);
                    if (mOnCompletionListener != null && !stop_playback) {
                        mOnCompletionListener.onCompletion(data.id, recorder);
                    }
                    break;
                case MEDIA_DATA_STREAM_SUCCESS:
                    if (mOnStreamSuccessListener != null)
                        mOnStreamSuccessListener.onStreamSuccess(data.id, recorder, message.arg1);
                    break;
                case MEDIA_SEEK_COMPLETE:
                    if (mOnSeekCompleteListener != null)
                        mOnSeekCompleteListener.onSeekComplete(data.id, recorder);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * RECORDING_COMPLETE events use the shared per-index MessageData, dropping extra, so that
     * reset can detect them. Every other code gets a new MessageData that carries extra. arg1 and
     * arg2 travel in the Message.
     */
    void postEventFromNative(int i, Object mediarecorder_gstreamer_ref, int what, int arg1, int arg2, String extra) {
        MediaRecorderGst m = (MediaRecorderGst) ((WeakReference) mediarecorder_gstreamer_ref).get();
        Message message;
        if (m.mEventHandler != null) {
            MessageData messageData;
            if (what == MEDIA_RECORDING_COMPLETE) {
                messageData = sMediaCompleteZoneMessageMap.get(i);
            } else {
                messageData = new MessageData(i, extra);
            }
            message = m.mEventHandler.obtainMessage(what, arg1, arg2, messageData);
            m.mEventHandler.sendMessage(message);
        }
    }

    /**
     * Value holder for one Icecast tag update, sent as Message.obj to TagsHandler.
     */
    class IcecastTags {
        private int index;
        private String name;
        private String genre;
        private String url;
        private String title;
        private String description;

        public IcecastTags(int i, String name, String genre, String url, String title, String description) {
            index = i;
            this.name = name;
            this.genre = genre;
            this.url = url;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Kept as a separate queue from EventHandler. free and reset leave it alone, and release
     * clears it.
     */
    private class TagsHandler extends Handler {
        private MediaRecorderGst recorder;

        TagsHandler(MediaRecorderGst gst, Looper looper) {
            super(looper);
            recorder = gst;
        }

        @Override
        public void handleMessage(Message message) {
            IcecastTags icecastTags = (IcecastTags) message.obj;
            // A message without an IcecastTags object is ignored.
            if (icecastTags == null) return;

            if (mOnGotIcecastTagsListener != null) {
                mOnGotIcecastTagsListener.onGotIcecastTags(icecastTags.index, icecastTags.name, icecastTags.genre, icecastTags.url, icecastTags.title, icecastTags.description);
            }
        }
    }

    static interface OnGotIcecastTagsListener {
        void onGotIcecastTags(int index, String s, String s2, String s3, String s4, String s5);
    }

    void postTagsFromNative(int i, Object mediarecorder_gstreamer_ref, String str, String v) {
        MediaRecorderGst m = (MediaRecorderGst) ((WeakReference) mediarecorder_gstreamer_ref).get();
        // Returns quietly if the recorder has already been collected. Otherwise the listener runs
        // synchronously, with no Handler involved.
        if (m == null) {
            return;
        }
        if (m.mOnGotTagsListener != null) {
            m.mOnGotTagsListener.onGotTags(i, str, v);
        }
    }

    void postIcecastTagsFromNative(int i, Object mediarecorder_gstreamer_ref, String name, String genre, String url, String title, String description) {
        MediaRecorderGst m = (MediaRecorderGst) ((WeakReference) mediarecorder_gstreamer_ref).get();
        if (m.mTagsHandler != null) {
            Message message;
            // what, arg1 and arg2 are 0 because TagsHandler reads only obj.
            message = m.mTagsHandler.obtainMessage(0, 0, 0, new IcecastTags(i, name, genre, url, title, description));
            m.mTagsHandler.sendMessage(message);
        }
    }
}
