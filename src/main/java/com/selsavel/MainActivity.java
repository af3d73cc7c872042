/*
 * Shows the signed-in site in a WebView, loading the URL from the intent extras only when the
 * stored "loggined" flag is set, and otherwise sends the user back to the login screen. Each
 * navigation first checks the network and shows a retry dialog when offline. Loading a URL that
 * contains "action=logout" clears the Facebook session, the saved token and the flag, unregisters
 * push and returns to login. While logged in, the current URL is saved on pause, and the back key
 * is handed to the page's own android_back script.
 */
package com.selsavel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.selsavel.data.Tools;

public class MainActivity extends FragmentActivity {
	private String mUrl;
	private WebView mDisplay;
	private ProgressBar mProgress;
	private static SharedPreferences mPreferences;
	public static boolean isRunned = false;
	/**
	 * pageLoaded is false from page start until page finish; the back key is forwarded to the page
	 * only while it is true.
	 */
	public boolean pageLoaded,isLoggined;

	public static final String REG_ID = "regId";
	public static String name, email;
	/**
	 * Pending upload callback from the page; it is answered once in onActivityResult and then
	 * cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 1245;

	@Override
	protected void onPause() {
		// After logout the stored url stays cleared.
		if (mPreferences.getBoolean("loggined", false))
			Tools.saveStr(mPreferences, Constant.URL, mDisplay.getUrl());
		// IS_RUNNED is true only between onResume and onPause.
		Tools.saveBool(mPreferences, Constant.IS_RUNNED, false);
		super.onPause();

	}

	@Override
	protected void onResume() {
		Tools.saveBool(mPreferences, Constant.IS_RUNNED, true);
		if (Tools.isNetworkConnected(getApplicationContext()) == false) {
			openNoNetDialog();
		}
		super.onResume();

	}

	@JavascriptInterface
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		mDisplay = (WebView) findViewById(R.id.web);
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);

		mDisplay.getSettings().setJavaScriptEnabled(true);
		mDisplay.getSettings().setAllowFileAccess(false);
		

		mPreferences = getSharedPreferences(Constant.PREFERENCES_NAME, Context.MODE_PRIVATE);
		mUrl = getIntent().getExtras().getString(Constant.URL);
		isLoggined = mPreferences.getBoolean("loggined", false);
		if (mUrl != null && isLoggined) {
			mDisplay.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Logout is detected from the URL of a page as it starts loading.
					if (url.contains("action=logout")) {
						callFacebookLogout(MainActivity.this);
					}
					mProgress.setVisibility(View.VISIBLE);
					pageLoaded = false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mProgress.setVisibility(View.GONE);
					pageLoaded = true;
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					loadUrl(view, url);
					return true;
				}
			});

			mDisplay.setWebChromeClient(new WebChromeClient() {

				// Undocumented WebChromeClient callback, so no @Override here
				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType, String capture) {
					Log.d("LOG", "kykykw2");

					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					Log.d("LOG", "kykyk");
					startActivityForResult(
							Intent.createChooser(i, "File Chooser"),
							FILECHOOSER_RESULTCODE);
					Log.d("LOG", "kykyk6");

				}

			});

			loadUrl(mDisplay, mUrl);
		} else {
			Intent newActivity = new Intent(MainActivity.this,
					LoginActivity.class);
			newActivity.putExtra(Constant.URL, mUrl);
			finish();
			startActivity(newActivity);
		}

	}

	/**
	 * With an active session, this closes it if open, clears the token, URL and flag, and passes a
	 * null URL to login. With no session, it creates and clears one and passes "no_url", which
	 * login treats as absent, so the server's URL is used afterwards.
	 */
	public void callFacebookLogout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(Constant.FACEBOOK_TOKEN, "");
			editor.putString(Constant.URL, null);
			editor.apply();
			Tools.saveBool(mPreferences, "loggined", false);
		    GCMRegistrar.unregister(this);
			Intent newActivity = new Intent(this, LoginActivity.class);
			mUrl = null;
			newActivity.putExtra(Constant.URL, mUrl);
			finish();
			startActivity(newActivity);
		} else {
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(Constant.FACEBOOK_TOKEN, "");
			editor.apply();
			Tools.saveBool(mPreferences, "loggined", false);
			GCMRegistrar.unregister(this);
			Intent newActivity = new Intent(this, LoginActivity.class);
			newActivity.putExtra(Constant.URL, "no_url");
			finish();
			startActivity(newActivity);
		}

	}

	public void loadUrl(WebView view, String url) {
		if (Tools.isNetworkConnected(getApplicationContext()) == false) {
			openNoNetDialog();
		} else {
			view.loadUrl(url);
		}
	}

	public void openNoNetDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.no_inte_dialog_title);
		alertDialogBuilder.setMessage(R.string.no_inte_dialog_text);
		alertDialogBuilder.setNeutralButton(R.string.try_again,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry reloads mUrl, the URL this screen was opened with, not the page
						// shown last.
						loadUrl(mDisplay, mUrl);

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private class MyJavaScriptInterface {

		Context mContext;

		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		public void android_logout() {

		}
	}

	/**
	 * Back is always consumed, so it never closes this screen; the page's android_back() runs only
	 * once a page has finished loading.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pageLoaded) {
				mDisplay.loadUrl("javascript:android_back()");
			}
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled pick or missing intent gives null, so the page's upload completes with
			// no file.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

}
