/*
 * Describes the DLNA source to the player layer. It reports DLNA_MEDIA as its media type and
 * answers true to every supportsFeature check, so no feature is switched off for DLNA. DlnaManager
 * places its single holder-built instance in the list that getSources returns.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

class DlnaMediaType implements PlayerSource {

    static  synchronized DlnaMediaType getInstance(){
        return InstanceHolder.INSTANCE;
    }

    @Override
    public PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.DLNA_MEDIA;
    }

    @Override
    public boolean supportsFeatureC() {
        return true;
    }

    @Override
    public boolean supportsFeatureD() {
        return true;
    }

    @Override
    public boolean supportsFeatureE() {
        return true;
    }

    @Override
    public boolean supportsFeatureF() {
        return true;
    }

    @Override
    public boolean supportsFeatureG() {
        return true;
    }

    @Override
    public boolean supportsFeatureH() {
        return true;
    }

    private static class InstanceHolder{
        private static final DlnaMediaType INSTANCE = new DlnaMediaType();
    }
}
