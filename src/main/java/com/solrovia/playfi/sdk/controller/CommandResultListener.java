package com.solrovia.playfi.sdk.controller;

/**
 * Told of the result of a session command, with the id of the device or session it concerns.
 */
public interface CommandResultListener {
    void onCommandResult(CommandResult result, String id);
}
