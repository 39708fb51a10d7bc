/*
 * Shows a paged grid of photos fetched as JSON, with a banner ad at the bottom and an interstitial
 * ad before a tapped photo opens in a full-screen pager. onCreateView builds the grid and calls
 * loadData, which either posts a first request or reuses the list cached in App.preferences under
 * "total_data". The scroll listener calls loadMore when the last cell is visible; loadMore appends
 * each page and stores the whole list again. The fields photos, nextPage and loading are shared by
 * these callbacks: nextPage is sent as "start", replaced by the server's "end", and -1 stops
 * paging. A tap goes through showPagerWithAd to openPager, which replaces the main fragment with
 * ImagePagerFragment at that position.
 */
package com.elrobex.pre_wedding_couple_photos.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elrobex.pre_wedding_couple_photos.Activity.MainActivity;
import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.R;
import com.elrobex.pre_wedding_couple_photos.Common.CommonUtil;
import com.elrobex.pre_wedding_couple_photos.Common.RecyclerViewEmptySupport;
import com.elrobex.pre_wedding_couple_photos.Common.ProgressPostTask;
import com.elrobex.pre_wedding_couple_photos.Common.HttpRequestTask;
import com.elrobex.pre_wedding_couple_photos.Common.ResponseCallback;
import com.elrobex.pre_wedding_couple_photos.Common.InterstitialAdHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    RecyclerViewEmptySupport recyclerView;
    PhotoAdapter gridAdapter;
    /**
     * Backs the adapter. loadData clears and refills it, or swaps in the cached list; loadMore
     * appends to it. The adapter holds this same list reference, so a change shows after
     * notifyDataSetChanged.
     */
    List<JSONObject> photos = new ArrayList<>();
    LinearLayout noInternetLayout;
    Button retryButton;
    RelativeLayout bottomView;
    JSONArray photoArray = new JSONArray();
    /**
     * Offset of the next page, sent as "start". It starts at 0, is set from the server's "end" or
     * the cached list size, and -1 means no further pages.
     */
    int nextPage = 0;
    /**
     * Keeps the scroll listener from starting a second loadMore while one is in flight. It is
     * cleared when the response arrives or when the device is offline.
     */
    boolean loading = false;

    /**
     * Assigned at the end of onCreateView, so it is set before onResume uses it.
     */
    LinearLayout adBannerContainer;

    public HomeFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            if (App.connectionDetector.isConnectingToInternet()){
                final AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(getResources().getString(R.string.admob_banner_list));
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                // Stays hidden until onAdLoaded swaps in the new view, so an empty or stale
                // container is never shown.
                adBannerContainer.setVisibility(View.INVISIBLE);
                // Set Ad Lister for the Callbacks
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Remove all the Views
                        adBannerContainer.removeAllViews();
                        // Add the Adview to the Layout
                        adBannerContainer.addView(adView);
                        // Show the Ad
                        adBannerContainer.setVisibility(View.VISIBLE);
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
            }else{
                // If Internet is not Connected
                adBannerContainer.setVisibility(View.INVISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.listview);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.ll_nointernet);
        bottomView = (RelativeLayout) view.findViewById(R.id.bottom_view);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        int columnCount = CommonUtil.getColumnCount(getActivity().getApplicationContext());
        // The column count comes from CommonUtil, while the load-more footer uses a fixed span of
        // 3 in the lookup below.
        final GridLayoutManager layoutManager = new GridLayoutManager(MainActivity.appContext.getApplicationContext(), columnCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(view.findViewById(R.id.empty));

        // When offline, only the no-internet layout is shown; the retry button calls loadData,
        // which hides it again once a connection exists.
        if (App.connectionDetector.isConnectingToInternet())
        {
            loadData();
            noInternetLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }
        else
        {
            noInternetLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This checks only on scroll state changes. For example, with 20 photos and
                // nextPage 20 the item count is 21, so when position 20 (the footer) is last
                // visible, loadMore requests start=20.
                super.onScrollStateChanged(recyclerView, newState);
                int lastvisibleitemposition = layoutManager.findLastVisibleItemPosition();

                if (gridAdapter.getItemCount() != 0) {
                    if (lastvisibleitemposition == gridAdapter.getItemCount() - 1) {
                        // The loading flag blocks repeat requests, and the -1 check stops paging
                        // after the last page.
                        if (!loading && nextPage != -1) {
                            loading = true;
                            loadMore();
                        }
                    }
                }
            }
        });

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // A data cell takes one column. The load-more footer spans 3 so it sits on its own
                // row.
                int viewType = gridAdapter.getItemViewType(position);
                switch (viewType)
                {
                    case PhotoAdapter.VIEW_TYPE_DATA:
                        return 1;
                    case PhotoAdapter.VIEW_TYPE_LOAD_MORE:
                        return 3;
                    default:
                        return -1;
                }
            }
        });
        // Banner ad
        adBannerContainer = (LinearLayout)view.findViewById(R.id.google_banner_ad);
        return view;
    }
    public void loadMore()
    {
        ResponseCallback responseCallback = new ResponseCallback<String>() {
            @Override
            public void onResult(String response)
            {
                // Cleared first, so a JSON error still lets a later scroll retry.
                loading = false;
                try
                {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject.getBoolean("status"))
                    {
                        JSONObject jObjectDatas = jObject.getJSONObject("response");
                        if (jObjectDatas.has("result"))
                        {
                            JSONArray photoJSONArray = jObjectDatas.getJSONArray("result");
                            for (int i = 0; i < photoJSONArray.length(); i++)
                            {
                                JSONObject photoJSONObj = photoJSONArray.getJSONObject(i);
                                photos.add(photoJSONObj);
                            }
                        }
                        // The whole accumulated list is stored, not just this page, so a later
                        // loadData can reuse every page fetched so far.
                        App.preferences.putJsonList("total_data", (ArrayList<JSONObject>) photos);
                        loading = false;
                        // "end" becomes the next offset; if it is -1, hasMoreItems turns false and
                        // the footer cell goes away.
                        nextPage = jObjectDatas.getInt("end");
                    }
                    // hasMoreItems reads nextPage live, so this refresh also adds or drops the
                    // footer without building a new adapter.
                    gridAdapter.notifyDataSetChanged();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("start", "" +nextPage));
        if (App.connectionDetector.isConnectingToInternet()) {
            loading = true;
            HttpRequestTask httpRequestTask = new HttpRequestTask(responseCallback, nameValuePairs, MainActivity.appContext);
            httpRequestTask.execute(CommonUtil.dataListUrl);
        } else {
            loading = false;
            Toast.makeText(MainActivity.appContext, CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
        }
    }
    public void loadData(){

        MainActivity.titleView.setText(getResources().getString(R.string.app_name));
        ResponseCallback responseCallback = new ResponseCallback<String>() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject.getBoolean("status")) {
                        JSONObject jObjectDatas = jObject.getJSONObject("response");
                        if (jObjectDatas.has("result")) {
                            JSONArray photoJSONArray = jObjectDatas.getJSONArray("result");
                            // Cleared only once a result array is present, so a retry replaces the
                            // list instead of adding duplicates.
                            photos.clear();
                            for (int i = 0; i < photoJSONArray.length(); i++) {
                                JSONObject photoJSONObj = photoJSONArray.getJSONObject(i);
                                photos.add(photoJSONObj);
                            }
                            App.preferences.putJsonList("total_data", (ArrayList<JSONObject>) photos);
                        }
                        // Read only when status is true; on a false status, nextPage keeps its
                        // previous value.
                        nextPage = jObjectDatas.getInt("end");
                    }
                    // Built after parsing, so the item count already reflects nextPage. A false
                    // status still installs an adapter over the current list.
                    gridAdapter = new PhotoAdapter(getActivity(), R.layout.listitem_grid_child, photos) {
                        @Override
                        public boolean hasMoreItems() {
                            return nextPage != -1;
                        }
                    };
                    recyclerView.setAdapter(gridAdapter);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (App.connectionDetector.isConnectingToInternet()) {
            if (App.preferences.getJsonList("total_data").size() == 0) {
                // The first request sends no "start" pair, unlike loadMore.
                ProgressPostTask postTask = new ProgressPostTask(responseCallback, nameValuePairs, MainActivity.appContext);
                postTask.execute(CommonUtil.dataListUrl);
            } else {
                photos = App.preferences.getJsonList("total_data");
                // The cached list is used without a request, and paging goes on after the photos
                // it already holds.
                nextPage = photos.size();
                // With 40 cached photos, nextPage is 40 and the footer shows, so the first scroll
                // to the end requests start=40.
                gridAdapter = new PhotoAdapter(getActivity(), R.layout.listitem_grid_child, photos) {
                    @Override
                    public boolean hasMoreItems() {
                        return nextPage != -1;
                    }
                };
                recyclerView.setAdapter(gridAdapter);
            }
            // Runs on both the cached and the request path, so a retry after reconnecting brings
            // the grid back.
            noInternetLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(MainActivity.appContext, CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The list adapter with two cell kinds: photo cells for each item and one trailing load-more
     * cell. The fragment supplies hasMoreItems, which ties the footer to nextPage. The resource
     * argument is not stored.
     */
    public abstract class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final static int VIEW_TYPE_DATA = 0;
        public final static int VIEW_TYPE_LOAD_MORE = 1;
        Context context;
        List<JSONObject> items;

        public abstract boolean hasMoreItems();

        public PhotoAdapter(Context context, int resource, List<JSONObject> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            int count = items.size();
            // Example: 10 items with more pages gives 11 cells; once nextPage is -1 it gives 10.
            return hasMoreItems() ? count + 1 : count;
        }

        public int getItemViewType(int position) {
            // Only the position right after the last item can be the footer, and only while more
            // pages exist.
            return position == items.size() && hasMoreItems() ? VIEW_TYPE_LOAD_MORE : VIEW_TYPE_DATA;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Cells are told apart by holder class, matching the view type chosen in
            // onCreateViewHolder.
            if (holder instanceof PhotoHolder) {
                final JSONObject item = items.get(position);
                try {
                    // The image comes from the item's "thumb" URL. Progressive rendering lets
                    // partial JPEG scans show while loading.
                    com.facebook.imagepipeline.request.ImageRequest requestAppImg = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getString("thumb")))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    // Passing the old controller lets Fresco reuse it when a recycled cell is
                    // rebound to another photo.
                    com.facebook.drawee.interfaces.DraweeController appImgController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(requestAppImg).setOldController(((PhotoHolder) holder).image.getController()).build();
                    ((PhotoHolder) holder).image.setController(appImgController);

                    ((PhotoHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The adapter's current list is stored under "array_list", and the
                                // position passed on is an index into that stored list.
                                App.preferences.putJsonList("array_list", (ArrayList<JSONObject>) items);
                                showPagerWithAd(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (holder instanceof LoadMoreHolder) {
                LoadMoreHolder loadMoreHolder = ((LoadMoreHolder) holder);
                // The footer's indeterminate spinner is tinted red by multiplying its drawable's
                // colours.
                loadMoreHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                loadMoreHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_DATA) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_grid_child, parent, false);
                return new PhotoHolder(view);
            } else if (viewType == VIEW_TYPE_LOAD_MORE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, parent, false);
                return new LoadMoreHolder(view);
            } else {
                throw new RuntimeException("there is no type that matches the type " + viewType + "  make sure your using types correctly");
            }
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView image;
            CardView cardView;
            public PhotoHolder(View view) {
                super(view);
                image = (SimpleDraweeView) view.findViewById(R.id.imgvw);
                cardView = (CardView) view.findViewById(R.id.card_view);
            }
        }

        public class LoadMoreHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            public LoadMoreHolder(View itemView) {
                super(itemView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }

    public static void showPagerWithAd(final int position){
        // Static so the click listener can call it without the fragment. If an interstitial is
        // ready, it is shown and the pager opens once the ad closes or fails. Otherwise the pager
        // opens at once. Each path requests a new ad so one may be ready for the next tap.
        if(InterstitialAdHelper.interstitialAd!=null && InterstitialAdHelper.interstitialAd.isLoaded()) {
            // Show Ad
            InterstitialAdHelper.interstitialAd.show();
            // Set listener for Ad
            InterstitialAdHelper.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Ad Failed to Load
                    // Reload Ad
                    InterstitialAdHelper.loadAd();
                    // Open Pager Image Fragment
                    openPager(position);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // After Ad Closed
                    // Reload Ad
                    InterstitialAdHelper.loadAd();
                    // Open Pager Image Fragment
                    openPager(position);
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

        }else{
            // If Before Ad not returned
            // Reload Ad
            InterstitialAdHelper.loadAd();
            // Open Pager Image Fragment
            openPager(position);
        }
    }

    public static void openPager(int position){
        // Only opens when online; otherwise it shows the no-internet toast and stays on the grid.
        if( App.connectionDetector.isConnectingToInternet()) {
            try
            {
                // Exactly one mode flag is set, marking the pager as opened from the home grid
                // rather than downloads or favorites.
                CommonUtil.downloadsMode = false;
                CommonUtil.homeMode = true;
                CommonUtil.favoritesMode = false;
                ImagePagerFragment fragment = new ImagePagerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                // The transaction goes through MainActivity.appContext cast to MainActivity, and
                // the back stack entry lets Back return to the grid.
                fragment.setArguments(bundle);
                ((MainActivity) MainActivity.appContext).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, fragment, "Image_Pager_Fragment").addToBackStack("Image_Pager_Fragment").commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            Toast.makeText(MainActivity.appContext, CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
