package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ControllerEnums.SpeakerBrand;

/**
 * The speaker brand this build of the app is made for.
 */
public final class ProductBrand {

    public static final SpeakerBrand currentBrand = SpeakerBrand.SOLROVIA;

    private ProductBrand() {
    }
}
