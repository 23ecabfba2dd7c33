/*
 * Deprecated callback that hands a device and a text message back.
 */
package com.solrovia.playfi.sdk.controller;

@Deprecated
public interface ResultCallback {
    void onResult(ExtendedDevice extendedDevice, String message);
}
