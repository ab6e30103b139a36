/*
 * Checks that SerializableFile carries a file's content, name and absolute path through Java
 * serialization and through clone, and that getAsFile rebuilds a File from them.
 */
package com.sap.engine.lib.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SerializableFileTest {

  @TempDir
  Path dir;

  @Test
  void contentNameAndPathSurviveSerialization() throws Exception {
    File file = dir.resolve("data.txt").toFile();
    Files.write(file.toPath(), "content".getBytes("UTF-8"));
    SerializableFile original = new SerializableFile(file);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(original);
    out.close();
    // The copy is read back from the bytes just written, so it is a distinct object built only
    // from serialized state.
    SerializableFile copy = (SerializableFile) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

    assertEquals(original, copy);
    assertEquals(original.hashCode(), copy.hashCode());
    assertArrayEquals("content".getBytes("UTF-8"), copy.getBytes());
    assertEquals("data.txt", copy.getFileName());
    assertEquals(file.getAbsolutePath(), copy.getAbsoluteFilePath());
    assertEquals(file.getAbsoluteFile(), copy.getAsFile());
  }

  @Test
  void getAsFileFallsBackToTheWorkingDirectoryAndCloneCopiesTheBytes() throws Exception {
    SerializableFile file = new SerializableFile();
    file.setFileName("moved.txt");
    // The absolute path points into a folder that does not exist, so getAsFile falls back to the
    // work directory joined with the file name.
    file.setAbsoluteFilePath(dir.resolve("gone/moved.txt").toString());
    file.setBytes(new byte[] {1, 2, 3});
    file.setWorkDirectory(dir.toString());
    assertEquals(new File(dir.toString() + File.separator + "moved.txt"), file.getAsFile());

    SerializableFile clone = (SerializableFile) file.clone();
    assertEquals(file, clone);
    // The clone gets its own byte array, and changing one byte of it makes the two unequal, so
    // equals compares content.
    assertNotSame(file.getBytes(), clone.getBytes());
    clone.getBytes()[0] = 9;
    assertNotEquals(file, clone);
  }
}
