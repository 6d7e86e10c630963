// Stand-in for Play services' Status: the status code of a finished call.
package com.google.android.gms.common.api;

public class Status {
    /** CommonStatusCodes.SUCCESS */
    public static final int SUCCESS = 0;
    /** CommonStatusCodes.INTERNAL_ERROR */
    public static final int INTERNAL_ERROR = 8;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    public Status getStatus() {
        return this;
    }
}
