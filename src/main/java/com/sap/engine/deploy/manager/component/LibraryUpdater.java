/*
 * Rewrites an archive so that its server/descriptors/data-source-aliases.xml entry passes through
 * the substitution logic inherited from AbstractUpdater, while every other entry is copied as read
 * into a new archive. checkSubstitutions returns the original path when the archive has no such
 * entry or no substitutions are set. Otherwise it writes newFile and returns that path. Any write
 * or close failure ends in IOException.
 */
package com.sap.engine.deploy.manager.component;

import com.sap.engine.deploy.ToolBundle;
import com.sap.engine.services.appclient.exceptions.IOException;
import com.sap.engine.services.deploy.ear.jar.AbstractUpdater;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class LibraryUpdater extends AbstractUpdater {


  public String checkSubstitutions(String file, String newFile) throws Exception {
    ZipFile old = new ZipFile(file);
    ZipEntry entry = findEntry(old, "server/descriptors/data-source-aliases.xml");
    // The lookup runs before the substitutions check, so the old archive is always opened; both
    // early exits close it before returning the unchanged path.
    if (entry == null || substitutions == null) {
      old.close();
      return file;
    }
    FileOutputStream fos = null;
    ZipOutputStream newJar = null;
    try {
      fos = new FileOutputStream(newFile);
      newJar = new ZipOutputStream(fos);
    } catch (Exception e) {
      old.close();
      throw new IOException(ToolBundle.getResourceString("dm_msg_0076", newFile));
    }
    ZipEntry newEntry = null;
    BufferedInputStream bis = null;
    CRC32 crc = null;
    boolean failed = false;
    try {
      for (Enumeration enumeration = old.entries(); enumeration.hasMoreElements();) {
        entry = (ZipEntry) enumeration.nextElement();
        newEntry = new ZipEntry(entry.getName());
        bis = new BufferedInputStream(old.getInputStream(entry));
        byte bytes[];
        // Backslashes become slashes before the compare, so an entry stored as
        // server\descriptors\data-source-aliases.xml is substituted too. setCurrentXMLName must
        // run before makeSubstitution so errors name that entry.
        if ("server/descriptors/data-source-aliases.xml".equals(entry.getName().replace('\\', '/'))) {
          setCurrentXMLName(entry.getName());//for printin into the log n case of substitution errors
          bytes = makeSubstitution(bis);
        } else {
          bytes = new byte[bis.available()];
          bis.read(bytes, 0, bytes.length);
        }
        // A failed close of one entry stream does not stop the copy; it only sets failed, which is
        // checked once the archive is closed.
        try {
          bis.close();
        } catch (Exception e) {
          failed = true;
        }
        // Size and CRC come from the final bytes, because a substituted descriptor can differ in
        // length from the stored entry.
        newEntry.setSize(bytes.length);
        crc = new CRC32();
        crc.update(bytes);
        newEntry.setCrc(crc.getValue());
        newJar.putNextEntry(newEntry);
        newJar.write(bytes, 0, bytes.length);
        newJar.closeEntry();
      }
    } catch (Exception makeJarExc) {
      throw new IOException(ToolBundle.getResourceString("dm_msg_0077", newFile));
    } finally {
      // The source archive is closed first, then the zip stream is finished and closed before the
      // file stream. Any failure sets failed and still attempts to close the file stream.
      try {
        old.close();
        newJar.flush();
        newJar.finish();
        newJar.close();
        fos.flush();
        fos.close();
      } catch (Exception e) {
        failed = true;
        try {
          fos.close();
        } catch (Exception closeExc) {
        }
      }
    }
    // A failed close or finish leaves the new archive incomplete.
    if (failed) {
      throw new IOException(ToolBundle.getResourceString("dm_msg_0077", newFile));
    }
    return newFile;
  }
}
