/*
 * Starts CallScreen with hand-built intents and checks which clips it plays, in what order, how it
 * closes and how its timer text counts. It reads the MediaPlayers it creates and drives the main
 * looper's clock. Each test may start several call screens through call(), so clips() and players
 * keep adding up across those starts within one test. resetApp registers every raw clip with a
 * 1000 ms duration, which is why one second of wait() ends a clip.
 */
package com.ralvenia.kidspolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Job 7: the call screen. */
public class CallScreenTest extends AppTestBase {

    /**
     * setClass names CallScreen on the caller's own intent and returns that same intent, so the
     * extras set before it reach the activity.
     */
    private CallScreen call(Intent extras) {
        return start(CallScreen.class, extras.setClass(app, CallScreen.class));
    }

    @Test
    public void introThenChosenClipThenTheScreenCloses() {
        // With only fileID given, the test expects an intro clip first: a single player, named
        // call_center0 to call_center8, already started.
        CallScreen call = call(new Intent().putExtra("fileID", R.raw.homework_girl));
        assertEquals(1, clips().size());
        assertTrue(clips().get(0).matches("call_center[0-8]"));
        assertEquals(State.STARTED, players.get(0).getState());
        // The intro's registered length is 1000 ms, so a second of looper time ends it; the chosen
        // clip must then be the second player and be playing.
        wait(1000);
        assertEquals(Arrays.asList(clips().get(0), "homework_girl"), clips());
        assertEquals(State.STARTED, players.get(1).getState());
        assertFalse(call.isFinishing());
        // Another 1000 ms ends homework_girl, and the screen is then expected to finish on its
        // own.
        wait(1000);
        assertTrue(call.isFinishing());
        // Once destroyed, both players are expected to have been released, so their shadows report
        // END.
        destroy(call);
        assertEquals(Arrays.asList(State.END, State.END), Arrays.asList(players.get(0).getState(), players.get(1).getState()));
    }

    @Test
    public void cancellationPlaysTheClipAtOnceAndFakeCallPlaysNothing() {
        // With isCancellation the intro is skipped, so officer2 is the first and only clip.
        call(new Intent().putExtra("fileID", R.raw.officer2).putExtra("isCancellation", true));
        assertEquals(Collections.singletonList("officer2"), clips());
        // A fake call creates no player, so the count stays at the one from the cancellation
        // screen above.
        call(new Intent().putExtra("isFakeCall", true));
        assertEquals(1, clips().size());
    }

    @Test
    public void endCallBackAndFocusLossCloseTheScreen() {
        // Three separate screens cover the three ways of closing: the end-call button, back
        // confirmed in a dialog, and a brief loss of audio focus.
        CallScreen ended = call(new Intent().putExtra("isFakeCall", true));
        ended.findViewById(R.id.endCall).performClick();
        assertTrue(ended.isFinishing());

        CallScreen back = call(new Intent().putExtra("isFakeCall", true));
        back.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to end the call?", shadowOf(dialog).getMessage());
        // The negative answer must leave the call running; the second back press then confirms
        // with the positive button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(back.isFinishing());
        back.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(back.isFinishing());

        CallScreen focus = call(new Intent().putExtra("isFakeCall", true));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener that CallScreen gave with its last audio focus request, as the system
        // does when focus is lost for a short time.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(focus.isFinishing());
    }

    @Test
    public void timerCountsSecondsIntoMinutes() throws Exception {
        CallScreen call = call(new Intent().putExtra("isFakeCall", true));
        TextView timer = call.findViewById(R.id.callTimer);
        List<String> shown = new ArrayList<>();
        // Waiting for 00:02 shows the timer is ticking on the main looper before its counter is
        // changed.
        await(() -> timer.getText().toString().equals("00:02"), 3000);
        Field elapsed = CallScreen.class.getDeclaredField("elapsedTime");
        elapsed.setAccessible(true);
        // Setting the private elapsedTime counter to 58 brings the minute boundary within the 3000
        // ms timeout.
        elapsed.setInt(call, 58);
        await(() -> {
            String text = timer.getText().toString();
            // Records each distinct text seen while polling, so the last two entries prove the
            // step into the new minute is 00:59 then 01:00, with nothing in between.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
            return text.equals("01:00");
        }, 3000);
        assertEquals(Arrays.asList("00:59", "01:00"), shown.subList(shown.size() - 2, shown.size()));
    }
}
