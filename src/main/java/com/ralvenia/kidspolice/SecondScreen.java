/*
 * Runs the main menu: buttons open the behaviour list (boy or girl via the isBoy extra), settings,
 * the cancellation list and a fake call, while a siren image blinks. Banner ads fall through three
 * tiers, AdMob then a Facebook banner then a WebView page from FirstScreen.AdsLink, with each
 * failure callback switching visibility and starting the next tier. A full-screen ad is loaded up
 * front, AdMob first and Facebook if that load fails, and the fake call button shows whichever is
 * ready before the call screen opens. State comes from FirstScreen statics (isOnline,
 * isReadFromServerFailure, jsonObject, AdsLink), and onDestroy stops the timer and releases the ad
 * objects.
 */
package com.ralvenia.kidspolice;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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

import java.util.Timer;
import java.util.TimerTask;

public class SecondScreen extends AppCompatActivity {

	Button boyBtn, girlBtn, settingsBtn, fakeCall, cancelationBtn;
	/**
	 * Static so Settings can reuse it; it stays null until this activity has run onCreate, so
	 * every reader checks for null first.
	 */
	public static Typeface kidsFont;


	private ImageView siren;
	/**
	 * Flipped on each timer tick to choose which of the two siren drawables is shown next.
	 */
	boolean showSiren22 = false;
	private Timer myTimer;

	/**
	 * Holds the loaded AdMob interstitial, or null when none is loaded or after one was shown or
	 * failed; goCallActivity checks it before the Facebook interstitial.
	 */
	private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;

	/**
	 * Third banner tier, shown only after both the AdMob and the Facebook banners fail.
	 */
	WebView Ads;


	//---------------------Admob Banner---------------------//
	private AdView adView;
	/**
	 * Hosts the Facebook banner view; it is made visible only while that banner is the active
	 * tier.
	 */
	private LinearLayout bannerContainer;

