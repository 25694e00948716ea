/*
 * Robolectric tests of the main screen. They write files of known sizes into external-storage
 * folders, launch MainActivity, and check the listed areas and total, cleaning, the first-launch
 * scan and alarm, the alternating ad views, the about screen and size formatting. Counters the
 * activity keeps are read from the "com.androidapp.byster" preferences. Launches within one test
 * share preferences and storage, so a second launch in the same test is no longer a first launch.
 */
package com.ralrobex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrobex.manager.receivers.OnAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test reads delSize and delCount from this file to check what cleaning recorded.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.androidapp.byster", Context.MODE_PRIVATE);

    /**
     * Creates any missing parent folders, then writes the given number of zero bytes, replacing
     * any file of that name.
     */
    static File write(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private File dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /** One file in each of the four areas, 1000 bytes that count, and photos and a video that do not. */
    private File[] fillAreas() throws IOException {
        // Index order matters to the tests. Entries 0 to 3 are the counted areas, 100 + 200 + 300
        // + 400 = 1000 bytes. Entries 4 to 6 are a DCIM photo, a camera image and a video, which
        // must be neither counted nor deleted, although DCIM's thumbs subfolder is counted.
        return new File[] {
                write(app.getExternalCacheDir(), "cache.tmp", 100),
                write(new File(dcim(), "thumbs"), "thumbdata", 200),
                write(new File(Environment.getExternalStorageDirectory(), "Documents"), "doc.txt", 300),
                write(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "file.bin", 400),
                write(dcim(), "photo.jpg", 5000),
                write(new File(dcim(), "Camera"), "IMG_0001.JPG", 6000),
                write(new File(dcim(), "Camera"), "VID_0001.3gp", 7000)};
    }

    private MainActivity launch() {
        // setup runs create, start, postCreate, resume and visible, so the scan and ads are done
        // before the test reads any view.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsEachAreaWithItsSizeAndTheTotal() throws IOException {
        fillAreas();
        MainActivity activity = launch();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        // The second row is expected to be the 200-byte thumbnail folder, so rows follow the area
        // order.
        assertEquals("200 B", ((TextView) list.getChildAt(1).findViewById(R.id.garbage_size)).getText().toString());
        // The total of 1000 stays below 1024, so formatSize keeps bytes with no decimals.
        assertEquals("1000 B", text(activity, R.id.indicatorView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_clean_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyGarbView).getVisibility());
    }

    @Test
    public void emptyScanShowsTheEmptyTextAndHidesTheButton() {
        // No files are written here, so every area measures zero.
        MainActivity activity = launch();

        assertEquals("Nothing to clean", text(activity, R.id.emptyGarbView));
        assertEquals(View.GONE, activity.findViewById(R.id.main_clean_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.indicatorView).getVisibility());
    }

    @Test
    public void cleanDeletesTheAreasKeepsPhotosAndCountsTheFreedBytes() throws IOException {
        File[] files = fillAreas();
        MainActivity activity = launch();

        activity.findViewById(R.id.main_clean_btn).performClick();

        // The four area files must be gone after the click.
        for (int i = 0; i < 4; i++) {
            assertFalse(files[i].exists());
        }
        // DCIM's own photo, the camera image and the video must survive.
        for (int i = 4; i < files.length; i++) {
            assertTrue(files[i].exists());
        }
        // delSize gains the 1000 freed bytes, and delCount counts this one clean.
        assertEquals(1000, prefs.getLong("delSize", 0));
        assertEquals(1, prefs.getLong("delCount", 0));
        assertEquals("Cleaned 1000 B", text(activity, R.id.emptyGarbView));
        assertEquals(View.GONE, activity.findViewById(R.id.main_clean_btn).getVisibility());
    }

    @Test
    public void cleanGoesOnPastAFolderThatCannotBeListed() throws IOException {
        File[] files = fillAreas();
        MainActivity activity = launch();
        // As root every real folder can be listed, so this one stands for a folder that can't.
        File locked = new File(files[3].getParentFile(), "locked") {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        locked.mkdir();
        // Put first in the list, so the test shows that a null listing does not stop the areas
        // after it.
        activity.garbageDirs.add(0, locked);

        activity.findViewById(R.id.main_clean_btn).performClick();

        assertFalse(files[3].exists());
        // The locked folder is empty, so the freed total stays 1000.
        assertEquals("Cleaned 1000 B", text(activity, R.id.emptyGarbView));
    }

    @Test
    public void firstLaunchStartsTheScanAndSetsTheAlarmOnce() {
        launch();
        // getNextStartedService removes the intent it returns, so the check after the second
        // launch sees only services started since.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), service.getComponent().getClassName());
        // A first launch asks for problem type 1.
        assertEquals(1, service.getIntExtra("NOTIFICATION", 0));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The one alarm repeats every six hours and targets OnAlarmReceiver through its
        // PendingIntent.
        assertEquals(AlarmManager.INTERVAL_HOUR * 6, alarms.get(0).getIntervalMs());
        assertEquals(OnAlarmReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        launch();
        // A second launch starts no scan and adds no second alarm.
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void oddLaunchesShowTheNativeAdAndEvenOnesTheAdMobView() {
        // On the first launch the Audience Network view is filled in, with its call-to-action
        // text, and the AdMob view is hidden. On the second launch this is the other way round.
        MainActivity first = launch();
        ViewGroup nativeAd = (ViewGroup) first.findViewById(R.id.native_ad_container);
        assertEquals(1, nativeAd.getChildCount());
        assertEquals("Open", ((TextView) nativeAd.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());

        MainActivity second = launch();
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(View.VISIBLE, second.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aboutItemOpensTheAboutScreenAndUpGoesBack() {
        MainActivity activity = launch();
        // The about item starts AboutActivity, and the home (up) item finishes it.
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Phone Manager\nVersion 1.1", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void formatSizeSwitchesUnitAt1024() {
        MainActivity activity = launch();
        // 1023 stays in bytes. 1024 is exactly 1.00 KB. 1024 * 1024 * 3 / 2 = 1572864 bytes, which
        // is 1.5 × 1048576, so "1.50 MB".
        assertEquals("1023 B", activity.formatSize(1023));
        assertEquals("1.00 KB", activity.formatSize(1024));
        assertEquals("1.50 MB", activity.formatSize(1024 * 1024 * 3 / 2));
    }
}
