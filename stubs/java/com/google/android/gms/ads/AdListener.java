// Stand-in for the Google Mobile Ads SDK, which is not served here: the members the app calls, and
// every load answers "no ad" later on the main thread. See README.md.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
