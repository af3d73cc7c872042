/*
 * Robolectric tests of push handling, run as the host would: a GCM broadcast is sent, the
 * GCMIntentService intent it starts is taken from the shadow application and handled on the test
 * thread, and the posted notification is read back. Registration checks read the local SERVER's
 * registrations map, keyed by device id.
 */
package com.selsavel;

import static com.selsavel.TestBackend.SERVER;
import static com.selsavel.TestBackend.prefs;
import static com.selsavel.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.selsavel.data.ApiRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Does the host's part: runs the push service on the intent the GCM receiver started it with. */
    private void runStartedPushService() {
        // The receiver's service start only shows up after the main looper has run.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        // Runs the service's work on this thread, so the notification or server call is done when
        // this returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification push(String sound, String image) {
        // IS_RUNNED false marks the app as not in front, which notifications require.
        prefs().edit().putBoolean(Constant.IS_RUNNED, false).commit();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Hello")
                .putExtra("message", "New offer").putExtra("image", image).putExtra(Constant.URL, "http://page/1");
        // For the null case sound_id is left out entirely, not sent empty.
        if (sound != null) {
            message.putExtra("sound_id", sound);
        }
        app.sendBroadcast(message);
        runStartedPushService();
        // Every push is read back at id 0, so a second push in one test replaces the first.
        return notifications().getNotification(0);
    }

    @Test
    public void registrationReachesTheServerAndUnregistrationClearsIt() throws Exception {
        // A fixed ANDROID_ID makes the device id sent to the server known: device-8.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-8");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.getGCM();
        runStartedPushService();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertEquals(regId, prefs().getString(Constant.GCM_ID, ""));
        assertEquals(regId, SERVER.registrations.get("device-8"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        // Dropping the server record while keeping the local id makes getGCM post the id again,
        // this time without the service, so the test polls.
        SERVER.registrations.clear();
        GCMRegistrar.setRegisteredOnServer(app, false);
        activity.getGCM();
        waitFor(() -> regId.equals(SERVER.registrations.get("device-8")));

        GCMRegistrar.unregister(app);
        // Unregistration also goes through the service, which removes the server entry and clears
        // the local id and flag.
        runStartedPushService();
        assertNull(SERVER.registrations.get("device-8"));
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void pushMessageWhileInBackgroundPostsANotification() {
        // Sound 1 maps to the wakeup clip, and a reachable image becomes the large icon.
        Notification notification = push("1", SERVER.baseUrl() + "slides/Welcome.png");
        assertEquals("Hello", shadowOf(notification).getContentTitle());
        assertEquals("New offer", shadowOf(notification).getContentText());
        assertEquals(Uri.parse("android.resource://com.selsavel/" + R.raw.wakeup), notification.sound);
        assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
        Drawable icon = notification.getLargeIcon().loadDrawable(app);
        // Cross-multiplying checks the 320 by 240 shape without integer division: a 160x120 icon
        // gives 320*120 = 240*160 = 38400.
        assertEquals(320 * icon.getIntrinsicHeight(), 240 * icon.getIntrinsicWidth());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://page/1", open.getStringExtra(Constant.URL));
    }

    @Test
    public void notificationSoundAndIconFollowThePush() {
        Notification gentle = push("2", "");
        // Sound 2 maps to the gentle clip; an empty image URL gives a square icon instead.
        assertEquals(Uri.parse("android.resource://com.selsavel/" + R.raw.gentle), gentle.sound);
        Drawable launcher = gentle.getLargeIcon().loadDrawable(app);
        assertEquals(launcher.getIntrinsicWidth(), launcher.getIntrinsicHeight());
        // With no sound id and no image, the default sound is used and there is no large icon.
        Notification plain = push(null, null);
        assertNull(plain.sound);
        assertTrue((plain.defaults & Notification.DEFAULT_SOUND) != 0);
        assertNull(plain.getLargeIcon());
    }

    @Test
    public void noNotificationWhileTheAppIsInFront() {
        // With the app in front the message is consumed and no notification is posted.
        prefs().edit().putBoolean(Constant.IS_RUNNED, true).commit();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "m"));
        runStartedPushService();
        assertEquals(0, notifications().size());
    }

    @Test
    public void deletedMessagesAreNotified() {
        // total_deleted arrives as a string yet is formatted into gcm_deleted as the number 3.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        runStartedPushService();
        assertEquals(app.getString(R.string.gcm_deleted, 3), shadowOf(notifications().getNotification(0)).getContentText());
    }

    @Test
    public void updateRegIdPostsTheIdForTheDevice() throws Exception {
        // updateRegId completes off the test thread, so the registration is awaited.
        new ApiRequests().updateRegId("reg-11", "device-11");
        waitFor(() -> "reg-11".equals(SERVER.registrations.get("device-11")));
    }
}
