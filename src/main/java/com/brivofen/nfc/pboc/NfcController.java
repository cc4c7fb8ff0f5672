package com.brivofen.nfc.pboc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

import java.io.IOException;

/**
 * Keeps one IsoDep connection to a discovered tag for the whole app. setupAdapter must run before
 * enableForeground, because it builds the intent filters and tech lists that foreground dispatch
 * uses. connect opens IsoDep on a tag, after which transceive exchanges APDUs. A failed exchange
 * sets a flag that makes isTagConnected report false until the next connect.
 */
public class NfcController {

	private NfcAdapter adapter;
	private Tag tag;
	private IsoDep isoDep;
	private static NfcController instance;
	private PendingIntent pendingIntent;
	private IntentFilter[] filters;
	private String[][] techLists;

	private NfcController() {

	}

	public static NfcController getInstance() {
		if (null == instance) {
			instance = new NfcController();
		}
		return instance;
	}

	
	
	public void setupAdapter(Activity context) {
		adapter = NfcAdapter.getDefaultAdapter(context);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			// The wildcard MIME type lets NDEF intents of any data type match.
			ndef.addDataType("*/*");    
		} catch (MalformedMimeTypeException e) {
		}
		filters = new IntentFilter[] { ndef, };
		// Tags reach this activity through the tech list only if they support both NfcA and
		// IsoDep.
		techLists = new String[][] { { NfcA.class.getName(), IsoDep.class.getName() } };
	}


	public void onResume() {

	}

	public void checkConnection() {
		if (null != isoDep) {

		}
	}

	public void enableForeground(Activity context) {
		if (adapter != null) {
			// SINGLE_TOP makes the tag intent go to the running activity instance instead of
			// starting a new one.
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			adapter.enableForegroundDispatch(context, pendingIntent, filters, techLists);
		}
	}

	
	public void disableForeground(Activity context) {
		if (adapter != null) {
			adapter.disableForegroundDispatch(context);
		}
	}
	
	public byte[] getTagId() {
		return null ;
	}

	private boolean failed = false;

	/**
	 * A missing or closed IsoDep throws IOException unchecked without sending anything; an
	 * IOException during the exchange also marks the controller failed.
	 */
	public byte[] transceive(byte[] resApdu) {
		if (null != isoDep && isoDep.isConnected()) {
			try {
				return isoDep.transceive(resApdu);
			} catch (IOException ex) {
				ex.printStackTrace();
				failed = true;
				throw sneakyThrow(ex);
			}
		} else {
			throw sneakyThrow(new IOException("未检测到银行卡！"));
		}
	}

	public boolean isTagConnected() {
		if (failed) {
			return false;
		}
		if (null != isoDep) {
			if (isoDep.isConnected()) {
				return true;
			} else {
				// Drops the stale IsoDep, so later calls see no connection until connect runs
				// again.
				isoDep = null;
				return false;
			}
		}
		return false;
	}

	public void connect(Tag tag) throws IOException {
		// Resets the failure flag left by a previous tag.
		failed = false;
		this.tag = tag;
		isoDep = IsoDep.get(tag);
		if (null == isoDep) {
			throw sneakyThrow(new IOException("刷卡错误！"));
		}
		// A connect error is only printed, so the caller finds out when transceive sees the
		// connection closed.
		if (!isoDep.isConnected()) {
			try {
				isoDep.connect();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException where this is called, so the checked IOException
		// passes through callers that do not declare it.
		throw (T) thrown;
	}

}
