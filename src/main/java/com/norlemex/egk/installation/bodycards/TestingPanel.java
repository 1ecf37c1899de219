/*
 * Builds the installation screen for manually testing a gripper. It has a header with gripper
 * selection and help, a body with test controls beside a status block, and a footer status bar.
 * Every control looks up the selected gripper from the shared contribution when it fires, so
 * switching the radio buttons redirects later commands without rebuilding any component. Grip,
 * release, brake test and move commands run on the contribution's executor and touch Swing state
 * through invokeLater. configurationChanged pushes gripper parameters into the controls, and
 * updateComponent refreshes the selection visibility and the status block.
 */
package com.norlemex.egk.installation.bodycards;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.ModuleType;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.norlemex.egk.installation.UpdatableComponent;
import com.norlemex.egk.installation.UpdatableConfiguration;
import com.norlemex.egk.status.InstallationStatusBar;
import com.norlemex.egk.status.StatusBar;
import com.norlemex.egk.style.Style;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * {@link TestingPanel} consists of a {@link TestingBlock} and a {@link StatusBlock}. Furthermore, depending if multiple
 * grippers are detected, a selection option will be shown.
 */
@SuppressWarnings("serial")
public class TestingPanel extends JPanel implements UpdatableComponent<EgkInstallationNodeContribution>, UpdatableConfiguration<EgkInstallationNodeContribution> {
	/**
	 * Shared source of the gripper manager, selected gripper index, executor and input factories;
	 * the same instance is handed to the testing block in its constructor.
	 */
	private EgkInstallationNodeContribution contribution;
	/**
	 * Kept as a field so updateComponent and configurationChanged can show it only when the
	 * manager reports more than one gripper.
	 */
	private JPanel gripperSelection;

	private TestingBlock testingBlock;
	private StatusBlock statusBlock;

	/**
	 * Kept as fields so configurationChanged can mirror the contribution's selected index back
	 * onto the buttons.
	 */
	private JRadioButton rbGripperOne;
	private JRadioButton rbGripperTwo;

	
	/**
	 * Panel for all manual test functions like open, gripping, moving, etc.
	 */
	private class TestingBlock extends JPanel implements UpdatableConfiguration<EgkInstallationNodeContribution> {
		/**
		 * Same contribution the outer panel holds; every action below reads the selected gripper
		 * from it at the moment the action runs.
		 */
		private EgkInstallationNodeContribution contribution;

		private JPanel brakePanel;
		/**
		 * Mirrors the checkbox. Each command sends this value with setBrakingEnabled just before
		 * acting, so toggling the checkbox reaches the gripper only with the next command.
		 */
		private boolean isBrakeChecked = false;
		private double position = 0; // target position of input move function
		private double targetVelocity = 0; // target velocity of input move function
		private JTextField tfPosition;
		private JTextField tfVelocity;
		private JButton btnBrakeTest;
		private JCheckBox cbBrake;
		private JPanel jogPanel;
		private JLabel jogPanelLabel;

		public TestingBlock(EgkInstallationNodeContribution contribution) {
			this.contribution = contribution;
			this.setLayout(new MigLayout("alignx left", "28[455]", "[]18[]18[]19[]"));

			this.brakePanel = createBrakePanel();
			JPanel gripPanel = createGrippingPanel();
			this.jogPanel = createJogPanel();
			JPanel inputMovePanel = createInputMovePanel();

			this.add(brakePanel, "cell 0 0, alignx left");
			this.add(gripPanel, "cell 0 1, alignx left");
			this.add(inputMovePanel, "cell 0 2, alignx left");
			this.add(jogPanel, "cell 0 3, alignx left");
		}

