/*
 * Scans the app's external cache, DCIM, Documents and Downloads folders, lists each non-empty one
 * with its size, and deletes them when the clean button is pressed. refreshGarbage measures each
 * area with getFolderSize or getGalleryCacheSize and appends the hits to garbageDirs and
 * totalGarbage. It then shows either the total or, after a clean, the freed amount next to an ad.
 * The click handler walks garbageDirs, adds up what each area holds, deletes it, and subtracts
 * whatever landed in skippedFiles. Preference counters record launches, cleans and freed bytes,
 * and the first launch schedules a repeating background scan.
 */
package com.ralrobex.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.manager.receivers.OnAlarmReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView garbageSizeView;
    private Button cleanButton;
    private SharedPreferences prefs;
    private NativeExpressAdView adView;
    private NativeAd facebookAd;

    /**
     * Both are running state: totalGarbage is the sum shown on screen, and skippedFiles holds
     * paths that failed to delete and are then left out of every size count.
     */
    public long totalGarbage = 0;
    public List<String> skippedFiles = new ArrayList<>();
    /**
     * Folders that refreshGarbage found non-empty, in scan order; the clean button walks this list
     * to decide what to delete.
     */
    public List<File> garbageDirs = new ArrayList<>();

    /**
     * Photo and video extensions that the gallery clean keeps, compared in lower case.
     */
    private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp",
            "heic", "heif", "dng", "mp4", "3gp", "mkv", "webm", "mov", "avi");

    /**
     * garbage is 0 for a plain scan and the freed byte count after a clean; a non-zero value
     * forces the cleaned message even if new garbage was found. Each call appends to garbageDirs
     * and adds to totalGarbage rather than replacing them.
     */
    private void refreshGarbage(long garbage) {
        List<GarbageItem> garbageList = new ArrayList<>();

        // The stored rndCache value is added on top of the real size of the external cache folder,
        // and the clean button resets it to 0.
        long cacheSize = getFolderSize(getExternalCacheDir()) + prefs.getLong("rndCache", 0);
        if (cacheSize > 0) {
            garbageList.add(new GarbageItem(R.drawable.ic_clear_cache, getString(R.string.cache), getExternalCacheDir(), cacheSize, true));
            garbageDirs.add(getExternalCacheDir());
            totalGarbage += cacheSize;
        }

        // DCIM counts only non-media files, so a folder holding only photos and videos does not
        // appear.
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        long galleryCache = getGalleryCacheSize(dcimDir);
        if (galleryCache > 0) {
            garbageList.add(new GarbageItem(R.drawable.ic_clear_gallery, getString(R.string.gallery), dcimDir, galleryCache, true));
            garbageDirs.add(dcimDir);
            totalGarbage += galleryCache;
        }

        // Documents is built from the storage root by path, while DCIM and Downloads use the
        // public-directory lookup.
        File docDir = new File(Environment.getExternalStorageDirectory()+"/Documents");
        long docCache = getFolderSize(docDir);
        if (docCache > 0) {
            garbageList.add(new GarbageItem(R.drawable.ic_clear_documents, getString(R.string.documents), docDir, docCache, true));
            garbageDirs.add(docDir);
            totalGarbage += docCache;
        }

        File downDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        long downCache = getFolderSize(downDir);
        if (downCache > 0) {
            garbageList.add(new GarbageItem(R.drawable.ic_clear_downloads, getString(R.string.downloads), downDir, downCache, true));
            garbageDirs.add(downDir);
            totalGarbage += downCache;
        }

        TextView empty = (TextView) findViewById(R.id.emptyGarbView);

        // The banner request is sent on every refresh, but the view is made visible only in the
        // empty branch below, either directly or when the native ad fails.
        adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);

        // Example: the first scan finds 5 MB and garbage is 0, so "5.00 MB" is shown. After a
        // clean that frees 5 MB, the call gets 5242880, takes the else branch and shows the
        // garbage_clean text with "5.00 MB".
        if (totalGarbage > 0 && garbage == 0) {
            empty.setVisibility(View.GONE);
            findViewById(R.id.transView).setVisibility(View.VISIBLE);
            findViewById(R.id.indicatorTextView).setVisibility(View.VISIBLE);
            garbageSizeView.setVisibility(View.VISIBLE);
            garbageSizeView.setText(formatSize(totalGarbage));
        } else {
            findViewById(R.id.indicatorTextView).setVisibility(View.GONE);
            findViewById(R.id.transView).setVisibility(View.GONE);
            garbageSizeView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            String emptyText = getString(R.string.empty_garbage);
            if (garbage != 0) {
                emptyText = getString(R.string.garbage_clean, formatSize(garbage));
            }
            empty.setText(emptyText);

            //реклама
            if (prefs.getLong("launch_count", 0) % 2 != 0) {
                facebookAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
                facebookAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded(Ad aNativeAd) {
                        // The native ad is filled in only after it loads; if loading fails, the
                        // banner is shown instead.
                        addNativeAd();
                    }

                    @Override
                    public void onError(Ad aNativeAd, AdError adError) {
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad aNativeAd) {

                    }
                });
                facebookAd.loadAd();
            } else {
                adView.setVisibility(View.VISIBLE);
            }

            // Hiding the button stops further cleans until the activity is created again.
            cleanButton.setVisibility(View.GONE);
        }

        // A new adapter replaces the list each time, so after a clean the list shows only the
        // areas that still hold something.
        GarbageAdapter garbageAdapter = new GarbageAdapter(this, garbageList);
        recyclerView.setAdapter(garbageAdapter);
    }

    private void logMessage(String msg) {
        Log.d(getClass().getName(), msg);
    }

    /**
     * форматирование размера
     */
    public String formatSize(long size) {
        if(size < 1024) {
            return size + " B";
        }

        // exp is the largest power of 1024 that fits, and it indexes KMGTPE starting from 1.
        // Example: 1536 gives a log ratio of 1.06, exp 1, unit K, and 1536 / 1024 = "1.50 KB". The
        // decimal mark follows the default locale.
        int exp = (int) (Math.log(size) / Math.log(1024));
        String unit = "" + "KMGTPE".charAt(exp - 1);
        return String.format("%.2f %sB", size / Math.pow(1024, exp), unit);
    }

    /**
     * Recursively deletes the tree and then the folder itself. The paths of files that fail to
     * delete go into skippedFiles, without duplicates, so later size counts exclude them. A folder
     * that cannot be listed is left as it is.
     */
    private void deleteFiles(File file) {
        logMessage("deleteFiles : " + file);

        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null for a folder that cannot be read; the guard then skips
                // straight to deleting the folder itself.
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteFiles(files[i]);
                    } else {
                        // Only files are recorded here; a subfolder is handled by its own
                        // recursive call.
                        if (!files[i].delete()) {
                            if (!skippedFiles.contains(files[i].getPath())) {
                                skippedFiles.add(files[i].getPath());
                            }
                        }
                    }
                }
            }

            // Removes the emptied folder as well, so a cleaned area such as Downloads can itself
            // disappear. The result is ignored, and a folder that still holds skipped files stays.
            file.delete();
        }
    }

    //очистка галереи
    private void clearGalleryCache(File folder) {
        logMessage("clearGalleryCache : " + folder);

        // Unlike deleteFiles, this walk never removes folders.
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    clearGalleryCache(files[i]);
                } else {
                    String name = files[i].getName();
                    // The extension is the text after the last dot. A name with no dot yields the
                    // whole name, which is not in the list, so the file is deleted. Example:
                    // "IMG_1.JPG" gives "jpg" and is kept, while "cache.tmp" gives "tmp" and is
                    // deleted.
                    String[] chunks = name.split("\\.");
                    String ext = chunks[chunks.length - 1];

                    if (!MEDIA_EXTENSIONS.contains(ext.toLowerCase(Locale.ROOT))) {
                        if (!files[i].delete()) {
                            if (!skippedFiles.contains(files[i].getPath())) {
                                skippedFiles.add(files[i].getPath());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Total byte size of all files under the folder, excluding paths in skippedFiles. Returns 0 if
     * the folder is missing or cannot be listed (listFiles returns null).
     */
    public long getFolderSize(File file) {
        logMessage("getFolderSize : " + file);
        long size = 0;

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) return size;

            for (int i = 0; i < files.length; i++) {
                // Subfolders add their own recursive totals; folder entries themselves add no
                // bytes.
                if (files[i].isDirectory()) {
                    size = size + getFolderSize(files[i]);
                } else {
                    if (!skippedFiles.contains(files[i].getPath())) {
                        size = size + files[i].length();
                    }
                }
            }
        }

        return size;
    }

    /**
     * Same walk as getFolderSize, but it counts only files that clearGalleryCache would delete,
     * meaning anything whose extension is not in MEDIA_EXTENSIONS.
     */
    public long getGalleryCacheSize(File folder) {
        logMessage("getGalleryCacheSize : " + folder);
        long size = 0;

        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files == null) return size;

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + getGalleryCacheSize(files[i]);
                } else {
                    if (!skippedFiles.contains(files[i].getPath())) {
                        // Uses the same extension rule as clearGalleryCache, so this count matches
                        // what that method would try to delete.
                        String[] chunks = files[i].getName().split("\\.");
                        String ext = chunks[chunks.length - 1];

                        if (!MEDIA_EXTENSIONS.contains(ext.toLowerCase(Locale.ROOT))) {
                            size = size + files[i].length();
                        }
                    }
                }
            }
        }

        return size;
    }

    //facebook реклама
    public void addNativeAd() {
        // Called from onAdLoaded, so facebookAd already holds loaded content; each call adds one
        // more ad view to the container.
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        // Inflated with attachToRoot false so it takes the container's layout params, then added
        // explicitly on the next line.
        final LinearLayout adView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.fb_native_ad_container, adContainer, false);

        adContainer.addView(adView);

        final ImageView adIconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
        final TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        final MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        final TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        final TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        final Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(facebookAd.getAdTitle());
        nativeAdSocialContext.setText(facebookAd.getAdSocialContext());
        nativeAdBody.setText(facebookAd.getAdBody());
        nativeAdCallToAction.setText(facebookAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), adIconView);

        nativeAdMedia.setNativeAd(facebookAd);

        // The AdChoices container is looked up on the activity, not inside the inflated ad view.
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, facebookAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Only the title and the call-to-action button react to clicks, while the whole container
        // is registered with the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        facebookAd.registerViewForInteraction(adContainer, clickableViews);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ProblemActivity opens the same preferences file name and reads delCount, delSize and
        // launch_count written here.
        prefs = getSharedPreferences("com.androidapp.byster", Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        garbageSizeView = (TextView) findViewById(R.id.indicatorView);
        cleanButton = (Button) findViewById(R.id.main_clean_btn);
        //разбивает ячейки и задаем инфу
        recyclerView = (RecyclerView) findViewById(R.id.main_recycler_view);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Counted before refreshGarbage so that its parity picks the ad source for this launch.
        prefs.edit().putLong("launch_count", prefs.getLong("launch_count", 0) + 1).apply();

        refreshGarbage(0);

        //очистка
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means the scan found nothing, so the click does nothing.
                if (!garbageDirs.isEmpty()) {
                    long deletionSize = 0;

                    for(File garbageFile : garbageDirs) {
                        // Each area is cleared with the matching delete routine. What it holds
                        // beforehand is added to deletionSize.
                        if (garbageFile.equals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))) {
                            deletionSize = deletionSize + getGalleryCacheSize(garbageFile);
                            clearGalleryCache(garbageFile);
                        } else if (garbageFile.equals(getExternalCacheDir())){
                            // The internal cache folder from getCacheDir is measured and deleted
                            // here too, although the scan did not count it.
                            deletionSize = deletionSize +getFolderSize(getExternalCacheDir()) + getFolderSize(getCacheDir()) + prefs.getLong("rndCache", 0);
                            deleteFiles(getExternalCacheDir());
                            deleteFiles(getCacheDir());

                            // Reset so the next scan adds nothing extra for rndCache.
                            prefs.edit().putLong("rndCache", 0).apply();
                        } else {
                            deletionSize = deletionSize + getFolderSize(garbageFile);
                            deleteFiles(garbageFile);
                        }
                    }

                    // Files that failed to delete are still there, so their size comes off again.
                    for (String skippedPath : skippedFiles) {
                        // A path that no longer exists has length 0 and subtracts nothing.
                        deletionSize = deletionSize - new File(skippedPath).length();
                    }

                    //счетчик очистки мусора
                    prefs.edit().putLong("delSize", prefs.getLong("delSize", 0) + deletionSize).apply();
                    prefs.edit().putLong("delCount", prefs.getLong("delCount", 0) + 1).apply();

                    // If nothing was counted, the scanned total is shown as the freed amount
                    // instead.
                    if (deletionSize == 0) {
                        refreshGarbage(totalGarbage);
                    } else {
                        refreshGarbage(deletionSize);
                    }

                    // Cleared after the refresh above, which also drops what that refresh just
                    // added; the next scan starts from zero.
                    totalGarbage = 0;
                }
            }
        });

        //фоновое сканирование
        if (!prefs.getBoolean("startBackgroundScan", false)) {
            prefs.edit().putLong("lastViewNotification_2", System.currentTimeMillis()).apply();

            Intent intent = new Intent(this, ScanService.class);
            intent.putExtra("NOTIFICATION", 1);
            startService(intent);

            Intent alarmIntent = new Intent(this, OnAlarmReceiver.class);
            // With request code 12345 and flags 0, a later call for the same receiver matches the
            // same pending broadcast.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 12345, alarmIntent, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP with a start time of now fires right away and then about every 6 hours,
            // waking the device if needed.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR * 6, alarmPendingIntent);
            prefs.edit().putBoolean("startBackgroundScan", true).apply();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionReturn;

        switch (item.getItemId()){
            // Opens the about screen; other items go to the default handling.
            case R.id.menu_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                actionReturn = true;
                break;
            default:
                actionReturn = super.onOptionsItemSelected(item);
                break;
        }

        return actionReturn;
    }
}
