/*
 * Encodes a security session as a ticket byte array and reads its parts back. The readers use
 * fixed offsets: the two longs at 0 and 8, and the UTF-8 name from 16 to the end. They therefore
 * read only arrays laid out by createTicket.
 */
package com.sap.engine.services.security.login;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * The ticket of a security session: its session number and creation time, eight bytes each, then
 * its principal's name in UTF-8.
 */
public class TicketGenerator {

  public static byte[] createTicket(SecuritySession session) {
    String name = (session.getPrincipal() == null) ? "" : session.getPrincipal().getName();
    byte[] nameBytes = utf8(name);
    // Example: a principal named "ab" gives 16 + 2 = 18 bytes; a session without a principal gets
    // an empty name and a 16-byte ticket.
    ByteBuffer ticket = ByteBuffer.allocate(16 + nameBytes.length);
    ticket.putLong(session.getSessionNumber());
    ticket.putLong(session.getCreationTime());
    ticket.put(nameBytes);
    return ticket.array();
  }

  public static long getSessionNumber(byte[] ticket) {
    return ByteBuffer.wrap(ticket).getLong(0);
  }

  public static long getCreationTime(byte[] ticket) {
    return ByteBuffer.wrap(ticket).getLong(8);
  }

  public static String getPrincipalName(byte[] ticket) {
    try {
      // A 16-byte ticket yields the empty name.
      return new String(ticket, 16, ticket.length - 16, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  /**
   * "number:creation time:principal", for traces.
   */
  public static String toString(byte[] ticket) {
    if (ticket == null) {
      return null;
    }
    return getSessionNumber(ticket) + ":" + getCreationTime(ticket) + ":" + getPrincipalName(ticket);
  }

  private static byte[] utf8(String text) {
    try {
      return text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }

}
