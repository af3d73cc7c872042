package com.selsavel;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for GCM handling.
 */
public final class CommonUtilities {

    // give your server registration url here
	static final String SERVER_URL = System.getProperty("selsavel.server_url", "https://app-server.example/?action=set_registration_id");

    // Google project id
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GMCServer";

    /**
     * Action string for the broadcast sent by displayMessage; receivers must register for this
     * exact value.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.selsavel.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // The message travels as the EXTRA_MESSAGE string extra on a system-wide broadcast.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
