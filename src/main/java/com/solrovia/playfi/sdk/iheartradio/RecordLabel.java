/*
 * Carries one record label entry: an int id plus provider, label and sub-label strings, each with
 * a plain getter and setter and no checks.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class RecordLabel implements Serializable {
    /**
     * The fixed serialVersionUID keeps the stream id stable, so compatible field changes do not
     * break reading older serialized instances; editing this number does break them.
     */
    private static final long serialVersionUID = 3529799727752171678L;
    private int mRecordLabelId;
    private String mRecordProvider;
    private String mRecordLabel;
    private String mRecordSubLabel;

    public int getRecordLabelId() {
        return mRecordLabelId;
    }

    public String getRecordProvider() {
        return mRecordProvider;
    }

    public String getRecordLabel() {
        return mRecordLabel;
    }

    public String getRecordSubLabel() {
        return mRecordSubLabel;
    }

    public void setRecordLabel(String recordLabel) {
        this.mRecordLabel = recordLabel;
    }

    public void setRecordLabelId(int recordLabelId) {
        this.mRecordLabelId = recordLabelId;
    }

    public void setRecordProvider(String recordProvider) {
        this.mRecordProvider = recordProvider;
    }

    public void setRecordSubLabel(String recordSubLabel) {
        this.mRecordSubLabel = recordSubLabel;
    }

    @Override
    public String toString() {
        // Prints fields in the order label, id, provider, sub-label. A null string appears quoted,
        // so a new instance gives RecordLabel{mRecordLabel='null', mRecordLabelId=0, ...}.
        return "RecordLabel{" +
                "mRecordLabel='" + mRecordLabel + '\'' +
                ", mRecordLabelId=" + mRecordLabelId +
                ", mRecordProvider='" + mRecordProvider + '\'' +
                ", mRecordSubLabel='" + mRecordSubLabel + '\'' +
                '}';
    }
}
