/*
 * Keeps the app's settings and its test history: a Data object caches each setting in a field and
 * writes it through to the "data" SharedPreferences file on every setter call, while score and
 * point rows live in the SQLite tables "score" and "point". A score row is created first with
 * insertScore, points are added against its id with insertPoint, and the score is closed with
 * updateScoreScoreEnd, which stamps dateEnd. Only scores with a non-empty dateEnd are returned by
 * getScoreIDs, so unfinished runs stay hidden there. Timestamps are stored as "yyyy-MM-dd
 * HH:mm:ss" text, which is what the ORDER BY dateCreated queries sort on.
 */
package org.talberio.kineticvisualacuity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Data {
    public static final int MODE_TRAINING = 0;
    public static final int MODE_TEST = 1;
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_ALMOSTSUCCESS = 1;
    public static final int RESULT_SUCCESS = 2;
    /**
     * Backing store for all settings; the fields below are only a cache of it.
     */
    private final SharedPreferences sharedPreferences;
    private final SQLiteDatabase db;
    /**
     * Shared by every insert and update, so all stored dates have one format and compare in time
     * order as plain strings.
     */
    private final SimpleDateFormat dateFormat;
    private long currentScoreID;
    private int mode;
    private int trainingLevel;
    private int testNumberMinus;
    private boolean soundSW;
    private long fuel;
    private long fuelConsumption;
    private int adsPerDay;
    private long dateLastAdMillis;

    public Data(SQLiteDatabase db, Context context) {
        this.db = db;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        this.sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);

        // A stored value of 0 means the key is absent, so this branch runs only until a
        // first-launch time has been written.
        if (sharedPreferences.getLong("dateFirstLaunch", 0) == 0) { // 最初の登録
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Date currentDate = new Date(System.currentTimeMillis());
            editor.putLong("dateFirstLaunch", currentDate.getTime());
            editor.apply();   // default settings //

            // Each setter both sets the field and persists it, so the defaults are written out
            // once here; the else branch's fallbacks matter only if a single key is later missing,
            // and some differ (sound false, fuel 0).
            setSoundSW(true);
            setMode(MODE_TRAINING);
            setTrainingLevel(0);
            setTestNumberMinus(0);
            setCurrentScoreID(0);

            setFuel(100);
            setFuelConsumption(0);

            setAdsPerDay(0);
            setDateLastAdMillis(0);

        } else {
            soundSW = sharedPreferences.getBoolean("soundSW", false);
            mode = sharedPreferences.getInt("mode", MODE_TRAINING);
            trainingLevel = sharedPreferences.getInt("trainingLevel", 0);
            testNumberMinus = sharedPreferences.getInt("testNumberMinus", 0);
            currentScoreID = sharedPreferences.getLong("currentScoreID", 0);

            fuel = sharedPreferences.getLong("fuel", 0);
            fuelConsumption = sharedPreferences.getLong("fuelConsumption", 0);

            adsPerDay = sharedPreferences.getInt("adsPerDay", 0);
            dateLastAdMillis = sharedPreferences.getLong("dateLastAdMillis", 0);
        }
    }

    /**
     * Creates a placeholder score row with score -1 and empty dateEnd, and returns the new row id
     * (-1 if SQLite rejects the insert); that id is what insertPoint and the update methods
     * expect.
     */
    public long insertScore() {
        ContentValues values = new ContentValues();
        values.put("score", -1);
        values.put("memo", "");
        Date currentDate = new Date();
        values.put("dateCreated", dateFormat.format(currentDate));
        values.put("dateModified", "");
        values.put("dateEnd", "");
        return db.insert("score", null, values);
    }

    /**
     * A null memo is stored as an empty string; returns the number of rows changed, 0 if the id
     * does not exist.
     */
    public int updateScoreMemo(long id, String memo) {
        if (memo == null) memo = "";
        ContentValues values = new ContentValues();
        values.put("memo", memo);
        Date currentDate = new Date();
        values.put("dateModified", dateFormat.format(currentDate));
        return db.update("score", values, "_id = " + id, null);
    }

    /**
     * Stamping dateEnd is what marks the score complete, so after this call it appears in
     * getScoreIDs.
     */
    public int updateScoreScoreEnd(long id, int score) {
        ContentValues values = new ContentValues();
        values.put("score", score);
        Date currentDate = new Date();
        values.put("dateEnd", dateFormat.format(currentDate));
        return db.update("score", values, "_id = " + id, null);
    }

    /**
     * Saves an intermediate score and touches only dateModified, leaving the run incomplete.
     */
    public int updateScoreScoreOnTheWay(long id, int score) {
        ContentValues values = new ContentValues();
        values.put("score", score);
        Date currentDate = new Date();
        values.put("dateModified", dateFormat.format(currentDate));
        return db.update("score", values, "_id = " + id, null);
    }

    /**
     * Point rows are removed one by one before the score row, so no points are left pointing at
     * the deleted score id.
     */
    public int deleteScore(long id) {
        ArrayList<Long> pids = getPointIDsWithScoreID(id);
        for (int i = 0; i < pids.size(); ++i) {
            deletePoint(pids.get(i));
        }
        return db.delete("score", "_id = " + id, null);
    }

    /**
     * Newest first; rows whose dateEnd is still empty are skipped.
     */
    public ArrayList<Long> getScoreIDs() {   // only complete score
        Cursor cursor = db.rawQuery("SELECT _id FROM score WHERE length(dateEnd) != 0 ORDER BY dateCreated DESC", null);
        ArrayList<Long> ids = new ArrayList<Long>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    public ArrayList<Long> getScoreIDsIncludingIncomplete() {
        Cursor cursor = db.rawQuery("SELECT _id FROM score ORDER BY dateCreated DESC", null);
        ArrayList<Long> ids = new ArrayList<Long>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    public Cursor fetchScore(long id) {
        return db.rawQuery("SELECT * FROM score WHERE _id = " + id, null);
    }

    public long insertPoint(long scoreID, int point, String mark, int number, int level, String answer, String correctAnswer) {
        ContentValues values = new ContentValues();
        values.put("scoreID", scoreID);
        values.put("point", point);
        values.put("mark", mark);
        values.put("number", number);
        values.put("level", level);
        values.put("answer", answer);
        values.put("correctAnswer", correctAnswer);
        Date currentDate = new Date();
        values.put("dateCreated", dateFormat.format(currentDate));
        return db.insert("point", null, values);
    }

    private int deletePoint(long id) {
        return db.delete("point", "_id = " + id, null);
    }

    /**
     * Oldest first, the order in which points were recorded.
     */
    public ArrayList<Long> getPointIDsWithScoreID(long scoreID) {
        Cursor cursor = db.rawQuery("SELECT _id FROM point WHERE scoreID = ? ORDER BY dateCreated ASC", new String[]{String.valueOf(scoreID)});
        ArrayList<Long> ids = new ArrayList<Long>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    public Cursor fetchPoint(long id) {
        return db.rawQuery("SELECT * FROM point WHERE _id = " + id, null);
    }

    /**
     * Builds two lines, marks above points, with a space after every fourth entry. For points
     * 2,1,0,2,1 the second line is "2102 1"; with no points the result is just "\n".
     */
    public String getStringPointsWithScoreID(long scoreID) {
        Cursor cursor = db.rawQuery("SELECT * FROM point WHERE scoreID = ? ORDER BY dateCreated ASC", new String[]{String.valueOf(scoreID)});
        StringBuilder points = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                String point = String.valueOf(cursor.getInt(cursor.getColumnIndex("point")));
                String mark = cursor.getString(cursor.getColumnIndex("mark"));
                points.append(point);
                marks.append(mark);
                if (i % 4 == 3) {
                    points.append(" ");
                    marks.append(" ");
                }
                ++i;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return String.format("%s\n%s", marks, points);
    }

    /**
     * Writes each point of one score to the debug log as "number +point lvl:level
     * answer[correctAnswer] date".
     */
    public void dumpPointsWithScoreID(long scoreID) {
        Cursor cursor = db.rawQuery("SELECT * FROM point WHERE scoreID = ? ORDER BY dateCreated ASC", new String[]{String.valueOf(scoreID)});
        if (cursor.moveToFirst()) {
            do {
                int point = cursor.getInt(cursor.getColumnIndex("point"));
                int number = cursor.getInt(cursor.getColumnIndex("number"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                String answer = cursor.getString(cursor.getColumnIndex("answer"));
                String correctAnswer = cursor.getString(cursor.getColumnIndex("correctAnswer"));
                String dateCreated = cursor.getString(cursor.getColumnIndex("dateCreated"));
                Log.d("debug2", String.format(Locale.US, "%d +%d lvl:%d %s[%s] %s", number, point, level, answer, correctAnswer, dateCreated));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Same log format as dumpPointsWithScoreID, but over every point of every score.
     */
    public void dumpPoints() {
        Cursor cursor = db.rawQuery("SELECT * FROM point ORDER BY dateCreated ASC", null);
        if (cursor.moveToFirst()) {
            do {
                int point = cursor.getInt(cursor.getColumnIndex("point"));
                int number = cursor.getInt(cursor.getColumnIndex("number"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                String answer = cursor.getString(cursor.getColumnIndex("answer"));
                String correctAnswer = cursor.getString(cursor.getColumnIndex("correctAnswer"));
                String dateCreated = cursor.getString(cursor.getColumnIndex("dateCreated"));
                Log.d("debug2", String.format(Locale.US, "%d +%d lvl:%d %s[%s] %s", number, point, level, answer, correctAnswer, dateCreated));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Counts points across all scores, not per score.
     */
    public int getCountOfPoints() {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM point", null);
        int ret;
        if (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        } else {
            ret = 0;
        }
        cursor.close();
        return ret;
    }

    public String getCSV() {
        return "";
    }

    /**
     * Shifts only ASCII digits to their Unicode full-width forms and leaves every other character
     * as it is; for example '7' (0x37) becomes 0xFF17.
     */
    String stringFullWidthFromHalfWidth(String strHalfWidth) {
        StringBuffer result = new StringBuffer(strHalfWidth);
        for (int i = 0; i < strHalfWidth.length(); ++i) {
            char ch = strHalfWidth.charAt(i);
            if (ch >= 0x30 && ch <= 0x39) {  // 0-9
                ch += (0xff10 - 0x30);
                result.setCharAt(i, ch);
            }
        }
        return result.toString();
    }

    /*
     *  For Setter/Getter
     */

    public void setSoundSW(boolean soundSW) {
        this.soundSW = soundSW;
        // apply() writes asynchronously, and the field above is already updated, so getters see
        // the new value at once.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("soundSW", soundSW);
        editor.apply();
    }

    public long getCurrentScoreID() {
        return currentScoreID;
    }

    public void setCurrentScoreID(long currentScoreID) {
        this.currentScoreID = currentScoreID;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("currentScoreID", currentScoreID);
        editor.apply();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("mode", mode);
        editor.apply();
    }

    public int getTrainingLevel() {
        return trainingLevel;
    }

    public void setTrainingLevel(int trainingLevel) {
        this.trainingLevel = trainingLevel;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("trainingLevel", trainingLevel);
        editor.apply();
    }

    public int getTestNumberMinus() {
        return testNumberMinus;
    }

    public void setTestNumberMinus(int testNumberMinus) {
        this.testNumberMinus = testNumberMinus;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("testNumberMinus", testNumberMinus);
        editor.apply();
    }

    /**
     * Any mode other than MODE_TRAINING uses the test counter divided by 4 with integer division,
     * so testNumberMinus 9 gives level 2.
     */
    public int getLevel() {
        if (mode == MODE_TRAINING) {
            return trainingLevel;
        } else {
            return testNumberMinus / 4;
        }
    }

    public long getFuel() {
        return fuel;
    }

    public void setFuel(long fuel) {
        this.fuel = fuel;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("fuel", fuel);
        editor.apply();
    }

    public long getFuelConsumption() {
        return fuelConsumption;
    }

    public void setFuelConsumption(long fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("fuelConsumption", fuelConsumption);
        editor.apply();
    }

    public int getAdsPerDay() {
        return adsPerDay;
    }

    public void setAdsPerDay(int adsPerDay) {
        this.adsPerDay = adsPerDay;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("adsPerDay", adsPerDay);
        editor.apply();
    }

    public long getDateLastAdMillis() {
        return dateLastAdMillis;
    }

    public void setDateLastAdMillis(long dateLastAdMillis) {
        this.dateLastAdMillis = dateLastAdMillis;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("dateLastAdMillis", dateLastAdMillis);
        editor.apply();
    }

    public boolean isSoundSW() {
        return soundSW;
    }

}
