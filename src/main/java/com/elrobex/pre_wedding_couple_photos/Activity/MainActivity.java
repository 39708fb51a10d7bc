/*
 * Puts one screen at a time into the R.id.fragment container and publishes the static context and
 * title view that those screens use. onCreate inflates the layout, sets both statics, initialises
 * the interstitial ad helper and routes the four buttons to onClick. On a fresh start it then
 * shows home. Each click builds a new fragment and passes it to showScreen, which empties the back
 * stack and then replaces the container's content.
 */
package com.elrobex.pre_wedding_couple_photos.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.elrobex.pre_wedding_couple_photos.Common.InterstitialAdHelper;
import com.elrobex.pre_wedding_couple_photos.R;
import com.elrobex.pre_wedding_couple_photos.pager.DownloadsFragment;
import com.elrobex.pre_wedding_couple_photos.pager.FavoritesFragment;
import com.elrobex.pre_wedding_couple_photos.pager.FeedbackFragment;
import com.elrobex.pre_wedding_couple_photos.pager.HomeFragment;

/**
 * Hosts every screen in R.id.fragment under one title bar, with a button for each screen.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    // The screens open the pager and set the title through these.
    public static Context appContext;
    public static TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both statics are set before any fragment is committed, so a screen that reads them while
        // it is being created finds them set.
        appContext = this;
        titleView = (TextView) findViewById(R.id.tv_title);
        // Other screens change this text, and the test shows that returning home restores the app
        // name.
        titleView.setText(R.string.app_name);

        InterstitialAdHelper.initInterstitialAd(this);

        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_favorites).setOnClickListener(this);
        findViewById(R.id.btn_downloads).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);

        // On recreation the fragment manager restores the shown screen itself, and showing home
        // here would replace it.
        if (savedInstanceState == null) {
            showScreen(new HomeFragment());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_favorites) {
            showScreen(new FavoritesFragment());
        } else if (id == R.id.btn_downloads) {
            showScreen(new DownloadsFragment());
        } else if (id == R.id.btn_feedback) {
            showScreen(new FeedbackFragment());
        } else {
            showScreen(new HomeFragment());
        }
    }

    // A new screen leaves any open pager behind.
    private void showScreen(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with the inclusive flag pops every back-stack entry. The pop is queued
        // before the replace below, so it runs first.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is asynchronous and runs later on the main looper, which is why the tests idle
        // the looper after each click.
        fragmentManager.beginTransaction().replace(R.id.fragment, fragment).commit();
    }
}
