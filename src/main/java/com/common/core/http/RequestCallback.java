/*
 * Subclasses implement the two outcome methods; ApiClient reads parser directly, so setParser must
 * be called before the request is sent.
 */
package com.common.core.http;

import com.common.core.BaseResponse;
import com.common.core.ResponseParser;

/**
 * Receives one request's outcome on the main thread: the parsed reply, or a failure whose strMsg
 * is "102" for a timeout, "103" for a reply that cannot be parsed, else the network error.
 */
public abstract class RequestCallback {
	ResponseParser parser;

	public void setParser(ResponseParser parser) {
		this.parser = parser;
	}

	public abstract void onSuccess(BaseResponse response);

	/**
	 * originRsp is the raw body only on 103; it is null otherwise.
	 */
	public abstract void onFailure(Throwable t, String strMsg, String originRsp);
}
