/*
 * Builds the Swing views for a gripper "Release" program node, stores its two options (set brake
 * and wait until complete) in the node's DataModel, and turns them into URScript. Each checkbox
 * click writes its option to the model inside an undo/redo record, and openView and
 * updateInstructionView read the model back into the checkboxes. The status button runs a live
 * release on the installation's executor, off the Swing thread. generateScript fills placeholders
 * in a bundled script template with the selected gripper and the stored options.
 */
package com.norlemex.egk.program.instructions;

import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;

import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ReleaseInstruction extends EgkInstruction {
	private DataModel model;
	private UndoRedoManager undoRedoManager;
	private EgkInstallationNodeContribution installationContribution;
	/**
	 * Random for each instance and never written to the model; only its hashCode reaches the
	 * generated script, as the {uid} value.
	 */
	private UUID uuid;

	private static final String BRAKE_CHECKBOX_KEY = "ReleaseBrakeCheckBox";
	/**
	 * Both options default to checked when the model has no value stored for their key.
	 */
	private static final int DEFAULT_BRAKE_CHECKBOX = CheckType.CHECKED.getValue();

	private static final String RELEASE_WAIT_UNTIL_COMPLETION_KEY = "ReleaseWaitUntilComplete";
	private static final int DEFAULT_RELEASE_WAIT_UNTIL_COMPLETION = CheckType.CHECKED.getValue();

	private JCheckBox cbWait;
	private JCheckBox cbBrake;

	public ReleaseInstruction(ActionListener changeCommandAction,
			UserInteraction userInteractionApi,
			DataModel model,
			UndoRedoManager undoRedoManager,
			EgkInstallationNodeContribution installationContribution) {
		super(changeCommandAction, userInteractionApi, model, undoRedoManager, installationContribution);
		this.model = model;
		this.undoRedoManager = undoRedoManager;
		this.installationContribution = installationContribution;
		uuid = UUID.randomUUID();
	}

	@Override
	protected JPanel createNodePanel() {
		JPanel panel = new JPanel();
		// The row constraint puts a 36-pixel gap above the single row that holds the checkbox
		// panel.
		panel.setLayout(new MigLayout("", "[]", "36[]"));
		panel.add(createCheckBoxPanel(), "cell 0 0");
		return panel;
	}

	@Override
	protected JPanel createPropertiesPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow]", "10[][]"));
		panel.add(new JSeparator(), "dock north, grow");
		return panel;
	}

	@Override
	public JComponent getStatusControlsComponent() {
		JPanel panel = new JPanel(new MigLayout("al right center", "0[150]0", "0[]0"));

		JButton btnRelease = new JButton("Release");

		btnRelease.addActionListener(e -> {

			// Disabling the button first blocks a second release from starting while one is still
			// running.
			btnRelease.setEnabled(false);

			// executeRelease catches its own exceptions, so the future completes normally and the
			// button is re-enabled on the Swing thread even when the release fails.
			CompletableFuture.runAsync(this::executeRelease, installationContribution.getExecutor())
					.thenRunAsync(() -> SwingUtilities.invokeLater(() -> {
						btnRelease.setEnabled(true);
					}));

		});

		panel.add(btnRelease, "cell 0 0, growx");
		return panel;
	}

	@Override
	public void HelpAction(JComponent comp) {
		helpPopUp = new HelpPopUp(comp);
		helpPopUp.startPopup(HelpPopUp.HelpWindow.RELEASE);
	}

	private JPanel createCheckBoxPanel() {
		JPanel panel = new JPanel();

		panel.setLayout(new MigLayout("", "[300]", "[][]"));

		cbWait = new JCheckBox("Wait until Complete");
		cbBrake = new JCheckBox("Set Brake/GPE");

		// Each click stores the new checkbox state right away, so the model always matches the
		// last user action.
		cbWait.addActionListener(e -> {
			if (cbWait.isSelected()) {
				onCheckBoxWaitChange(CheckType.CHECKED);
			} else {
				onCheckBoxWaitChange(CheckType.UNCHECKED);
			}
		});

		cbBrake.addActionListener(e -> {
			if (cbBrake.isSelected()) {
				onCheckBoxBrakeChange(CheckType.CHECKED);
			} else {
				onCheckBoxBrakeChange(CheckType.UNCHECKED);
			}
		});

		panel.add(cbBrake, "cell 0 0");
		panel.add(cbWait, "cell 0 1");
		return panel;
	}

	/**
	 * The update is queued on the Swing thread, so it lands after any code already running there,
	 * such as updateInstructionView called from openView.
	 */
	private void setBrakeCheckbox(CheckType status) {
		SwingUtilities.invokeLater(() -> {
			if (status == CheckType.CHECKED) {
				cbBrake.setSelected(true);
			} else {
				cbBrake.setSelected(false);
			}
		});
	}

	private void setWaitUntilComplete(CheckType status) {
		SwingUtilities.invokeLater(() -> {
			if (status == CheckType.CHECKED) {
				cbWait.setSelected(true);
			} else {
				cbWait.setSelected(false);
			}
		});
	}

	@Override
	public void updateInstructionView() {
		try {
			// The selector is shown with two or more grippers, and also when a gripper other than
			// the first is already selected, so that choice stays visible.
			setGripperSelectionVisible(getNumGrippers() > 1 || getSelectedGripperIndex() > 0);

			if (isBrakeAvailable()) {
				cbBrake.setSelected(isBrakeChecked());
				cbBrake.setVisible(true);
				cbBrake.setEnabled(true);
			} else {
				cbBrake.setSelected(false);
				cbBrake.setVisible(false);
				cbBrake.setEnabled(false);
				// With no brake available, the stored flag is also forced to unchecked, so
				// executeRelease and generateScript send false for braking.
				onCheckBoxBrakeChange(CheckType.UNCHECKED);
			}

			cbWait.setSelected(isWaitUntilCompleteChecked());

		} catch (Exception e) {
			System.out.println("Exception in Update View" + e.getMessage());
		}
	}

	@Override 
	public String getName(){
		return "Release";
	}

	@Override
	public void openView() {
		// The stored values are read here, before the view update runs, and are then queued onto
		// the checkboxes.
		setSelectedGripper(getGripperSelection());
		setBrakeCheckbox(getBrake());
		setWaitUntilComplete(getWaitUntilComplete());
		updateInstructionView();
		super.openView();
	}

	@Override
	public String getTitle() {
		// Example: with one gripper the title is "Release"; with two grippers and gripper two
		// selected it is "(G2) Release".
		boolean isLessThanTwoGrippers = getNumGrippers() < 2;
		boolean isGripperOne = getGripperSelection() == GripperType.GRIPPER_ONE;
		String strGripper = String.format(Locale.ROOT, "(%s) ", (isGripperOne) ? "G1" : "G2");
		strGripper = (isLessThanTwoGrippers) ? "" : strGripper;
		final String strType = "Release";
		return String.format(Locale.ROOT, "%s%s", strGripper, strType);
	}

	public void executeRelease() {
		// Braking is set before release so the release uses the current stored flag.
		try {
			getGripperSupplier().get().setBrakingEnabled(isBrakeChecked());
			getGripperSupplier().get().release();
			System.out.println("release");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		String[] script = ReadScript.readScriptFile("com/norlemex/egk/scripts/egk_release_program_node.script");
		for (String line : script) {
			line = line.replace("{uid}", String.valueOf(uuid.hashCode()));
			line = line.replace("{gripperIndex}", String.valueOf(getGripperIndex()));
			// Unlike {isBrake}, this value is not checked against brake availability; it is the
			// stored option, which defaults to true.
			line = line.replace("{isWaitForComplete}", String.valueOf(getWaitUntilComplete() == CheckType.CHECKED));
			// isBrakeChecked reads the model, so this is false whenever updateInstructionView has
			// found no brake.
			line = line.replace("{isBrake}", String.valueOf(isBrakeChecked()));
			writer.appendLine(line);
		}
	}

	private CheckType getBrake() {
		// A missing key gives the checked default, so a new node releases with braking on once a
		// brake is available.
		return CheckType.fromInt(model.get(BRAKE_CHECKBOX_KEY, DEFAULT_BRAKE_CHECKBOX));
	}

	private CheckType getWaitUntilComplete() {
		return CheckType.fromInt(model.get(RELEASE_WAIT_UNTIL_COMPLETION_KEY, DEFAULT_RELEASE_WAIT_UNTIL_COMPLETION));
	}

	private void onCheckBoxBrakeChange(CheckType checked) {
		// Wrapping the write in recordChanges makes each checkbox change one undoable step.
		undoRedoManager.recordChanges(() -> model.set(BRAKE_CHECKBOX_KEY, checked.getValue()));
	}

	private void onCheckBoxWaitChange(CheckType checked) {
		undoRedoManager.recordChanges(() -> model.set(RELEASE_WAIT_UNTIL_COMPLETION_KEY, checked.getValue()));
	}

	private boolean isBrakeChecked() {
		return getBrake().equals(CheckType.CHECKED);
	}

	private boolean isWaitUntilCompleteChecked() {
		return getWaitUntilComplete().equals(CheckType.CHECKED);
	}

}
