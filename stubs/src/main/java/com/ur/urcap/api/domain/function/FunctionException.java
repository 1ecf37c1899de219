/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.function;

public class FunctionException extends Exception {
	private static final long serialVersionUID = 1L;

	public FunctionException(String message) {
		super(message);
	}
}
