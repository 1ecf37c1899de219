package com.norlemex.egk.program.node.position;

import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.BksParametersException;
import com.norlemex.egk.communication.ModuleType;
import com.norlemex.egk.installation.Gripper;
import com.norlemex.egk.installation.GripperDirection;
import com.norlemex.egk.program.CheckBoxStatus;
import com.norlemex.egk.program.EgkProgramNodeContribution;
import com.norlemex.egk.program.node.NodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

/**
 * Program node that moves the selected gripper to a position, either absolute or relative in an
 * outer or inner direction. Every setting lives in the DataModel under the keys below, so a
 * missing key falls back to its default.
 */
public class PositionNodeContribution implements NodeContribution {

    private EgkProgramNodeContribution programContribution;

    // The View - visual component for the elements

    private PositionNodeCard positionNodeCard;

    private DataModel model;

    private UndoRedoManager undoRedoManager;

    private static final String POSITION_DIRECTION_KEY = "PositioningDirection";

    private static final int DEFAULT_POSITION_DIRECTION = GripperDirection.OUTER.getId();

    private static final String POSITION_WAIT_UNTIL_COMPLETION_KEY = "PositioningWaitUntilComplete";

    private static final int DEFAULT_POSITION_WAIT_UNTIL_COMPLETION = CheckBoxStatus.CHECKED.getId();

    /**
     * The stored key name is spelled "BreakCheckBox"; renaming it would make nodes saved earlier
     * lose their brake setting and read the default.
     */
    private static final String BRAKE_KEY = "BreakCheckBox";

    // Set default values for brake check box
    private static final boolean DEFAULT_BRAKE = true;

    private static final String POSITION_TYPE_KEY = "PositioningType";

    /**
     * Stored as the enum's int value; toPositionType maps any unknown int back to RELATIVE.
     */
    private static final int DEFAULT_POSITION_TYPE = PositionType.RELATIVE.getValue();

    private static final String POSITION_POSITION_KEY = "PositioningPosition";

    // Set default values for position input field
    private static final float DEFAULT_POSITION_POSITION = 1.0f;

    private static final String POSITION_SPEED_KEY = "PositioningSpeed";

    // Set default values for speed input field
    private static final float DEFAULT_POSITION_SPEED = 10.0f;

    public PositionNodeContribution(EgkProgramNodeContribution egkProgramNodeContribution,
                                    ProgramAPIProvider apiProvider,
                                    PositionNodeCard positionNodeCard,
                                    DataModel model,
                                    CreationContext context
    ) {
        this.programContribution = egkProgramNodeContribution;
        this.positionNodeCard = positionNodeCard;
        this.model = model;
        // Model edits from the UI handlers go through this manager so each one can be undone.
        undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
    }

    @Override
    public void openView() {
        // update the radio button selection when the view opens to reflect the selected gripper.

        positionNodeCard.setSelectedGripper(programContribution.getGripperSelection());

        // Direction
        positionNodeCard.setSelectedDirection(getDirection());

        // Position Type
        positionNodeCard.setSelectedPositionType(getPositionType());

        // Flags
        positionNodeCard.setWaitUntilComplete(getWaitUntilComplete());

        // Position
        positionNodeCard.setPosition(getPosition());

        // Speed
        positionNodeCard.setSpeed(getSpeed());

        /* Initialize the view after all data has been set */
        SwingUtilities.invokeLater(() ->
                {
                    // Deferred to the Swing event thread so the card is built only after every
                    // setter above has applied the stored values.
                    positionNodeCard.initializeView(this);
                }
        );
    }

    @Override
    public void closeView() {
        // nothing to clean up
    }

    @Override
    public String getTitle() {

        // Conditions to assist in formatting the title
        boolean isLessThanTwoGrippers = getNumGrippers() < 2;
        // Any selection other than Gripper.ONE is labelled "(G2)" in the title.
        boolean isGripperOne = programContribution.getGripperSelection() == Gripper.ONE;
        boolean isRelative = getPositionType() == PositionType.RELATIVE;
        boolean isDirectionOuter = getDirection() == GripperDirection.OUTER;

        // Position, shown with one decimal place
        float position = getPosition();

        // Format strings
        String strGripper = String.format("%s ", isGripperOne ? "(G1)" : "(G2)");
        String strType = String.format("%s", isRelative ? "Relative" : "Absolute");
        String strDirection = String.format(" %s, ", isDirectionOuter ? "OD" : "ID");
        // With position 18.04 this gives "18.0mm"; the generated script uses two decimals instead.
        String strPosition = String.format("%.1fmm", position);

        // Titles: Examples
        // "(G1) Absolute: 18.0mm"
        // "(G2) Relative: OD, 18.0mm"
        // "Relative: ID, 18.0mm" -- The gripper prefix is omitted if getNumGrippers() < 2

        return String.format("%s%s:%s%s", (isLessThanTwoGrippers) ? "" : strGripper, strType,
                (isRelative) ? strDirection : " ", strPosition);

    }

