/*
 * Wraps a batch of State records and two integer values, duration and total, in a serializable
 * holder whose toString prints the state array element by element.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class StateDataSet implements Serializable {
    /****************
     *    FIELDS    *
     ****************/

    private int mDuration;
    /**
     * mTotal is stored as given and is never compared with the length of the state array.
     */
    private int mTotal;
    private State[] mState;

    /************************
     *    GETTER/SETTERS    *
     ************************/

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes the caller makes to it show
     * up in this object.
     */
    public State[] getStateInfo() {
        return mState;
    }

    public void setStateInfo(State[] stateInfo) {
        this.mState = stateInfo;
    }

    /******************************
     *   TOSTRING CONVERSION      *
     ******************************/

    @Override
    public String toString() {
        return "StateDataSet{" +
                "mDuration=" + mDuration +
                ", mTotal=" + mTotal +
                ", mState=" + Arrays.toString(mState) +
                '}';
    }
}
