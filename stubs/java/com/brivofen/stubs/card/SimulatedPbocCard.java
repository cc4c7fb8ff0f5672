package com.brivofen.stubs.card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a contactless PBOC debit card. It answers SELECT, GET PROCESSING OPTIONS, READ
 * RECORD and GENERATE AC from its own data: the FCI carries a PDOL, GPO answers format 1 with an
 * AFL, the records hold 57, 5A, 5F24 and 5F34, and the ARQC is an HMAC over the ATC and the
 * command data under the card's own key. A card without a PDOL takes only the fixed 9 bytes of
 * GPO data that terminals send in its place; a card may also leave 5A out of its records. A card without the PBOC application answers 6A82 to
 * every SELECT; a card set to leave the field stops answering after a number of commands.
 */
public class SimulatedPbocCard {
	static final byte[] AID = hex("A000000333010101");
	private static final byte[] PDOL = hex("9F66049F02069F03069F1A0295055F2A029A039C019F3704");
	private static final int PDOL_LENGTH = 4 + 6 + 6 + 2 + 5 + 2 + 3 + 1 + 4;
	private static final Map<String, SimulatedPbocCard> inField = new HashMap<String, SimulatedPbocCard>();
	private static int taps = 0;

	public final String pan;
	/** YYMMDD */
	public final String expiry;
	public final String psn;
	private final byte[] cardKey;
	private boolean pboc = true;
	private boolean pdol = true;
	private boolean panRecord = true;
	private int commandsLeft = -1;
	private int atc = 0;
	private boolean selected = false;

	public SimulatedPbocCard(String pan, String expiry, String psn) {
		this.pan = pan;
		this.expiry = expiry;
		this.psn = psn;
		this.cardKey = (pan + psn).getBytes();
	}

	/** A card without the PBOC applications. */
	public SimulatedPbocCard withoutPboc() {
		pboc = false;
		return this;
	}

	/** A card whose FCI carries no PDOL. */
	public SimulatedPbocCard withoutPdol() {
		pdol = false;
		return this;
	}

	/** A card whose records leave out the PAN (5A). */
	public SimulatedPbocCard withoutPanRecord() {
		panRecord = false;
		return this;
	}

	/** The card leaves the field after answering this many commands (0: before the first). */
	public SimulatedPbocCard leavingAfter(int commands) {
		commandsLeft = commands;
		return this;
	}

	boolean inField() {
		return commandsLeft != 0;
	}

	/** The Tag that a tap of this card hands the phone: an IsoDep tag whose id names the card. */
	public Tag tap() {
		byte[] id = ByteBuffer.allocate(4).putInt(++taps).array();
		inField.put(Arrays.toString(id), this);
		try {
			Method create = Tag.class.getMethod("createMockTag", byte[].class, int[].class,
					Bundle[].class, long.class);
			return (Tag) create.invoke(null, id, new int[] { 3 }, new Bundle[] { new Bundle() }, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static SimulatedPbocCard forTag(Tag tag) {
		return inField.get(Arrays.toString(tag.getId()));
	}

	/** The track 2 equivalent data: PAN, D, expiry YYMM, service code 220, padded with F. */
	public String track2() {
		String t = pan + "D" + expiry.substring(0, 4) + "2200000000";
		return t.length() % 2 == 0 ? t : t + "F";
	}

	byte[] transceive(byte[] apdu) throws IOException {
		if (commandsLeft == 0) {
			throw new TagLostException("Tag was lost.");
		}
		if (commandsLeft > 0) {
			commandsLeft--;
		}
		int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
		byte[] data = Arrays.copyOfRange(apdu, 5, 5 + lc);
		switch (apdu[1] & 0xFF) {
		case 0xA4:
			selected = pboc && Arrays.equals(data, AID);
			if (!selected) {
				return sw(0x6A82);
			}
			byte[] a5 = concat(tlv("50", "PBOC DEBIT".getBytes()), tlv("87", hex("01")),
					pdol ? tlv("9F38", PDOL) : new byte[0]);
			return ok(tlv("6F", concat(tlv("84", AID), tlv("A5", a5))));
		case 0xA8:
			if (!selected) {
				return sw(0x6985);
			}
			if (data.length != (pdol ? PDOL_LENGTH : 9) + 2 || data[0] != (byte) 0x83) {
				return sw(0x6700);
			}
			// AIP 7C00; AFL: SFI 1 records 1 and 2
			return ok(tlv("80", hex("7C00" + "08010200")));
		case 0xB2:
			int sfi = (apdu[3] & 0xFF) >> 3;
			if (!selected || sfi != 1) {
				return sw(0x6A82);
			}
			if (apdu[2] == 1) {
				return ok(tlv("70", concat(tlv("57", hex(track2())), tlv("5F20", "CARDHOLDER/TEST".getBytes()))));
			}
			if (apdu[2] == 2) {
				String panHex = pan.length() % 2 == 0 ? pan : pan + "F";
				return ok(tlv("70", concat(panRecord ? tlv("5A", hex(panHex)) : new byte[0], tlv("5F24", hex(expiry)),
						tlv("5F34", hex(psn)))));
			}
			return sw(0x6A83);
		case 0xAE:
			if (!selected || (apdu[2] & 0xC0) != 0x80) {
				return sw(0x6985);
			}
			atc++;
			byte[] atcBytes = { (byte) (atc >> 8), (byte) atc };
			byte[] iad = hex("07010103A00000");
			byte[] ac = Arrays.copyOf(mac(concat(atcBytes, data)), 8);
			return ok(tlv("80", concat(new byte[] { (byte) 0x80 }, atcBytes, ac, new byte[] { (byte) iad.length }, iad)));
		default:
			return sw(0x6D00);
		}
	}

	private byte[] mac(byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(cardKey, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] tlv(String tag, byte[] value) {
		return concat(hex(tag), new byte[] { (byte) value.length }, value);
	}

	private static byte[] ok(byte[] data) {
		return concat(data, new byte[] { (byte) 0x90, 0x00 });
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
