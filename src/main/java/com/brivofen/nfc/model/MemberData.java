/*
 * Public fields filled by a parser; code and msg are inherited from BaseResponse.
 */
package com.brivofen.nfc.model;

import com.common.core.BaseResponse;

/**
 * Reply of the create-order call.
 */
public class MemberData extends BaseResponse {
	public String memberId;
	public String orderId;
	public String merchantName;
}
