/*
 * Immutable value of one AFL entry; only code in this package, such as AflParser, can create one,
 * and its three numbers are unsigned values taken from the entry's bytes.
 */
package com.brivofen.nfc.pboc.tlv;

/**
 * One four-byte AFL entry: a short file and the range of its records to read.
 */
public class AflEntry {
	private final int sfi;
	private final int firstRecord;
	private final int lastRecord;

	AflEntry(int sfi, int firstRecord, int lastRecord) {
		this.sfi = sfi;
		this.firstRecord = firstRecord;
		this.lastRecord = lastRecord;
	}

	public int getSfi() {
		return sfi;
	}

	public int getFirstRecord() {
		return firstRecord;
	}

	public int getLastRecord() {
		return lastRecord;
	}
}
