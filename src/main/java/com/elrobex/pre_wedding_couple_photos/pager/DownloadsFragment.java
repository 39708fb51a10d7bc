/*
 * Shows the files stored in the app's folder on external storage as a grid and opens a tapped file
 * in ImagePagerFragment. onCreateView builds the RecyclerView and a PhotoAdapter over the static
 * photos list. loadDownloads then refills that list from disk and refreshes the adapter, and
 * onResume requests a banner for the container found in onCreateView. A tap saves the whole list
 * to App.preferences, then goes through openPagerWithAd, which may show an interstitial first, and
 * openPager, which sets the CommonUtil mode flags and swaps the pager into R.id.fragment.
 */
package com.elrobex.pre_wedding_couple_photos.pager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.elrobex.pre_wedding_couple_photos.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadsFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it. PhotoAdapter holds a reference to this
     * same list, which lets loadDownloads clear and refill it in place and then only call
     * notifyDataSetChanged.
     */
    public static List<MediaFile> photos = new ArrayList<>();
    JSONArray jsonArray;
    PhotoAdapter adapter;
    RecyclerViewEmptySupport recyclerView;
    LinearLayout adContainer;
    private AdView adView;

    public DownloadsFragment() {
        jsonArray = new JSONArray();
    }

    // Shows a ready interstitial first and opens the pager from its callbacks
    public static void openPagerWithAd(final int position) {
        // If an interstitial is loaded, it is shown and the pager opens from onAdClosed or
        // onAdFailedToLoad, and each of those also starts loading the next interstitial. Otherwise
        // a load is started for a later tap and the pager opens at once.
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
     * The pager opens only while connected. Offline, a short toast with
     * CommonUtil.noInternetMessage appears and the grid stays.
     */
    public static void openPager(int position) {
        if (App.connectionDetector.isConnectingToInternet()) {
            try {
                // Of the three CommonUtil mode flags, only downloadsMode is left true, which marks
                // downloads as the pager's source.
                CommonUtil.downloadsMode = true;
                CommonUtil.homeMode = false;
                CommonUtil.favoritesMode = false;
                // MainActivity.appContext must hold the running MainActivity, because it is cast
                // to reach the support fragment manager; a failed cast or transaction is only
                // printed. The pager replaces R.id.fragment and is added to the back stack under
                // "Image_Pager_Fragment", so Back returns to this grid.
                ImagePagerFragment pagerFragment = new ImagePagerFragment();
                Bundle args = new Bundle();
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
     * Each call while online requests a new banner. The container stays hidden until the banner's
     * onAdLoaded() callback swaps it in, so a banner that never arrives shows nothing. adContainer
     * must already be set by onCreateView(...).
     */
    public void onResume() {
        super.onResume();
        try {
            if (App.connectionDetector.isConnectingToInternet()) {
                final AdView ad = new AdView(getActivity());
                ad.setAdSize(AdSize.BANNER);
                ad.setAdUnitId(getResources().getString(R.string.admob_banner_list));
                ad.loadAd(new AdRequest.Builder().build());
                // INVISIBLE keeps the container's layout space while hidden.
                adContainer.setVisibility(View.INVISIBLE);
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Clearing first keeps at most one banner in the container when several
                        // resumes each deliver a loaded ad.
                        adContainer.removeAllViews();
                        adContainer.addView(ad);
                        adContainer.setVisibility(View.VISIBLE);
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
                // Offline, no banner is requested and the container is hidden but keeps its space.
                adContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.listview);
        adapter = new PhotoAdapter(getActivity(), R.layout.listitem_grid_child, photos);
        int col = CommonUtil.getColumnCount(getActivity().getApplicationContext());
        GridLayoutManager glm = new GridLayoutManager(MainActivity.appContext.getApplicationContext(), col, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(glm);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty));
        recyclerView.setAdapter(adapter);
        // This must run after the adapter is created, because loadDownloads calls
        // adapter.notifyDataSetChanged().
        loadDownloads();
        this.adView = new AdView(getActivity());
        this.adView.setAdSize(AdSize.SMART_BANNER);
        this.adView.setAdUnitId(getResources().getString(R.string.admob_banner_list));
        // onResume runs after onCreateView and relies on adContainer being set here.
        adContainer = (LinearLayout) rootView.findViewById(R.id.google_banner_ad);
        return rootView;
    }

    // Lists the files saved in the app's folder on external storage
    public void loadDownloads() {
        photos.clear();
        // The folder is the app name under the external storage root. For example, with root
        // /storage/emulated/0 and app_name "Photos", the path is /storage/emulated/0/Photos.
        String path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name);
        MainActivity.titleView.setText("My Download");
        File imageDirectory = new File(path);
        if (!imageDirectory.exists())
            imageDirectory.mkdirs();
        File[] mediaFiles = imageDirectory.listFiles();
        // listFiles returns null when the path is not a readable directory. Null and an empty
        // array both leave photos empty, so the grid has no cells.
        if (mediaFiles != null && mediaFiles.length > 0) {
            // Every entry becomes a MediaFile, subfolders included, in whatever order listFiles
            // returns.
            for (int i = 0; i < mediaFiles.length; i++) {
                MediaFile md = new MediaFile();
                md.setFileName(mediaFiles[i].getName());
                md.setFileURL(mediaFiles[i].getAbsolutePath());
                md.setFile(mediaFiles[i]);
                photos.add(md);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * items is the list passed in, not a copy, so changes to photos show up here.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        List<MediaFile> items;
        Context context;

        public PhotoAdapter(Context context, int resource, List<MediaFile> objects) {
            this.context = context;
            this.items = objects;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            PhotoViewHolder holder;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_grid_child, parent, false);
            holder = new PhotoViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, final int position) {

            final MediaFile item = items.get(position);
            try {
                // Fresco loads the image from a file URI of the stored file and renders it
                // progressively. Passing the holder's old controller lets Fresco reuse it when the
                // cell is recycled.
                ImageRequest ir = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(item.getFile())).setProgressiveRenderingEnabled(true).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(ir).setOldController(holder.image.getController()).build();
                holder.image.setController(controller);
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The full list is written as JSON under "array_list" before the pager
                            // is created. If this throws, the error is printed and the pager does
                            // not open.
                            App.preferences.putJsonList("array_list", CommonUtil.toJsonList(items));
                            openPagerWithAd(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView image;
            CardView card;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.imgvw);
                card = (CardView) itemView.findViewById(R.id.card_view);
            }
        }
    }

}
