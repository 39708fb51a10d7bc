/*
 * Builds the process-wide helpers in onCreate and publishes them through static fields, so other
 * classes reach the context, preferences, connectivity check and favourites database without a
 * Context argument.
 */
package com.elrobex.pre_wedding_couple_photos;

import android.app.Application;
import android.content.Context;

import com.elrobex.pre_wedding_couple_photos.Common.ConnectionDetector;
import com.elrobex.pre_wedding_couple_photos.Common.FavoriteDbHelper;
import com.elrobex.pre_wedding_couple_photos.Common.PrefsHelper;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Holds the app-wide helpers. The server settings are copied into preferences here, before
 * CommonUtil first reads them.
 */
public class App extends Application {

    public static Context context;
    public static PrefsHelper preferences;
    public static ConnectionDetector connectionDetector;
    public static FavoriteDbHelper favoritesDb;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        preferences = new PrefsHelper(this);
        // Both server settings are overwritten from resources on every start.
        preferences.putString("common_url", getString(R.string.common_url));
        preferences.putString("common_url_app_ad", getString(R.string.common_url_app_ad));
        connectionDetector = new ConnectionDetector(this);
        favoritesDb = new FavoriteDbHelper(this);
        // TestApp shuts Fresco down and initialises it again right after this call.
        Fresco.initialize(this);
    }
}
