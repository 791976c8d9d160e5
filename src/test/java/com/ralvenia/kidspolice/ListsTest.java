/*
 * Starts the behaviour list and the cancellation list directly, reads their rows through the
 * adapter, and taps rows with the list's item click. Each tap is checked against the CallScreen
 * intent it starts. tap() always lets a second of looper time pass first, because a tap within a
 * second of the last one is dropped. Each result is read back from the application's queue of
 * started activities. The cancellation rows are tapped many times because the clip they pick
 * varies from tap to tap.
 */
package com.ralvenia.kidspolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 and 6: the behaviour list and the cancellation list. */
public class ListsTest extends AppTestBase {

    /**
     * Asks the adapter for a fresh view for each position, so the texts do not depend on which
     * rows the ListView has laid out.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /** Taps a row a second after the last tap, as a user would, and returns what it started. */
    private Intent tap(Activity activity, int position) {
        // One second of looper time first, so the guard between taps never drops this tap.
        wait(1000);
        ListView list = activity.findViewById(R.id.listView);
        // performItemClick takes the view, the position and the id; the position is passed as the
        // id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        // Null when the tap started nothing, as when it only opened a dialog.
        return nextStarted();
    }

    @Test
    public void behaviourRowsOpenTheMatchingClip() {
        // Started without an isBoy extra, the list is expected to show the boy rows.
        Activity boy = start(BehaviourListActivity.class);
        assertEquals(Arrays.asList("Naughty Boy", "Good Boy", "Fighting", "Bad Language", "Messy Room",
                "Sleeping", "Eating", "Using Devices", "Homework"), rows(boy.findViewById(R.id.listView)));
        Intent call = tap(boy, 0);
        assertEquals(CallScreen.class.getName(), call.getComponent().getClassName());
        assertEquals(R.raw.noughty_boy, call.getIntExtra("fileID", 0));

        // With isBoy false the rows switch to the girl set, and each of the nine rows is checked
        // against its clip in row order.
        Activity girl = start(BehaviourListActivity.class, new Intent(app, BehaviourListActivity.class).putExtra("isBoy", false));
        List<String> girlRows = rows(girl.findViewById(R.id.listView));
        assertEquals(Arrays.asList("Naughty Girl", "Good Girl"), girlRows.subList(0, 2));
        assertEquals(9, girlRows.size());
        int[] clips = {R.raw.noughty_girl, R.raw.good_girl, R.raw.fighting_girl, R.raw.bad_language_girl,
                R.raw.messy_room_girl, R.raw.sleeping_girl, R.raw.eating_girl, R.raw.mobile_girl, R.raw.homework_girl};
        for (int row = 0; row < clips.length; row++) {
            assertEquals(clips[row], tap(girl, row).getIntExtra("fileID", 0));
        }
    }

    @Test
    public void tapWithinASecondOfTheLastIsDropped() {
        Activity list = start(BehaviourListActivity.class);
        tap(list, 0);
        ListView view = list.findViewById(R.id.listView);
        // Only half a second after the previous tap, so this click skips tap() and its wait and
        // passes a null view.
        wait(500);
        view.performItemClick(null, 1, 1);
        idle();
        // Nothing may have started; the next tap, a full second on, gets through and starts
        // good_boy.
        assertNull(nextStarted());
        assertEquals(R.raw.good_boy, tap(list, 1).getIntExtra("fileID", 0));
    }

    @Test
    public void cancellationRowsDrawTheirClips() {
        // Row 1 picks among the officer clips, so 40 taps are expected to show all four, officer0
        // to officer3, and each tap is marked as a cancellation.
        Activity list = start(CancelationListActivity.class);
        assertEquals(Arrays.asList("Department", "Police Car"), rows(list.findViewById(R.id.listView)));
        Set<Integer> officers = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            Intent call = tap(list, 1);
            assertTrue(call.getBooleanExtra("isCancellation", false));
            officers.add(call.getIntExtra("fileID", 0));
        }
        assertEquals(new HashSet<>(Arrays.asList(R.raw.officer0, R.raw.officer1, R.raw.officer2, R.raw.officer3)), officers);

        Set<Integer> departments = new HashSet<>();
        Dialog asked = null;
        int answer = DialogInterface.BUTTON_POSITIVE;
        // Row 0 may ask boy or girl. When a new dialog appears, the tap itself starts nothing and
        // the answer picks the clip: positive for the first dialog gives department1, negative for
        // any later one gives department5. Taps that raise no new dialog must give some other
        // department clip. The loop ends at eight distinct clips, or after 200 taps.
        for (int i = 0; i < 200 && departments.size() < 8; i++) {
            Intent call = tap(list, 0);
            // The latest dialog is compared with the last one answered, which tells a fresh
            // question from a tap that went straight to a clip.
            if (ShadowDialog.getLatestDialog() != asked) {
                asked = ShadowDialog.getLatestDialog();
                assertNull(call);
                assertEquals("Do you need it for a boy or a girl?", ((TextView) asked.findViewById(android.R.id.message)).getText());
                ((AlertDialog) asked).getButton(answer).performClick();
                idle();
                call = nextStarted();
                assertEquals(answer == DialogInterface.BUTTON_POSITIVE ? R.raw.department1 : R.raw.department5,
                        call.getIntExtra("fileID", 0));
                answer = DialogInterface.BUTTON_NEGATIVE;
            } else {
                int clip = call.getIntExtra("fileID", 0);
                assertTrue(clip != R.raw.department1 && clip != R.raw.department5);
            }
            assertTrue(call.getBooleanExtra("isCancellation", false));
            departments.add(call.getIntExtra("fileID", 0));
        }
        // Eight distinct department clips in all, department1 and department5 among them.
        assertEquals(8, departments.size());
    }
}
