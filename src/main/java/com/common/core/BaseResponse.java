/*
 * Public fields only; subclasses add their own reply fields beside code and msg.
 */
package com.common.core;

/**
 * Base of every parsed server reply: code is "00" on success, msg the server's message.
 */
public class BaseResponse {
	public String code;
	public String msg;
}
