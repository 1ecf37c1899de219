/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.contribution.program;

public interface ContributionConfiguration {
	void setDisplayOrderId(double displayOrderId);

	void setUserInsertable(boolean userInsertable);

	void setDeprecated(boolean deprecated);
}
