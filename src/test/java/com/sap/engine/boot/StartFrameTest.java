/*
 * Boots the engine through StartFrame with console input scripted as reboot then shutdown, and
 * checks the printed log. The log must show one warning for an unreadable filter file, two starts
 * and one reboot message, and the reboot system property must be set. A second test checks that
 * FrameClassLoader refuses a missing jar directory with a fixed message.
 */
package com.sap.engine.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class StartFrameTest {

  @Test
  void aRebootBootsAgainAndShutdownEnds() throws Exception {
    new File("target/engine/bin/system").mkdirs();
    new File("target/engine/bin/kernel").mkdirs();
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // The first line makes the engine go down and boot again, and the second ends work(), so the
    // engine starts twice.
    System.setIn(new ByteArrayInputStream("reboot\nshutdown\n".getBytes("UTF-8")));
    System.setOut(new PrintStream(console, true));
    // A filter file that exists but cannot be read: the engine warns and starts.
    File unreadable = new File("modification.properties");
    unreadable.mkdir();
    try {
      new StartFrame(new String[] {"jars=./target/engine/bin/system/", "kernel=./target/engine/bin/kernel/"}).work();
    } finally {
      System.setIn(in);
      System.setOut(out);
      unreadable.delete();
    }
    String printed = console.toString();
    assertTrue(printed.contains("cannot be read"), printed);
    // Splitting on the phrase yields one piece more than the number of times it occurs, so 2 means
    // two boots.
    assertEquals(2, printed.split("Engine started").length - 1, printed);
    assertEquals(1, printed.split("System down. Rebooting").length - 1, printed);
    assertEquals("YES", System.getProperty("INQMY_SERVER_REBOOTED"));
  }

  @Test
  void aMissingFrameDirectoryIsRefused() {
    try {
      new FrameClassLoader(getClass().getClassLoader(), "./target/no-such-dir/", null);
      fail("missing directory");
    } catch (IllegalArgumentException expected) {
      assertEquals("ID000006:Directory with frame jar is wrong", expected.getMessage());
    }
  }
}
