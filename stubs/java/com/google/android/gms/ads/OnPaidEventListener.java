// Stand-in for the mobile ads SDK's OnPaidEventListener (own code, not the real SDK).
package com.google.android.gms.ads;

/**
 * The SDK's onPaidEvent takes an AdValue; this one takes nothing.
 */
public interface OnPaidEventListener {
    void onPaidEvent();
}
