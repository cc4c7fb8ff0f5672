/*
 * Serializable, so the whole reply can travel inside an Intent extra; every field goes with it,
 * inherited code and msg included.
 */
package com.brivofen.nfc.model;

import com.common.core.BaseResponse;

import java.io.Serializable;

/**
 * Reply of pos/pay.do; travels to the result screen as PAYRESULT_KEY. data is the reply's raw
 * data text.
 */
public class PayResult extends BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public String data;
	public String merchantCode;
	public String transType;
	public String instructCode;
	public String outOrderId;
	/** In fen. */
	public long totalAmount;
	public String transTime;
}
