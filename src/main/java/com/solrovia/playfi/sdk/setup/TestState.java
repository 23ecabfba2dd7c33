package com.solrovia.playfi.sdk.setup;

/**
 * Status of the WiFi connection test being performed on the Router.
 */
public enum TestState {

    /**
     * The Setup Engine is not currently attempting to connect to the Router.
     */
    NOT_TESTING,

    /**
     * The Setup Engine is currently connecting to the Router.
     */
    CONNECTING,

    /**
     * The Setup Engine failed to connect to the Router.  The test has been terminated.
     */
    FAILURE,

    /**
     * The Setup Engine successfully connected to the Router.  The test has been terminated.
     */
    SUCCESS
}
