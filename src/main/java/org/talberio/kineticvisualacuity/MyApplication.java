/*
 * Opens the writable database once, when the process starts, and wraps it in the Data object that
 * activities read through this application. If opening throws, the error is printed and data stays
 * null.
 */
package org.talberio.kineticvisualacuity;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class MyApplication extends Application {

    private SQLiteDatabase db;
    public MySQLiteOpenHelper mySQLiteOpenHelper;
    public Data data;

    @Override
    public void onCreate() {
        super.onCreate();

        if (mySQLiteOpenHelper == null) mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext());
        if (db == null) {
            try {
                db = mySQLiteOpenHelper.getWritableDatabase();
                data = new Data(db, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
