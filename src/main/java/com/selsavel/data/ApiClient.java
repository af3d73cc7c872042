/*
 * Holds the backend endpoint URLs and sends POST requests to them through one AsyncHttpClient
 * shared by every instance, with responses delivered to caller-supplied handlers. The base URL
 * comes from the "selsavel.api_base" system property when set, and each action URL appends an
 * action query to it.
 */
package com.selsavel.data;

import com.onix.httpclient.AsyncHttpClient;
import com.onix.httpclient.AsyncHttpResponseHandler;
import com.onix.httpclient.RequestParams;

public class ApiClient {
	/**
	 * Static, so every ApiClient reuses the same client; the first constructor call creates it.
	 */
	private static AsyncHttpClient mClient = null;
	
	/**
	 * Field initializers run top to bottom, so this must stay above the URLs built from it.
	 */
	public String API_BASE                = System.getProperty("selsavel.api_base", "https://app-backend.example/");
	public String API_GET_SLIDE_IMGS      = API_BASE+"?action=get_slider_images_mobile";
	public String SET_REG_ID              = API_BASE+"?action=set_registration_id";
	public String API_REG_USER            = API_BASE+"?action=get_session_id";

	public ApiClient(){
		if(mClient == null) mClient = new AsyncHttpClient();
		// Runs on every construction, so the 20-second timeout applies to the shared client each
		// time.
		mClient.setTimeout(20*1000);
	}
		
	public void getSliderImages(AsyncHttpResponseHandler _handler){
        mClient.post(API_GET_SLIDE_IMGS, _handler);
	}

    public void loginUser(String _accesstoken,
                          String _regid,
                          String _device_id,
                          String _andr_version,
                          String _sdk_int,
                          AsyncHttpResponseHandler _handler){
        RequestParams params = new RequestParams();
        params.put("access_token", _accesstoken);
        params.put("device_id", _device_id);
        params.put("android_version", _andr_version);
        params.put("sdk_int", _sdk_int);
        // Registration id is sent only when non-null and non-empty; otherwise the key is left out
        // of the request.
        if(_regid != null && !_regid.isEmpty()){
            params.put("registration_id", _regid);
        }
        mClient.post(API_REG_USER, params, _handler);
    }

    public void setRegId(String regid, String device_id, AsyncHttpResponseHandler _handler){
        RequestParams params = new RequestParams();
        params.put("registration_id", regid);
        params.put("device_id", device_id);
        mClient.post(SET_REG_ID, params, _handler);
    }

}
