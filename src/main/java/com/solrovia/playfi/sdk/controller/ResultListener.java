package com.solrovia.playfi.sdk.controller;

/**
 * This callback should get passed into any applicable PlayFi Controller APIs which must report results asynchronously. There are two methods,
 * {@link #onMessage(String)} and {@link #onError(Exception)}, which should be overridden so that the caller of the API will be notified when the request
 * completes
 *
 */
@Deprecated
public interface ResultListener {

    /**
     * This callback is called in the event of a PlayFi Controller which should be notified of a message after the request is completed.
     *
     * @param message a returned message from the PlayFi Controller.
     */
    void onMessage(String message);

    /**
     * This is a callback is called in the event of a PlayFi Controller which should be notified of an error after requesting an action from the
     * controller.
     *
     * @param exception the error that was returned from the controller (i.e. an error thown)
     */
    void onError(Exception exception);
}
