package com.sap.engine.deploy.rmic;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;

/**
 * The rmic tool's window: the tree of the directories named on the command line, a Compile button
 * that compiles the selected .java file and an output area.
 * <br>
 * Usage: RMIC [-classpath path] [-d destination] directory...
 */
public class RMIC
{
  private String classPath = "";
  private String destination = ".";
  private File[] dirs;
  private JTree tree;
  private JTextArea output = new JTextArea(8, 60);

  public RMIC(String[] args)
  {
    Vector names = new Vector();
    for (int i = 0; i < args.length; i++)
    {
      // A flag given as the last argument has no value and is taken as a directory name; a
      // repeated flag keeps its last value.
      if (args[i].equals("-classpath") && i + 1 < args.length)
      {
        classPath = args[++i];
      }
      else if (args[i].equals("-d") && i + 1 < args.length)
      {
        destination = args[++i];
      }
      else
      {
        // Stored absolute; compile matches the selected paths against these by prefix.
        names.add(new File(args[i]).getAbsoluteFile());
      }
    }
    // With no directories named, compile reports every path as not under them.
    dirs = (File[]) names.toArray(new File[names.size()]);
  }

  public static void main(String[] args)
  {
    new RMIC(args).show();
  }

  /**
   * The tree of the directories, as RMICFileThread builds it under one root.
   */
  FileObject buildTree()
  {
    // The root stands for the working directory, so that the model does not take it for a leaf.
    FileObject root = new FileObject(true, new File(".").getAbsolutePath(), "RMIC");
    // run() is called directly, so the tree is complete before buildTree returns and the window
    // shows.
    new RMICFileThread(dirs, root).run();
    return root;
  }

  void show()
  {
    FileObject root = buildTree();
    tree = new JTree(new FileTreeModel(root));
    JButton compile = new JButton("Compile");
    compile.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // No selection gives null, which compile answers with a prompt.
        Object selected = (tree.getSelectionPath() == null) ? null : tree.getSelectionPath().getLastPathComponent();
        output.append(compile((selected instanceof FileObject) ? ((FileObject) selected).getFullName() : null) + "\n");
      }
    });
    output.setEditable(false);
    JFrame frame = new JFrame("RMIC");
    frame.addWindowListener(new ExitOnCloseAdapter(this));
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), new JScrollPane(output));
    // The tree gets 70% of any extra height.
    split.setResizeWeight(0.7);
    frame.getContentPane().add(split, BorderLayout.CENTER);
    frame.getContentPane().add(compile, BorderLayout.SOUTH);
    frame.setSize(600, 500);
    frame.setVisible(true);
  }

  /**
   * Compiles the .java file at that path, which must lie under one of the directories; the class
   * name is its path below that directory. Returns what to show.
   */
  String compile(String path)
  {
    if (path == null || !path.endsWith(".java"))
    {
      return "Select a .java file.";
    }
    // When directories nest, the first one in command-line order decides the class name.
    for (int i = 0; i < dirs.length; i++)
    {
      // The separator is added so that "/p/src" does not match "/p/src2/X.java".
      String dir = dirs[i].getPath() + File.separator;
      if (path.startsWith(dir))
      {
        // Drops the 5 characters of ".java": for dir "/p/src/", "/p/src/a/B.java" gives "a.B".
        String className = path.substring(dir.length(), path.length() - 5).replace(File.separatorChar, '.');
        JavaCompiler compiler = new JavaCompiler(classPath);
        compiler.setDestination(destination);
        compiler.addClass(dirs[i].getPath(), className);
        try
        {
          compiler.compile();
          return className + " compiled to " + destination + ".";
        }
        catch (Exception e)
        {
          // An exception without a message shows as "a.B: null".
          return className + ": " + e.getMessage();
        }
      }
    }
    return "Not under the tool's directories: " + path;
  }
}
