/*
 * Shared helpers for Robolectric tests: they launch LiteMainActivity, read views and the
 * application's Data, press buttons and keypad keys, and call the renderer's GL callbacks by hand
 * so a round can run inside the test. launch, click and type end by idling the main looper, so
 * dialogs, callbacks and results posted there have run before a test asserts. playRound carries a
 * round up to the answer and returns its digits, and type enters digits through touchKey.
 */
package org.talberio.kineticvisualacuity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared steps: the app as a user starts it, and the GL thread, which the host never runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static Data data() {
        // Tests set and check app state through this same object that the application holds.
        return ((MyApplication) RuntimeEnvironment.getApplication()).data;
    }

    /** A column of the stored score, or null when there is no such score. */
    static String scoreColumn(long scoreID, String column) {
        // try-with-resources closes the cursor even on the early return; only the first row is
        // read, and a missing score gives null rather than an exception.
        try (Cursor cursor = data().fetchScore(scoreID)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        }
    }

    static LiteMainActivity launch() {
        // setup() runs create, start, post-create, resume and visible; idle() then runs whatever
        // those callbacks posted.
        LiteMainActivity activity = Robolectric.buildActivity(LiteMainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Robolectric's paused looper holds posted runnables until idled; this runs every task
        // that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest AppCompat dialog. */
    static void clickDialogButton(int which) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        // Walks up from the runtime class so a private field declared in a superclass is found;
        // the lowest class declaring the name wins, and reaching the top without a match throws
        // NoSuchFieldException.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Presses Start and plays the GL thread until the round ends and the answer is asked for.
     * Returns the digits that flew by.
     */
    static String playRound(MainActivity activity) throws Exception {
        click(activity.findViewById(R.id.imageButtonStart));
        MyRenderer renderer = field(activity, "myRenderer");
        // A dynamic proxy answers every GL10 call with null, so the renderer's drawing calls do
        // nothing.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class}, (proxy, method, args) -> null);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 320);
        // Frames run until the renderer clears isPlaying; the 1000-frame cap stops the loop if a
        // round never ends.
        for (int frame = 0; frame < 1000 && renderer.isPlaying; frame++) {
            renderer.onDrawFrame(gl);
        }
        idle();
        return renderer.stringCorrectAnswer;
    }

    /** Touches the keypad's key in the given column (0-2) and row (0-3). */
    static void touchKey(MainActivity activity, int column, int row) {
        View keypad = activity.findViewById(R.id.a_imageViewKeyboard);
        // The keypad is a 3-by-4 grid and the touch lands in the centre of a cell: column 2, row 3
        // on a 300 by 400 view gives x = 2.5 * 100 = 250 and y = 3.5 * 100 = 350.
        float x = (column + 0.5f) * keypad.getWidth() / 3;
        float y = (row + 0.5f) * keypad.getHeight() / 4;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent and nothing is idled here; type() idles once after all its
        // keys.
        keypad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static void type(MainActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Digits 1 to 9 fill rows 0 to 2 left to right and 0 sits in the middle of row 3:
            // digit 7 gives 6, so column 6 % 3 = 0 and row 6 / 3 = 2.
            int d = c - '0';
            if (d == 0) touchKey(activity, 1, 3);
            else touchKey(activity, (d - 1) % 3, (d - 1) / 3);
        }
        idle();
    }
}
