/*
 * Supplies the distance version of the slider list. Each slider runs from 0 to 30 and starts at
 * the channel's stored distance. Labels use SurroundSetupManager's distance format, and Save sends
 * the map of device id to distance through PlayFiController.updateSetupDistances. Subclasses pick
 * the header picture through getDistanceImageRes, which getImageRes forwards.
 */
package com.solrovia.playfi.surroundsound2;

import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerChannel;
import com.solrovia.playfi.surroundsound.SurroundSetupManager;

import java.util.Map;

/**
 * Distances of the speakers of a surround setup from the listener, 0..30 feet.
 */
abstract class RearChannelDistanceListFragment extends RearChannelEditListFragment {

    protected abstract int getDistanceImageRes();

    @Override
    protected int getImageRes() {
        return getDistanceImageRes();
    }

    @Override
    protected int getMaxValue() {
        return 30;
    }

    @Override
    protected int getValue(SpeakerChannel channel) {
        return Integer.valueOf(channel.getDistance());
    }

    @Override
    protected String formatValue(int value) {
        return SurroundSetupManager.formatDistance(value, getResources());
    }

    @Override
    protected boolean saveValues(ExtendedDevice setup, Map<String, Integer> values) {
        return PlayFiController.getInstance().updateSetupDistances(setup, values);
    }
}
