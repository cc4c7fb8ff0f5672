/*
 * Turns a JSON response body into a PayResult. code and msg come from the top level, and the raw
 * data text is stored as is. The merchant code, transaction type, instruction code, outside order
 * id, amount and time are then parsed out of that text; parse forwards to parseResponse.
 */
package com.brivofen.nfc.net;

import com.common.core.BaseResponse;
import com.common.core.ResponseParser;
import com.common.core.error.ResponseParseException;
import com.brivofen.nfc.model.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TransResponseParser implements ResponseParser {

	public BaseResponse parseResponse(String response) {
		PayResult dat = new PayResult();
		try {
			JSONObject root = new JSONObject(response);
			if (root.has("code")) {
				dat.code = root.optString("code");
			}
			if (root.has("msg")) {
				dat.msg = root.optString("msg");
			}
			if (!root.isNull("data")) {
				String dataStr = root.optString("data");
				// The unparsed text is kept as well, so callers can still read fields that are not
				// copied below.
				dat.data=dataStr;
				JSONObject datObj = new JSONObject(dataStr);
				dat.merchantCode=datObj.optString("merchantCode");
				dat.transType=datObj.optString("transType");
				dat.instructCode=datObj.optString("instructCode");
				dat.outOrderId=datObj.optString("outOrderId");
				// optLong gives 0 when totalAmount is absent or not numeric.
				dat.totalAmount=datObj.optLong("totalAmount");
				dat.transTime=datObj.optString("transTime");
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
		// T is inferred as RuntimeException at each call site, so the cast is unchecked and the
		// original checked exception escapes unchanged; the return type only lets callers write
		// throw sneakyThrow(...).
		throw (T) thrown;
	}

}
