/*
 * Robolectric tests of the web screen, each building MainActivity through open with the signed-in
 * flag, a stored token and PAGE as the URL extra. Page events are driven by calling the
 * WebViewClient and WebChromeClient the activity installed, and ShadowWebView reports the last URL
 * loaded.
 */
package com.selsavel;

import static com.selsavel.TestBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Lies under the server's session/ path, the same form of URL the login screen hands over.
     */
    private static final String PAGE = TestBackend.SERVER.baseUrl() + "session/page";

    private static ActivityController<MainActivity> open(boolean signedIn) {
        // loggined and the token go in one commit before setup, so onCreate reads both.
        prefs().edit().putBoolean("loggined", signedIn).putString(Constant.FACEBOOK_TOKEN, "token").commit();
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(Constant.URL, PAGE)).setup();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    @Test
    public void webScreenLoadsPagesInsideAndHandsBackToThePage() {
        ActivityController<MainActivity> controller = open(true);
        MainActivity activity = controller.get();
        WebView view = activity.findViewById(R.id.web);
        View progress = activity.findViewById(R.id.progressBar1);
        assertEquals(PAGE, web(activity).getLastLoadedUrl());
        // IS_RUNNED is true while the screen is up and false after pause, which the foreground
        // check in PushTest relies on.
        assertTrue(prefs().getBoolean(Constant.IS_RUNNED, false));

        WebViewClient client = web(activity).getWebViewClient();
        client.onPageStarted(view, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A back press while the first page is loading leaves the loaded URL at PAGE.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PAGE, web(activity).getLastLoadedUrl());
        client.onPageFinished(view, PAGE);
        assertEquals(View.GONE, progress.getVisibility());
        // Returning true tells the WebView not to load the link itself; the activity loads it in
        // the same view, as the next check shows.
        assertTrue(client.shouldOverrideUrlLoading(view, PAGE + "/next"));
        assertEquals(PAGE + "/next", web(activity).getLastLoadedUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Once a later page has been loaded, back is passed to the page's android_back script.
        assertEquals("javascript:android_back()", web(activity).getLastLoadedUrl());

        controller.pause();
        assertFalse(prefs().getBoolean(Constant.IS_RUNNED, true));
        assertEquals(view.getUrl(), prefs().getString(Constant.URL, null));
    }

    @Test
    public void offlineShowsADialogWhoseTryAgainReloads() {
        TestBackend.setOnline(false);
        ActivityController<MainActivity> controller = open(true);
        assertNull(web(controller.get()).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.no_inte_dialog_text), shadowOf(dialog).getMessage().toString());

        TestBackend.setOnline(true);
        // The neutral button is try-again; idling the main looper lets the reload the click
        // triggers run before the URL is checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE, web(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void notSignedInGoesBackToTheWelcomeScreenWithTheUrl() {
        // With loggined false the activity forwards PAGE to the login screen and finishes at once.
        MainActivity activity = open(false).get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PAGE, login.getStringExtra(Constant.URL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutPageSignsOutWithOrWithoutAnOpenSession() {
        Session closed = new Session(RuntimeEnvironment.getApplication());
        closed.closeAndClearTokenInformation();
        // Sign-out must work both with no active session and with one already closed and cleared.
        for (Session session : new Session[] {null, closed}) {
            Session.setActiveSession(session);
            MainActivity activity = open(true).get();
            // A page start with action=logout in the query triggers sign-out.
            web(activity).getWebViewClient().onPageStarted(activity.findViewById(R.id.web), PAGE + "?action=logout", null);

            assertEquals("", prefs().getString(Constant.FACEBOOK_TOKEN, null));
            assertFalse(prefs().getBoolean("loggined", true));
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The push unregistration service start is only recorded after the main looper runs,
            // and carries the package name as the unregistered extra.
            ShadowLooper.idleMainLooper();
            Intent push = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals("com.selsavel", push.getStringExtra("unregistered"));
        }
    }

    @Test
    public void fileChooserHandsTheChosenFileToThePage() throws Exception {
        MainActivity activity = open(true).get();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        Uri[] received = new Uri[1];
        ValueCallback<Uri> callback = uri -> received[0] = uri;
        // openFileChooser is looked up by reflection on the client's runtime class and given a
        // callback that records the Uri.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class)
                .invoke(chrome, callback, "", "");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser wrapping a GET_CONTENT pick for any openable file.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", pick.getType());
        Uri file = Uri.parse("content://files/1");
        // Feeding back RESULT_OK with a data Uri must reach the page's callback unchanged.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, received[0]);
    }
}
