package com.sap.engine.deploy.server;

/**
 * A server component (a library, service or interface) as the deploy tools describe it: its archive
 * file, type, name, jars, provider descriptors and property files.
 */
public class SComponentObject {

  /**
   * Every property is null until its setter runs.
   */
  private String fileName = null;
  private String compType = null;
  private String name = null;
  private String[] jars = null;
  private String[] providerXMLs = null;
  private String[] propertyFiles = null;

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getCompType() {
    return compType;
  }

  public void setCompType(String compType) {
    this.compType = compType;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String[] getJars() {
    return jars;
  }

  /**
   * The arrays are stored and returned as given, without copying, so changes by the caller show
   * here.
   */
  public void setJars(String[] jars) {
    this.jars = jars;
  }

  public String[] getProviderXMLs() {
    return providerXMLs;
  }

  public void setProviderXMLs(String[] providerXMLs) {
    this.providerXMLs = providerXMLs;
  }

  public String[] getPropertyFiles() {
    return propertyFiles;
  }

  public void setPropertyFiles(String[] propertyFiles) {
    this.propertyFiles = propertyFiles;
  }
}
