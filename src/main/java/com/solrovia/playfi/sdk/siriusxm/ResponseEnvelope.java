/*
 * Serializable wrapper whose single body field holds one channel object; it is null until setBody
 * runs.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class ResponseEnvelope implements Serializable {

    private SxmChannel body;

    public SxmChannel getBody() {
        return body;
    }

    public void setBody(SxmChannel body) {
        this.body = body;
    }

}
