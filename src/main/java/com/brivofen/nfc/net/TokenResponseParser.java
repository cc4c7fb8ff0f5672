/*
 * Turns a JSON response body into a KeyResponse carrying code and msg, plus token, merchantName
 * and wk from the data entry. parse forwards to parseResponse, and malformed JSON comes out as an
 * unchecked ResponseParseException with code 103.
 */
package com.brivofen.nfc.net;

import com.common.core.BaseResponse;
import com.common.core.ResponseParser;
import com.common.core.error.ResponseParseException;
import com.brivofen.nfc.model.KeyResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponseParser implements ResponseParser {

	public BaseResponse parseResponse(String response) {
		KeyResponse dat = new KeyResponse();
		try {
			JSONObject root = new JSONObject(response);
			if (root.has("code")) {
				dat.code = root.optString("code");
			}
			if (root.has("msg")) {
				dat.msg = root.optString("msg");
			}
			// isNull is true both for a missing key and for JSON null, so either case skips this
			// block. Otherwise optString turns an embedded object into its JSON text, so data may
			// arrive as an object or as a JSON-encoded string; a string that is not JSON fails the
			// reparse with code 103.
			if (!root.isNull("data")) {
				String dataStr = root.optString("data");
				JSONObject datObj = new JSONObject(dataStr);
				dat.token = datObj.optString("token");
				dat.merchantName = datObj.optString("merchantName");
				dat.wk = datObj.optString("wk");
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
