/*
 * Robolectric tests that drive the photo pager inside MainActivity and check what the user would
 * see and keep. Each test starts a local PhotoServer over five generated images in a temporary
 * folder, then opens the pager from the home grid or the downloads list and clicks its buttons.
 * The tests then check the icons, the stored preferences, the favourites database, the files in
 * the app's external-storage folder and the intents started. Downloads run off the main thread, so
 * tests poll with TestSupport.waitFor, while fragment transactions queued on the main looper are
 * run with idle(). servePart points one page at a second server that can stall or cut the body, to
 * test partial downloads.
 */
package com.elrobex.pre_wedding_couple_photos.pager;

import static com.elrobex.pre_wedding_couple_photos.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elrobex.pre_wedding_couple_photos.Activity.MainActivity;
import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.R;
import com.elrobex.pre_wedding_couple_photos.TestSupport;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photoserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerFragmentTest {

    /**
     * JUnit deletes this folder after each test, so each test starts with a fresh set of generated
     * images.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private PhotoServer server;
    private MainActivity activity;
    private File photos;
    /**
     * The folder the tests expect downloads in, named after the app; setUp only builds the path,
     * so tests that seed files call mkdirs themselves.
     */
    private File saved;
    /**
     * Set only by servePart and null otherwise, which is why tearDown checks it before stopping.
     */
    private HttpServer part;

    @Before
    public void setUp() throws Exception {
        // The tests below rely on the names this produces, photo00.png to photo04.png, in that
        // order.
        photos = TestSupport.makeImages(temp.newFolder(), 5);
        server = TestSupport.startServer(photos);
        saved = new File(Environment.getExternalStorageDirectory(), App.context.getString(R.string.app_name));
    }

    @After
    public void tearDown() {
        server.stop();
        if (part != null) {
            part.stop(0);
        }
        Fresco.shutDown();
    }

    // Points the pager's photo at position to a server that sends 1 KB, waits for go, then ends
    // the body with 1 KB more when complete is true, or else drops the connection.
    private void servePart(ImagePagerFragment pager, int position, CountDownLatch go, boolean complete) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the page's URL is built
        // below.
        part = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Without an executor, HttpServer runs handlers on its dispatcher thread, so a handler
        // blocked in go.await would stall the whole server.
        part.setExecutor(Executors.newCachedThreadPool());
        part.createContext("/", exchange -> {
            // A length of 0 makes the response chunked, so the client cannot know the full size
            // and only a missing final chunk shows the body was cut.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1024]);
            // Flushing sends the first 1 KB before the wait, so the app starts receiving and
            // writing the file while the latch is still closed.
            out.flush();
            try {
                go.await();
            } catch (InterruptedException e) {
                // A handler may only throw IOException, so the interruption is wrapped.
                throw new IOException(e);
            }
            if (!complete) {
                // An exception from the handler makes the server close the connection before the
                // last chunk, so the client sees a truncated body.
                throw new IOException("dropped");
            }
            out.write(new byte[1024]);
            // Closing writes the final chunk, which ends a 2 KB body normally.
            out.close();
        });
        part.start();
        // This edits the pager's live list, so it must run after the pager opens and before the
        // click; the tests expect the saved name part.png, the last path segment.
        pager.images.get(position).put("image", "http://localhost:" + part.getAddress().getPort() + "/images/part.png");
    }

    /**
     * Whatever fragment currently fills the main container, that is, the screen on show.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    // Taps the Home cell at position, as the user opens a photo.
    private ImagePagerFragment openFromHome(int position) {
        // A new activity per call; the test casts its first screen to HomeFragment.
        activity = Robolectric.setupActivity(MainActivity.class);
        HomeFragment home = (HomeFragment) screen();
        TestSupport.tapCell(home.recyclerView, position);
        return (ImagePagerFragment) screen();
    }

    /**
     * Reads the page from the ViewPager itself rather than from any field of the fragment.
     */
    private static int position(ImagePagerFragment pager) {
        return ((ViewPager) pager.getView().findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static String current(ImagePagerFragment pager) throws Exception {
        return pager.images.get(position(pager)).getString("id");
    }

    // Waits for the download and the watermark save that follows it.
    private void waitForSave(ImagePagerFragment pager) {
        // The icon turning to done marks the end of the download; the second wait covers the
        // dialog shown while the watermarked copy is written.
        TestSupport.waitFor(() -> shows(pager.downloadButton, R.drawable.ic_done));
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingAHomeCellStoresTheListAndOpensThePagerThere() throws Exception {
        ImagePagerFragment pager = openFromHome(2);
        // Opening a photo from Home is expected to save the whole grid list under this key.
        List<JSONObject> stored = App.preferences.getJsonList("array_list");
        assertEquals(5, stored.size());
        assertEquals("photo00.png", stored.get(0).getString("id"));
        assertEquals(2, position(pager));
        assertEquals(5, pager.adapter.getCount());
    }

    @Test
    public void nextAndPrevMoveAPageAndUpdateTheIconsAndTheAdCounter() throws Exception {
        saved.mkdirs();
        // photo03 is both on disk and a favourite while photo02 is neither, so the icons must flip
        // on each page change.
        new File(saved, "photo03.png").createNewFile();
        App.favoritesDb.insertFavorite(new com.elrobex.pre_wedding_couple_photos.model.FavoriteItem("photo03.png", "", ""));
        // Starting at 14, next gives 15 and the prev below is the 16th change, which resets the
        // count to 0.
        App.preferences.putInt("open_ad_next", 14);
        ImagePagerFragment pager = openFromHome(2);
        assertTrue(shows(pager.downloadButton, R.drawable.ic_download_pager));
        assertTrue(shows(pager.favButton, R.drawable.ic_fav_unfill));

        pager.nextButton.performClick();
        assertEquals("photo03.png", current(pager));
        assertTrue(shows(pager.downloadButton, R.drawable.ic_done));
        assertTrue(shows(pager.favButton, R.drawable.ic_fav_fill));
        assertEquals(15, App.preferences.getInt("open_ad_next"));

        // The 16th change asks for an interstitial and starts the count again.
        pager.prevButton.performClick();
        assertEquals("photo02.png", current(pager));
        assertTrue(shows(pager.downloadButton, R.drawable.ic_download_pager));
        assertTrue(shows(pager.favButton, R.drawable.ic_fav_unfill));
        assertEquals(0, App.preferences.getInt("open_ad_next"));
    }

    @Test
    public void theHeartAddsAndRemovesTheFavourite() {
        ImagePagerFragment pager = openFromHome(1);
        pager.favButton.performClick();
        assertTrue(App.favoritesDb.isFavorite("photo01.png"));
        // The thumb stored with the favourite is the server's thumbs/ URL for the same file name.
        assertTrue(App.favoritesDb.getFavorites().get(0).optString("thumb").endsWith("/thumbs/photo01.png"));
        assertTrue(shows(pager.favButton, R.drawable.ic_fav_fill));

        pager.favButton.performClick();
        assertFalse(App.favoritesDb.isFavorite("photo01.png"));
        assertTrue(shows(pager.favButton, R.drawable.ic_fav_unfill));
    }

    @Test
    public void downloadSavesAWatermarkedPng() throws Exception {
        ImagePagerFragment pager = openFromHome(4);
        pager.downloadButton.performClick();
        // The progress layout is expected at once, before any background work has finished.
        assertTrue(pager.progressLayout.isShown());
        waitForSave(pager);

        Bitmap source = BitmapFactory.decodeFile(new File(photos, "photo04.png").getPath());
        Bitmap result = BitmapFactory.decodeFile(new File(saved, "photo04.png").getPath());
        assertEquals(source.getWidth(), result.getWidth());
        assertEquals(source.getHeight(), result.getHeight());
        // The logo, 180x130, sits 30 px in from the right and bottom edges.
        assertEquals(0xFFFFFFFF, result.getPixel(source.getWidth() - 31, source.getHeight() - 31));
        // With a 180x130 logo 30 px from the edges of a W x H image, it covers x from W-210 to
        // W-31 and y from H-160 to H-31; these two probes sit just inside its bottom-right and
        // top-left corners.
        assertEquals(0xFFFFFFFF, result.getPixel(source.getWidth() - 209, source.getHeight() - 159));
        // (5, 5) lies far from the logo and (W-20, H-20) lies inside the 30 px margin, so both
        // must keep the source colour.
        assertEquals(source.getPixel(5, 5), result.getPixel(5, 5));
        assertEquals(source.getPixel(source.getWidth() - 20, source.getHeight() - 20), result.getPixel(source.getWidth() - 20, source.getHeight() - 20));
        assertFalse(pager.progressLayout.isShown());
        assertTrue(shows(pager.downloadButton, R.drawable.ic_done));
    }

    @Test
    public void shareDownloadsFirstThenSendsAProviderUriThroughAChooser() {
        ImagePagerFragment pager = openFromHome(0);
        pager.shareButton.performClick();
        waitForSave(pager);
        // getNextStartedActivity removes and returns the oldest started intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared photo is expected as a content URI under the app's provider authority, not as
        // a file path.
        assertEquals("com.elrobex.pre_wedding_couple_photos.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/photo00.png"));
        assertTrue(new File(saved, "photo00.png").exists());
    }

    @Test
    public void whatsappShareGoesToItsPackageOrToastsWhenItIsMissing() throws Exception {
        // With this flag, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the first click meets a missing target package.
        shadowOf((Application) App.context).checkActivities(true);
        ImagePagerFragment pager = openFromHome(3);
        pager.whatsappButton.performClick();
        waitForSave(pager);
        assertEquals("Whatsapp not installed.", ShadowToast.getTextOfLatestToast());
        // On the missing package the app is expected to show the toast and start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // Registering the component together with an ACTION_SEND image filter makes the send
        // intent resolve for the second click.
        shadowOf(App.context.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(App.context.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        // The photo was saved by the first click, and the test expects the intent at once, with no
        // wait for a download.
        pager.whatsappButton.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("com.elrobex.pre_wedding_couple_photos.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void aDownloadCutOffMidwayKeepsNoFileAndSharesNothing() throws Exception {
        ImagePagerFragment pager = openFromHome(1);
        // A latch with count 0 opens at once, so the connection drops right after the first 1 KB.
        servePart(pager, 1, new CountDownLatch(0), false);
        pager.shareButton.performClick();
        // A failed download never shows the done icon, so the test only waits for the progress
        // layout to hide.
        TestSupport.waitFor(() -> !pager.progressLayout.isShown());
        assertFalse(new File(saved, "part.png").exists());
        assertTrue(shows(pager.downloadButton, R.drawable.ic_download_pager));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingThePagerWhileADownloadRunsKeepsNoUnmarkedFile() throws Exception {
        // This latch keeps the response open after the first 1 KB until the test releases it.
        CountDownLatch go = new CountDownLatch(1);
        ImagePagerFragment pager = openFromHome(1);
        servePart(pager, 1, go, true);
        pager.downloadButton.performClick();
        File file = new File(saved, "part.png");
        // The file appears as soon as the app starts writing the partial body.
        TestSupport.waitFor(file::exists);
        activity.onBackPressed();
        // Idling runs the queued back-stack pop, so the next check sees the Home screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof HomeFragment);
        // The body now completes after the pager is gone, and the test expects the app to remove
        // the file rather than keep a copy without a watermark.
        go.countDown();
        TestSupport.waitFor(() -> !file.exists());
    }

    @Test
    public void deleteInDownloadsRemovesTheFileAndThePageAndTheLastGoesBack() throws Exception {
        saved.mkdirs();
        // Empty files are enough here, since these tests only delete them and never decode them.
        new File(saved, "a.png").createNewFile();
        new File(saved, "b.png").createNewFile();
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadsFragment downloads = (DownloadsFragment) screen();
        TestSupport.tapCell(downloads.recyclerView, 0);
        ImagePagerFragment pager = (ImagePagerFragment) screen();

        // The name is read from the first page instead of being assumed, because the test does not
        // rely on the order of the two files.
        String first = new File(pager.images.get(0).getString("image")).getName();
        pager.deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(saved, first).exists());
        assertEquals(1, pager.adapter.getCount());
        // Deleting the last page is expected to empty the folder and return to the downloads list.
        pager.deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, saved.list().length);
        assertTrue(screen() instanceof DownloadsFragment);
    }
}
