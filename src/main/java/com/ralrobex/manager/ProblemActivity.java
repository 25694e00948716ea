/*
 * Shows one of the problem screens chosen by the intent extra ID from 0 to 5 and runs a correction
 * when the user taps the button. onCreate fills the image, the titles, the description and a
 * five-column grid of package names from ProblemItems. Tapping the button hides it, fades in the
 * background and starts CleanupTask. That task kills background processes on a worker thread,
 * shows doneView halfway, then calls showCorrectionDone. showCorrectionDone shows a per-type done
 * message, may offer a rating dialog and loads an ad, using counters MainActivity stores in the
 * shared preferences.
 */
package com.ralrobex.manager;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public class ProblemActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private TextView titleView;
    private TextView doneView;
    private NativeExpressAdView adView;
    private NativeAd facebookAd;

    /**
     * Taken from the ID extra in onCreate and read again by showCorrectionDone to choose the done
     * text; a value outside 0 to 5 leaves the texts unset.
     */
    private int problemType = 0;
    /**
     * Set only for type 0, to a random number from 30 to 59 that goes into the battery done
     * message.
     */
    private String batteryText;

    /**
     * Генерация случайного числа
     */
    public static int randomInt (int min, int max) {
        // Math.random is in [0, 1), so multiplying by the range size max - min + 1 and truncating
        // gives min to max inclusive. Example: 30 and 59 give 30 possible values, 30 through 59.
        return (int) (Math.random() * (max - min + 1)) + min;
    }

    //плавная заливка фона цветом
    private void animateBackground() {
        final View problemView = findViewById(R.id.problem_view);
        int colorFrom = getResources().getColor(android.R.color.transparent);
        int colorTo = getResources().getColor(R.color.colorPrimary);
        // ArgbEvaluator blends each color channel, so the view fades from transparent to
        // colorPrimary over 2000 ms.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(2000);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame writes the current blended color to the view's background.
                problemView.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    //завершение фоновых процессов
    private void killBackgroundApps() {
        logMessage("killBackgroundProcesses");
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Kills every package from getProcessList whatever the problem type, including type 4,
        // whose grid shows the traffic list instead.
        for (String packageName : ProblemItems.getProcessList(this)) {
            mActivityManager.killBackgroundProcesses(packageName);
        }
    }

    /**
     * форматирование размера
     */
    public String formatSize(long size) {
        if(size < 1024) {
            return size + " B";
        }

        // Same calculation as in MainActivity: 3 * 1024 * 1024 gives a log ratio of 2.16, exp 2,
        // unit M and "3.00 MB".
        int exp = (int) (Math.log(size) / Math.log(1024));
        String unit = "" + "KMGTPE".charAt(exp - 1);
        return String.format("%.2f %sB", size / Math.pow(1024, exp), unit);
    }

    public void logMessage(String msg) {
        Log.d(getClass().getName(), msg);
    }

    /**
     * получение уровеня заряда батарейки
     */
    public int getBatteryLevel() {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Missing extras fall back to 50 percent.
        if(level == -1 || scale == -1) {
            return 50;
        }

        // Scales to a percentage: level 45 with scale 100 gives 45, and level 90 with scale 200
        // also gives 45.
        return (int) ((float) level / scale * 100.f);
    }

    /**
     * Tells onDestroy whether batteryReceiver needs unregistering.
     */
    private boolean batteryReceiverRegistered = false;

    /**
     * Registered only when the first reading is 0, and unregistered in onDestroy. It updates the
     * title once a real level arrives and only when that level is below 30.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // This method is called when the BroadcastReceiver is receiving an Intent broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the raw level without EXTRA_SCALE, unlike getBatteryLevel, and defaults to 0
            // when the extra is missing.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            if (level < 30) {
                titleView.setText(getString(R.string.problem_battery_t1, String.valueOf(level) + "%"));
            }
        }
    };

    /**
     * Окно завершения исправления
     */
    public void showCorrectionDone() {
        // Hides the problem content so that only the done message remains of it.
        findViewById(R.id.problem_view).setVisibility(View.GONE);
        findViewById(R.id.problem_correct_layout).setVisibility(View.GONE);
        findViewById(R.id.problem_layout).setVisibility(View.GONE);
        TextView problemDone = (TextView) findViewById(R.id.problem_correct_done);
        problemDone.setVisibility(View.VISIBLE);
        switch (problemType) {
            case 0:
                // Type 0 shows the random batteryText picked in onCreate.
                problemDone.setText(getString(R.string.correct_battery_problem, batteryText));
                break;
            case 1:
                problemDone.setText(R.string.correct_done);
                break;
            case 2:
                problemDone.setText(R.string.problem_correct_done);
                break;
            case 3:
                problemDone.setText(R.string.correct_cpu_overheat);
                break;
            case 4:
                problemDone.setText(R.string.correct_done);
                break;
            case 5:
                problemDone.setText(R.string.problem_correct_done);
                break;
        }

        //диалог оценки приложения
        if (prefs.getLong("delCount", 0) >= 2 && prefs.getLong("delCount", 0) % 2 == 0) {
            findViewById(R.id.dialog_rate).setVisibility(View.VISIBLE);
            TextView dialogDescr = (TextView) findViewById(R.id.dialog_descr);
            dialogDescr.setText(getString(R.string.dialog_rate_descr, formatSize(prefs.getLong("delSize", 0))));

            findViewById(R.id.dialog_rate_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPackage = getApplicationContext().getPackageName();
                    try {
                        // Tries the store app first; if no activity handles market links, the web
                        // page opens instead, and the screen closes either way.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                    } catch (ActivityNotFoundException ignored) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                    }

                    finish();
                }
            });
        }

        //реклама
        if (prefs.getLong("launch_count",0) % 2 != 0) {
            facebookAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            facebookAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad aNativeAd) {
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
            // adView was set in onCreate, where the banner request was already sent.
            adView.setVisibility(View.VISIBLE);
        }

        // The toolbar title switches from the problem title to the app name once the fix is done.
        getSupportActionBar().setTitle(R.string.app_name);
    }

    //facebook реклама
    public void addNativeAd() {
        // Same binding as MainActivity.addNativeAd, and likewise called only from onAdLoaded.
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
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

        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, facebookAd, true);
        adChoicesContainer.addView(adChoicesView);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        facebookAd.registerViewForInteraction(adContainer, clickableViews);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        // Same preferences file as MainActivity, read later by showCorrectionDone.
        prefs = getSharedPreferences("com.androidapp.byster", Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.problem_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.problem);

        ImageView problemImage = (ImageView) findViewById(R.id.problem_img);
        titleView = (TextView) findViewById(R.id.problem_title);
        TextView titleView1 = (TextView) findViewById(R.id.problem_title1);
        TextView problemDescriprion = (TextView) findViewById(R.id.problem_description);
        doneView = (TextView) findViewById(R.id.problem_done);

        //разбивает ячейки и задаем их
        RecyclerView problemRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ProblemItemDecoration itemDecoration = new ProblemItemDecoration(this);
        problemRecyclerView.addItemDecoration(itemDecoration);
        problemRecyclerView.setHasFixedSize(true);
        // Five columns per row for the package list.
        problemRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));

        findViewById(R.id.problem_correct_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button keeps the task from being started twice.
                v.setVisibility(View.GONE);
                animateBackground();
                new CleanupTask().execute();
            }
        });

        // Default list for the grid; only type 4 replaces it with the traffic list.
        List<String> problems = ProblemItems.getProcessList(this);
        //меняет инфу в зависимости от проблемы
        problemType = getIntent().getIntExtra("ID", 0);
        switch (problemType) {
            case 0:
                problemImage.setImageResource(R.drawable.ic_problem_battery);
                // A reading of 0 leaves the title to batteryReceiver; any other value is shown at
                // once, taken from a second call to getBatteryLevel.
                if (getBatteryLevel() == 0) {
                    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    batteryReceiverRegistered = true;
                } else {
                    titleView.setText(getString(R.string.problem_battery_t1, String.valueOf(getBatteryLevel()) + "%"));
                }
                titleView1.setText(R.string.problem_battery_t2);
                problemDescriprion.setText(R.string.problem_battery_description);

                batteryText = "" + randomInt(30, 59);
                doneView.setText(R.string.correct_done);

                break;
            case 1:
                problemImage.setImageResource(R.drawable.ic_problem_energy);
                titleView.setText(R.string.problem_energy_t1);
                titleView1.setText(R.string.problem_energy_t2);
                problemDescriprion.setText(R.string.problem_energy_description);

                doneView.setText(R.string.correct_done);

                break;
            case 2:
                problemImage.setImageResource(R.drawable.ic_problem_program);
                // The title embeds how many packages getProcessList returns, for example "7".
                titleView.setText(getString(R.string.problem_process_t1, ProblemItems.getProcessList(this).size() + ""));
                titleView1.setText(R.string.problem_process_t2);
                problemDescriprion.setText(R.string.problem_process_description);

                doneView.setText(R.string.problem_correct_done);

                break;
            case 3:
                problemImage.setImageResource(R.drawable.ic_problem_cpu_overheat);
                titleView.setText(R.string.problem_cpu_overheat_t1);
                titleView1.setText(R.string.problem_process_t2);
                problemDescriprion.setText(R.string.problem_process_description);

                doneView.setText(R.string.correct_cpu_overheat);

                break;
            case 4:
                problemImage.setImageResource(R.drawable.ic_problem_traffic);
                titleView.setText(R.string.problem_traffic_t1);
                titleView1.setText(R.string.problem_traffic_t2);
                problemDescriprion.setText(R.string.problem_traffic_description);

                doneView.setText(R.string.correct_done);

                problems = ProblemItems.getTrafficList(this);

                break;
            case 5:
                problemImage.setImageResource(R.drawable.ic_problem_ram);
                titleView.setText(R.string.problem_ram_t1);
                titleView1.setText(R.string.problem_ram_t2);
                problemDescriprion.setText(R.string.problem_ram_description);

                doneView.setText(R.string.problem_correct_done);

                break;
        }

        // For an ID outside 0 to 5, the default process list is still shown.
        ProblemAdapter problemAdapter = new ProblemAdapter(this, problems);
        problemRecyclerView.setAdapter(problemAdapter);

        // The banner loads now but is only made visible in showCorrectionDone.
        adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, hence the flag.
        if (batteryReceiverRegistered) {
            unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Instead of updating in place, the screen closes and restarts with the new intent, so
        // onCreate reads the new ID and rebuilds everything.
        finish();
        startActivity(intent);
    }

    class CleanupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, and the two sleeps make the fix take at least one second.
            killBackgroundApps();
            SystemClock.sleep(500);
            // publishProgress hands control to onProgressUpdate on the UI thread, which shows
            // doneView between the two pauses.
            this.publishProgress();
            SystemClock.sleep(500);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, so it can change views.
            showCorrectionDone();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            doneView.setVisibility(View.VISIBLE);
        }
    }
}
