/*
 * Tests the first screen of LiteMainActivity and that mode, training level and sound setting
 * persist between launches. assertTrainingLevel checks the training-mode layout: How to use shown,
 * score area hidden, all five level labels enabled and only the chosen one white. The restart test
 * finishes the activity, launches again, and builds a new Data on the application's database to
 * read the settings back.
 */
package org.talberio.kineticvisualacuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as its launcher does and checks the first screen; the README's start command.
 */
public class StartTest extends AppTest {

    static void assertTrainingLevel(LiteMainActivity activity, int level) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonHowToUse).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_score).getVisibility());
        int[] ids = {R.id.textViewLvl0, R.id.textViewLvl1, R.id.textViewLvl2, R.id.textViewLvl3, R.id.textViewLvl4};
        for (int i = 0; i < ids.length; i++) {
            TextView textView = activity.findViewById(ids[i]);
            assertTrue(textView.isEnabled());
            // The chosen level is WHITE, every other one LTGRAY.
            assertEquals(i == level ? Color.WHITE : Color.LTGRAY, textView.getCurrentTextColor());
        }
    }

    @Test
    public void firstStartShowsTrainingLevelZeroFullFuelAndSoundOn() {
        LiteMainActivity activity = launch();

        assertTrainingLevel(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_for_lite).getVisibility());
        assertEquals("100", text(activity, R.id.fuel_textViewFuel));
        ImageButton sound = activity.findViewById(R.id.imageButtonSound);
        assertEquals(R.drawable.speaker2gray, drawableId(sound.getDrawable()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonStart).getVisibility());
    }

    @Test
    public void modeLevelAndSoundSurviveARestart() {
        LiteMainActivity activity = launch();
        click(activity.findViewById(R.id.textViewLvl3));
        click(activity.findViewById(R.id.imageButtonSound));
        // The first activity ends before the next launch, so the second one must take level and
        // sound from what was stored.
        activity.finish();

        LiteMainActivity again = launch();
        assertTrainingLevel(again, 3);
        ImageButton sound = again.findViewById(R.id.imageButtonSound);
        assertEquals(R.drawable.speaker2grayoff, drawableId(sound.getDrawable()));

        click(again.findViewById(R.id.textViewModeTest));
        // A later start of the app reads the settings back from the stored preferences.
        MyApplication app = (MyApplication) again.getApplication();
        // A new Data on the same writable database reads back what the activities stored; fuel is
        // still 100 since no round was played.
        Data read = new Data(app.mySQLiteOpenHelper.getWritableDatabase(), app);
        assertEquals(Data.MODE_TEST, read.getMode());
        assertEquals(3, read.getTrainingLevel());
        assertFalse(read.isSoundSW());
        assertEquals(100, read.getFuel());
        // A third launch after test mode was picked opens in that mode: score area shown, How to
        // use hidden.
        LiteMainActivity third = launch();
        assertEquals(View.VISIBLE, third.findViewById(R.id.layout_score).getVisibility());
        assertEquals(View.INVISIBLE, third.findViewById(R.id.buttonHowToUse).getVisibility());
    }
}
