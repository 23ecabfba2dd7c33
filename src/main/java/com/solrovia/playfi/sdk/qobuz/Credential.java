/*
 * Holds a credential entry: an int ID, a label, a description and a Parameters object, each kept
 * by its setter as given and returned by its getter.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Credential implements Serializable
{
    private int mCredentialId;
    private String mLabel;
    private String mDescription;
    /**
     * Held by reference, so changes made to the Parameters object after setParameters are visible
     * through getParameters.
     */
    private Parameters mParameters;

    public int getCredentialId()
    {
        return mCredentialId;
    }

    public void setCredentialId(int credentialId)
    {
        mCredentialId = credentialId;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setLabel(String label)
    {
        mLabel = label;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public Parameters getParameters()
    {
        return mParameters;
    }

    public void setParameters(Parameters parameters)
    {
        mParameters = parameters;
    }

    /**
     * The Parameters object prints through its own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "Credential{" +
                "mCredentialId=" + mCredentialId +
                ", mLabel='" + mLabel + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mParameters=" + mParameters +
                '}';
    }
}
