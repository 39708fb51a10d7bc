/*
 * Robolectric tests for the favourites, downloads and feedback screens that MainActivity's buttons
 * open. open builds a fresh activity, clicks one button and idles the main looper so the fragment
 * transaction has run before screen reads the container. Favourites are seeded straight into
 * App.favoritesDb and downloads as empty files in the app-named external-storage folder. The tests
 * then check the list contents, the empty state and how the pager behaves when opened from each
 * list. The feedback test checks the email intent and the toast for an empty field.
 */
package com.elrobex.pre_wedding_couple_photos.pager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elrobex.pre_wedding_couple_photos.Activity.MainActivity;
import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.R;
import com.elrobex.pre_wedding_couple_photos.TestSupport;
import com.elrobex.pre_wedding_couple_photos.model.FavoriteItem;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private MainActivity activity;

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    /**
     * Each call builds a new activity, so a screen opened again reloads its data; the second open
     * of favourites sees the rows inserted after the first.
     */
    private Fragment open(int button) {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void favouritesShowTheRowsAndTheHeartRemovesThemFromThePagerUntilItGoesBack() {
        // With no favourites the empty view shows and the list is hidden.
        FavoritesFragment empty = (FavoritesFragment) open(R.id.btn_favorites);
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, empty.recyclerView.getVisibility());

        App.favoritesDb.insertFavorite(new FavoriteItem("f1", "http://localhost/images/f1.png", "http://localhost/thumbs/f1.png"));
        App.favoritesDb.insertFavorite(new FavoriteItem("f2", "http://localhost/images/f2.png", "http://localhost/thumbs/f2.png"));
        FavoritesFragment favourites = (FavoritesFragment) open(R.id.btn_favorites);
        assertEquals(2, favourites.adapter.getItemCount());
        assertEquals("f1", favourites.favorites.get(0).optString("id"));
        // Tapping a row opens the pager over the favourites list, so each page starts as a
        // favourite.
        TestSupport.tapCell(favourites.recyclerView, 0);

        ImagePagerFragment pager = (ImagePagerFragment) screen();
        assertTrue(TestSupport.shows(pager.favButton, R.drawable.ic_fav_fill));
        // Unfavouriting from this pager drops the page too: the count goes from 2 to 1 and f2
        // moves to index 0.
        pager.favButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.favoritesDb.isFavorite("f1"));
        assertEquals(1, pager.adapter.getCount());
        assertEquals("f2", pager.images.get(0).optString("id"));

        // Removing the last favourite is expected to return to a favourites screen that shows its
        // empty state.
        pager.favButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FavoritesFragment back = (FavoritesFragment) screen();
        assertTrue(App.favoritesDb.getFavorites().isEmpty());
        assertEquals(0, back.adapter.getItemCount());
        assertEquals(View.VISIBLE, back.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void downloadsListTheSavedFilesAndOpenThemInDownloadsMode() throws Exception {
        // The same folder that ImagePagerFragmentTest checks for downloads.
        File saved = new File(Environment.getExternalStorageDirectory(), App.context.getString(R.string.app_name));
        saved.mkdirs();
        new File(saved, "a.png").createNewFile();
        new File(saved, "b.png").createNewFile();
        DownloadsFragment downloads = (DownloadsFragment) open(R.id.btn_downloads);
        List<String> names = new ArrayList<>();
        // photos is read as a static field of DownloadsFragment; the names are sorted before the
        // check because the listing order is not asserted.
        for (int i = 0; i < DownloadsFragment.photos.size(); i++) {
            names.add(DownloadsFragment.photos.get(i).getFileName());
        }
        names.sort(null);
        assertEquals(List.of("a.png", "b.png"), names);
        assertEquals(2, downloads.adapter.getItemCount());

        TestSupport.tapCell(downloads.recyclerView, 1);
        ImagePagerFragment pager = (ImagePagerFragment) screen();
        // The pager is expected to use the same order as the list, so page 1 holds the file of row
        // 1.
        assertEquals(DownloadsFragment.photos.get(1).getFileURL(), pager.images.get(1).optString("image"));
        // Opened from downloads, the pager swaps the download button for delete and disables the
        // heart.
        assertEquals(View.GONE, pager.downloadButton.getVisibility());
        assertEquals(View.VISIBLE, pager.deleteButton.getVisibility());
        assertFalse(pager.favButton.isEnabled());
    }

    @Test
    public void feedbackSendsSubjectAndMessageOrToastsOnAnEmptyField() {
        FeedbackFragment feedback = (FeedbackFragment) open(R.id.btn_feedback);
        // Only the subject is filled in, so the click must show the toast and start no intent.
        feedback.subjectInput.setText("Hello");
        feedback.sendButton.performClick();
        assertEquals("Please Enter Feeback Message ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        feedback.messageInput.setText("Nice photos");
        feedback.sendButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The send intent carries the mail MIME type, with the address, subject and message as
        // extras.
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"feedback@app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nice photos", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
