package com.solrovia.playfi.sdk.qqmusic;

/**
 * A failed request to the QQ Music service, with its {@link ErrorCode}.
 */
public class QQMusicException extends Exception {

    private final ErrorCode errorCode;

    public QQMusicException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public QQMusicException(Exception cause) {
        super(cause);
        this.errorCode = ErrorCode.INTERNAL_ERROR;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
