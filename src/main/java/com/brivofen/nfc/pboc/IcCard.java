package com.brivofen.nfc.pboc;

import com.common.core.error.CardException;
import com.common.core.error.IcCommandException;
import com.brivofen.nfc.pboc.tlv.TlvUtils;
import com.common.core.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Sends ISO 7816 APDU commands to a contactless card through the NfcController singleton and
 * returns the response data with the status word stripped. Helpers such as selectApp, readRecord,
 * getProcessingOptions and generateAc fix the header bytes. buildAndSend serializes the command
 * with claBase ORed into the class byte. transceiveChecked handles a 61xx reply by fetching the
 * rest with GET RESPONSE and a 6Cxx reply by resending with the length the card asked for. Any
 * other status than 9000 becomes an exception.
 */
public class IcCard {
	private static IcCard instance;
	private static NfcController nfc;
	private byte claBase = 0;
	private boolean debug = false;
	private IcCard() {
	}

	public static IcCard getInstance() {
		if (null == instance) {
			instance = new IcCard();
		}
		// The controller reference is refreshed on every getInstance call, even when the card
		// instance already exists.
		nfc = NfcController.getInstance();
		return instance;
	}

	public byte[] readCard(){
		nfc.onResume();
		return nfc.getTagId();
	}


	
	public void reset(){
		claBase = 0;
		nfc.checkConnection();
	}
	
	

	/**
	 * Issues GET RESPONSE (INS C0) asking for writeLengh bytes, the count the card announced in
	 * its 61xx reply.
	 */
	private byte[] getResponse(byte writeLengh)
			throws CardException {
		byte[] resp = nfc.transceive(new byte[] { claBase, (byte) 0xC0,
				(byte) 0x00, 0, writeLengh });
		if (resp.length < 2)
			throw new CardException("IC卡返回数据长度不正确！");
		int statusWord = ByteUtil.readShort(resp, resp.length - 2);
		if (0x9000 == statusWord) {
			byte[] rd = new byte[resp.length - 2];
			System.arraycopy(resp, 0, rd, 0, rd.length);
			return rd;
		}
		throw new CardException("IC卡执行命令错误，错误状态字：" + statusWord(statusWord));
	}

	/**
	 * Splits the status into its two bytes for display; for example, 0x6A82 becomes bytes 0x6A and
	 * 0x82, which are rendered as "0x" followed by their hex.
	 */
	private String statusWord(int statusWord) {
		byte[] status = new byte[2];
		status[0] = (byte) ((statusWord >> 8) & 0xFF);
		status[1] = (byte) (statusWord & 0xFF);
		return "0x" + TlvUtils.bytesToHex(status);
	}

	private byte[] transceiveChecked(byte[] sndApdu, boolean throwException)
			throws CardException {
		byte[] resp;
		resp = nfc.transceive(sndApdu);
		// 61xx means more data is waiting, and xx is how many bytes to fetch.
		if (2 == resp.length && 0x61 == resp[0]) {
			return getResponse(resp[1]);
		}
		if (2 == resp.length && 0x6C == resp[0]) {
			if (throwException)
				throw new IcCommandException("IC卡执行命令"
						+ TlvUtils.bytesToHex(sndApdu).substring(0, 8)
						+ "错误，错误状态字："
						+ statusWord(0x63C0 | (resp[1] & 0x03)));

			// Resend the command with the length the card asked for
			byte[] newSndApdu;
			// A command longer than 5 bytes carries data with Lc at byte 4, so the header and data
			// (5 + Lc bytes) are copied and the card's length is appended as Le; for example, Lc 7
			// gives a 13-byte command. A 4- or 5-byte command instead gets resp[1] as Le at index
			// 4.
			if (!(4 == sndApdu.length || 5 == sndApdu.length)) {
				byte dataLength = sndApdu[4];
				newSndApdu = new byte[5 + dataLength + 1];
				System.arraycopy(sndApdu, 0, newSndApdu, 0, 5 + dataLength);
				newSndApdu[5 + dataLength] = resp[1];
			} else {
				newSndApdu = new byte[5];
				System.arraycopy(sndApdu, 0, newSndApdu, 0, sndApdu.length);
				newSndApdu[4] = resp[1];
			}
			return transceiveChecked(newSndApdu, throwException);
		}
		if (resp.length < 2)
			throw new CardException("IC卡返回数据长度不正确！");
		int statusWord = ByteUtil.readShort(resp, resp.length - 2);
		if (0x9000 == statusWord) {
			byte[] rd = new byte[resp.length - 2];
			System.arraycopy(resp, 0, rd, 0, rd.length);
			return rd;
		}

		throw new IcCommandException("IC卡执行命令"
				+ TlvUtils.bytesToHex(sndApdu).substring(0, 8) + "错误，错误状态字："
				+ statusWord(statusWord));
	}

	private byte[] buildAndSend(byte cla, byte ins, byte p1, byte p2,
			byte[] data, int expectLengh, boolean throwException)
			throws CardException, IOException {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		sb.write(cla | this.claBase);
		sb.write(ins);
		sb.write(p1);
		sb.write(p2);
		if (null != data) {
			sb.write(data.length);
			sb.write(data);
		}
		// A negative expectLengh leaves Le out; 0 sends Le 00, which asks for up to 256 bytes.
		if (expectLengh >= 0) {
			sb.write(expectLengh);
		}
		return transceiveChecked(sb.toByteArray(), throwException);
	}

	public byte[] send(byte cla, byte ins, byte p1, byte p2, byte[] data,
			int expectLengh) throws CardException, IOException {
		// Always passes false, so 6Cxx replies are retried instead of thrown.
		return buildAndSend(cla, ins, p1, p2, data, expectLengh, false);
	}

	// 选择PBOC应用
	public byte[] selectApp(byte[] aid) throws CardException, IOException {
		// P1 04 selects the application by its name, the AID given as data.
		return this.send((byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00,
				aid, 0);
	}

	public byte[] readRecord(int sfi, int index) throws CardException,
			IOException {
		// P2 puts the SFI in the upper five bits and 100 in the low bits, meaning P1 is a record
		// number; for example, sfi 2 and index 1 give P1 0x01 and P2 0x14.
		return this.send((byte) 0x00, (byte) 0xB2, (byte) index,
				(byte) ((sfi << 3) + 4), null, 0);
	}

	// 交易初始化
	public byte[] getProcessingOptions(byte[] data) throws CardException,
			IOException {
		return this.send((byte) 0x80, (byte) 0xA8, (byte) 0x00, (byte) 0x00,
				data, 0);
	}

	public byte[] generateAc(byte p1, byte[] data)
			throws CardException, IOException {
		return this.send((byte) 0x80, (byte) 0xAE, p1, (byte) 0x00, data, 0);
	}
}
