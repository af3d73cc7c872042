/*
 * Sends this device's push registration id and a device id from Tools to the server as a form
 * POST, and keeps the local record in step. register saves the id in preferences before posting
 * and marks GCMRegistrar registered only on HTTP 200. unregister posts an empty id, then clears
 * the stored id and the flag whatever the server answered.
 */
package com.selsavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.selsavel.data.Tools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the push-registration server (CommonUtilities.SERVER_URL) about this device's registration
 * id. Blocking: call off the main thread.
 */
public final class ServerUtilities {

    /**
     * Keeps the id for the login call and posts it; true once the server has it.
     */
    static boolean register(Context context, String regId) {
        // Saved first, so the id stays stored even when the POST fails and this returns false.
        Tools.saveStr(preferences(context), Constant.GCM_ID, regId);
        if (post(context, regId)) {
            GCMRegistrar.setRegisteredOnServer(context, true);
            return true;
        }
        return false;
    }

    static void unregister(Context context, String regId) {
        post(context, "");
        Tools.saveStr(preferences(context), Constant.GCM_ID, "");
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constant.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static boolean post(Context context, String regId) {
        try {
            // Both values are URL-encoded as UTF-8, so an id such as a:b goes out as a%3Ab.
            String body = "registration_id=" + URLEncoder.encode(regId, "UTF-8") + "&device_id="
                    + URLEncoder.encode(Tools.generateDevieID(context, Constant.APP_PACKAGE), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            // Only 200 counts; any other status, such as 201, returns false just as a thrown
            // IOException does.
            return status == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e(CommonUtilities.TAG, "Posting the registration id failed", e);
            return false;
        }
    }
}
