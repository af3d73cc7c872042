/*
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here): openActiveSession
 * opens a session at once with a new access token, with no Facebook UI.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.Date;
import java.util.UUID;

public class Session {
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens at once with a random token and calls back synchronously, ignoring allowLoginUI; the
     * Facebook SDK may show its login UI and report the opened state later.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        session.accessToken = UUID.randomUUID().toString();
        session.expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        session.state = SessionState.OPENED;
        setActiveSession(session);
        callback.call(session, session.state, null);
        return session;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        expirationDate = null;
        state = SessionState.CLOSED;
    }
}
