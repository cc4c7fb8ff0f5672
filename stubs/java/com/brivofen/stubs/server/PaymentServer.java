package com.brivofen.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the payment server, on 127.0.0.1 at a free port. verify/verify.do unwraps the
 * SDK's work key (twk) with the server's RSA private key and issues a token and a wk;
 * order/createOrder.do and order/stream/createOrder.do decrypt the order with the work key and
 * keep it; pos/pay.do decrypts the payment packet with the work key and its fields with the
 * session key (the first 32 hex digits of wk encrypted under the merchant key), then checks the
 * token, the order, the card data, the amount in the ARQC data and the PIN. Answers are JSON
 * {code, msg, data}; "00" is success, and a refusal carries a null data.
 */
public class PaymentServer {
	private final HttpServer http;
	private final KeyPair rsa;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> merchants = new HashMap<String, String[]>();
	private final Map<String, String> pins = new HashMap<String, String>();
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	/** The paths asked for, in order. */
	public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
	private volatile int delayMillis = 0;

	public PaymentServer() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		rsa = generator.generateKeyPair();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				answer(exchange);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The public key the SDK wraps its work key with: Base64 of its X.509 encoding. */
	public String publicKey() {
		return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
	}

	public synchronized void addMerchant(String code, String name, String key) {
		merchants.put(code, new String[] { name, key });
	}

	public synchronized void addCard(String cardNo, String pin) {
		pins.put(cardNo, pin);
	}

	/** Holds every answer back this long, to let the SDK time out. */
	public void delayAnswers(int millis) {
		delayMillis = millis;
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath().substring(1);
		paths.add(path);
		JSONObject reply;
		try {
			JSONObject packet = new JSONObject(form(exchange.getRequestBody()).get("PACKET"));
			Object param = packet.get("param");
			JSONObject p = param instanceof JSONObject ? (JSONObject) param : new JSONObject((String) param);
			synchronized (this) {
				if (path.equals("verify/verify.do")) {
					reply = verify(p);
				} else if (path.equals("order/createOrder.do") || path.equals("order/stream/createOrder.do")) {
					reply = createOrder(p, path.contains("stream"));
				} else if (path.equals("pos/pay.do")) {
					reply = pay(p);
				} else {
					reply = refuse("98", "接口不存在");
				}
			}
			Thread.sleep(delayMillis);
		} catch (Exception e) {
			reply = refuse("99", "报文解析失败");
		}
		try {
			byte[] body = reply.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	private JSONObject verify(JSONObject p) throws Exception {
		String[] merchant = merchants.get(p.getString("merchantCode"));
		if (merchant == null) {
			return refuse("01", "商户不存在");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
		String workKey = hex(cipher.doFinal(Base64.getDecoder().decode(p.getString("twk"))));
		String wk = hex(randomBytes(16));
		String sessionKey = hex(aes(Cipher.ENCRYPT_MODE, merchant[1], wk.getBytes("UTF-8"))).substring(0, 32);
		String token = hex(randomBytes(12));
		sessions.put(token, new String[] { p.getString("merchantCode"), workKey, sessionKey });
		return success(new JSONObject().put("token", token).put("merchantName", merchant[0]).put("wk", wk));
	}

	private JSONObject createOrder(JSONObject p, boolean stream) throws Exception {
		String[] session = sessions.get(p.optString("token"));
		if (session == null || !session[0].equals(p.getString("merchantCode"))) {
			return refuse("02", "会话无效");
		}
		JSONObject order = new JSONObject(decrypt(session[1], p.getString("packChiper")));
		if (!session[0].equals(order.optString("merchantCode"))) {
			return refuse("01", "商户不符");
		}
		if (order.optLong("totalAmount") <= 0) {
			return refuse("03", "订单金额有误");
		}
		for (JSONObject kept : orders.values()) {
			if (kept.optString("outOrderId").equals(order.optString("outOrderId"))) {
				return refuse("08", "订单号重复");
			}
		}
		String orderId = "OD" + hex(randomBytes(6));
		order.put("orderId", orderId).put("memberId", "M" + hex(randomBytes(4)))
				.put("token", p.getString("token")).put("stream", stream).put("paid", false);
		orders.put(orderId, order);
		return success(new JSONObject().put("memberId", order.getString("memberId")).put("orderId", orderId)
				.put("merchantName", merchants.get(session[0])[0]));
	}

	private JSONObject pay(JSONObject p) throws Exception {
		String token = p.optString("token");
		String[] session = sessions.get(token);
		if (session == null || !session[0].equals(p.getString("merchantCode"))) {
			return refuse("02", "会话无效");
		}
		JSONObject data = new JSONObject(decrypt(session[1], p.getString("packChiper")));
		JSONObject order = orders.get(data.optString("orderId"));
		if (order == null || !token.equals(order.getString("token")) || order.getBoolean("paid")
				|| !order.getString("memberId").equals(data.optString("memberId"))) {
			return refuse("04", "订单不存在或已支付");
		}
		String cardNo = data.getString("cardNo");
		if (!pins.containsKey(cardNo)) {
			return refuse("05", "无效卡");
		}
		String track2 = decrypt(session[2], data.getString("track2"));
		String expire = decrypt(session[2], data.getString("expire"));
		// every card field must open with the session key, or the packet is refused as unreadable
		decrypt(session[2], data.getString("icNumber"));
		decrypt(session[2], data.getString("inputMode"));
		if (!track2.startsWith(cardNo + "D" + expire.substring(0, 4))) {
			return refuse("06", "卡片数据不符");
		}
		String amount = tagValue(decrypt(session[2], data.getString("dcData")), "9F02");
		if (amount == null || Long.parseLong(amount) != order.getLong("totalAmount")) {
			return refuse("07", "交易金额不符");
		}
		if (!pins.get(cardNo).equals(decrypt(session[2], data.getString("pin")))) {
			return refuse("55", "密码错误");
		}
		order.put("paid", true);
		return success(new JSONObject().put("merchantCode", session[0]).put("transType", "SALE")
				.put("instructCode", "IC" + hex(randomBytes(6))).put("outOrderId", order.optString("outOrderId"))
				.put("totalAmount", order.getLong("totalAmount"))
				.put("transTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
	}

	/** The value of a tag in a flat BER-TLV hex string of one- and two-byte tags. */
	private static String tagValue(String tlv, String wanted) {
		for (int i = 0; i + 4 <= tlv.length();) {
			int tagLength = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			String tag = tlv.substring(i, i + tagLength);
			int length = Integer.parseInt(tlv.substring(i + tagLength, i + tagLength + 2), 16);
			int start = i + tagLength + 2;
			if (tag.equals(wanted)) {
				return tlv.substring(start, start + 2 * length);
			}
			i = start + 2 * length;
		}
		return null;
	}

	private static JSONObject success(JSONObject data) throws JSONException {
		return new JSONObject().put("code", "00").put("msg", "成功").put("data", data);
	}

	private static JSONObject refuse(String code, String msg) {
		try {
			return new JSONObject().put("code", code).put("msg", msg).put("data", JSONObject.NULL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return fields;
	}

	private static String decrypt(String keyHex, String hexText) throws Exception {
		return new String(aes(Cipher.DECRYPT_MODE, keyHex, unhex(hexText)), "UTF-8");
	}

	private static byte[] aes(int mode, String keyHex, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(unhex(keyHex), "AES"));
		return cipher.doFinal(data);
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
