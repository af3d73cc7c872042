/*
 * Robolectric checks of the app's helpers: analytics logging, the sound popup, Tools conversions,
 * device id, key hash, connectivity and preference writes, the image downloader against the local
 * SERVER, the JSON parser's fallbacks and the login request's form fields. Tests whose code
 * answers on background threads poll with waitFor.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;

import com.ad.imageloader.ImageDownloader;
import com.ad.imageloader.ImageLoadListener;
import com.onix.httpclient.AsyncHttpResponseHandler;
import com.selsavel.data.ApiClient;
import com.selsavel.data.ResponseParser;
import com.selsavel.data.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void analyticsSendsEventsAndScreenViewsWithoutFailingTheCaller() {
        AnaliticsManager analytics = new AnaliticsManager(app);
        analytics.trackEvent("First Flow", "Signup Page", "Loaded");
        analytics.trackEvent("Web Screen");
        // Each hit is logged under the Analytics tag; the event with category, action and label
        // and the screen view give the two lines below in send order.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
        assertEquals("global_tracker {action=Signup Page, category=First Flow, label=Loaded, type=event}", hits.get(0).msg);
        assertEquals("global_tracker {screen=Web Screen, type=screenview}", hits.get(1).msg);

        // A manager built without a context must absorb the call: no exception and no third log
        // line.
        new AnaliticsManager(null).trackEvent("Web Screen");
        assertEquals(2, ShadowLog.getLogsForTag("Analytics").size());
    }

    @Test
    public void showPopupPlaysTheNumberedSoundUnderItsDialog() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DataSource wakeup = DataSource.toDataSource(activity, Uri.parse("android.resource://com.selsavel/" + R.raw.wakeup));
        // Registers a 300 ms clip with no prepare delay for the wakeup resource, since the shadow
        // player needs media info for a source before it can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(wakeup, new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Arguments run message, title, sound number; sound 1 picks the wakeup clip, and the
        // dialog's negative button carries the OK label.
        Tools.showPopup(activity, "New offer", "Hello", "1");
        assertEquals(wakeup, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
        assertEquals("New offer", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void toolsHelpers() throws Exception {
        // At xhdpi the density is 2.0, so 10 dp becomes 20 px.
        assertEquals(20, Tools.dipToPx(app, 10));
        // Before ANDROID_ID is set the id is a signed decimal number; once it is set to a1b2, that
        // value is returned as is.
        assertTrue(Tools.generateDevieID(app, Constant.APP_PACKAGE).matches("-?\\d+"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", Tools.generateDevieID(app, Constant.APP_PACKAGE));

        byte[] certificate = {1, 2, 3};
        // Gives the app's package a single signature over three bytes, so the expected hash is the
        // Base64 SHA digest of those bytes plus the trailing line break the helper's output
        // carries.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(Constant.APP_PACKAGE).signatures =
                new Signature[] {new Signature(certificate)};
        String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(certificate));
        assertEquals(sha + "\n", Tools.getKeyHash(app, Constant.APP_PACKAGE));

        assertTrue(Tools.isNetworkConnected(app));
        // Switching TestBackend offline must flip isNetworkConnected from true to false.
        TestBackend.setOnline(false);
        assertFalse(Tools.isNetworkConnected(app));

        // Values written through saveStr and saveBool must read back from the same preferences.
        Tools.saveStr(prefs(), "url", "http://page");
        Tools.saveBool(prefs(), "loggined", true);
        assertEquals("http://page", prefs().getString("url", null));
        assertTrue(prefs().getBoolean("loggined", false));
    }

    @Test
    public void imageLoaderPutsThePictureInTheViewOrReportsTheError() throws Exception {
        List<String> events = new ArrayList<>();
        ImageDownloader loader = new ImageDownloader(app);
        loader.setImageLoadListener(new ImageLoadListener() {
            public void onStartLoad(String url) {
                events.add("start " + url);
            }

            public void onLoadedSuccess(String url) {
                events.add("success " + url);
            }

            public void onLoadError(String url) {
                events.add("error " + url);
            }
        });
        String good = SERVER.baseUrl() + "slides/Welcome.png";
        String missing = SERVER.baseUrl() + "slides/missing.png";
        ImageView picture = new ImageView(app);
        ImageView none = new ImageView(app);
        loader.loadImage(picture, good);
        // Waiting for both events of the first load before starting the second keeps the four
        // events in a fixed order, since each load runs on its own thread.
        waitFor(() -> events.size() == 2);
        loader.loadImage(none, missing);
        waitFor(() -> events.size() == 4);

        assertEquals(List.of("start " + good, "success " + good, "start " + missing, "error " + missing), events);
        // The served Welcome.png is 320 pixels wide; the missing file leaves the second view with
        // no drawable.
        assertEquals(320, picture.getDrawable().getIntrinsicWidth());
        assertNull(none.getDrawable());
    }

    @Test
    public void parserGivesEmptyListsForMalformedOrPartialJson() {
        // Non-JSON, slides lacking the image key and a reply without loading_messages all give
        // empty lists rather than exceptions.
        assertTrue(ResponseParser.parseImages("<html>").isEmpty());
        assertTrue(ResponseParser.parseImages("{\"images\":[{\"picture\":\"x\"}]}").isEmpty());
        assertTrue(ResponseParser.parseLoadText("{\"images\":[]}").isEmpty());
        assertEquals(List.of("a", "b"), ResponseParser.parseLoadText("{\"loading_messages\":[\"a\",\"b\"]}"));
        assertEquals("c", ResponseParser.parseImages("{\"images\":[{\"image\":\"u\",\"caption\":\"c\"}]}").get(0).getCaption());
    }

    @Test
    public void loginCallLeavesOutAnEmptyRegistrationId() throws Exception {
        ApiClient api = new ApiClient();
        api.loginUser("token-a", "", "device", "15", "35", new AsyncHttpResponseHandler());
        api.loginUser("token-b", "reg-b", "device", "15", "35", new AsyncHttpResponseHandler());
        // Counts only logins with device id device, because SERVER.sessions is shared and may
        // already hold other tests' logins.
        waitFor(() -> SERVER.sessions.values().stream().filter(p -> "device".equals(p.get("device_id"))).count() == 2);
        for (Map<String, String> login : SERVER.sessions.values()) {
            if ("token-a".equals(login.get("access_token"))) {
                // An empty registration id is left out of the form entirely, not sent as an empty
                // field.
                assertFalse(login.containsKey("registration_id"));
            } else if ("token-b".equals(login.get("access_token"))) {
                assertEquals("reg-b", login.get("registration_id"));
                assertEquals("35", login.get("sdk_int"));
            }
        }
    }
}
