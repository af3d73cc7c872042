/*
 * Robolectric tests of the welcome and sign-in screen. start caches slider JSON under IMG_DATA
 * before the activity is created, so onCreate sees it. Tests needing other login replies swap in a
 * local HttpServer through the selsavel.api_base property and call SERVER.pointAppHere in finally,
 * which runs even when an assertion fails. Background replies are awaited with waitFor, while
 * timed main-thread work is advanced with idleFor.
 */
package com.selsavel;

import static com.selsavel.TestBackend.SERVER;
import static com.selsavel.TestBackend.prefs;
import static com.selsavel.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity start(String cachedJson) {
        prefs().edit().putString(Constant.IMG_DATA, cachedJson).commit();
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private static int pages(LoginActivity activity) {
        AutoScrollViewPager pager = activity.findViewById(R.id.vpPager);
        // A pager with no adapter yet counts as zero pages, so waitFor can poll before the slider
        // arrives.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** A server on 127.0.0.1, which the app's API calls are pointed at, giving each request the reply. */
    private static HttpServer pointAppAtLoginServer(Supplier<String> reply) throws IOException {
        // Port 0 lets the system pick a free port, which is then written into the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // reply.get runs on the server's handler thread for every request, so a supplier may
            // block to hold a reply back.
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("selsavel.api_base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    @Test
    public void welcomeScreenShowsOnePagePerCachedSlide() throws Exception {
        LoginActivity activity = start(TestBackend.sliderJson());

        AutoScrollViewPager pager = activity.findViewById(R.id.vpPager);
        assertEquals(2, pages(activity));
        View page = pager.getChildAt(0);
        // Six seconds of main-looper time let the auto scroll move from page 0 to page 1; page was
        // captured before this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Welcome", ((TextView) page.findViewById(R.id.logo_text)).getText().toString());
        // The picture loads on a background thread, so the test waits for the spinner to hide
        // before checking the drawable.
        waitFor(() -> page.findViewById(R.id.imageLoadProgress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) page.findViewById(R.id.frg_img_content)).getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titles).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tryagain).getVisibility());
    }

    @Test
    public void offlineShowsTryAgainWhichFetchesTheSlider() throws Exception {
        TestBackend.setOnline(false);
        LoginActivity activity = start("");
        for (int id : new int[] {R.id.noinetTV1, R.id.noinetTV2, R.id.tryagain}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.vpPager, R.id.titles, R.id.face_login_btn}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        TestBackend.setOnline(true);
        // The click refetches the slider; the fetch also saves the JSON in preferences and sets
        // FIRST_LOAD.
        activity.findViewById(R.id.tryagain).performClick();
        waitFor(() -> pages(activity) == 2);
        assertEquals(TestBackend.sliderJson(), prefs().getString(Constant.IMG_DATA, ""));
        assertTrue(prefs().getBoolean(Constant.FIRST_LOAD, false));
        assertEquals(View.GONE, activity.findViewById(R.id.tryagain).getVisibility());
    }

    @Test
    public void freshInstallFetchesTheSliderAndAFailedFetchKeepsTheCache() throws Exception {
        LoginActivity activity = start("");
        waitFor(() -> pages(activity) == 2);

        // Nothing is expected to accept connections on local port 1, so the second fetch fails.
        System.setProperty("selsavel.api_base", "http://127.0.0.1:1/");
        try {
            Object cached = ((AutoScrollViewPager) activity.findViewById(R.id.vpPager)).getAdapter();
            activity.tryAgain();
            // The adapter is replaced even after the failed fetch, and the new one still has the
            // two cached pages.
            waitFor(() -> ((AutoScrollViewPager) activity.findViewById(R.id.vpPager)).getAdapter() != cached);
            assertEquals(2, pages(activity));
        } finally {
            SERVER.pointAppHere();
        }
    }

    @Test
    public void signInWithFacebookOpensTheWebScreen() throws Exception {
        LoginActivity activity = start(TestBackend.sliderJson());
        activity.findViewById(R.id.face_login_btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent auth = shadow.getNextStartedActivity();
        assertEquals(AuthFacebookActivity.class.getName(), auth.getComponent().getClassName());
        // Runs AuthFacebookActivity on the started intent and hands its result code and data back
        // to the login screen, as the system would.
        ActivityController<AuthFacebookActivity> facebook = Robolectric.buildActivity(AuthFacebookActivity.class, auth).setup();
        shadow.receiveResult(auth, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());

        String token = Session.getActiveSession().getAccessToken();
        assertEquals(token, prefs().getString(Constant.FACEBOOK_TOKEN, ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_loading_cont).getVisibility());
        assertEquals("Checking your account...", ((TextView) activity.findViewById(R.id.login_loading_text)).getText().toString());
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The session key is the part of the main URL after the server's session/ path.
        String session = main.getStringExtra(Constant.URL).substring((SERVER.baseUrl() + "session/").length());
        assertEquals(token, SERVER.sessions.get(session).get("access_token"));
        assertTrue(prefs().getBoolean("loggined", false));
    }

    @Test
    public void aLoginReplyAfterTheLoadingTextsStillOpensTheWebScreen() throws Exception {
        // One slider with pages and one empty, so the late reply is checked both with and without
        // slides.
        String[] sliders = {TestBackend.sliderJson(), "{\"images\":[]}"};
        Semaphore replies = new Semaphore(0);
        HttpServer server = pointAppAtLoginServer(() -> {
            // Each request blocks here until the test releases a permit, holding the login reply
            // back until the loading texts have run.
            replies.acquireUninterruptibly();
            return "{\"code\":\"200\",\"url\":\"http://page/\"}";
        });
        try {
            for (String slider : sliders) {
                LoginActivity activity = start(slider);
                activity.tryToLogin(new Intent());
                // Ten seconds of main-looper time pass before the reply is let through.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                replies.release();
                waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
                assertEquals("http://page/", shadowOf(activity).getNextStartedActivity().getStringExtra(Constant.URL));
                assertTrue(activity.isFinishing());
            }
        } finally {
            // Two spare permits free any handler thread still blocked in the supplier after a
            // failed assertion.
            replies.release(2);
            server.stop(0);
            SERVER.pointAppHere();
        }
    }

    @Test
    public void storedTokenSignsInAutomatically() throws Exception {
        prefs().edit().putString(Constant.FACEBOOK_TOKEN, "stored-token").commit();
        LoginActivity activity = start(TestBackend.sliderJson());
        // The stored token starts sign-in straight from onCreate, so a ProgressDialog is already
        // showing when setup returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra(Constant.URL);
        // The session id is the last path segment of the URL handed to the web screen.
        assertEquals("stored-token", SERVER.sessions.get(url.substring(url.lastIndexOf('/') + 1)).get("access_token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginRepliesWithoutSuccessShowAnErrorDialog() throws Exception {
        // Each row pairs a reply body with the expected dialog text: the server's message for a
        // non-200 code, the error_no_code string when code is absent, and the JSON parser's own
        // exception text for non-JSON.
        String[][] cases = {
            {"{\"code\":\"401\",\"message\":\"Token expired\"}", "Token expired"},
            {"{\"url\":\"http://x/\"}", RuntimeEnvironment.getApplication().getString(R.string.error_no_code)},
            {"<html>", "Value <html> of type java.lang.String cannot be converted to JSONObject"},
        };
        prefs().edit().putString(Constant.FACEBOOK_TOKEN, "stored-token").commit();
        for (String[] reply : cases) {
            HttpServer server = pointAppAtLoginServer(() -> reply[0]);
            try {
                // Clears dialogs from earlier rows so the latest one belongs to this run.
                ShadowAlertDialog.reset();
                LoginActivity activity = start(TestBackend.sliderJson());
                // ProgressDialog is itself an AlertDialog, so the sign-in spinner is excluded
                // while waiting for the error dialog.
                waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(reply[1], shadowOf(dialog).getMessage().toString());
                assertEquals(null, shadowOf(activity).peekNextStartedActivity());
            } finally {
                server.stop(0);
                SERVER.pointAppHere();
            }
        }
    }
}
