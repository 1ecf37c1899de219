/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.contribution.toolbar;

import com.ur.urcap.api.domain.ApplicationAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;

public interface ToolbarAPIProvider {
	UserInterfaceAPI getUserInterfaceAPI();

	ApplicationAPI getApplicationAPI();
}
