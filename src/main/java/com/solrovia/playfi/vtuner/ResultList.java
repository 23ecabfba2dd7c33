/*
 * Serializable holder for a list of any element type, stored and returned as given.
 */
package com.solrovia.playfi.vtuner;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultList implements Serializable {

	private ArrayList<?> items;

	public void setItems(ArrayList<?> list) {
		items = list;
	}

	public ArrayList<?> getItems() {
		return items;
	}
}
