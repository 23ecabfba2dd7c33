package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder class for JUKE root installation.
 *
 * JUKE home root that gives access to genres, new releases, charts, etc.
 */
public class RootJuke implements Serializable {

	/**
	 * This class has only link arrays and no counts. Both arrays are null until set, and the
	 * getters return the stored arrays themselves.
	 */
	public RootJuke() {
	}

	
	private Link[] mLinks;                                      // Spec: an array of link resources associated with the object.
	private Link[] mLinkTemplates;                              // Spec: An array of link templates for URL templating.

	/**
	
	 * Gets an array of link resources associated with the object. The keys and structure differ depending on the object type.
	 *
	 * @return an array of link resources associated with the object.
	 */
	public Link[] getLinks() {
		return mLinks;
	}

	/**
	 * Sets an array of link resources associated with the object. The keys and structure differ depending on the object type.
	 */
	public void setLinks(Link[] mLinks) {
		this.mLinks = mLinks;
	}

	/**
	
	 * Gets an array of link templates for URL templating. Differs depending on object type.
	 *
	 * @return an array of link templates for URL templating.
	 */
	public Link[] getLinkTemplates() {
		return mLinkTemplates;
	}

	/**
	 * Sets an array of link templates for URL templating. Differs depending on object type.
	 */
	public void setLinkTemplates(Link[] mLinkTemplates) {
		this.mLinkTemplates = mLinkTemplates;
	}

	/**
	 * Arrays.toString prints null for an unset array rather than throwing.
	 */
	@Override
    public String toString() {
        return "RootJuke{" +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                "}";
    }
}
