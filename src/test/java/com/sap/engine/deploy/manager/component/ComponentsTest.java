/*
 * Tests two deploy-manager pieces against real files in a temporary folder. Component lists go out
 * through SComponentsXmlDocument to a DOM, are written as XML with the JDK transformer, then
 * parsed back with StandardDOMParser and compared field by field. LibraryUpdater gets jar archives
 * built here, some with a data-source aliases descriptor and some without. The test checks that
 * only that descriptor has its ${...} placeholders replaced, and that a new archive is written
 * only when there is something to replace.
 */
package com.sap.engine.deploy.manager.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sap.engine.lib.xml.StandardDOMParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentsTest {

  @TempDir
  File dir;

  @Test
  void componentsSurviveARoundTripThroughAFile() throws Exception {
    ComponentInfo library = new ComponentInfo();
    library.setName("tc~lib");
    library.setFileName("lib.sda");
    library.setActoinType(ComponentInfo.UPDATE_ACTION);
    library.setCompType("library");
    // The copy keeps the library's file name, which is why the second component still reads back
    // lib.sda; its name is then set to null to check that an absent name survives.
    ComponentInfo service = new ComponentInfo(library, ComponentInfo.REMOVE_ACTION);
    service.setName(null);
    service.setCompType("service");
    SComponentsXmlDocument document = new SComponentsXmlDocument();
    document.setComponents(new ComponentInfo[] {library, service});
    File file = new File(dir, "components.xml");
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document.loadDocumentFromFields()), new StreamResult(file));

    SComponentsXmlDocument read = new SComponentsXmlDocument();
    read.loadFieldsFromDocument(new StandardDOMParser().parse(file.getPath()));
    ComponentInfo[] components = read.getComponemnts();
    assertEquals(2, components.length);
    assertEquals("tc~lib", components[0].getName());
    assertEquals("lib.sda", components[0].getFileName());
    assertEquals("update", components[0].getActionType());
    assertEquals("library", components[0].getCompType());
    assertNull(components[1].getName());
    assertEquals("lib.sda", components[1].getFileName());
    assertEquals("remove", components[1].getActionType());
    assertEquals("service", components[1].getCompType());
  }

  /**
   * Builds a zip holding lib/other.xml and, when a name is given, an aliases descriptor under that
   * name; both contain ${alias}, and the descriptor also holds an unset ${unknown}.
   */
  private File archive(String name, String descriptorName) throws Exception {
    File file = new File(dir, name);
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
    zip.putNextEntry(new ZipEntry("lib/other.xml"));
    zip.write("<a>${alias}</a>".getBytes("UTF-8"));
    if (descriptorName != null) {
      zip.putNextEntry(new ZipEntry(descriptorName));
      zip.write("<aliases><alias>${alias}</alias><x>${unknown}</x></aliases>".getBytes("UTF-8"));
    }
    zip.close();
    return file;
  }

  /**
   * Reads one whole entry and decodes it as UTF-8.
   */
  private static String read(ZipFile zip, String name) throws Exception {
    InputStream in = zip.getInputStream(zip.getEntry(name));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != -1) {
      out.write(b);
    }
    return out.toString("UTF-8");
  }

  @Test
  void substitutionsReplaceOnlyTheAliasesDescriptor() throws Exception {
    Properties values = new Properties();
    values.setProperty("alias", "jdbc/main");
    // The same descriptor is tried with forward-slash and backslash separators in the entry name,
    // and both must be recognised.
    String[] descriptorNames = {"server/descriptors/data-source-aliases.xml", "server\\descriptors\\data-source-aliases.xml"};
    for (int i = 0; i < descriptorNames.length; i++) {
      LibraryUpdater updater = new LibraryUpdater();
      updater.setSubstitutions(values);
      String newFile = new File(dir, "new" + i + ".jar").getPath();
      assertEquals(newFile, updater.checkSubstitutions(archive("old" + i + ".jar", descriptorNames[i]).getPath(), newFile));
      ZipFile zip = new ZipFile(newFile);
      // Only known keys are replaced: ${alias} becomes jdbc/main, ${unknown} stays as written, and
      // the other entry is untouched.
      assertEquals("<aliases><alias>jdbc/main</alias><x>${unknown}</x></aliases>", read(zip, descriptorNames[i]));
      assertEquals("<a>${alias}</a>", read(zip, "lib/other.xml"));
      zip.close();
    }

    LibraryUpdater updater = new LibraryUpdater();
    String plain = archive("plain.jar", null).getPath();
    File unwritten = new File(dir, "unwritten.jar");
    updater.setSubstitutions(values);
    // Without a descriptor there is nothing to change, so the old path comes back and no new
    // archive is made.
    assertEquals(plain, updater.checkSubstitutions(plain, unwritten.getPath()));
    // Comparing this process's open descriptors under /proc/self/fd before and after three such
    // calls shows that each archive is closed; this count works only on Linux.
    int open = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 3; i++) {
      updater.checkSubstitutions(archive("plain" + i + ".jar", null).getPath(), unwritten.getPath());
    }
    assertEquals(open, new File("/proc/self/fd").list().length, "the archive is closed");
    String withDescriptor = archive("unset.jar", descriptorNames[0]).getPath();
    // An updater with no substitutions set also returns the old path, even when the descriptor is
    // present.
    assertEquals(withDescriptor, new LibraryUpdater().checkSubstitutions(withDescriptor, unwritten.getPath()));
    assertFalse(unwritten.exists());
  }
}
