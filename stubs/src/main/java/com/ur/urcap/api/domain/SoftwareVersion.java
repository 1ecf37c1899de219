/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain;

public interface SoftwareVersion {
	int getMajorVersion();

	int getMinorVersion();

	int getBugfixVersion();

	int getBuildNumber();
}
