/*
 * Records a success flag, an integer duration and an array of Error values, with plain accessors
 * and a toString for logging.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class DeviceProfile implements Serializable {

    private int mDuration;
    /**
     * Defaults to false, so an instance reports false until setSuccess(true) is called.
     */
    private boolean mbSuccess;
    private Error mErrors[];

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public boolean isSuccess() {
        return mbSuccess;
    }

    public void setSuccess(boolean success) {
        this.mbSuccess = success;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    @Override
    public String toString() {
        // An unset instance prints "DeviceProfile{mDuration=0, mbSuccess=false, mErrors=null}".
        return "DeviceProfile{" +
                "mDuration=" + mDuration +
                ", mbSuccess=" + mbSuccess +
                ", mErrors=" + Arrays.toString(mErrors) +
                '}';
    }
}
