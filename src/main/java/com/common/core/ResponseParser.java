/*
 * One method; callers cast its Object result, as ApiClient casts it to BaseResponse.
 */
package com.common.core;

/**
 * Turns the text of a server reply into a BaseResponse. A reply that cannot be read throws
 * ResponseParseException with code "103".
 */
public interface ResponseParser {
	Object parse(String response);
}
