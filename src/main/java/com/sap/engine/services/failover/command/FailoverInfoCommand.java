/*
 * Implements the failover_info shell command, which prints a table of the serialized session files
 * under the root directory with alias, session ID, size and modification time. FailoverFrame
 * passes in the root directory and the persistent storage before the shell can run the command.
 * Each subdirectory of the root counts as an alias, and its files ending in ".ser" are its rows.
 * Rows are built in an 80-character blank buffer by inserting text at fixed offsets and setting
 * column separators, then trailing spaces are cut off.
 */
package com.sap.engine.services.failover.command;

import com.sap.engine.interfaces.shell.Command;
import com.sap.engine.interfaces.shell.Environment;
import com.sap.engine.services.failover.FailoverFrame;
import com.sap.engine.services.failover.storage.PersistentStorage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;

/**
 * Class, implementing the <code>Failover</code> shell command.
 */
public class FailoverInfoCommand implements Command {
    /**
     * The root directory to which serialized HTTP sessions are stored.  
     */
    private String rootDir;
    /**
     * Persistent storage.
     */
    private PersistentStorage storage;
    
    /**
     * Set the root directory for storing serialized HTTP sessions.
     * @param _rootDir         String which represents the root directory.
     */
    public void setRootDir(String _rootDir) {
      rootDir = _rootDir;
    }
    
    /**
     * Sets the persistent storage.
     * @param storage            Persistent storage for storing serialized HTTP sessions.
     */
    public void setStorage(PersistentStorage storage) {
      this.storage = storage;
    }
    
    public String getName() {
        return "failover_info";
    }
    
    /**
     * The PrintStream wraps the shell's stream and is never closed here, so the stream stays open
     * for the shell.
     */
    public void exec(Environment env, InputStream is, OutputStream os, String[] params) {
    	PrintStream out = new PrintStream(os);
    	
    	if (this.storage.getType() != "FilePersistentStorage"){
    		out.println("\nThis command is only supported for file persistent storage.\n");
    		return;
    	}
    	
      out.println();
      out.println();
    	
    	// The header fixes the layout: separators at indexes 14, 52 and 64 and a total width of
    	// 80, which the blank row buffers copy.
    	String columnNames = "  alias name  |             session ID              |  size (b) |   modified    ";
    	int columnWidth = columnNames.length();
    	out.println(columnNames);
    	out.print("-------------------------------------------");
    	out.println("------------------------------------");
    	
    	File root = new File(rootDir);
    	// If rootDir is not a readable directory, listFiles returns null and reading dirs.length
    	// throws NullPointerException.
    	File[] dirs = root.listFiles();
      int i, j, offset;
      String aliasName, sessionId, tempString;
    	StringBuffer result;

      for (i = 0; i < dirs.length; i++){
        // only alias directories are listed
        if (dirs[i].isFile()) {
          continue;
        }

        char[] array = new char[columnWidth];
        Arrays.fill(array, ' ');
        result = new StringBuffer(new String(array));
        
        aliasName = dirs[i].getName();
        // Centres the alias in the 14-character first column, e.g. "web" (3 chars) gives offset 5;
        // a longer name gets a line of its own above its rows.
        offset = (14 - aliasName.length()) / 2;
        if (aliasName.length() > 14) {
          out.println(aliasName);
        } else {
          result.insert(offset, aliasName);
        }
        
        // The files for this alias
        File[] files = dirs[i].listFiles();

        for (j = 0; j < files.length; j++){
          // only *.ser files are listed
          result.setCharAt(14, '|');
          File serFile = files[j];
          if (!(serFile.getName().endsWith(".ser"))) {
            continue;
          }

          sessionId = serFile.getName();
          // Drops the extension, so a file name "abc.ser" gives "abc".
          sessionId = sessionId.substring(0, sessionId.lastIndexOf('.'));
	        // Leading text of the form "(J2EE...)" is cut off through the first ')', as the help
	        // message explains.
	        if (sessionId.startsWith("(J2EE")) {
	          sessionId = sessionId.substring(sessionId.indexOf(')') + 1);
	        }
	        // A 36-character ID gives offset 0, so it fills indexes 16 to 51 and the separator
	        // lands at 52.
	        offset = (36 - sessionId.length()) / 2;
	        result.insert(16 + offset, sessionId);

	        result.setCharAt(52, '|');
	        tempString = new Long(serFile.length()).toString();	//size
	        // A size of "1234" gives offset (12 - 4) / 2 = 4, so it goes in at index 56.
	        offset = (12 - tempString.length()) / 2;
	        result.insert(52 + offset, tempString);
	        
	        result.setCharAt(64, '|');
	        tempString = new Date(serFile.lastModified()).toString();	//modified
	        // Date.toString begins with the weekday name, so this keeps the month, day and
	        // hh:mm:ss; cutting at the last ':' then drops the seconds.
	        tempString = tempString.substring(tempString.indexOf(" ") + 1, 19);
	        tempString = tempString.trim();
	        offset = 66;
	        result.insert(offset, tempString.substring(0, tempString.lastIndexOf(':')));	        

          tempString = result.toString();	        
	        // The buffer starts as 80 spaces and only grows through insertions, so the printed row
	        // keeps only its text without padding.
	        while (tempString.endsWith(" ")){
            tempString = tempString.substring(0, tempString.length() - 1);            
          }

	        out.println(tempString);
	          
          // A fresh blank buffer means the alias is printed only on its first .ser row.
          result = new StringBuffer(new String(array));
        }
      }
    	
    	out.print("-------------------------------------------");
    	out.println("------------------------------------");
    	out.println();
    	out.println();
    }
    
    public String getHelpMessage() {
      return "\n" +
      		   "     Shell command for obtaining information about all the HTTP sessions,\n" +
             "  which  have been serialized.  It shows the alias name,  the session ID,\n" +
             "  the size in bytes of the  file on the disk and  the time when  the file\n" +
             "  has been last modified.\n" +
             "\n" +
             "     The shown session  ID is not the whole  ID of the HTTP session.  The\n" +
             "  real ID starts with the clusterID  of the dispatcher in brackets but it\n" +
             "  is ommitted here for better visualization.\n" +
             "\n" +
             "     It can only be used in case of file system specified as a persistent\n" +
             ".  storage.\n" +
             "\n" +
    		   "  Usage: failover_info\n" +
    		   "\n";
    }

    public String getGroup() {
      return FailoverFrame.FAILOVER_LOGGER_NAME;
    }

  /**
   * Returns null instead of a list of shell provider names.
   */
  public String[] getSupportedShellProviderNames() {
    return null;
  }

}
