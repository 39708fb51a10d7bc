/*
 * Wraps the default SharedPreferences with typed getters and setters; reads fall back to 0, false
 * or a placeholder string when a key is missing. Lists are flattened into one joined string. JSON
 * lists go one step further and turn each object into text first, so getJsonList undoes
 * putJsonList through getStringList. Writes use apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class PrefsHelper {

    private String placeholder = "";

    private SharedPreferences preferences;

    public PrefsHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putInt(String key, int value) {
        requireKey(key);
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putString(String key, String value) {
        requireKey(key);
        requireValue(value);
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A missing key returns the placeholder field rather than null.
     */
    public String getString(String key) {
        return preferences.getString(key, placeholder);
    }

    // Lists are stored as one string, joined with a separator
    public void putStringList(String key, ArrayList<String> stringList) {
        requireKey(key);
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        // An item that itself contains the separator comes back split into several items.
        preferences.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
    }

    public ArrayList<String> getStringList(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, placeholder), "‚‗‚")));
    }

    public void putJsonList(String key, ArrayList<JSONObject> jsonObjects) {
        requireKey(key);
        ArrayList<String> stringList = new ArrayList<String>();
        for (JSONObject object : jsonObjects) {
            stringList.add(object.toString());
        }
        putStringList(key, stringList);

    }

    public ArrayList<JSONObject> getJsonList(String key) {
        ArrayList<String> stringList = getStringList(key);
        ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();

        // The try surrounds the whole loop, so one unparseable entry stops parsing and only the
        // objects read before it are returned.
        try {
            for (String text : stringList) {
                JSONObject json = new JSONObject(text);
                jsonList.add(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonList;
    }

    public void putBoolean(String key, boolean value) {
        requireKey(key);

        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Throws NullPointerException on a null key before any editor is opened; putString rejects a
     * null value the same way.
     */
    public void requireKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    public void requireValue(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
