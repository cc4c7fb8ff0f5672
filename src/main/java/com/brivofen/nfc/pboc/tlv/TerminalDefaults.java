/*
 * Supplies terminal-side values for a card's data object list, keyed by tag hex string and resized
 * to the length the card asks for; tags not in the static table get zeros.
 */
package com.brivofen.nfc.pboc.tlv;

import java.util.Hashtable;

public class TerminalDefaults {
  
  private static final byte[] ttq = new byte[] { 0x44, 0x00, 0x00, 0x00 };
  private static final byte[] amountAuthorized = new byte[] { 0x00, 0x00, 0x00, 0x00,
      0x10, 0x00 };
  private static final byte[] countryCode = new byte[] { 0x01, 0x56 };
  private static final byte[] tvr = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00 };
  private static final byte[] transactionDate = new byte[] { 0x13, 0x07, 0x22 };
  private static final byte[] transactionType = new byte[] { 0x00 };
  private static final byte[] unpredictableNumber = new byte[] { 0x64, 0x00, (byte) 0xDA, 0x03 };
  
  /**
   * 9F02 and 9F03 share one array, as do 9F1A and 5F2A.
   */
  private static Hashtable defaults = new Hashtable();
  static {
    defaults.put("9F66", ttq);
    defaults.put("9F02", amountAuthorized);
    defaults.put("9F03", amountAuthorized);
    defaults.put("9F1A", countryCode);
    defaults.put("95", tvr);
    defaults.put("5F2A", countryCode);
    defaults.put("9A", transactionDate);
    defaults.put("9C", transactionType);
    defaults.put("9F37", unpredictableNumber);
  }
  
  /**
   * Returns exactly length bytes: zeros for an unknown tag, the stored array itself on an exact
   * match, so callers must not modify it, a zero-padded copy when longer (9F66 at 6 gives 44 00 00
   * 00 00 00) and the leading bytes when shorter. A negative length throws
   * NegativeArraySizeException.
   */
  public static byte[] getDefaultValue(String tag, long length) {
    byte[] data = (byte[]) defaults.get(tag);
    if (null == data) {
      return new byte[(int) length];
    }
    
    // exact length: use the default as is
    if (length == data.length) {
      return data;
    }
    
    // longer than the default: pad with zeros
    if (length > data.length) {
      byte[] ret = new byte[(int) length];
      System.arraycopy(data, 0, ret, 0, data.length);
      return ret;
    }
    
    byte[] ret = new byte[(int) length];
    System.arraycopy(data, 0, ret, 0, (int)length);
    return ret;
  }
}
