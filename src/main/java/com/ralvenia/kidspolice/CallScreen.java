/*
 * Plays a simulated phone call: it picks a layout from preferences, takes audio focus, raises the
 * music volume, starts a one-second call timer and, unless the intent marks a fake call, plays an
 * optional random call-center intro followed by the clip named in the intent. The call ends when
 * that clip finishes, when the end button or a confirmed back key is used, or when audio focus is
 * lost; onDestroy then releases players, timer, focus and ad views. A background Timer counts
 * seconds and posts each tick to a main-thread Handler that formats the display. The banner area
 * tries AdMob, falls back to a Facebook banner, then to a WebView, and hides itself if none can
 * show.
 */
package com.ralvenia.kidspolice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Timer;
import java.util.TimerTask;

public class CallScreen extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
	
	/**
	 * mp1 plays the clip passed in the intent and callCenterMp the optional intro; onDestroy stops
	 * and releases whichever were created.
	 */
	private MediaPlayer mp1, callCenterMp;
	private AudioManager mAudioManager;
	private Timer callTimer;
	/**
	 * Seconds within the current minute, raised by the Timer thread and cut back by 60 in the
	 * handler; min holds the minutes shown.
	 */
	private int elapsedTime;
	private int min;
	private LinearLayout layout;
	private AdView adView;
	private com.facebook.ads.AdView fbAdView;
	/**
	 * WebView used as the last ad fallback, loaded only by callAdsense.
	 */
	WebView Ads;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The preferences are a static field shared with FirstScreen and may still be unset when
		// this screen opens first, so the default preferences are loaded here.
		if(FirstScreen.prefs == null)
			FirstScreen.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(FirstScreen.prefs != null)
		{
			// Only the values 0, 1 and 2 pick a layout, and the layout must be set before the
			// findViewById calls below.
			int layoutIndex = FirstScreen.prefs.getInt("kidspolice_en_CallScreen", 0);	// getting layout_call_screen
			if(layoutIndex == 0)
				setContentView(R.layout.call_secreen0);
			else if(layoutIndex == 1)
				setContentView(R.layout.call_secreen1);
			else if(layoutIndex == 2)
				setContentView(R.layout.call_secreen2);
		}
		else	// default
			setContentView(R.layout.call_secreen0);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The request result is not checked; a later loss of focus ends the call through
		// onAudioFocusChange.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Each term is divided as an integer, e.g. a maximum of 15 gives 5 + 7 = 12, about five
		// sixths of full volume.
		int setTo = maxVolume / 3 + maxVolume / 2;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setTo, 0);
		
		ImageView btnEndCall = findViewById(R.id.endCall);
		Ads = findViewById(R.id.adsWebView);

		try {
			// The timer starts before any audio, so it also runs on fake calls, where nothing is
			// played.
			startTimer();
			
			if(FirstScreen.prefs == null)
			{
				finish();
				Log.e("PREFS", "still = null");
				return;
			}
			
			// Defaults to true, so the intro plays unless the preference turns it off.
			boolean callCenter = FirstScreen.prefs.getBoolean("kidspolice_en_callCenter", true);
			
			boolean isFakeCall = false;
			boolean isCancellation = false;
			
			Intent i = getIntent();
			if(i != null)
			{
				isFakeCall = i.getBooleanExtra("isFakeCall", false);
				isCancellation = i.getBooleanExtra("isCancellation", false);
			}
			
			// A fake call plays no audio and only shows the running timer. A cancellation goes
			// straight to the main clip, skipping the intro even when it is enabled.
			if(!isFakeCall)
			{
				if(callCenter)
				{
					if(!isCancellation)
						startCallCenter();
					else
						startCall();
				}
				else
					startCall();
			}
			
			
			
		} catch (Exception e) {
			// Any failure here only shows its message; the screen stays open and the ads below
			// still load.
			Toast.makeText(this, e.getMessage() , Toast.LENGTH_LONG).show();
		}
		
		callAdmob();
		
		
		btnEndCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exitCode();
			}
		});
	}
	
	private void startCallCenter() {
		try {
			
			// randInt includes both bounds, so each of the nine intro clips can be chosen.
			int callCenterIndex = randInt(0, 8);
			Log.i("callCenterIndex", callCenterIndex + "");
			
			if(callCenterIndex == 0)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center0);
			else if(callCenterIndex == 1)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center1);
			else if(callCenterIndex == 2)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center2);
			else if(callCenterIndex == 3)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center3);
			else if(callCenterIndex == 4)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center4);
			else if(callCenterIndex == 5)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center5);
			else if(callCenterIndex == 6)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center6);
			else if(callCenterIndex == 7)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center7);
			else if(callCenterIndex == 8)
				callCenterMp = MediaPlayer.create(this, R.raw.call_center8);
			
		} catch (Exception e) {
			Log.i("Exception", "startCall() = " + e.getMessage());
			// exitApp finishes the activity, but control still falls through to the null checks
			// below.
			exitApp();
		} 
		// check if mp is not null
		if(callCenterMp != null)
			callCenterMp.start();
		else
		{
			Toast.makeText(this, "Error callCenterMp is null", Toast.LENGTH_SHORT).show();
			finish();
		}
		// check if mp is not null
		if(callCenterMp != null)
			callCenterMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				// The main clip starts only when the intro ends, so the two never play together.
				public void onCompletion(MediaPlayer mp) {
					startCall();
				}
	
			});
		else
		{
			Toast.makeText(this, "Error callCenterMp is null", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private void startCall() {
		try {
			Intent i = getIntent();
			if(i != null)
			{
				// Without a fileID extra the default clip is played.
				mp1 = MediaPlayer.create(this, i.getIntExtra("fileID", R.raw.noughty_boy));
			}
			else
			{
				Log.i("Exception", "getIntent() = null");
				exitApp();
			}
		} catch (Exception e) {
			Log.i("Exception", "startCall() = " + e.getMessage());
			exitApp();
		} 
		// check if mp is not null
		if(mp1 != null)
			mp1.start();
		else
		{
			Toast.makeText(this, "Error mp1 is null", Toast.LENGTH_SHORT).show();
			finish();
		}
		// check if mp is not null
		if(mp1 != null)
			mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				// The end of the main clip ends the call.
				public void onCompletion(MediaPlayer mp) {
					exitCode();
				}
	
			});
		else
		{
			Toast.makeText(this, "Error mp1 is null", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread building the activity, the main
	 * thread, so handleMessage may update the TextView while the Timer thread only posts messages.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			TextView text = findViewById(R.id.callTimer);
			
			// The timer thread adds one each second. At 60, or past it when this message comes late,
			// the minute is bumped and 60 seconds are taken off, so 00:59 is followed by 01:00.
			if(elapsedTime >= 60)
				min++;
			
            // With min 0: an elapsedTime of 7 shows 00:07 and 42 shows 00:42.
            if (elapsedTime < 10)
                text.setText("0" + min + ":0" + elapsedTime);
            else if (elapsedTime <= 59)
                text.setText("0" + min + ":" + elapsedTime);
            else if(elapsedTime >= 60)
            {
            	text.setText("0" + min + ":00");
            	elapsedTime -= 60;
            }
		}	
	};
	
	public void startTimer(){
		callTimer= new Timer();
		// A zero delay makes the first tick fire at once, so 00:01 appears immediately; fixed-rate
		// ticks delayed by the system fire in quick succession to catch up.
		callTimer.scheduleAtFixedRate(new TimerTask() {			
			@Override
			public void run() { 
				// Runs on the Timer's own thread; the message code 1 is not read by the handler.
				elapsedTime +=1;
				mHandler.obtainMessage(1).sendToTarget(); 
			}
		},0, 1000);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////					 /////////////////////////////////////////////////
	//////////////////////////////////   HandleBackKey   /////////////////////////////////////////////////
	//////////////////////////////////					 /////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Back asks for confirmation, and only Yes ends the call.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setMessage("Are you sure you want to end the call?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				exitCode();
			}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
			}).show();
		}
		
		// True is returned for every key, so each key-up is consumed and the default back handling
		// never runs.
		return true;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////					 /////////////////////////////////////////////////
	////////////////////////////////// OnLifeCycle Ovverrides /////////////////////////////////////////////
	//////////////////////////////////					 /////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clears the keep-screen-on flag set in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(mAudioManager != null)
			mAudioManager.abandonAudioFocus(this);
		
		// Released also once played to its end: stop is valid on a completed player.
		if(mp1 != null)
		{
			mp1.stop();
			mp1.reset();
			mp1.release();
			mp1 = null;
		}
		
		if(callCenterMp != null)
		{
			callCenterMp.stop();
			callCenterMp.reset();
			callCenterMp.release();
			callCenterMp = null;
		}
		
		// callTimer is created by startTimer in onCreate; cancelling it stops further ticks from
		// being posted.
		callTimer.cancel();
		
		if(adView != null)
			adView.destroy();
		if(fbAdView != null)
			fbAdView.destroy();

	}

	private void callAdmob() {
		// The AdMob banner is built in code and added to admobLayout, not declared in the layout
		// file.
		adView = new AdView(this);
	    adView.setAdSize(AdSize.LARGE_BANNER);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		layout = findViewById(R.id.admobLayout);
	    // Add the AdView to the view hierarchy. The view will have no size
	    // until the ad is loaded.
	    layout.addView(adView);

	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
	    
	    adView.setAdListener(new AdListener() {
			
	    	@Override
		    public void onAdLoaded() {
	    		super.onAdLoaded();
	    		
	    		// A loaded AdMob banner shows the ad area and hides both fallbacks.
	    		layout.setVisibility(View.VISIBLE);
	    		adView.setVisibility(View.VISIBLE);
	    		Ads.setVisibility(View.GONE);
	    		if(fbAdView != null)
	    			fbAdView.setVisibility(View.GONE);
	    	}
			
	    	@Override
		    public void onAdFailedToLoad(LoadAdError loadAdError) {
	    		super.onAdFailedToLoad(loadAdError);
	    		
	    		Ads.setVisibility(View.GONE);
	    		adView.setVisibility(View.GONE);
	    		// An AdMob failure hands over to the Facebook banner.
	    		callFacebookBanner();
	    	}
		});

	}

	private void callFacebookBanner() {
		
		// A refreshing AdMob banner may fail again: the earlier Facebook banner goes first.
		if(fbAdView != null)
		{
			layout.removeView(fbAdView);
			fbAdView.destroy();
		}
		// Instantiate an AdView object.
		fbAdView = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_90);
		
		// Add the ad view to your activity layout
		layout.addView(fbAdView);
		
		// Set an adListener
		com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
			    // Ad error callback
				Log.i("FB_ads", "Error: " + error.getErrorMessage());
				// A Facebook failure hides the banner container and moves on to the WebView
				// fallback.
				fbAdView.setVisibility(View.GONE);
				
				layout.setVisibility(View.GONE);
				Ads.setVisibility(View.VISIBLE);
				callAdsense();
			}

			@Override
			public void onAdLoaded(Ad ad) {
			    // Ad loaded callback
				Log.i("FB_ads", "onAdLoaded!");
				// A loaded Facebook banner hides AdMob and the WebView.
				adView.setVisibility(View.GONE);
				Ads.setVisibility(View.GONE);
				fbAdView.setVisibility(View.VISIBLE);
				
				layout.setVisibility(View.VISIBLE);
				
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

		// Build the config for the ad
		com.facebook.ads.AdView.AdViewLoadConfig config = fbAdView.buildLoadAdConfig()
		                                                .withAdListener(listener)
		                                                .build();
		
		// Load the ad
		fbAdView.loadAd(config);
	}

	private void callAdsense() {
		
		// The WebView is only loaded when FirstScreen reports being online and holds a non-empty
		// link.
		if(FirstScreen.isOnline && !FirstScreen.AdsLink.equals(""))
		{
			Ads.getSettings().setJavaScriptEnabled(true);
			Ads.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			Ads.setBackgroundColor(Color.TRANSPARENT);
			Ads.loadUrl(FirstScreen.AdsLink);
			// Move events are consumed so the page cannot be dragged or scrolled, while taps and
			// other events reach the page.
			Ads.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
		}
		else
		{
			// With no link or no connection, every ad view and the container are hidden. fbAdView
			// is set here because this path is reached only from the Facebook error callback.
			fbAdView.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			Ads.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus-loss codes are negative and gains are positive, so any kind of loss, even a
		// transient one, ends the call.
		if (focusChange <= 0) {
			finish();
		}
	}

	/**
	 * Only finishes the activity; releasing players, timer and ads is left to onDestroy.
	 */
	private void exitCode() {
		finish();
	}
	
	private void exitApp() {
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing FirstScreen in the task,
		// and the EXIT extra is passed to it.
		Intent intent = new Intent(getApplicationContext(), FirstScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		startActivity(intent);
		finish();
	}
	
	public int randInt(int min, int max) {

	    // Math.random() is in [0,1), so randInt(0, 8) scales it by 9 and truncates, giving 0
	    // through 8, e.g. 0.95 × 9 = 8.55, which becomes 8.
	    return min + (int)(Math.random() * ((max - min) + 1));
	}
}
