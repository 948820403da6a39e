package com.velsavan.ad.model.bo;

/**
 * Why a load did not start or did not finish. Codes: 0 loading, 1 showing, 2 partner disabled or
 * over its cache limit, 5 load timeout, 1002 load failure reported by the partner.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static AdError cacheError(int errorCode, String errorMessage) {
        return new AdError(errorCode, errorMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
