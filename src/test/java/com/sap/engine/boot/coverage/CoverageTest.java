/*
 * Exercises coverage instrumentation: the include and exclude filter of ModificationFactory, the
 * class bytes it rewrites, the counters kept in its static nameTree, and the text form of Node
 * trees. One test compiles a small class with the system Java compiler, packs it in a jar and
 * loads it through FileClassLoader, so the loaded class is instrumented and its method counters
 * can be read back.
 */
package com.sap.engine.boot.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.engine.boot.FileClassLoader;
import com.sap.engine.boot.ModificationFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoverageTest {

  @AfterEach
  void unregister() {
    // The modifier is global, so clearing it keeps instrumentation from carrying over into later
    // tests.
    ClassByteCodeModifier.setByteCodeModifier(null);
  }

  /**
   * Turns "key=value" strings into filter properties, splitting each at its first '='; an entry
   * without '=' makes substring throw.
   */
  private static Properties filter(String[] entries) {
    Properties props = new Properties();
    for (int i = 0; i < entries.length; i++) {
      props.setProperty(entries[i].substring(0, entries[i].indexOf('=')), entries[i].substring(entries[i].indexOf('=') + 1));
    }
    return props;
  }

  @Test
  void instrumentedClassCountsItsCallsAndOthersStayAsTheyAre() throws Exception {
    File dir = new File("target/coverage-test");
    File source = new File(dir, "sample/Counted.java");
    source.getParentFile().mkdirs();
    Files.write(source.toPath(), ("package sample; public class Counted implements Runnable {"
        + " private int calls; public void run() { for (int i = 0; i < 2; i++) { calls += i; } }"
        + " public String toString() { return String.valueOf(calls); } }").getBytes("UTF-8"));
    // Needs a JDK at run time; 0 is the compiler's success code.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath()));
    byte[] classBytes = Files.readAllBytes(new File(dir, "sample/Counted.class").toPath());
    File jarDir = new File(dir, "jars");
    jarDir.mkdirs();
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(jarDir, "sample.jar")));
    jar.putNextEntry(new JarEntry("sample/Counted.class"));
    jar.write(classBytes);
    jar.close();

    ModificationFactory.init(filter(new String[] {"include.1=sample.*"}), true);
    // A class outside the include list comes back as the very same array, not a copy.
    assertSame(classBytes, new ModificationFactory().modify("other.Plain", classBytes, 0, classBytes.length));

    FileClassLoader loader = new FileClassLoader(getClass().getClassLoader(), "test");
    loader.addJars(loader.getJarFiles(jarDir.getPath()));
    Runnable counted = (Runnable) loader.loadClass("sample.Counted").getDeclaredConstructor().newInstance();
    // Each run adds 0 then 1 to calls, so two runs print 2, and the counters show run()V entered
    // twice and the constructor once.
    counted.run();
    counted.run();
    assertEquals("2", counted.toString());
    assertEquals(2, ModificationFactory.nameTree.getNode("sample.Counted", "run()V").getExecuteCounter());
    assertEquals(1, ModificationFactory.nameTree.getNode("sample.Counted", "<init>()V").getExecuteCounter());
    assertTrue(ModificationFactory.nameTree.toXml().contains("<method name=\"run()V\" id=\""));
  }

  @Test
  void filterIncludesPackagesAndExcludesPackagesAndClasses() {
    // a.b.Skip matches the a.b.* include yet is refused, so an exclude wins; c. takes c.Kept but
    // not the deeper c.d.Other, and a class in the default package matches no include.
    ModificationFactory.init(filter(new String[] {"include.1=a.b.*", "include.2=c.", "exclude.1=a.b.x.*", "exclude.2=a.b.Skip"}), false);
    assertTrue(ModificationFactory.accept("a.b.Kept"));
    assertTrue(ModificationFactory.accept("c.Kept"));
    assertFalse(ModificationFactory.accept("c.d.Other"));
    assertFalse(ModificationFactory.accept("a.b.x.Hidden"));
    assertFalse(ModificationFactory.accept("a.b.Skip"));
    assertFalse(ModificationFactory.accept("Default"));
  }

  @Test
  void textFormIsWrittenAndMergedBack() throws Exception {
    Node tree = new Node();
    tree.add("p.q.C", "m()V");
    tree.getNode("p.q.C", "m()V").increase();
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    tree.toTxtFormat(text);
    assertEquals("p.q.C:m()V:1\r\n", text.toString());

    Node merged = new Node();
    merged.merge(new ByteArrayInputStream(text.toByteArray()));
    // Merging adds counts, 1 + 4 = 5, while an unparsable count such as x is stored as
    // Long.MAX_VALUE.
    merged.merge(new ByteArrayInputStream("p.q.C:m()V:4\r\np.q.D:n()V:x\r\n".getBytes()));
    assertEquals(5, merged.getNode("p.q.C", "m()V").getExecuteCounter());
    assertEquals(Long.MAX_VALUE, merged.getNode("p.q.D", "n()V").getExecuteCounter());

    Node loaded = new Node();
    // load keeps the names from the text but not the count, so the counter stays 0.
    loaded.load(new ByteArrayInputStream(text.toByteArray()));
    assertEquals(0, loaded.getNode("p.q.C", "m()V").getExecuteCounter());
  }
}
