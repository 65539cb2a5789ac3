/*
 * Runs the game screen of a number-reading exercise. The user picks training or test mode and a
 * level, presses start, watches an OpenGL renderer animate, then types the digits on a 3×4
 * on-screen keypad. Control flows from start() through a 400 ms redraw timer to readyEnd(), which
 * switches to the renderer's animation rate, then to playEnd(), which stops redraws and posts
 * startAnswer() to the main thread. answer() collects keys until numberOfDigits are typed, and
 * endAnswer() grades them against the renderer's stringCorrectAnswer. In test mode each graded
 * answer is stored through the shared Data object as one of 20 items, and on launch the running
 * table is rebuilt from the stored rows.
 */
package org.talberio.kineticvisualacuity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements RendererCallback so the renderer can report the end of its ready phase and its play
 * phase; playEnd hands view work to the main looper instead of touching views itself.
 */
public class MainActivity  extends AppCompatActivity implements RendererCallback {
    /**
     * Also used as the loop bound over the five answer and correct cells in initPlay, which works
     * only because those arrays have five entries too.
     */
    private static final int NUMBER_OF_LEVELS = 5;

    private GLSurfaceView glView;
    private MyRenderer myRenderer; // OpenGLの描画を担うクラス
    /**
     * Daemon timer shared by both redraw phases; through timerTask at most one redraw task is
     * scheduled at a time.
     */
    private Timer timer;
    /**
     * Current redraw task, or null when none is scheduled; stopTimer nulls it so each start method
     * can schedule a fresh task.
     */
    private TimerTask timerTask;

    private Button buttonScore;
    private ImageButton imageButtonReset;
    private Button buttonHowToUse;
    private ImageButton imageButtonSound;

    // サウンド
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load and later passed to play.
     */
    private int soundSuccess;
    private int soundAlmostSuccess;
    private int soundFail;
    private int soundKeyboard;

    private TextView textViewModeTraining;
    private TextView textViewModeTest;

    private final TextView[] textViewsLevel = new TextView[NUMBER_OF_LEVELS];

    // スコア表示
    ViewGroup viewGroupScore;
    private TextView textViewScore;

    /**
     * 20 slots = 5 levels × 4 items, indexed by test item number 0..19.
     */
    private final TextView[] textViewsMark = new TextView[20]; // マーク表示用
    private final TextView[] textViewsPoint = new TextView[20]; // 得点表示用

    // 解答
    ViewGroup viewGroupAnswer;
    private ImageViewKeyboard imageViewKeyboard;
    /**
     * One cell per typed digit; answer() writes at index stringAnswer.length(), so the renderer's
     * numberOfDigits must stay at most five.
     */
    private final TextView[] textViewsAnswer = new TextView[5];
    private final TextView[] textViewsCorrect = new TextView[5];
    /**
     * Digits typed so far; startAnswer resets it to "" and its length is the index of the next
     * cell to fill.
     */
    private String stringAnswer;
    private ImageView imageViewResultMark;
    private TextView textViewGameover;

    private ImageButton imageButtonStart;
    protected Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setStatusBar();

        // The same Data instance is handed to the renderer below, so mode, level and test progress
        // are shared state.
        data = ((MyApplication)this.getApplication()).data;

        // true makes it a daemon timer, so its thread does not keep the process alive by itself.
        timer = new Timer(true);

        // サウンドプールの準備
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(2)
                .build();
        // load returns an id immediately while decoding continues in the background; a play call
        // before decoding finishes produces no sound.
        soundSuccess = soundPool.load(MainActivity.this, R.raw.maru3, 1);
        soundAlmostSuccess = soundPool.load(MainActivity.this, R.raw.sankaku, 1);
        soundFail = soundPool.load(MainActivity.this, R.raw.batsu3, 1);
        soundKeyboard = soundPool.load(MainActivity.this, R.raw.ta, 1);

        // サウンド
        imageButtonSound =  findViewById(R.id.imageButtonSound);
        // Applies the stored switch state to the icon and writes it back to Data.
        setSoundSW(data.isSoundSW());
        imageButtonSound.setOnClickListener(v -> toggleSoundSW());

        // スコアボタン
        buttonScore = findViewById(R.id.buttonScore);
        buttonScore.setOnClickListener(v -> toScoreActivity());

