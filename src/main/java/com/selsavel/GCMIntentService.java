/*
 * Handles GCM callbacks: registration and unregistration are forwarded to ServerUtilities, and
 * incoming messages become a system notification only when the stored IS_RUNNED preference is
 * false. A message's extras supply the title, text, optional large image, sound choice and a URL
 * that is passed to MainActivity when the notification is tapped. The large image is either the
 * launcher icon or a bitmap fetched over HTTP by getBitmapFromURL, which runs synchronously while
 * the notification is being built.
 */
package com.selsavel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.selsavel.model.PushItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    
	

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
            
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
            ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // Server unregistration is attempted only if the registrar records this device as
        // registered on the server; otherwise the callback is logged and ignored.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        
        Log.i(TAG, "Received message");
        
        
            Bundle mBund  = intent.getExtras();
            // Messages without extras are dropped without any notification.
            if (mBund != null)
            {
                
                String sound 		= mBund.getString("sound_id");
                String message 		= mBund.getString("message");
                String title 		= mBund.getString("title");
                String image 		= mBund.getString("image");
                String url = mBund.getString(Constant.URL);
                   SharedPreferences mPrefs = getSharedPreferences(Constant.PREFERENCES_NAME, Context.MODE_PRIVATE);
                    // Defaults to true when the key was never written, so no notification is shown
                    // until something stores false.
                    Boolean isRunned = mPrefs.getBoolean(Constant.IS_RUNNED, true);
                    // Only notify when the app is not running
                    if(!isRunned){
                    	generateNotification(context, message,  sound, title, image, url);
                 }
       }

		}
    
    private void sendBroadcastPush(Context _context, PushItem _item) {
		Intent updateIntent = new Intent(Constant.ACTION_PUSH_RECEIVED);
		updateIntent.putExtra(Constant.ARG_PUSH, _item);
		_context.sendBroadcast(updateIntent);
	}

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The total count is formatted into the gcm_deleted string resource.
        String message = getString(R.string.gcm_deleted, total);
        // Empty strings here mean the large icon is the launcher icon, and the sound is non-null
        // but neither 1 nor 2, so neither a custom nor the default sound is set and only vibration
        // applies.
        generateNotification(context, message, "", "", "", "");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, String message, String sound, String title, String image, String url) {
       
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
			// These launch flags ask to clear the existing activity stack before MainActivity
			// receives the URL extra.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			notificationIntent.putExtra(Constant.URL, url);
			// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent for this
			// target, so a tap carries the latest message's URL.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
			    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap mimage = null;
		// A null image leaves no large icon, an empty string uses the launcher icon, and anything
		// else is treated as a URL and downloaded here, giving null if the download fails.
		if(image != null) {
			if(image.equals(""))
        	mimage = BitmapFactory.decodeResource(context.getResources(),
		            R.drawable.ic_launcher);
			else
				mimage = getBitmapFromURL(image);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(mimage)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent);
        Notification n = builder.build();
        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Sound selection: null uses the system default sound, 1 and 2 pick bundled raw sounds,
        // and any other value sets no sound.
        if(sound != null){
	        if(sound.equals("1")){
	     	   Uri path = Uri.parse("android.resource://com.selsavel/" + R.raw.wakeup);
	     	   n.sound = path;
	        }else if(sound.equals("2")){
	     	   Uri path = Uri.parse("android.resource://com.selsavel/" + R.raw.gentle);
	     	   n.sound = path;
	        }
        }else{
        	n.defaults = Notification.DEFAULT_SOUND;
        }
        // The OR keeps DEFAULT_SOUND if it was set above while adding vibration in every case.
        n.defaults |= Notification.DEFAULT_VIBRATE;
        if (mimage != null) {
            Toast.makeText(context, "H: "+mimage.getHeight()+"W: "+mimage.getWidth(), Toast.LENGTH_LONG).show();
        }
        // A fixed id of 0 means each new notification replaces the previous one.
        notificationManager.notify(0, n);

    }
    
    private Bitmap scale(Bitmap value, int _max) {
    	int measure;
        if (value.getWidth() > value.getHeight()) {
        	measure = value.getWidth();
        } else {
        	measure = value.getHeight();
        }
        float scale = (float) measure / _max;
        Bitmap ret = Bitmap.createScaledBitmap(value,(int) (value.getWidth() / scale),(int) (value.getHeight() / scale), true);
        if (ret != value) {
            value.recycle();
        }
        return ret;
    }
    
    /**
     * Opens an HTTP connection, decodes the response body as a bitmap, and returns null on an
     * IOException (decodeStream can also yield null for undecodable data); the finally block
     * disconnects whenever a connection was opened.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

}
