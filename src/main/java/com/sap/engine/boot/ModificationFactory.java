/*
 * Holds the filter that decides which classes get coverage instrumentation, and hands class bytes
 * to one shared CoverageClassModifier. init must run first: it fills the four static filter arrays
 * from properties and can register an instance with ClassByteCodeModifier. accept then tests class
 * names against those arrays, and modify passes a class's bytes to the shared modifier.
 */
package com.sap.engine.boot;

import com.sap.engine.boot.coverage.ClassByteCodeModifier;
import com.sap.engine.boot.coverage.IClassModifier;
import com.sap.engine.boot.coverage.Node;
import com.sap.engine.boot.coverage.NodeList;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class ModificationFactory implements IClassModifier {

  public static NodeList nodes = new NodeList();
  public static Node nameTree = new Node();
  
  private static String[] exclude;
  private static String[] include;
  private static String[] excludePackage;
  private static String[] includePackage;
  private static final String INCLUDE_PREFIX = "include.";
  private static final String EXCLUDE_PREFIX = "exclude.";

  private static CoverageClassModifier modifier = new CoverageClassModifier();
  
  public static void init(Properties props, boolean registerStaticModifier) {
    initFilter(props);
    
    if (registerStaticModifier) {
      ClassByteCodeModifier.setByteCodeModifier(new ModificationFactory());     
    }    
  }
  
  /**
   * Only keys starting with "include." or "exclude." are read. A value ending in ".*" loses just
   * the "*", so "com.foo.*" is stored as the package prefix "com.foo."; any other value is stored
   * as given. Each call replaces all four arrays.
   */
  private static void initFilter(Properties props) {    
    Vector include = new Vector();
    Vector exclude = new Vector();
    Vector includePackage = new Vector();
    Vector excludePackage = new Vector();
        
    String key = null;
    String value = null;

    Enumeration enumeration = props.keys();
    while (enumeration.hasMoreElements()) {
      key = (String) enumeration.nextElement();
      value = ((String) props.get(key)).trim();
      
      if (key.startsWith(INCLUDE_PREFIX)) {
        
        if (value.endsWith(".*")) {
          includePackage.add(value.substring(0, value.length() - 1));
        }
        else {
          include.add(value);        
        }

      }
      else if (key.startsWith(EXCLUDE_PREFIX)) {

        if (value.endsWith(".*")) {
          excludePackage.add(value.substring(0, value.length() - 1));
        }
        else {
          exclude.add(value);
        }
      }
    }
    
            
    ModificationFactory.include = new String[include.size()];
    include.copyInto(ModificationFactory.include);

    ModificationFactory.includePackage = new String[includePackage.size()];
    includePackage.copyInto(ModificationFactory.includePackage);

    ModificationFactory.exclude = new String[exclude.size()];
    exclude.copyInto(ModificationFactory.exclude);

    ModificationFactory.excludePackage = new String[excludePackage.size()];
    excludePackage.copyInto(ModificationFactory.excludePackage);
    
  }
  
    
  /**
   * classPackage keeps its trailing dot, so "com.foo.bar.X" gives "com.foo.bar.". With include
   * prefix "com.foo." and exclude prefix "com.foo.bar." that class is rejected while "com.foo.Y"
   * is accepted. A name without a dot is always rejected.
   */
  public static boolean accept(String className) {
    int ind = className.lastIndexOf(".");
    if (ind != -1) {
      String classPackage = className.substring(0, ind+1);      
      for (int i = 0; i < includePackage.length; i++) {
        if (classPackage.startsWith(includePackage[i])) {
          for (int y = 0; y < excludePackage.length; y++) {
            if (classPackage.startsWith(excludePackage[y])) {
              return false;
            }
          }
          
          for (int y = 0; y < exclude.length; y++) {
            if (className.equals(exclude[y])) {
              return false;
            }
          }

          return true;
        }        
      }
    
      for (int i = 0; i < include.length; i++) {
        if (classPackage.equals(include[i])) {
          return true;
        }
      }
    }      

    return false;    
  }
  
  /**
   * The loader argument is ignored; every caller gets the same shared modifier.
   */
  public static CoverageClassModifier getModificator(Object loader) throws Exception {
    return modifier;
  }
  
  /**
   * off and len are not used, so the whole array goes to the modifier. On IOException the trace is
   * printed and the original bytes come back unchanged, so loading goes on without
   * instrumentation.
   */
  public byte[] modify(String className, byte[] classData, int off, int len) {
    try {
      return modifier.modify(classData, className);
    }catch(IOException e) {
      e.printStackTrace();
     return classData;
    }
  }  
}
