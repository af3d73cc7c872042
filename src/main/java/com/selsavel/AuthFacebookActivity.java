package com.selsavel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Opens the Facebook session and finishes with RESULT_OK once it is open, or RESULT_CANCELED when
 * it closes or fails.
 */
public class AuthFacebookActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// true lets the session show its login screen.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Other states, such as still opening, match neither branch and leave the activity
				// running until a later callback.
				if (session.isOpened()) {
					setResult(RESULT_OK, new Intent());
					finish();
				} else if (session.isClosed() || exception != null) {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
	}
}
