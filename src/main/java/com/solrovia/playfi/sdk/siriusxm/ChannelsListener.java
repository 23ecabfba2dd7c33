/*
 * Callback that receives the loaded channels as a list of TypeAndRecords.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.util.List;

public interface ChannelsListener {

    void onChannelsLoaded(List<TypeAndRecords> list);
}
