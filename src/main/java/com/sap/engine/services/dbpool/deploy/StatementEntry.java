package com.sap.engine.services.dbpool.deploy;

import java.io.Serializable;

/**
 *  This class represents the structural data of the statement
 *  as its description in the data source application descriptor.
 *
 *
 */

public class StatementEntry implements Serializable {

  static final long serialVersionUID = -8495306175552876297L;

  String statement;

  /**
   * Whether a failure running this statement is meant to be skipped; this class only stores the
   * flag.
   */
  boolean ignoreError;


  public StatementEntry(String _statement, boolean _ignoreError) {
    statement = _statement;
    ignoreError = _ignoreError;
  } //end of StatementEntry(String, boolean)

  public void setStatement(String _statement) {
    statement = _statement;
  } //end of setStatement(String)

  public String getStatement() {
    return (statement);
  } //end of getStatement()

  public void setIgnoreError(boolean _ignoreError) {
    ignoreError = _ignoreError;
  } //end of setIgnoreError(boolean)

  public boolean getIgnoreError() {
    return (ignoreError);
  } //end of getIgnoreError()

  public boolean equals(Object obj) {
    if (obj instanceof StatementEntry) {
      StatementEntry se = (StatementEntry) obj;
      // Throws NullPointerException when this entry's statement is null. Null is never equal
      // because instanceof rejects it.
      return (statement.equals(se.statement) && ignoreError == se.ignoreError);
    } else {
      return (false);
    } //end of if (obj instanceof StatementEntry)
  } //end of equals(Object)

  /**
   * The statement's hash, so entries that equals finds equal hash alike.
   */
  public int hashCode() {
    return ((statement == null) ? 0 : statement.hashCode());
  } //end of hashCode()

  public String toString() {
    return (getStatement());
  } //end of toString()


} //end of class StatementEntry
