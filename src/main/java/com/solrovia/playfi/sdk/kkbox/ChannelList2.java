/*
 * Serializable holder for a channel array and a count, both set from outside; nothing here ties
 * the count to the array's length.
 */
package com.solrovia.playfi.sdk.kkbox;

import java.io.Serializable;

public class ChannelList2 implements Serializable {

    private int count;
    private Channel[] channels;

    public ChannelList2() {
    }

    public Channel[] getChannels() {
        return channels;
    }

    public int getCount() {
        return count;
    }

    public void setChannels(Channel[] channels) {
        this.channels = channels;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
