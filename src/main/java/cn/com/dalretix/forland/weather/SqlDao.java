/*
 * Opens the writable SQLite database named Position through SQLiteDbOpenHelper and keeps it in a
 * static field that other classes use directly.
 */
package cn.com.dalretix.forland.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SqlDao {
    private String name = "Position";
    private int version = 1;
    private SQLiteDbOpenHelper openHelper;
    public static SQLiteDatabase db;

    public SqlDao(Context context) {

        openHelper = new SQLiteDbOpenHelper(context, name, null, version);
        // Each new SqlDao replaces the shared handle.
        db = openHelper.getWritableDatabase();
    }

    //关闭数据库
    public void closeDB() {
        db.close();
    }
}
