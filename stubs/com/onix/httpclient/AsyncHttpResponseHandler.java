/*
 * Replacement for the maker's own HTTP library (com.onix.httpclient), which is not to be had:
 * it hands on to android-async-http 1.4.4, whose API it matches.
 */
package com.onix.httpclient;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    /**
     * 1.4.4 reaches a handler from the main thread only through a weak reference, so a handler that
     * nothing else holds could be collected before its reply is delivered; it is held here until then.
     */
    private static final Set<AsyncHttpResponseHandler> PENDING = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

    @Override
    protected void sendMessage(Message message) {
        PENDING.add(this);
        super.sendMessage(message);
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == FINISH_MESSAGE) {
            PENDING.remove(this);
        }
    }
}
