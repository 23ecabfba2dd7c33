/*
 * Runs one rename request off the main thread for the two rename fragments, which read its Boolean
 * result in onLoadFinished.
 */
package com.solrovia.playfi.speaker.ui.rename;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

/**
 * <p>
 * Asynchronous Loader used for processing a request to rename a PlayFi Device.
 * </p>
 */
public class RenameDeviceLoader extends AsyncTaskLoader {

    /**
     * Both values are fixed at construction, so each new name needs a new loader.
     */
    private final String newName;
    private final PlayFiDevice device;

    public RenameDeviceLoader(Context context, String newName, PlayFiDevice device) {
        super(context);
        this.newName = newName;
        this.device = device;
    }

    @Override
    public Object loadInBackground() {
        return renameDevice();
    }

    public Boolean renameDevice() {
        PlayFiController qSetupCntr = PlayFiController.getInstance();
        // Sends command 4000011 with the device and the new name and unboxes the reply as a
        // Boolean; the fragments treat only TRUE as success.
        boolean renameDeviceRemoteResponse = (Boolean) qSetupCntr.sendCommand(4000011, "de23hn2207d99r74hkp169a3fyz035h633t65o94", device, newName);
        return renameDeviceRemoteResponse;
    }
}