		private JPanel createBrakePanel() {
			JPanel panel = new JPanel(new MigLayout("hidemode 3", "2[][]120[]2", "[]"));

			this.cbBrake = new JCheckBox();
			// Only the flag changes here; nothing is sent to the gripper until a command button is
			// used.
			cbBrake.addActionListener(e -> isBrakeChecked = cbBrake.isSelected());
			btnBrakeTest = new JButton("Brake/GPE Test");
			btnBrakeTest.setPreferredSize(new Dimension(buttonWidth, 41));
			// The brake test runs on the contribution's executor, not the event thread. The button
			// is disabled first and re-enabled by the chained stage. The catch absorbs every
			// Exception, so the stage completes normally and the re-enable runs after a failure as
			// well.
			btnBrakeTest.addActionListener(e -> {
				CompletableFuture.runAsync(
			
					() -> {
					// disable UI button until change is completed
					SwingUtilities.invokeLater(() -> btnBrakeTest.setEnabled(false));
					try {
						// The gripper is resolved per click, so the test targets whichever gripper
						// is selected at that moment.
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						// accept all exceptions to reenable button
						gripper.setBrakingEnabled(isBrakeChecked);
						gripper.brakeTest();
						System.out.println("Test: Gripper brakeTest");
					} catch (Exception ex) {
						// Catching the exception clears the interrupt flag, so it is set again for
						// the executor thread to see.
						if (ex instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
						// reenable button
						SwingUtilities.invokeLater(() -> btnBrakeTest.setEnabled(true));
					}
				}, contribution.getExecutor())
			
				// reenable button after move is completed
				.thenRunAsync(() -> SwingUtilities.invokeLater(() -> btnBrakeTest.setEnabled(true)), contribution.getExecutor());

			});
			JLabel lblBrake = new JLabel("Set Brake/GPE");

			panel.add(cbBrake, "cell 0 0");
			panel.add(lblBrake, "cell 1 0");
			panel.add(btnBrakeTest, "cell 2 0,alignx right, aligny center");

			return panel;
		}

		// Show brake panel depending on the selected gripper's module
		public void brakePanelSetVisible(boolean visible) {
			// Hiding also clears the checkbox and flag, so later commands on a module without a
			// brake send braking disabled.
			this.brakePanel.setVisible(visible);
			if (!visible) {
				isBrakeChecked = false;
				cbBrake.setSelected(false);
			}
		}

		// Hide brake test for software versions up to 51
		public void brakeTestButtonSetVisible(boolean visible) {
			btnBrakeTest.setVisible(visible);
		}

		/**
		 * The icon goes above the text through BorderLayout. outsideGrip is passed unchanged to
		 * simpleGrip: true for the outside button, false for the inside one.
		 */
		public JButton createGripButton(JLabel lblTextBtn, JLabel lblIconBtn, Boolean outsideGrip) {
			JButton btnGrip = new JButton();
			btnGrip.setLayout(new BorderLayout());
			btnGrip.add(lblTextBtn, BorderLayout.SOUTH);
			btnGrip.add(lblIconBtn, BorderLayout.NORTH);
			btnGrip.setPreferredSize(buttonSize);

			// Same disable, run on executor, re-enable pattern as the brake test, including
			// re-enabling after any absorbed exception.
			btnGrip.addActionListener((e) -> CompletableFuture.runAsync(
					
					() -> {
					// disable UI button until change is completed
					SwingUtilities.invokeLater(() -> btnGrip.setEnabled(false));
					try {
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						// Waits at most 200 ms for the selected gripper's parameters. If they are
						// not ready, the TimeoutException lands in the catch, no grip is sent, and
						// the button is re-enabled.
						BksParameters params = contribution	.getGripperManager()
															.getGripperParametersFuture(contribution.getSelectedGripper())
															.get(200, TimeUnit.MILLISECONDS);
						// accept all exceptions to reenable button
						gripper.setBrakingEnabled(isBrakeChecked);
						// Force is passed as 1, and speed comes from the gripper's reported
						// maximum grip velocity rather than the speed field.
						float force = 1;
						float speed = params.getMaxGripVelocity();
						gripper.simpleGrip(outsideGrip, force, speed);
						System.out.println(String.format(
								Locale.ROOT,
								"Test: Gripper (%d) : simpleGrip(isDirectionOuter: %b, force: %.2f, speed: %.2f)", 
								contribution.getSelectedGripper(),
								outsideGrip,
								force,
								speed));
					} catch (Exception ex) {
						if (ex instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
						// reenable button
						SwingUtilities.invokeLater(() -> btnGrip.setEnabled(true));
					}
				}, contribution.getExecutor())

				// reenable button after move is completed
				.thenRunAsync(() -> SwingUtilities.invokeLater(() -> btnGrip.setEnabled(true)),contribution.getExecutor())

				);
			return btnGrip;
		}

		private JPanel createGrippingPanel() {
			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout("alignx center", "2[]10[]10[]2", "0[]0"));

			JLabel lblTextOuter = new JLabel("Outside Grip");
			JLabel lblIconOuter = new JLabel(EgkImages.getInstance().getGripOuterIcon());
			JButton btnOuter = createGripButton(lblTextOuter, lblIconOuter, true);
			
			JLabel lblTextInner = new JLabel("Inside Grip", SwingConstants.CENTER);
			JLabel lblIconInner = new JLabel(EgkImages.getInstance().getGripInnerIcon(), SwingConstants.CENTER);
			// The inside button's labels are centred explicitly; the outside button's labels use
			// the JLabel defaults.
			JButton btnInner = createGripButton(lblTextInner, lblIconInner, false);

			panel.add(btnOuter, "cell 0 0");
			panel.add(btnInner, "cell 1 0");
			panel.add(createReleaseButton(), "cell 2 0");
			return panel;
		}

		private JButton createReleaseButton() {
			JButton btnRelease = new JButton("Release");
			btnRelease.setPreferredSize(buttonSize);

			btnRelease.addActionListener((e) -> CompletableFuture.runAsync(
			
					() -> {
					// disable UI button until change is completed
					SwingUtilities.invokeLater(() -> btnRelease.setEnabled(false));
					try {
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						// As with gripping, the command is sent only if the parameters future
						// completes within 200 ms; otherwise the catch re-enables the button.
						BksParameters params = contribution	.getGripperManager()
															.getGripperParametersFuture(contribution.getSelectedGripper())
															.get(200, TimeUnit.MILLISECONDS);
						// accept all exceptions to reenable button
						gripper.setBrakingEnabled(isBrakeChecked);
						gripper.release();
					} catch (Exception ex) {
						if (ex instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
						// reenable button
						SwingUtilities.invokeLater(() -> btnRelease.setEnabled(true));
					}
				}, contribution.getExecutor())

				// reenable button after move is completed
				.thenRunAsync(() -> SwingUtilities.invokeLater(() -> btnRelease.setEnabled(true)),contribution.getExecutor())

				);

			return btnRelease;
		}

		// Jog
		private JPanel createJogPanel() {
			// The middle column grows, so the jog label takes the spare width between the two
			// fixed-size buttons.
			JPanel panel = new JPanel(new MigLayout("alignx center, fillx", "2[]38[grow,fill]38[]2", "[]")); // jogMinus,text,jogPlus

			JButton btnJogMinus = new JButton("-");
			btnJogMinus.setPreferredSize(buttonSize);
			// A MouseListener is used instead of an ActionListener because jogging needs both
			// edges. Press starts the motion and release stops it. These calls run directly on the
			// event thread, not on the executor.
			btnJogMinus.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent event) {
				}

				@Override
				public void mousePressed(MouseEvent event) {
					// The gripper is looked up again on each event, so press and release go to
					// whichever gripper is selected at that instant.
					BksGripper gripper = contribution.getGripperManager()
													  .getGripper(contribution.getSelectedGripper());
					try {
						gripper.setBrakingEnabled(isBrakeChecked);
						// true starts jogging in the negative direction at the speed field's
						// value. Exceptions are dropped, so a failed command leaves the UI
						// unchanged.
						gripper.jogNegative(true, targetVelocity);
					} catch (Exception e) {
						
					}
				}

				@Override
				public void mouseReleased(MouseEvent event) {
					BksGripper gripper = contribution.getGripperManager()
													  .getGripper(contribution.getSelectedGripper());

					try {
						gripper.setBrakingEnabled(isBrakeChecked);
						// false is sent on release with the same velocity and braking flag as the
						// press.
						gripper.jogNegative(false, targetVelocity);
					} catch (Exception e) {
					
					}
				}

				@Override
				public void mouseEntered(MouseEvent event) {
				}

				@Override
				public void mouseExited(MouseEvent event) {
				}

			});
			JButton btnJogPlus = new JButton("+");
			btnJogPlus.setPreferredSize(buttonSize);
			btnJogPlus.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent event) {
				}

