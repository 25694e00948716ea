package com.ralrobex.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Package names of the installed apps that the problem screen shows.
 */
public class ProblemItems {

    /**
     * The apps that are neither system apps nor this one, the ones killBackgroundApps stops.
     */
    public static List<String> getProcessList(Context context) {
        List<String> list = new ArrayList<>();
        String myPackage = context.getPackageName();
        // Flags 0 ask only for the basic ApplicationInfo, with no metadata.
        for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(0)) {
            // FLAG_SYSTEM is bit 0, so comparing the masked value to 1 tests that bit.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            // This app is left out so it never lists or stops itself.
            if (packageInfo.packageName.equals(myPackage)) continue;
            list.add(packageInfo.packageName);
        }
        return list;
    }

    /**
     * Those of getProcessList that ask for the INTERNET permission.
     */
    public static List<String> getTrafficList(Context context) {
        List<String> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // The result is always a subset of getProcessList, in the same order.
        for (String packageName : getProcessList(context)) {
            // A package removed after getProcessList ran throws NameNotFoundException and is left
            // out.
            try {
                // Without GET_PERMISSIONS, requestedPermissions stays null; it is also null for an
                // app that requests none, hence the check below.
                String[] permissions = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (permissions != null && Arrays.asList(permissions).contains(Manifest.permission.INTERNET)) {
                    list.add(packageName);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return list;
    }
}
