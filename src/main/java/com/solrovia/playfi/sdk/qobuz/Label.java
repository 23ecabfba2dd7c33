/*
 * Holds one label's two ids, album count, name and slug as plain properties with no validation.
 * The int fields stay 0 until they are set.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Label implements Serializable {
	//Label data
	
	private int     mLabelID;
	private int 	mSupplierID;
	private int 	mAlbumsCount;
	private String 	mName;
	private String 	mSlug;

	public int getLabelID() {
		return mLabelID;
	}
	public void setLabelID(int labelID) {
		this.mLabelID = labelID;
	}
	public int getSupplierID() {
		return mSupplierID;
	}
	public void setSupplierID(int supplierID) {
		this.mSupplierID = supplierID;
	}
	public int getAlbumsCount() {
		return mAlbumsCount;
	}
	/**
	 * The parameter has the same name as the field, so the this. qualifier is needed for the field
	 * to be assigned.
	 */
	public void setAlbumsCount(int mAlbumsCount) {
		this.mAlbumsCount = mAlbumsCount;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getSlug() {
		return mSlug;
	}
	public void setSlug(String slug) {
		this.mSlug = slug;
	}
	@Override
	public String toString() {
		return "Label{" +
				"mLabelID=" + mLabelID +
				", mSupplierID=" + mSupplierID +
				", mAlbumsCount=" + mAlbumsCount +
				", mName='" + mName + '\'' +
				", mSlug='" + mSlug + '\'' +
				'}';
	}
}
