/*
 * Holds app-wide static settings and helpers: display strings, the mode flags that tell the pager
 * which screen opened it, and server URLs built once from stored preferences when the class loads.
 * getColumnCount sizes grids from the screen width, and toJsonList turns media files into JSON
 * objects.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import android.content.Context;
import android.util.DisplayMetrics;

import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonUtil {

    public static boolean debugMode = true;

    public static String appName = "Funny Acme Stiker";

    public static String noInternetMessage = "No Internet Connection";
    public static String imageErrorMessage = "Image Error";

    // Which screen opened the pager; ImagePagerFragment shows that screen's controls.
    public static boolean homeMode;
    public static boolean favoritesMode;
    public static boolean downloadsMode;

    /**
     * These initializers run once at class load, so a later change to the stored base URLs does
     * not update dataListUrl or appListUrl.
     */
    public static PrefsHelper prefs = new PrefsHelper(App.context);
    public static String commonUrl = prefs.getString("common_url");
    public static String commonUrlAppAd = App.preferences.getString("common_url_app_ad");

    public static String dataListUrl = commonUrl + "data_list.php";
    public static String appListUrl = commonUrlAppAd + "app.php";

    public static int getColumnCount(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        float scrWidth = displaymetrics.widthPixels;
        float density = displaymetrics.density;
        float dp = scrWidth / density;
        // Divides the width in dp by 110 and drops the fraction; for example 1080 px at density 3
        // is 360 dp, which gives 3 columns, and widths under 110 dp give 0.
        int columnCount = (int) (dp / 110);
        return columnCount;
    }

    public static ArrayList<JSONObject> toJsonList(List<MediaFile> files) {

        ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();

        for (int i = 0; i < files.size(); i++) {

            MediaFile mediaFile = files.get(i);
            JSONObject jsonObject = new JSONObject();

            try {
                // Each object's id is a fixed value rather than anything taken from the media
                // file.
                jsonObject.put("id", "");
                jsonObject.put("image", mediaFile.getFile());
                jsonObject.put("fileURL", mediaFile.getFileURL());
                jsonObject.put("fileName", mediaFile.getFileName());

            } catch (Exception e) {
                e.printStackTrace();
            }

            jsonList.add(jsonObject);
        }

        return jsonList;
    }
}
