/*
 * Entry point for starting a payment: callers get the shared instance and pass a JSON parameter
 * string along with an Activity or a Fragment as host. Each request stores its requestOption flag
 * in PayConfig, then builds a new PayLauncher for that host and starts it. The new launcher
 * replaces the one held in a static field. The most recent launcher can be read back through
 * getRisetekNfcPayer.
 */
package com.brivofen.nfcstd;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brivofen.nfc.PayLauncher;
import com.brivofen.nfc.pay.PayConfig;

/**
 * sdk单例类
 *
 */
public final class BrivoFen {

	/*
	 * KEY字段
	 */
	public static final String merchantCode = "merchantCode";
	/**
	 * Like merchantCode, each key's value is the same as its field name.
	 */
	public static final String outUserId = "outUserId";
	public static final String nonceStr = "nonceStr";
	public static final String outOrderId = "outOrderId";
	public static final String orderCreateTime = "orderCreateTime";
	public static final String totalAmount = "totalAmount";
	public static final String lastPayTime = "lastPayTime";
	public static final String sign = "sign";
	public static final String payNotifyUrl = "payNotifyUrl";
	public static final String goodsName = "goodsName";
	public static final String goodsExplain = "goodsExplain";

	/**
	 * 请求码
	 */
	public static int reqCod = 500;

	/**
	 * 版本号
	 */
	public static final String versionName = "1.0.12";

	/*
	 * 单例实例
	 */
	private static BrivoFen instance = null;
	private static PayLauncher payer;

	/*
	 * 获取当前实例
	 */
	public static BrivoFen getInstance() {
		// Created on the first call and reused after that.
		if (instance == null) {
			instance = new BrivoFen();
		}
		return instance;
	}

	/**
	 *
	 * @param act
	 * @param paramsJson
	 * @param mode
	 */
	public void genWepayPayRequestJar(Activity act, String paramsJson,
			boolean mode) {
		// Uses false for requestOption.
		genWepayPayRequestJar(act, paramsJson, mode, false);
	}

	/**
	 * genWepayPayRequestJar
	 *
	 * @param act
	 *            宿主Activity
	 */
	public void genWepayPayRequestJar(Activity act, String paramsJson,
			boolean mode, boolean requestOption) {
		// The flag is static, so each request overwrites the value from the one before.
		PayConfig.requestOption = requestOption;
		payer = new PayLauncher(act);

		payer.start(paramsJson, mode);
	}

	/**
	 *
	 * @param fragment
	 * @param paramsJson
	 * @param mode
	 */
	public void genWepayPayRequestJarFrag(Fragment fragment,
			String paramsJson, boolean mode) {
		// Uses false for requestOption, as the Activity overload does.
		genWepayPayRequestJarFrag(fragment, paramsJson, mode, false);
	}

	/**
	 *
	 * @param fragment
	 * @param paramsJson
	 * @param mode
	 */
	public void genWepayPayRequestJarFrag(Fragment fragment,
			String paramsJson, boolean mode, boolean requestOption) {
		PayConfig.requestOption = requestOption;
		payer = new PayLauncher(fragment);

		payer.start(paramsJson, mode);
	}

	/**
	 * Returns null until a request has started, and afterwards the launcher from the latest
	 * request.
	 */
	public PayLauncher getRisetekNfcPayer() {
		return payer;
	}

}
