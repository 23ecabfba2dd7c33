package com.solrovia.playfi.sdk.amazon;

/**
 * Class which handles Amazon SDK Error codes
 */
public class AmazonException extends Exception {

    /**
     * Stays null until one of the setters runs, because the default constructor sets nothing.
     * Callers check for null before using the code.
     */
    private AmazonErrorCode mAmazonErrorEnum;

    /**
     * Default Constructor
     */
    public AmazonException() {
    }

    /**
     * Method which returns mAmazonErrorEnum
     * @return {@link AmazonErrorCode}
     */
    public AmazonErrorCode getErrorEnum() {
        return mAmazonErrorEnum;
    }

    /**
     * Method which sets mAmazonErrorEnum
     * @param amazonErrorCode
     */
    public void setErrorEnum(AmazonErrorCode amazonErrorCode) {
        mAmazonErrorEnum = amazonErrorCode;
    }


    /**
     * Method which sets mAmazonErrorEnum
     * @param amazonErrorCode
     */
    public void setErrorEnum(int amazonErrorCode) {
        // The raw numeric code is mapped through AmazonErrorCode.fromCode. Both the raw value and
        // the mapped enum are then written to standard output.
        mAmazonErrorEnum = AmazonErrorCode.fromCode(amazonErrorCode);
        System.out.println("AMAZON  setErrorEnum " + amazonErrorCode + " mAmazonErrorEnum = " + mAmazonErrorEnum);
    }
}
