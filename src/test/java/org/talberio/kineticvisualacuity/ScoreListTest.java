/*
 * Tests the score list opened from the main screen in test mode: rows come from scores stored
 * through Data, a row's actions go through a dialog fragment tagged scoreActions, deletion asks
 * for confirmation, and memos are edited in EditScoreActivity. storedTest writes a score with two
 * points; openScoreList and editMemo replay the intents the screens fire, pausing the list while
 * the editor runs and resuming it afterwards, after which it must show the edited memo.
 */
package org.talberio.kineticvisualacuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The score list: finished tests, their deletion and their memos.
 */
public class ScoreListTest extends AppTest {

    /** Stores a test of two answers, as the main screen does, finished unless told otherwise. */
    static long storedTest(int score, boolean finished) {
        // The score row comes first so its id links the two points; updateScoreScoreOnTheWay sets
        // the score, and only the call to updateScoreScoreEnd makes it one the list shows.
        long id = data().insertScore();
        data().insertPoint(id, 5, "\u25ef", 1, 0, "123", "123");
        data().insertPoint(id, 0, "\u00d7", 2, 0, "456", "789");
        data().updateScoreScoreOnTheWay(id, score);
        if (finished) data().updateScoreScoreEnd(id, score);
        return id;
    }

    /** Opens the list through the main screen's Score button. */
    static ActivityController<ScoreActivity> openScoreList() {
        LiteMainActivity main = launch();
        // Test mode is picked first; the Score button sits in the score area, which that mode
        // shows.
        click(main.findViewById(R.id.textViewModeTest));
        click(main.findViewById(R.id.buttonScore));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ScoreActivity> controller =
                Robolectric.buildActivity(ScoreActivity.class, intent).setup();
        idle();
        return controller;
    }

    static String row(ScoreActivity activity, int position, int id) {
        // getChildAt counts the child views on screen, not adapter positions; with one or two rows
        // both agree.
        View row = ((ListView) activity.findViewById(R.id.sc_listView)).getChildAt(position);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int rows(ScoreActivity activity) {
        return ((ListView) activity.findViewById(R.id.sc_listView)).getAdapter().getCount();
    }

    /** Presses a row's edit button and picks an action: 0 memo, 1 delete. */
    static void action(ScoreActivity activity, int position, int which) {
        View row = ((ListView) activity.findViewById(R.id.sc_listView)).getChildAt(position);
        click(row.findViewById(R.id.is_button_to_edit));
        // The action chooser is found by its fragment tag; performItemClick with the index as both
        // position and id picks that item.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("scoreActions");
        ((AlertDialog) fragment.getDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void listsFinishedTestsNewestFirstAndDoneCloses() throws Exception {
        long older = storedTest(5, true);
        // The stored date counts whole seconds, so waiting over a second gives the second score a
        // later time and fixes the newest-first order.
        Thread.sleep(1100);
        storedTest(8, true);
        storedTest(3, false);
        data().updateScoreMemo(older, "windy");

        ScoreActivity activity = openScoreList().get();

        // The unfinished score 3 is left out, leaving two rows with the newer score 8 on top.
        assertEquals(2, rows(activity));
        assertEquals("8", row(activity, 0, R.id.is_textview_score));
        assertEquals("5", row(activity, 1, R.id.is_textview_score));
        assertEquals("\u25ef\u00d7\n50", row(activity, 1, R.id.is_textview_detail));
        assertTrue(row(activity, 1, R.id.is_textview_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("windy", row(activity, 1, R.id.is_textview_memo));

        click(activity.findViewById(R.id.sc_imageButton_done));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksAgainThenRemovesTheScoreAndItsPoints() {
        long id = storedTest(8, true);
        ScoreActivity activity = openScoreList().get();

        // Index 1 is Delete; the negative button cancels, and the row and both points stay.
        action(activity, 0, 1);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, rows(activity));
        assertEquals(2, data().getPointIDsWithScoreID(id).size());

        action(activity, 0, 1);
        // Confirming removes the row, the score and both its points.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(activity));
        assertTrue(data().getScoreIDsIncludingIncomplete().isEmpty());
        assertEquals(0, data().getCountOfPoints());
    }

    /** Picks Memo on the first row, types the memo and closes the editor with the given button. */
    static EditScoreActivity editMemo(ActivityController<ScoreActivity> list, String memo, int button) {
        action(list.get(), 0, 0);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        EditScoreActivity edit = Robolectric.buildActivity(EditScoreActivity.class, intent).setup().get();
        EditText memoText = edit.findViewById(R.id.es_edittext_memo);
        // The editor opens with the memo the row shows.
        assertEquals(row(list.get(), 0, R.id.is_textview_memo), memoText.getText().toString());
        memoText.setText(memo);
        click(edit.findViewById(button));
        // Apply and Back both close the editor; the test below shows that only Apply stores the
        // memo.
        assertTrue(edit.isFinishing());
        list.restart().resume();
        idle();
        return edit;
    }

    @Test
    public void memoIsEditedAppliedAndShownBackOnTheList() {
        long id = storedTest(8, true);
        data().updateScoreMemo(id, "old");
        ActivityController<ScoreActivity> list = openScoreList();
        ScoreActivity activity = list.get();

        EditScoreActivity edit = editMemo(list, "new", R.id.es_button_apply);
        // The editor shows the score id after the localized label and a colon.
        assertEquals(activity.getString(R.string.id) + ":" + id, text(edit, R.id.es_textview_id));
        assertEquals("new", scoreColumn(id, "memo"));
        assertEquals("new", row(activity, 0, R.id.is_textview_memo));

        editMemo(list, "not kept", R.id.es_button_back);
        assertEquals("new", scoreColumn(id, "memo"));

        // An empty memo is stored as an empty string, and the row then hides its memo view.
        editMemo(list, "", R.id.es_button_apply);
        assertEquals("", scoreColumn(id, "memo"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sc_listView).findViewById(R.id.is_textview_memo).getVisibility());
    }
}