    @Override
    public boolean isDefined() {
        // setting custom default values for each of the data inputs, so return true
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // The hash of this UUID fills {uid}, so distinct nodes get distinct names in the script
        // text unless their hashes collide.
        UUID uuid = programContribution.getUUID();

        /* Get the script template */
        String[] p_script = ReadScript.readScriptFile("/com/norlemex/egk/scripts/egk_position_program_node.script");

        /* For each line of the template, replace placeholders with the custom code */
        for (String line : p_script) {
            // Every placeholder is replaced on every line; a template line without placeholders
            // passes through unchanged.
            line = line.replace("{uid}", String.valueOf(uuid.hashCode()));
            line = line.replace("{gripperIndex}", String.valueOf(programContribution.getGripperIndex()));
            // Relative is the fallback, so {isAbsolute} is "true" only for an explicit ABSOLUTE.
            line = line.replace("{isAbsolute}", String.valueOf(getPositionType() == PositionType.ABSOLUTE));
            line = line.replace("{isDirectionOuter}", String.valueOf(getDirection() == GripperDirection.OUTER));
            line = line.replace("{isWaitForComplete}", String.valueOf(isWaitForCompleteChecked()));
            line = line.replace("{isBrake}", String.valueOf(isBrakeChecked()));
            // Uses Locale.ROOT, so the script always gets a decimal point, e.g. "1.00".
            line = line.replace("{position}", String.format(Locale.ROOT, "%.2f", getPosition()));
            line = line.replace("{speed}", String.format(Locale.ROOT, "%.2f", getSpeed()));
            /* Write line to program */
            writer.appendLine(line);
        }
    }

    /**
     * Drives the gripper directly, outside a running robot program. The brake setting is applied
     * first so it takes effect for the move that follows.
     */
    @Override
    public void execute() throws Exception {

        ((BksGripper) programContribution.getGripperSupplier().get()).setBrakingEnabled(isBrakeChecked());

        float position = getPosition();
        float speed = getSpeed();

        // Absolute moves ignore the direction setting.
        if (getPositionType() == PositionType.ABSOLUTE) {
            System.out.println(String.format("absolute(position: %.1f, speed: %.1f)", position, speed));
            ((BksGripper) programContribution.getGripperSupplier().get()).absolute(position, speed);
            return;
        }

        // A relative move toward the inside is sent as a negative distance, for example 5.0
        // becomes -5.0.
        if (getDirection() == GripperDirection.INNER)
            position *= -1;

        System.out.println(String.format("relative(position: %.1f, speed: %.1f)", position, speed));
        ((BksGripper) programContribution.getGripperSupplier().get()).relative(position, speed);

    }

    public GripperDirection getDirection() {
        return GripperDirection.toGripDirection(
                model.get(POSITION_DIRECTION_KEY, DEFAULT_POSITION_DIRECTION)
        );
    }

    /**
     * Read from the model on every call, so the value always reflects the latest undoable edit.
     */
    private CheckBoxStatus getWaitUntilComplete() {
        return CheckBoxStatus.toCheckBoxStatus(
                model.get(POSITION_WAIT_UNTIL_COMPLETION_KEY, DEFAULT_POSITION_WAIT_UNTIL_COMPLETION)
        );
    }

    private boolean getBrake() {
        return model.get(BRAKE_KEY, DEFAULT_BRAKE);
    }

    private PositionType getPositionType() {
        return PositionType.toPositionType(
                model.get(POSITION_TYPE_KEY, DEFAULT_POSITION_TYPE)
        );
    }

    private float getPosition() {
        return model.get(POSITION_POSITION_KEY, DEFAULT_POSITION_POSITION);
    }

