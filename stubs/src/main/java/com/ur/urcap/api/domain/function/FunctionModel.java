/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.function;

public interface FunctionModel {
	void addFunction(String name, String... argumentNames) throws FunctionException;
}
