/*
 * Runs one controller command for the given stereo pair on a background thread and hands its
 * result to the loader callbacks as a Boolean.
 */
package com.solrovia.playfi.speaker.ui.stereo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

/**
 * Undoes a stereo pair (command 4000007); true when the speakers granted it.
 */
public class StereoPairDeleteLoader extends AsyncTaskLoader<Boolean> {

    private final PlayFiDevice stereoPair;

    public StereoPairDeleteLoader(Context context, PlayFiDevice stereoPair) {
        super(context);
        this.stereoPair = stereoPair;
    }

    @Override
    public Boolean loadInBackground() {
        // The cast assumes the controller returns a Boolean or null; any other type throws
        // ClassCastException on the loader's thread. The pair's name is passed as both of the last
        // two arguments.
        return (Boolean) PlayFiController.getInstance().executeCommand(4000007, "YOUR_AUTHORIZATION_KEY",
                stereoPair, stereoPair.getName(), stereoPair.getName());
    }
}
