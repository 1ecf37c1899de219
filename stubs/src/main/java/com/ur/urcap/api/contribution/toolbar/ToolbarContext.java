/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.contribution.toolbar;

public interface ToolbarContext {
	ToolbarAPIProvider getAPIProvider();
}
