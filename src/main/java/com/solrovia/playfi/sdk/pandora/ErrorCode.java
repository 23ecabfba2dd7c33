/*
 * Maps each error the SDK reports to an integer code. Internal conditions use negative values,
 * errors from Pandora use 0 to 15 and the 1000 range, and local network failures use the 9000
 * range, with 100 and 101 listed last. Each constant keeps its number in a field that the getter
 * reads and the setter overwrites.
 */
package com.solrovia.playfi.sdk.pandora;

/**
 * The ErrorCodes.
 * 
 */
public enum ErrorCode {

    ////// Internal  ///////
	SUCCESS        (-1),
	/**
	 * Internal codes count down from -1, so none of them can equal a Pandora or local code, which
	 * are all zero or above.
	 */
	ASYNC_TASK_CANCELLED        (-2),
	PARTNER_NOT_SUPPORTED       (-3),
    PLAYBACK_ERROR              (-4),
    INTERNAL_ERROR              (-5),

	///////  Errors from Pandora ////////
    UNKNOWN_ERROR                     (0),
    MAINTENANCE_MODE                  (1),
    URL_PARAM_MISSING_METHOD          (2),
    URL_PARAM_MISSING_AUTH_TOKEN      (3),
    URL_PARAM_MISSING_PARTNER_ID      (4),
    URL_PARAM_MISSING_USER_ID         (5),
    SECURE_PROTOCOL_REQUIRED          (6),
    CERTIFICATE_REQUIRED              (7),
    PARAMETER_TYPE_MISMATCH           (8),
    PARAMETER_MISSING                 (9),
    PARAMETER_VALUE_INVALID           (10),
    API_VERSION_NOT_SUPPORTED         (11),
	LICENSING_RESTRICTIONS            (12),
    TIME_OUT_OF_SYNC                  (13),
    /**
     * No constant has value 14, so a lookup by number for 14 finds nothing and PandoraException
     * turns it into INTERNAL_ERROR.
     */
    NON_SECURE_PROTOCOL_REQUIRED      (15),
	READ_ONLY_MODE                    (1000),
    INVALID_AUTH_TOKEN                (1001),
    INVALID_LOGIN                     (1002),
    USER_NOT_ACTIVE                   (1003),
    USER_NOT_AUTHORIZED               (1004),
    MAX_STATIONS_REACHED              (1005),
    STATION_DOES_NOT_EXIST            (1006),
	COMPLIMENTARY_PERIOD_ALREADY_IN_USE (1007),
	CALL_NOT_ALLOWED                  (1008),
	DEVICE_NOT_FOUND                  (1009),
    PARTNER_NOT_AUTHORIZED            (1010),
	DEVICE_ALREADY_ASSOCIATED_TO_ACCOUNT(1014),
	DEVICE_METADATA_TOO_LONG          (1015),
    STATION_NAME_TOO_LONG             (1017),
    DEVICE_MODEL_INVALID             (1023),
	USER_NOT_FOUND                    (1029),
	INVALID_AD_TOKEN                  (1030),
    ERROR_DEVICE_DISABLED             (1034),
	
	/////////// Local Errors ////////////
	CONNECTION_FAILED(9000),
    UNKNOWN_HOST(9001),
	SSL_PEER_UNVERIFIED(9002),
    CONNECTION_TIMEOUT(9004),
    SOCKET_TIMEOUT(9005),
    SSL_PROTOCOL_EXCEPTOION(9006),
    UNKNOWN_NETWORK_EXCEPTION(9007),
    /**
     * These two come last yet hold 100 and 101, so declaration order decides ordinal() but says
     * nothing about the numeric value.
     */
    SKIP_LIMIT_REACHED          (100),
    ALREADY_SELECTED            (101);

	/**
	 * Value of the ErrorCode
	 */
	private int value;
	
	/**
	 * The Constructor
	 * @param value: Value of the ErrorCode.
	 */
	ErrorCode(int value) {
		this.value = value;
	}
	
	/**
	 * Getter for the ErrorCode value
	 * @return ErrorCode value
	 */
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Setter for the ErrorCode value 
	 * @param code: Value for the ErrorCode
	 */
	public void setValue(int code) {
		// Each constant exists once in the VM, so a new value is seen by every later getValue()
		// call, including the number lookup in PandoraException.
		this.value = code;
	}

}
