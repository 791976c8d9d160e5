// Stand-in for the Facebook Audience Network SDK, which is not served here: the members the app
// calls, and every load answers "no ad" later on the main thread. See README.md.
package com.facebook.ads;

public class AdError {

    /** The real SDK's answer to a request that found no ad. */
    public static final AdError NO_FILL = new AdError("No fill (stand-in SDK)");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
