// Stand-in for the mobile ads SDK's LoadAdError (own code, not the real SDK).
package com.google.android.gms.ads;

/**
 * Has no getResponseInfo, unlike the SDK's.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
