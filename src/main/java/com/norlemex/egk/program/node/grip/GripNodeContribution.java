/*
 * Grip node logic backed by the node's DataModel. Each getter reads a key with a default, and each
 * setter writes through the undo/redo manager. The stored values feed three paths: the tree title,
 * the grip script template with its placeholders filled in, and direct execution on the supplied
 * gripper. Gripper parameters, fetched by blocking on the gripper manager's future for the
 * selected index, decide which modes and the brake are offered, and supply the release distance
 * and the speed line. Force is stored as an integer percent and divided by 100 before it reaches
 * the script or the gripper.
 */
package com.norlemex.egk.program.node.grip;

import com.norlemex.egk.common.ReadScript;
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
 * Top level class for the GripNodeContribution.
 * This class executes Grip command and calculates the speed based on the
 * force provided.
 */
public class GripNodeContribution implements NodeContribution {

    private GripNodeCard gripNodeCard;
    /**
     * Persisted per node; a key never written returns the default constant paired with it below.
     */
    private DataModel model;
    /**
     * Every change goes through recordChanges, so each UI edit becomes one undoable step.
     */
    private UndoRedoManager undoRedoManager;
    private EgkProgramNodeContribution programContribution;

    private static final String GRIP_DIRECTION_KEY = "GripDirection";
    /**
     * Enums are stored by their integer id and converted back when read.
     */
    private static final int DEFAULT_GRIP_DIRECTION = GripperDirection.OUTER.getId();

    private static final String GRIP_SIMPLE_CHECKBOX_KEY = "GripSimpleCheckBox";
    private static final int DEFAULT_GRIP_SIMPLE_CHECKBOX = CheckBoxStatus.UNCHECKED.getId();

    /**
     * The stored key string is what saved programs contain; renaming it would make existing nodes
     * read the default instead.
     */
    private static final String BRAKE_KEY = "BreakCheckBox";
    private static final int DEFAULT_BRAKE = CheckBoxStatus.CHECKED.getId();

    private static final String SOFT_GRIP_KEY = "SoftGripCheckBox";
    private static final int DEFAULT_SOFT_GRIP = CheckBoxStatus.UNCHECKED.getId();

    private static final String GRIP_POSITION_KEY = "GripPosition";
    private static final float DEFAULT_GRIP_POSITION = 1f;

    private static final String GRIP_FORCE_KEY = "GripForce";
    /**
     * Percent of full force: the default 100 becomes 1.00 in script and in execute.
     */
    private static final int DEFAULT_GRIP_FORCE = 100;

    private static final String GRIP_SPEED_KEY = "GripSpeed";
    private static final float DEFAULT_GRIP_SPEED = 0.f;

    private static final String GRIP_WAIT_UNTIL_COMPLETION_KEY = "GripWaitUntilComplete";
    private static final int DEFAULT_GRIP_WAIT_UNTIL_COMPLETION = CheckBoxStatus.CHECKED.getId();

    public GripNodeContribution(EgkProgramNodeContribution egkProgramNodeContribution, ProgramAPIProvider apiProvider,
            GripNodeCard gripNodeCard, DataModel model, CreationContext context) {
        this.programContribution = egkProgramNodeContribution;
        this.gripNodeCard = gripNodeCard;
        this.model = model;
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
    }

    @Override
    public void openView() {
        // Plain values are pushed first; the card's dependent controls are then refreshed on the
        // Swing thread.
        gripNodeCard.setPosition(getGripPosition());
        gripNodeCard.setForce(getGripForce());
        gripNodeCard.setSpeed(getGripSpeed());
        SwingUtilities.invokeLater(() -> gripNodeCard.updateGripCard(this));
    }

    @Override
    public void closeView() {

    }

