/*
 * Builds FolderIndex trees in two ways and checks comparison, hashing, replace results, path-based
 * adds, bulk deletion and the refusal of malformed input. One way writes real files into a JUnit
 * temporary directory and walks them with FolderInDepthIterator. The other adds entries straight
 * from streams or from the serialized byte forms of other entries. The write helper creates the
 * files on disk, and the index helper turns a folder into an index that carries the folder's name.
 */
package com.sap.engine.lib.io.hash;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FolderIndexTest {

  /**
   * JUnit supplies a new temporary directory for each test, so files written in one test never
   * show up in another.
   */
  @TempDir
  Path dir;

  private File write(String path, String content) throws IOException {
    File file = dir.resolve(path).toFile();
    // mkdirs creates every missing parent, such as "a/sub", in one call; its result is ignored
    // because the folder may already exist from an earlier write.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes("UTF-8"));
    return file;
  }

  /**
   * The index takes the folder's last path element as its name, for example "a" or "b", and the
   * iterator then adds that folder's entries into it.
   */
  private static FolderIndex index(File folder) throws IOException {
    FolderIndex index = new FolderIndex(folder.getName());
    new FolderInDepthIterator(folder).addEntries(index);
    return index;
  }

  @Test
  void foldersCompareToTheirDifferences() throws Exception {
    write("a/same.txt", "same");
    write("a/sub/changed.txt", "old");
    write("b/same.txt", "same");
    write("b/sub/changed.txt", "new");
    write("b/extra.txt", "extra");
    write("b/newdir/inner.txt", "inner");
    FolderIndex a = index(dir.resolve("a").toFile());
    FolderIndex b = index(dir.resolve("b").toFile());

    // Expected outcome: same.txt matches in both trees, sub/changed.txt differs ("old" against
    // "new"), and extra.txt and the folder newdir exist only in b. A new folder is reported under
    // its own name, not through the files inside it, and passing true gives the same list of
    // differences.
    FolderCompareResult result = a.compare(b, false);
    assertArrayEquals(new String[0], result.getOnlyInFirst());
    assertArrayEquals(new String[] {"extra.txt", "newdir"}, result.getOnlyInSecond());
    assertArrayEquals(new String[] {"sub/changed.txt"}, result.getDifferent());
    assertArrayEquals(new String[] {"sub/changed.txt"}, a.compare(b, true).getDifferent());

    // The copy is rebuilt only from the byte forms of b's top-level files and folders, and it must
    // reach the same hash, so those bytes alone are enough to restore the whole tree.
    FolderIndex copy = new FolderIndex("copy");
    Entry[] files = b.getFiles();
    for (int i = 0; i < files.length; i++) {
      // Each add returns true because every name is new to the copy.
      assertTrue(copy.addFile(files[i].getBytes(), false));
    }
    Index[] folders = b.getFolders();
    for (int i = 0; i < folders.length; i++) {
      assertTrue(copy.addFolder(folders[i].getBytes()));
    }
    assertArrayEquals(b.getHash(), copy.getHash());
    assertEquals(0, b.compare(copy, false).getDifferent().length + b.compare(copy, false).getOnlyInSecond().length);
  }

  @Test
  void replaceDecidesAndTheResultSaysWhetherTheIndexChanged() throws IOException {
    FolderIndex index = new FolderIndex("root");
    assertTrue(index.addFile("f", new ByteArrayInputStream("one".getBytes("UTF-8")), false));
    byte[] first = index.getFiles()[0].getHash();
    // An existing name with replace=false keeps the "one" content and returns false, and the
    // stored hash stays unchanged.
    assertFalse(index.addFile("f", new ByteArrayInputStream("two".getBytes("UTF-8")), false));
    assertArrayEquals(first, index.getFiles()[0].getHash());
    // With replace=true the content "two" takes the place of "one" and the call returns true;
    // repeating it with the same content returns false because nothing changed.
    assertTrue(index.addFile("f", new ByteArrayInputStream("two".getBytes("UTF-8")), true));
    assertFalse(index.addFile("f", new ByteArrayInputStream("two".getBytes("UTF-8")), true));
  }

  @Test
  void toMethodsWorkOnPathsAndDeleteAllKeepsExportedEntries() throws Exception {
    FolderIndex index = new FolderIndex("root");
    try {
      // addFileTo requires the target path to exist already; the exception message is exactly the
      // missing path.
      index.addFileTo("x/y", "f", new ByteArrayInputStream(new byte[1]), false, false);
      fail("missing path");
    } catch (PathNotFoundException expected) {
      assertEquals("x/y", expected.getMessage());
    }
    // ensurePath returns true when it had to create the path and false when the path was already
    // there.
    assertTrue(index.ensurePath("x/y", false));
    assertFalse(index.ensurePath("x/y", false));
    assertTrue(index.addFileTo("x/y", "f", new ByteArrayInputStream(new byte[1]), false, false));
    // The true flag marks the empty folder "kept" as exported, but it sits inside x, which is not
    // exported.
    assertTrue(index.addEmptyFolderTo("x", "kept", true));
    assertTrue(index.addFileTo("", "exported", new ByteArrayInputStream(new byte[2]), true, false));
    assertTrue(index.addFile("plain", new ByteArrayInputStream(new byte[3]), false));

    // Only the top-level exported file survives: "f" and "plain" are removed, and so is folder x
    // together with "kept", which leaves 1 file and 0 folders.
    index.deleteAll(false);
    assertEquals(1, index.getFilesCount());
    assertEquals("exported", index.getFiles()[0].getName());
    assertEquals(0, index.getFoldersCount());

    // Passing true also removes exported entries, so nothing is left.
    index.deleteAll(true);
    assertEquals(0, index.getFilesCount());
  }

  @Test
  void badBytesAndMissingFoldersAreRefused() throws Exception {
    FolderIndex index = new FolderIndex("root");
    index.addFile("f", new ByteArrayInputStream(new byte[1]), false);
    byte[] file = index.getFiles()[0].getBytes();
    // Neither the three-byte array nor the single byte parses as an entry, so each add must throw
    // CorruptedHashException.
    byte[][] bad = {new byte[] {9, 9, 9}, new byte[] {1}};
    for (int i = 0; i < bad.length; i++) {
      try {
        index.addFile(bad[i], true);
        fail("corrupted form " + i);
      } catch (CorruptedHashException expected) {
      }
    }
    try {
      // A file's byte form is refused as a folder, which shows that the bytes record the kind of
      // entry they hold.
      index.addFolder(file);
      fail("a file is no folder");
    } catch (CorruptedHashException expected) {
    }
    try {
      // The iterator checks the folder in its constructor; the message names only the folder's
      // last element, in the wording asserted below.
      new FolderInDepthIterator(dir.resolve("missing").toFile());
      fail("missing folder");
    } catch (IOException expected) {
      assertEquals("Folder [missing] does not exists.", expected.getMessage());
    }
  }
}
