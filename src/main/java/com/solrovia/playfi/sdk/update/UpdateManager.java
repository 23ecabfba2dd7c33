package com.solrovia.playfi.sdk.update;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.PlayFiController.UpdateCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.util.List;

/**
 * The app's way into the update engine: whether speakers need the bundled firmware, and running
 * the update of the household's speakers.
 */
public class UpdateManager {

    private static class InstanceHolder {
        private static final UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final UpdateManager2 engine = UpdateManager2.getInstance();

    private UpdateManager() {
    }

    /**
     * Reads the bundled firmware version and sets up the update notification's resources.
     */
    public void initialize(Context context, String resourcePackageName, int layoutResourceId, int altLayoutResId,
                           int textViewId, int textStringId, int smallIconResId, Class<?> notificationActivityClass) {
        engine.initialize(context);
        engine.configure(resourcePackageName, layoutResourceId, altLayoutResId, textViewId, textStringId,
                smallIconResId, notificationActivityClass);
    }

    /**
     * Hears the speakers' replies to the update commands (status, recovery and restart replies).
     */
    public UpdateCallback getUpdateCallback() {
        return new UpdateCallback() {
            @Override
            public void onUpdateStatus(String deviceId, String status) {
                if ("Restarting".equals(status)) {
                    engine.addResponseId(deviceId);
                } else {
                    engine.putStatus(deviceId, status);
                }
                engine.requestUpdate();
            }

            @Override
            public void onRecoveryResponse(String deviceId, String response) {
                engine.putResponse(deviceId, response);
                engine.requestUpdate();
            }
        };
    }

    /**
     * The need of the speaker (or, for null, of the household's speakers) for the bundled firmware.
     */
    public UpdateStatus getUpdateStatus(PlayFiDevice device) {
        return engine.checkForUpdate(device);
    }

    public UpdateAvailability getExtendedUpdateStatus(ExtendedDevice device) {
        return engine.getUpdateAvailability(device);
    }

    public UpdateAvailability getUpdateAvailability(ExtendedDevice device) {
        return engine.getUpdateAvailability(device);
    }

    /**
     * Whether a surround system's speaker channel needs the bundled firmware.
     */
    public boolean isSurroundUpdate() {
        return engine.hasAnyUpdate();
    }

    /**
     * Starts updating the speakers that need it; false when none does.
     */
    public boolean initializeUpdate() {
        return engine.startUpdate();
    }

    public List<UpdateDevice> getUpdatingDevices() {
        return engine.getUpdateDeviceList();
    }

    /**
     * Marks timed-out devices that came back with the new firmware as complete.
     */
    public List<UpdateDevice> refreshDevices(List<UpdateDevice> devices) {
        return engine.markTimedOutDevices(devices);
    }

    public void release() {
        engine.stopUpdate();
    }

    /**
     * A firmware version as shown to the user ("140080" or "1.4.0.080" gives "1.4.0.080").
     */
    public String getVersionName(String version) {
        String digits = engine.keepDigits(version);
        return digits == null || digits.length() < 6 ? version
                : digits.charAt(0) + "." + digits.charAt(1) + "." + digits.charAt(2) + "." + digits.substring(3);
    }

    public String getTargetVersionName() {
        return getVersionName(Integer.toString(engine.getCurrentVersion()));
    }
}
