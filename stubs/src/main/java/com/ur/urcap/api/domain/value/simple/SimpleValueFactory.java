/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.value.simple;

public interface SimpleValueFactory {
	Length createLength(double value, Length.Unit unit);
}
