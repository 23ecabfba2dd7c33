/*
 * Supplies the level version of the slider list. Each slider runs from 0 to 100 and starts at the
 * channel's stored level. Labels use SurroundSetupManager.formatLevel, and Save sends the map of
 * device id to level through PlayFiController.updateSetupLevels. Subclasses choose the header
 * picture through getLevelImageRes, which getImageRes forwards.
 */
package com.solrovia.playfi.surroundsound2;

import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerChannel;
import com.solrovia.playfi.surroundsound.SurroundSetupManager;

import java.util.Map;

/**
 * Volumes of the surround speakers relative to the front speaker, 0..100.
 */
abstract class RearChannelLevelListFragment extends RearChannelEditListFragment {

    protected abstract int getLevelImageRes();

    @Override
    protected int getImageRes() {
        return getLevelImageRes();
    }

    @Override
    protected int getMaxValue() {
        return 100;
    }

    @Override
    protected int getValue(SpeakerChannel channel) {
        return Integer.valueOf(channel.getLevel());
    }

    @Override
    protected String formatValue(int value) {
        return SurroundSetupManager.formatLevel(value);
    }

    @Override
    protected boolean saveValues(ExtendedDevice setup, Map<String, Integer> values) {
        return PlayFiController.getInstance().updateSetupLevels(setup, values);
    }
}
