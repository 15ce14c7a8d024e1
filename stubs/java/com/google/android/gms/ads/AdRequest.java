// Stand-in for the mobile ads SDK's AdRequest (own code, not the real SDK).
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * Unlike the SDK's builder, it takes no settings.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
