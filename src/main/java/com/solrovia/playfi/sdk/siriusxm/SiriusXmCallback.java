/*
 * Single-method callback delivering an authentication stage paired with a SiriusXmException.
 */
package com.solrovia.playfi.sdk.siriusxm;

public interface SiriusXmCallback {
    void onResponse(SxmTypes.AuthStage authStage, SiriusXmException error);
}
