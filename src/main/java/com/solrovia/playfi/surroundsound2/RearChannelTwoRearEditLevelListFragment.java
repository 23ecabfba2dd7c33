/*
 * Supplies the two-rear-speaker relative volume image, the animation base and the fragment tag to
 * RearChannelLevelListFragment. newInstance passes the setup in the arguments.
 */
package com.solrovia.playfi.surroundsound2;

import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.pr5utility.R;

/**
 * Fragment displaying the levels for the "Two Rear Speaker" configuration of a Surround Sound setup.
 */
public class RearChannelTwoRearEditLevelListFragment extends RearChannelLevelListFragment {

    /**
     * Uses the same "SetupInfo" argument key as the other edit fragments, so the setup travels in
     * the fragment's Bundle.
     */
    public static RearChannelTwoRearEditLevelListFragment newInstance(ExtendedDevice setupInfo) {
        RearChannelTwoRearEditLevelListFragment fragment = new RearChannelTwoRearEditLevelListFragment();

        // Supply setupInfo as an argument.
        Bundle args = new Bundle();
        args.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLevelImageRes() {
        return R.drawable.surround_sound_two_speaker_edit_relative_volume;
    }

    @Override
    protected int getAnimationBaseRes() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    protected String getFragmentTag() {
        return "RearChannelTwoRearEditLevelListFragment";
    }
}
