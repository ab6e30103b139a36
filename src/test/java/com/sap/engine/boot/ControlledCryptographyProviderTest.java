/*
 * Checks that the controlled provider, once pointed at SUN, sits first in the JCA provider list
 * and mirrors SUN only for the thread that chose it. Another thread sees it empty, and so does the
 * same thread after reverting. The provider is removed by name in finally so that later tests see
 * the normal list.
 */
package com.sap.engine.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.security.Provider;
import java.security.Security;
import org.junit.jupiter.api.Test;

class ControlledCryptographyProviderTest {

  @Test
  void answersFromTheChosenProviderForThatThreadOnly() throws Exception {
    String previous = ControlledCryptographyProvider.useProvider("SUN");
    try {
      final Provider controlled = Security.getProviders()[0];
      assertEquals(ControlledCryptographyProvider.NAME, controlled.getName());
      Provider sun = Security.getProvider("SUN");
      assertEquals(sun.size(), controlled.size());
      assertEquals(sun.getProperty("MessageDigest.MD5"), controlled.getProperty("MessageDigest.MD5"));

      // Starts at -1 so a thread that never ran cannot pass; join makes its write visible here.
      final int[] otherSize = new int[] {-1};
      Thread other = new Thread() {
        public void run() {
          otherSize[0] = controlled.size();
        }
      };
      other.start();
      other.join();
      assertEquals(0, otherSize[0]);

      ControlledCryptographyProvider.revertToProvider(previous);
      assertNull(controlled.getProperty("MessageDigest.MD5"));
      assertEquals(0, controlled.size());
    } finally {
      Security.removeProvider(ControlledCryptographyProvider.NAME);
    }
  }
}
