/*
 * Shows a login screen with an auto-scrolling image slider built from a JSON string cached in
 * shared preferences, and fetches that JSON from the server first when nothing is cached. Facebook
 * sign-in runs in a child activity; on return the session's access token is saved and sent to the
 * login API along with device and push-registration details. A token stored from an earlier run
 * skips the button and logs in at once behind a progress dialog. On a successful reply the main
 * activity opens with a URL in its extras, either straight away or after a timed sequence of
 * loading texts.
 */
package com.selsavel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.ad.imageloader.ImageDownloader;
import com.ad.imageloader.ImageLoadListener;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.selsavel.adadpter.SamplePagerAdapter;
import com.selsavel.data.ApiClient;
import com.selsavel.data.ResponseParser;
import com.selsavel.data.Tools;
import com.selsavel.model.JsonImageSlider;
import com.onix.httpclient.AsyncHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {
	/**
	 * Background task that registers the push id with the app server; its own onPostExecute resets
	 * it to null.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Raw slider JSON, parsed both for the slider pages and for the loading texts.
	 */
	private String imgJson;
	private TextView mLoadingText;
	/**
	 * Texts shown one at a time, every two seconds, while a button-initiated login is in progress.
	 */
	private List<String> mLoadTextArray;
	private SharedPreferences mPreferences;
	private AnaliticsManager mAnalytics;
	private ApiClient mApi;
	private ProgressDialog mProgressDlg;
	private Bundle mBundle;
	private TextView noinet1, noinet2;
	private String url;
	/**
	 * Set by the first startMainActivity call, so only one login request is sent per activity
	 * instance even though loadImages runs again on every resume.
	 */
	private boolean isMainStarted;
	private Handler mHandler;
	private Runnable mStatusChecker;
	private RelativeLayout mLoadingContainer, mLoginContainer;
	/**
	 * Index of the next loading text to show; it equals the list size once all have been shown.
	 */
	private int textCount = 0;
	private CirclePageIndicator titleIndicator;
	private ImageView mLoginProgress;
	private AutoScrollViewPager pager;
	private Button faceLogin, tryAgain;
	private List<JsonImageSlider> imgDataList = new ArrayList<JsonImageSlider>();
	private String mToken;

	private static final int FACEBOOK_LOGIN_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_login);

		faceLogin = (Button) findViewById(R.id.face_login_btn);
		noinet1 = (TextView) findViewById(R.id.noinetTV1);
		noinet2 = (TextView) findViewById(R.id.noinetTV2);
		tryAgain = (Button) findViewById(R.id.tryagain);
		mLoadingContainer = (RelativeLayout) findViewById(R.id.login_loading_cont);
		mLoginContainer = (RelativeLayout) findViewById(R.id.face_login_container);
		pager = (AutoScrollViewPager) findViewById(R.id.vpPager);
		mLoginProgress = (ImageView) findViewById(R.id.login_loading_image);
		mLoadingText = (TextView) findViewById(R.id.login_loading_text);
		titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);

		mAnalytics = new AnaliticsManager(getApplicationContext());
		mApi = new ApiClient();

		isMainStarted = false;
		mAnalytics.trackEvent("First Flow", "Signup Page", "Loaded");

		mPreferences = getSharedPreferences(Constant.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// An empty default means no slider data has been cached yet.
		imgJson = mPreferences.getString(Constant.IMG_DATA, "");
		
		Bundle bund = getIntent().getExtras();
		if (bund != null) {
			// Target URL passed in by the caller; the login reply prefers it over the server's URL
			// unless it is null or "no_url".
			url = bund.getString(Constant.URL);
		}

		// With cached data the slider is built at once; otherwise tryAgain fetches the data and
		// then builds it.
		if (imgJson != null && imgJson != "") {
			loadImages();
		} else {
			tryAgain();
		}

		setTypefaces();

		faceLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAnalytics.trackEvent("First Flow", "Signup with Facebook",
						"Clicked");
				startActivityForResult(new Intent(LoginActivity.this,
						AuthFacebookActivity.class),
						FACEBOOK_LOGIN_REQUEST_CODE);
			}
		});

		tryAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tryAgain();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the network state and the saved token are
		// checked again each time the screen returns to the foreground.
		loadImages();
	}

	/**
	 * Fails fast with a message built from the error_config string and the missing setting's name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	public void setTypefaces() {
		Typeface dinproLight = Typeface.createFromAsset(getAssets(),
				Constant.DINPRO_LIGHT);
		Typeface dinproBlack = Typeface.createFromAsset(getAssets(),
				Constant.DINPRO_BLACK);
		Typeface myriadPro = Typeface.createFromAsset(getAssets(),
				Constant.MYRIAD_PRO);
		faceLogin.setTypeface(dinproBlack);
		tryAgain.setTypeface(dinproBlack);
		noinet1.setTypeface(myriadPro);
		noinet2.setTypeface(myriadPro);
		mLoadingText.setTypeface(dinproLight);
	}

	public void startTimer() {

	}

	/**
	 * The null check keeps a single dialog; any exception while showing it is swallowed.
	 */
	public void showProgress() {
		try {
			if (mProgressDlg == null) {
				mProgressDlg = new ProgressDialog(this);
				mProgressDlg.setMessage("Loading...");
				mProgressDlg.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * With no dialog open, the dismiss call throws and the exception is swallowed, so extra calls
	 * do nothing.
	 */
	public void hideProgress() {
		try {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Online, this shows the slider and login button, auto-logs in when a token is saved, and
	 * rebuilds the pager from imgJson; offline, it swaps in the no-internet texts and the retry
	 * button.
	 */
	public void loadImages() {

		if (Tools.isNetworkConnected(this)) {
			noinet1.setVisibility(View.GONE);
			noinet2.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
			titleIndicator.setVisibility(View.VISIBLE);
			tryAgain.setVisibility(View.GONE);
			faceLogin.setVisibility(View.VISIBLE);

			mLoadTextArray = ResponseParser.parseLoadText(imgJson);
			mToken = mPreferences.getString(Constant.FACEBOOK_TOKEN, "");

			// A saved token triggers login with first set to true, so a progress dialog is used
			// instead of the loading animation.
			if (!"".equals(mToken)) {
				startMainActivity(null, mToken, true);
			}

			mLoadTextArray = ResponseParser.parseLoadText(imgJson);
			imgDataList = ResponseParser.parseImages(imgJson);
			LayoutInflater inflater = LayoutInflater.from(this);

			// One page per parsed image entry, each with its own downloader, so each page's
			// progress bar is visible only while its own image loads.
			List<View> pages = new ArrayList<View>();
			for (int i = 0; i < imgDataList.size(); i++) {
				JsonImageSlider js = imgDataList.get(i);
				ImageDownloader mImgLoader = new ImageDownloader(this);
				View page = inflater.inflate(R.layout.frg_image, null);
				TextView textView = (TextView) page.findViewById(R.id.logo_text);
				final ImageView image = (ImageView) page
						.findViewById(R.id.frg_img_content);
				final ProgressBar pBar = (ProgressBar) page
						.findViewById(R.id.imageLoadProgress);
				mImgLoader.setImageLoadListener(new ImageLoadListener() {
					@Override
					public void onStartLoad(String imageUrl) {
						pBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadedSuccess(String imageUrl) {
						pBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadError(String imageUrl) {
						pBar.setVisibility(View.GONE);
					}
				});
				mImgLoader.loadImage(image, js.getImage());

				textView.setText(js.getCaption());
				pages.add(page);
			}

			SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(pages);
			pager.setAdapter(pagerAdapter);
			titleIndicator.setViewPager(pager);
			// Pages advance every 8000 ms, each scroll animates five times slower than normal, and
			// auto-scrolling starts after a 5000 ms delay.
			pager.setInterval(8000);
			pager.setScrollDurationFactor(5);
			pager.startAutoScroll(5000);

		} else {
			noinet1.setVisibility(View.VISIBLE);
			noinet2.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
			titleIndicator.setVisibility(View.GONE);
			faceLogin.setVisibility(View.GONE);
			tryAgain.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying data leads to a login attempt.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FACEBOOK_LOGIN_REQUEST_CODE:
				if (data != null)
					tryToLogin(data);
				break;
			}
		}
	}

	/**
	 * Uses the active session, creating and registering one if there is none, and saves its token
	 * so later launches log in automatically. The empty token string is passed on because
	 * startMainActivity takes the token from the session.
	 */
	public void tryToLogin(Intent data) {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(this);
			Session.setActiveSession(session);
		}
		if (session != null) {

			SharedPreferences.Editor editor = mPreferences.edit();

			System.out.println("" + session.getExpirationDate());

			editor.putString(Constant.FACEBOOK_TOKEN, session.getAccessToken());
			editor.apply();
			startProgressBar(session, "");

		}
	}

	/**
	 * Online, this fetches fresh slider JSON; on success the JSON is cached and the first-load
	 * flag is set. Both success and failure rebuild the screen from whatever imgJson holds and
	 * close any progress dialog. Offline, it goes straight to loadImages, which shows the offline
	 * state.
	 */
	public void tryAgain() {
		if (Tools.isNetworkConnected(LoginActivity.this)) {
			ApiClient mApiClient = new ApiClient();
			mApiClient.getSliderImages(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString(Constant.IMG_DATA, content);
					editor.putBoolean(Constant.FIRST_LOAD, true);
					editor.apply();
					imgJson = content;
					loadImages();
					hideProgress();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Log.d("LOG_DATA", "Failure");
					loadImages();
					hideProgress();
				}
			});
		} else {
			loadImages();
		}
	}

	/**
	 * Ensures push registration, then sends a single login request. The token comes from the
	 * session when one is given, otherwise from Token. With first set, progress is a dialog and
	 * the main screen opens as soon as the reply arrives; otherwise the loading animation runs and
	 * the text cycle decides when to open it.
	 */
	public void startMainActivity(Session session, String Token, final boolean first) {
		getGCM();

		if (!isMainStarted) {
			isMainStarted = true;

			String token;
			if (session != null) {
				token = session.getAccessToken();
			} else {
				token = Token;
			}

			if (!first) {
				startAnim();
			} else {
				showProgress();
			}

			// Device id, push id and OS version are sent with the token.
			String device_id = Tools.generateDevieID(this, Constant.APP_PACKAGE);
			String gmc_id = mPreferences.getString(Constant.GCM_ID, "");
			String and_ver = "" + android.os.Build.VERSION.RELEASE;
			String sdk_int = "" + android.os.Build.VERSION.SDK_INT;

			mApi.loginUser(token, gmc_id, device_id, and_ver, sdk_int,
					new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							System.out.println("" + content);

							try {
								JSONObject mJson = new JSONObject(content);
								if (mJson.has("code")) {

									// The server reports success as the string "200"; on success
									// the reply also carries the URL to open.
									if (mJson.getString("code").equals("200")) {
										String mUrl = mJson.getString("url");
										mBundle = new Bundle();

										// For example, logout passes "no_url" to this screen, so
										// the server's URL is used after logging in again.
										if (url != null
												&& !url.equals("no_url")) {
											mBundle.putString(Constant.URL, url);
										} else {
											mBundle.putString(Constant.URL, mUrl);
										}
										// MainActivity loads nothing unless this flag is set.
										Tools.saveBool(mPreferences, "loggined",
												true);
										// In the animated path, if every text has already been
										// shown, the checker has stopped posting itself, so it is
										// posted once more; otherwise it will find mBundle on its
										// own when the texts run out.
										if (first) {
											LoginActivity.this.hideProgress();
											Intent newActivity = new Intent(
													LoginActivity.this,
													MainActivity.class);
											newActivity.putExtras(mBundle);
											finish();
											startActivity(newActivity);
											overridePendingTransition(
													R.anim.slide_in_from_bottom,
													R.anim.slide_out_to_bottom);
										} else if (mHandler != null
												&& textCount == mLoadTextArray.size()) {
											// All loading texts have been shown: run the
											// checker once more to open the main screen.
											mHandler.post(mStatusChecker);
										}

									} else {
										// A non-200 code shows the server's message in a dialog.
										this.showError(mJson
												.getString("message"));
										if (first) {
											LoginActivity.this.hideProgress();
										}
									}
								} else {
									this.showError(LoginActivity.this
											.getResources().getString(
													R.string.error_no_code));
									if (first) {
										LoginActivity.this.hideProgress();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
								this.showError(e.getMessage());
								if (first) {
									LoginActivity.this.hideProgress();
								}
							}
						};

						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							LoginActivity.this.hideProgress();
						};

						// Closes any progress dialog and shows a dialog that cannot be cancelled
						// and has a single OK button.
						public void showError(String _error) {
							LoginActivity.this.hideProgress();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									LoginActivity.this);
							builder.setTitle(
									LoginActivity.this.getResources().getString(
											R.string.error_title))
									.setMessage(_error)
									.setCancelable(false)
									.setNegativeButton(
											LoginActivity.this.getResources()
													.getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();

							alert.show();
						};
					});
		}
	}

	/**
	 * Checks that the push settings and manifest are in place. With no registration id it starts
	 * registration; with an id not yet known to the app server it registers in the background and
	 * unregisters the device if that fails.
	 */
	public void getGCM() {
		// Make sure the device has the proper dependencies.
		checkNotNull(CommonUtilities.SERVER_URL, "SERVER_URL");
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		System.out.println("Reg id: " + regId);
		if (regId.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		} else {
			if (GCMRegistrar.isRegisteredOnServer(this)) {
			} else {
				final Context context = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = ServerUtilities.register(context,
								regId);

						if (!registered) {
							GCMRegistrar.unregister(LoginActivity.this);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	/**
	 * Replaces the login controls with the loading container and starts the frame animation from
	 * progress_bar_anim.
	 */
	public void startAnim() {
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoginContainer.setVisibility(View.GONE);

		mLoginProgress.setBackgroundResource(R.anim.progress_bar_anim);
		AnimationDrawable mAnim = (AnimationDrawable) mLoginProgress
				.getBackground();
		mAnim.start();
	}

	/**
	 * Sends the login and then, every 2000 ms, shows the next loading text. With three texts, they
	 * appear at 0, 2 and 4 s; at 6 s textCount is 3, so the main screen opens if the login reply
	 * has set mBundle. If it has not, the animation restarts and posting stops until the reply
	 * posts the checker again.
	 */
	public void startProgressBar(Session session, String token) {

		startAnim();
		startMainActivity(session, token, false);

		if (mLoadTextArray != null) {

			mHandler = new Handler();
			mStatusChecker = new Runnable() {
				@Override
				public void run() {
					if (textCount != mLoadTextArray.size()) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mLoadingText.setText(mLoadTextArray
										.get(textCount));
								textCount++;
							}
						});
						mHandler.postDelayed(mStatusChecker, 2000);
					} else {
						// mBundle is set only by a successful login reply.
						if (mBundle != null) {
							mHandler.removeCallbacks(mStatusChecker);
							Intent newActivity = new Intent(LoginActivity.this,
									MainActivity.class);
							newActivity.putExtras(mBundle);
							finish();
							startActivity(newActivity);
							overridePendingTransition(
									R.anim.slide_in_from_bottom,
									R.anim.slide_out_to_bottom);
						} else {
							startAnim();
						}
					}
				}
			};
			mStatusChecker.run();

		} else {
			// No loading texts were parsed, so the main screen is started directly, without
			// finishing this one.
			Intent newActivity = new Intent(this, MainActivity.class);
			newActivity.putExtras(mBundle);
			startActivity(newActivity);
			overridePendingTransition(R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_bottom);
		}
	}

}
