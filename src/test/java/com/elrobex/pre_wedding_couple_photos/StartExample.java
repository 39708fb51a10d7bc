/*
 * Runs the whole app against PhotoServer, which serves seven generated PNGs. It waits until the
 * home grid has an adapter and every cached thumbnail sits in Fresco's bitmap memory cache. It
 * then prints the title, the screen, the grid's child count and each cached photo's id and
 * thumbnail, and saves a PNG of the window. The server is stopped and Fresco shut down even when a
 * step fails.
 */
package com.elrobex.pre_wedding_couple_photos;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrobex.pre_wedding_couple_photos.Activity.MainActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoserver.PhotoServer;

/**
 * Starts the app in Robolectric at phone size against the photo server replacement, on a few
 * sample images made here; prints what the first screen holds and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The server listens on the port in the app's common_url setting, so the app fetches from
        // it without any change.
        File folder = TestSupport.makeImages(Files.createTempDirectory("sample-photos").toFile(), 7);
        PhotoServer server = TestSupport.startServer(folder);
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            RecyclerView grid = activity.findViewById(R.id.listview);
            // waitFor keeps pumping the main looper and sleeping, because loading and decoding
            // finish on other threads.
            TestSupport.waitFor(() -> grid.getAdapter() != null && thumbnailsLoaded());

            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            System.out.println("Title : " + MainActivity.titleView.getText());
            System.out.println("Screen: " + screen.getClass().getSimpleName() + ", a grid of "
                    + grid.getChildCount() + " cells from " + App.context.getString(R.string.common_url));
            // total_data is the preference list in which the home screen caches its photos, as
            // HomeFragmentTest checks.
            for (JSONObject photo : App.preferences.getJsonList("total_data")) {
                System.out.println("  " + photo.getString("id") + "  " + photo.getString("thumb"));
            }

            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size after layout, so the picture covers the whole
            // window.
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            // The first draw starts the thumbnails' fade-in; the clock is paused, so move it on.
            window.draw(new Canvas(shot));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The second draw captures the thumbnails after the fade has run.
            window.draw(new Canvas(shot));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        } finally {
            // Stopping the server frees the common_url port for any later test.
            server.stop();
            Fresco.shutDown();
        }
    }

    private static boolean thumbnailsLoaded() {
        List<JSONObject> photos = App.preferences.getJsonList("total_data");
        for (JSONObject photo : photos) {
            if (!Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(photo.optString("thumb")))) {
                return false;
            }
        }
        // An empty list counts as not loaded, so the wait cannot end before the first page has
        // arrived.
        return !photos.isEmpty();
    }
}
