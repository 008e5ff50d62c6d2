/*
 * Checked exception whose message is looked up from an error code, optionally filled with
 * parameters, through MftUnitedApiErrorCode; getMessage puts a fixed prefix before that stored
 * message.
 */
package com.galtavia.mft.api.exception;

import com.galtavia.mft.api.common.MftUnitedApiErrorCode;

/**
 * 按错误码生成错误信息的异常
 */
public class MftUnitedApiException extends Exception {

    private static final long serialVersionUID = -4664685288505658573L;

    public MftUnitedApiException(String errCode) {
        super(MftUnitedApiErrorCode.getErrorMessage(errCode));
    }

    public MftUnitedApiException(String errCode, String... parameter) {
        super(MftUnitedApiErrorCode.getErrorMessage(errCode, parameter));
    }

    @Override
    public String getMessage() {
        return "MFT_UNITED_API Exception: " + super.getMessage();
    }
}
