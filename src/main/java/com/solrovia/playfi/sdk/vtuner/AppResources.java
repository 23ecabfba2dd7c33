package com.solrovia.playfi.sdk.vtuner;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The addresses and keys of the vTuner service for one login. The settings "vtuner.server" and
 * "vtuner.backup_server" (scheme and host) name the primary and backup hosts, "vtuner.blowfish_key" and
 * "vtuner.blowfish_iv" the service's token key.
 */
class AppResources {

    private final Context context;
    private String token = "";

    AppResources(Context context) {
        this.context = context;
    }

    private static String server() {
        return System.getProperty("vtuner.server", "http://solrovia.vtuner.com");
    }

    private static String backupServer() {
        return System.getProperty("vtuner.backup_server", server());
    }

    String getTokenUrl() {
        return server() + "/vtuner/token";
    }

    String getBackupTokenUrl() {
        return backupServer() + "/vtuner/token";
    }

    String getBaseUrl() {
        return server() + "/vtuner/login";
    }

    String getBackupBaseUrl() {
        return backupServer() + "/vtuner/login";
    }

    /** The login's parameters, each starting with "&": the token of generateToken and the device. */
    String getLoginQuery() {
        try {
            return "&token=" + URLEncoder.encode(token, "UTF-8") + "&mac=" + getMacAddress().replace(":", "");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    void setToken(String token) {
        this.token = token;
    }

    String getBlowfishKey() {
        return System.getProperty("vtuner.blowfish_key", "");
    }

    String getBlowfishIv() {
        return System.getProperty("vtuner.blowfish_iv", "");
    }

    /** The phone's Wi-Fi MAC address, "AA:BB:CC:DD:EE:FF". */
    String getMacAddress() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getMacAddress() : null;
        return mac != null ? mac : "02:00:00:00:00:00";
    }
}
