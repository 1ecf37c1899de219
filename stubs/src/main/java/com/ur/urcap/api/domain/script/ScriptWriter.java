/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.script;

public interface ScriptWriter {
	void appendLine(String line);
}
