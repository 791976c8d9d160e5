// Stand-in for the Google Mobile Ads SDK, which is not served here: the members the app calls, and
// every load answers "no ad" later on the main thread. See README.md.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    /** The real SDK's code for a request that found no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad (stand-in SDK)");
    }
}
