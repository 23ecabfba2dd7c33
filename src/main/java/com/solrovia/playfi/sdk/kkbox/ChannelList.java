/*
 * Serializable holder for a Channel array and a count. Both are set independently, so the count
 * need not match the array length.
 */
package com.solrovia.playfi.sdk.kkbox;

import java.io.Serializable;

public class ChannelList implements Serializable{
	private Channel channels[];
	private int count;
	
	public Channel[] getChannels() {
		return channels;
	}

	public int getCount() {
		return count;
	}
	
	public void setChannels(Channel channels[]) {
		this.channels = channels;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
