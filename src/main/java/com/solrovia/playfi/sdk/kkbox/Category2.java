/*
 * Serializable category with a name and an id. Its setters are package-private, so only code in
 * the same package fills it.
 */
package com.solrovia.playfi.sdk.kkbox;

import java.io.Serializable;

public class Category2 implements Serializable {

	private String name = null;
	private String id = null;

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

}
