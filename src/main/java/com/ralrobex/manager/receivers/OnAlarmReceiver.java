package com.ralrobex.manager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrobex.manager.ProblemActivity;
import com.ralrobex.manager.ScanService;

/**
 * The repeating alarm: starts the background scan for a random problem type.
 */
public class OnAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent scanIntent = new Intent(context, ScanService.class);
        // Whatever randomInt returns indexes ScanService's six-entry arrays, so it must stay
        // within 0 to 5.
        scanIntent.putExtra("NOTIFICATION", ProblemActivity.randomInt(0, 5));
        context.startService(scanIntent);
    }
}
