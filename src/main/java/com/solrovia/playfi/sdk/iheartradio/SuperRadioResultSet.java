/*
 * Combines three kinds of entries in one serializable holder and reports their combined size
 * through getLength.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Holds custom radios, live radio stations and talk stations together in one set.
 */

public class SuperRadioResultSet implements Serializable {
    /**
     * CustomRadio, LiveRadioStation and TalkStation must all be serializable for this set to
     * serialize.
     */
    private CustomRadio[] mCustomRadios;
    private LiveRadioStation[] mLiveRadioStations;
    private TalkStation[] mTalkStations;

    public CustomRadio[] getCustomRadios() {
        return mCustomRadios;
    }

    public void setCustomRadios(CustomRadio[] customRadios) {
        mCustomRadios = customRadios;
    }

    public LiveRadioStation[] getLiveRadioStations() {
        return mLiveRadioStations;
    }

    public void setLiveRadioStations(LiveRadioStation[] liveRadioStations) {
        mLiveRadioStations = liveRadioStations;
    }

    public TalkStation[] getTalkStations() {
        return mTalkStations;
    }

    public void setTalkStations(TalkStation[] talkStations) {
        mTalkStations = talkStations;
    }

    /**
     * Adds the three array lengths, counting a null array as zero, so it never throws on unset
     * fields. For example, 2 custom radios, an unset live station array and 3 talk stations give 0
     * + 2 + 0 + 3 = 5.
     */
    public int getLength() {
        int length = 0;
        if (mCustomRadios != null) {
            length += mCustomRadios.length;
        }
        if (mLiveRadioStations != null) {
            length += mLiveRadioStations.length;
        }
        if (mTalkStations != null) {
            length += mTalkStations.length;
        }
        return length;
    }
}
