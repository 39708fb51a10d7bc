/*
 * Starts MainActivity under Robolectric and checks that it opens on home with the app name as
 * title, then that each button swaps in its own fragment and title. Fresco is shut down after each
 * test so that the next test's App can initialise it again.
 */
package com.elrobex.pre_wedding_couple_photos.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrobex.pre_wedding_couple_photos.R;
import com.elrobex.pre_wedding_couple_photos.pager.DownloadsFragment;
import com.elrobex.pre_wedding_couple_photos.pager.FavoritesFragment;
import com.elrobex.pre_wedding_couple_photos.pager.FeedbackFragment;
import com.elrobex.pre_wedding_couple_photos.pager.HomeFragment;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    @Test
    public void startsOnHomeAndEachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Fragment commits wait on the main looper, and idling runs them before the container is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        String appName = activity.getString(R.string.app_name);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeFragment);
        assertEquals(appName, MainActivity.titleView.getText().toString());

        // Each row holds a button id, the fragment class expected and the title expected. Home
        // comes last, so leaving another screen must restore the app name.
        Object[][] screens = {
                {R.id.btn_favorites, FavoritesFragment.class, "My Favorite"},
                {R.id.btn_downloads, DownloadsFragment.class, "My Download"},
                {R.id.btn_feedback, FeedbackFragment.class, "Feedback"},
                {R.id.btn_home, HomeFragment.class, appName}};
        for (Object[] screen : screens) {
            activity.findViewById((Integer) screen[0]).performClick();
            // Idles again because showScreen commits asynchronously.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen[1], activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass());
            assertEquals(screen[2], MainActivity.titleView.getText().toString());
        }
    }
}
