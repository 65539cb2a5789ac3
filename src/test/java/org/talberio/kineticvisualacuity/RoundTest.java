/*
 * Tests a training round: playRound drives the renderer until it asks for the answer, keypad
 * touches fill the answer slots, and the result mark and the correct-digit slots show the grade.
 * withWrongDigits builds answers with a chosen number of wrong digits, and resultMark reads the
 * mark's drawable id after checking it is visible. The tests also check the fuel a round costs,
 * that too little fuel keeps Start from beginning a round, and that the sound switch flips its
 * icon and the stored preference.
 */
package org.talberio.kineticvisualacuity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * A training round from Start to the graded answer, and what a round costs.
 */
public class RoundTest extends AppTest {
    /**
     * Five answer slots and five slots for the correct digits, in screen order; levels with fewer
     * digits hide the trailing ones.
     */
    static final int[] ANSWERS = {R.id.a_textViewAnswer1, R.id.a_textViewAnswer2,
            R.id.a_textViewAnswer3, R.id.a_textViewAnswer4, R.id.a_textViewAnswer5};
    static final int[] CORRECTS = {R.id.a_textViewCorrect1, R.id.a_textViewCorrect2,
            R.id.a_textViewCorrect3, R.id.a_textViewCorrect4, R.id.a_textViewCorrect5};

    /** Replaces the first n digits with digits that the correct answer does not hold. */
    static String withWrongDigits(String correct, int n) {
        StringBuilder answer = new StringBuilder(correct);
        // Candidates rise from '0', skipping any digit the correct answer holds and stepping past
        // each one used, so the new digits differ from the answer and from each other; for "012"
        // and n = 1, '0', '1' and '2' are skipped and the result is "312". An n longer than the
        // answer makes setCharAt throw StringIndexOutOfBoundsException.
        char d = '0';
        for (int i = 0; i < n; i++) {
            while (correct.indexOf(d) >= 0) d++;
            answer.setCharAt(i, d++);
        }
        return answer.toString();
    }

    static int resultMark(MainActivity activity) {
        ImageView mark = activity.findViewById(R.id.a_imageViewResultMark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        return drawableId(mark.getDrawable());
    }

    @Test
    public void rightAnswerTypedOnTheKeypadGetsTheCircle() throws Exception {
        LiteMainActivity activity = launch();
        // Level 4 is picked before Start; the round then takes 4 fuel, 100 to 96, and shows five
        // digits.
        click(activity.findViewById(R.id.textViewLvl4));

        String correct = playRound(activity);

        assertEquals("96", text(activity, R.id.fuel_textViewFuel));
        assertEquals(96, data().getFuel());
        assertEquals(4, data().getFuelConsumption());
        assertEquals(5, correct.length());
        for (int id : ANSWERS) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a_imageViewKeyboard).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageButtonStart).getVisibility());

        // Delete on an empty answer must change nothing.
        touchKey(activity, 2, 3); // delete, on an empty answer
        // Each group fills the slots from the left, and as many deletes as digits empty the answer
        // again, so the next group starts at the first slot; "90" fills only two slots.
        for (String keys : new String[]{"1234", "5678", "90"}) {
            type(activity, keys);
            touchKey(activity, 0, 3); // the blank key types nothing
            StringBuilder typed = new StringBuilder();
            for (int id : ANSWERS) typed.append(text(activity, id));
            assertEquals(keys, typed.toString());
            for (int i = 0; i < keys.length(); i++) touchKey(activity, 2, 3); // delete
        }
        assertEquals("", text(activity, ANSWERS[0]));

        // Typing the last digit grades the answer at once; no enter key is pressed.
        type(activity, correct);

        assertEquals(R.drawable.result_success, resultMark(activity));
        for (int i = 0; i < 5; i++) {
            assertEquals(correct.substring(i, i + 1), text(activity, CORRECTS[i]));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonStart).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.a_imageViewKeyboard).getVisibility());
    }

    @Test
    public void gradingIgnoresOrderAndGivesTheTriangleForOneWrongDigitAndTheCrossForMore() throws Exception {
        LiteMainActivity activity = launch();
        String correct = playRound(activity);
        // The reversed answer still gets the circle, so grading compares the digits without regard
        // to position.
        type(activity, new StringBuilder(correct).reverse().toString());
        assertEquals(R.drawable.result_success, resultMark(activity));

        // A second round at level 0 has three digits; one wrong digit gives the triangle, and the
        // first correct slot shows the digit that was replaced.
        correct = playRound(activity);
        assertEquals(3, correct.length());
        type(activity, withWrongDigits(correct, 1));
        assertEquals(R.drawable.result_almost_success, resultMark(activity));
        assertEquals(correct.substring(0, 1), text(activity, CORRECTS[0]));

        click(activity.findViewById(R.id.textViewLvl2));
        correct = playRound(activity);
        assertEquals(4, correct.length());
        // Level 2 uses four digits, so the fifth answer slot is GONE.
        assertEquals(View.GONE, activity.findViewById(ANSWERS[4]).getVisibility());
        type(activity, withWrongDigits(correct, 2));
        assertEquals(R.drawable.result_fail, resultMark(activity));
        // The two slots show the two missed digits, which come in another order when a digit repeats.
        char[] shown = (text(activity, CORRECTS[0]) + text(activity, CORRECTS[1])).toCharArray();
        // Sorting both sides compares the missed digits as a multiset.
        char[] missed = correct.substring(0, 2).toCharArray();
        Arrays.sort(shown);
        Arrays.sort(missed);
        assertArrayEquals(missed, shown);
        // Rounds at levels 0, 0 and 2 leave 98 of 100, 2 fuel in all.
        assertEquals(98, data().getFuel());
    }

    @Test
    public void aLevelDearerThanTheFuelLeftStartsNoRound() throws Exception {
        // Two fuel against level 3: Start must show the NotEnoughFuel dialog, stay visible, not
        // begin playing and take no fuel.
        data().setFuel(2);
        LiteMainActivity activity = launch();
        click(activity.findViewById(R.id.textViewLvl3));
        click(activity.findViewById(R.id.imageButtonStart));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.NotEnoughFuel),
                shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonStart).getVisibility());
        assertFalse(((MyRenderer) field(activity, "myRenderer")).isPlaying);
        assertEquals("2", text(activity, R.id.fuel_textViewFuel));
        assertEquals(2, data().getFuel());
    }

    @Test
    public void soundSwitchTogglesItsIconAndTheStoredSetting() {
        LiteMainActivity activity = launch();
        ImageView sound = activity.findViewById(R.id.imageButtonSound);
        click(sound);
        assertEquals(R.drawable.speaker2grayoff, drawableId(sound.getDrawable()));
        // The setting lives in the "data" preferences under soundSW; the opposite default makes
        // the check fail if the key is missing.
        assertFalse(activity.getSharedPreferences("data", 0).getBoolean("soundSW", true));
        click(sound);
        assertEquals(R.drawable.speaker2gray, drawableId(sound.getDrawable()));
        assertTrue(activity.getSharedPreferences("data", 0).getBoolean("soundSW", false));
    }
}
