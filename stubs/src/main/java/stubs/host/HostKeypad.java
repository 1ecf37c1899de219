/* Stand-in for PolyScope: its number keypads and their input validation. */
package stubs.host;

import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.Locale;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * show(field, callback) opens a small modal input by the field, starting at the initial value. A
 * value that the error validator rejects is refused with its message; OK hands the value to the
 * callback. A test may type the next value itself with {@link #typeNext(String)}.
 */
public class HostKeypad implements UserInteraction, KeyboardInputFactory, InputValidationFactory {

	private static String typed;
	private static String lastMessage;

	/** The next keypad takes this text instead of opening its dialog. */
	public static synchronized void typeNext(String text) {
		typed = text;
	}

	/** The message with which a keypad refused its last value, or null. */
	public static synchronized String lastMessage() {
		return lastMessage;
	}

	private static synchronized String takeTyped() {
		String text = typed;
		typed = null;
		return text;
	}

	@Override
	public KeyboardInputFactory getKeyboardInputFactory() {
		return this;
	}

	@Override
	public InputValidationFactory getInputValidationFactory() {
		return this;
	}

	@Override
	public KeyboardNumberInput<Double> createDoubleKeypadInput() {
		return new Keypad<>(Double::valueOf);
	}

	@Override
	public KeyboardNumberInput<Integer> createPositiveIntegerKeypadInput() {
		return new Keypad<>(text -> {
			Integer value = Integer.valueOf(text);
			if (value < 0) {
				throw new NumberFormatException("Not a positive number: " + text);
			}
			return value;
		});
	}

	@Override
	public InputValidator<Double> createDoubleRangeValidator(double min, double max) {
		return new RangeValidator<>(min, max);
	}

	@Override
	public InputValidator<Integer> createIntegerRangeValidator(int min, int max) {
		return new RangeValidator<>(min, max);
	}

	private static class RangeValidator<T extends Number & Comparable<T>> implements InputValidator<T> {
		private final T min;
		private final T max;

		RangeValidator(T min, T max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public boolean isValid(T value) {
			return value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
		}

		@Override
		public String getMessage(T value) {
			return String.format(Locale.ROOT, "%s is out of range: %s to %s", value, min, max);
		}
	}

	private static class Keypad<T> implements KeyboardNumberInput<T> {
		private final Function<String, T> parser;
		private InputValidator<T> validator;
		private T initialValue;

		Keypad(Function<String, T> parser) {
			this.parser = parser;
		}

		@Override
		public void setErrorValidator(InputValidator<T> validator) {
			this.validator = validator;
		}

		@Override
		public void setInitialValue(T value) {
			this.initialValue = value;
		}

		/** The value of the text, or null with lastMessage set when it is refused. */
		private T accept(String text) {
			T value;
			try {
				value = parser.apply(text.trim());
			} catch (NumberFormatException e) {
				return refuse("Not a number: " + text);
			}
			if (validator != null && !validator.isValid(value)) {
				return refuse(validator.getMessage(value));
			}
			synchronized (HostKeypad.class) {
				lastMessage = null;
			}
			return value;
		}

		private T refuse(String message) {
			synchronized (HostKeypad.class) {
				lastMessage = message;
			}
			return null;
		}

		@Override
		public void show(JTextField textField, KeyboardInputCallback<T> callback) {
			// PolyScope always shows its keypad. Here, text given to typeNext is taken without a
			// dialog, and a refused value ends the call without any callback.
			String text = takeTyped();
			if (text != null) {
				T value = accept(text);
				if (value != null) {
					callback.onOk(value);
				}
				return;
			}
			JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(textField), "Keypad", Dialog.ModalityType.APPLICATION_MODAL);
			JTextField input = new JTextField(initialValue == null ? "" : String.valueOf(initialValue), 12);
			JLabel message = new JLabel(" ");
			JButton ok = new JButton("OK");
			JButton cancel = new JButton("Cancel");
			ok.addActionListener(e -> {
				T value = accept(input.getText());
				if (value == null) {
					message.setText(lastMessage());
					return;
				}
				dialog.dispose();
				callback.onOk(value);
			});
			input.addActionListener(e -> ok.doClick());
			cancel.addActionListener(e -> dialog.dispose());
			JPanel buttons = new JPanel(new FlowLayout());
			buttons.add(ok);
			buttons.add(cancel);
			dialog.add(input, BorderLayout.NORTH);
			dialog.add(message, BorderLayout.CENTER);
			dialog.add(buttons, BorderLayout.SOUTH);
			dialog.pack();
			dialog.setLocationRelativeTo(textField);
			dialog.setVisible(true);
		}
	}
}
