package com.solrovia.playfi.sdk.controller;

public enum NegotiationResultEnum {
    FAIL_NOT_CONNECTED
}