	//---------------------Facebook Banner---------------------//
	private com.facebook.ads.AdView fbAdView;
	//---------------------Facebook Interstitial---------------------//
	private com.facebook.ads.InterstitialAd interstitialFB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.second_screen);

		Ads = findViewById(R.id.adsWebView);

		// Starting the interstitial load here gives it time to finish before the fake call button
		// is tapped.
		loadInterstitial();


		//---------------------Admob Initialization---------------------//
		callAdmob();

		kidsFont = Typeface.createFromAsset(getAssets(), "fonts/copyshop.regular.ttf");
		boyBtn = findViewById(R.id.boyBtn);
		girlBtn = findViewById(R.id.girlBtn);
		siren = findViewById(R.id.screen2_siren);

		settingsBtn = findViewById(R.id.settingsBtn);

		cancelationBtn = findViewById(R.id.cancelationBtn);
		fakeCall = findViewById(R.id.fakeCall);

		bannerContainer = findViewById(R.id.banner_container);
		// The AdMob load callback started above is delivered on the main thread after onCreate
		// returns, so this object already exists when loadFacebookInterstitial runs.
		interstitialFB = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

		//---------------------------------------------------------//
		//----------------------  JSON -------------------------//
		//---------------------------------------------------------//

		if (FirstScreen.isOnline && !FirstScreen.isReadFromServerFailure) {

			// jsonObject is read only when FirstScreen reports being online and its server read
			// did not fail; otherwise the case is just logged.
			Log.i("JSON", "Success");
			getJsonInfo();
		} else {

			Log.i("JSON", "Fail reading");

		}

		//---------------------------------------------------------//
		//----------------------  JSON -------------------------//
		//---------------------------------------------------------//


		if (kidsFont != null) {
			// The font is applied only if the asset loaded; otherwise the buttons keep their
			// layout font.
			boyBtn.setTypeface(kidsFont);
			girlBtn.setTypeface(kidsFont);

			settingsBtn.setTypeface(kidsFont);
			cancelationBtn.setTypeface(kidsFont);
			fakeCall.setTypeface(kidsFont);

		}


		boyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecondScreen.this, BehaviourListActivity.class);
				intent.putExtra("isBoy", true);
				startActivity(intent);
			}
		});

		girlBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecondScreen.this, BehaviourListActivity.class);
				intent.putExtra("isBoy", false);
				startActivity(intent);
			}
		});

		settingsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SecondScreen.this, Settings.class));
			}
		});

		cancelationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecondScreen.this, CancelationListActivity.class);
				startActivity(intent);
			}
		});

		fakeCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This may show an interstitial first; in that case the call screen is opened from
				// the ad's dismissal callback instead.
				goCallActivity();
			}
		});


		// Blink the siren image
		myTimer = new Timer();
		// TimerTask runs off the UI thread, so TimerMethod hands the work to the UI thread; with a
		// 350 ms delay and period the image changes every 350 ms, one full blink each 700 ms.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		}, 350, 350);

	}

	/**
	 * First banner tier; the listener only receives callbacks after the asynchronous load, so
	 * attaching it after loadAd still catches the result.
	 */
	private void callAdmob() {

		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				// On failure the AdMob and WebView banners are hidden and the container is shown
				// before the Facebook banner is requested into it.
				adView.setVisibility(View.GONE);
				Ads.setVisibility(View.GONE);
				bannerContainer.setVisibility(View.VISIBLE);

				callFacebookBanner();
			}


			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// On success only the AdMob banner stays visible.
				adView.setVisibility(View.VISIBLE);
				Ads.setVisibility(View.GONE);
				bannerContainer.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Second banner tier: builds a 90-pixel-high Facebook banner inside bannerContainer and, on
	 * error, hands over to the WebView tier.
	 */
	private void callFacebookBanner() {
		// A refreshing AdMob banner may fail again: the earlier Facebook banner goes first.
		if (fbAdView != null) {
			bannerContainer.removeView(fbAdView);
			fbAdView.destroy();
		}
		fbAdView = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
		bannerContainer.addView(fbAdView);
		// Set a listener to get notified on changes or when the user interact with the ad.
		com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad error callback
				Log.i("FB_ads", "Error: " + adError.getErrorMessage());

				// A Facebook failure hides both native banners and shows the WebView, which
				// callAdsense then fills or hides.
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
		// The listener reaches the banner only through this load config.
		com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbAdView.buildLoadAdConfig().withAdListener(listener).build();
		fbAdView.loadAd(loadAdConfig);
	}

	/**
	 * Last banner tier: a page from FirstScreen.AdsLink is loaded only when online and the link is
	 * non-empty; otherwise every banner view is hidden so no ad space remains.
	 */
	private void callAdsense() {

		if (FirstScreen.isOnline && !FirstScreen.AdsLink.equals("")) {

			Ads.getSettings().setJavaScriptEnabled(true);
			// LOAD_NO_CACHE fetches the page from the network each time, and the transparent
			// background lets the layout show behind it.
			Ads.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			Ads.setBackgroundColor(Color.TRANSPARENT);
			Ads.loadUrl(FirstScreen.AdsLink);

			// Swallow move events so the ad view can't be scrolled
			Ads.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false for every other action lets taps still reach the page.
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});

		} else {

			Ads.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			bannerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * If the server JSON sets market_block, shows a blocking dialog that sends the user to a store
	 * page; any exception, such as a missing key or a null jsonObject, ends in a short error
	 * toast.
	 */
	private void getJsonInfo() {


		try {

			Log.i("JSON", "getJsonInfo");
			Log.i("JSON", FirstScreen.jsonObject.toString());

			if (FirstScreen.jsonObject.getBoolean("market_block")) {

				// Not cancelable, so back cannot dismiss it; the Download button is the only way
				// out.
				new AlertDialog.Builder(SecondScreen.this)
						.setTitle("Attention!")
						.setMessage("This version is no longer available, please download the new one from here.")
						.setCancelable(false)
						.setPositiveButton("Download", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {


								String newPackage = null;
								// The market: URI is tried first; if reading the key or starting
								// that intent throws, the http store URL is opened instead.
								try {
									newPackage = FirstScreen.jsonObject.getString("newPackge");

									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse("market://details?id=" + newPackage)));

								} catch (Exception e) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse("http://play.google.com/store/apps/details?id=" + newPackage)));
								}

							}
						})
						.show();
			}


		} catch (Exception e) {

			Toast.makeText(SecondScreen.this, "Error: json 359", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns true for every key, so all key-up events are consumed here; only back does anything.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(SecondScreen.this)
					.setMessage("Are you sure you want to exit?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									Intent intent = new Intent(getApplicationContext(), FirstScreen.class);
									// CLEAR_TOP finishes the activities above an existing
									// FirstScreen in the task, and the EXIT extra is passed along
									// for it to act on.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									intent.putExtra("EXIT", true);
									startActivity(intent);

								}
							})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}

		return true;
	}


	/**
	 * Views may only be changed on the UI thread, so the timer thread posts Timer_Tick there.
	 */
	private void TimerMethod() {

		this.runOnUiThread(Timer_Tick);

	}


	/**
	 * Alternates the images: with showSiren22 true, siren22 is shown and the flag flips, so the
	 * next tick shows siren33.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			if (showSiren22) {
				siren.setImageDrawable(getResources().getDrawable(R.drawable.siren22));
			} else {
				siren.setImageDrawable(getResources().getDrawable(R.drawable.siren33));
			}

			showSiren22 = !showSiren22;

		}

	};

	/**
	 * Order: a loaded AdMob interstitial, then a loaded and still valid Facebook interstitial,
	 * else the call screen directly with isFakeCall set.
	 */
	private void goCallActivity() {

		if (mInterstitialAd != null) {
			mInterstitialAd.show(SecondScreen.this);
		} else if (interstitialFB != null && interstitialFB.isAdLoaded() && !interstitialFB.isAdInvalidated()) {
			interstitialFB.show();

		} else {
			Intent intent = new Intent(SecondScreen.this, CallScreen.class);
			intent.putExtra("isFakeCall", true);
			startActivity(intent);
		}
	}

	private void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {

				mInterstitialAd = interstitialAd;

				Log.i("MyLog", "onAdLoaded");
				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when fullscreen content is dismissed.
						Log.d("MyLog", "Ad dismissed fullscreen content.");
						// An interstitial can be shown once, so the reference is cleared, the call
						// screen opened and a fresh ad loaded for the next tap.
						mInterstitialAd = null;

						Intent intent = new Intent(SecondScreen.this, CallScreen.class);
						intent.putExtra("isFakeCall", true);
						startActivity(intent);

						loadInterstitial();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
						// Called when fullscreen content failed to show.
						Log.e("MyLog", "Ad failed to show fullscreen content.");
						// A show failure takes the same path, so the user still reaches the call
						// screen.
						mInterstitialAd = null;

						Intent intent = new Intent(SecondScreen.this, CallScreen.class);
						intent.putExtra("isFakeCall", true);
						startActivity(intent);

						loadInterstitial();
					}

				});

			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				Log.d("MyLog", loadAdError.toString());
				// AdMob is not retried here; the Facebook interstitial becomes the fallback
				// instead.
				mInterstitialAd = null;

				loadFacebookInterstitial();
			}
		});
	}

	/**
	 * Loads the single Facebook interstitial created in onCreate; goCallActivity shows it only
	 * after it reports loaded and not invalidated.
	 */
	private void loadFacebookInterstitial() {
		InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial displayed callback
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback

				Intent intent = new Intent(SecondScreen.this, CallScreen.class);
				intent.putExtra("isFakeCall", true);
				startActivity(intent);

				loadFacebookInterstitial();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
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
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		};

		InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialFB.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
		interstitialFB.loadAd(loadAdConfig);
	}

	@Override
	public void onDestroy() {

		// Cancelling the timer stops ticks from reaching a destroyed activity; the ad objects are
		// then released.
		if (myTimer != null) {
			myTimer.cancel();
		}

		if (fbAdView != null) {
			fbAdView.destroy();
		}

		if (adView != null) {
			adView.destroy();
		}

		if (interstitialFB != null) {
			interstitialFB.destroy();
		}

		super.onDestroy();
	}

}
