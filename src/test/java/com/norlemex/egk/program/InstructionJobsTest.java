/*
 * Runs each gripper instruction end to end through the program-node UI against one restored
 * installation with a simulated gripper. The fixture is built once for the class and closed after
 * it, while every test builds a fresh node through node(): it picks a command in the popup, types
 * values, clicks buttons, waits for the client or the simulated device to reach the expected
 * state, then checks the generated script line by line. The gripper is acknowledged before every
 * test, so each one starts from that state and not from an error left by an earlier test, such as
 * the fast stop.
 */
package com.norlemex.egk.program;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlemex.egk.HostFixture;
import com.norlemex.egk.Ui;
import com.norlemex.egk.communication.BksGripper;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext.NodeCreationType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gripper.SimulatedGripper;
import stubs.host.HostDataModel;
import stubs.host.HostKeypad;

/** J11-J15: each instruction on a program node, with one EGK 25 (brake, firmware 5.2) connected. */
class InstructionJobsTest {

    @TempDir
    static File dir;
    private static HostFixture fixture;
    /**
     * Set anew by each node() call, so field(), type() and the model checks only work after node()
     * has run in the same test.
     */
    private JPanel panel;
    private HostDataModel model;

    @BeforeAll
    static void restoreOneGripper() throws Exception {
        File saved = HostFixture.savedInstallation(dir, 11);
        fixture = new HostFixture(saved, 17);
        // Blocks for up to 10 s until the parameters for gripper 0 are loaded, since the tests
        // below assume they are known.
        Ui.waitUntil("the gripper's parameters", () -> fixture.installation().getGripperManager().getGripperParametersFuture(0).isDone(), 10000);
    }

    @AfterAll
    static void close() throws Exception {
        fixture.close();
    }

    @BeforeEach
    void readyGripper() throws Exception {
        gripper().acknowledge();
    }

    /**
     * The plug-in's client for gripper 0; device() is the simulated device behind it, also index
     * 0.
     */
    private static BksGripper gripper() {
        return fixture.installation().getGripper(0);
    }

    private static SimulatedGripper device() {
        return fixture.gripper(0);
    }

    /** A node inserted by the user, with the command chosen in its popup. */
    private ProgramNodeContribution node(String command) throws Exception {
        // The order matters: the panel and model must exist before the node is created on them,
        // and the view must be open before the command popup can be found and clicked.
        panel = new JPanel();
        model = new HostDataModel();
        ProgramNodeContribution node = Ui.onEdt(() -> fixture.host.createProgramNode(panel, NodeCreationType.NEW, model));
        fixture.show(panel);
        Ui.run(node::openView);
        // The popup carries this title whichever command is chosen.
        Ui.click(Ui.button(Ui.window("Stop and Brake/GPE Test", 5000), command));
        return node;
    }

    private JTextField field(int index) {
        try {
            // Only fields that are showing count, so an index refers to the visible fields, and
            // the same index can point to a different field when an option hides or shows one.
            return Ui.onEdt(() -> Ui.all(panel, JTextField.class, JTextField::isShowing)).get(index);
        } catch (Exception e) {
            // The checked exception is wrapped so field() can be called inside a wait lambda, as
            // in the soft-grip test.
            throw new RuntimeException(e);
        }
    }

    private void type(int index, String value) throws Exception {
        JTextField textField = field(index);
        // The value is queued before the press, so the keypad that the press brings up has it
        // ready.
        HostKeypad.typeNext(value);
        Ui.press(textField);
    }

    private static List<String> script(ProgramNodeContribution node) {
        List<String> lines = new ArrayList<>();
        // The list's add method serves as the ScriptWriter, so the lines are collected in the
        // order the node emits them.
        node.generateScript(lines::add);
        String all = String.join("\n", lines);
        // The joined script must contain no "{", and the whole script is given as the failure
        // message.
        assertFalse(all.contains("{"), all);
        return lines;
    }

    private static boolean hasLine(List<String> script, String line) {
        // Lines are trimmed before comparing, so a line indented under an if block still matches.
        return script.stream().anyMatch(l -> l.trim().equals(line));
    }

