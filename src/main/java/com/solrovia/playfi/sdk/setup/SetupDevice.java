package com.solrovia.playfi.sdk.setup;

import android.net.wifi.ScanResult;

import java.io.Serializable;

/**
 * Represents a PlayFi capable device.
 */
public class SetupDevice implements Serializable {

    /**
     * The device name.
     */
    private final String ssid;

    /**
     * The device id.
     */
    private final String id;

    /**
     * The device BSSID.
     */
    private final String bssid;

    /**
     * True if the physical device is currently selected for setup.  False otherwise.
     */
    private boolean selected;

    /**
     * True if this is a PlayFi device.  False otherwise.
     */
    private final boolean playFiDevice;

    /**
     * The current status of the setup process for this physical device.
     */
    private SetupState setupState;

    /**
     * The frequency, in MHz, at which the device's set-up network was seen.
     */
    private final int frequency;

    /**
     * The raw scan result from Android. Not kept when the device is serialized.
     */
    private final transient ScanResult scanResult;

    /**
     * Package private constructor version that leaves the device unselected for setup.
     * @param scanResult The raw scan result.
     */
    SetupDevice(ScanResult scanResult) {
        // Delegates so the derived fields are always computed the same way; the device starts
        // unselected.
        this(scanResult, false);
    }

    /**
     * Package private constructor.
     * @param scanResult The raw scan result.
     * @param selected Pass true if this is to be selected for setup, false otherwise.
     */
    SetupDevice(ScanResult scanResult, boolean selected) {
        // Name, id and the PlayFi flag are all derived from the raw SSID by the setup engine
        // singleton, so the engine must be reachable when a device is built.
        this.ssid = SetupEngine.getInstance().getDeviceName(scanResult.SSID);
        this.id = SetupEngine.getInstance().getDeviceId(scanResult.SSID);
        // The stored BSSID is the engine-formatted form, and equals compares this form, not the
        // raw scan value.
        this.bssid = SetupEngine.getInstance().formatBssid(scanResult.BSSID);
        this.playFiDevice = SetupEngine.getInstance().isPlayFiDevice(scanResult.SSID);
        this.selected = selected;
        this.frequency = scanResult.frequency;
        this.scanResult = scanResult;
    }

    /**
     * Get the device SSID.
     *
     * @return The device name.
     */
    public String getName() {
        return ssid;
    }

    /**
     * Get the device id.
     *
     * @return The device id.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the device BSSID.
     * @return The device BSSID
     */
    String getBssid() {
        return bssid;
    }

    /**
     * Gets whether the physical device is currently selected for setup.
     * @return True if the physical device is currently selected for setup.  False otherwise.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets whether the physical device is currently selected for setup.
     * @param selected True if selected for setup, false otherwise.
     */
    synchronized void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * True if this is a PlayFi device.  False otherwise.
     * @return True if this is a PlayFi device.  False otherwise.
     */
    public boolean isPlayFiDevice() {
        return playFiDevice;
    }

    /**
     * Sets the setup state of the physical device.
     * @param setupState The setup state of the physical device.
     */
    synchronized void setSetupState(final SetupState setupState) {
        this.setupState = setupState;
    }

    /**
     * Gets the current status of the setup process for this physical device.
     * @return The current setup state of the device.
     */
    public SetupState getSetupState() {
        // Null until setSetupState has been called; the constructors never set it.
        return setupState;
    }

    /**
     * The setup screens' name for {@link #getSetupState()}.
     */
    public SetupState getState() {
        return getSetupState();
    }

    /**
     * The setup screens' name for {@link #isSelected()}: the device was picked for this setup.
     */
    public boolean isDiscovered() {
        return isSelected();
    }

    /**
     * Whether the device's set-up network was seen on the 2.4 GHz band.
     */
    public boolean isBand24GHzSupported() {
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * Whether the device's set-up network was seen on the 5 GHz band.
     */
    public boolean isBand5GHzSupported() {
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * Get the raw {@link ScanResult} from Android for this device.
     * @return The raw scan result from Android.
     */
    ScanResult getScanResult() {
        return scanResult;
    }

    /**
     * Get the device SSID, the device id, and whether or not it is selected for setup.
     *
     * @return The device name and id.
     */
    @Override
    public String toString() {
        return "Name: " + getName() + ", Id: " + getId() + ", is Selected For Setup: " + isSelected();
    }

    /**
     * Instances with the same BSSID are considered the same SetupDevice.
     *
     * @param o The SetupDevice to compare.
     * @return True if SetupDevices have the same BSSID.
     */
    @Override
    public boolean equals(Object o) {
        //Check if the other object is null or not a SetupDevice.
        if (o == null || !(o instanceof SetupDevice)) {
            return false;
        }

        //Instances with same BSSID are considered same SetupDevice.
        final SetupDevice otherTarget = (SetupDevice) o;
        // Only the formatted BSSID is compared; name, id, selection and setup state play no part.
        // A null BSSID on this side throws.
        return this.getBssid().equals(otherTarget.getBssid());
    }

    /**
     * Consistent with {@link #equals(Object)}: based on the BSSID only.
     *
     * @return The hash code of the BSSID.
     */
    @Override
    public int hashCode() {
        return bssid == null ? 0 : bssid.hashCode();
    }
}