    @Override
    public String getTitle() {

        // Example: two grippers, gripper one, normal grip, outer direction, position 12.34 gives
        // "(G1) Grip: OD, 12.3mm". A basic grip with inner direction and one gripper gives "Basic
        // Grip: ID", because basic grip drops the position.
        boolean isLessThanTwoGrippers = getNumGrippers() < 2;
        boolean isBasicGrip = getSimpleGripStatus() == CheckBoxStatus.CHECKED;
        boolean isGripperOne = programContribution.getGripperSelection() == Gripper.ONE;
        boolean isDirectionOuter = getGripDirection() == GripperDirection.OUTER;
        float position = getGripPosition();

        String strGripper = String.format("(%s) ", isGripperOne ? "G1" : "G2");
        strGripper = isLessThanTwoGrippers ? "" : strGripper;
        String strType = String.format("%s", isBasicGrip ? "Basic Grip" : "Grip");
        String strDirection = String.format("%s", isDirectionOuter ? "OD" : "ID");
        // Uses the default locale, so the decimal separator may differ from the one in the script.
        String strPosition = String.format("%s", isBasicGrip ? "" : String.format(", %.1fmm", position));

        return String.format("%s%s: %s%s", strGripper, strType, strDirection, strPosition);
    }

    @Override
    public boolean isDefined() {
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {

        // The shared node's UUID hashCode fills {uid}; every other value is read from this node's
        // model each time a line is processed.
        UUID uuid = programContribution.getUUID();

        // read EGK script file.
        String[] script = ReadScript.readScriptFile("/com/norlemex/egk/scripts/egk_grip_program_node.script");

        // replace values
        for (String line : script) {
            line = line.replace(
                    "{uid}",
                    String.valueOf(uuid.hashCode()));
            line = line.replace(
                    "{gripperIndex}",
                    String.valueOf(programContribution.getGripperIndex()));
            // Booleans are written as the literals true and false.
            line = line.replace("{isDirectionOuter}",
                    String.valueOf(getGripDirection() == GripperDirection.OUTER));
            line = line.replace("{isWaitForComplete}",
                    String.valueOf(getWaitUntilComplete() == CheckBoxStatus.CHECKED));
            line = line.replace("{isSimpleGrip}",
                    String.valueOf(getSimpleGripStatus() == CheckBoxStatus.CHECKED));
            line = line.replace("{isBrake}",
                    String.valueOf(isBrakeChecked()));
            // Numbers are formatted with Locale.ROOT, so the script always gets a decimal point.
            line = line.replace("{position}", String.format(Locale.ROOT, "%.2f", getGripPosition()));
            // Example: a stored force of 75 becomes "0.75".
            line = line.replace("{force}", String.format(Locale.ROOT, "%.2f", ((float) getGripForce() / 100)));
            line = line.replace("{speed}", String.format(Locale.ROOT, "%.2f", getGripSpeed()));

            writer.appendLine(line);
        }
    }

    @Override
    public void execute() throws Exception {
        // The brake setting is applied before either grip call, so it holds for that motion.
        programContribution.getGripperSupplier().get().setBrakingEnabled(isBrakeChecked());
        boolean isDirectionOuter = getGripDirection() == GripperDirection.OUTER;
        // A simple grip takes no position; otherwise the stored position is passed along with
        // force and speed.
        if (getSimpleGripStatus() == CheckBoxStatus.CHECKED) {
            System.out.println(
                    String.format("simpleGrip(isDirectionOuter: %b, gripForce: %f, gripSpeed: %f", isDirectionOuter,
                            (float) getGripForce() / 100.0f, getGripSpeed()));
            programContribution.getGripperSupplier().get()
                    .simpleGrip(isDirectionOuter, (float) getGripForce() / 100.0f, getGripSpeed());
        } else {
            System.out.println(
                    String.format("grip(isDirectionOuter: %b, gripPosition: %f, gripForce: %f, gripSpeed: %f",
                            isDirectionOuter, getGripPosition(), (float) getGripForce() / 100.0f, getGripSpeed()));
            programContribution.getGripperSupplier().get()
                    .grip(isDirectionOuter, getGripPosition(), (float) getGripForce() / 100.0f, getGripSpeed());
        }
    }

    public void releaseExecute() throws Exception {
        boolean isDirectionOuter = getGripDirection() == GripperDirection.OUTER;
        float speed = getGripSpeed();
        // Throws BksParametersException if the parameters cannot be fetched, and then nothing
        // moves.
        float distance = getCurrentSelectedGripperParams().getWorkpieceReleaseDelta();
        // Outer grips move by the positive release delta and inner grips by its negation. Example:
        // a delta of 2.0 becomes -2.0 for an inner grip.
        distance = isDirectionOuter ? distance : distance * (-1);
        programContribution.getGripperSupplier().get().relative(distance, speed);
    }

    public Gripper getGripperSelection() {
        return programContribution.getGripperSelection();
    }

    private CheckBoxStatus getWaitUntilComplete() {
        return CheckBoxStatus.toCheckBoxStatus(model.get(GRIP_WAIT_UNTIL_COMPLETION_KEY, DEFAULT_GRIP_WAIT_UNTIL_COMPLETION));
    }

    private CheckBoxStatus getBrake() {
        return CheckBoxStatus.toCheckBoxStatus(model.get(BRAKE_KEY, DEFAULT_BRAKE));
    }

    public GripperDirection getGripDirection() {
        return GripperDirection.toGripDirection(model.get(GRIP_DIRECTION_KEY, DEFAULT_GRIP_DIRECTION));
    }

    CheckBoxStatus getSimpleGripStatus() {
        return CheckBoxStatus.toCheckBoxStatus(model.get(GRIP_SIMPLE_CHECKBOX_KEY, DEFAULT_GRIP_SIMPLE_CHECKBOX));
    }

    CheckBoxStatus getSoftGripStatus() {
        return CheckBoxStatus.toCheckBoxStatus(model.get(SOFT_GRIP_KEY, DEFAULT_SOFT_GRIP));
    }

    private float getGripPosition() {
        return model.get(GRIP_POSITION_KEY, DEFAULT_GRIP_POSITION);
    }

    public int getGripForce() {
        return model.get(GRIP_FORCE_KEY, DEFAULT_GRIP_FORCE);
    }

    private float getGripSpeed() {
        return model.get(GRIP_SPEED_KEY, DEFAULT_GRIP_SPEED);
    }

    public void onToggleButtonOuterSelected() {
        // Each handler writes one key; getTitle and generateScript read the new value the next
        // time they run.
        undoRedoManager.recordChanges(() -> model.set(GRIP_DIRECTION_KEY, GripperDirection.OUTER.getId()));
    }

    public void onToggleButtonInnerSelected() {
        undoRedoManager.recordChanges(() -> model.set(GRIP_DIRECTION_KEY, GripperDirection.INNER.getId()));
    }

    public void onCheckBoxSimpleChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_SIMPLE_CHECKBOX_KEY, checked.getId()));
    }

    public void onCheckBoxWaitChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_WAIT_UNTIL_COMPLETION_KEY, checked.getId()));
    }

    public void onCheckBoxBrakeChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(BRAKE_KEY, checked.getId()));
    }

    public void onCheckBoxSoftChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(SOFT_GRIP_KEY, checked.getId()));
    }

    public void onPositionChanged(float position) {

        // No range check is made here; the value is stored exactly as the card passes it.
        undoRedoManager.recordChanges(() -> model.set(GRIP_POSITION_KEY, position));
    }

    public void onForceChanged(int force) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_FORCE_KEY, force));
    }

    public void onSpeedChanged(float speed) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_SPEED_KEY, speed));
    }

    public void onRadioBtnGripperOneSelected() {
        programContribution.onRadioBtnGripperOneSelected();
    }

    public void onRadioBtnGripperTwoSelected() {
        programContribution.onRadioBtnGripperTwoSelected();
    }

    public int getNumGrippers() {
        // Size of the installation's gripper manager; below two, titles omit the gripper tag.
        return programContribution.getInstallationNodeContribution().getGripperManager().size();
    }

    public boolean isStrongModeSupported() {
        // Any failure, including a parameter fetch failure, falls back to the default module
        // type's answer, so the UI can still be built without gripper data.
        try {
            ModuleType moduleType = getCurrentSelectedGripperParams().getModuleType();
            return moduleType.isStrongModeSupported();
        } catch (Exception e) {
            return ModuleType.DEFAULT.isStrongModeSupported();
        }
    }

    public boolean isSoftModeSupported() {
        try {
            ModuleType moduleType = getCurrentSelectedGripperParams().getModuleType();
            return moduleType.isSoftModeSupported();
        } catch (Exception e) {
            return ModuleType.DEFAULT.isSoftModeSupported();
        }
    }

    public boolean isBrakeAvailable() {
        try {
            return getCurrentSelectedGripperParams().getModuleType().isBrakeAvailable();
        } catch (Exception e) {
            return ModuleType.DEFAULT.isBrakeAvailable();
        }
    }

    /**
     * Blocks the calling thread until the selected gripper's parameters future completes.
     */
    public BksParameters getCurrentSelectedGripperParams() throws BksParametersException, RuntimeException {
        try {
            return programContribution.getInstallationNodeContribution().getGripperManager()
                    .getGripperParametersFuture(getSelectedGripperIndex()).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so code further up can still see the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            // The message names the gripper index, computed again from the current selection.
            throw new BksParametersException(
                    String.format("Failure Getting Gripper(%d) Parameters", getSelectedGripperIndex()));
        }
    }

    public int getSelectedGripperIndex() {
        // The selected gripper's id is used directly as the gripper manager's index.
        return getGripperSelection().getId();
    }

    public boolean isSimpleGripChecked() {
        return getSimpleGripStatus().equals(CheckBoxStatus.CHECKED);
    }

    public boolean isWaitUntilCompleteChecked() {
        return getWaitUntilComplete().equals(CheckBoxStatus.CHECKED);
    }

    public boolean isBrakeChecked() {
        // Used by both generateScript and execute, so the script and direct runs apply the same
        // brake setting.
        return getBrake().equals(CheckBoxStatus.CHECKED);
    }

    public boolean isSoftModeChecked() {
        return getSoftGripStatus().equals(CheckBoxStatus.CHECKED);
    }

    /**
     * Calculates the speed of the gripper based on the force using a linear
     * extrapolation.
     * <p>
     * Gets the current selected gripper parameters and calculates the speed based
     * on the force provided. The speed is calculated using a linear extrapolation
     * between the minimum and maximum values provided by the gripper parameters.
     *
     * @param force The force to be applied to the gripper. The line is fitted
     *              between 0.5 and 1.0.
     *
     * @return The calculated speed of the gripper based on the provided force.
     *
     * @throws Exception If an exception occurs during the retrieval or calculation
     *                   of the gripper speed.
     */
    public float calculateSpeed(float force) throws Exception {
        // Gets the current selected gripper parameters
        BksParameters params = getCurrentSelectedGripperParams();

        // Minimum and maximum values provided by the gripper parameters
        float minS = params.getMinVelocity();
        // Speed at full force is the gripper's maximum grip velocity; speed at half force is its
        // minimum velocity.
        float maxS = params.getMaxGripVelocity();

        // Minimum and maximum values for the force between which we want to extrapolate
        float minF = 0.5f;
        float maxF = 1.0f;

        // Calculate the slope of the line (m)
        float m = (maxS - minS) / (maxF - minF);

        // Calculate the Y-intercept of the line (b)
        float b = minS - m * minF;

        // Calculate the speed based on the slope and Y-intercept
        return m * force + b;
    }
}
