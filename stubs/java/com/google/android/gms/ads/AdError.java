// Stand-in for the Google Mobile Ads SDK, which is not served here: the members the app calls, and
// every load answers "no ad" later on the main thread. See README.md.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
