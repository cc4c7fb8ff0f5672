/*
 * Turns a JSON response body into a MemberData holding the top-level code and msg plus memberId,
 * orderId and merchantName from the nested data object. parse is the ResponseParser entry point
 * and forwards to parseResponse. Malformed JSON comes out as an unchecked ResponseParseException
 * with code 103.
 */
package com.brivofen.nfc.net;

import com.common.core.BaseResponse;
import com.common.core.ResponseParser;
import com.common.core.error.ResponseParseException;
import com.brivofen.nfc.model.MemberData;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberResponseParser implements ResponseParser {

	public BaseResponse parseResponse(String response) {
		MemberData dat = new MemberData();
		try {
			JSONObject root = new JSONObject(response);
			if (root.has("code")) {
				dat.code = root.optString("code");
			}
			if (root.has("msg")) {
				dat.msg = root.optString("msg");
			}
			// data is read only when it is a JSON object, so a string, array or null there leaves
			// the three member fields unset; a missing key inside the object yields an empty
			// string from optString.
			if (root.optJSONObject("data") != null) {
				JSONObject datObj = root.optJSONObject("data");
				dat.memberId = datObj.optString("memberId");
				dat.orderId = datObj.optString("orderId");
				dat.merchantName = datObj.optString("merchantName");
			}
		} catch (JSONException e) {
			throw sneakyThrow(new ResponseParseException("103"));
		}
		return dat;
	}

	@Override
	public Object parse(String response) {
		return parseResponse(response);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
