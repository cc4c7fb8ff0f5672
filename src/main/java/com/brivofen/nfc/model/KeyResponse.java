/*
 * Public fields that a response parser fills; code and msg come from BaseResponse.
 */
package com.brivofen.nfc.model;

import com.common.core.BaseResponse;

/**
 * Reply of verify/verify.do: the session token, the merchant's name and the server's work key.
 */
public class KeyResponse extends BaseResponse {
	public String token;
	public String merchantName;
	public String wk;
}
