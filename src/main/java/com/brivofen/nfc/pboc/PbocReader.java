/*
 * Reads a contactless PBOC card's number and builds ARQC data over the IcCard channel, through one
 * eagerly created singleton whose card-number and ARQC operations share a lock. readCardNumber
 * clears TlvStore and selects the application. It then builds GET PROCESSING OPTIONS data from the
 * card's 9F38 list or a fixed default, reads the AFL records and returns tag 5A as hex. That
 * command data stays in pdolData, which generateArqc reuses, so generateArqc fails until
 * readCardNumber has built it once. getInstance must run before either operation because it sets
 * the static channel.
 */
package com.brivofen.nfc.pboc;

import android.text.TextUtils;

import com.common.core.error.CardException;
import com.common.core.error.TlvException;
import com.common.core.util.CryptoUtils;
import com.common.core.util.HexUtils;
import com.brivofen.nfc.pboc.tlv.AflEntry;
import com.brivofen.nfc.pboc.tlv.AflParser;
import com.brivofen.nfc.pboc.tlv.TerminalDefaults;
import com.brivofen.nfc.pboc.tlv.TlvNode;
import com.brivofen.nfc.pboc.tlv.TlvParser;
import com.brivofen.nfc.pboc.tlv.TlvStore;
import com.brivofen.nfc.pboc.tlv.TlvUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PbocReader {

	// 借记卡;
	static final private byte[] aidPbocDebit = { (byte) 0xA0, 0x00, 0x00, 0x03,
			0x33, 0x01, 0x01, 0x01 };
	static final private byte[] aidPbocCredit = { (byte) 0xB0, 0x00, 0x00,
			0x03, 0x33, 0x01, 0x01, 0x01 };
	static final private byte[] aidPbocSecondary = { (byte) 0xA0, 0x00, 0x00,
			0x03, 0x33, 0x01, 0x01, 0x02 };
	static final private byte[] aidPbocQuasi = { (byte) 0xA0, 0x00, 0x00, 0x03,
			0x33, 0x01, 0x01, 0x06 };
	static final private byte[] aidPbocFallback = { (byte) 0xA0, 0x00, 0x00,
			0x03, 0x33, 0x01, 0x01, 0x03 };

	/**
	 * Used when the SELECT response has no 9F38: the byte 0x83, a one-byte length of 9, then nine
	 * value bytes, the same shape readCardNumber builds from a 9F38 list.
	 */
	static final private byte[] defaultPdol = { (byte) 0x83, 0x09, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x01, 0x20, 0x01, 0x56 };
	/**
	 * Copied fresh on each generateArqc call and sent as the GENERATE AC data; generateArqc writes
	 * the amount at offset 0, the date at 21, one byte at 24, the random bytes at 25 and the time
	 * at 29.
	 */
	static final private byte[] pdolTemplate = { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x56, 0x00, 0x00,
			0x00, 0x08, 0x00, 0x01, 0x56, 0x00, 0x00, 0x00, 0x60, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };
	static final private byte[] gpoTemplate = { 0x30, 0x30, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x56,
			0x00, 0x00, 0x00, 0x08, 0x00, 0x01, 0x56, 0x00, 0x00, 0x00, 0x60,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * A TLV list whose value slots sit at fixed offsets: 9F26 at 3, 9F27 at 14, 9F10 (19 bytes) at
	 * 18, 9F36 at 40, 9F37 at 45, 9A at 58, 9C at 63, 9F02 at 67. generateArqc writes to these
	 * offsets, so resizing or inserting an element here shifts every later one.
	 */
	static final private byte[] genAcTemplate = { (byte) 0x9F, 0x26, 0x08,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			(byte) 0x9F, 0x27, 0x01, 0x00,
			(byte) 0x9F, 0x10, 0x13,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			(byte) 0x9F, 0x36, 0x02, 0x00, 0x00,
			(byte) 0x9F, 0x37, 0x04, 0x00, 0x00, 0x00, 0x00,
			(byte) 0x95, 0x05, 0x00, 0x00, 0x00, 0x08, 0x00,
			(byte) 0x9A, 0x03, 0x00, 0x00, 0x00,
			(byte) 0x9C, 0x01, 0x60,
			(byte) 0x9F, 0x02, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5F, 0x2A, 0x02, 0x01, 0x56,
			(byte) 0x9F, 0x1A, 0x02, 0x01, 0x56,
			(byte) 0x9F, 0x03, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			(byte) 0x82, 0x02, 0x7C, 0x00,
			(byte) 0x9F, 0x33, 0x03, (byte) 0xA0, 0x40, 0x00 };

	static final private byte[] readRecordTemplate = { (byte) 0x9F, 0x33, 0x03,
			(byte) 0xA0, 0x40, 0x00, (byte) 0x9F, 0x37, 0x04, 0x00, 0x00, 0x00,
			0x00, (byte) 0x9F, 0x1E, 0x08, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36,
			0x37, 0x38, (byte) 0x82, 0x02, 0x7C, 0x00, (byte) 0x9F, 0x1A, 0x02,
			0x01, 0x56 };

	static final private byte[] scriptTagPlain = { (byte) 0xDF, 0x31, 0x05,
			0x00, 0x00, 0x00, 0x00, 0x00 };
	static final private byte[] scriptTagBit4 = { (byte) 0xDF, 0x31, 0x05,
			0x10, 0x00, 0x00, 0x00, 0x00 };
	static final private byte[] scriptTagBit5 = { (byte) 0xDF, 0x31, 0x05,
			0x20, 0x00, 0x00, 0x00, 0x00 };

	static final private byte[] readRecordCmd0 = { (byte) 0x95, 0x05, 0x00,
			0x00, 0x00, 0x08, 0x00 };
	static final private byte[] readRecordCmd1 = { (byte) 0x95, 0x05, 0x00,
			0x00, 0x00, 0x08, 0x40 };
	static final private byte[] readRecordCmd2 = { (byte) 0x95, 0x05, 0x00,
			0x00, 0x00, 0x08, 0x20 };
	static final private byte[] readRecordCmd3 = { (byte) 0x95, 0x05, 0x00,
			0x00, 0x00, 0x08, 0x10 };

	/**
	 * Assigned in getInstance rather than the constructor, so it stays null until getInstance has
	 * run.
	 */
	private static IcCard channel;
	private static PbocReader instance = new PbocReader();

	// 互斥锁，保证读取卡号和生成密文时同一时间只有一个操作在执行
	private Lock lock;

	/**
	 * Holds what channel.selectApp returned for the chosen application; readCardNumber parses
	 * these bytes as TLV to find 9F38.
	 */
	byte[] aid;
	/**
	 * Set only by readCardNumber and never cleared, so generateArqc reuses the value built for the
	 * most recent card read.
	 */
	private byte[] pdolData = null;
	private int attempts = 0;
	private byte[] lastResponse = null;

	private PbocReader() {
		this.lock = new ReentrantLock();
	}

	public static PbocReader getInstance() {
		channel = IcCard.getInstance();
		return instance;
	}

	/**
	 * Tries four fixed AIDs in order, moving on only when selectApp throws CardException, then
	 * asks findAid for one from the payment directory. Returns false when findAid finds none or
	 * that select fails; IOException is not caught. No lock is taken here.
	 */
	public boolean selectApplication() throws IOException {
		try {
			this.aid = channel.selectApp(aidPbocDebit);
		} catch (CardException e) {
			try {
				this.aid = channel.selectApp(aidPbocSecondary);
			} catch (CardException ex) {
				try {
					this.aid = channel.selectApp(aidPbocQuasi);
				} catch (CardException ex2) {
					try {
						this.aid = channel.selectApp(aidPbocFallback);
					} catch (CardException ex3) {
						try {
							byte[] aid = findAid();
							if (aid == null)
								return false;
							this.aid = channel.selectApp(aid);
						} catch (CardException exx) {
							exx.printStackTrace();
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * ARQC 交易认证请求密文 应用密文（Application Cryptogram）
	 * 
	 * @param amount
	 *            ：金额（分）的十六进制字符串，写入 GENERATE AC 数据的起始位置（9F02）；
	 *            当该入参为空时，保留模板中的默认值
	 * */
	public String generateArqc(String amount) {
		lock.lock();
		try {

			channel.reset();
			// 复位智能卡
			channel.readCard();
			boolean select = selectApplication();
			if (!select) {
				throw new CardException("不是PBOC卡！");
			}

			if (null == pdolData)
				throw new CardException("未获取到必要数据PDOL");

			// 获取应用处理选项命令
			channel.getProcessingOptions(pdolData);

			byte[] pdol_rep = new byte[pdolTemplate.length];
			System.arraycopy(pdolTemplate, 0, pdol_rep, 0, pdol_rep.length);

			byte[] genAc_rep = new byte[genAcTemplate.length];
			System.arraycopy(genAcTemplate, 0, genAc_rep, 0, genAc_rep.length);

			// Example: "000000000100" becomes six bytes at pdol_rep[0..5], which later fill the
			// 9F02 slot of the result; an empty amount leaves the template's zeros there.
			if (!TextUtils.isEmpty(amount)) {
				byte[] amountBytes = TlvUtils
						.hexToBytes(amount);
				System.arraycopy(amountBytes, 0, pdol_rep, 0,
						amountBytes.length);

				byte[] pdol_tvr = { 0x60 };
				// The same byte goes to pdol_rep[24] and genAc_rep[63], which is the value byte of
				// tag 9C in genAcTemplate. It is 0x60 with an amount and 0x31 without one.
				System.arraycopy(pdol_tvr, 0, pdol_rep, 24, pdol_tvr.length);
				System.arraycopy(pdol_tvr, 0, genAc_rep, 0x3F, pdol_tvr.length);
			} else {

				byte[] pdol_tvr = { 0x31 };
				System.arraycopy(pdol_tvr, 0, pdol_rep, 24, pdol_tvr.length);
				System.arraycopy(pdol_tvr, 0, genAc_rep, 0x3F, pdol_tvr.length);
			}

			// The date goes into both buffers (genAc_rep offset 58 is the 9A value); the time goes
			// only into pdol_rep.
			byte[] gentime_rep = TlvUtils.hexToBytes(HexUtils.getDate());
			byte[] time_rep = TlvUtils.hexToBytes(HexUtils.getTime());

			System.arraycopy(gentime_rep, 0, pdol_rep, 21, gentime_rep.length);
			System.arraycopy(gentime_rep, 0, genAc_rep, 0x3A,
					gentime_rep.length);
			System.arraycopy(time_rep, 0, pdol_rep, 29,
					time_rep.length);

			// The same random bytes fill pdol_rep[25] and the 9F37 slot at genAc_rep offset 45, so
			// the result carries the number sent to the card.
			byte[] unpredictableNumber_rep = TlvUtils.hexToBytes(CryptoUtils
					.randomKey(8));

			System.arraycopy(unpredictableNumber_rep, 0, pdol_rep, 25,
					unpredictableNumber_rep.length);
			System.arraycopy(unpredictableNumber_rep, 0, genAc_rep, 0x2D,
					unpredictableNumber_rep.length);

			TlvStore.setCommandData(gentime_rep);
			byte[] genAcResponse = channel.generateAc((byte) 0x80, pdol_rep);

			TlvStore.setResponseData(pdol_rep);
			// Byte 1 is taken as the response length; 11 covers one byte for 9F27, two for 9F36
			// and eight for 9F26, leaving the 9F10 length. Example: 0x1E gives 19, the most the
			// slot holds, and needs at least 32 bytes. A length byte of 0x80 or more is negative
			// in Java and fails the check.
			int iadLength = genAcResponse.length > 1 ? genAcResponse[1] - 11 : -1;
			if (genAcResponse.length < 13 || iadLength < 0
					|| iadLength > 0x13
					|| 13 + iadLength > genAcResponse.length) {
				throw new CardException("智能卡返回数据有误！");
			}
			// Fixed response offsets: byte 2 to 9F27, bytes 5 to 12 to 9F26, bytes from 13 to
			// 9F10, bytes 3 and 4 to 9F36, then the first six pdol_rep bytes to 9F02. A shorter
			// 9F10 leaves the rest of its slot zero under the unchanged 0x13 length.
			System.arraycopy(genAcResponse, 2, genAc_rep, 0xE, 1);
			System.arraycopy(genAcResponse, 5, genAc_rep, 0x03, 8);
			System.arraycopy(genAcResponse, 13, genAc_rep, 0x12,
					genAcResponse[1] - 11);
			System.arraycopy(genAcResponse, 3, genAc_rep, 0x28, 2);
			System.arraycopy(pdol_rep, 0, genAc_rep, 0x43, 6);
			return TlvUtils.bytesToHex(genAc_rep);

		} catch (Throwable e) {
			// 受检异常不经声明原样抛出
			throw sneakyThrow(e);
		} finally {
			lock.unlock();
		}
	}

	/*************************** 获得卡号 */

	public String readCardNumber() throws IOException, CardException {
		lock.lock();
		try {
			// A new card: nothing an earlier card stored may stand for this one.
			TlvStore.clear();
			channel.reset();
			// 复位智能卡
			channel.readCard();
			boolean select = selectApplication();
			if (!select) {
				throw new CardException("不是PCOC卡！");
			}

			try {
				// 获取智能卡返回字段 获得pdol[非接]
				ByteArrayInputStream bis = new ByteArrayInputStream(aid);
				// All top-level nodes are flattened into TlvStore, so 9F38 is found at any depth.
				TlvParser tlvParser = new TlvParser(bis);
				Vector preTLVs = tlvParser.parseAll();
				for (int i = 0; i < preTLVs.size(); i++) {
					TlvNode nd = (TlvNode) preTLVs.elementAt(i);
					TlvStore.storeTree(nd);
				}

				byte[] pdol = TlvStore.get("9F38");
				if (null != pdol) {
					ByteArrayInputStream pis = new ByteArrayInputStream(pdol);
					TlvParser parser = new TlvParser(pis);
					Vector vec = parser.parseDol();

					ByteArrayOutputStream pboc = new ByteArrayOutputStream();
					for (int i = 0; i < vec.size(); i++) {
						TlvNode nd = (TlvNode) vec.elementAt(i);
						// Caps the total at 255 because the length is written below as a single
						// byte.
						if (nd.getLength() < 0
								|| nd.getLength() > 0xFF - pboc.size()) {
							throw new TlvException("TLV Length is overflow");
						}
						pboc.write(TerminalDefaults.getDefaultValue(
								nd.getTag(), nd.getLength()));
					}

					byte[] pdol2 = pboc.toByteArray();

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Example: a list of 9F66 length 4 and 9F02 length 6 gives ten bytes, so
					// pdolData is 83 0A followed by them.
					bos.write(0x83);
					bos.write(pdol2.length);
					bos.write(pdol2);
					pdolData = bos.toByteArray();
				} else {
					pdolData = defaultPdol;
				}

				// 获取应用处理选项命令
				byte[] cardGpoResponse = channel
						.getProcessingOptions(pdolData);

				ByteArrayInputStream ins = new ByteArrayInputStream(
						cardGpoResponse);
				TlvParser p = new TlvParser(ins);
				// Only the first TLV of the GPO response is parsed; its value without the first
				// two bytes goes to AflParser, and a value under two bytes ends in CardException.
				TlvNode n = p.parse();
				byte[] afl = n.getValue();
				if (null == afl || afl.length < 2) {
					throw new TlvException("TLV Length is overflow");
				}
				byte[] algBytes = new byte[afl.length - 2];
				System.arraycopy(afl, 2, algBytes, 0, algBytes.length);
				// 解析AFL
				AflParser pa = new AflParser(algBytes);
				ArrayList aflList = pa.parse();

				// 读取记录
				ArrayList tags = new ArrayList();
				tags.add("5A");
				tags.add("5F24");
				tags.add("5F34");
				tags.add("57");
				tags.add("8D");

				for (int i = 0; i < aflList.size(); i++) {
					AflEntry aflEntry = (AflEntry) aflList.get(i);
					for (int j = aflEntry.getFirstRecord(); j <= aflEntry.getLastRecord(); j++) {
						byte[] cardReadRecordResponse = channel.readRecord(
								aflEntry.getSfi(), j);

						ByteArrayInputStream bins = new ByteArrayInputStream(
								cardReadRecordResponse);
						TlvParser itr = new TlvParser(bins);
						TlvNode readRecord = itr.parse();
						if (TlvUtils.containsTag(readRecord, tags)) {
							TlvStore.storeTree(readRecord);
						}
					}
				}
			} catch (TlvException e) {
				e.printStackTrace();
				throw new CardException("智能卡返回数据有误！");
			} finally {
				// Resets the card after the reads whether they succeed or fail; the outer finally
				// resets again before unlocking.
				channel.reset();
			}

			// The store was cleared above, so this is the 5A of this card's records.
			byte[] value2 = TlvStore.get("5A");
			if (null == value2) {
				throw new CardException("读取银行卡信息失败！");
			}

			String cardNumber = TlvUtils.bytesToHex(value2);

			// Drops one trailing F pad digit: a 10-byte value whose hex ends in F gives a 19-digit
			// number.
			if (cardNumber.endsWith("F")) {
				cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
			}
			return cardNumber;

		}  finally {
			channel.reset();
			lock.unlock();
		}
	}

	/**
	 * Reads the SFI from tag 88 and tries records 1 to 9 until tag 4F is present. A failing record
	 * is logged and skipped. An empty 88 value throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] findAid() throws CardException {
		byte[] aid = null;
		try {
			// The directory response goes into the shared TlvStore, where 88 is then looked up.
			byte[] fn = channel.selectApp("1PAY.SYS.DDF01".getBytes());
			ByteArrayInputStream bis = new ByteArrayInputStream(fn);
			TlvParser tlvParser = new TlvParser(bis);
			Vector preTLVs = tlvParser.parseAll();
			for (int i = 0; i < preTLVs.size(); i++) {
				TlvNode nd = (TlvNode) preTLVs.elementAt(i);
				TlvStore.storeTree(nd);
			}

			byte[] value2 = TlvStore.get("88");
			if (null != value2) {
				for (int j = 1; j < 10; j++) {
					try {
						byte[] cardReadRecordResponse = channel.readRecord(
								value2[0], j);
						ByteArrayInputStream bins = new ByteArrayInputStream(
								cardReadRecordResponse);
						TlvParser itr = new TlvParser(bins);
						Vector readRecords = itr.parseAll();
						for (int k = 0; k < readRecords.size(); k++) {
							TlvNode readRecord = (TlvNode) readRecords
									.elementAt(k);
							TlvStore.storeTree(readRecord);
						}
						// 4F is read from the shared store, not from this record, so the loop
						// stops after the first record once any 4F is stored, including one stored
						// before this call.
						aid = TlvStore.get("4F");
						if (null != aid)
							break;
					} catch (CardException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (TlvException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new CardException("文件操作失败");
		} catch (TlvException e1) {
			e1.printStackTrace();
			throw new CardException("TLV解析失败");
		}

		return aid;
	}

	/**
	 * The call site infers T as RuntimeException, so a checked exception needs no throws clause;
	 * the method always throws, and its return type only lets callers write throw sneakyThrow(e)
	 * so the compiler sees the branch end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