        // テストのリセット
        imageButtonReset = findViewById(R.id.imageButtonReset);
        imageButtonReset.setOnClickListener(v -> resetTest());

        // サポートボタン
        buttonHowToUse = findViewById(R.id.buttonHowToUse);
        buttonHowToUse.setOnClickListener(v -> toSupportPage());

        // スコア表示
        viewGroupScore = findViewById(R.id.layout_score);

        // モード
        textViewModeTraining = findViewById(R.id.textViewModeTraining);
        textViewModeTraining.setOnClickListener(v -> setMode(Data.MODE_TRAINING));

        textViewModeTest = findViewById(R.id.textViewModeTest);
       textViewModeTest.setOnClickListener(v -> setMode(Data.MODE_TEST));

        // トレーニングレベル
        textViewsLevel[0] = findViewById(R.id.textViewLvl0);
        textViewsLevel[1] = findViewById(R.id.textViewLvl1);
        textViewsLevel[2] = findViewById(R.id.textViewLvl2);
        textViewsLevel[3] = findViewById(R.id.textViewLvl3);
        textViewsLevel[4] = findViewById(R.id.textViewLvl4);

        for (int i = 0; i < NUMBER_OF_LEVELS; i++) {
            // Copied into an effectively final local so each lambda keeps its own level index.
            int finalI = i;
            textViewsLevel[i].setOnClickListener(v -> setTrainingLevel(finalI));
        }

        // 現在の状況を表示
        setMode(data.getMode());


        // OpenGL関係の処理
        glView = findViewById(R.id.glSurfaceView);

        // 色及び深度バッファーの定義
        glView.setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        // Callback and data are wired before setRenderer, because the render thread can start
        // calling into the renderer once it is set.
        myRenderer = new MyRenderer(this); // OpenGL用のクラス
        myRenderer.rendererCallback = this;
        myRenderer.data = data;

        glView.setRenderer(myRenderer);

        // Frames are drawn only when requestRender is called, which the timer tasks do; with no
        // timer the view stays frozen.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); // 変更イベントをwaitする。

        // スタートボタン
        imageButtonStart = findViewById(R.id.imageButtonStart);
        imageButtonStart.setOnClickListener(v -> start());

        // 解答
        viewGroupAnswer = findViewById(R.id.layout_answer);

        // キーボード
        imageViewKeyboard = viewGroupAnswer.findViewById(R.id.a_imageViewKeyboard);

        // Maps a touch into a 3-column by 4-row grid: rows 1–3, 4–6, 7–9, then blank, 0,
        // backspace. Example on a 300×400 keyboard: touch (120,150) gives buttonX = 360/300 = 1,
        // buttonY = 600/400 = 1, number 1*3+1+1 = 5; touch (250,350) gives buttonX 2, buttonY 3,
        // so backspace (-1).
        imageViewKeyboard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int imageViewKeyboardWidth = imageViewKeyboard.getWidth();
                int imageViewKeyboardHeight = imageViewKeyboard.getHeight();

                int x = (int) event.getX();
                int y = (int) event.getY();

                // キーボードを3列×4行のボタンに分割
                int buttonX = x * 3 / imageViewKeyboardWidth;
                int buttonY = y * 4 / imageViewKeyboardHeight;

                int buttonNumber = buttonY * 3 + buttonX + 1; // ボタンの数値
                if (buttonY == 3) {
                    switch (buttonX) {
                        case 0:
                            buttonNumber = -2; // 入力なし
                            break;
                        case 1:
                            buttonNumber = 0;
                            break;
                        case 2:
                            buttonNumber = -1; // 一文字削除 (Backspace)
                            break;
                        default:
                            break;
                    }
                }

