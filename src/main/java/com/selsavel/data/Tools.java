/*
 * Static helpers used across the app: dip-to-pixel conversion, a network check, an alert popup
 * with an optional notification sound, device id and signing-key hash lookups, and
 * SharedPreferences writes.
 */
package com.selsavel.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;

import com.selsavel.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Tools {

    public static int dipToPx(Context _activity,
                              int _dip){
        Resources r = _activity.getResources();
        // The cast truncates, e.g. 3 dip at density 1.5 gives 4.5, returned as 4.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dip, r.getDisplayMetrics());
        return px;
    }

    public static boolean isNetworkConnected(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network means no connection; otherwise it reports whether that network is
        // connected.
        if (ni == null) {
            return false;
        } else
            return ni.isConnected();
    }

    /**
     * Shared listener that frees each player when its playback ends, so popups don't leak
     * MediaPlayer instances.
     */
    private static final MediaPlayer.OnCompletionListener RELEASE_WHEN_DONE = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    public static void showPopup(Context context, String _text, String title, String sound){
        // Sound "1" plays the wakeup clip, "2" the gentle clip, and any other value plays nothing;
        // sound must not be null because equals is called on it.
        if(sound.equals("1")){
            Uri path = Uri.parse("android.resource://com.selsavel/" + R.raw.wakeup);
            MediaPlayer mediaPlayer = MediaPlayer.create(context, path);
            mediaPlayer.setOnCompletionListener(RELEASE_WHEN_DONE);
            mediaPlayer.start();
        }else if (sound.equals("2")){
            Uri path = Uri.parse("android.resource://com.selsavel/" + R.raw.gentle);
            MediaPlayer mediaPlayer = MediaPlayer.create(context, path);
            mediaPlayer.setOnCompletionListener(RELEASE_WHEN_DONE);
            mediaPlayer.start();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog can be dismissed with back, and its single button just cancels it.
        builder.setTitle(title)
                .setMessage(_text)
                .setCancelable(true)

                .setNegativeButton(context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static String generateDevieID(Context _context, String _packageName){
        String deviceID = "";
        try {
            // Returns ANDROID_ID when it can be read; a lookup error leaves the value empty.
            deviceID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) { }

        if(deviceID == null) deviceID = "";

        // Fallback is a random int as text, such as "-12345", so it differs on each call when
        // ANDROID_ID is unavailable.
        if(deviceID.equals("")) {
            deviceID += new Random().nextInt();
        }

        return deviceID;
    }

    public static String getKeyHash(Context _context, String _packegeName){
        PackageInfo info;
        String hashKey = "";
        try {
            info = _context.getPackageManager().getPackageInfo(_packegeName, PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            if(info.signatures.length != 0){
                Signature sig = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                // Base64.DEFAULT appends a trailing newline to the encoded SHA-1 digest; on a
                // lookup or digest failure the empty string is returned.
                hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashKey;
    }

    public static void saveStr(SharedPreferences mPreferences, String tag, String text){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(tag, text);
        // apply writes to disk asynchronously, but the new value is visible to readers of these
        // preferences at once.
        editor.apply();
    }
    public static void saveBool(SharedPreferences mPreferences, String tag, Boolean text){
        SharedPreferences.Editor editor = mPreferences.edit();
        // A null Boolean fails when unboxed here.
        editor.putBoolean(tag, text);
        editor.apply();
    }
}
