/*
 * Extends the server component object with an action string, so a component can be marked for
 * deploy, update or remove. The second constructor copies file name, type, name, jars, provider
 * XMLs and property files from an existing SComponentObject through the setters.
 */
package com.sap.engine.deploy.manager.component;

import com.sap.engine.deploy.server.SComponentObject;

/**
 * Represents a server component.
 */
public class ComponentInfo extends SComponentObject {

  public final static String DEPLOY_ACTION = "deploy";
  public final static String UPDATE_ACTION = "update";
  public final static String REMOVE_ACTION = "remove";

  private String actionType = null;

  public ComponentInfo() {
  }

  public ComponentInfo(SComponentObject sco, String actionType) {
    setActoinType(actionType);
    setFileName(sco.getFileName());
    setCompType(sco.getCompType());
    setName(sco.getName());
    setJars(sco.getJars());
    setProviderXMLs(sco.getProviderXMLs());
    setPropertyFiles(sco.getPropertyFiles());
  }

  /**
   * Stores the value as given, without checking it against the three action constants, so null or
   * any other string is kept.
   */
  public void setActoinType(String actionType) {
    this.actionType = actionType;
  }

  public String getActionType() {
    return actionType;
  }
}
