/*
 * A Runnable that builds a FileObject tree beneath a given parent from an array of files or
 * directories, one child per entry, descending into directories recursively. The fields are public
 * so a caller can set dirs and parent after the no-argument constructor and before running it. run
 * returns at once if either is null.
 */
package com.sap.engine.deploy.rmic;

import java.io.File;
import java.io.FilenameFilter;

public class RMICFileThread implements Runnable
{
  public File[] dirs = null;
  public FileObject parent = null;

  public RMICFileThread()
  {
  }

  public RMICFileThread(File[] dirs, FileObject parent)
  {
    this.dirs = dirs;
    this.parent = parent;
  }

  public void run()
  {
    if(dirs == null || parent == null)
    {
      return;
    }
    for (int i = 0; i < dirs.length; i++)
    {
      addFiles(dirs[i], parent);
    }
  }

  /**
   * Each file becomes a node with its short name and its absolute path as full name. The node is
   * attached before its own entries are listed, so it appears even when listing fails.
   */
  private void addFiles(File nameForAdd, FileObject parent)
  {
    try
    {
      FileObject child = new FileObject(false, nameForAdd.getAbsolutePath(), nameForAdd.getName());
      parent.setChild(child);
      if (nameForAdd.isDirectory())
      {
        File[] listDir = nameForAdd.listFiles();
        // listFiles returns null for a directory it cannot read; both null and an empty list leave
        // the node without children.
        if (listDir != null && listDir.length > 0)
        {
          for (int i = 0; i < listDir.length; i++)
          {
            addFiles(listDir[i], child);
          }
        }
      }
    }
    catch (Exception e)
    {
      // An exception is printed and cuts short only this subtree; the caller's loop still adds the
      // remaining sibling entries.
      e.printStackTrace();
    }
  }

  /**
   * A filtered variant: the filter applies only to entries below the starting file, which is
   * always added. With ClassFilter, only directories and .class files are kept.
   */
  private void addFiles(File nameForAdd, FileObject parent, FilenameFilter ff)
  {
    try
    {
      FileObject child = new FileObject(false, nameForAdd.getAbsolutePath(), nameForAdd.getName());
      parent.setChild(child);
      if (nameForAdd.isDirectory())
      {
        File[] listDir = nameForAdd.listFiles(ff);
        if (listDir != null && listDir.length > 0)
        {
          for (int i = 0; i < listDir.length; i++)
          {
            addFiles(listDir[i], child, ff);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
