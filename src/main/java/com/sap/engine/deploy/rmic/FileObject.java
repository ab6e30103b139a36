/*
 * A Swing tree node that keeps its own children list, name, full path and parent, apart from the
 * links DefaultMutableTreeNode maintains. FileTreeModel reads the tree through getChild and
 * getChildrenCount. RMICFileThread fills it through setChild. toString supplies the short name as
 * the label.
 */
package com.sap.engine.deploy.rmic;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class FileObject extends DefaultMutableTreeNode
{
  private boolean isRoot = false;
  private String fullName = null;
  private String name = null;
  /**
   * Shadows the superclass children vector, so children added here are not seen by inherited
   * methods such as getChildCount or children.
   */
  private Vector children = null;
  private FileObject parent = null;

  public FileObject(boolean isRoot, String fullName, String name, FileObject[] children, FileObject parent)
  {
    // Chaining to the one-argument constructor creates the children vector before the loop adds to
    // it. A null children array throws NullPointerException.
    this(name);
    this.isRoot = isRoot;
    this.fullName = fullName;
    this.name = name;
    for (int i = 0; i < children.length; i++)
    {
      this.children.add(children[i]);
    }
    this.parent = parent;
  }

  public FileObject(boolean isRoot, String fullName, String name)
  {
    this(name);
    this.isRoot = isRoot;
    this.fullName = fullName;
    this.name = name;
  }


  public FileObject(String name)
  {
    super(name);
    children = new Vector();
  }

  public void setParent(FileObject parent)
  {
    this.parent = parent;
  }

  public int getChildrenCount()
  {
    return children.size();
  }

  public String getFullName()
  {
    return fullName;
  }

  public Object[] getChildren()
  {
    return children.toArray();
  }

  public void setRoot(boolean root)
  {
    isRoot = root;
  }

  public void setFullName(String fullName)
  {
    this.fullName = fullName;
  }

  /**
   * Appends to the existing children instead of replacing them; a null array is ignored.
   */
  public void setChildren(FileObject[] children)
  {
    if(children != null)
    {
      for (int i = 0; i < children.length; i++)
      {
        this.children.add(children[i]);
      }
    }
  }

  public FileObject getChild(int index)
  {
    return (FileObject)children.elementAt(index);
  }

  public void setChild(FileObject child)
  {
    children.add(child);
  }

  public String getName() { return name; }

  /**
   * JTree renders a node through toString, so the label is the short name rather than the full
   * path.
   */
  public String toString()
  {
    return name;
  }
}
