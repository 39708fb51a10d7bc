package com.elrobex.pre_wedding_couple_photos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import photoserver.PhotoServer;

/** What the tests and the start example share: sample images, the photo server, waiting. */
public class TestSupport {

    /** Writes count solid-colour 240x320 PNGs, photo00.png, photo01.png, ... into folder. */
    public static File makeImages(File folder, int count) throws IOException {
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | (i * 0x3F1F7F + 0x2050A0) & 0xFFFFFF);
            try (OutputStream out = new FileOutputStream(new File(folder, String.format("photo%02d.png", i)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return folder;
    }

    /** The port of the app's common_url setting, where the photo server listens. */
    public static int serverPort() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.common_url)).getPort();
    }

    /** Starts the photo server on serverPort(). */
    public static PhotoServer startServer(File folder) throws IOException {
        return new PhotoServer(folder, serverPort());
    }

    /** The "id" of each object, in order. */
    public static List<String> ids(List<JSONObject> objects) {
        List<String> ids = new ArrayList<>();
        for (JSONObject object : objects) {
            ids.add(object.optString("id"));
        }
        return ids;
    }

    /** Whether view shows the drawable resource, compared as the app compares its icons. */
    public static boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState() == view.getResources().getDrawable(drawable, null).getConstantState();
    }

    /** Taps the grid cell at position once it is laid out, as the user does. */
    public static void tapCell(RecyclerView grid, int position) {
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
