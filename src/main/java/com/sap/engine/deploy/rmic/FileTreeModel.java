/*
 * A tree model over FileObject nodes that takes children from each node's own list and decides
 * leaves from the file system. showAncestor swaps the root and notifies two sets of listeners:
 * those DefaultTreeModel holds, through setRoot, and those in this class's own vector, through
 * fireTreeStructureChanged.
 */
package com.sap.engine.deploy.rmic;

import java.io.File;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class FileTreeModel extends DefaultTreeModel implements TreeModel
{
  private FileObject rootFile = null;
  private Vector treeModelListeners = new Vector();
  private boolean showAncestors;

  public FileTreeModel(FileObject rootFile)
  {
    super(rootFile);
    this.rootFile = rootFile;
  }

  /**
   * A node without a full path is a leaf. Otherwise only an existing directory is a non-leaf, so a
   * plain file or a missing path counts as a leaf even if children were added to it.
   */
  public boolean isLeaf(Object node)
  {
    FileObject n = (FileObject)node;
    if (n.getFullName() == null)
    {
      return true;
    }
    File f = new File(n.getFullName());
    return !f.isDirectory();
  }

  /**
   * Children come from FileObject's own list, not from DefaultMutableTreeNode's.
   */
  public Object getChild(Object parent, int index)
  {
    return ((FileObject)parent).getChild(index);
  }

  public int getChildCount(Object parent)
  {
    return ((FileObject)parent).getChildrenCount();
  }

  /**
   * The event path holds only the old root, and only listeners in treeModelListeners receive it.
   */
  protected void fireTreeStructureChanged(FileObject oldRoot)
  {
    int len = treeModelListeners.size();
    TreeModelEvent e =
      new TreeModelEvent(this, new Object[] {oldRoot});

    for (int i = 0; i < len; i++)
    {
      ((TreeModelListener)treeModelListeners.elementAt(i)).treeStructureChanged(e);
    }
  }

  /**
   * A null newRoot keeps the current root, but the structure change is still fired; setRoot tells
   * the listeners that the tree registered.
   */
  public void showAncestor(boolean b, Object newRoot)
  {
    showAncestors = b;
    FileObject oldRoot = rootFile;
    if (newRoot != null)
    {
      rootFile = (FileObject)newRoot;
    }
    setRoot(rootFile);
    fireTreeStructureChanged(oldRoot);
  }
}
