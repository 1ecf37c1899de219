/*
 * Backs a program node that stops a gripper. It stores the stop type, the brake choice and the
 * wait-until-complete choice as int ids in the node's DataModel, copies them into the card when
 * the view opens, and turns them into either a filled-in script or a direct call on the gripper.
 * Each getter reads the model afresh and falls back to the defaults (plain stop, brake checked,
 * wait checked) when a key was never set. The gripper selection and the gripper count come from
 * the shared EgkProgramNodeContribution and its installation's gripper manager. UI edits pass
 * through the undo/redo manager, so each change is recorded as one undoable step.
 */
package com.norlemex.egk.program.node.stop;

import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.BksParametersException;
import com.norlemex.egk.communication.ModuleType;
import com.norlemex.egk.installation.Gripper;
import com.norlemex.egk.program.CheckBoxStatus;
import com.norlemex.egk.program.EgkProgramNodeContribution;
import com.norlemex.egk.program.node.NodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

public class StopNodeContribution implements NodeContribution {
    private EgkProgramNodeContribution programContribution;
    private StopNodeCard stopNodeCard;
    private UndoRedoManager undoRedoManager;
    private DataModel model;
    /**
     * Each setting lives under its own key as an int id, and the matching DEFAULT_ constant is
     * what the getters return when that key is absent from the model.
     */
    private static final String STOP_WAIT_UNTIL_COMPLETION_KEY = "StopWaitUntilComplete";
    private static final int DEFAULT_STOP_WAIT_UNTIL_COMPLETION = CheckBoxStatus.CHECKED.getId();
    private static final String STOP_TYPE_KEY = "StopType";
    private static final int DEFAULT_STOP_TYPE = StopType.STOP.getValue();
    private static final String BRAKE_CHECKBOX_KEY = "StopBrakeKey";
    private static final int DEFAULT_BRAKE_CHECKBOX = CheckBoxStatus.CHECKED.getId();

    public StopNodeContribution(
            EgkProgramNodeContribution provider, ProgramAPIProvider apiProvider,
            StopNodeCard view, DataModel model, CreationContext context) {
        this.programContribution = provider;
        this.stopNodeCard = view;
        this.model = model;
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
    }

    /**
     * Pushes every stored setting into the card first, so the deferred refresh queued by
     * updateView redraws from these values.
     */
    public void openView() {
        stopNodeCard.setSelectedGripper(getGripper());
        stopNodeCard.setWaitUntilComplete(getWaitUntilComplete());
        stopNodeCard.setBrakeCheckbox(getBrake());
        stopNodeCard.setSelectedStopType(getStopType());
        updateView();
    }

    public void closeView() {
    }

    /**
     * invokeLater queues the redraw on the Swing event thread, so it runs after the current
     * handler finishes, including a model write made later in the same handler, as in the
     * radio-button handlers.
     */
    private void updateView() {
        SwingUtilities.invokeLater(() -> stopNodeCard.updateGripCard(StopNodeContribution.this));
    }

    /**
     * Worked example: with two or more grippers, gripper TWO and fast stop selected, the title is
     * "(G2) Fast Stop". With fewer than two grippers the prefix is dropped, giving just "Stop" or
     * "Fast Stop". Any selection other than Gripper.ONE is labelled G2.
     */
    public String getTitle() {
        boolean isLessThanTwoGrippers = getNumGrippers() < 2;
        boolean isGripperOne = getGripper() == Gripper.ONE;
        boolean isTypeStop = getStopType() == StopType.STOP;
        String strGripper = String.format("(%s) ", isGripperOne ? "G1" : "G2");
        strGripper = isLessThanTwoGrippers ? "" : strGripper;
        String strType = String.format("%s", isTypeStop ? "Stop" : "Fast Stop");
        return String.format("%s%s", strGripper, strType);
    }

    public boolean isDefined() {
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        UUID uuid = programContribution.getUUID();
        String[] script = ReadScript.readScriptFile("/com/norlemex/egk/scripts/egk_stop_program_node.script");
        for (String line : script) {
            line = line.replace("{uid}", String.valueOf(uuid.hashCode()));
            line = line.replace("{gripperIndex}", String.valueOf(programContribution.getGripperIndex()));
            line = line.replace("{isWaitForComplete}", String.valueOf(getWaitUntilComplete() == CheckBoxStatus.CHECKED));
            line = line.replace("{isBrake}", String.valueOf(isBrakeChecked()));
            line = line.replace("{isFastStop}", String.valueOf(isFastStopSelected()));
            writer.appendLine(line);
        }
    }