    private float getSpeed() {
        return model.get(POSITION_SPEED_KEY, DEFAULT_POSITION_SPEED);
    }

    public void onRadioBtnGripperOneSelected() {
        programContribution.onRadioBtnGripperOneSelected();
    }

    public void onRadioBtnGripperTwoSelected() {
        programContribution.onRadioBtnGripperTwoSelected();
    }

    /**
     * Direction is stored as the GripperDirection id and only matters for relative moves.
     */
    public void onToggleButtonOuterSelected() {
        undoRedoManager.recordChanges(() -> model.set(POSITION_DIRECTION_KEY, GripperDirection.OUTER.getId()));
    }

    public void onToggleButtonInnerSelected() {
        undoRedoManager.recordChanges(() -> model.set(POSITION_DIRECTION_KEY, GripperDirection.INNER.getId()));
    }


    /**
     * Stores the status id and not a boolean; isWaitForCompleteChecked compares it against
     * CHECKED.
     */
    public void onCheckBoxWaitChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(POSITION_WAIT_UNTIL_COMPLETION_KEY, checked.getId()));
    }


    public void onRadioBtnRelativeSelected() {
        undoRedoManager.recordChanges(() -> model.set(POSITION_TYPE_KEY, PositionType.RELATIVE.getValue()));
    }

    public void onRadioBtnAbsoluteSelected() {
        undoRedoManager.recordChanges(() -> model.set(POSITION_TYPE_KEY, PositionType.ABSOLUTE.getValue()));
    }


    /**
     * No range check is made here; the value is stored as given.
     */
    public void onPositionChanged(float position) {
        undoRedoManager.recordChanges(() -> model.set(POSITION_POSITION_KEY, position));
    }


    public void onSpeedChanged(float speed) {
        undoRedoManager.recordChanges(() -> model.set(POSITION_SPEED_KEY, speed));
    }

    public void onBrakeChange(boolean brake) {
        undoRedoManager.recordChanges(() -> model.set(BRAKE_KEY, brake));
    }

    /*
    Check Box Checked/Not Checked
     */

    public boolean isWaitForCompleteChecked() {
        CheckBoxStatus cbs = getWaitUntilComplete();
        return cbs.equals(CheckBoxStatus.CHECKED);
    }

    /**
     * Any failure while reading the parameters, including an interruption, falls back to the
     * DEFAULT module type's answer, so this call never throws.
     */
    public boolean isBrakeAvailable() {
        try {
            return getSelectedGripperParams().getModuleType().isBrakeAvailable();
        } catch (Exception ignore) {
            return ModuleType.DEFAULT.isBrakeAvailable();
        }
    }

    public boolean isBrakeChecked() {
        return getBrake();
    }

    /*
    Retrieves the gripper information related to the installation.
     */

    public int getNumGrippers() {
        // Counts the grippers in the installation; a count below 2 drops the gripper prefix from
        // the title.
        return programContribution.getInstallationNodeContribution().getGripperManager().size();
    }

    public Gripper getGripperSelection() {
        return programContribution.getGripperSelection();
    }

    public int getSelectedGripperIndex() {
        // Uses the Gripper id as the manager's index, so both must use the same numbering.
        return getGripperSelection().getId();
    }

    /**
     * Retrieves the BKS parameters associated with the selected gripper, as provided by the gripper manager
     * of the installation. Note that this will block while waiting for the parameters to be available.
     *
     * @return The parameters associated to the selected gripper.
     * @throws BksParametersException Thrown if the parameters could not be successfully retrieved.
     * @throws RuntimeException       Thrown if waiting for the execution of the call is interrupted.
     */

    public BksParameters getSelectedGripperParams() throws BksParametersException, RuntimeException {
        // Blocks until the future completes.
        try {
            return programContribution.getInstallationNodeContribution().getGripperManager()
                    .getGripperParametersFuture(getSelectedGripperIndex()).get();
        } catch (InterruptedException ie) {
            // thread has been interrupted, we can't reasonably continue.
            Thread.currentThread().interrupt();
            throw new RuntimeException(ie);
        } catch (ExecutionException ee) {
            // The cause of the failed future is not chained onto the new exception.
            throw new BksParametersException(String.format("Failure Getting Gripper(%d) Parameters", getSelectedGripperIndex()));
        }
    }

}
