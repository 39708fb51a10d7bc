/*
 * Checks the on-device stores under Robolectric: AppListDbHelper's table, PrefsHelper's lists,
 * JSON lists and scalars in the default shared preferences, and the FavoriteDbHelper that App
 * creates. Each test gets a fresh application, so every store starts empty.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import static com.elrobex.pre_wedding_couple_photos.TestSupport.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.model.AppItem;
import com.elrobex.pre_wedding_couple_photos.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * PrefsHelper over App.context writes to the default shared preferences, which some tests read
     * directly to see the stored form.
     */
    private final PrefsHelper prefs = new PrefsHelper(App.context);

    @Test
    public void appListKeepsARowPerInsertAndDropAndRecreateEmptiesIt() {
        AppListDbHelper apps = new AppListDbHelper(App.context);
        AppItem app = new AppItem("1", "com.example.one", "One", "icon.png", "http://localhost/one", "The first");
        apps.insertApp(app);
        // The same item twice gives two rows, because nothing deduplicates by id or package.
        apps.insertApp(app);
        apps.insertApp(new AppItem("2", "com.example.two", "Two", "", "", ""));
        assertEquals(3, DatabaseUtils.queryNumEntries(apps.getReadableDatabase(), "App_List"));
        // The filtered count shows that the duplicate rows keep their package name.
        assertEquals(2, DatabaseUtils.queryNumEntries(apps.getReadableDatabase(), "App_List", "package_name=?", new String[]{"com.example.one"}));

        // The table still exists after this and can be queried, now with zero rows.
        apps.dropAndRecreate();
        assertEquals(0, DatabaseUtils.queryNumEntries(apps.getReadableDatabase(), "App_List"));
    }

    @Test
    public void stringListsAreJoinedWithTheSeparator() {
        prefs.putStringList("list", new ArrayList<>(List.of("a", "b c", "")));
        // The three elements are joined by two separators with none after the last, so the empty
        // last element leaves the string ending right after a separator.
        assertEquals("a‚‗‚b c‚‗‚", PreferenceManager.getDefaultSharedPreferences(App.context).getString("list", null));
        // The split keeps the trailing empty element, so the list reads back with all three
        // entries.
        assertEquals(List.of("a", "b c", ""), prefs.getStringList("list"));

        // An element holding the separator comes back as two.
        prefs.putStringList("list", new ArrayList<>(List.of("x‚‗‚y")));
        assertEquals(List.of("x", "y"), prefs.getStringList("list"));
    }

    @Test
    public void jsonListsKeepTheObjectsBeforeTheFirstBadElement() throws Exception {
        ArrayList<JSONObject> objects = new ArrayList<>(List.of(new JSONObject().put("id", "1"), new JSONObject().put("id", "2")));
        // JSON objects are stored as their text in the same list format. That is why putStringList
        // with JSON text below stands in for them.
        prefs.putJsonList("json", objects);
        assertEquals(List.of("1", "2"), ids(prefs.getJsonList("json")));

        prefs.putStringList("json", new ArrayList<>(List.of("{\"id\":\"1\"}", "not json", "{\"id\":\"3\"}")));
        // Reading stops at the first element that fails to parse. "1" is kept, "not json" ends the
        // list, and the valid "3" after it is dropped.
        assertEquals(List.of("1"), ids(prefs.getJsonList("json")));
        // An unset key gives an empty list rather than null.
        assertTrue(prefs.getJsonList("unset").isEmpty());
    }

    @Test
    public void unsetKeysReadAsDefaultsAndNullsThrowBeforeAnyWrite() {
        // Unset keys read as 0, the empty string and false.
        assertEquals(0, prefs.getInt("unset"));
        assertEquals("", prefs.getString("unset"));
        assertFalse(prefs.getBoolean("unset"));

        // A null value or a null key throws NullPointerException, and the checks below show that
        // nothing was stored under "key".
        assertThrows(NullPointerException.class, () -> prefs.putString("key", null));
        assertThrows(NullPointerException.class, () -> prefs.putInt(null, 1));
        assertThrows(NullPointerException.class, () -> prefs.putBoolean(null, true));
        assertEquals("", prefs.getString("key"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(App.context).contains("key"));
    }

    @Test
    public void favouritesKeepCreateOrderAndRemoveDeletesEveryRowOfAnId() {
        // Uses the helper App created, the same instance the app itself uses.
        FavoriteDbHelper favorites = App.favoritesDb;
        assertTrue(favorites.getFavorites().isEmpty());
        favorites.insertFavorite(new FavoriteItem("b", "http://localhost/images/b.png", "http://localhost/thumbs/b.png"));
        favorites.insertFavorite(new FavoriteItem("a", "http://localhost/images/a.png", "http://localhost/thumbs/a.png"));
        favorites.insertFavorite(new FavoriteItem("b", "", ""));
        // getFavorites returns rows in insertion order and keeps duplicate ids.
        assertEquals(List.of("b", "a", "b"), ids(favorites.getFavorites()));
        assertEquals("http://localhost/thumbs/a.png", favorites.getFavorites().get(1).optString("thumb"));
        assertTrue(favorites.isFavorite("b"));
        assertFalse(favorites.isFavorite("c"));

        // The argument's URL and thumbnail are empty, yet both "b" rows go, because removal
        // matches the id only.
        favorites.removeFavorite(new FavoriteItem("b", "", ""));
        assertFalse(favorites.isFavorite("b"));
        assertEquals(List.of("a"), ids(favorites.getFavorites()));
    }
}
