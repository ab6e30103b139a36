/*
 * Accepts names ending in .class and any directory, so a filtered listing can be walked down to
 * compiled classes.
 */
package com.sap.engine.deploy.rmic;

import java.io.File;
import java.io.FilenameFilter;

public class ClassFilter implements FilenameFilter
{
  private final String extention = ".class";

  public boolean accept(File dir, String name)
  {
    File inF = new File(dir, name);
    return  name.endsWith(extention) || inF.isDirectory();
  }
}
