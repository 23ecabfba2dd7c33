/*
 * Serializable holder of three strings for a password-recovery response: a status message, a
 * communication channel and a response status. Each setter stores its value unchanged.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class RecoverPassword implements Serializable {
    private String mStatusMessage;
    private String mCommunicationChannel;
    private String mResponseStatus;

    public String getStatusMessage() {

        return mStatusMessage;
    }

    public void setStatusMessage(String statusMessage) {

        this.mStatusMessage = statusMessage;
    }

    public String getCommunicationChannel() {

        return mCommunicationChannel;
    }

    public void setCommunicationChannel(String communicationChannel) {

        this.mCommunicationChannel = communicationChannel;
    }

    public String getResponseStatus() {

        return mResponseStatus;
    }

    public void setResponseStatus(String status) {

        this.mResponseStatus = status;
    }

    @Override
    public String toString() {

        // Values print without quotes, so an unset field shows as null.
        return "RecoverPassword{" +
                "mStatusMessage=" + mStatusMessage +
                ", mCommunicationChannel=" + mCommunicationChannel +
                ", mResponseStatus=" + mResponseStatus +
                '}';
    }
}
