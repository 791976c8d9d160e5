/*
 * Shows a list of child-behaviour topics and, on a tap, opens CallScreen with the raw audio
 * resource that matches the topic and the boy or girl mode from the launching intent. Ads sit in
 * between: an AdMob interstitial, or a Facebook interstitial loaded only after AdMob fails, may be
 * shown before the call, and that ad's dismiss callback then starts CallScreen with the resource
 * id saved in fileIdAfterAd. Banners fall back from AdMob to Facebook to a WebView page whose link
 * and the online flag come from FirstScreen's static fields. On creation it also checks
 * FirstScreen's JSON config and can block the screen with a dialog that sends the user to the
 * store.
 */
package com.ralvenia.kidspolice;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import androidx.annotation.NonNull;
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

import org.json.JSONException;

public class BehaviourListActivity extends AppCompatActivity {

    /**
     * Chooses the label set and the audio variant for every row, read once from the intent in
     * initList and defaulting to true.
     */
    boolean isBoy;
    private AdView adView;

    WebView Ads;
    private LinearLayout bannerContainer;
    private com.facebook.ads.AdView fbAdView;
    private com.facebook.ads.InterstitialAd interstitialFB;
    /**
     * Time in elapsedRealtime milliseconds of the last accepted row tap, used to drop taps within
     * one second of it.
     */
    private long mLastClickTime = 0;
    /**
     * Alternates ad and no-ad taps: set when an interstitial is shown, and the next tap resets it
     * and goes straight to the call.
     */
    private Boolean interstitialAdShown=false;
    /**
     * Resource id kept while an interstitial is on screen, because the ad callbacks, not
     * goCallActivity, start CallScreen afterwards.
     */
    private int fileIdAfterAd=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_behaviour_list);
        // callAdsense below uses this WebView, so it must be found before that call.
        Ads = findViewById(R.id.adsWebView);

        loadInterstitial();
        // Runs before initList, so adView and bannerContainer can still be null here, which is why
        // callAdsense null-checks them in its offline branch.
        callAdsense();

        initList();
        try {
            checkIfAppBlocked();
        }catch (JSONException e){

        }
    }

    private void initList() {
        bannerContainer = findViewById(R.id.banner_container);
        interstitialFB  = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        ListView lv = findViewById(R.id.listView);
        ArrayList<String> items = new ArrayList<>();

        // Default used when the activity has no intent.
        isBoy = true;
        if (getIntent() != null) {
            isBoy = getIntent().getBooleanExtra("isBoy", true);
        }
        if (isBoy) {
            items.add("Naughty Boy");
            items.add("Good Boy");
        } else {
            items.add("Naughty Girl");
            items.add("Good Girl");
        }
        items.add("Fighting");
        items.add("Bad Language");
        items.add("Messy Room");
        items.add("Sleeping");
        items.add("Eating");
        items.add("Using Devices");
        items.add("Homework");


        // Row order here must match the position checks in the click listener, since each position
        // is mapped to a resource by index alone.
        lv.setAdapter(new CustomAdapter(this, items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Positions 0 to 8 each pick the boy or girl file; for example a tap on row 3 in
                // girl mode passes R.raw.bad_language_girl.
                if (position == 0) {
                    if (isBoy)
                        goCallActivity(R.raw.noughty_boy);
                    else
                        goCallActivity(R.raw.noughty_girl);
                } else if (position == 1) {
                    if (isBoy)
                        goCallActivity(R.raw.good_boy);
                    else
                        goCallActivity(R.raw.good_girl);
                } else if (position == 2) {
                    if (isBoy)
                        goCallActivity(R.raw.fighting_boy);
                    else
                        goCallActivity(R.raw.fighting_girl);
                }else if (position == 3) {
                    if (isBoy)
                        goCallActivity(R.raw.bad_language_boy);
                    else
                        goCallActivity(R.raw.bad_language_girl);
                }else if (position == 4) {
                    if (isBoy)
                        goCallActivity(R.raw.messy_room_boy);
                    else
                        goCallActivity(R.raw.messy_room_girl);
                }else if (position == 5) {
                    if (isBoy)
                        goCallActivity(R.raw.sleeping_boy);
                    else
                        goCallActivity(R.raw.sleeping_girl);
                }else if (position == 6) {
                    if (isBoy)
                        goCallActivity(R.raw.eating_boy);
                    else
                        goCallActivity(R.raw.eating_girl);
                }else if (position == 7) {
                    if (isBoy)
                        goCallActivity(R.raw.mobile_boy);
                    else
                        goCallActivity(R.raw.mobile_girl);
                }else if (position == 8) {
                    if (isBoy)
                        goCallActivity(R.raw.homework_boy);
                    else
                        goCallActivity(R.raw.homework_girl);
                }
            }
        });
    }

    private void goCallActivity(int fileID){

        // With no ad ready the flag stays false, so the next tap tries an ad again; after an ad is
        // shown, one tap passes without an ad.
        if(interstitialAdShown==false){
            if (mInterstitialAd!=null){
                // Saved before show so the dismiss or failure callback knows which call to open.
                fileIdAfterAd=fileID;
                mInterstitialAd.show(this);
                interstitialAdShown=true;
            }else{
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                // The Facebook interstitial is used only if it finished loading and has not gone
                // invalid; otherwise the call opens at once.
                if(interstitialFB!=null && interstitialFB.isAdLoaded() && !interstitialFB.isAdInvalidated()){
                    fileIdAfterAd=fileID;
                    interstitialFB.show();
                    interstitialAdShown=true;
                }else{
                    Intent intent = new Intent(this, CallScreen.class);
                    intent.putExtra("fileID", fileID);
                    startActivity(intent);
                }
            }
        }else{
            // Resets the alternation so the following tap may show an ad again.
            interstitialAdShown = false;
            Intent intent = new Intent(this, CallScreen.class);
            intent.putExtra("fileID", fileID);
            startActivity(intent);
        }
    }

    /*******add admob************/
    private void callAdmob(){
        adView =  findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Outcome drives the banner waterfall: success shows only this banner, failure switches to
        // the Facebook banner.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Hides the other banner areas so only one ad area is visible at a time.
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



    /********* add facebook**************/
    private void callFacebookBanner(){

        // Created at each call and added to the container, then loaded with the listener below.
        fbAdView = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        bannerContainer.addView(fbAdView);
        // Create an Banner listener
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("FB_ads", "Error: " + adError.getErrorMessage());
                // Facebook banner failed, so the WebView area is shown and callAdsense is called
                // to load it.
                adView.setVisibility(View.GONE);
                Ads.setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.GONE);
                callAdsense();
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("FB_ads", "onAdLoaded!");
                // Keeps only the Facebook container visible.
                adView.setVisibility(View.GONE);
                Ads.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // Load an Banner ad
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbAdView.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();
        fbAdView.loadAd(loadAdConfig);
    }

    private void callAdsense(){
        // The page loads only when FirstScreen reports online and the link is non-empty; otherwise
        // every banner area is hidden.
        if (FirstScreen.isOnline && !FirstScreen.AdsLink.equals("")) {
            Ads.getSettings().setJavaScriptEnabled(true);
            // Disables the cache so each load fetches the page again.
            Ads.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            Ads.setBackgroundColor(Color.TRANSPARENT);
            Ads.loadUrl(FirstScreen.AdsLink);
            Ads.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes move events so the page cannot be scrolled or dragged, while taps
                    // still reach it.
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });

        }
        else{
            // Null checks are needed because this can run from onCreate before adView or
            // bannerContainer are assigned.
            if(adView!=null)
                adView.setVisibility(View.GONE);
            Ads.setVisibility(View.GONE);
            if(bannerContainer!=null)
                bannerContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the loaded AdMob interstitial; null means none is ready, which goCallActivity checks
     * before showing.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;


    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; on success the ad is kept for the next tap, and on failure the
        // Facebook interstitial is loaded instead.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("MyLog", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("MyLog", "Ad dismissed fullscreen content.");
                                // Cleared because a shown interstitial is used up, so
                                // goCallActivity will not show it twice.
                                mInterstitialAd = null;
                                Intent intent = new Intent(BehaviourListActivity.this, CallScreen.class);
                                intent.putExtra("fileID", fileIdAfterAd);
                                startActivity(intent);
                                // Starts loading a fresh ad for a later tap after the call has
                                // been opened.
                                loadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.e("MyLog", "Ad failed to show fullscreen content.");
                                // Even when showing fails the user still reaches the chosen call,
                                // and a new ad is requested.
                                mInterstitialAd = null;
                                Intent intent = new Intent(BehaviourListActivity.this, CallScreen.class);
                                intent.putExtra("fileID", fileIdAfterAd);
                                startActivity(intent);
                                loadInterstitial();
                            }
                        });

                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("MyLog", loadAdError.toString());
                        mInterstitialAd = null;
                        // Facebook is only a fallback: it is requested only when the AdMob load
                        // fails.
                        loadFacebookInterstitial();
                    }
                });
    }


    private void loadFacebookInterstitial(){
        /******loadInterstitial facebook*/
        InterstitialAd.InterstitialLoadAdConfig config = interstitialFB.buildLoadAdConfig()
                .withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        Intent intent = new Intent(BehaviourListActivity.this, CallScreen.class);
                        // Opens the call saved by goCallActivity and then requests another
                        // Facebook interstitial so one is ready for a later tap.
                        intent.putExtra("fileID", fileIdAfterAd);
                        startActivity(intent);
                        loadFacebookInterstitial();
                    }

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        // Ad error callback
                        Log.i("FB_ads", "Error: " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        Log.i("FB_ads", "onAdLoaded!");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                }).build();
        // The same interstitialFB object created in initList is reloaded for each new ad.
        interstitialFB.loadAd(config);
    }

    private void checkIfAppBlocked() throws JSONException {
        // Nothing happens when the config was not fetched; getBoolean throws JSONException if the
        // key is missing, which onCreate catches and ignores.
        if (FirstScreen.jsonObject!=null) {
            if (FirstScreen.jsonObject.getBoolean("market_block")) {
                // Not cancelable, so the only way out is the Download button, which also finishes
                // the activity.
                new AlertDialog.Builder(BehaviourListActivity.this)
                        .setTitle("Attention!")
                        .setMessage("This version is no longer available, please download the new one from here.")
                        .setCancelable(false)
                        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newPackage=null;
                                try {
                                    // If getString throws, newPackage stays null and the fallback
                                    // URL is built with it.
                                    newPackage = FirstScreen.jsonObject.getString("newPackge");
                                    BehaviourListActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + newPackage)));
                                } catch (Exception e) {
                                    // Web store link used when the market URI cannot be opened or
                                    // the package name cannot be read.
                                    BehaviourListActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + newPackage)));
                                }
                                // Closes this screen after sending the user to the store.
                                finish();
                            }
                        })
                        .show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the Facebook banner and interstitial before the activity is destroyed; the null
        // checks cover the case where they were never created.
        if (fbAdView != null)
            fbAdView.destroy();
        if (interstitialFB!=null)
            interstitialFB.destroy();
        super.onDestroy();
    }
}
