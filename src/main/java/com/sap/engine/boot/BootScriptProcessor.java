/*
 * Runs a one-shot maintenance script, ./temp/nextboot.scr, that renames or deletes files under the
 * process working folder. processIfAny finds the script and hands it to processScript, which reads
 * it line by line and sends !REPLACE lines to doReplace and !DELETE lines to doDelete. Both
 * resolve their arguments against pathLimiter, the canonical working folder captured by the
 * constructor. Both also call validateFile, so that only paths inside that folder are touched.
 */
package com.sap.engine.boot;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class BootScriptProcessor
{
    /**
     * The name of the auto boot script.
     */
    public static final String autoScriptName = "nextboot.scr";

    /**
     * The path of the auto boot script.
     */
    public static final String autoScriptPath = "." + File.separator + "temp";

    /**
     * Comment command.
     */
    public static final String COMMENT_COMMAND = "#";

    /**
     * Replace Command.
     */
    public static final String REPLACE_COMMAND = "!REPLACE";

    /**
     * Delete command.
     */
    public static final String DELETE_COMMAND = "!DELETE";

    /**
     * Canonical path of the working folder, used both as the base for script arguments and as the
     * boundary validateFile checks; it stays null if it cannot be resolved.
     */
    String pathLimiter = null;

    public BootScriptProcessor()
    {
        try
        {
            pathLimiter = new File(".").getCanonicalPath();
        }
        catch (IOException ioe)
        {
            System.out.println("Unable to get Cannonical Path of local folder.");
            ioe.printStackTrace();
        }
    }


    /**
     * Reports a bad or failed line on standard error and moves on, so the result is true once the
     * whole file has been read and false only when reading throws; count is the 1-based line
     * number, comment lines included.
     */
    private boolean processScript(File script, String serverPath)
    {
        RandomAccessFile bootScript = null;
        try
        {
            bootScript = new RandomAccessFile(script, "r");
            String line = null;
            int count = 0;
            while ((line = bootScript.readLine()) != null)
            {
                count++;
                // Commands match by prefix on the untrimmed line, so an empty line or one with
                // leading spaces is reported as an unknown command.
                if (line.startsWith(COMMENT_COMMAND))
                {
                    continue;
                }
                else if (line.startsWith(REPLACE_COMMAND))
                {
                    StringTokenizer parsed =
                            new StringTokenizer(line.substring(REPLACE_COMMAND.length()).trim());

                    // Exactly two whitespace-separated names are needed: for "!REPLACE a.jar
                    // b.jar", src becomes <folder>/a.jar and dst becomes <folder>/b.jar.
                    if (parsed.countTokens() == 2)
                    {
                        File src =
                                new File(serverPath + File.separator + parsed.nextToken());
                        File dst =
                                new File(serverPath + File.separator + parsed.nextToken());
                        if (!doReplace(src, dst))
                        {
                            System.err.println("[BOOT SCRIPT] Command failed on line " + count + "...");
                        }
                    }
                    else
                    {
                        System.err.println("[BOOT SCRIPT] Invalid number of arguments on line " + count + "...");
                    }
                }
                else if (line.startsWith(DELETE_COMMAND))
                {
                    // Everything after the command, trimmed, is taken as one path, so "!DELETE
                    // lib/old.jar" targets <folder>/lib/old.jar.
                    String file = serverPath + File.separator + line.substring(DELETE_COMMAND.length()).trim();
                    if (!doDelete(file))
                    {
                        System.err.println("[BOOT SCRIPT] Command failed on line " + count + "...");
                    }
                }
                else
                {
                    System.err.println("[BOOT SCRIPT] Unknown command on line " + count + "...");
                }
            }
            bootScript.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (bootScript != null)
            {
                try
                {
                    bootScript.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }
        return false;
    }


    /**
     * Returns false without touching anything when src is missing or either path leaves the
     * working folder; otherwise an existing dst is deleted first so that src can take its name.
     */
    private boolean doReplace(File src, File dst)
    {
        if (!src.exists() ||
                !validateFile(src) ||
                !validateFile(dst))
        {
            return false;
        }
        if (dst.exists())
        {
            dst.delete();
        }
        src.renameTo(dst);
        return true;
    }


    private boolean doDelete(String file)
    {
        File victim = new File(file);
        if (!victim.exists() ||
                !validateFile(victim))
        {
            return false;
        }
        victim.delete();
        return true;
    }


    /**
     * Only files inside the local working folder may be touched by the script.
     */
    private boolean validateFile(File f)
    {
        try
        {
            String path = f.getCanonicalPath();
            // Appending the separator keeps sibling folders out: with limit /srv/app, /srv/app2/x
            // fails because it does not start with /srv/app/, and getCanonicalPath has already
            // resolved any .. segments.
            String limit = pathLimiter.endsWith(File.separator) ? pathLimiter : pathLimiter + File.separator;
            return path.equals(pathLimiter) || path.startsWith(limit);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * If there is an auto boot script- executes it.
     */
    public boolean processIfAny()
    {
        boolean rezult = false;
        File workerScript = new File(autoScriptPath + File.separator + autoScriptName);
        // The script is deleted after processing whatever the result, so it runs at most once;
        // with no script present the method returns false.
        if (workerScript.exists())
        {
            rezult = processScript(workerScript, pathLimiter);
            workerScript.delete();
        }
        return rezult;
    }

}
