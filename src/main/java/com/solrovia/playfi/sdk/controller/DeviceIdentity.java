package com.solrovia.playfi.sdk.controller;

import android.os.Build;

import java.util.UUID;

/**
 * This phone as the speakers know it: a lasting id (kept in the app's preferences) and its name.
 */
class DeviceIdentity {

    private static String id;

    static synchronized String getId() {
        if (id == null) {
            AppPreferences preferences = AppPreferences.getInstance(PlayerSingleton.getInstance().getContext());
            id = preferences.getString("playfi_device_identity", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.putString("playfi_device_identity", id);
            }
        }
        return id;
    }

    static String getName() {
        return Build.MODEL;
    }

    /** Parses a channel map such as "0,1" into its channel numbers; an empty or unreadable map gives none. */
    static int[] parseChannels(String channelMap) {
        if (channelMap == null || channelMap.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = channelMap.split(",");
        int[] channels = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                channels[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return new int[0];
        }
        return channels;
    }
}