                answer(buttonNumber); // 入力の処理
                // Returning false leaves the down event unconsumed, so the rest of that gesture is
                // not delivered here and each tap reaches answer() once, at the point where the
                // finger first touched.
                return false;
            }
        });

        // マーク
        imageViewResultMark = viewGroupAnswer.findViewById(R.id.a_imageViewResultMark);

        // 結果表示
        textViewsAnswer[0] = viewGroupAnswer.findViewById(R.id.a_textViewAnswer1);
        textViewsAnswer[1] = viewGroupAnswer.findViewById(R.id.a_textViewAnswer2);
        textViewsAnswer[2] = viewGroupAnswer.findViewById(R.id.a_textViewAnswer3);
        textViewsAnswer[3] = viewGroupAnswer.findViewById(R.id.a_textViewAnswer4);
        textViewsAnswer[4] = viewGroupAnswer.findViewById(R.id.a_textViewAnswer5);

        // 正解表示
        textViewsCorrect[0] = viewGroupAnswer.findViewById(R.id.a_textViewCorrect1);
        textViewsCorrect[1] = viewGroupAnswer.findViewById(R.id.a_textViewCorrect2);
        textViewsCorrect[2] = viewGroupAnswer.findViewById(R.id.a_textViewCorrect3);
        textViewsCorrect[3] = viewGroupAnswer.findViewById(R.id.a_textViewCorrect4);
        textViewsCorrect[4] = viewGroupAnswer.findViewById(R.id.a_textViewCorrect5);

        // ゲームオーバー (スコア)
        textViewGameover = viewGroupAnswer.findViewById(R.id.a_textViewGameover);

        // Include ids for the five level blocks of the score table and the four item rows inside
        // each block.
        int[] layout_s_indexs = {R.id.s_include0, R.id.s_include1, R.id.s_include2, R.id.s_include3, R.id.s_include4};
        int[] layout_sl_indexs = {R.id.sl_include1, R.id.sl_include2, R.id.sl_include3, R.id.sl_include4};

        // スコア
        textViewScore = viewGroupScore.findViewById(R.id.s_textViewScore);

         // Pixel width from getScreenWidth; below 480 px the keyboard's top margin becomes 50 px
         // and table text shrinks to 10 sp.
         float screenWidth = getScreenWidth(this);

        if (screenWidth < 480) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageViewKeyboard.getLayoutParams();
            mlp.setMargins(mlp.leftMargin, 50, mlp.rightMargin, mlp.bottomMargin);
            imageViewKeyboard.setLayoutParams(mlp);
        }

        // (1) レベル
        for (int i = 0; i < NUMBER_OF_LEVELS; i++) {

            // レベル0,1,2,3,...
            ViewGroup vg_s = viewGroupScore.findViewById(layout_s_indexs[i]);
            TextView vg_s_textViewLevel = vg_s.findViewById(R.id.sl_textViewLevel);
            vg_s_textViewLevel.setText(String.format(Locale.US,"%s %d", getResources().getString(R.string.Level), i));

            // (2) その下の結果表示部分
            for (int j = 0; j < 4; j++) {
                ViewGroup vg_sl = vg_s.findViewById(layout_sl_indexs[j]);

                // マーク1～20
                int p = i * 4 + 1 + j;
                // Item number p runs 1..20 across levels; example level 2, row 3 gives p = 2*4 + 1
                // + 3 = 12, stored at index 11.
                TextView sl_textViewNumber = vg_sl.findViewById(R.id.sp_textViewNumber);
                TextView sl_textViewMark = vg_sl.findViewById(R.id.sp_textViewMark);
                TextView sl_textViewPoint = vg_sl.findViewById(R.id.sp_textViewPoint);

                if (screenWidth < 480) {
                    sl_textViewNumber.setTextSize(10);
                    sl_textViewMark.setTextSize(10);
                    sl_textViewPoint.setTextSize(10);
                }

                textViewsMark[p - 1] = sl_textViewMark;
                textViewsPoint[p - 1] = sl_textViewPoint;

                // マーク1～20
                sl_textViewNumber.setText(String.valueOf(p));
            }
        }

        // Restores the marks and score of a test left unfinished in the database.
        updateTestResultsTable();

        // Hides the keyboard, answer cells and result mark until a round is started.
        initPlay();
    }

    /**
     * Reads the current score row and, if the test is unfinished, each of its point rows, writing
     * mark and point text into the table. The do/while keeps the last row's values. Only a
     * positive current score id is looked up.
     */
    private void updateTestResultsTable() {

        long currentScoreID = data.getCurrentScoreID(); // カレント（現在プレイ中）のスコアID
        if (currentScoreID > 0) {

            // 現在のスコアを取得
            Cursor cursor = data.fetchScore(currentScoreID);
            String scoreScore = "";
            String scoreDateEnd = "";
            if (cursor.moveToFirst()) { // Cursor内の要素を確認
                do {
                    scoreScore = String.valueOf(cursor.getInt(cursor.getColumnIndex("score")));
                    scoreDateEnd = cursor.getString(cursor.getColumnIndex("dateEnd"));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // An empty end date marks a test still in progress; only then are score and marks
            // restored, so a finished test leaves the table blank.
            if (scoreDateEnd.length() == 0) { // 途中のテスト
                textViewScore.setText(scoreScore);

                ArrayList<Long> pointIDs = data.getPointIDsWithScoreID(currentScoreID);
                for (int i = 0; i < pointIDs.size(); i++) {
                    long pointID = pointIDs.get(i);
                    // pointから数値を取得
                    Cursor cursor2 = data.fetchPoint(pointID);
                    if (cursor2.moveToFirst()) { // Cursor内の要素を確認
                        do {
                            int pointNumber = cursor2.getInt(cursor2.getColumnIndex("number"));
                            int pointPoint = cursor2.getInt(cursor2.getColumnIndex("point"));
                            String pointMark = cursor2.getString(cursor2.getColumnIndex("mark"));

                            // Stored item numbers are testNumber + 1 (see recordScore), so
                            // subtracting one returns to the 0..19 index; anything below zero is
                            // clamped to slot 0.
                            int p = pointNumber - 1;
                            if (p < 0) {
                                p = 0;
                            }

                            // Zero is shown as "0", gains with a plus sign, e.g. 3 becomes "+3".
                            String sPoint = (pointPoint == 0) ? String.valueOf(pointPoint) : ("+" + pointPoint);

                            textViewsMark[p].setText(pointMark);
                            textViewsPoint[p].setText(sPoint);

                        } while (cursor2.moveToNext());
                    }
                    cursor2.close();
                }
            }
        }
    }

    /**
     * Returns the usable window width in pixels. On API 30 and up it takes the window bounds minus
     * the left and right system-bar insets, counted even when the bars are hidden; older versions
     * use the display metrics' widthPixels.
     */
    public static int getScreenWidth(Activity activity) {
        int screenWidth = 0;
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager windowManager = activity.getWindowManager();
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            Rect bounds = windowMetrics.getBounds();
            int width = bounds.width();
            screenWidth = width - insets.left - insets.right;

        } else {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

        return screenWidth;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView must be told of pause and resume so its render thread stops and restarts
        // with the activity.
        glView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer and any scheduled task; after this the timer cannot schedule again, so
        // this must be the last use of it.
        timer.cancel();
        soundPool.release();
        myRenderer.release();
    }

    private void setStatusBar() {
        Window w = getWindow();
        // This flag is needed for setStatusBarColor to take effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.parseColor("#666666"));
    }

    // 表示タイマ開始
    private void startTimerReady() {
        // Calling stopTimer first leaves timerTask null, so the block below always schedules a new
        // task.
        stopTimer();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    glView.requestRender();
                }
            };
            // Fixed 400 ms redraw rate during the ready phase, first frame at once; the renderer
            // ends this phase by calling readyEnd.
            final int timerInterval = 400;
            timer.scheduleAtFixedRate(timerTask, 0, timerInterval);
        }
    }

    // 表示タイマ開始
    private void startTimer() {
        stopTimer();
        if (timerTask == null) {

            // タスク作成
            timerTask = new TimerTask() {
                public void run() {
                    glView.requestRender();
                }
            };

            // animationInterval is in seconds, e.g. 0.05 gives a 50 ms period; values under 0.001
            // s truncate to 0, which scheduleAtFixedRate rejects with an exception.
            long timerInterval = (long) (myRenderer.animationInterval * 1000.0f);
            timer.scheduleAtFixedRate(timerTask, 0, timerInterval);
        }
    }

    // 表示タイマ停止
    private void stopTimer() {
        if (timerTask != null) {
            // Cancelling the task stops its future runs but keeps the shared Timer usable for the
            // next task.
            timerTask.cancel();
            timerTask = null;
        }
    }

    protected void start() {
        imageButtonStart.setVisibility(View.INVISIBLE);

        // Mode, score, reset and help controls stay disabled for the whole round until endAnswer
        // enables them again.
        textViewModeTraining.setEnabled(false);
        textViewModeTest.setEnabled(false);
        buttonScore.setEnabled(false);
        imageButtonReset.setEnabled(false);
        buttonHowToUse.setEnabled(false);

        initPlay();

        // Prepares the renderer for the current level before the ready-phase redraws begin.
        myRenderer.setup(data.getLevel());
        startTimerReady(); // タイマースタート
    }

    private void initPlay() {
        imageViewKeyboard.setVisibility(View.INVISIBLE);
        // Loops over the five answer and correct cells, hiding them and restoring the neutral
        // input background left by the previous grading.
        for (int i = 0; i < NUMBER_OF_LEVELS; i++) {
            textViewsAnswer[i].setText("");
            textViewsAnswer[i].setVisibility(View.GONE);
            textViewsAnswer[i].setBackgroundResource(R.drawable.bg_input);

            textViewsCorrect[i].setText("");
            textViewsCorrect[i].setVisibility(View.GONE);
        }
        imageViewResultMark.setVisibility(View.INVISIBLE);

        textViewGameover.setVisibility(View.INVISIBLE);
    }

    @Override
    public void readyEnd() {
        // Switches redraws from the 400 ms ready rate to the renderer's animation rate.
        startTimer();
    }

    @Override
    public void playEnd() {
        stopTimer();
        // Views may only be changed on the main thread, so the answer setup is posted to the main
        // looper instead of run here.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(this::startAnswer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解答準備
    private void startAnswer() {
        // Shows exactly as many cells as the renderer displayed digits.
        for (int i = 0; i < myRenderer.numberOfDigits; i++) {
            textViewsAnswer[i].setVisibility(View.VISIBLE);
        }
        imageViewKeyboard.setVisibility(View.VISIBLE);

        stringAnswer = ""; // 解答文字列
    }

    /**
     * -2 (blank key) is ignored without a click sound. -1 clears the last filled cell and shortens
     * the answer; on an empty answer it does nothing. A digit fills the next cell, and once the
     * length reaches numberOfDigits the answer is graded. Example with three digits: "12" then key
     * 7 gives "127" and calls endAnswer; the keyboard is hidden there, so no further keys arrive.
     */
    private void answer(int buttonNumber) {
        if (buttonNumber == -2) {
            return;
        }

        // キー音
        if (data.isSoundSW()) {
            soundPool.play(soundKeyboard, 1.0F, 1.0F, 0, 0, 1.0F);
        }

        String strNumber = "";

        if (buttonNumber == -1) {
            // 一文字を削除
            if (stringAnswer.length() > 0) {
                textViewsAnswer[stringAnswer.length() - 1].setText("");
                stringAnswer = stringAnswer.substring(0, stringAnswer.length() - 1);
            }
        } else {
            strNumber = String.valueOf(buttonNumber);
            textViewsAnswer[stringAnswer.length()].setText(strNumber);
            stringAnswer += strNumber;
            if (stringAnswer.length() >= myRenderer.numberOfDigits) {
                endAnswer(stringAnswer);
            }
        }
    }

    // 解答終了
    protected void endAnswer(String answer) {
        // Ends the round: hides the keyboard and restores the controls that start() disabled.
        imageViewKeyboard.setVisibility(View.INVISIBLE);

        imageButtonStart.setVisibility(View.VISIBLE);

        textViewModeTraining.setEnabled(true);
        textViewModeTest.setEnabled(true);
        buttonScore.setEnabled(true);
        imageButtonReset.setEnabled(true);
        buttonHowToUse.setEnabled(true);

        int result; // 正解の数 (後で 2=完全正解, 1=一文字間違い, 0=不正解 に置き換える)

        String _stringCorrectAnswer = myRenderer.stringCorrectAnswer;

        result = 0;

        // Grading ignores position: each typed digit found in the remaining correct string counts
        // and removes one copy of that digit. Example correct "3345", typed "3435": every digit
        // matches, result 4. Correct "123", typed "124": 1 and 2 match, result 2, leaving "3".
        boolean[] resultMatch = new boolean[answer.length()];
        // 数値比較
        for (int i = 0; i < answer.length(); i++) {
            resultMatch[i] = false;

            String s1 = answer.substring(i, i + 1);
            if (_stringCorrectAnswer.contains(s1)) {
                resultMatch[i] = true;
                result++;

                // replaceFirst takes a regular expression, but a single digit matches only itself,
                // so exactly one occurrence is removed.
                _stringCorrectAnswer = _stringCorrectAnswer.replaceFirst(s1, "");
            }
        }

        for (int i = 0; i < answer.length(); i++) {

            textViewsCorrect[i].setVisibility(View.VISIBLE);

            if (resultMatch[i]) {
                textViewsCorrect[i].setText(textViewsAnswer[i].getText());
                textViewsAnswer[i].setBackgroundResource(R.drawable.bg_match);
            } else {
                // Unmatched cells show the leftover correct digits in order; in the "124" example
                // the third cell shows 3.
                if (_stringCorrectAnswer.length() > 0) {
                    String s = _stringCorrectAnswer.substring(0, 1);
                    _stringCorrectAnswer = _stringCorrectAnswer.replaceFirst(s, "");
                    textViewsCorrect[i].setText(s);
                }
                textViewsAnswer[i].setBackgroundResource(R.drawable.bg_unmatch);
            }
        }

        // マーク(結果表示)
        if (result >= answer.length()) { // 完全正解

            result = Data.RESULT_SUCCESS; // 完全正解(◯)

            // 音出力
            if (data.isSoundSW()) {
                soundPool.play(soundSuccess, 1.0F, 1.0F, 0, 0, 1.0F);
            }
            imageViewResultMark.setImageResource(R.drawable.result_success);
        } else if (result == answer.length() - 1) { // ほぼ正解

            result = Data.RESULT_ALMOSTSUCCESS; // 一文字間違い(△)

            // 音出力
            if (data.isSoundSW()) {
                soundPool.play(soundAlmostSuccess, 1.0F, 1.0F, 0, 0, 1.0F);
            }
            imageViewResultMark.setImageResource(R.drawable.result_almost_success);
        } else { // 不正解

            result = Data.RESULT_FAIL;

            // 音出力
            if (data.isSoundSW()) {
                soundPool.play(soundFail, 1.0F, 1.0F, 0, 0, 1.0F);
            }
            imageViewResultMark.setImageResource(R.drawable.result_fail);
        }
        imageViewResultMark.setVisibility(View.VISIBLE);

        // スコアの記録
        if (data.getMode() == Data.MODE_TEST) { // テストモード
            // Only test mode records scores; training answers are shown but not stored.
            recordScore(result);
        }
    }

    // 解答表示をクリア
    private void clearResultTable() {
        textViewScore.setText("");
        // Clears all 20 mark and point slots plus the running score text.
        for (int i = 0; i < textViewsMark.length; i++) {
            textViewsMark[i].setText("");
            textViewsPoint[i].setText("");
        }
    }

    // スコアの記録
    private void recordScore(int result) { // result : 0=不正解, 1=ほぼ正解(△), 2=正解(◯)
        // Zero-based index of this item in the 20-item test, kept in Data between answers.
        int testNumber = data.getTestNumberMinus();

        // The first item of a test creates a new score row, makes it current and blanks the table
        // left by an earlier test.
        if (testNumber == 0) { // 新規のテスト開始です。

            // スコアをDBに記録
            long inserted_scoreID = data.insertScore();
            data.setCurrentScoreID(inserted_scoreID);

            // 解答表示をクリア
            clearResultTable();
        }

        int score = 0;
        try {
            // The running score is read back from the label; an empty or non-numeric label leaves
            // it at 0. Example: "38" plus an almost-success gives 41.
            score = Integer.parseInt(textViewScore.getText().toString());
        } catch (Exception ignored) {
        }
        int appendPoint = 0;
        String mark = "";
        switch (result) {
            case Data.RESULT_SUCCESS: // 正解 (◯)
                appendPoint = 5;
                mark = "\u25ef";
                textViewsMark[testNumber].setText("\u25ef");
                textViewsPoint[testNumber].setText("+5");
                score += 5;
                break;
            case Data.RESULT_ALMOSTSUCCESS: // ほぼ正解（一文字間違い） (△)
                appendPoint = 3;
                mark = "\u25b3";
                textViewsMark[testNumber].setText("\u25b3");
                textViewsPoint[testNumber].setText("+3");
                score += 3;
                break;
            default: // 不正解 (×)
                appendPoint = 0;
                mark = "\u00d7";
                textViewsMark[testNumber].setText("\u00d7");
                textViewsPoint[testNumber].setText("0");
                break;
        }
        textViewScore.setText(String.valueOf(score));

        // 解答をDataに記録
        long currentScoreID = data.getCurrentScoreID();

        // Stores the item as number testNumber + 1 (1..20) with the level, typed answer and
        // correct answer; updateTestResultsTable maps that number back to a table slot.
        data.insertPoint(currentScoreID, appendPoint, mark,
                testNumber + 1, data.getLevel(), stringAnswer, myRenderer.stringCorrectAnswer);

        // スコアの記録
        data.updateScoreScoreOnTheWay(currentScoreID, score);

        // テストの終了 (記録)
        final int maxTestNumber = 19; // テスト番号は0～19の20回分
        // After the 20th item (index 19) the final score is written, the total is shown, and both
        // counters return to 0 so the next answer starts a new test.
        if (testNumber == maxTestNumber) { // 以下テスト（20回）終了

            data.updateScoreScoreEnd(currentScoreID, score);

            // ゲームオーバー (スコア)
            textViewGameover.setVisibility(View.VISIBLE);
            textViewGameover.setText(String.format(Locale.US, "%s = %d", getResources().getString(R.string.score), score));

            data.setTestNumberMinus(0);
            data.setCurrentScoreID(0);
        } else { // テスト継続
            data.setTestNumberMinus(testNumber + 1);
        }

        // Refreshes the level row from data.getLevel() after the test counter has been updated.
        displayLevel();
    }

    // テストのリセット
    private void resetTest() {

        // Asks for confirmation; only the positive button changes anything, while cancel just
        // closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.reset) + " ?");

        alert.setPositiveButton(getResources().getString(R.string.reset), (dialog, which) -> {

            long currentScoreID = data.getCurrentScoreID();
            // Zero means no test is in progress, so there is no row to delete.
            if (currentScoreID != 0) {
                data.deleteScore(currentScoreID);
            }

            data.setTestNumberMinus(0);
            data.setCurrentScoreID(0);

            clearResultTable();

            displayLevel();

            // Also clears any answer cells and result mark from the last round.
            initPlay();
        });

        alert.setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> {
        });

        alert.show();

    }

    // スコアのアクティビティへ
    private void toScoreActivity() {
        Intent intent = new Intent(this, ScoreActivity.class);
        // Passes an int extra "id" of 0 to the score screen.
        intent.putExtra("id", 0);
        startActivity(intent);
    }

    // サウンドスイッチON/OFF
    private void toggleSoundSW() {
        // Flips the stored switch and updates the icon through setSoundSW.
        setSoundSW(!data.isSoundSW());

        data.dumpPoints(); // DEBUG
    }

    // サウンドスイッチON/OFF設定
    private void setSoundSW(boolean isOn) {
        // Persists the choice before changing the icon, so answer() and endAnswer see the new
        // state on their next isSoundSW check.
        data.setSoundSW(isOn);

        if (isOn) {
            imageButtonSound.setImageResource(R.drawable.speaker2gray);
        } else {
            imageButtonSound.setImageResource(R.drawable.speaker2grayoff);
        }
    }

    // モード MODE画面
    private void setMode(int mode) { // 0=training, 1=test

        // Training shows level selection and hides score widgets; test does the reverse and
        // disables the level buttons, so the level then comes from Data alone. Both branches end
        // by redrawing the level row.
        data.setMode(mode);

        if (mode == Data.MODE_TRAINING) { // トレーニング

            // モード
            textViewModeTraining.setBackgroundResource(R.drawable.bg_mode_training_on);
            textViewModeTraining.setTextColor(Color.WHITE);
            textViewModeTest.setBackgroundResource(R.drawable.bg_mode_test_off);
            textViewModeTest.setTextColor(Color.GRAY);

            // スコア系は非表示
            buttonScore.setVisibility(View.INVISIBLE);
            imageButtonReset.setVisibility(View.INVISIBLE);
            viewGroupScore.setVisibility(View.INVISIBLE);

            buttonHowToUse.setVisibility(View.VISIBLE);

            // トレーニングレベルON(が可能)
            for (int i = 0; i < NUMBER_OF_LEVELS; i++) {
                textViewsLevel[i].setEnabled(true);
            }

        } else { // テスト

            // モード
            textViewModeTraining.setBackgroundResource(R.drawable.bg_mode_training_off);
            textViewModeTraining.setTextColor(Color.GRAY);
            textViewModeTest.setBackgroundResource(R.drawable.bg_mode_test_on);
            textViewModeTest.setTextColor(Color.WHITE);

            // スコア系を表示
            buttonScore.setVisibility(View.VISIBLE);
            imageButtonReset.setVisibility(View.VISIBLE);
            viewGroupScore.setVisibility(View.VISIBLE);

            buttonHowToUse.setVisibility(View.INVISIBLE);

            // トレーニングレベルOFF
            for (int i = 0; i < NUMBER_OF_LEVELS; i++) {
                textViewsLevel[i].setEnabled(false);
            }
        }

        // 現在のレベルを表示
        displayLevel();
    }

    // Level設定 LEVEL画面
    private void setTrainingLevel(int level) {
        // Stores the chosen training level, then redraws so the highlight follows data.getLevel().
        data.setTrainingLevel(level);

        // 現在のレベルを表示
        displayLevel();
    }

    // 現在のレベル表示
    private void displayLevel() {
        // Highlights the current level in white on an "on" background, with level 0 using its own
        // drawables. Other levels use "off" backgrounds, with white text in test mode, where the
        // buttons are disabled, and light gray in training.
        int level = data.getLevel();

        for (int i = 0; i < NUMBER_OF_LEVELS; i++) {
            textViewsLevel[i].setBackgroundResource(R.drawable.bg_level_on);

            if (i == level) { // 現在のレベル
                textViewsLevel[i].setTextColor(Color.WHITE);
                if (i == 0) {
                    textViewsLevel[i].setBackgroundResource(R.drawable.bg_level0_on);
                } else {
                    textViewsLevel[i].setBackgroundResource(R.drawable.bg_level_on);
                }
            } else {
                if (data.getMode() == Data.MODE_TEST) { // テストモード
                    textViewsLevel[i].setTextColor(Color.WHITE);
                } else {
                    textViewsLevel[i].setTextColor(Color.LTGRAY);
                }
                if (i == 0) {
                    textViewsLevel[i].setBackgroundResource(R.drawable.bg_level0_off);
                } else {
                    textViewsLevel[i].setBackgroundResource(R.drawable.bg_level_off);
                }
            }
        }
    }

    /**
     * Writes the screen-size class, density values and pixel size to the log under the "debug2"
     * tag; it changes no state.
     */
    protected void checkScreen() {

        // Layout size
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                Log.d("debug2", "ScreenLayout : undefined");
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Log.d("debug2", "ScreenLayout : small");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Log.d("debug2", "ScreenLayout : normal");
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Log.d("debug2", "ScreenLayout : large");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                Log.d("debug2", "ScreenLayout : xlarge");
                break;
        }

        // Display Information
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Log.d("debug2", "density : " + displayMetrics.density);
        Log.d("debug2", "scaledDensity : " + displayMetrics.scaledDensity);
        Log.d("debug2", "densityDpi : " + displayMetrics.densityDpi);
        Log.d("debug2", "xdpi : " + displayMetrics.xdpi);
        Log.d("debug2", "ydpi : " + displayMetrics.ydpi);
        Log.d("debug2", "widthPixels : " + displayMetrics.widthPixels);
        Log.d("debug2", "heightPixels : " + displayMetrics.heightPixels);
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                Log.d("debug2", "DensityName : ldpi");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Log.d("debug2", "DensityName : mdpi");
                break;
            case DisplayMetrics.DENSITY_TV:
                Log.d("debug2", "DensityName : tvdpi");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Log.d("debug2", "DensityName : hdpi");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Log.d("debug2", "DensityName : xhdpi");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Log.d("debug2", "DensityName : xxhdpi");
                break;
        }
    }

    protected void toSupportPage() {

    }
}
