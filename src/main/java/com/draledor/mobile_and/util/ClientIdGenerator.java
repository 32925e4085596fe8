package com.draledor.mobile_and.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

/**
 * Makes the client-side ids (clientThingId) that the app gives a record before the server has
 * assigned it one.
 */
public final class ClientIdGenerator {

    private ClientIdGenerator() {
    }

    /**
     * A new id, unique per call, that starts with the record's class name.
     */
    public static String generate(Context context, Object record) {
        return record.getClass().getSimpleName() + "-" + context.getPackageName() + "-" + UUID.randomUUID();
    }

    /**
     * The installed versionName, or null when the package cannot be read.
     */
    public static String getAppVersion(String tag, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "No package info", e);
            return null;
        }
    }
}
