package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holder class for JUKE RTMP option installation.
 *
 * Stores information about the RTMP streams that have server, stream, and token information.
 */
public class RtmpOption implements Serializable {
    /**
     * The bitrate is 0 and the strings are null until set.
     */
    public RtmpOption(){}

    /** RTMP Related Fields */
    private int     mBitrateInKbps;     // Bitrate in kb/s
    private String  mStreamServer;      // Spec: RTMP stream host name.
    private String  mStreamName;        // Spec: RTMP stream ID that is used to access the stream. Depending on protocol that is used this parameter could contain protocol specific parameters like “token”.
    private String  mFormat;            // Spec: Stream format (MP3, AAC, …).

    /**
     * The value is in kilobits per second as stored, with no conversion here.
     */
    public int getBitrateInKbps() {
        return mBitrateInKbps;
    }
    public void setBitrateInKbps(int bitRate) {
        mBitrateInKbps = bitRate;
    }

    public String getStreamServer() {
        return mStreamServer;
    }
    public void setStreamServer(String streamServer) {
        mStreamServer = streamServer;
    }

    public String getStreamName() {
        return mStreamName;
    }
    public void setStreamName(String streamName) {
        mStreamName = streamName;
    }

    public String getFormat() {
        return mFormat;
    }
    public void setFormat(String format) {
        mFormat = format;
    }

    /**
     * The stream name is printed in full, including any protocol parameters it carries.
     */
    @Override
    public String toString() {
        return "RtmpOption{" +
                "mBitrateInKbps=" + mBitrateInKbps +
                ", mStreamServer='" + mStreamServer + '\'' +
                ", mStreamName='" + mStreamName + '\'' +
                ", mFormat='" + mFormat + '\'' +
                '}';
    }
}
