/*
 * Stores favorite images in a local SQLite table of id, image URL and thumbnail rows. Writes go
 * through the shared database field: insertFavorite and removeFavorite reopen it, change rows and
 * close it again. isFavorite and getFavorites fetch their own handle from the helper. Rows have no
 * key, so the same id can be stored more than once; isFavorite is true for any match, and
 * removeFavorite deletes every row with that id.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrobex.pre_wedding_couple_photos.model.FavoriteItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoriteDbHelper extends SQLiteOpenHelper {

    /**
     * Field initializers run after the superclass constructor, so the database is opened as soon
     * as the helper is built.
     */
    private SQLiteDatabase database = this.getWritableDatabase();
    Context context;

    public FavoriteDbHelper(Context context) {
        super(context, "Image_Favorite_Prewedding", null, 1);
        this.context = context;
    }

    /**
     * Swallows SQLException, so if opening fails the previous handle stays in place.
     */
    public void reopen() {
        try {
            database = this.getWritableDatabase();
        } catch (SQLException sqle) {
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE ImagePrewedding("
                + "id TEXT," + "image TEXT," + "thumb TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS ImagePrewedding");
        onCreate(database);
    }

    public void insertFavorite(FavoriteItem item) {
        reopen();
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("image", item.getUrl());
        values.put("thumb", item.getThumb());

        database.insert("ImagePrewedding", null, values);

        close();
    }

    public boolean isFavorite(String itemId) {

        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT * FROM ImagePrewedding where id=?";

        // Binds the id as a query argument instead of splicing it into the SQL.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(itemId)}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) cursor.close();
            return false;
        }
    }

    public ArrayList<JSONObject> getFavorites() {

        ArrayList<JSONObject> favorites = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM ImagePrewedding";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                JSONObject json = new JSONObject();
                try {
                    // Columns are read by position 0 to 2, which follows the id, image, thumb
                    // order in onCreate.
                    json.put("id", c.getString(0));
                    json.put("image", c.getString(1));
                    json.put("thumb", c.getString(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                favorites.add(json);
                c.moveToNext();
            }
            c.close();
        }
        return favorites;
    }

    public void removeFavorite(FavoriteItem item) {
        reopen();
        String[] whereArgs = {String.valueOf(item.getId())};
        database.delete("ImagePrewedding", "id = ?", whereArgs);
        close();
    }

    /**
     * Closes only the handle held in the field, without calling the superclass close.
     */
    @Override
    public void close() {
        database.close();
    }
}
