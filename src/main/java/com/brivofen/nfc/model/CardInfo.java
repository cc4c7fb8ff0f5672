/*
 * A plain holder for what one card read produced, filled through setters and read back through
 * getters with no checks or conversions; every field stays null until its setter runs, and a later
 * setter call replaces the earlier value.
 */
package com.brivofen.nfc.model;

/**
 * What a tap read off the card: number, track 2, PSN (5F34), expiry (5F24) and the ARQC data.
 */
public class CardInfo {
	private String cardNo;
	private String track2;
	private String icNumber;
	private String expire;
	private String dcData;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getIcNumber() {
		return icNumber;
	}

	public void setIcNumber(String icNumber) {
		this.icNumber = icNumber;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getDcData() {
		return dcData;
	}

	public void setDcData(String dcData) {
		this.dcData = dcData;
	}
}
