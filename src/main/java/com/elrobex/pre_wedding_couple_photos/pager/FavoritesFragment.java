/*
 * Shows the stored favorites as a grid and opens a tapped one in ImagePagerFragment. onCreateView
 * builds the RecyclerView and a FavoriteAdapter over the favorites list. loadFavorites then copies
 * App.favoritesDb into that list and refreshes the adapter, and onResume requests a banner for
 * bannerContainer. A tap saves the list to App.preferences and goes through openPagerWithAd and
 * openPager, which mark favorites mode in CommonUtil and swap the pager into R.id.fragment.
 */
package com.elrobex.pre_wedding_couple_photos.pager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elrobex.pre_wedding_couple_photos.Activity.MainActivity;
import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.Common.CommonUtil;
import com.elrobex.pre_wedding_couple_photos.Common.InterstitialAdHelper;
import com.elrobex.pre_wedding_couple_photos.Common.RecyclerViewEmptySupport;
import com.elrobex.pre_wedding_couple_photos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of favorites read from App.favoritesDb. Each item is a JSONObject whose "thumb" value is
 * used as the image URI.
 */
public class FavoritesFragment extends Fragment {

    RecyclerViewEmptySupport recyclerView;
    FavoriteAdapter adapter;
    LinearLayout bannerContainer;
    /**
     * Created once in the constructor and never reassigned here, so the adapter and loadFavorites
     * always work on the same ArrayList.
     */
    List<JSONObject> favorites;

    public FavoritesFragment() {
        favorites = new ArrayList<>();
    }

    // Shows a ready interstitial first and opens the pager from its callbacks
    public static void openPagerWithAd(final int position) {
        // A loaded interstitial is shown, and the pager opens from onAdClosed or onAdFailedToLoad,
        // each of which also requests the next interstitial. With no loaded ad, a load starts for
        // a later tap and the pager opens at once.
        if (InterstitialAdHelper.interstitialAd != null && InterstitialAdHelper.interstitialAd.isLoaded()) {
            InterstitialAdHelper.interstitialAd.show();
            InterstitialAdHelper.interstitialAd
                    .setAdListener(new AdListener() {
                        public void onAdLoaded() {
                        }

                        public void onAdFailedToLoad(int i) {
                            InterstitialAdHelper.loadAd();
                            openPager(position);
                        }

                        public void onAdOpened() {
                        }

                        public void onAdClosed() {
                            InterstitialAdHelper.loadAd();
                            openPager(position);
                        }

                        public void onAdLeftApplication() {
                        }
                    });
        } else {
            InterstitialAdHelper.loadAd();
            openPager(position);
        }
    }

    /**
     * The pager opens only while connected. Offline, a toast with CommonUtil.noInternetMessage
     * appears and the grid stays.
     */
    public static void openPager(int position) {
        if (App.connectionDetector.isConnectingToInternet()) {
            try {
                // This is the reverse of DownloadsFragment.openPager, which sets downloadsMode true
                // and favoritesMode false. Keep each caller's pattern as it is.
                CommonUtil.downloadsMode = false;
                CommonUtil.homeMode = false;
                CommonUtil.favoritesMode = true;
                // The cast needs MainActivity.appContext to be the running MainActivity; any
                // failure here is only printed. The pager replaces R.id.fragment and goes on the
                // back stack under "Image_Pager_Fragment", so Back returns to this grid.
                ImagePagerFragment pagerFragment = new ImagePagerFragment();
                Bundle args = new Bundle();
                // This is the adapter position captured when the tapped cell was bound.
                args.putInt("position", position);
                pagerFragment.setArguments(args);
                ((MainActivity) MainActivity.appContext).getSupportFragmentManager().beginTransaction().replace(R.id.fragment, pagerFragment, "Image_Pager_Fragment").addToBackStack("Image_Pager_Fragment").commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(MainActivity.appContext, CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This uses bannerContainer, which is only assigned at the end of onCreateView(...).
     */
    public void onResume() {
        super.onResume();
        try {
            if (App.connectionDetector.isConnectingToInternet()) {
                final AdView ad = new AdView(getActivity());
                ad.setAdSize(AdSize.BANNER);
                ad.setAdUnitId(getResources().getString(R.string.admob_banner_list));
                ad.loadAd(new AdRequest.Builder().build());
                // INVISIBLE keeps the banner's space reserved until it loads.
                bannerContainer.setVisibility(View.INVISIBLE);
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Removing old views first keeps at most one banner in the container
                        // across repeated resumes.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(ad);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            } else {
                // Offline, no banner is requested and the hidden container still keeps its space.
                bannerContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.listview);
        int col = CommonUtil.getColumnCount(getActivity().getApplicationContext());
        GridLayoutManager glm = new GridLayoutManager(App.context.getApplicationContext(), col, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(glm);
        recyclerView.setEmptyView(view.findViewById(R.id.empty));
        // The adapter must exist before loadFavorites below, because loadFavorites calls
        // adapter.notifyDataSetChanged().
        adapter = new FavoriteAdapter(getActivity(), R.layout.listitem_grid_child, favorites);
        recyclerView.setAdapter(adapter);
        loadFavorites();
        // onResume runs after onCreateView and depends on this assignment.
        this.bannerContainer = (LinearLayout) view.findViewById(R.id.google_banner_ad);
        return view;
    }

    public void loadFavorites() {
        favorites.clear();
        // This copies App.favoritesDb as it is now. Later changes appear only after loadFavorites
        // runs again.
        favorites.addAll(App.favoritesDb.getFavorites());
        adapter.notifyDataSetChanged();
        MainActivity.titleView.setText("My Favorite");
    }

    /**
     * Binds the shared favorites list directly, not a copy, so refills done by loadFavorites show
     * after notifyDataSetChanged.
     */
    public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

        List<JSONObject> items;
        Context context;

        public FavoriteAdapter(Context context, int resource, List<JSONObject> objects) {
            this.context = context;
            this.items = objects;
        }

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final FavoriteViewHolder holder;

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_grid_child, parent, false);
            holder = new FavoriteViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(FavoriteViewHolder holder, final int position) {

            final JSONObject item = items.get(position);
            try {
                // The "thumb" string is parsed as a URI and loaded with progressive rendering. If
                // the key is missing, getString throws JSONException, which is printed, and the
                // bind stops before the image or click listener is set. Reusing the holder's old
                // controller lets Fresco recycle it.
                ImageRequest ir = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getString("thumb"))).setProgressiveRenderingEnabled(true).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(ir).setOldController(holder.image.getController()).build();
                holder.image.setController(controller);
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The cast holds because items is the ArrayList created in the
                            // constructor. The list is stored under "array_list" before the pager
                            // opens, and any failure is printed without opening it.
                            App.preferences.putJsonList("array_list", (ArrayList) items);
                            openPagerWithAd(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FavoriteViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView image;
            CardView card;

            public FavoriteViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.imgvw);
                card = (CardView) itemView.findViewById(R.id.card_view);
            }
        }
    }
}
