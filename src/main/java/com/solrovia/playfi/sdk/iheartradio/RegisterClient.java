/*
 * Holds a client registration result: the client instance id, a duration and an optional Error
 * array, each stored and returned unchanged.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class RegisterClient implements Serializable {
	
	private int mDuration;
    private int mClientInstanceId;
    private Error[] mErrors;

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getClientInstanceId() {
        return mClientInstanceId;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setClientInstanceId(int clientInstanceId) {
        this.mClientInstanceId = clientInstanceId;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null mErrors as null, an empty array as [], and otherwise each
        // element's own toString.
        return "RegisterClient{" +
                "mClientInstanceId=" + mClientInstanceId +
                ", mDuration=" + mDuration +
                ", mErrors=" + Arrays.toString(mErrors) +
                '}';
    }
}
