/*
 * Describes one class loader reference from a named loader to another, with an optional type
 * string for each side and an action. The constants name the reference types (application,
 * service, library) and the actions (make, remove). Constructors and setters store any string
 * without checking it against them.
 */
package com.sap.engine.deploy.manager.component;

public class ReferenceInfo {

  public final static String REF_TYPE_APPLICATION = "application";
  public final static String REF_TYPE_SERVICE = "service";
  public final static String REF_TYPE_LIBRARY = "library";

  public final static String ACTION_TYPE_MAKE = "make";
  public final static String ACTION_TYPE_REMOVE = "remove";


  private String fromLoader = null;
  private String toLoader = null;
  private String fromLoaderType = null;
  private String toLoaderType = null;
  /**
   * New references default to make, including those built by the two-argument constructor. Only
   * the three-argument constructor or setAction change the action, and either can set it to null.
   */
  private String action = ReferenceInfo.ACTION_TYPE_MAKE;

  public ReferenceInfo() {
  }


  public ReferenceInfo(String fromLoader, String toLoader) {
    this.fromLoader = fromLoader;
    this.toLoader = toLoader;
  }

  public ReferenceInfo(String fromLoader, String toLoader, String action) {
    this.fromLoader = fromLoader;
    this.toLoader = toLoader;
    this.action = action;
  }

  public String getToLoader() {
    return toLoader;
  }

  public void setToLoader(String toLoader) {
    this.toLoader = toLoader;
  }

  public String getFromLoader() {
    return fromLoader;
  }

  public void setFromLoader(String fromLoader) {
    this.fromLoader = fromLoader;
  }

  public String getToLoaderType() {
    return toLoaderType;
  }

  public void setToLoaderType(String toLoaderType) {
    this.toLoaderType = toLoaderType;
  }

  public String getFromLoaderType() {
    return fromLoaderType;
  }

  public void setFromLoaderType(String fromLoaderType) {
    this.fromLoaderType = fromLoaderType;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }
}
