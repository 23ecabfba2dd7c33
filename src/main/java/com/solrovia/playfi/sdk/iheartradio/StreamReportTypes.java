/*
 * Groups the stream reporting steps and end reasons; StreamEndReason values are what the
 * stopStreamReport methods pass to stopPlayback.
 */
package com.solrovia.playfi.sdk.iheartradio;

public class StreamReportTypes {

    protected enum StreamReportStep{
        REPORT_STREAM_ONE,
        REPORT_STREAM_TWO,
        REPORT_STREAM_DONE;

        public enum StreamEndReason {
            STREAM_COMPLETED,
            STREAM_SKIPPED,
            STREAM_STOPPED,
            STREAM_STATION_CHANGED,
            APP_CLOSED
        }
    }
}
