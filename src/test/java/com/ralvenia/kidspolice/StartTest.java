/*
 * Runs the app from its launcher intent through launch() and checks the splash screen and its
 * hand-over to the menu after three seconds. It also checks the fetch of the data document from a
 * local HttpServer. Results are read from FirstScreen's static flags, the stored ad link and any
 * toast shown.
 */
package com.ralvenia.kidspolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the start from the launcher, with the data fetch from the replacement server. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsFirstScreenThenOpensMenuAfterThreeSeconds() throws Exception {
        // Offline, so launch() only waits for the splash's timer; by the real clock at least 3000
        // ms must pass before the menu intent appears.
        offline();
        long started = System.currentTimeMillis();
        Activity menu = launch();
        assertTrue(System.currentTimeMillis() - started >= 3000);
        ViewGroup content = firstScreen.findViewById(android.R.id.content);
        // The splash's first view inside its root layout is expected to be the title showing
        // app_name.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), title.getText());
        assertTrue(menu instanceof SecondScreen);
        assertFalse(FirstScreen.isOnline);
    }

    @Test
    public void rotationDuringTheSplashOpensTheMenuOnce() throws Exception {
        offline();
        // Destroying the first splash and starting a second acts like a rotation. After 3500 ms
        // exactly one SecondScreen intent may have been started, so the second nextStarted is
        // null.
        Activity splash = start(FirstScreen.class);
        destroy(splash);
        start(FirstScreen.class);
        Thread.sleep(3500);
        idle();
        assertTrue(nextStarted().getComponent().getClassName().endsWith("SecondScreen"));
        assertNull(nextStarted());
    }

    @Test
    public void fetchKeepsAdLinkAndMenuOpensWithoutError() throws Exception {
        serve(SERVER_FILES);
        launch();
        // AdLink is expected exactly as the served document gives it, and the fetch must also
        // store it under com.ralvenia.kidspolice_AdsLink.
        assertEquals("http://127.0.0.1:8000/ad.html", FirstScreen.AdsLink);
        assertEquals(FirstScreen.AdsLink, PreferenceManager.getDefaultSharedPreferences(app)
                .getString("com.ralvenia.kidspolice_AdsLink", null));
        assertFalse(FirstScreen.isReadFromServerFailure);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void documentWithoutAdLinkToastsError1() throws Exception {
        // Renaming the AdLink key leaves the document without it, which must toast Error 1 and set
        // the failure flag.
        serve(serverFilesWith("\"AdLink\"", "\"OtherLink\""));
        launch();
        assertEquals("Error 1", ShadowToast.getTextOfLatestToast());
        assertTrue(FirstScreen.isReadFromServerFailure);
    }

    @Test
    public void unreachableServerMarksFetchFailedAndMenuShowsNoJsonError() throws Exception {
        // Starting and then stopping the server leaves DATA_URL pointing at a closed port, so the
        // fetch fails. The read still counts as done, the failure flag is set and no toast is
        // shown.
        serve(SERVER_FILES);
        stopServer();
        launch();
        assertTrue(FirstScreen.isReadDone);
        assertTrue(FirstScreen.isReadFromServerFailure);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
