/*
 * Robolectric tests of the problem flow. They cover the alarm through to the notification and the
 * screen it opens, the problem screen's title and grid counts, the fix button with the rate
 * dialog, and a relaunch with a new ID. Every test starts with three fake installed apps: two user
 * apps, only one of which asks for INTERNET, and a system app asking for INTERNET that the lists
 * must leave out.
 */
package com.ralrobex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProblemActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("com.androidapp.byster", Context.MODE_PRIVATE);

    /**
     * Registers a package with Robolectric's package manager. With no permissions passed, the
     * varargs give an empty array, not null.
     */
    private void install(String packageName, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Before
    public void installApps() {
        // Counted for both the process list and the traffic list.
        install("com.example.browser", 0, Manifest.permission.INTERNET);
        // Counted for the process list only.
        install("com.example.notes", 0);
        // Flagged as a system app, so neither list should include it.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.INTERNET);
    }

    private ActivityController<ProblemActivity> open(int id) {
        return Robolectric.buildActivity(ProblemActivity.class, new Intent(app, ProblemActivity.class).putExtra("ID", id)).setup();
    }

    private String text(ProblemActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int cells(ProblemActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void alarmPostsANotificationThatOpensTheProblemScreen() throws Exception {
        // Launching the main screen schedules the alarm. Clearing then drops the scan that first
        // launch started, so the next service must come from the alarm.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearStartedServices();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sends the alarm's PendingIntent, and idle delivers that broadcast to OnAlarmReceiver.
        shadowOf(alarmManager).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), scan.getComponent().getClassName());
        int type = scan.getIntExtra("NOTIFICATION", -1);
        // The receiver picks a random type, so only the range 0 to 5 is checked.
        assertTrue(type >= 0 && type <= 5);
        // Calls onHandleIntent directly on the created service, so the notification is posted on
        // the test's thread.
        Robolectric.buildService(ScanService.class, scan).create().get().onHandleIntent(scan);

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the problem type, and its tap intent carries that same type as
        // "ID".
        Notification notification = shadowOf(notificationManager).getNotification(type);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProblemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(type, opened.getIntExtra("ID", -1));
    }

    @Test
    public void problemScreenShowsTheBatteryLevelAndTheApps() {
        // Level 90 on scale 200 is 90 / 200 = 45%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200));
        assertEquals("Battery level: 45%", text(open(0).get(), R.id.problem_title));

        ProblemActivity programs = open(2).get();
        // ID 2 lists the user apps other than this one: the browser and notes apps, so 2.
        assertEquals("2 apps run in the background", text(programs, R.id.problem_title));
        assertEquals(2, cells(programs));

        // ID 4 keeps only the apps asking for INTERNET, which leaves just the browser.
        assertEquals(1, cells(open(4).get()));
    }

    @Test
    public void fixStopsTheAppsThenShowsTheDoneTextAndTheRateDialog() {
        // delSize 2048 shows as "2.00 KB" in the dialog. delCount 2 is even, so the dialog
        // appears.
        prefs.edit().putLong("delCount", 2).putLong("delSize", 2048).apply();
        // Runs the AsyncTask's background work inline, so one idle of the main looper completes
        // the fix.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ProblemActivity activity = open(2).get();

        activity.findViewById(R.id.problem_correct_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Returns the last package passed to killBackgroundProcesses. The kill order is not fixed,
        // so either user app may be last.
        String stopped = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
        assertTrue(stopped.equals("com.example.browser") || stopped.equals("com.example.notes"));
        assertEquals("Background apps stopped", text(activity, R.id.problem_correct_done));
        assertEquals(View.GONE, activity.findViewById(R.id.problem_layout).getVisibility());
        assertEquals("You have cleaned 2.00 KB. Do you like the app?", text(activity, R.id.dialog_descr));

        activity.findViewById(R.id.dialog_rate_btn).performClick();
        // The rate button opens the market page of the app's own package.
        assertEquals("market://details?id=com.ralrobex.manager", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogWaitsForAnEvenCount() {
        // An odd count of 3 keeps the rate dialog hidden.
        prefs.edit().putLong("delCount", 3).apply();
        ProblemActivity activity = open(1).get();
        // Called directly, with no fix run, so ID 1 shows only its "Done" text.
        activity.showCorrectionDone();
        assertEquals("Done", text(activity, R.id.problem_correct_done));
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_rate).getVisibility());
    }

    @Test
    public void newIntentRestartsTheScreenWithTheNewId() {
        ActivityController<ProblemActivity> controller = open(1);
        // A new intent makes the activity finish and start itself again with the new ID of 3.
        controller.newIntent(new Intent(app, ProblemActivity.class).putExtra("ID", 3));

        assertTrue(controller.get().isFinishing());
        assertEquals(3, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("ID", -1));
    }
}
