package com.solrovia.playfi.sdk.qobuz;

/**
 * What the Qobuz entry event (391750) carries: the name of the service that was entered.
 */
final class QobuzSdkInfo {

    private QobuzSdkInfo() {
    }

    static String getEntryData() {
        return "Qobuz";
    }
}
