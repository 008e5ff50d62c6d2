/*
 * Checked exception carrying a server or client error code and message. statusCode stays 0 unless
 * set, and getMessage is built from the code and message rather than from the superclass text.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.exception;

/**
 * SDK异常：服务端返回的错误体（errorCode、errorMsg）或客户端错误，statusCode为HTTP状态码（非HTTP错误为0）
 */
public class MFTException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private String errorMsg;

    private int statusCode;

    public MFTException() {
        super();
    }

    public MFTException(String errorCode) {
        this(errorCode, null);
    }

    public MFTException(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public MFTException(String errorCode, String errorMsg, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public MFTException(Throwable cause) {
        // Needs a non-null cause; the cause's simple class name becomes the error code and its
        // message becomes the error message.
        this(cause.getClass().getSimpleName(), cause.getMessage(), cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String getMessage() {
        // For example, code "E1" with message "bad" gives "E1: bad"; with no message it gives only
        // "E1", and it gives null if neither was set.
        return errorMsg == null ? errorCode : errorCode + ": " + errorMsg;
    }
}
