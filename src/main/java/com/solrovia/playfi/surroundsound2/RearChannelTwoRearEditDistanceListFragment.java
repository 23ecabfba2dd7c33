/*
 * Supplies the two-rear-speaker distance image, the animation base and the fragment tag to
 * RearChannelDistanceListFragment. newInstance passes the setup in the arguments.
 */
package com.solrovia.playfi.surroundsound2;

import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.pr5utility.R;

/**
 * Fragment displaying the distances for the "Two Rear Speaker" configuration of a Surround Sound setup.
 */
public class RearChannelTwoRearEditDistanceListFragment extends RearChannelDistanceListFragment {

    /**
     * Uses the same "SetupInfo" argument key as RearChannelEditIntroFragment, so the setup travels
     * in the fragment's Bundle.
     */
    public static RearChannelTwoRearEditDistanceListFragment newInstance(ExtendedDevice setupInfo) {
        RearChannelTwoRearEditDistanceListFragment fragment = new RearChannelTwoRearEditDistanceListFragment();

        // Supply setupInfo as an argument.
        Bundle args = new Bundle();
        args.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getDistanceImageRes() {
        return R.drawable.surround_sound_two_speaker_edit_distances;
    }

    @Override
    protected int getAnimationBaseRes() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    protected String getFragmentTag() {
        return "RearChannelTwoRearEditDistanceListFragment";
    }
}
