/*
 * Represents one parsed TLV element: tag as a hex string, declared length, raw value and child
 * elements, with a parent link set when addChild attaches it.
 */
package com.brivofen.nfc.pboc.tlv;

import java.util.ArrayList;

public class TlvNode {
  
  protected String tag;
  protected long length;
  protected byte[] value;
  
  protected boolean constructed = false;
  protected TlvNode parent;
  protected ArrayList children = new ArrayList();
  
  protected TlvNode(String tag, long length) {
    this(tag, length, null);
  }
  
  /**
   * Leaves tag null and constructed false; checkConstructed is not run.
   */
  protected TlvNode() {
  }
  
  /**
   * Bit 0x20 of the first tag byte decides: "70" is constructed, "5A" and "9F38" are not. A null
   * or empty tag makes hexToBytes throw IllegalArgumentException.
   */
  protected void checkConstructed(String tag){
    byte[] bytes = TlvUtils.hexToBytes(tag);
    if (TlvUtils.hasConstructedBit(bytes[0])) {
      setConstructed(true);
    } else {
      setConstructed(false);
    }
  }

  protected TlvNode(String tag, long length, byte[] value) {
    this.tag = tag;
    this.length = length;
    
    checkConstructed(tag);
    
    this.value = value;
  }
  
  
  public long getLength() {
    return length;
  }
  
  public void setParent(TlvNode parent) {
    this.parent = parent;
  }
  
  
  public String getTag() {
    return tag;
  }
  
  public byte[] getValue() {
    return value;
  }
  
  public void setValue(byte[] value) {
    this.value = value;
  }
  
  public ArrayList getChildren() {
    return children;
  }
  
  public void addChild(TlvNode child) {
    if (child != null) {
      child.setParent(this);
      children.add(child);
    }
  }
  
  public void setConstructed(boolean constructed) {
    this.constructed = constructed;
  }

}
