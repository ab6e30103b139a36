package com.sap.engine.services.deploy.ear.common;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Copies of the arrays and properties that deployment descriptors hold.
 */
public class CloneUtils {

  /**
   * A shallow copy. The String elements are shared. Null gives null, and an empty array gives a
   * new empty array.
   */
  public static String[] cloneStringArray(String[] array) {
    if (array == null) {
      return null;
    }
    String[] copy = new String[array.length];
    System.arraycopy(array, 0, copy, 0, array.length);
    return copy;
  }

  /**
   * Copies the String properties, defaults included, into a new Properties object.
   */
  public static Properties clonePropertiesString(Properties props) {
    // Null gives null.
    if (props == null) {
      return null;
    }
    Properties copy = new Properties();
    // propertyNames includes keys found only in the defaults. The copy gets them as its own
    // entries and has no defaults of its own.
    Enumeration names = props.propertyNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      copy.setProperty(name, props.getProperty(name));
    }
    return copy;
  }
}
