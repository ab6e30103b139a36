package example;

import com.sap.engine.lib.io.hash.FolderInDepthIterator;
import com.sap.engine.lib.io.hash.FolderIndex;

import java.io.File;

/**
 * Indexes the two folders named on the command line and prints what differs between them.
 */
public class FolderCompare {

  public static void main(String[] args) throws Exception {
    // Needs two folder arguments, else args[0] or args[1] throws. The counts printed are only
    // those of the first index.
    FolderIndex first = new FolderIndex(args[0]);
    new FolderInDepthIterator(new File(args[0])).addEntries(first);
    FolderIndex second = new FolderIndex(args[1]);
    new FolderInDepthIterator(new File(args[1])).addEntries(second);
    System.out.println(first.getFilesCount() + " files and " + first.getFoldersCount() + " folders at the top of " + args[0]);
    System.out.println(first.compare(second, true));
  }
}
