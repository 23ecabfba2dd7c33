package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * One search suggestion: a catalogue match from the service or a term from the search history.
 */
public class AutoComplete implements Serializable {
    private String mTerm;

    public String getTerm() {
        return mTerm;
    }

    public void setTerm(String term) {
        mTerm = term;
    }
}
