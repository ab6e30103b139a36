/*
 * Checks the header text built by DigestChallenge and DigestAuthenticationInfo, and the layout of
 * a nonce from generateNonce.
 */
package com.sap.engine.lib.security.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.MessageDigest;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class ChallengeTest {

  @Test
  void headerValues() throws Exception {
    DigestChallenge digest = new DigestChallenge();
    digest.setRealm("engine");
    digest.setNonce("abc");
    StringBuffer opaque = new StringBuffer();
    // The expected opaque value is the MD5 of the nonce written as lowercase hex, two digits per
    // byte, 32 characters in all.
    byte[] md5 = MessageDigest.getInstance("MD5").digest("abc".getBytes("UTF-8"));
    for (int i = 0; i < md5.length; i++) {
      opaque.append(String.format("%02x", new Object[] {new Integer(md5[i] & 0xff)}));
    }
    assertEquals("Digest realm=\"engine\", qop=\"auth\", nonce=\"abc\", opaque=\"" + opaque + "\"", digest.toString());

    long before = System.currentTimeMillis();
    // The nonce decodes from Base64 into exactly three colon-separated parts: the address given, a
    // millisecond time no earlier than the start of the test, and 32 lowercase hex digits.
    String nonce = new String(Base64.getDecoder().decode(DigestChallenge.generateNonce("127.0.0.1")), "UTF-8");
    String[] parts = nonce.split(":");
    assertEquals("127.0.0.1", parts[0]);
    assertTrue(Long.parseLong(parts[1]) >= before);
    assertEquals(3, parts.length);
    assertTrue(parts[2].matches("[0-9a-f]{32}"));
    DigestChallenge other = new DigestChallenge();
    digest.setRemoteAddr("127.0.0.1");
    other.setRemoteAddr("127.0.0.2");
    assertEquals("127.0.0.1", digest.getRemoteAddr());

    // The header shows qop="auth" even though "auth-int" was passed in; the other values appear in
    // the order shown.
    assertEquals("nextnonce=\"n\", qop=\"auth\", rspauth=\"resp\", cnonce=\"c\", nc=\"00000001\"",
        new DigestAuthenticationInfo("n", "auth-int", "resp", "c", "00000001").toString());
  }
}
