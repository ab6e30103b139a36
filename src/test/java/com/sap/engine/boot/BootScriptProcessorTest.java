/*
 * Runs one boot script through BootScriptProcessor and checks its effects on disk and its error
 * report. The test writes real files under target/boot-script and one file a level above the
 * working folder, then writes the script at the processor's own path and name. It captures
 * System.err while the script runs, then checks which files moved, vanished or stayed, and that
 * the script is used up so a second run finds nothing.
 */
package com.sap.engine.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class BootScriptProcessorTest {

  @Test
  void runsTheScriptOnceInsideTheWorkingFolder() throws Exception {
    File dir = new File("target/boot-script");
    dir.mkdirs();
    File source = new File(dir, "new.jar");
    File target = new File(dir, "old.jar");
    File victim = new File(dir, "obsolete.txt");
    File outside = new File("../boot-script-outside.txt");
    Files.write(source.toPath(), "new".getBytes("UTF-8"));
    Files.write(target.toPath(), "old".getBytes("UTF-8"));
    Files.write(victim.toPath(), "x".getBytes("UTF-8"));
    Files.write(outside.toPath(), "keep".getBytes("UTF-8"));
    File script = new File(BootScriptProcessor.autoScriptPath, BootScriptProcessor.autoScriptName);
    script.getParentFile().mkdirs();
    Files.write(script.toPath(), ("# comment\n"
        + "!REPLACE target/boot-script/new.jar target/boot-script/old.jar\n"
        + "!DELETE target/boot-script/obsolete.txt\n"
        + "!DELETE ../boot-script-outside.txt\n"
        + "!REPLACE only-one-name\n"
        + "!COPY a b\n").getBytes("UTF-8"));

    PrintStream err = System.err;
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    // Autoflush puts each error line into the buffer at once; the old stream is restored in
    // finally.
    System.setErr(new PrintStream(errors, true));
    boolean result;
    try {
      result = new BootScriptProcessor().processIfAny();
    } finally {
      System.setErr(err);
      script.getParentFile().delete();
    }
    try {
      assertTrue(result);
      assertFalse(source.exists());
      assertEquals("new", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
      assertFalse(victim.exists());
      assertTrue(outside.exists(), "a path outside the working folder is refused");
      assertFalse(script.exists());
      assertEquals("[BOOT SCRIPT] Command failed on line 4...\n"
          + "[BOOT SCRIPT] Invalid number of arguments on line 5...\n"
          + "[BOOT SCRIPT] Unknown command on line 6...\n", errors.toString().replace(System.lineSeparator(), "\n"));
      assertFalse(new BootScriptProcessor().processIfAny(), "no script, nothing to run");
    } finally {
      outside.delete();
    }
  }
}
