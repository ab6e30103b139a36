/*
 * Holds one library entry: a name, an action attribute and two InfoObject arrays for the library
 * files and referenced names. Only the attribute setter enforces a rule; it falls back to deploy
 * for any value outside the three constants.
 */
package com.sap.engine.deploy.manager.component;

import com.sap.engine.lib.jar.InfoObject;

public class LibraryInfo {

  public static final String ATTRIBUTE_DEPLOY = "deploy";
  public static final String ATTRIBUTE_UPDATE = "update";
  public static final String ATTRIBUTE_REMOVE = "remove";

  private String library_name = null;
  private String library_name_attribute = null;
  private InfoObject[] library_file = null;
  private InfoObject[] library_ref_name = null;

  public LibraryInfo() {
  }

  public void setLibraryName(String name) {
    library_name = name;
  }

  public String getLibraryName() {
    return library_name;
  }

  /**
   * Null and unknown values both become deploy. For example, "update" is kept, while "install" or
   * null is stored as "deploy". Until this setter is called, getLibraryNameAttribute returns null.
   */
  public void setLibraryNameAttribute(String attribute) {
    if (attribute == null) {
      library_name_attribute = ATTRIBUTE_DEPLOY;
      return;
    }
    if (attribute.equals(ATTRIBUTE_DEPLOY) || attribute.equals(ATTRIBUTE_UPDATE) || attribute.equals(ATTRIBUTE_REMOVE)) {
      library_name_attribute = attribute;
    } else {
      library_name_attribute = ATTRIBUTE_DEPLOY;
    }
  }

  public String getLibraryNameAttribute() {
    return library_name_attribute;
  }

  public void setLibraryFile(InfoObject[] lib_file) {
    library_file = lib_file;
  }

  public InfoObject[] getLibraryFile() {
    return library_file;
  }

  public void setLibraryRefName(InfoObject[] lib_ref_name) {
    library_ref_name = lib_ref_name;
  }

  public InfoObject[] getLibraryRefName() {
    return library_ref_name;
  }
}
