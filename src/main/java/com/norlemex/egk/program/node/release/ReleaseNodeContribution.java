/*
 * Stores a release node's settings (direction, brake, wait flag and a per-gripper distance) in the
 * node's DataModel and turns them into gripper script or a direct motion. The card reads these
 * values through openView, and its event handlers write changes back through undo-recorded
 * setters. generateScript fills placeholders in a bundled script template from the same stored
 * values, while execute sends a relative move straight to the selected gripper. Gripper parameters
 * come from a future on the installation's gripper manager and are used for the default distance,
 * the script speed and the brake availability, each with a fixed fallback when fetching fails.
 */
package com.norlemex.egk.program.node.release;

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

public class ReleaseNodeContribution implements NodeContribution {

    private EgkProgramNodeContribution programContribution;
    private ReleaseNodeCard releaseNodeCard;
    private DataModel model;
    private UndoRedoManager undoRedoManager;

    /**
     * Set once, on the first openView, and recorded through the undo manager like any other
     * change.
     */
    private static final String RELOADED_RELEASE_KEY = "ReleaseReload";
    private static final boolean DEFAULT_RELOADED_RELEASE_VALUE = false;

    private static final String RELEASE_DIRECTION_KEY = "ReleaseDirection";
    private static final int DEFAULT_RELEASE_DIRECTION = GripperDirection.OUTER.getId();

    private static final String BRAKE_CHECKBOX_KEY = "ReleaseBrakeCheckBox";
    private static final int DEFAULT_BRAKE_CHECKBOX = CheckBoxStatus.CHECKED.getId();

    /**
     * Only a prefix: the stored key also carries the selected gripper's id, so each gripper keeps
     * its own distance.
     */
    private static final String RELEASE_DISTANCE_KEY = "ReleasePosition";
    private static final float DEFAULT_RELEASE_DISTANCE = 1f;

    private static final String RELEASE_WAIT_UNTIL_COMPLETION_KEY = "ReleaseWaitUntilComplete";
    private static final int DEFAULT_RELEASE_WAIT_UNTIL_COMPLETION = CheckBoxStatus.CHECKED.getId();

    public ReleaseNodeContribution(EgkProgramNodeContribution program, ProgramAPIProvider apiProvider, ReleaseNodeCard card, DataModel model, CreationContext context) {
        this.programContribution = program;
        this.releaseNodeCard = card;
        this.model = model;
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
    }

    /**
     * Pushes every stored value to the card before the deferred updateGripCard runs on the event
     * thread, so that update sees the card already holding the model's values.
     */
    public void openView(){
        releaseNodeCard.setSelectedGripper(programContribution.getGripperSelection());
        releaseNodeCard.setSelectedDirection(getReleaseDirection());
        releaseNodeCard.setBrakeCheckbox(getBrake());
        releaseNodeCard.setWaitUntilComplete(getWaitUntilComplete());
        releaseNodeCard.setDistance(getReleaseDistance());

        SwingUtilities.invokeLater(() -> releaseNodeCard.updateGripCard(this));

        if(!isNodeReloaded())
            setNodeReloaded(true);
    }

    public void closeView(){

    }

    /**
     * For example, with two grippers, gripper one, outer direction and 2.0 mm, this gives "(G1)
     * Release: OD, 2.0mm", and with fewer than two grippers the "(G1) " prefix is dropped.
     */
    public String getTitle() {
        boolean isLessThanTwoGrippers = getNumGrippers()<2;
        boolean isGripperOne = programContribution.getGripperSelection() == Gripper.ONE;
        boolean isDirectionOuter = getReleaseDirection() == GripperDirection.OUTER;
        float distance = getReleaseDistance();

        String strGripper = String.format("(%s) ", isGripperOne ? "G1" : "G2");
        strGripper = isLessThanTwoGrippers?"":strGripper;
        String strType = "Release";
        String strDirection = String.format("%s", isDirectionOuter ? "OD":"ID");

        String strDistance = String.format(", %.1fmm", distance);


        return String.format("%s%s: %s%s",strGripper, strType, strDirection, strDistance);
    }

    public boolean isDefined() {
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        UUID uuid = programContribution.getUUID();

        // Each template line is written out with all placeholders replaced. Locale.ROOT keeps a
        // decimal point in the numbers whatever the UI locale is, so 2.5 becomes "2.5" and not
        // "2,5".
        String[] script = ReadScript.readScriptFile("/com/norlemex/egk/scripts/egk_release_program_node.script");
        for (String line : script) {
            line = line.replace("{uid}", String.valueOf(uuid.hashCode()));
            line = line.replace("{gripperIndex}", String.valueOf(programContribution.getGripperIndex()));
            line = line.replace("{isDirectionOuter}", String.valueOf(getReleaseDirection() == GripperDirection.OUTER));
            line = line.replace("{isWaitForComplete}", String.valueOf(getWaitUntilComplete() == CheckBoxStatus.CHECKED));
            line = line.replace("{isBrake}", String.valueOf(isBrakeChecked()));
            line = line.replace("{distance}", String.format(Locale.ROOT, "%.1f", getReleaseDistance()));
            // If the gripper parameters can't be fetched, the script falls back to a speed of 30.0
            // rather than failing generation.
            try {
                line = line.replace("{speed}", String.format(Locale.ROOT, "%.1f", getSelectedGripperParams().getMaxVelocity()));
            }catch (Exception e){
                line = line.replace("{speed}", String.format(Locale.ROOT, "%.1f", 30f));
            }
            writer.appendLine(line);
        }
    }

