package com.ralvenia.kidspolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2, 3 and 4: the menu, the update block and the banner chain. */
public class MenuTest extends AppTestBase {

    /**
     * The four screens that hold adsWebView. Each is started with isFakeCall so that one intent
     * shape works for all of them, and CallScreen then plays no clip.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] BANNER_SCREENS = new Class[] {SecondScreen.class,
            CancelationListActivity.class, CallScreen.class, BehaviourListActivity.class};

    /**
     * Clicks the view with the given id and returns the next intent the application started, or
     * null if none.
     */
    private Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return nextStarted();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        SecondScreen menu = start(SecondScreen.class);
        Intent boy = click(menu, R.id.boyBtn);
        assertEquals(BehaviourListActivity.class.getName(), boy.getComponent().getClassName());
        assertTrue(boy.getBooleanExtra("isBoy", false));
        // Reading isBoy with a default of true means only an explicit false extra passes.
        assertFalse(click(menu, R.id.girlBtn).getBooleanExtra("isBoy", true));
        assertEquals(Settings.class.getName(), click(menu, R.id.settingsBtn).getComponent().getClassName());
        assertEquals(CancelationListActivity.class.getName(), click(menu, R.id.cancelationBtn).getComponent().getClassName());
        Intent fake = click(menu, R.id.fakeCall);
        assertEquals(CallScreen.class.getName(), fake.getComponent().getClassName());
        assertTrue(fake.getBooleanExtra("isFakeCall", false));
    }

    @Test
    public void sirenSwapsEvery350ms() throws Exception {
        ImageView siren = start(SecondScreen.class).findViewById(R.id.screen2_siren);
        // Compares the resource each drawable was created from; seeing siren33 and then siren22,
        // each within 2000 ms, shows the image keeps alternating.
        await(() -> shadowOf(siren.getDrawable()).getCreatedFromResId() == R.drawable.siren33, 2000);
        await(() -> shadowOf(siren.getDrawable()).getCreatedFromResId() == R.drawable.siren22, 2000);
    }

    @Test
    public void backAsksBeforeExitAndYesClosesTheApp() throws Exception {
        SecondScreen menu = start(SecondScreen.class);
        menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // The first answer is negative: the dialog must close and no activity may start.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());

        menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Yes is expected to start an intent with the EXIT extra and FLAG_ACTIVITY_CLEAR_TOP,
        // which the test then follows as the system would.
        Intent exit = nextStarted();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Offline, so the FirstScreen it reaches does no fetch. It must finish at once. Even after
        // 3300 ms, longer than the three seconds after which a launch opens the menu, no menu may
        // have been started.
        offline();
        Activity first = follow(exit);
        assertTrue(first instanceof FirstScreen);
        assertTrue(first.isFinishing());
        Thread.sleep(3300);
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void marketBlockDialogOffersTheNewPackage() throws Exception {
        // Turns market_block on in a copy of the served document, so each screen started after
        // launch() is expected to open a non-cancelable dialog titled Attention!.
        serve(serverFilesWith("\"market_block\": false", "\"market_block\": true"));
        launch();
        for (Class<? extends Activity> screen : new Class[] {SecondScreen.class, BehaviourListActivity.class}) {
            Activity activity = start(screen);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Attention!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
            assertFalse(shadowOf(dialog).isCancelable());
            // The positive button opens the package's store page. The menu stays open, while the
            // behaviour list is expected to finish.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.ralvenia.kidspolice", store.getDataString());
            assertEquals(screen == BehaviourListActivity.class, activity.isFinishing());
        }
    }

    @Test
    public void bannerChainEndsInTheWebAd() throws Exception {
        // With the files unchanged, the fetch sets FirstScreen.AdsLink, and each banner screen
        // must load exactly that URL in a visible web view.
        serve(SERVER_FILES);
        launch();
        for (Class<? extends Activity> screen : BANNER_SCREENS) {
            WebView ad = start(screen, new Intent(app, screen).putExtra("isFakeCall", true)).findViewById(R.id.adsWebView);
            assertEquals(screen.getName(), FirstScreen.AdsLink, shadowOf(ad).getLastLoadedUrl());
            assertEquals(View.VISIBLE, ad.getVisibility());
        }
    }

    @Test
    public void bannersHiddenOffline() throws Exception {
        // Offline before launch, so no fetch takes place. Each web view loads nothing and is GONE,
        // and so are the screen's other banner containers.
        offline();
        launch();
        for (Class<? extends Activity> screen : BANNER_SCREENS) {
            Activity activity = start(screen, new Intent(app, screen).putExtra("isFakeCall", true));
            WebView ad = activity.findViewById(R.id.adsWebView);
            assertNull(shadowOf(ad).getLastLoadedUrl());
            assertEquals(View.GONE, ad.getVisibility());
            // The behaviour list goes to the web ad directly, so its web view is its only banner.
            int[] banners = screen == CallScreen.class ? new int[] {R.id.admobLayout}
                    : screen == BehaviourListActivity.class ? new int[0] : new int[] {R.id.adView, R.id.banner_container};
            // CallScreen has one further container, admobLayout; the menu and the cancellation
            // list each have adView and banner_container.
            for (int banner : banners) {
                assertEquals(screen.getName(), View.GONE, activity.findViewById(banner).getVisibility());
            }
        }
    }
}
