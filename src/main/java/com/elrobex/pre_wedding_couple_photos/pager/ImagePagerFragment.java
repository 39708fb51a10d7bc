/*
 * Shows a swipeable full-screen gallery of images read from a stored JSON list, and lets the user
 * favourite, download, delete or share the current one. onCreateView builds the pager from the
 * "array_list" preference, wires the buttons, and keeps the download and favourite icons in step
 * with the current page. Downloads run in DownloadImageTask, which streams the URL to a file named
 * after the URL's last path segment in an app-named folder on external storage. SaveWatermarkTask
 * then rewrites that same file as a PNG with a logo near its lower-right corner. Sharing goes
 * through a FileProvider URI, and the shareAfterDownload and shareTarget fields carry a share
 * request across both tasks. Interstitial ads are requested after sharing, saving and favouriting,
 * and on page changes when a stored counter reaches 15.
 */
package com.elrobex.pre_wedding_couple_photos.pager;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elrobex.pre_wedding_couple_photos.Activity.MainActivity;
import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.Common.CommonUtil;
import com.elrobex.pre_wedding_couple_photos.Common.InterstitialAdHelper;
import com.elrobex.pre_wedding_couple_photos.R;
import com.elrobex.pre_wedding_couple_photos.Touchview.ImageViewTouch;
import com.elrobex.pre_wedding_couple_photos.model.FavoriteItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerFragment extends Fragment {
    /**
     * The pager's data. Each item is read for its "image" URL, its "id" and its "thumb". The
     * adapter stores this same list instance, so removing an item here also changes the adapter's
     * data.
     */
    ArrayList<JSONObject> images=new ArrayList<>();
    /**
     * Starting page, taken from the "position" argument. It stays 0 when the argument is absent.
     */
    int position=0;
    public ImagePagerAdapter adapter;
    private AdView adView;
    LinearLayout adContainer;
    /**
     * Set by the share and whatsapp buttons when the image is not yet saved.
     * SaveWatermarkTask.onSaved reads it to decide whether to share the saved file, and it is
     * cleared there and on a failed download.
     */
    boolean shareAfterDownload=false;
    /**
     * Package name for a direct share. An empty string means a chooser is shown instead. Both
     * share buttons set it before every share.
     */
    String shareTarget="";

    private ViewPager viewPager;
    ImageView whatsappButton,favButton,downloadButton,deleteButton,shareButton,prevButton,nextButton;
    /**
     * Download progress overlay. Its visibility also acts as a "download running" flag: the prev
     * and next buttons do nothing while it is shown.
     */
    RelativeLayout progressLayout;
    TextView progressText;
    ProgressBar progressBar;
    /**
     * Width and height are scaled independently, so the aspect ratio is not kept. For example, a
     * 360x260 bitmap scaled to 180x130 gets factors 0.5 and 0.5. The input bitmap is recycled
     * after the copy, so callers must not draw it afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        //get the original width and height
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(((float)newWidth) / width, ((float)newHeight) / height);

        // recreate the new Bitmap and set it back
        Bitmap bmp = Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);
        bitmapToScale.recycle();
        return bmp;
    }
    /**
     * Builds a new bitmap with src's size and config and draws src at the origin, unscaled. The
     * watermark is scaled to 180x130 and placed so its right and bottom edges sit 30 px in from
     * src's edges. The wm bitmap passed in is recycled by scaleBitmap.
     */
    public static Bitmap drawWatermark(Bitmap src, Bitmap wm){
        //Needed to store the watermarked result
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        wm=scaleBitmap(wm,180,130);
        // For a 1080x1920 source: posX = 1080 - 180 - 30 = 870 and posY = 1920 - 130 - 30 = 1760.
        // A source narrower than 210 px gives a negative position, and part of the logo is then
        // clipped.
        int posX = src.getWidth() - wm.getWidth() -30;
        int posY = src.getHeight() - wm.getHeight()-30;
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, new Matrix(), null);
        canvas.drawBitmap(wm, posX, posY, null);
        return result;
    }

    /**
     * Shows the shared interstitial if one is loaded; otherwise it only starts a load. The
     * listener is attached again on every call, replacing any earlier one.
     */
    public static void showInterstitialAd() {

        if(InterstitialAdHelper.interstitialAd!=null && InterstitialAdHelper.interstitialAd.isLoaded())
            InterstitialAdHelper.interstitialAd.show();

        else
            InterstitialAdHelper.loadAd();

        // Reloading after a failed load or after the ad closes keeps an ad in preparation for the
        // next call.
        InterstitialAdHelper.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // loadAd when ad fails to load
                InterstitialAdHelper.loadAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // load the next ad
                InterstitialAdHelper.loadAd();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_images_pager, container, false);

        // The fragment must be created with an arguments bundle. The list is only loaded when that
        // bundle holds "position"; without it, images stays the empty initial list.
        final Bundle args = getArguments();

        if(args.containsKey("position")){

            try {
                // If reading the list fails, the stack trace is printed and the pager keeps
                // whatever list it already had.
                images= App.preferences.getJsonList("array_list");
                position=args.getInt("position",0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        whatsappButton=(ImageView)rootView.findViewById(R.id.whatsapp);
        favButton=(ImageView)rootView.findViewById(R.id.fav);
        downloadButton=(ImageView)rootView.findViewById(R.id.download);
        shareButton=(ImageView)rootView.findViewById(R.id.sharing);
        deleteButton=(ImageView)rootView.findViewById(R.id.delete);
        prevButton=(ImageView)rootView.findViewById(R.id.pre);
        nextButton=(ImageView)rootView.findViewById(R.id.next);

        progressLayout  =(RelativeLayout)rootView.findViewById(R.id.rl_down_progress);
        progressText    =(TextView)rootView.findViewById(R.id.tv_proress);
        progressBar     =(ProgressBar)rootView.findViewById(R.id.progressBar);

        progressLayout.setVisibility(View.GONE);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The adapter is given the same list instance, so later removals through images reach it.
        adapter=new ImagePagerAdapter(getActivity(),images);
        viewPager.setAdapter(adapter);
        // setCurrentItem only has an effect once an adapter is set, so it must follow setAdapter.
        viewPager.setCurrentItem(position);

        // The banner is built in code and only placed in its container once an ad has loaded.
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_list));


        // Locate the banner ad container
        adContainer = (LinearLayout) rootView.findViewById(R.id.google_banner_ad);

        // Without a connection no request is made and the container just stays invisible. With
        // one, the container is hidden until onAdLoaded swaps the banner in.
        if (App.connectionDetector.isConnectingToInternet()) {
            adView.loadAd(new AdRequest.Builder().build());
            adContainer.setVisibility(View.INVISIBLE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // removeAllViews runs first so a later onAdLoaded, such as a refresh, does not
                    // add a view that already has a parent, which would throw.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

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
            adContainer.setVisibility(View.INVISIBLE);
        }

        MainActivity.titleView.setText(getResources().getString(R.string.app_name));

        // In downloads mode the pager lists saved files. Download is hidden, delete is shown, and
        // favouriting is disabled; a click on the disabled button only shows a toast.
        if(CommonUtil.downloadsMode) {
            downloadButton.setVisibility(View.GONE);
            favButton.setEnabled(false);
            deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            deleteButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);

            try {
                // The saved state depends only on whether a file named after the URL's last
                // segment exists. A saved item gets ic_done and a non-clickable button.
                if(isSavedLocally(images.get(viewPager.getCurrentItem()).getString("image"))) {
                    downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
                    downloadButton.setClickable(false);
                }
                else {
                    downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_pager));
                    downloadButton.setClickable(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // In favourites mode every listed item is a favourite, so the filled icon is set without a
        // database lookup.
        if(CommonUtil.favoritesMode)
            favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_fill));
        else {
            try {
                if (App.favoritesDb.isFavorite(images.get(viewPager.getCurrentItem()).getString("id")))
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_fill));
                else
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_unfill));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {

                // The counter lives in preferences, so it carries over between pager openings.
                // Starting from 0, selections 1 to 15 raise it to 15 and the 16th shows an ad and
                // resets it.
                if(App.preferences.getInt("open_ad_next")==15){
                    App.preferences.putInt("open_ad_next", 0);
                    showInterstitialAd();
                }
                else{
                    int nAds=App.preferences.getInt("open_ad_next")+1;
                    App.preferences.putInt("open_ad_next",nAds);
                }

                try {
                    // The icons are refreshed for the newly selected page.
                    // viewPager.getCurrentItem() is already the new page here, the same value as
                    // the position parameter, which hides the field of that name.
                    if(isSavedLocally(images.get(viewPager.getCurrentItem()).getString("image"))) {
                        downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
                        downloadButton.setClickable(false);
                    }
                    else {
                        downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_pager));
                        downloadButton.setClickable(true);
                    }

                    if(App.favoritesDb.isFavorite(images.get(viewPager.getCurrentItem()).getString("id")))
                        favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_fill));
                    else
                        favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_unfill));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        // A step below page 0 is clamped to 0 by ViewPager. The step is ignored while a download
        // overlay is up, and without a connection only a toast appears.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.connectionDetector.isConnectingToInternet()) {
                    if(progressLayout.getVisibility()!=View.VISIBLE)
                        viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
                } else {
                    Toast.makeText(MainActivity.appContext,CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shares straight to the package named in shareTarget. A saved file is shared at once;
        // otherwise the image is downloaded and watermarked first, and onSaved shares it.
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.connectionDetector.isConnectingToInternet()) {

                    try {
                        shareTarget="com.whatsapp";

                        if(isSavedLocally(images.get(viewPager.getCurrentItem()).getString("image"))){

                            shareAfterDownload=false;
                            shareImage(getSavedFile(images.get(viewPager.getCurrentItem()).getString("image")));

                        }

                        else{
                            // The flag must be set before the task starts, because onSaved reads
                            // it when the watermark save ends.
                            shareAfterDownload=true;
                            progressLayout.setVisibility(View.VISIBLE);
                            new DownloadImageTask().execute(images.get(viewPager.getCurrentItem()).getString("image"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(MainActivity.appContext,CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled only in downloads mode, so favouriting works in every
                // other mode.
                if(favButton.isEnabled()) {
                    try {
                        // The icon is switched before the database write. Removal needs only the
                        // id, so the other FavoriteItem fields are left empty.
                        if (App.favoritesDb.isFavorite(images.get(viewPager.getCurrentItem()).getString("id"))) {
                            favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_unfill));
                            App.favoritesDb.removeFavorite(new FavoriteItem(images.get(viewPager.getCurrentItem()).getString("id"), "", ""));
                        } else {
                            favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_fill));
                            // A new favourite stores the item's id, full image URL and thumbnail
                            // URL.
                            App.favoritesDb.insertFavorite(new FavoriteItem(images.get(viewPager.getCurrentItem()).getString("id"), images.get(viewPager.getCurrentItem()).getString("image"), images.get(viewPager.getCurrentItem()).getString("thumb")));

                        }

                        // In favourites mode the current item was a favourite, so a click always
                        // removes it from the database, and therefore also from the pager. The
                        // adapter is rebuilt rather than notified, and the old index is restored.
                        if (CommonUtil.favoritesMode) {
                            int currentItem = viewPager.getCurrentItem();
                            images.remove(currentItem);
                            if(images.size()>0) {
                                adapter = new ImagePagerAdapter(getActivity(), images);
                                viewPager.setAdapter(adapter);
                                // If the removed item was the last page, this index is now past
                                // the end, and ViewPager clamps it to the new last page.
                                viewPager.setCurrentItem(currentItem);
                            }
                            else {
                                // An empty list never reaches the pager; it goes back
                                // instead.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }

                        showInterstitialAd();

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    // Reached only in downloads mode, where the favourite button is disabled.
                    Toast.makeText(getActivity(),"Alredy Downloaded",Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.connectionDetector.isConnectingToInternet()) {
                    try {
                        // The themed getDrawable overload exists from Lollipop on; older versions
                        // use the untheamed one. Both branches compare against the same ic_done
                        // constant state.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            // Whether an item is already downloaded is read back from the button's
                            // current icon. This only works while ic_done is the icon set on
                            // opening, on a page change and after a download.
                            if (downloadButton.getDrawable().getConstantState() != getResources().getDrawable(R.drawable.ic_done, MainActivity.appContext.getTheme()).getConstantState()) {
                                // The overlay is shown before the task starts, so prev and next
                                // stay blocked until onDownloadComplete hides it.
                                progressLayout.setVisibility(View.VISIBLE);
                                new DownloadImageTask().execute(images.get(viewPager.getCurrentItem()).getString("image"));
                            }
                        }else {
                            if (downloadButton.getDrawable().getConstantState() != getResources().getDrawable(R.drawable.ic_done).getConstantState()) {
                                progressLayout.setVisibility(View.VISIBLE);
                                new DownloadImageTask().execute(images.get(viewPager.getCurrentItem()).getString("image"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MainActivity.appContext,CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The path comes from the item's URL, so the file is deleted before the item
                    // leaves the list.
                    File f=getSavedFile(images.get(viewPager.getCurrentItem()).getString("image"));
                    f.delete();
                    int currentItem = viewPager.getCurrentItem();
                    images.remove(currentItem);

                    // The adapter is rebuilt over the shortened list and the index restored; it is
                    // clamped if it was the last page. An empty list closes the pager by popping
                    // the back stack.
                    if(images.size()>0) {
                        adapter = new ImagePagerAdapter(getActivity(), images);
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(currentItem);
                    }
                    else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Works like the whatsapp button, but clears shareTarget so that shareImage opens a
        // chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (App.connectionDetector.isConnectingToInternet()) {
                    try {
                        shareTarget="";

                        if(isSavedLocally(images.get(viewPager.getCurrentItem()).getString("image"))){

                            shareAfterDownload=false;
                            shareImage(getSavedFile(images.get(viewPager.getCurrentItem()).getString("image")));
                        }
                        else{
                            shareAfterDownload=true;
                            progressLayout.setVisibility(View.VISIBLE);
                            new DownloadImageTask().execute(images.get(viewPager.getCurrentItem()).getString("image"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MainActivity.appContext,CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A step past the last page is clamped by ViewPager. The same overlay and connection
        // checks as prev apply.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.connectionDetector.isConnectingToInternet()) {
                    if(progressLayout.getVisibility()!=View.VISIBLE)
                        viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
                } else {
                    Toast.makeText(MainActivity.appContext,CommonUtil.noInternetMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }


    /**
     * The file is exposed through a FileProvider whose authority is the package name plus
     * ".provider". That provider must cover the app folder on external storage.
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the URI.
     */
    public void shareImage(File url){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri photoURI = FileProvider.getUriForFile(App.context, App.context.getApplicationContext().getPackageName() + ".provider", url);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

        // A direct share catches ActivityNotFoundException, which is thrown when the target
        // package is not installed. The chooser path has no such catch.
        if(!shareTarget.equals("")) {
            shareIntent.setPackage(shareTarget);

            try{
                startActivity(shareIntent);
            }
             catch(ActivityNotFoundException ex){
                 Toast.makeText(getActivity(),"Whatsapp not installed.",Toast.LENGTH_SHORT).show();
            }
            catch(Exception e){
                Toast.makeText(getActivity(),"Error occurred, Try again!",Toast.LENGTH_SHORT).show();
            }

        }
        else
            startActivity(Intent.createChooser(shareIntent, "Share Image"));


        // An ad is requested after every share, whether the share is direct or through the
        // chooser.
        showInterstitialAd();


    }
    /**
     * Pages each item's "image" URL through Glide into a zoomable ImageViewTouch. ViewPager calls
     * instantiateItem and destroyItem as pages enter and leave its offscreen range.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * This is a reference to the list given in the constructor, not a copy. getCount therefore
         * follows later removals, though the fragment builds a fresh adapter after each removal.
         */
        private final List<JSONObject> items;
        private int lastIndex=0;
        Context context;
        LayoutInflater inflater;
        public ImagePagerAdapter(Context context, List<JSONObject> items) {
            this.items = items;
            this.context=context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // The page is inflated unattached and then added at the end, as the PagerAdapter
            // contract requires of instantiateItem.
            View imageLayout = inflater.inflate(R.layout.list_pager_item, view, false);
            ImageViewTouch touch= (ImageViewTouch) imageLayout.findViewById(R.id.iv_touch);
            final JSONObject item=items.get(position);

            try {
                touch.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                touch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // DiskCacheStrategy.ALL caches both the source and the resized image, so
                // revisiting a page can load from disk. The placeholder shows until the load
                // finishes.
                Glide.with(getActivity()).load(item.getString("image")).placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(touch);

            } catch (Exception e) {
                e.printStackTrace();
            }

            view.addView(imageLayout);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself, so a page's object and its
            // view are the same instance.
            return view==object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the same layout that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter has nothing to restore after a configuration
            // change.
            return null;
        }

    }

    /**
     * doInBackground streams the file off the main thread and publishes percentage strings.
     * onPostExecute then runs on the main thread and hands the file to onDownloadComplete, which
     * starts SaveWatermarkTask. The url field keeps the requested URL so completion can tell
     * whether the user has since changed page.
     */
    public class DownloadImageTask extends AsyncTask<String, String, File> { //download image as background process
        String url="";
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress arrives as text, so it is parsed back to an int. publishProgress only ever
            // sends an integer string.
            progressBar.setProgress(Integer.parseInt(progress[0]));
            progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            progressText.setText(progress[0]+"%");

        }

        @Override
        protected File doInBackground(String... url) {

            // The field is kept so onDownloadComplete can compare it with the current page's URL.
            this.url=url[0];
            File mediaFile=null;
            try {

                // The target is <external storage>/<app_name>/<last URL segment>, the same path
                // isSavedLocally and getSavedFile build, so all three agree on what counts as
                // saved.
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root, getResources().getString(R.string.app_name));

                if (!myDir.exists())
                    myDir.mkdir();

                String str[] = this.url.split("/");

                String fileName = str[str.length - 1];

                mediaFile = new File(myDir, fileName);
                // Any older file is deleted so the stream writes a fresh copy.
                if (mediaFile.exists()) mediaFile.delete();

                int count;
                URL urlL=new URL(url[0]);
                URLConnection urlConnection=urlL.openConnection();
                // This connection is only used for the content length. The bytes themselves are
                // read through a second stream from openStream.
                urlConnection.connect();

                int lenghtOfFile = urlConnection.getContentLength();

                InputStream input = new BufferedInputStream(urlL.openStream(),8192);
                OutputStream output = new FileOutputStream(mediaFile);

                // Data is copied in 1024-byte chunks through an 8192-byte buffered input.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is bytes read * 100 / Content-Length. For example, 512000 of
                    // 1024000 bytes gives 50. getContentLength returns -1 when the server does not
                    // send one, and then no percentage is shown.
                    if (lenghtOfFile > 0)
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // On any failure the partly written file is deleted, so it never counts as saved,
                // and null is passed on unchanged to onDownloadComplete.
                if (mediaFile != null) mediaFile.delete();
                return null;
            }
            return mediaFile;
        }

        @Override
        protected void onPostExecute(File file) {
                onDownloadComplete(file);
        }

        /**
         * The progress UI is reset here so the next download starts at 0%. Watermarking then runs
         * on the downloaded file. A failed download, or one that ends after the pager has closed,
         * keeps no file and shares nothing.
         */
        void onDownloadComplete(File file){
            progressLayout.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressText.setText("0%");
            if (file == null || getActivity() == null) {
                if (file != null) file.delete();
                shareAfterDownload=false;
                return;
            }
            // The done icon belongs to the page that started the download.
            if (url.equals(images.get(viewPager.getCurrentItem()).optString("image")))
                downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            // The watermark task receives the same file and rewrites it at the same path.
            new SaveWatermarkTask().execute(file);
        }
    }
    /**
     * Returns true when a file named after the URL's last segment exists in the app folder; as a
     * side effect it creates that folder. Two URLs that end in the same file name count as the
     * same saved file.
     */
    public boolean isSavedLocally(String url){

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, getResources().getString(R.string.app_name));

        if (!myDir.exists())
            myDir.mkdir();

        // String.split drops trailing empty strings. So "a/b/pic.jpg" gives "pic.jpg", and "a/b/"
        // gives ["a","b"], whose last part is "b".
        String str[] = url.split("/");

        String fileName = str[str.length - 1];

        File mediaFile = new File(myDir, fileName);

        if(mediaFile.exists())
            return true;
        else
            return false;
    }

    /**
     * Builds the same path as isSavedLocally without checking that the file exists. The share
     * buttons check first; delete uses it directly.
     */
    public File getSavedFile(String url){

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, getResources().getString(R.string.app_name));

        if (!myDir.exists())
            myDir.mkdir();

        String str[] = url.split("/");

        String fileName = str[str.length - 1];

        File mediaFile = new File(myDir, fileName);

        return mediaFile;
    }

    /**
     * Shows a non-cancellable dialog, then decodes the downloaded file and draws the logo_white
     * resource onto it. The result is written as PNG over the same path. onSaved then dismisses
     * the dialog and either shares the file or requests an ad.
     */
    public class SaveWatermarkTask extends AsyncTask<File, Void, File> {
        ProgressDialog progressDialog;
        File sourceFile;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Save in progress...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected File doInBackground(File... file) {
            sourceFile=file[0];
            try {
                // The name is the last part of the source path. Because the folder is also the
                // same, the output replaces the downloaded file itself.
                String str[] = sourceFile.toString().split("/");

                String fileName = str[str.length - 1];

                // decodeFile returns null for an undecodable file. drawWatermark then throws, the
                // outer catch swallows the exception, and null is returned.
                Bitmap src= BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
                Bitmap watermark = BitmapFactory.decodeResource(getResources(),R.drawable.logo_white);
                Bitmap result =drawWatermark(src,watermark);

                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root, getResources().getString(R.string.app_name));
                if (!myDir.exists())
                    myDir.mkdir();

                File mediaFile = new File(myDir, fileName);
                // The old file can be deleted because its pixels are already held in src.
                if (mediaFile.exists()) mediaFile.delete();

                try{
                    FileOutputStream fOut = new FileOutputStream(mediaFile);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();
                }catch (FileNotFoundException e){
                    Log.d("TAG", "File not found: " + e.getMessage());
                }catch (IOException e){
                    Log.d("TAG", "Error accessing file: " + e.getMessage());
                }
                // Write errors are only logged by the catches above, and mediaFile is still
                // returned after them.
                return mediaFile;

            } catch (Exception e) {

            }
            // Null is returned only when an exception is thrown before the write, so onSaved
            // shares nothing.
            return null;

        }

        @Override
        protected void onPostExecute(File file) {
            onSaved(file);
        }

        protected void onSaved(File filePath){

            // The dialog opened in onPreExecute is dismissed before any share or ad can cover the
            // screen.
            progressDialog.dismiss();
            // Only the share and whatsapp buttons set shareAfterDownload. Either branch leads to
            // one interstitial request, because shareImage also calls showInterstitialAd, unless
            // the save failed, which shares nothing.
            if(shareAfterDownload) {
                if (filePath != null) shareImage(filePath);
                shareAfterDownload=false;
            }
            else{
                showInterstitialAd();
            }
        }
    }
}
