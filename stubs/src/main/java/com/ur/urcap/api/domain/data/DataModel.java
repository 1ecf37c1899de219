/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.data;

public interface DataModel {
	boolean get(String key, boolean defaultValue);

	int get(String key, int defaultValue);

	float get(String key, float defaultValue);

	String get(String key, String defaultValue);

	int[] get(String key, int[] defaultValue);

	void set(String key, boolean value);

	void set(String key, int value);

	void set(String key, float value);

	void set(String key, double value);

	void set(String key, String value);

	void set(String key, int[] value);
}
