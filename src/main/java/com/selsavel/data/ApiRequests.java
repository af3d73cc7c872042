/*
 * Wraps ApiClient calls for the login screen and manages a single progress dialog shown on the
 * activity. showProgress creates the dialog once, and hideProgress dismisses it and clears the
 * reference so the next showProgress builds a new one.
 */
package com.selsavel.data;

import android.app.ProgressDialog;

import com.selsavel.LoginActivity;
import com.onix.httpclient.AsyncHttpResponseHandler;

public class ApiRequests {
	private ApiClient      mApiClient = new ApiClient();
	private LoginActivity  mActivity;
    private String         regResonse = "";
	
	private ProgressDialog mProgressDlg;
	
	public void updateRegId(String regid, String device_id){
        // Both callbacks only delegate to the base handler, so the response is not acted on here.
        mApiClient.setRegId(regid, device_id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

        });
	}

	public void showProgress(){
		try {
            // Prevents a second dialog while one is already showing.
            if(mProgressDlg == null){
                mProgressDlg = new ProgressDialog(mActivity);
                mProgressDlg.setMessage("Wait...");
                mProgressDlg.show();
            }
		}catch (Exception e) {
		}
	}

	public void hideProgress(){
		// With no dialog showing, the dismiss call throws and the catch swallows it, so calling
		// this twice is harmless.
		try {
			mProgressDlg.dismiss();

			mProgressDlg = null;
		}catch (Exception e) {
		}
	}
}
