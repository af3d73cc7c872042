/*
 * Replacement for Google's GCM client library, which no registry serves, with a plain stand-in for
 * Google's push service: register and unregister answer at once with the REGISTRATION broadcast
 * that service would send (a new id, or "unregistered").
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        // Only the API level is checked here; Google's library also throws when the Google
        // services framework is missing.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        ActivityInfo[] receivers;
        try {
            packageManager.getPermissionInfo(permission, 0);
            receivers = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        if (receivers != null) {
            for (ActivityInfo receiver : receivers) {
                if (GCMBroadcastReceiver.class.getName().equals(receiver.name)
                        && "com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                    return;
                }
            }
        }
        throw new IllegalStateException("No receiver allowed to receive com.google.android.c2dm.permission.SEND");
    }

    public static void register(Context context, String... senderIds) {
        // Answers at once with a made-up id and no network call; Google's library asks the push
        // service, which replies later.
        answer(context, "registration_id", "APA91" + UUID.randomUUID().toString().replace("-", ""));
    }

    public static void unregister(Context context) {
        answer(context, "unregistered", context.getPackageName());
    }

    private static void answer(Context context, String extra, String value) {
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(extra, value);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    /**
     * The flag never expires in this stub, unlike Google's library, which drops it after a set
     * lifespan.
     */
    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
