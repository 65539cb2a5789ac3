/*
 * Tests test mode: twenty questions in five levels of four, each graded with a mark and points,
 * shown in a table and stored as a score with its points in Data. cell reads a question's mark and
 * points from the nested include layouts, and answer plays one question with a chosen number of
 * wrong digits. The tests follow a whole test to its stored end and the start of the next, an
 * unfinished test shown again after a new launch, and the reset dialog.
 */
package org.talberio.kineticvisualacuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The 20-question test: marks, points, the stored score, and its reset.
 */
public class TestModeTest extends AppTest {
    /**
     * Question n sits in level row n / 4 and point cell n % 4, so n = 9 is row 2, cell 1.
     */
    private static final int[] LEVELS = {R.id.s_include0, R.id.s_include1, R.id.s_include2,
            R.id.s_include3, R.id.s_include4};
    private static final int[] POINTS = {R.id.sl_include1, R.id.sl_include2, R.id.sl_include3,
            R.id.sl_include4};

    /** The mark and points cells of question n (0-19) in the table. */
    static String cell(MainActivity activity, int n) {
        ViewGroup level = activity.findViewById(LEVELS[n / 4]);
        ViewGroup point = level.findViewById(POINTS[n % 4]);
        // Mark and points joined by a space, so an empty cell reads " ".
        return ((TextView) point.findViewById(R.id.sp_textViewMark)).getText() + " "
                + ((TextView) point.findViewById(R.id.sp_textViewPoint)).getText();
    }

    static LiteMainActivity launchTestMode() {
        LiteMainActivity activity = launch();
        click(activity.findViewById(R.id.textViewModeTest));
        return activity;
    }

    /** Plays one question and answers it with n wrong digits. */
    static void answer(MainActivity activity, int wrongDigits) throws Exception {
        type(activity, RoundTest.withWrongDigits(playRound(activity), wrongDigits));
    }

    @Test
    public void twentyAnswersMakeOneStoredTest() throws Exception {
        LiteMainActivity activity = launchTestMode();
        // Three digits at level 0, four at levels 1 and 2, five at levels 3 and 4.
        int[] digits = {3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5};
        String[] cells = {"\u25ef +5", "\u25b3 +3", "\u00d7 0"};
        long scoreID = 0;
        int score = 0;
        for (int n = 0; n < 20; n++) {
            assertEquals(n / 4, data().getLevel());
            // Wrong digits cycle 0, 1, 2 over n, giving circle +5, triangle +3 and cross 0;
            // questions 0 to 2 add up to 8.
            int wrong = n % 3;
            answer(activity, wrong);
            assertEquals(digits[n], ((MyRenderer) field(activity, "myRenderer")).numberOfDigits);
            // The score is created with the first answer, so its id is read after question 0.
            if (n == 0) scoreID = data().getCurrentScoreID();
            score += new int[]{5, 3, 0}[wrong];
            assertEquals(cells[wrong], cell(activity, n));
            assertEquals(String.valueOf(score), text(activity, R.id.s_textViewScore));
            // dateEnd stays empty until the twentieth answer.
            if (n < 19) assertEquals("", scoreColumn(scoreID, "dateEnd"));
        }

        assertTrue(scoreColumn(scoreID, "dateEnd").length() > 0);
        assertEquals(20, data().getPointIDsWithScoreID(scoreID).size());
        assertEquals("Score = " + score, text(activity, R.id.a_textViewGameover));
        // After the end no score is current, and the twenty rounds took 40 fuel, 100 to 60.
        assertEquals(0, data().getCurrentScoreID());
        assertEquals(60, data().getFuel());

        // The next answer starts a new score, and the table keeps only its first cell.
        answer(activity, 0);
        assertNotEquals(scoreID, data().getCurrentScoreID());
        assertEquals("\u25ef +5", cell(activity, 0));
        assertEquals(" ", cell(activity, 1));
        assertEquals("5", text(activity, R.id.s_textViewScore));
    }

    @Test
    public void anUnfinishedTestComesBackWhenTheScreenIsCreatedAgain() throws Exception {
        LiteMainActivity activity = launchTestMode();
        answer(activity, 0);
        answer(activity, 2);
        activity.finish();

        LiteMainActivity again = launch();
        assertEquals("\u25ef +5", cell(again, 0));
        assertEquals("\u00d7 0", cell(again, 1));
        assertEquals("5", text(again, R.id.s_textViewScore));
        // Two answered questions leave a stored count of 2.
        assertEquals(2, data().getTestNumberMinus());
    }

    @Test
    public void resetDeletesTheUnfinishedTestAndCancelKeepsIt() throws Exception {
        LiteMainActivity activity = launchTestMode();
        answer(activity, 1);
        long scoreID = data().getCurrentScoreID();

        click(activity.findViewById(R.id.imageButtonReset));
        // Cancel keeps the score with dateEnd still empty and the first cell still filled.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", scoreColumn(scoreID, "dateEnd"));
        assertEquals("\u25b3 +3", cell(activity, 0));

        click(activity.findViewById(R.id.imageButtonReset));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming deletes the score row itself, so the lookup gives null, and also clears the
        // points, current id, count, table and score text.
        assertEquals(null, scoreColumn(scoreID, "dateEnd"));
        assertEquals(0, data().getCountOfPoints());
        assertEquals(0, data().getCurrentScoreID());
        assertEquals(0, data().getTestNumberMinus());
        assertEquals(" ", cell(activity, 0));
        assertEquals("", text(activity, R.id.s_textViewScore));
    }
}
