/*
 * Splash screen that initializes the AdMob and Facebook ad SDKs, checks connectivity, and when
 * online fetches a JSON config once per process. The config's AdLink goes into the static AdsLink
 * and into shared preferences, and the static flags isReadDone and isReadFromServerFailure record
 * how the fetch ended. After 3000 ms a Timer opens SecondScreen on the UI thread. Other screens
 * read these statics, such as CancelationListActivity using isOnline and AdsLink for its banner
 * fallback.
 */
package com.ralvenia.kidspolice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FirstScreen extends AppCompatActivity {

    /**
     * Static, so the result survives recreating this activity within the same process; isReadDone
     * being true skips any later fetch.
     */
    public static boolean isReadFromServerFailure = false;
    public static boolean isReadDone = false;
    public static String PACKAGE_NAME = "com.ralvenia.kidspolice";
    public static SharedPreferences prefs;

    public static JSONObject jsonObject;
    public static boolean isOnline = false;
    public static String AdsLink = "";
    /** The data server's address; a run may point it at its replacement on this machine. */
    public static String DATA_URL = "https://apps-data.example/";
    private Timer splashTimer;

    private final Runnable Timer_Tick = new Runnable() {
        public void run() {
            Intent intent = new Intent(FirstScreen.this, SecondScreen.class);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not stop the rest of onCreate, but the timer block also checks EXIT, so no
        // SecondScreen is opened then.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }

        setContentView(R.layout.first_screen);

        MobileAds.initialize(this, initializationStatus -> {
        });
        AudienceNetworkAds.initialize(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(FirstScreen.this);
        isOnline = isOnline();
        if (isOnline && !isReadDone) {
            // The cached link from an earlier run is loaded first, so AdsLink has a value even if
            // this fetch fails.
            AdsLink = prefs.getString(PACKAGE_NAME + "_AdsLink", "");

            // Timestamp query parameter avoids cached responses
            long unixTime = System.currentTimeMillis() / 1000L;
            String url = DATA_URL + "newAppsData/kidsPoliceEn.json?notimport=" + unixTime;

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    Log.i("AsyncHttpClient", "onSuccess: " + jsonObject.toString());
                    try {
                        isReadFromServerFailure = false;
                        FirstScreen.jsonObject = jsonObject;
                        isReadDone = true;
                        // getString throws if AdLink is missing, so the catch then marks the read
                        // as failed even though jsonObject was already stored.
                        AdsLink = FirstScreen.jsonObject.getString("AdLink");
                        prefs.edit().putString(PACKAGE_NAME + "_AdsLink", AdsLink).apply();
                    } catch (Exception e) {
                        Toast.makeText(FirstScreen.this, "Error 1", Toast.LENGTH_SHORT).show();
                        isReadDone = true;
                        isReadFromServerFailure = true;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i("AsyncHttpClient", "onFailure (statusCode): " + statusCode);
                    isReadDone = true;
                    isReadFromServerFailure = true;
                }

                // A connection or host failure, and a JSON error body, arrive here instead.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Forwards to the String overload so both kinds of failure set the same flags.
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });
        }

        try {
            if (!getIntent().getBooleanExtra("EXIT", false)) {
                splashTimer = new Timer();
                // The Timer runs on its own thread, so TimerMethod moves the start of SecondScreen
                // onto the UI thread after 3000 ms. onDestroy cancels it, so a recreated screen
                // opens SecondScreen only once.
                splashTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 3000);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (splashTimer != null)
            splashTimer.cancel();
    }

    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes every key-up without calling super, so key-up handling such as
        // Back does nothing on the splash screen.
        return true;
    }
}
