package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax;

/**
 * Where an element stands in its JSP file, written into the generated code as marker lines that map
 * the code back to the file.
 */
public class DebugInfo {

	public Position start;
	public Position end;
	public String file;

	public DebugInfo(Position start, Position end, String file) {
		this.start = start;
		this.end = end;
		this.file = file;
	}

	/**
	 * The marker of the element's start; on a new line first when newLine is true.
	 */
	public void writeStart(StringBuffer code, boolean newLine) {
		if (newLine) {
			code.append('\n');
		}
		// Each marker ends its own line. The start marker carries both positions, the end marker
		// only the end.
		code.append("//{{ ").append(file).append(' ').append(start).append('-').append(end).append('\n');
	}

	public void writeEnd(StringBuffer code) {
		code.append("//}} ").append(file).append(' ').append(end).append('\n');
	}
}
