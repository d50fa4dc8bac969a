/*
 * Creates the PositionName table with a single name column when the database is first opened. The
 * caller chooses the file name and version.
 */
package cn.com.dalretix.forland.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the city names WeatherPositionActivity searches: table PositionName with the single
 * column name.
 */
public class SQLiteDbOpenHelper extends SQLiteOpenHelper {

    public SQLiteDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this statement harmless if the table is already in the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS PositionName(name TEXT)");
    }

    /**
     * Left empty, so raising the version keeps the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
