/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

import javax.swing.JTextField;

public interface KeyboardNumberInput<T> {
	void setErrorValidator(InputValidator<T> validator);

	void setInitialValue(T value);

	void show(JTextField textField, KeyboardInputCallback<T> callback);
}
