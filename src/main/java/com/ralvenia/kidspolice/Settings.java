/*
 * Shows app settings and stores them in FirstScreen.prefs, which is set to the default shared
 * preferences if still null. A switch keeps the boolean "kidspolice_en_callCenter" (default true)
 * and a radio group keeps the int "kidspolice_en_CallScreen" (0 to 2, default 0), each stored with
 * apply as soon as it changes. Share and rate buttons send out an app link or open the store page.
 * The title and buttons use SecondScreen.kidsFont when it has been loaded.
 */
package com.ralvenia.kidspolice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.suke.widget.SwitchButton;

public class Settings extends AppCompatActivity {

    /**
     * The selected screen choice is shown by alpha, 1.0 for the chosen button and 0.5 for the
     * other two.
     */
    RadioButton screen0, screen1, screen2;
    SwitchButton callCenterSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // prefs must be set before callCenter, whose first line reads it without a null check.
        if (FirstScreen.prefs == null) {

            FirstScreen.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        screen0 = findViewById(R.id.screen0);
        screen1 = findViewById(R.id.screen1);
        screen2 = findViewById(R.id.screen2);
        callCenterSwitch = findViewById(R.id.callcenterSwitch);

        // SecondScreen.kidsFont is non-null only after SecondScreen has run in this process;
        // otherwise the default font stays.
        if (SecondScreen.kidsFont != null) {
            TextView t = findViewById(R.id.title);
            t.setTypeface(SecondScreen.kidsFont);
        }

        callCenter();
        radioGroup();

        buttons();
    }

    private void buttons() {

        Button shareBtn = findViewById(R.id.shareBtn);
        Button rateBtn = findViewById(R.id.rateBtn);

        if (SecondScreen.kidsFont != null) {

            shareBtn.setTypeface(SecondScreen.kidsFont);
            rateBtn.setTypeface(SecondScreen.kidsFont);
        }

        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Kids’ police — to help you discipline your kids’, download it for free now!\n\nhttp://onelink.example/app");
                sendIntent.setType("text/plain");
                // The chooser lists every app that accepts plain-text ACTION_SEND.
                startActivity(Intent.createChooser(sendIntent, "Share using:"));
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseContext(), "Thank you!", Toast.LENGTH_SHORT).show();
                final String appPackageName = FirstScreen.PACKAGE_NAME;
                // If the market: URI cannot be opened and an exception is thrown, the http store
                // page is opened instead.
                try {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appPackageName)));

                } catch (Exception anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });
    }

    private void callCenter() {

        Log.i("CallCenter", "contains \"kidspolice_en_callCenter\"? " + FirstScreen.prefs.contains("kidspolice_en_callCenter"));

        // The switch shows on when prefs is null or the key was never stored.
        boolean isEnabled = true;
        if (FirstScreen.prefs != null) {

            isEnabled = FirstScreen.prefs.getBoolean("kidspolice_en_callCenter", true);
            Log.i("CallCenter", "isEnabled: " + isEnabled);

        }

        // The state is set before the listener is attached, so restoring it does not write the
        // preference back.
        callCenterSwitch.setChecked(isEnabled);

        callCenterSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                if (FirstScreen.prefs != null) {
                    FirstScreen.prefs.edit().putBoolean("kidspolice_en_callCenter", isChecked).apply();
                }
            }

        });
    }

    /**
     * Restores the stored choice by alpha only: 0, 1 or 2 highlights that button, and any other
     * stored value leaves all alphas unchanged.
     */
    private void radioGroup() {

        int selectedScreen = 0;

        if (FirstScreen.prefs != null) {

            selectedScreen = FirstScreen.prefs.getInt("kidspolice_en_CallScreen", 0);
        }

        Log.i("radioGroup", "Selected Screen=" + selectedScreen);

        if (selectedScreen == 0) {

            screen0.setAlpha(1.0f);
            screen1.setAlpha(0.5f);
            screen2.setAlpha(0.5f);

        } else if (selectedScreen == 1) {

            screen1.setAlpha(1.0f);
            screen0.setAlpha(0.5f);
            screen2.setAlpha(0.5f);

        } else if (selectedScreen == 2) {

            screen2.setAlpha(1.0f);
            screen0.setAlpha(0.5f);
            screen1.setAlpha(0.5f);

        }

        RadioGroup radioGroup = findViewById(R.id.screenRadioGroup);

        // Maps the checked id to index 0, 1 or 2 and stores it; for example checking screen1
        // stores 1, sets it to alpha 1.0 and dims the others to 0.5.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Log.i("radioGroup", "checkedId=" + checkedId);

                if (checkedId == R.id.screen0) {
                    screen0.setAlpha(1.0f);
                    screen1.setAlpha(0.5f);
                    screen2.setAlpha(0.5f);

                    if (FirstScreen.prefs != null) {
                        FirstScreen.prefs.edit().putInt("kidspolice_en_CallScreen", 0).apply();
                    }

                } else if (checkedId == R.id.screen1) {
                    screen1.setAlpha(1.0f);
                    screen0.setAlpha(0.5f);
                    screen2.setAlpha(0.5f);

                    if (FirstScreen.prefs != null) {
                        FirstScreen.prefs.edit().putInt("kidspolice_en_CallScreen", 1).apply();
                    }

                } else if (checkedId == R.id.screen2) {
                    screen2.setAlpha(1.0f);
                    screen0.setAlpha(0.5f);
                    screen1.setAlpha(0.5f);

                    if (FirstScreen.prefs != null) {
                        FirstScreen.prefs.edit().putInt("kidspolice_en_CallScreen", 2).apply();
                    }

                }

            }
        });
    }

}
