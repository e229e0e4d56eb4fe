/*
 * Stand-in for com.applovin.mediation.MaxError from the AppLovin MAX SDK (an ad service). It is
 * not the SDK: it only carries why a load failed.
 */
package com.applovin.mediation;

/**
 * Why an ad could not be loaded or shown.
 */
public class MaxError {

    /** No ad was available for the request (the only failure the stand-in reports). */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
