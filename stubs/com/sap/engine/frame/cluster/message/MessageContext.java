/*
 * Stand-in for the engine kernel's cluster API (com.sap.engine.frame.cluster.message). The engine
 * is a single node, so messages to a group reach no other node; each one sent is kept, as
 * {group, type, message id, bytes}, so that it can be seen.
 */
package com.sap.engine.frame.cluster.message;

import java.util.Vector;

public class MessageContext {

  private Vector sent = new Vector();

  public void send(int groupId, byte type, int messageId, byte[] message, int offset, int length) {
    byte[] copy = new byte[length];
    System.arraycopy(message, offset, copy, 0, length);
    sent.add(new Object[] {new Integer(groupId), new Byte(type), new Integer(messageId), copy});
  }

  /**
   * No other node answers.
   */
  public byte[] sendAndWaitForAnswer(int groupId, byte type, int messageId, byte[] message, int offset, int length, long timeout) {
    send(groupId, type, messageId, message, offset, length);
    return null;
  }

  public Vector getSentMessages() {
    return sent;
  }
}
