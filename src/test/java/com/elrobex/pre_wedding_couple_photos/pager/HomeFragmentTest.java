/*
 * Drives HomeFragment against a PhotoServer of 25 generated images, reading the fragment's fields
 * directly. The tests check that the first page of 20 is cached in total_data and that a second
 * start is served from that cache without a request. Scrolling to the end must fetch the last 5
 * and drop the spinner row, and reopened home must page on without repeats. UTF-8 ids beyond ASCII
 * must pass through both pages, and offline must show a retry that loads once online. The server
 * counts list requests.
 */
package com.elrobex.pre_wedding_couple_photos.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.elrobex.pre_wedding_couple_photos.TestSupport.ids;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrobex.pre_wedding_couple_photos.Activity.MainActivity;
import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.R;
import com.elrobex.pre_wedding_couple_photos.TestSupport;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private PhotoServer server;

    @Before
    public void setUp() throws Exception {
        // With 25 files, the server's pages are 20 photos and then 5, and each photo's id is its
        // file name.
        server = TestSupport.startServer(TestSupport.makeImages(temp.newFolder(), 25));
    }

    @After
    public void tearDown() {
        server.stop();
        // Fresco is shut down so that the next test's App can initialise it afresh.
        Fresco.shutDown();
    }

    /**
     * Returns the fragment that MainActivity placed in the container on a fresh start.
     */
    private static HomeFragment startHome() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    // Scrolls the grid to its last row, as the user does, and lets the scroll settle.
    private static void scrollToEnd(HomeFragment home) {
        // smoothScrollToPosition animates, and 2 s of looper time let it settle so that the last
        // row, the spinner, is bound.
        home.recyclerView.smoothScrollToPosition(home.gridAdapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * from is inclusive and to is exclusive, for example files(0, 20) is photo00.png to
     * photo19.png.
     */
    private static List<String> files(int from, int to) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < to; i++) {
            names.add(String.format("photo%02d.png", i));
        }
        return names;
    }

    @Test
    public void firstLoadFillsTheGridAndCachesItThenASecondStartUsesTheCache() {
        HomeFragment home = startHome();
        TestSupport.waitFor(() -> home.gridAdapter != null);
        assertEquals(files(0, 20), ids(home.photos));
        // The cache holds the same 20 photos in the same order as the grid.
        assertEquals(files(0, 20), ids(App.preferences.getJsonList("total_data")));
        // 20 photos and the spinner row, as the server says there is more.
        assertEquals(21, home.gridAdapter.getItemCount());
        // Position 20, just past the photos, is the spinner row.
        assertEquals(HomeFragment.PhotoAdapter.VIEW_TYPE_LOAD_MORE, home.gridAdapter.getItemViewType(20));
        assertEquals(1, server.listRequests());

        // A second activity in the same process finds total_data already filled. Its photos are
        // there without waiting, and the request count stays at 1.
        HomeFragment second = startHome();
        assertEquals(files(0, 20), ids(second.photos));
        assertEquals(21, second.gridAdapter.getItemCount());
        assertEquals(1, server.listRequests());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageUntilTheEnd() {
        HomeFragment home = startHome();
        TestSupport.waitFor(() -> home.gridAdapter != null);
        scrollToEnd(home);
        // 25 = 20 from the first page + 5 from the second.
        TestSupport.waitFor(() -> home.photos.size() == 25);
        assertEquals(files(0, 25), ids(home.photos));
        assertEquals(files(0, 25), ids(App.preferences.getJsonList("total_data")));
        // nextPage -1 marks that the server has no more pages.
        assertEquals(-1, home.nextPage);
        // The last page is in: the spinner row is gone.
        assertEquals(25, home.gridAdapter.getItemCount());
        // One request per page, with nothing repeated.
        assertEquals(2, server.listRequests());
    }

    @Test
    public void homeOpenedAgainFromTheCachePagesOnWithoutRepeatingPhotos() {
        HomeFragment home = startHome();
        TestSupport.waitFor(() -> home.gridAdapter != null);
        scrollToEnd(home);
        TestSupport.waitFor(() -> home.nextPage == -1);

        MainActivity activity = (MainActivity) MainActivity.appContext;
        // Clicking home builds a new HomeFragment, which starts from the 25 cached photos.
        activity.findViewById(R.id.btn_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment again = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        scrollToEnd(again);
        // The reopened fragment makes a third request. Waiting for loading to be false as well
        // lets that response be handled before the checks.
        TestSupport.waitFor(() -> server.listRequests() == 3 && !again.loading);
        // The photos still number 25 with no repeats, although a page was fetched again.
        assertEquals(files(0, 25), ids(again.photos));
        assertEquals(files(0, 25), ids(App.preferences.getJsonList("total_data")));
        assertEquals(25, again.gridAdapter.getItemCount());
    }

    @Test
    public void textBeyondAsciiComesThroughTheFirstPageAndTheNextIntact() throws Exception {
        // A server of two pages, 20 photos and then one, whose ids are UTF-8 text beyond ASCII.
        server.stop();
        // Bound to the port of common_url after PhotoServer has stopped and freed it, so the app
        // reaches this handler instead.
        HttpServer pages = HttpServer.create(new InetSocketAddress("localhost", TestSupport.serverPort()), 0);
        pages.createContext("/data_list.php", exchange -> {
            // Pages are told apart by "start=20" in the UTF-8 request body, and any other body
            // gets the first page.
            boolean first = !new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("start=20");
            JSONArray result = new JSONArray();
            for (int i = 0; i < (first ? 20 : 1); i++) {
                result.put(new JSONObject(Map.of("id", first ? "Caf\u00e9 \u00e0 deux " + i : "S\u00fc\u00df \u2764", "image", "", "thumb", "")));
            }
            // end carries 20 on the first page and -1 on the last, and the body is encoded as
            // UTF-8 bytes.
            byte[] body = new JSONObject(Map.of("status", true, "response", new JSONObject(Map.of("result", result, "end", first ? 20 : -1))))
                    .toString().getBytes(StandardCharsets.UTF_8);
            // The length is taken in bytes, not characters, because each accented letter needs two
            // bytes and the heart needs three.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        try {
            HomeFragment home = startHome();
            TestSupport.waitFor(() -> home.gridAdapter != null);
            assertEquals("Caf\u00e9 \u00e0 deux 0", ids(home.photos).get(0));
            scrollToEnd(home);
            TestSupport.waitFor(() -> home.nextPage == -1);
            // Index 20 is the single photo of the second page.
            assertEquals("S\u00fc\u00df \u2764", ids(App.preferences.getJsonList("total_data")).get(20));
        } finally {
            pages.stop(0);
        }
    }

    @Test
    public void offlineShowsRetryWhichLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes ConnectionDetector report offline, and the real one is kept
        // so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeFragment home = startHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.noInternetLayout.getVisibility());
        assertEquals(View.GONE, home.bottomView.getVisibility());
        // No adapter is built while offline.
        assertNull(home.gridAdapter);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry checks the connection again and, now online, loads the first page.
        home.retryButton.performClick();
        TestSupport.waitFor(() -> home.gridAdapter != null);
        assertEquals(View.GONE, home.noInternetLayout.getVisibility());
        assertEquals(View.VISIBLE, home.bottomView.getVisibility());
        assertEquals(files(0, 20), ids(home.photos));
        assertNotNull(((RecyclerView) home.recyclerView).getAdapter());
    }
}
