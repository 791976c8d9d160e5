/*
 * Checks that Settings stores its choices in the default SharedPreferences under the
 * kidspolice_en_ keys. It also checks that a fresh Settings start shows those choices again, and
 * that a CallScreen started afterwards follows them. Stored values last across activity starts
 * within a test, so each test changes a value and then starts a new activity to read it back. The
 * last test checks the intents that the share and rate buttons start, including the fallback when
 * no store app can take them.
 */
package com.ralvenia.kidspolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.suke.widget.SwitchButton;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the settings, and the call screen that reads them. */
public class SettingsTest extends AppTestBase {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Alpha of the three call-screen previews: the chosen one is expected at 1.0 and the other two
     * at 0.5.
     */
    private float[] alphas(Settings settings) {
        return new float[] {settings.findViewById(R.id.screen0).getAlpha(), settings.findViewById(R.id.screen1).getAlpha(),
                settings.findViewById(R.id.screen2).getAlpha()};
    }

    @Test
    public void callCenterSwitchIsSavedAndTurnsTheIntroOff() {
        SwitchButton callCenter = start(Settings.class).findViewById(R.id.callcenterSwitch);
        // The call-center switch starts out on when nothing is stored.
        assertTrue(callCenter.isChecked());
        callCenter.toggle();
        idle();
        // getBoolean defaults to true here, so the check fails unless the toggle actually wrote
        // false.
        assertFalse(prefs().getBoolean("kidspolice_en_callCenter", true));
        assertFalse(((SwitchButton) start(Settings.class).findViewById(R.id.callcenterSwitch)).isChecked());

        // With the intro turned off, the call plays only the chosen clip, with no call_center clip
        // before it.
        start(CallScreen.class, new Intent(app, CallScreen.class).putExtra("fileID", R.raw.eating_boy));
        assertEquals(Collections.singletonList("eating_boy"), clips());
    }

    @Test
    public void callScreenChoiceIsSavedShownAndInflated() {
        Settings settings = start(Settings.class);
        // Preview 0 is the one shown as chosen when nothing is stored.
        assertEquals(1.0f, alphas(settings)[0], 0);
        settings.findViewById(R.id.screen1).performClick();
        // Clicking preview 1 stores the index 1 under kidspolice_en_CallScreen.
        assertEquals(1, prefs().getInt("kidspolice_en_CallScreen", 0));
        float[] chosen = {0.5f, 1.0f, 0.5f};
        assertTrue(java.util.Arrays.equals(chosen, alphas(settings)));
        assertTrue(java.util.Arrays.equals(chosen, alphas(start(Settings.class))));

        // After choice 1, a fake call screen is expected to show a layout whose root background is
        // the call_screen1 colour.
        CallScreen call = start(CallScreen.class, new Intent(app, CallScreen.class).putExtra("isFakeCall", true));
        ViewGroup content = call.findViewById(android.R.id.content);
        assertEquals(app.getColor(R.color.call_screen1), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void shareOpensAChooserAndRateOpensTheStorePage() {
        Settings settings = start(Settings.class);
        settings.findViewById(R.id.shareBtn).performClick();
        Intent chooser = nextStarted();
        // Share must wrap a text/plain ACTION_SEND intent in a chooser titled Share using:.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Kids’ police"));

        settings.findViewById(R.id.rateBtn).performClick();
        // Rate shows a Thank you! toast and tries the package's market: URI first.
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralvenia.kidspolice", store.getDataString());

        // Without a store app the web store page opens instead.
        String web = "http://play.google.com/store/apps/details?id=com.ralvenia.kidspolice";
        // Registers a browser for the web store URL and turns on activity checks, so the shadow
        // rejects intents that nothing resolves. The market: intent then fails, and the http store
        // page is expected instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.rateBtn).performClick();
        assertEquals(web, nextStarted().getDataString());
    }
}
