// Stand-in for the Google Mobile Ads SDK, which is not served here: the members the app calls, and
// every load answers "no ad" later on the main thread. See README.md.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