    @Override
    public void execute() throws Exception {
        // When fast stop is chosen the format string has no %b, so the brake argument is ignored
        // and only "executing: fastStop()" is printed.
        System.out.println(String.format(isFastStopSelected() ? "executing: fastStop()" : "executing: stop( Brake: %b )", isBrakeChecked()));
        programContribution.getGripperSupplier().get().setBrakingEnabled(isBrakeChecked());
        if (isFastStopSelected()) {
            programContribution.getGripperSupplier().get().fastStop();
        } else {
            programContribution.getGripperSupplier().get().stop();
        }
    }

    private Gripper getGripper() {
        return programContribution.getGripperSelection();
    }

    /**
     * The model holds the enum's int value, and StopType.toStopType maps it back to the enum.
     */
    private StopType getStopType() {
        return StopType.toStopType(model.get(STOP_TYPE_KEY, DEFAULT_STOP_TYPE));
    }

    private CheckBoxStatus getBrake() {
        return CheckBoxStatus.toCheckBoxStatus(model.get(BRAKE_CHECKBOX_KEY, DEFAULT_BRAKE_CHECKBOX));
    }

    private CheckBoxStatus getWaitUntilComplete() {
        return CheckBoxStatus.toCheckBoxStatus(model.get(STOP_WAIT_UNTIL_COMPLETION_KEY, DEFAULT_STOP_WAIT_UNTIL_COMPLETION));
    }

    //**** Controller Methods *****///
    public void onRadioBtnGripperOneSelected() {
        programContribution.onRadioBtnGripperOneSelected();
    }

    public void onRadioBtnGripperTwoSelected() {
        programContribution.onRadioBtnGripperTwoSelected();
    }

    /**
     * Wrapping the write in recordChanges makes the checkbox change a single undoable step.
     */
    public void onCheckBoxBrakeChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(BRAKE_CHECKBOX_KEY, checked.getId()));
    }

    public void onCheckBoxWaitChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(STOP_WAIT_UNTIL_COMPLETION_KEY, checked.getId()));
    }

    public void onRadioBtnStopSelected() {
        updateView();
        undoRedoManager.recordChanges(() -> model.set(STOP_TYPE_KEY, StopType.STOP.getValue()));
    }

    public void onRadioBtnFastStopSelected() {
        updateView();
        undoRedoManager.recordChanges(() -> model.set(STOP_TYPE_KEY, StopType.FAST_STOP.getValue()));
    }

    /**
     * getTitle uses this count to decide whether to add the G1/G2 prefix.
     */
    public int getNumGrippers() {
        return programContribution.getInstallationNodeContribution().getGripperManager().size();
    }

    /**
     * The id of the shared gripper selection doubles as the index given to the gripper manager.
     */
    public int getSelectedGripperIndex() {
        return programContribution.getGripperSelection().getId();
    }

    /**
     * Any failure while fetching parameters, including the unchecked wrapper thrown after an
     * interrupt, falls back to the brake availability of ModuleType.DEFAULT.
     */
    public boolean isBrakeAvailable() {
        try {
            return getSelectedGripperParams().getModuleType().isBrakeAvailable();
        } catch (Exception ex) {
            return ModuleType.DEFAULT.isBrakeAvailable();
        }
    }

    /**
     * Blocks on the gripper manager's parameter future for the selected gripper. If the wait is
     * interrupted, the thread's interrupt flag is set again and the exception is rethrown
     * unchecked. If the future failed, a BksParametersException naming the gripper id is thrown.
     */
    public BksParameters getSelectedGripperParams() throws BksParametersException, RuntimeException {
        try {
            return programContribution.getInstallationNodeContribution().getGripperManager().getGripperParametersFuture(getSelectedGripperIndex()).get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        } catch (ExecutionException ex) {
            throw new BksParametersException(String.format("Failure Getting Gripper(%d) Parameters", getSelectedGripperIndex()));
        }
    }

    public boolean isBrakeChecked() {
        return getBrake().equals(CheckBoxStatus.CHECKED);
    }

    public boolean isFastStopSelected() {
        return getStopType() == StopType.FAST_STOP;
    }
}
