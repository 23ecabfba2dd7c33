/*
 * A checked exception that carries a JukeErrorCode. The code can be set from a raw int through
 * JukeErrorCode.fromCode or directly as an enum value, and whichever call comes later wins.
 */
package com.solrovia.playfi.sdk.juke;

public class JukeException extends Exception  {
    private JukeErrorCode mJukeboxErrorEnum;

    public JukeErrorCode getErrorEnum() {
        return mJukeboxErrorEnum;
    }

    public void setErrorEnum(int errorCode) {
        mJukeboxErrorEnum = JukeErrorCode.fromCode(errorCode);
        // Also writes the raw code and the converted value to standard output on every call.
        System.out.println("Jukebox  setErrorEnum " + errorCode + " mJukeboxErrorEnum = " + mJukeboxErrorEnum);
    }

    public void setErrorEnum(JukeErrorCode mJukeboxErrorEnum) {
        this.mJukeboxErrorEnum = mJukeboxErrorEnum;
    }
}
