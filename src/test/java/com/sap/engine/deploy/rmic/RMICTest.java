/*
 * Drives the RMIC tool and the package's own JavaCompiler against sources in a temporary folder.
 * The first test builds the file tree RMIC shows for its source argument and walks it through
 * FileTreeModel. It then re-roots the tree on a folder, listens for the structure event, and
 * compiles one selected class to the -d folder. The other tests compile a whole folder and check
 * that a syntax error surfaces as an IOException.
 */
package com.sap.engine.deploy.rmic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RMICTest {

  /**
   * Empty bodies for three callbacks leave only treeStructureChanged for the anonymous listener to
   * supply.
   */
  abstract static class TreeModelAdapter implements TreeModelListener {
    public void treeNodesChanged(TreeModelEvent e) {
    }
    public void treeNodesInserted(TreeModelEvent e) {
    }
    public void treeNodesRemoved(TreeModelEvent e) {
    }
  }

  @TempDir
  File dir;

  @Test
  void theToolShowsItsDirectoriesAndCompilesTheSelectedClass() throws Exception {
    File sources = new File(dir, "src");
    new File(sources, "p").mkdirs();
    File hello = new File(sources, "p/Hello.java");
    Files.write(hello.toPath(), "package p; public class Hello { }".getBytes("UTF-8"));
    File classes = new File(dir, "classes");
    classes.mkdirs();

    RMIC rmic = new RMIC(new String[] {"-d", classes.getPath(), sources.getPath()});
    FileTreeModel model = new FileTreeModel(rmic.buildTree());
    // The root holds the source folder itself, so src is child 0 and the package folder p sits
    // below it.
    FileObject src = (FileObject) model.getChild(model.getRoot(), 0);
    assertEquals("src", src.getName());
    FileObject p = (FileObject) model.getChild(src, 0);
    assertEquals(1, model.getChildCount(p));
    FileObject file = (FileObject) model.getChild(p, 0);
    assertEquals(hello.getAbsolutePath(), file.getFullName());
    assertTrue(model.isLeaf(file));
    // A FileObject made from a bare name, with no file behind it, also counts as a leaf.
    assertTrue(model.isLeaf(new FileObject("unnamed")));

    final Object[] changed = new Object[1];
    model.addTreeModelListener(new TreeModelAdapter() {
      public void treeStructureChanged(TreeModelEvent e) {
        changed[0] = e.getTreePath().getLastPathComponent();
      }
    });
    // Showing src as an ancestor makes it the new root and fires a structure change whose path
    // ends at src.
    model.showAncestor(true, src);
    assertSame(src, model.getRoot());
    assertSame(src, changed[0]);

    // The message names the class in dotted form, p.Hello, followed by the destination folder.
    assertEquals("p.Hello compiled to " + classes.getPath() + ".", rmic.compile(file.getFullName()));
    assertTrue(new File(classes, "p/Hello.class").exists());
  }

  @Test
  void compileAllCompilesEveryClassOfTheFolder() throws Exception {
    Files.write(new File(dir, "A.java").toPath(), "public class A { }".getBytes("UTF-8"));
    Files.write(new File(dir, "B.java").toPath(), "public class B { }".getBytes("UTF-8"));
    File classes = new File(dir, "classes");
    classes.mkdirs();
    JavaCompiler compiler = new JavaCompiler("");
    compiler.setDestination(classes.getPath());
    compiler.compileAll(dir.getPath());
    assertTrue(new File(classes, "A.class").exists());
    assertTrue(new File(classes, "B.class").exists());
  }

  @Test
  void aCompileErrorEndsInIOException() throws Exception {
    Files.write(new File(dir, "Bad.java").toPath(), "public class Bad { int x = ; }".getBytes("UTF-8"));
    JavaCompiler compiler = new JavaCompiler("");
    compiler.setDestination(dir.getPath());
    compiler.addClass(dir.getPath(), "Bad");
    try {
      compiler.compile();
      fail("bad source");
    } catch (IOException expected) {
      assertEquals("Error in compiling.", expected.getMessage());
    }
  }
}
