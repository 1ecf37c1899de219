/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.userinteraction.inputvalidation;

public interface InputValidationFactory {
	InputValidator<Double> createDoubleRangeValidator(double min, double max);

	InputValidator<Integer> createIntegerRangeValidator(int min, int max);
}
