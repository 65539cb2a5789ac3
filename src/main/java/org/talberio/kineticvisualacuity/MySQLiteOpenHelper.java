/*
 * Creates the SQLite file with a score table and a point table on first open, and rebuilds both
 * when the version number rises. onCreate delegates to createEntries, while onUpgrade drops both
 * tables through deleteEntries and then reruns onCreate, so every stored row is lost on upgrade.
 */
package org.talberio.kineticvisualacuity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteクラス（Cursorはidが必須）
 * （onCreate）ファイルはCreate処理対象となる
 * （onUpgrade）ファイルはUpgrade処理対象となる
 */
public class MySQLiteOpenHelper  extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "kva.db";
    /**
     * Raising this makes the framework call onUpgrade on existing files, which discards their
     * rows.
     */
    private static final int DATABASE_VERSION = 1;


    /**
     * コンストラクター
     * @param context コンテキスト
     */
    public MySQLiteOpenHelper(Context context) {
        // A null factory selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * SQLiteデータベース作成時に呼ばれる
     *
     * @param db SQLiteデータベース
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // In both tables, _id INTEGER PRIMARY KEY aliases the SQLite rowid and is assigned on
        // insert; point.scoreID refers to a score _id only by convention, since no foreign key is
        // declared.
        createEntries(db);
    }


    /**
     * OLDバージョンからNEWバージョンへUpgradeする際に呼ばれる
     *
     * @param db SQLiteデータベース
     * @param oldVersion oldバージョン
     * @param newVersion newバージョン
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping must come first, because CREATE TABLE without IF NOT EXISTS fails when the
        // table already exists.
        deleteEntries(db);
        onCreate(db);
    }


    /**
     * テーブルの作成（略なし）
     *
     * @param db SQLiteデータベース
     */
    public void createEntries(SQLiteDatabase db) {
        // スコア
        db.execSQL("CREATE TABLE " + "score" + " ("
                + "_id" + " INTEGER PRIMARY KEY" + ","
                + "score" + " INTEGER" + "," // スコア
                + "memo" + " TEXT" + "," // メモ
                + "dateCreated" + " TEXT" + "," // 作成日時
                + "dateModified" + " TEXT" + "," // 修正日時
                + "dateEnd" + " TEXT" + "," // 修正日時（表示用）
                + "str0" + " TEXT"              // 文字列
                + ")");
        // ポイント
        db.execSQL("CREATE TABLE " + "point" + " ("
                + "_id" + " INTEGER PRIMARY KEY" + ","
                + "scoreID" + " INTEGER" + "," // ScoreテーブルID
                + "point" + " INTEGER" + "," // 得点
                + "mark" + " TEXT" + "," // マーク
                + "number" + " INTEGER" + "," // 問題番号
                + "level" + " INTEGER" + "," // レベル
                + "answer" + " TEXT" + "," // 回答
                + "correctAnswer" + " TEXT" + "," // 正解
                + "dateCreated" + " TEXT" + "," // 作成日時
                + "str0" + " TEXT"              // 文字列
                + ")");
    }


    /**
     * テーブルの全削除
     *
     * @param db SQLiteデータベース
     */
    public void deleteEntries(SQLiteDatabase db) {
        // IF EXISTS lets this run on a file where either table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + "score");
        db.execSQL("DROP TABLE IF EXISTS " + "point");
    }


}
