/*
 * Sends requests through one ApiClient shared by every caller. The given parser is attached to the
 * callback, the package name is added once as app_id, and the path is appended to
 * NfcConfig.serverUrl before sending.
 */
package com.brivofen.nfc.pay;

import android.content.Context;

import com.common.core.ResponseParser;
import com.common.core.http.ApiClient;
import com.common.core.http.RequestParams;
import com.common.core.http.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

//接口实现类
public class PaymentApi {
	private static ApiClient client = new ApiClient();

	public static void sendRequest(Context con, String urlString, RequestParams params, ResponseParser action, RequestCallback response) {

		response.setParser(action);

		// The parameter lives on the shared client, so it is added on the first request only and
		// reused by later ones.
		if (!client.hasParam("app_id")) {
			client.putParam("app_id", con.getPackageName());
		}
		client.send(con, buildUrl(urlString), params, response);
	}

	public static void setDebugMode(Context con, boolean isDebug) {
		client.setDebug(con,isDebug);
	}
	
	private static String buildUrl(String src) {
		return NfcConfig.serverUrl+src;
	}

	/**
	 * Returns an object holding project_id; if put fails, the object comes back empty instead of
	 * throwing.
	 */
	public static JSONObject buildProjectInfo(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("project_id", NfcConfig.projectId);
		} catch (JSONException e) {

		}
		return obj;
	}
}