    @Test
    void gripAtPositionFromItsOptionsAndButton() throws Exception {
        ProgramNodeContribution node = node("Grip");
        type(0, "12.5");
        Ui.click(Ui.button(panel, "Soft Grip"));
        // The speed field, index 2, is enabled only after Soft Grip is chosen, so typing into it
        // has to wait.
        Ui.waitUntil("the speed field for a soft grip", () -> field(2).isEnabled(), 5000);
        type(2, "20");
        Ui.click(Ui.button(panel, "Set Brake/GPE"));
        assertEquals("Grip: OD, 12.5mm", node.getTitle());
        assertTrue(node.isDefined());
        assertEquals(12.5f, model.get("GripPosition", 0f));

        Ui.click(Ui.button(panel, "Grip"));
        // Read errors count as not gripped yet, so the loop keeps polling until the 5 s limit
        // instead of failing on the first failed read.
        Ui.waitUntil("the workpiece gripped", () -> {
            try {
                return gripper().getWorkpieceGripped();
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        assertEquals(10.6f, device().getPosition(), 0.01f);
        assertFalse(gripper().getBrakingEnabled());

        List<String> script = script(node);
        assertTrue(hasLine(script, "egk_rpc.setBrakingEnabled(0, \"false\" == \"true\")"), script.toString());
        // Arguments are written with two decimals: the typed 12.5 and 20 appear as 12.50 and
        // 20.00.
        assertTrue(hasLine(script, "egk_rpc.grip(0, \"true\" == \"true\", 12.50, 1.00, 20.00)"), script.toString());
        assertTrue(hasLine(script, "egk_wait(0, \"true\" == \"true\")"), script.toString());

        Ui.click(Ui.button(panel, "Grip Workpiece of Unknown Size"));
        assertEquals("Basic Grip: OD", node.getTitle());
        assertTrue(hasLine(script(node), "if \"true\" == \"true\":"));
    }

    @Test
    void releaseOpensByTheReleaseDistance() throws Exception {
        // The workpiece is gripped first, and the gripper waits for completion, so that Release
        // has something to open from.
        gripper().simpleGrip(true, 1.0f, 50f);
        gripper().waitForComplete(5000);
        ProgramNodeContribution node = node("Release");
        assertTrue(node.isDefined());
        Ui.click(Ui.button(panel, "Release"));
        Ui.waitUntil("the release", () -> Ui.holds(gripper()::getPositionReached), 5000);
        assertEquals(15.6f, device().getPosition(), 0.01f);
        List<String> script = script(node);
        assertTrue(hasLine(script, "egk_rpc.release(0)"), script.toString());
        assertTrue(hasLine(script, "egk_rpc.setBrakingEnabled(0, \"true\" == \"true\")"), script.toString());
    }

    @Test
    void positionMovesToTheAbsolutePositionAtItsSpeed() throws Exception {
        ProgramNodeContribution node = node("Position");
        Ui.click(Ui.button(panel, "Absolute"));
        type(0, "20");
        // Field 0 takes the position and field 1 the speed, and they appear in that order in the
        // absolute call below.
        type(1, "15");
        assertEquals("Absolute:20.0mm", node.getTitle());
        Ui.click(Ui.button(panel, "Execute"));
        Ui.waitUntil("the move", () -> device().getPosition() == 20f, 5000);
        List<String> script = script(node);
        assertTrue(hasLine(script, "if \"true\" == \"true\":"), script.toString());
        assertTrue(hasLine(script, "egk_rpc.absolute(0, 20.00, 15.00)"), script.toString());
    }

    @Test
    void stopOffersTheBrakeTestAndFastStopsTheGripper() throws Exception {
        ProgramNodeContribution node = node("Stop and Brake/GPE Test");
        assertTrue(Ui.button(panel, "Brake/GPE Test").isEnabled());
        Ui.click(Ui.button(panel, "Fast Stop"));
        assertEquals("Fast Stop", node.getTitle());
        Ui.click(Ui.button(panel, "Execute"));
        // Passes once the gripper reports error code 0xD9 after the fast stop.
        Ui.waitUntil("the fast stop error", () -> Ui.holds(() -> gripper().getError() == 0xD9), 5000);
        List<String> script = script(node);
        assertTrue(hasLine(script, "if \"true\" == \"true\":"), script.toString());
        assertTrue(hasLine(script, "egk_rpc.fastStop(0)"), script.toString());
    }

    @Test
    void acknowledgeSendsTheAcknowledgeCommand() throws Exception {
        gripper().stop();
        // The toggle is read before the command is sent; the wait below passes once it flips,
        // showing that the gripper took the acknowledge.
        boolean toggle = gripper().getCommandReceivedToggle();
        ProgramNodeContribution node = node("Acknowledge");
        assertEquals("Acknowledge", node.getTitle());
        Ui.click(Ui.button(panel, "Execute"));
        Ui.waitUntil("the command taken", () -> Ui.holds(() -> gripper().getCommandReceivedToggle() != toggle), 5000);
        assertTrue(gripper().getReady() && gripper().getSuccess());
        assertTrue(hasLine(script(node), "egk_rpc.acknowledge(0)"));
    }
}
