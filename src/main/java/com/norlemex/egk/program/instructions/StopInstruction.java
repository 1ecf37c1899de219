/*
 * Offers a gripper program node that stops a gripper in one of three ways: a controlled stop, a
 * fast stop or a brake test, with options to set the brake and to wait for completion. The three
 * choices are stored in the DataModel as integers. Every UI listener writes them through the
 * UndoRedoManager, and the private getters read them back with defaults. openView copies the
 * stored values into the widgets, then updateInstructionView hides or forces options depending on
 * brake availability and firmware version. The same values fill a script template for program runs
 * and drive a direct gripper call from the Execute button.
 */
package com.norlemex.egk.program.instructions;

import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class StopInstruction extends EgkInstruction {

    /**
     * Kept here as well as in the superclass, because the getters and change handlers below read
     * and write these three keys directly.
     */
    private DataModel model;
    private UndoRedoManager undoRedoManager;
    private EgkInstallationNodeContribution installationContribution;

    private static final String STOP_WAIT_UNTIL_COMPLETION_KEY = "StopWaitUntilComplete";
    /**
     * With no stored values, a new node waits until completion, uses the controlled stop and has
     * the brake checked.
     */
    private static final int DEFAULT_STOP_WAIT_UNTIL_COMPLETION = CheckType.CHECKED.getValue();

    private static final String STOP_TYPE_KEY = "StopType";
    private static final int DEFAULT_STOP_TYPE = StopType.STOP.getValue();

    private static final String BRAKE_CHECKBOX_KEY = "StopBrakeKey";
    private static final int DEFAULT_BRAKE_CHECKBOX = CheckType.CHECKED.getValue();

    private JCheckBox cbWait;
    private JCheckBox cbBrake;
    private JRadioButton rbStop;
    private JRadioButton rbFastStop;
    private JRadioButton rbBrakeTest;

    private JTextArea stopDescriptionArea;
    /**
     * Text for each stop type, shown by showDescription. The double-brace initializer creates an
     * anonymous HashMap subclass filled once when the class loads.
     */
    private static final Map<StopType, String> STOP_DESCRIPTION_MAP = new HashMap<StopType, String>() {{
        put(StopType.STOP, "The gripper comes to a controlled standstill. The gripper maintains the force provided in the previous command.");
        put(StopType.FAST_STOP, "The power to the actuator is interrupted immediately. The gripper is stopped without a controlled standstill.");
        put(StopType.BRAKE_TEST, "The holding force of the brake is checked by applying a defined moment alternately in both directions against the applied brake.");
    }};

    public StopInstruction(ActionListener changeCommandAction, UserInteraction userInteractionApi, DataModel model, UndoRedoManager undoRedoManager, EgkInstallationNodeContribution installationContribution) {
        super(changeCommandAction, userInteractionApi, model, undoRedoManager,installationContribution);
        this.model = model;
        this.undoRedoManager = undoRedoManager;
        this.installationContribution = installationContribution;
    }

    @Override
    protected JPanel createNodePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[]", "36[]"));

        panel.add(createCheckBoxPanel(), "cell 0 0");

        return panel;
    }

    @Override
    protected JPanel createPropertiesPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[grow]", "0[][]"));

        panel.add(new JSeparator(), "dock north");
        panel.add(createStopTypePanel()  , "cell 0 0, center");
        panel.add(createDescriptionPanel(), "cell 0 1, growx");

        return panel;
    }

    @Override
    JComponent getStatusControlsComponent() {

        JPanel panel = new JPanel(new MigLayout("al right center", "0[150]0", "0[]0"));
        JButton btn = new JButton("Execute");
        // The button stays disabled while executeStop runs on the installation's executor. Because
        // executeStop catches every exception, the future completes normally, and the button is
        // re-enabled on the Swing event thread.
        btn.addActionListener(e-> {
            btn.setEnabled(false);
            CompletableFuture.runAsync(this::executeStop, installationContribution.getExecutor())
                    .thenRunAsync(() -> SwingUtilities.invokeLater(() -> btn.setEnabled(true)));
        });
        panel.add(btn, "cell 0 0, growx");
        return panel;
    }

    private JPanel createCheckBoxPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[300]", "[][]"));

        cbWait = new JCheckBox("Wait until Complete");
        cbBrake = new JCheckBox("Set Brake/GPE");

        // Maps the checkbox state to a CheckType and records it as an undoable model change.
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

    private JPanel createStopTypePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("hidemode 3", "0[]10[]0", "0[]0"));

        rbStop = new JRadioButton("Stop");
        rbFastStop = new JRadioButton("Fast Stop");
        rbBrakeTest = new JRadioButton("Brake/GPE Test");

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbStop);
        bg.add(rbFastStop);
        bg.add(rbBrakeTest);

        panel.add(rbStop, "cell 0 0");
        panel.add(rbFastStop, "cell 1 0");
        panel.add(rbBrakeTest, "cell 2 0");

        // The model is written before updateInstructionView runs, because that method reads the
        // stop type from the model, for example to force the brake on for a fast stop.
        rbStop.addActionListener(e -> {
            this.onRadioBtnStopSelected();
            this.showDescription(StopType.STOP);
            updateInstructionView();
        });
        rbFastStop.addActionListener(e -> {
            this.onRadioBtnFastStopSelected();
            this.showDescription(StopType.FAST_STOP);
            updateInstructionView();
        });

        // The panel shows the button at first; updateInstructionView then hides it when the brake
        // is unavailable or the firmware is older.
        rbBrakeTest.setVisible(true);
        rbBrakeTest.addActionListener(e -> {
            this.onRadioBtnBrakeTestSelected();
            this.showDescription(StopType.BRAKE_TEST);
            updateInstructionView();
        });

        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[grow]0", "0[]0"));

        // Starts with the Stop text; openView replaces it through setSelectedStopType.
        stopDescriptionArea = UiComponentFactory.createTextArea(STOP_DESCRIPTION_MAP.get(StopType.STOP));
        panel.add(stopDescriptionArea, "grow");

        return panel;
    }

    private void showDescription(StopType stopType) {
        stopDescriptionArea.setText(STOP_DESCRIPTION_MAP.get(stopType));
    }

    public void setWaitUntilComplete(CheckType status) {
        // The change is queued on the Swing event thread and is not applied at once, unlike
        // setBrakeCheckbox.
        SwingUtilities.invokeLater(() -> cbWait.setSelected(status == CheckType.CHECKED));
    }

    /**
     * Set at once, so that updateInstructionView, which openView runs next, can override it.
     */
    public void setBrakeCheckbox(CheckType status) {
        cbBrake.setSelected(status == CheckType.CHECKED);
    }

    /**
     * Only selects the radio button and updates the text. Setting a button programmatically fires
     * no ActionListener, so nothing is written back to the model here.
     */
    public void setSelectedStopType(StopType stopType) {
        switch (stopType) {
            case STOP:
                rbStop.setSelected(true);
                showDescription(stopType);
                break;
            case FAST_STOP:
                rbFastStop.setSelected(true);
                showDescription(stopType);
                break;
            case BRAKE_TEST:
                rbBrakeTest.setSelected(true);
                showDescription(stopType);
                break;
            default:    // select default: Stop StopType
                rbStop.setSelected(true);
                showDescription(stopType);
                break;
        }
    }

    @Override
    public void updateInstructionView() {
        try {
            // The gripper selector also stays visible with a single gripper if a gripper other
            // than the first is saved, so that selection can still be seen and changed.
            setGripperSelectionVisible(getNumGrippers() > 1 || getSelectedGripperIndex() > 0);
            if (isBrakeAvailable()) {
                cbBrake.setSelected(isBrakeChecked());
                cbBrake.setVisible(true);
                cbBrake.setEnabled(true);

                // Firmware below 52 hides the brake test. If the node had it selected, the stop
                // type falls back to a controlled stop in both the UI and the model.
                if(firmwareVersion() >= 52) {
                    rbBrakeTest.setVisible(true);
                } else {
                    rbBrakeTest.setVisible(false);
                    if (rbBrakeTest.isSelected()) {
                        rbStop.setSelected(true);
                        onRadioBtnStopSelected();
                        showDescription(StopType.STOP);
                    }
                }

                // A fast stop always engages the brake: the box is ticked and locked, and CHECKED
                // is stored so the script and executeStop see it.
                if (isFastStopSelected()) {
                    cbBrake.setSelected(true);
                    cbBrake.setVisible(true);
                    cbBrake.setEnabled(false);
                    onCheckBoxBrakeChange(CheckType.CHECKED);
                }

                // For a brake test the box stays editable and shows the stored value, and CHECKED
                // is then written to the model.
                if(isBrakeTestSelected()) {
                    cbBrake.setSelected(isBrakeChecked());
                    cbBrake.setVisible(true);
                    cbBrake.setEnabled(true);
                    onCheckBoxBrakeChange(CheckType.CHECKED);
                }
            } else {
                // Without a brake the box is cleared and hidden, the brake test is withdrawn, and
                // UNCHECKED is stored so no brake flag reaches the script.
                cbBrake.setSelected(false);
                cbBrake.setVisible(false);
                cbBrake.setEnabled(false);
                rbBrakeTest.setVisible(false);
                if (rbBrakeTest.isSelected()) {
                    rbStop.setSelected(true);
                    onRadioBtnStopSelected();
                    showDescription(StopType.STOP);
                }
                onCheckBoxBrakeChange(CheckType.UNCHECKED);
            }
        } catch (Exception e) {}
    }

    @Override
    public String getName() {
        return "Stop and Brake Test";
    }

    @Override
    public void openView() {
        // Values are pushed into the widgets before updateInstructionView, so its availability
        // rules act on the stored state.
        setSelectedGripper(getGripperSelection());
        setWaitUntilComplete(getWaitUntilComplete());
        setBrakeCheckbox(getBrake());
        setSelectedStopType(getStopType());
        updateInstructionView();
        super.openView();
    }

    @Override
    public String getTitle() {

        // Any selection other than GRIPPER_ONE is shown as G2, and the prefix is dropped with
        // fewer than two grippers. For example, two grippers, the second selected and FAST_STOP
        // give "(G2) Fast Stop"; one gripper with STOP gives "Stop".
        boolean isLessThanTwoGrippers = getNumGrippers() < 2;
        boolean isGripperOne = getGripperSelection() == GripperType.GRIPPER_ONE;
        StopType stopType = getStopType();

        String strType = "";
        String strGripper = String.format(Locale.ROOT,"(%s) ",isGripperOne ? "G1" : "G2");
        strGripper = isLessThanTwoGrippers ? "" : strGripper;

        switch(stopType) {
            case STOP:
                strType = "Stop";
                break;
            case FAST_STOP:
                strType = "Fast Stop";
                break;
            case BRAKE_TEST:
                strType = "Brake Test";
                break;
            default:
                break;
        }
        return String.format(Locale.ROOT,"%s%s", strGripper, strType);
    }


    @Override
    public void generateScript(ScriptWriter writer) {
        // Each template line has its placeholders replaced with the current values. The booleans
        // become the text "true" or "false", and {uid} becomes the decimal hash code of the node's
        // UUID, which may be negative.
        String[] script = ReadScript.readScriptFile("com/norlemex/egk/scripts/egk_stop_program_node.script");

        for (String line : script) {
            line = line.replace("{uid}", String.valueOf(this.getUUID().hashCode()));
            line = line.replace("{gripperIndex}", String.valueOf(this.getGripperIndex()));
            line = line.replace("{isWaitForComplete}", String.valueOf(this.getWaitUntilComplete() == CheckType.CHECKED));
            line = line.replace("{isBrake}", String.valueOf(this.isBrakeChecked()));
            line = line.replace("{isFastStop}", String.valueOf(this.isFastStopSelected()));
            line = line.replace("{isBrakeTest}", String.valueOf(this.isBrakeTestSelected()));

            writer.appendLine(line);

        }
    }

    public void executeStop() {
        try {
            // For a fast stop the format string has no %b, so the brake argument is ignored in the
            // message.
            System.out.println(String.format(Locale.ROOT,isFastStopSelected() ? "executing: fastStop()" : "executing: stop( Brake: %b )", isBrakeChecked()));
            // The braking setting is sent before the stop command, so the command is issued with
            // the brake choice already set. Failures are only printed, so the Execute button still
            // comes back.
            getGripperSupplier().get().setBrakingEnabled(isBrakeChecked());
            if (isFastStopSelected()) {
                getGripperSupplier().get().fastStop();
            }else if(isBrakeTestSelected()) {
                getGripperSupplier().get().brakeTest();
            }else {
                getGripperSupplier().get().stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void HelpAction(JComponent parent) {
        helpPopUp = new HelpPopUp(parent);
        helpPopUp.startPopup(HelpPopUp.HelpWindow.STOP);
    }

    private StopType getStopType() {
        // Reads the stored integer, or DEFAULT_STOP_TYPE if the key is missing, and converts it
        // through StopType.fromInt.
        return StopType.fromInt(model.get(STOP_TYPE_KEY, DEFAULT_STOP_TYPE));
    }

    private CheckType getBrake() {
        return CheckType.fromInt(model.get(BRAKE_CHECKBOX_KEY, DEFAULT_BRAKE_CHECKBOX));
    }

    private CheckType getWaitUntilComplete() {
        return CheckType.fromInt(model.get(STOP_WAIT_UNTIL_COMPLETION_KEY, DEFAULT_STOP_WAIT_UNTIL_COMPLETION));
    }

    public void onCheckBoxBrakeChange(CheckType checked) {
        // Wrapped in recordChanges so that each write becomes one undoable step.
        undoRedoManager.recordChanges(() -> model.set(BRAKE_CHECKBOX_KEY, checked.getValue()));
    }

    public void onCheckBoxWaitChange(CheckType checked) {
        undoRedoManager.recordChanges(() -> model.set(STOP_WAIT_UNTIL_COMPLETION_KEY, checked.getValue()));
    }

    public void onRadioBtnStopSelected() {
        undoRedoManager.recordChanges(() -> model.set(STOP_TYPE_KEY, StopType.STOP.getValue()));
    }

    public void onRadioBtnFastStopSelected() {
        undoRedoManager.recordChanges(() -> model.set(STOP_TYPE_KEY, StopType.FAST_STOP.getValue()));
    }

    public void onRadioBtnBrakeTestSelected() {
        undoRedoManager.recordChanges(() -> model.set(STOP_TYPE_KEY, StopType.BRAKE_TEST.getValue()));
    }

    public boolean isBrakeChecked() {
        // The brake counts as on only when the stored value maps to CheckType.CHECKED; any other
        // value reads as off.
        return getBrake().equals(CheckType.CHECKED);
    }

    public boolean isFastStopSelected() {
        // Reads the model on every call, so the result follows the last recorded change and not
        // the radio button state.
        if (getStopType() == StopType.FAST_STOP) {
            return true;
        }
        return false;
    }

    public boolean isBrakeTestSelected() {
        if (getStopType() == StopType.BRAKE_TEST) {
            return true;
        }
        return false;
    }
}
