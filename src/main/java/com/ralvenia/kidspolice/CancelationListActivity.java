/*
 * Shows a two-row list where each tap picks a random audio clip and opens CallScreen with that
 * clip's resource id and isCancellation set to true. If an interstitial is ready, it is shown
 * first and the call screen opens once it closes. Interstitials try AdMob first and load Facebook
 * only after AdMob fails to load. The banner area falls back in turn from the AdMob banner to a
 * Facebook banner to a WebView page at FirstScreen.AdsLink. The click handler and the ad callbacks
 * share fileIdAfterAd, and the ad callbacks also read fields that initList assigns.
 */
package com.ralvenia.kidspolice;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

public class CancelationListActivity extends AppCompatActivity {
    /**
     * WebView used as the last banner fallback; it loads FirstScreen.AdsLink only after both the
     * AdMob and Facebook banners have failed.
     */
    WebView Ads;
    private AdView adView;
    private LinearLayout bannerContainer;
    private com.facebook.ads.AdView fbAdView;
    private InterstitialAd interstitialFB;
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    /**
     * Time of the last accepted list tap, from SystemClock.elapsedRealtime, used for the
     * one-second tap filter.
     */
    private long mLastClickTime = 0;

    /**
     * Clip resource id waiting to be played once the current interstitial closes; goCallActivity
     * writes it and the dismissal or failure callbacks read it.
     */
    private int fileIdAfterAd = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelation_list);

        Ads = findViewById(R.id.adsWebView);
        // The ad loads start before initList, but their listeners use bannerContainer and
        // interstitialFB, which initList assigns, so they rely on the callbacks arriving after
        // onCreate has finished.
        loadInterstitial();
        callAdmob();
        initList();

    }

    private void initList() {
        bannerContainer = findViewById(R.id.banner_container);
        // The Facebook interstitial object is created here but loaded only by
        // loadFacebookInterstitial, after the AdMob interstitial fails to load.
        interstitialFB = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        TextView listTitleTV = findViewById(R.id.listTitle);
        if (SecondScreen.kidsFont != null) {
            listTitleTV.setTypeface(SecondScreen.kidsFont);
        }

        final ListView lv = findViewById(R.id.listView);

        ArrayList<String> namesList = new ArrayList<>();
        namesList.add("Department");
        namesList.add("Police Car");

        CustomAdapter customAdapter = new CustomAdapter(this, namesList);

        lv.setAdapter(customAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                // mLastClickTime starts at 0 and elapsedRealtime counts from boot, so the first
                // tap always passes the filter.
                mLastClickTime = SystemClock.elapsedRealtime();

                // Positions follow the order of namesList: 0 is Department and 1 is Police Car.
                if (position == 1) {
                    // randInt(0, 3) gives four equally likely values, and each one maps to exactly
                    // one officer clip.
                    int value = randInt(0, 3);
                    Log.i("call", "officer" + value);
                    if (value == 0) {
                        goCallActivity(R.raw.officer0);
                    } else if (value == 1) {
                        goCallActivity(R.raw.officer1);
                    } else if (value == 2) {
                        goCallActivity(R.raw.officer2);
                    } else if (value == 3) {
                        goCallActivity(R.raw.officer3);
                    }
                } else if (position == 0) {
                    // There are eight equally likely values, and both 1 and 5 open the boy/girl
                    // dialog, so about one tap in four asks; Boy plays department1 and Girl plays
                    // department5.
                    int value = randInt(0, 7);
                    Log.i("call", "department" + value);
                    if (value == 0) {
                        goCallActivity(R.raw.department0);
                    } else if (value == 1 || value == 5) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CancelationListActivity.this);
                        builder.setMessage("Do you need it for a boy or a girl?")
                                .setPositiveButton("Boy", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        goCallActivity(R.raw.department1);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Girl", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        goCallActivity(R.raw.department5);
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();


                    } else if (value == 2) {
                        goCallActivity(R.raw.department2);
                    } else if (value == 3) {
                        goCallActivity(R.raw.department3);
                    } else if (value == 4) {
                        goCallActivity(R.raw.department4);
                    } else if (value == 6) {
                        goCallActivity(R.raw.department6);
                    } else if (value == 7) {
                        goCallActivity(R.raw.department7);
                    }
                }
            }
        });
    }

    /**
     * Prefers a loaded AdMob interstitial, then a loaded and still valid Facebook one, and
     * otherwise starts CallScreen directly, so each tap leads to exactly one path.
     */
    private void goCallActivity(int fileID) {
        if (mInterstitialAd != null) {
            // The id has to be stored before show(), because the dismissal callback builds the
            // CallScreen intent from fileIdAfterAd, not from this parameter.
            fileIdAfterAd = fileID;
            mInterstitialAd.show(CancelationListActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            if (interstitialFB != null && interstitialFB.isAdLoaded() && !interstitialFB.isAdInvalidated()) {
                fileIdAfterAd = fileID;
                interstitialFB.show();
            } else {
                // Used when no interstitial is ready; the extras match the ones the ad callbacks
                // send.
                Intent callIntent = new Intent(this, CallScreen.class);
                callIntent.putExtra("fileID", fileID);
                callIntent.putExtra("isCancellation", true);
                startActivity(callIntent);
            }
        }
    }

    /**
     * Math.random is in [0, 1), so for randInt(0, 7) it is scaled by 8 and truncated: 0.99 * 8 =
     * 7.92 gives 7, and 0.05 * 8 = 0.4 gives 0.
     */
    public int randInt(int min, int max) {
        // Random value between min and max, both inclusive
        return min + (int) (Math.random() * (max - min + 1));
    }

    //region admob
    private void callAdmob() {
        // First step of the banner chain; each listener shows at most one of the three banner
        // views and hides the others.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // AdMob failed, so the Facebook banner container is shown and its load starts.
                adView.setVisibility(View.GONE);
                Ads.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
                callFacebookBanner();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                Ads.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            }

        });
    }

    private void callFacebookBanner() {
        // Added to bannerContainer before loading; its listener either keeps the container visible
        // or moves on to the WebView.
        fbAdView = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        bannerContainer.addView(fbAdView);
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.i("FB_ads", "Error: " + adError.getErrorMessage());
                // Facebook failed too, so the WebView is shown and callAdsense decides whether it
                // loads anything.
                adView.setVisibility(View.GONE);
                Ads.setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.GONE);
                callAdsense();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Log.i("FB_ads", "onAdLoaded!");
                adView.setVisibility(View.GONE);
                Ads.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbAdView.buildLoadAdConfig().withAdListener(adListener).build();
        fbAdView.loadAd(loadAdConfig);
    }

    private void callAdsense() {
        // Offline, or no link fetched or cached yet, so every banner view is hidden and nothing is
        // loaded.
        if (!FirstScreen.isOnline || FirstScreen.AdsLink.equals("")) {
            adView.setVisibility(View.GONE);
            Ads.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            return;
        }

        Ads.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch the page again instead of showing a stored copy.
        Ads.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        Ads.setBackgroundColor(Color.TRANSPARENT);
        Ads.loadUrl(FirstScreen.AdsLink);
        Ads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for moves consumes drags so the page cannot be scrolled, while
                // taps still reach the WebView.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }
    //endregion

    private void loadInterstitial() {
        // Reloaded after each dismissal or show failure, so mInterstitialAd holds a fresh ad for
        // the next tap whenever loading succeeds.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("MyLog", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("MyLog", "Ad dismissed fullscreen content.");
                                // Cleared so goCallActivity does not show the same ad object again
                                // while the next load is pending.
                                mInterstitialAd = null;

                                Intent callIntent = new Intent(CancelationListActivity.this, CallScreen.class);
                                callIntent.putExtra("fileID", fileIdAfterAd);
                                callIntent.putExtra("isCancellation", true);
                                startActivity(callIntent);

                                loadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.e("MyLog", "Ad failed to show fullscreen content.");
                                // The call screen still opens when the ad cannot be shown, so a
                                // tap is never lost.
                                mInterstitialAd = null;
                                Intent callIntent = new Intent(CancelationListActivity.this, CallScreen.class);
                                callIntent.putExtra("fileID", fileIdAfterAd);
                                callIntent.putExtra("isCancellation", true);
                                startActivity(callIntent);

                                loadInterstitial();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("MyLog", loadAdError.toString());
                        mInterstitialAd = null;

                        // Facebook is loaded only after an AdMob load failure, and no AdMob load
                        // is tried again from this path.
                        loadFacebookInterstitial();
                    }
                }
        );
    }

    private void loadFacebookInterstitial() {
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Intent callIntent = new Intent(CancelationListActivity.this, CallScreen.class);
                callIntent.putExtra("fileID", fileIdAfterAd);
                callIntent.putExtra("isCancellation", true);
                startActivity(callIntent);

                // Reloads so a later tap can show another Facebook interstitial.
                loadFacebookInterstitial();
            }

            // Only logs, with no retry, so after an error isAdLoaded stays false and
            // goCallActivity starts CallScreen directly.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.i("FB_ads", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("FB_ads", "onAdLoaded!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }
        };

        // Uses the interstitialFB created in initList, and a new listener is attached on each
        // reload.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialFB.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        interstitialFB.loadAd(loadAdConfig);
    }

    @Override
    protected void onDestroy() {
        // Both Facebook objects are destroyed with the activity; each can be null if its load
        // never began.
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        if (interstitialFB != null) {
            interstitialFB.destroy();
        }
        super.onDestroy();
    }
}
