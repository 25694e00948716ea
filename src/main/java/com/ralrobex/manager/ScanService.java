package com.ralrobex.manager;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Background scan: posts the notification for the problem type in the "NOTIFICATION" extra. Its
 * tap opens ProblemActivity for that type.
 */
public class ScanService extends IntentService {
    // Indexed by problem type, in the order of ProblemActivity's switch.
    private static final int[] ICONS = {R.drawable.ic_problem_battery, R.drawable.ic_problem_energy,
            R.drawable.ic_problem_program, R.drawable.ic_problem_cpu_overheat,
            R.drawable.ic_problem_traffic, R.drawable.ic_problem_ram};
    /**
     * Parallel to ICONS: both need six entries, and a type outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException below. Types 2 and 3 share one text.
     */
    private static final int[] TEXTS = {R.string.problem_battery_description, R.string.problem_energy_description,
            R.string.problem_process_description, R.string.problem_process_description,
            R.string.problem_traffic_description, R.string.problem_ram_description};

    /**
     * IntentService needs a no-argument constructor so the system can create it; the name labels
     * its worker thread.
     */
    public ScanService() {
        super("ScanService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra means type 0.
        int type = intent.getIntExtra("NOTIFICATION", 0);

        Intent problemIntent = new Intent(this, ProblemActivity.class);
        // FLAG_UPDATE_CURRENT puts this intent's extras into an existing PendingIntent of the same
        // type.
        problemIntent.putExtra("ID", type);
        // The type is the request code, so each type keeps a PendingIntent with its own ID.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, type, problemIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification ID is the type too, so a new one replaces the last of its type;
        // auto-cancel removes it on tap.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(ICONS[type])
                .setContentTitle(getString(R.string.problem))
                .setContentText(getString(TEXTS[type]))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(type, notification);
    }
}
