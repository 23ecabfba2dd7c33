package com.solrovia.playfi.sdk.controller;

/**
 * The outcome of a request that the speakers negotiate (e.g. ending a service group).
 */
public enum NegotiationResultEnum {
    SUCCESS, FAIL_CONNECTED, FAIL_NOT_CONNECTED
}
