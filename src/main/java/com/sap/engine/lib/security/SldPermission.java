/*
 * Permission with a name and colon-separated action tokens; get, set and "*" are the defined
 * constants. The constructor rejects action strings containing quote, dollar, brace, space or dot
 * characters, and stores both the raw string and its parsed tokens. implies compares names exactly
 * and tests the parsed tokens, while equals and hashCode use the raw string.
 */
package com.sap.engine.lib.security;

import java.security.Permission;
import java.util.StringTokenizer;

public class SldPermission extends Permission {

  static final long serialVersionUID = 2866332818582169394L;

  public static final String TARGET_SLD = "sld";
  public static final String[] INSTANCES = { TARGET_SLD };

  public static final String GET_ACTION = "get";
  public static final String SET_ACTION = "set";
  public static final String ALL_ACTIONS = "*";
  public static final String[] ACTIONS =
      { GET_ACTION, SET_ACTION, ALL_ACTIONS };
  public static final String TOKEN_SEPARATOR = ":";
  public static final char[] INVALID_ACTIONS_CHARACTERS = { '\"', '$', '{', '}',   ' ', '.' };

  private String actions = null;
  private String[] parsedActions = null;

  /**
   * A null actions string fails with NullPointerException before any field is set.
   */
  public SldPermission( String name, String actions) throws IllegalArgumentException {
    super( name);
    checkForIllegalCharacters(actions);
    this.actions = actions;
    parsedActions = parseActions( actions);
  }

  /**
   * Name must match exactly. A held "*" matches everything, and a requested "*" is met when this
   * permission holds both get and set.
   */
  public boolean implies( Permission permission) {
    boolean rvalue = false;
    if( permission instanceof SldPermission) {
      String target = permission.getName();
      String actions = permission.getActions();
      String[] otherActions = ((SldPermission) permission).parsedActions;
      if( this.getName().equals( target)) {
        if( contains( parsedActions, ALL_ACTIONS)) {
          rvalue = true;
        } else {
          rvalue = true;
          // Every requested token must be held. An empty request, from actions "", is implied by
          // any permission with the same name. Example: held "get" against requested "get:set"
          // fails on set.
          for( int i = 0; i < otherActions.length; i++) {
            if( otherActions[i].equals( ALL_ACTIONS)) {
              if( (contains( parsedActions, GET_ACTION)
                   && contains( parsedActions, SET_ACTION))) {
                continue;
              } else {
                // does not imply
                rvalue = false;
                break;
              }
            } else if( !contains( parsedActions, otherActions[i])) {
              rvalue = false;
              break;
            }
          }
        }
      }
    }

    return rvalue;
  }

  /**
   * Compares the raw action strings, so "get:set" and "set:get" are unequal although each implies
   * the other.
   */
  public boolean equals( Object obj) {
    boolean rvalue = true;
    if( obj != this) {
      if( !(obj instanceof SldPermission)) {
        rvalue = false;
      } else {
        SldPermission otherPerm = (SldPermission) obj;
        if( !(otherPerm.getName().equals( this.getName()))) {
          rvalue = false;
        } else {
          if( !actions.equals( otherPerm.actions)) {
            rvalue = false;
          }
        }
      }
    }
    return rvalue;
  }

  /**
   * Hashes only the actions, which equal permissions always share.
   */
  public int hashCode() {
    return actions.hashCode();
  }

  public String getActions() {
    return actions;
  }

  /**
   * Splits on ':' and trims each token: "get:set" gives {"get", "set"}, and "" gives an empty
   * array.
   */
  private static String[] parseActions( String actions) {
    String[] result = null;
    StringTokenizer tokenizer = new StringTokenizer( actions, TOKEN_SEPARATOR);
    result = new String[tokenizer.countTokens()];
    for( int i = 0; i < result.length; i++) {
      result[i] = tokenizer.nextToken().trim();
    }
    return result;
  }

  /**
   * Collects every offending position before throwing; for example, "get set" reports pos: 3,
   * char: ' '.
   */
  private static void checkForIllegalCharacters(String actions) throws IllegalArgumentException {
    char [] actionsAsChars = actions.toCharArray();
    String result = "";
    for (int i=0; i<actionsAsChars.length; i++) {
      for (int j=0; j<INVALID_ACTIONS_CHARACTERS.length; j++) {
        if (INVALID_ACTIONS_CHARACTERS[j] == actionsAsChars[i]) {
          result += "pos: "+i+", char: '"+actionsAsChars[i]+"'\n";
        }
      }
    }
    
    if(result.length()>0) {
        throw new IllegalArgumentException("Invalid characters found: "+result);
    }
    
  }
  
  /**
   * A null array or a null string yields false.
   */
  private static boolean contains( String[] a, String s) {
    boolean rvalue = false;
    if( a != null && s != null) {
      for( int i = 0; i < a.length; i++) {
        if( a[i].equals( s)) {
          rvalue = true;
          break;
        }
      }
    }
    return rvalue;
  }
}
