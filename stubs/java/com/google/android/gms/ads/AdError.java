// Stand-in for the mobile ads SDK's AdError (own code, not the real SDK).
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdError, it has no getCode or getMessage.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
