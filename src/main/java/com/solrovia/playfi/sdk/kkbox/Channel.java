/*
 * Serializable channel record with a name, id, type, category and photo URL, filled only through
 * its package-private setters. The favorites store writes and reads these five fields as table
 * columns. getCategoriesAndChannels sorts channels by parsing the id as an integer, so the id must
 * hold digits.
 */
package com.solrovia.playfi.sdk.kkbox;

import java.io.Serializable;

public class Channel implements Serializable {

	private String name = null;
	private String id = null;
	private String type = null;
	private String category = null;
	private String photoUrl = null;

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

	public String getType() {
		return type;
	}

	void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	void setCategory(String category) {
		this.category = category;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	public String toString() {

		// String concatenation prints any unset field as the text null.
		return "KKBoxChannel - Name: " + name + ", Id: " + id + ", Type: " + type + ", Category: " + category
				+ ", Photo URL: " + photoUrl;
	}

}
