/*
 * Flattens parsed TLV trees into a static tag-to-value table that PbocReader fills while talking
 * to a card and reads back by tag, and also keeps two byte arrays set during ARQC generation.
 */
package com.brivofen.nfc.pboc.tlv;

import java.util.Hashtable;

/**
 * One process-wide map where the last write per tag wins. PbocReader clears it before it reads a
 * new card.
 */
public class TlvStore {
  
  private static Hashtable store = new Hashtable();
  private static byte[] commandData;
  private static byte[] responseData;
  
  public static void put(String tag, byte[] value) {
    store.put(tag, value);
  }
  
  public static void clear() {
    store.clear();
  }
  
  public static byte[] get(String tag) {
    return (byte[]) store.get(tag);
  }
  
  /**
   * Walks depth-first and stores only leaves, so a node with children is never stored under its
   * own tag; when a tag repeats, the later leaf in walk order wins. A leaf with a null tag or
   * value makes Hashtable.put throw NullPointerException.
   */
  public static void storeTree(TlvNode node) {
    
    if (null == node) {
      return;
    }
    
    if ((null == node.getChildren())
        || (node.getChildren().isEmpty())) {
      put(node.getTag(), node.getValue());
    } else {
      int len = node.getChildren().size();
      for (int i = 0; i < len; i++) {
        storeTree((TlvNode) node.getChildren().get(i));
      }
    }
  }
  
  public static void setResponseData(byte[] pdolRep) {
    responseData = pdolRep;
    
  }
  
  public static void setCommandData(byte[] ca) {
    commandData = ca;
  }
  
  /**
   * Hex form with one trailing F removed, as readCardNumber does for 5A; null when the tag is
   * absent.
   */
  public static String getHexValue(String tag){
    byte[] value2 = TlvStore.get(tag);
    if (null != value2) {
      String cardNumber = TlvUtils.bytesToHex(value2);
      if (cardNumber.endsWith("F")) {
        cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
      }
      return cardNumber;
    }

    return null;
  }
}
