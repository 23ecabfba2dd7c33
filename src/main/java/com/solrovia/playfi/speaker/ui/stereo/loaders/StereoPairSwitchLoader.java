/*
 * Runs one controller command against a stereo pair device on the loader's background thread and
 * hands the controller's answer back as the loader result.
 */
package com.solrovia.playfi.speaker.ui.stereo.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

/**
 * Swaps the left and right speakers of a stereo pair (command 4000006); true when granted.
 */
public class StereoPairSwitchLoader extends AsyncTaskLoader<Boolean> {

    private final PlayFiDevice stereoPair;

    public StereoPairSwitchLoader(Context context, PlayFiDevice stereoPair) {
        super(context);
        this.stereoPair = stereoPair;
    }

    @Override
    public Boolean loadInBackground() {
        // The pair's name is passed for both name arguments, and the controller's result is cast
        // straight to Boolean.
        return (Boolean) PlayFiController.getInstance().executeCommand(4000006, "YOUR_AUTHORIZATION_KEY",
                stereoPair, stereoPair.getName(), stereoPair.getName());
    }
}
