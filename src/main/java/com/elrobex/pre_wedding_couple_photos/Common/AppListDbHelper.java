/*
 * Keeps a local SQLite table of app entries: insertApp maps an AppItem's six getters onto the six
 * TEXT columns that onCreate creates. dropAndRecreate, or a change of schema version, empties the
 * table by dropping and rebuilding it. The table has no key, so inserting the same item twice
 * stores two rows.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrobex.pre_wedding_couple_photos.model.AppItem;

public class AppListDbHelper extends SQLiteOpenHelper {

    public AppListDbHelper(Context context) {
        super(context, "APP_DATA", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE App_List("
                + "id TEXT, " + "package_name TEXT, "
                + "app_name TEXT, " + "app_icon TEXT, " + "app_url TEXT, "
                + "app_des TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS App_List");
        onCreate(db);
    }

    public void insertApp(AppItem app) {

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", app.getId());
        values.put("package_name", app.getPackage_name());
        values.put("app_name", app.getApp_name());
        values.put("app_icon", app.getApp_icon());
        values.put("app_url", app.getApp_url());
        values.put("app_des", app.getApp_des());

        database.insert("App_List", null, values);

        // Closes the database after every insert, so each call opens it again through
        // getWritableDatabase.
        database.close();
    }

    /**
     * Leaves the database open after rebuilding the empty table.
     */
    public void dropAndRecreate() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS App_List");
        onCreate(database);
    }
}
