/*
 * Replacement for the maker's own HTTP library (com.onix.httpclient), which is not to be had:
 * it hands on to android-async-http 1.4.4, whose API it matches.
 */
package com.onix.httpclient;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