				@Override
				public void mousePressed(MouseEvent event) {
					BksGripper gripper = contribution.getGripperManager()
													  .getGripper(contribution.getSelectedGripper());
					try {
						gripper.setBrakingEnabled(isBrakeChecked);
						// Mirror of the minus button: true on press starts positive jogging, and
						// false on release stops it.
						gripper.jogPositive(true, targetVelocity);
					} catch (Exception e) {
						
					}
				}

				@Override
				public void mouseReleased(MouseEvent event) {
					BksGripper gripper = contribution.getGripperManager()
													  .getGripper(contribution.getSelectedGripper());
					try {
						gripper.setBrakingEnabled(isBrakeChecked);
						gripper.jogPositive(false, targetVelocity);
					} catch (Exception e) {
						
					}
				}

				@Override
				public void mouseEntered(MouseEvent event) {
				}

				@Override
				public void mouseExited(MouseEvent event) {
				}

			});

			// The initial text "Jog" is replaced in configurationChanged with an HTML label
			// showing the gripper's maximum grip velocity.
			jogPanelLabel = new JLabel("Jog", SwingConstants.CENTER); 

			panel.add(btnJogMinus, "cell 0 0");
			panel.add(jogPanelLabel, "cell 1 0, grow");
			panel.add(btnJogPlus, "cell 2 0");

			return panel;
		}

		private JPanel createInputMovePanel() {
			JPanel panel = new JPanel(new MigLayout("alignx center", "0[][]", "[]")); // inputPanel, moveButton

			// inputPanel
			JPanel inputPanel = new JPanel(new MigLayout("alignx center", "0[]", "[][]"));

			// create position elements
			JLabel lblPos = new JLabel("Position:");
			// Kept as a field so configurationChanged can write the clamped position back into it.
			tfPosition = createPositionTextField();

			// One shared size for both input fields so their columns line up.
			Dimension tfSize = new Dimension(82, 30);
			tfPosition.setPreferredSize(tfSize);

			JLabel lblUnits = new JLabel("mm");
			JPanel subPanelPosition = new JPanel(new MigLayout("alignx left", "2[100]50[][]", "[]"));
			subPanelPosition.add(lblPos, "cell 0 0");
			subPanelPosition.add(tfPosition, "cell 1 0");
			subPanelPosition.add(lblUnits, "cell 2 0");

			// create velocity elements
			JLabel lblVel = new JLabel("Speed:");
			tfVelocity = createVelocityTextField();
			tfVelocity.setPreferredSize(tfSize);
			JLabel lblUnitsVelocity = new JLabel("mm/s");

			JPanel subPanelVelocity = new JPanel(new MigLayout("alignx right", "2[100]50[][]", "[]"));
			subPanelVelocity.add(lblVel, "cell 0 0");
			subPanelVelocity.add(tfVelocity, "cell 1 0");
			subPanelVelocity.add(lblUnitsVelocity, "cell 2 0");

			JPanel movePanelButton = new JPanel(new MigLayout("alignx center", "0[]0", "0[]0"));

			JPanel subPanelMovePosButton = new JPanel(new MigLayout("al center", "0[]0", "0[]0"));

			JButton btnMoveToPos = new JButton("");
			// HTML line breaks stack the caption over three lines to fit the fixed button size.
			btnMoveToPos.setText("<html><center>Move<br>to<br>Position</center></html>");
			subPanelMovePosButton.add(btnMoveToPos,"span");
			

			btnMoveToPos.setPreferredSize(buttonSize);
			// The move reads position and targetVelocity when it runs. They hold the last keypad
			// entry or the clamped value, not whatever the text field currently shows.
			btnMoveToPos.addActionListener((e) -> CompletableFuture.runAsync(
				
					() -> {
					
					SwingUtilities.invokeLater(() ->btnMoveToPos.setEnabled(false));
					try {
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						BksParameters params = contribution	.getGripperManager()
															.getGripperParametersFuture(contribution.getSelectedGripper())
															.get(200, TimeUnit.MILLISECONDS);
						// accept all exceptions to reenable button
						float pos = (float) position;
						float speed = (float) targetVelocity;
						gripper.setBrakingEnabled(isBrakeChecked);
						gripper.absolute(pos, speed);
						System.out.println(String.format(
								Locale.ROOT,
								"Test: Gripper (%d) : absolute(position: %.2f, speed: %.2f)",
								contribution.getSelectedGripper(),
								pos,
								speed));
					} catch (Exception ex) {
						if (ex instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
						// reenable button
						SwingUtilities.invokeLater(() -> btnMoveToPos.setEnabled(true));
					}

				}, contribution.getExecutor())

				// reenable button after move is completed
				.thenRunAsync(() -> SwingUtilities.invokeLater(() -> btnMoveToPos.setEnabled(true)), contribution.getExecutor())

				);

			inputPanel.add(subPanelPosition, "cell 0 0");
			inputPanel.add(subPanelVelocity, "cell 0 1");

			movePanelButton.add(btnMoveToPos, "cell 0 0");
			panel.add(inputPanel, "cell 0 0");
			panel.add(movePanelButton, "cell 1 0");

			return panel;
		}

		/**
		 * The float is scaled and rounded with Math.round(float), then divided as a double. For
		 * example, 12.345f with factor 10 gives 123.45f, rounds to 123, and returns 12.3.
		 */
		private double floatToDoubleRoundOffError(float value, int factorPrecision) {
			return (double) Math.round(value * factorPrecision) / factorPrecision;
		}

		private JTextField createVelocityTextField() {
			JTextField tf = new JTextField();
			// targetVelocity starts at 0, so the field first shows "0.0" until
			// configurationChanged clamps it.
			tf.setText(String.format(Locale.ROOT, "%.1f", targetVelocity));
			tf.setHorizontalAlignment(JTextField.RIGHT);
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// A new keypad and validator are built on each press, so the bounds follow the
					// gripper selected at that moment.
					KeyboardNumberInput<Double> kni = contribution	.getKeyboardInputFactory()
																	.createDoubleKeypadInput();
					// The 0 to 100 range stays in effect only if the parameters cannot be fetched
					// within 200 ms.
					InputValidator<Double> iv = contribution.getInputValidationFactory()
															.createDoubleRangeValidator(0, 100.00);
					try {
						BksParameters params
								  = contribution	.getGripperManager()
													.getGripperParametersFuture(contribution.getSelectedGripper())
													.get(200, TimeUnit.MILLISECONDS);
						// The bounds are rounded to a tenth to match the one-decimal values the
						// field accepts. For example, a reported max of 99.97 becomes 100.0.
						iv = contribution	.getInputValidationFactory()
											.createDoubleRangeValidator(	
													floatToDoubleRoundOffError(params.getMinVelocity(), 10),
													floatToDoubleRoundOffError(params.getMaxVelocity(), 10));
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					} catch (Exception ex) {

					}
					kni.setErrorValidator(iv);
					try {
						// The keypad opens on the field's current text, or on 0 if that text does
						// not parse.
						kni.setInitialValue(Double.parseDouble(tf.getText()));
					} catch (NumberFormatException nfe) {
						kni.setInitialValue(0d);
					}
					kni.show(tf, new KeyboardInputCallback<Double>() {
						private static final double ROUND_TO_TENTH = 10.0;

						@Override
						public void onOk(Double value) {
							System.out.println("Changed TextField Speed: " + value);
							// The accepted value is rounded to one decimal: 12.36 becomes 123.6,
							// rounds to 124, and is stored as 12.4.
							double decimal = Math.round(value * ROUND_TO_TENTH) / ROUND_TO_TENTH; 
							// This value drives both jog speed and move speed.
							targetVelocity = decimal;
							tf.setText(String.format(Locale.ROOT, "%.1f",decimal));
						}
					});
				}
			};

			tf.addMouseListener(mouse);
			// The keypad opens from a mouse listener, not from focus. The listener is therefore
			// removed while the field is disabled so it cannot open the keypad.
			tf.addPropertyChangeListener("enabled", evt -> {
				if (!tf.isEnabled()){
					tf.removeMouseListener(mouse);
				}else{
					// The contains check stops repeated enable events from stacking copies of the
					// listener, which would open the keypad once per copy.
					if(!Arrays.asList(tf.getMouseListeners()).contains(mouse))
						tf.addMouseListener(mouse);
				}
			});
			return tf;
		}

		private JTextField createPositionTextField() {
			JTextField tf = new JTextField();
			// Same keypad and listener handling as the speed field, but bounded by the gripper's
			// position limits and storing into position.
			tf.setText(String.format(Locale.ROOT, "%.1f", position));
			tf.setHorizontalAlignment(JTextField.RIGHT);
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					KeyboardNumberInput<Double> kni = contribution	.getKeyboardInputFactory()
																	.createDoubleKeypadInput();
					InputValidator<Double> iv = contribution.getInputValidationFactory()
															.createDoubleRangeValidator(0, 100.00);
					try {
						BksParameters params = contribution	.getGripperManager()
															.getGripperParametersFuture(contribution.getSelectedGripper())
															.get(200, TimeUnit.MILLISECONDS);
						// For example, a reported position range of 0.04 to 29.96 becomes 0.0 to
						// 30.0.
						iv = contribution	.getInputValidationFactory()
											.createDoubleRangeValidator(
													floatToDoubleRoundOffError(params.getMinPosition(), 10),
													floatToDoubleRoundOffError(params.getMaxPosition(), 10));
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					} catch (Exception ex) {

					}
					kni.setErrorValidator(iv);
					try {
						kni.setInitialValue(Double.parseDouble(tf.getText()));
					} catch (NumberFormatException nfe) {
						kni.setInitialValue(0d);
					}
					kni.show(tf, new KeyboardInputCallback<Double>() {
						private static final double ROUND_TO_TENTH = 10.0;

						@Override
						public void onOk(Double value) {
							System.out.println("Changed TextField Position: " + value);
							double decimal = Math.round(value * ROUND_TO_TENTH) / ROUND_TO_TENTH; 
							// Only Move to Position reads this value; jogging ignores it.
							position = decimal;
							tf.setText(String.format(Locale.ROOT, "%.1f",decimal));
						}
					});
				}
			};

			
			
			tf.addMouseListener(mouse);
			tf.addPropertyChangeListener("enabled", evt -> {
				if (!tf.isEnabled()){
					tf.removeMouseListener(mouse);
				}else{
					if(!Arrays.asList(tf.getMouseListeners()).contains(mouse))
						tf.addMouseListener(mouse);
				}
			});
			return tf;
		}

		@Override
		public void configurationChanged(EgkInstallationNodeContribution contribution) {
			// thenAcceptAsync without an executor runs this callback off the event thread, so each
			// visibility change is passed to invokeLater.
			contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper())
			.thenAcceptAsync(params->{
				try {
					ModuleType type = params.getModuleType();
					int swVersionInt = params.getSoftwareVersionInt();
					// The brake row follows the module type, and hiding it also clears the braking
					// flag through brakePanelSetVisible.
					SwingUtilities.invokeLater(() -> brakePanelSetVisible((type.isBrakeAvailable())));
					// The button is shown only when the reported software version number is above
					// 51.
					SwingUtilities.invokeLater(() ->brakeTestButtonSetVisible(swVersionInt > 51));
				} catch (Exception ex) {
				}
			});
			
			// Using SwingUtilities::invokeLater as the executor runs this callback on the event
			// thread, so it can set text directly.
			try {
				contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper())
				.thenAcceptAsync(params->{
					try {
						float min = params.getMinPosition();
						float max = params.getMaxPosition();
						float minVel = params.getMinVelocity();
						float maxVel = params.getMaxVelocity();
						// Values outside the new gripper's limits are pulled to the nearest bound.
						// For example, position 150 with a max of 100 becomes 100, and the field
						// then shows "100.0".
						if (position > max) {
							position = max;
						} else if (position < min) {
							position = min;
						}
						if (targetVelocity > maxVel) {
							targetVelocity = maxVel;
						} else if (targetVelocity < minVel) {
							targetVelocity = minVel;
						}
						tfPosition.setText(String.format(Locale.ROOT,"%.1f", position));
						tfVelocity.setText(String.format(Locale.ROOT,"%.1f", targetVelocity));
						
						// Float.toString shows the reported maximum grip velocity without fixed
						// decimals, unlike the one-decimal input fields.
						String maxGripVelLabel = "Jog <br> Max. Vel.: <br>" + Float.toString(params.getMaxGripVelocity()) + " mm/s";
						jogPanelLabel.setText("<html><p style=\"text-align:center;\">" + maxGripVelLabel + "</p></html>");
					} catch (Exception e) {
						
					}
				}, SwingUtilities::invokeLater);
			} catch (Exception ex) {
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				// Fallback values used only if obtaining or chaining the future throws
				// synchronously.
				position = 1;
				tfPosition.setText(String.format(Locale.ROOT,"%.1f", position));
				targetVelocity = 10;
				tfVelocity.setText(String.format(Locale.ROOT,"%.1f", targetVelocity));
			}
		}
	}

	/**
	 * Declared on the outer class but used by the inner TestingBlock. Field initializers run
	 * before the constructor body, so these sizes are set before createTestingBlock builds its
	 * buttons.
	 */
	private final int buttonWidth = 140;
	private final int buttonHeight = 82;
	private final Dimension buttonSize = new Dimension(buttonWidth, buttonHeight);

	private HelpPopUp helpPopUp;
	private JButton btnHelp;

	/**
	 * Components are added in order header, body, footer. The status bar is built before the
	 * footer because the footer panel embeds it.
	 */
	public TestingPanel(EgkInstallationNodeContribution contribution) {
		this.setLayout(new MigLayout("fill", "[grow]", "[grow]"));
		this.contribution = contribution;
		
		this.add(createHeaderPanel(), "dock north");
		
		// Suppliers are passed instead of values, so the bar reads the selected gripper, its
		// parameters and tool I/O availability each time it asks.
		final StatusBar bar = new InstallationStatusBar (
				() -> contribution.getGripper(contribution.getSelectedGripper()),
				() -> contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()),
				() -> contribution.isToolIOAvailable(),
				Style.WHITE);
		
		// Registers the bar with the contribution's status bar list.
		contribution.addStatusBarToList(bar);
		
		// The body takes all space left between the north-docked header and the south-docked
		// footer.
		this.add(createBodyPanel(), "span, growx, growy");
		this.add(createFooterPanel(bar), "dock south");
	}
	
	
	/**
	 * Panel with gripper selection and help button
	 */
	private JPanel createHeaderPanel() {
		JPanel panel = new JPanel();
		// The grow column between the selection and help cells pushes help and the logo to the
		// right edge.
		panel.setLayout(new MigLayout("fillx","24[]0[grow]0[]0[]17","2[70]0"));

		gripperSelection = createGripperSelectionPanel(); // has own panel
		panel.add(gripperSelection, "cell 0 0");
		panel.add(createHelpPanel(), "cell 2 0");

		// installation node logo top right corner
		JLabel eastImg = new JLabel(EgkImages.getInstance().getInstallationNodeLogo());
		panel.add(eastImg, "cell 3 0");

		return panel;
	}

	private JPanel createBodyPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("fill", "0[center]10[grow]10[center]7","14[grow]"));

		panel.add(createTestingBlock(), "cell 0 0, growx");
		panel.add(createStatusBlock(), "cell 1 0, alignx right, aligny center");
		
		return panel;
	}

	
	private JPanel createHelpPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("fillx","[grow][][grow]"));

		// Drawn without a border, so only the help icon label inside it is visible.
		this.btnHelp = new JButton();
		btnHelp.setBorderPainted(false);
		btnHelp.setBorder(null);
		btnHelp.setLayout(new MigLayout("","0[]0"));

		btnHelp.add(new JLabel(EgkImages.getInstance().getHelpIcon()), "cell 0 0");
		// Passes this panel as the popup's anchor component.
		btnHelp.addActionListener(e -> HelpAction(this));
		btnHelp.setEnabled(true);

		panel.add(btnHelp, "cell 1 0");

		return panel;
	}
	
	
	public void HelpAction(JComponent v)  {
		
		// A new popup is created on every click; the field keeps only the most recent one.
		helpPopUp = new HelpPopUp(v);
		helpPopUp.startPopup(HelpPopUp.HelpWindow.TESTING);
	
	}
	
	
	
	private JPanel createTestingBlock() {
		// Stored so configurationChanged can enable it and forward configuration changes to it.
		testingBlock = new TestingBlock(contribution);
		return testingBlock;
	}

	private JPanel createStatusBlock() {
		// Stored so updateComponent can forward periodic updates to it.
		statusBlock = new StatusBlock();
		return statusBlock;
	}


	private JPanel createFooterPanel(JPanel bar) {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("fillx", "30[grow]17", "0[]0"));
		
		JPanel barPanel = new JPanel(new MigLayout("al center center", "5[grow]5", "0[]0"));
		barPanel.add(new JSeparator(), "dock north");
		// The separator is docked above the bar, and the bar stretches across the footer width.
		barPanel.add(bar,"growx");

		panel.add(barPanel, "cell 0 0, growx");
		
		return panel;
	}

	private JPanel createGripperSelectionPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "0[]10[]0","[]"));

		// Radio buttons to switch between two grippers
		rbGripperOne = new JRadioButton("Gripper 1");
		// Gripper 1 is selected at start, matching index 0.
		rbGripperOne.setSelected(true); // default gripper
		rbGripperOne.addActionListener(e -> {
			// Only user clicks reach these listeners, and they change the contribution's selected
			// index, which every command reads.
			contribution.setSelectedGripper(0);
		});

		rbGripperTwo = new JRadioButton("Gripper 2");
		rbGripperTwo.addActionListener(e -> {
			contribution.setSelectedGripper(1);
		});

		// Set Gripper radio buttons as a group
		ButtonGroup bg = new ButtonGroup();
		// The group keeps at most one of the two buttons selected.
		bg.add(rbGripperOne);
		bg.add(rbGripperTwo);

		panel.add(rbGripperOne, "cell 0 0");
		panel.add(rbGripperTwo, "cell 1 0");

		return panel;
	}

	@Override
	public void updateComponent(EgkInstallationNodeContribution contribution) {
		// show gripper selection only if 2 grippers are connected
		SwingUtilities.invokeLater(() -> gripperSelection.setVisible(contribution.getGripperManager().size() > 1));
		// The status block is updated only when at least one gripper is present.
		if (contribution.getGripperManager().size() != 0) { // check if gripper exists before using gripper functions
			statusBlock.updateComponent(contribution); // update status block regularly
		}
	}

	@Override
	public void configurationChanged(EgkInstallationNodeContribution contribution) {
		
		// With no grippers the testing block is disabled; any gripper re-enables it.
		if (contribution.getGripperManager().size() == 0) {
			SwingUtilities.invokeLater(() -> testingBlock.setEnabled(false));
		} else {
			SwingUtilities.invokeLater(() -> testingBlock.setEnabled(true));
		}
		gripperSelection.setVisible(contribution.getGripperManager().size() > 1);

		// JRadioButton.setSelected does not fire ActionListeners, so syncing the buttons here does
		// not call setSelectedGripper again.
		if (contribution.getGripperManager().size() > 1) {
			if (contribution.getSelectedGripper() == 0) {
				rbGripperOne.setSelected(true);
			} else {
				rbGripperTwo.setSelected(true);
			}
		} else {
			// With one gripper or none, the hidden selector is reset to Gripper 1.
			rbGripperOne.setSelected(true);
		}

		if (contribution.getGripperManager().size() != 0) { // check if gripper exists before using gripper functions
			// Forwarded only when a gripper exists, because the testing block immediately asks the
			// manager for the selected gripper's parameters.
			testingBlock.configurationChanged(contribution);
		}
	}

}