    @Override
    public void execute() throws Exception{
        boolean isDirectionOuter = getReleaseDirection() == GripperDirection.OUTER;
        float distance= getReleaseDistance();

        // Inner release is expressed as a negative relative move, so 3.0 mm inner becomes
        // relative(-3.0).
        if(!isDirectionOuter)
            distance = -1f * distance;

        // The brake setting is applied before the move so that it holds for this motion.
        programContribution.getGripperSupplier().get().setBrakingEnabled(isBrakeChecked());
        // GUI text is release/grip, however this is a relative motion
        programContribution.getGripperSupplier().get().relative(distance);

        System.out.println(String.format("relative( isDirectionOuter: %b, distance: %.1f )", isDirectionOuter, distance));
    }

    private boolean isNodeReloaded(){
        return model.get(RELOADED_RELEASE_KEY, DEFAULT_RELOADED_RELEASE_VALUE);
    }

    private void setNodeReloaded(boolean reloaded) {
        undoRedoManager.recordChanges(() -> model.set(RELOADED_RELEASE_KEY, reloaded));
    }

    public Gripper getGripperSelection(){
        return programContribution.getGripperSelection();
    }
    public GripperDirection getReleaseDirection() {
        return GripperDirection.toGripDirection(model.get(RELEASE_DIRECTION_KEY, DEFAULT_RELEASE_DIRECTION));
    }

    private CheckBoxStatus getBrake() {
        return CheckBoxStatus.toCheckBoxStatus(model.get(BRAKE_CHECKBOX_KEY, DEFAULT_BRAKE_CHECKBOX));
    }

    private CheckBoxStatus getWaitUntilComplete() {
        return CheckBoxStatus.toCheckBoxStatus(model.get(RELEASE_WAIT_UNTIL_COMPLETION_KEY, DEFAULT_RELEASE_WAIT_UNTIL_COMPLETION));
    }

    /**
     * The key is the prefix plus the gripper id, so an id of 1 reads "ReleasePosition1". When
     * nothing is stored, the gripper's default distance is used.
     */
    private float getReleaseDistance(){
        return model.get(String.format("%s%d", RELEASE_DISTANCE_KEY, getSelectedGripperIndex()), getDefaultDistance());
    }

    /**
     * Uses the gripper's workpiece release delta, and keeps 1 mm when the parameters can't be
     * read.
     */
    private float getDefaultDistance() {
        float distance = DEFAULT_RELEASE_DISTANCE;
        try {
            BksParameters params = getSelectedGripperParams();
            distance = (float)params.getWorkpieceReleaseDelta();
        } catch (Exception ex) {
        }

        return distance;
    }

    public void onRadioBtnGripperOneSelected(){
        programContribution.onRadioBtnGripperOneSelected();
    }

    public void onRadioBtnGripperTwoSelected(){
        programContribution.onRadioBtnGripperTwoSelected();
    }

    public void onToggleButtonOuterSelected() {
        undoRedoManager.recordChanges(() -> model.set(RELEASE_DIRECTION_KEY, GripperDirection.OUTER.getId()));
    }

    public void onToggleButtonInnerSelected() {
        undoRedoManager.recordChanges(() -> model.set(RELEASE_DIRECTION_KEY, GripperDirection.INNER.getId()));
    }

    public void onCheckBoxBrakeChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(BRAKE_CHECKBOX_KEY, checked.getId()));
    }

    public void onCheckBoxWaitChange(CheckBoxStatus checked) {
        undoRedoManager.recordChanges(() -> model.set(RELEASE_WAIT_UNTIL_COMPLETION_KEY, checked.getId()));
    }

    /**
     * Writes under the key of the gripper selected at the time of the call, so switching grippers
     * later shows that gripper's own value.
     */
    public void onDistanceChanged(float distance){
        undoRedoManager.recordChanges(() -> model.set(String.format("%s%d", RELEASE_DISTANCE_KEY, getSelectedGripperIndex()), distance));
    }

    //region GripperParams
    public BksParameters getSelectedGripperParams() throws BksParametersException, RuntimeException {
        BksParameters parameters;

        try {
            parameters = programContribution.getInstallationNodeContribution().getGripperManager().
                    getGripperParametersFuture(getSelectedGripperIndex()).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new BksParametersException(String.format("Failure Getting Gripper(%d) Parameters", getSelectedGripperIndex()));
        }

        return parameters;
    }

    public int getSelectedGripperIndex(){
        return getGripperSelection().getId();
    }

    /**
     * When the parameters can't be read, falls back to whatever the default module type reports.
     */
    public boolean isBrakeAvailable() {
        boolean bool;

        try {
            bool = getSelectedGripperParams().getModuleType().isBrakeAvailable();
        } catch (Exception ex) {
            bool = ModuleType.DEFAULT.isBrakeAvailable();
        }

        return bool;
    }

    public boolean isBrakeChecked(){
        return getBrake().equals(CheckBoxStatus.CHECKED);
    }

    public boolean isWaitUntilCompleteChecked(){
        return getWaitUntilComplete().equals(CheckBoxStatus.CHECKED);
    }

    public int getNumGrippers(){
        return programContribution.getInstallationNodeContribution().getGripperManager().size();
    }
    //endregion
}
