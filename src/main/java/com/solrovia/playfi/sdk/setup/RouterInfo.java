package com.solrovia.playfi.sdk.setup;

import android.net.wifi.ScanResult;

/**
 * Information about a router found by a Wi-Fi scan.
 */
public class RouterInfo {

    /**
     * String to identify the log tag.
     */
    private final String tag = "sdk";

    /**
     * String to help identify logs associated with this class.
     */
    private final String logPrefix = "RouterInformation - ";

    /**
     * Network SSID.
     */
    private String ssid;

    /**
     * Network BSSID.
     */
    private String bssid;

    /**
     * Security type derived from the capabilities of the ScanResult.
     */
    private String securityType;

    /**
     * Network Signal Strength.
     */
    private int level;

    /**
     * Network frequency.
     */
    private int frequency;

    /**
     * Defines if WPS is supported by the router.
     */
    private boolean wpsSupported;

    /**
     * True if network requires a key.
     */
    private boolean needsPassword;

    /**
     * Represents the Wi-Fi Band this router falls in (2.4 ghz or 5 ghz).
     */
    private WifiBand band;

    /**
     * ScanResult associated with the router.
     */
    private ScanResult scanResult;

    /**
     * Indicates if this is the network that the phone is currently connected to.
     */
    private boolean currentNetwork;

    /**
     * Decodes the provide ScanResult object to fill details about router.
     *
     * @param scanResult - Wifi scanResult for a router.
     */
    RouterInfo(ScanResult scanResult) {
        // Both constructors fill the same fields in the same order; only currentNetwork differs.
        this.ssid = scanResult.SSID;
        this.bssid = scanResult.BSSID;
        // detectSecurityType also sets needsPassword as a side effect, so it must run in every
        // constructor.
        this.securityType = detectSecurityType(scanResult.capabilities);
        this.level = scanResult.level;
        this.frequency = scanResult.frequency;
        // detectBand writes this.band itself and logs ssid on failure, so ssid must be assigned
        // first.
        detectBand(this.frequency);
        // Plain substring test on the capabilities text, e.g. "[WPA2-PSK-CCMP][WPS][ESS]" counts
        // as WPS supported.
        if (scanResult.capabilities.contains("WPS")) {
            this.wpsSupported = true;
        } else {
            this.wpsSupported = false;
        }

        this.scanResult = scanResult;
        this.currentNetwork = false;
    }

    /**
     * Decodes the provide ScanResult object to fill in details about a router.
     *
     * @param scanResult              - Wifi scanResult for a router
     * @param isThisTheSavedNetworkID - Whether this Scan Result is the network the phone is connected to
     */
    RouterInfo(ScanResult scanResult, boolean isThisTheSavedNetworkID) {
        this.ssid = scanResult.SSID;
        this.bssid = scanResult.BSSID;
        this.securityType = detectSecurityType(scanResult.capabilities);
        this.level = scanResult.level;
        this.frequency = scanResult.frequency;
        detectBand(this.frequency);

        if (scanResult.capabilities.contains("WPS")) {
            this.wpsSupported = true;
        } else {
            this.wpsSupported = false;
        }

        this.scanResult = scanResult;
        // True only when the caller matched this result's BSSID to the phone's connected one.
        this.currentNetwork = isThisTheSavedNetworkID;
    }

    /**
     * Returns the SSID for this router
     *
     * @return SSID
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * The setup screens' name for {@link #getSsid()}.
     */
    public String getName() {
        return ssid;
    }

    /**
     * Returns whether this is the router last passed to connectToRouter.
     */
    public boolean isSelected() {
        return SetupEngine.getInstance().isSelectedRouter(this);
    }

    /**
     * Returns the BSSID for this router
     *
     * @return BSSID
     */
    public String getBssid() {
        return bssid;
    }

    /**
     * Returns the security type for this router
     *
     * @return security type
     */
    public String getSecurityType() {
        return securityType;
    }

    /**
     * Returns the final SignalLevel for this router.
     *
     * @return signal level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Returns whether this router needs a password to be joined.
     *
     * @return needsPassword
     */
    public boolean needsPassword() {
        return needsPassword;
    }

    /**
     * Returns whether this router is supports WPS.
     *
     * @return true if WPS is supported
     */
    public boolean isWpsSupported() {
        return wpsSupported;
    }


    /**
     * Returns whether this is the network the phone is currently connected to.
     *
     * @return true if thisIsTheCurrentNetwork
     */
    public boolean isCurrentNetwork() {
        return currentNetwork;
    }

    /**
     * Detects the router band (2.4GHz or 5GHz).
     *
     * @param frequency - Frequency of the router signal.
     */
    void detectBand(int frequency) {
        // 2.4 GHz band: between 2400 and 2500 MHz; 5 GHz band: between 4900 and 5900 MHz.
        if (frequency > 2400 && frequency < 2500) {
            // Bounds are exclusive: 2412 MHz is 2.4 GHz, while exactly 2400 or 2500 falls through
            // to UNKNOWN.
            this.band = WifiBand.GHZ_2_4;
        } else if (frequency > 4900 && frequency < 5900) {
            // E.g. 5180 MHz maps here; 4900 and 5900 themselves do not.
            this.band = WifiBand.GHZ_5;
        } else {
            // Logged under tag "sdk" rather than the tag field. band is still set, so getBand
            // never returns null after construction.
            SetupLog.logError("sdk", logPrefix + "error detecting router frequency!!! Note: this should never happen! Router SSID: " + ssid + ", Frequency: " + this.frequency);
            band = WifiBand.UNKNOWN;
        }
    }

    /**
     * Returns the band of this router.
     *
     * @return band
     */
    public WifiBand getBand() {
        return band;
    }

    /**
     * Get the scan result object for this router.
     * @return scanResult
     */
    ScanResult getScanResult() {
        return scanResult;
    }

    /**
     * Detect the security type for a given router from the capabilities String from the ScanResult object.
     *
     * @param capabilities - Raw capabilities string from scanResult.
     * @return Wifi security type.
     */
    private String detectSecurityType(String capabilities) {
        String securityType = "";
        // Assumed true and cleared only in the open case, so any of the three keywords means a
        // password is required.
        needsPassword = true;

        // WPA2 is tested before WPA because "WPA2" also contains "WPA"; e.g. "[WPA-PSK][WPA2-PSK]"
        // reports WPA2. Capabilities with none of the keywords count as open.
        if (capabilities.contains("WPA2")) {
            securityType = "WPA2";
        } else if (capabilities.contains("WPA")) {
            securityType = "WPA";
        } else if (capabilities.contains("WEP")) {
            securityType = "WEP";
        } else {
            securityType = "NONE";
            needsPassword = false;
        }
        return securityType;
    }

    @Override
    public String toString() {
        return "SSID: " + getSsid() + ", BSSID: " + getBssid() + ", Security Type: " + getSecurityType() + ", doesRouterNeedPassword: " + needsPassword() + ", isWpsSupported: " + isWpsSupported() + ", getRouterFrequency: " + getBand() + ", isThisTheCurrentlyConnectedNetwork: " + isCurrentNetwork();
    }
}
