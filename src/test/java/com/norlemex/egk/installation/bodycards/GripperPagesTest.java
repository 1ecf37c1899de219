/*
 * Exercises the Settings, Testing and dashboard pages, a program node and the toolbar against two
 * restored simulated grippers. A single fixture is built before all tests and waits for both
 * grippers' parameter futures. Each test then starts from the dashboard with gripper 1 selected,
 * its errors acknowledged and the gripper moved back to 26.5. Tests act through Swing components
 * and poll either the plugin's BksGripper for index 0 or the matching simulated device, so the
 * checks cover both sides of the link.
 */
package com.norlemex.egk.installation.bodycards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlemex.egk.HostFixture;
import com.norlemex.egk.Ui;
import com.norlemex.egk.communication.BksGripper;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext.NodeCreationType;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gripper.SimulatedGripper;
import stubs.host.HostDataModel;
import stubs.host.HostKeypad;

/** J5, J6, J9, J17: Settings, Testing, status bars and toolbar on two restored grippers (EGK 25, EGU 50). */
class GripperPagesTest {

    /**
     * Static, so the single fixture keeps its saved file for the whole class.
     */
    @TempDir
    static File dir;
    private static HostFixture fixture;

    @BeforeAll
    static void restoreTwoGrippers() throws Exception {
        File saved = HostFixture.savedInstallation(dir, 11,12);
        fixture = new HostFixture(saved, 17, 10);
        // The pages show the grippers' parameters, so both futures must be done, within 10 s,
        // before any test runs.
        Ui.waitUntil("the grippers' parameters", () -> fixture.installation().getGripperManager().getGripperParametersFuture(0).isDone()
                && fixture.installation().getGripperManager().getGripperParametersFuture(1).isDone(), 10000);
    }

    @AfterAll
    static void close() throws Exception {
        fixture.close();
    }

    @BeforeEach
    void gripperOneReady() throws Exception {
        fixture.show(fixture.installationPanel);
        Ui.click(Ui.button(fixture.installationPanel, "Dashboard"));
        fixture.installation().setSelectedGripper(0);
        gripper().acknowledge();
        gripper().absolute(26.5f, 100f);
        gripper().waitForComplete(5000);
    }

    /**
     * The plugin's own object for gripper 1, as opposed to device, the simulated hardware behind
     * it.
     */
    private static BksGripper gripper() {
        return fixture.installation().getGripper(0);
    }

    private static SimulatedGripper device() {
        return fixture.gripper(0);
    }

    /**
     * Exact match against every text in the container, unlike the prefix match used on the
     * installation jobs.
     */
    private static boolean shows(Container root, String text) {
        return Ui.holds(() -> Ui.texts(root).contains(text));
    }

    private static List<JTextField> fields(Container root) throws Exception {
        return Ui.onEdt(() -> Ui.all(root, JTextField.class, JTextField::isShowing));
    }

    private static JTextField field(Container root, String text) throws Exception {
        // Polls until a showing field holds exactly this text, then returns the first such field,
        // which also covers pages that fill their fields late.
        Ui.waitUntil("a field showing " + text, () -> Ui.holds(() -> fields(root).stream().anyMatch(f -> text.equals(f.getText()))), 5000);
        return fields(root).stream().filter(f -> text.equals(f.getText())).findFirst().get();
    }

    /** The status bit toggle beside its label in the showing status block. */
    private static JToggleButton bit(String label) throws Exception {
        // Each toggle sits directly before its label among the block's components, hence the i-1
        // lookup starting from i=1; the whole search runs on the event thread.
        return Ui.onEdt(() -> {
            StatusBlock block = Ui.all(fixture.installationPanel, StatusBlock.class, StatusBlock::isShowing).get(0);
            List<Component> parts = Arrays.asList(block.getComponents());
            for (int i = 1; i < parts.size(); i++) {
                if (parts.get(i) instanceof JLabel && label.equals(((JLabel) parts.get(i)).getText())) {
                    return (JToggleButton) parts.get(i - 1);
                }
            }
            throw new AssertionError("No status bit " + label);
        });
    }

    private static void openPage(String page) throws Exception {
        // A page button may still be disabled when a test begins, so it is polled for up to 5 s
        // before the click.
        Ui.waitUntil(page + " enabled", () -> Ui.holds(() -> Ui.button(fixture.installationPanel, page).isEnabled()), 5000);
        Ui.click(Ui.button(fixture.installationPanel, page));
    }

    @Test
    void settingsShowWriteAndReadBackTheGrippersParameters() throws Exception {
        openPage("Settings");
        JPanel page = fixture.installationPanel;
        field(page, "26.5");
        List<String> values = Ui.texts(page);
        assertTrue(values.containsAll(Arrays.asList("0.0", "26.5", "1.0", "5.0", "2.0")), values.toString());

        JTextField margin = field(page, "2.0");
        // typeNext queues what the stub keypad enters on the next press. 20 is refused with a
        // message and the margin keeps 2.0, while 3 is taken and shown back as 3.0.
        HostKeypad.typeNext("20");
        Ui.press(margin);
        assertNotNull(HostKeypad.lastMessage());
        assertEquals(2.0f, gripper().getGripPositionMargin());
        HostKeypad.typeNext("3");
        Ui.press(margin);
        field(page, "3.0");
        assertEquals(3.0f, gripper().getGripPositionMargin());

        // Switching grippers refills the page: 51.0 shows for gripper 2, and 26.5 returns with
        // gripper 1.
        Ui.click(Ui.button(page, "Gripper 2"));
        field(page, "51.0");
        Ui.click(Ui.button(page, "Gripper 1"));
        field(page, "26.5");

        // bit throws if a label has no toggle beside it, so the loop proves every listed status
        // bit is shown.
        for (String label : Arrays.asList("Ready for Operation", "Software Limit Reached", "Position Reached", "Command Receive Toggle",
                "Success", "Workpiece Pre Grip Started", "Workpiece Gripped", "Workpiece Lost", "No Workpiece Detected", "Brake Set",
                "Not Feasible", "Warning", "Error")) {
            bit(label);
        }
        // This grip leaves Wrong Workpiece set and Workpiece Gripped clear, while the gripper
        // stays ready for operation.
        gripper().grip(true, 20f, 1f, 50f);
        gripper().waitForComplete(5000);
        Ui.waitUntil("the wrong workpiece bit", () -> Ui.holds(() -> bit("Wrong Workpiece").isSelected()), 5000);
        assertTrue(!bit("Workpiece Gripped").isSelected() && bit("Ready for Operation").isSelected());
    }

    @Test
    void testingButtonsDriveTheGripper() throws Exception {
        openPage("Testing");
        JPanel page = fixture.installationPanel;
        Ui.click(Ui.button(page, "Outside Grip"));
        // Gripped is polled on the plugin side and the position then read from the device, so the
        // two views must agree.
        Ui.waitUntil("the workpiece gripped", () -> Ui.holds(gripper()::getWorkpieceGripped), 5000);
        assertEquals(10.6f, device().getPosition(), 0.01f);
        Ui.waitUntil("the gripped bit", () -> Ui.holds(() -> bit("Workpiece Gripped").isSelected()), 5000);
        Ui.click(Ui.button(page, "Release"));
        // Release is done once the device reaches 15.6 to within 0.01.
        Ui.waitUntil("the release", () -> Math.abs(device().getPosition() - 15.6f) < 0.01f, 5000);

        // The first two showing fields receive 20 and 10. With the first showing check box ticked,
        // the move to 20 must also end with the brake engaged within 2 s.
        List<JTextField> moveFields = fields(page);
        HostKeypad.typeNext("20");
        Ui.press(moveFields.get(0));
        HostKeypad.typeNext("10");
        Ui.press(moveFields.get(1));
        JCheckBox brake = Ui.onEdt(() -> Ui.all(page, JCheckBox.class, JCheckBox::isShowing).get(0));
        Ui.click(brake);
        Ui.click(Ui.button(page, "<html><center>Move<br>to<br>Position</center></html>"));
        Ui.waitUntil("the move to 20 mm", () -> device().getPosition() == 20f, 5000);
        Ui.waitUntil("the brake set", () -> Ui.holds(gripper()::getBrakeEngaged), 2000);
        Ui.click(brake);

        AbstractButton minus = Ui.button(page, "-");
        // Press and release are dispatched separately, since a click would release at once; the
        // jog lasts while the button is held.
        Ui.run(() -> minus.dispatchEvent(new java.awt.event.MouseEvent(minus, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
        Ui.waitUntil("the jog", () -> device().getPosition() < 19.5f, 5000);
        Ui.run(() -> minus.dispatchEvent(new java.awt.event.MouseEvent(minus, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
        // After the release the position is sampled twice, 300 ms apart, and must not change,
        // which shows the jog has stopped.
        Thread.sleep(300);
        float stopped = device().getPosition();
        Thread.sleep(300);
        assertEquals(stopped, device().getPosition());

        // The brake test counts as done when the command-received toggle differs from its value
        // before the click and success is reported.
        boolean toggle = gripper().getCommandReceivedToggle();
        Ui.click(Ui.button(page, "Brake/GPE Test"));
        Ui.waitUntil("the brake test", () -> Ui.holds(() -> gripper().getCommandReceivedToggle() != toggle && gripper().getSuccess()), 5000);
    }

    @Test
    void statusBarsFollowTheGrippersState() throws Exception {
        JPanel dashboard = fixture.installationPanel;
        // Before the tool I/O changes, the dashboard shows its Brake and Fast Stop controls.
        Ui.waitUntil("the normal status", () -> shows(dashboard, "Brake") && shows(dashboard, "Fast Stop"), 5000);
        fixture.host.api.getToolIO().revoke();
        // Revoking tool I/O replaces the status with a notice; granting it back must reconnect the
        // gripper.
        Ui.waitUntil("tool I/O not available", () -> shows(dashboard, "Tool I/O not available"), 5000);
        fixture.host.api.getToolIO().grant();
        Ui.waitUntil("the grippers reconnected", () -> gripper().isConnected(), 5000);

        Ui.click(Ui.button(dashboard, "Fast Stop"));
        Ui.waitUntil("the error shown", () -> shows(dashboard, "0xD9: ERROR_FAST_STOP"), 5000);
        Ui.click(Ui.button(dashboard, "Acknowledge"));
        Ui.waitUntil("the error acknowledged", () -> Ui.holds(() -> gripper().getError() == 0 && !shows(dashboard, "0xD9: ERROR_FAST_STOP")), 5000);

        // 500 is outside the valid range, so the gripper reports warning 0x1094, which Dismiss
        // clears.
        gripper().absolute(500f, 10f);
        Ui.waitUntil("the warning shown", () -> shows(dashboard, "0x1094: The desired position is out of the valid range"), 5000);
        Ui.click(Ui.button(dashboard, "Dismiss"));
        Ui.waitUntil("the warning dismissed", () -> Ui.holds(() -> gripper().getWarning() == 0), 5000);

        // A new program node is built on the event thread with an empty data model; opening its
        // view first shows a Stop and Brake/GPE Test dialog that must be acknowledged.
        ProgramNodeContribution node = Ui.onEdt(() -> fixture.host.createProgramNode(fixture.programPanel, NodeCreationType.NEW, new HostDataModel()));
        fixture.show(fixture.programPanel);
        Ui.run(node::openView);
        Ui.click(Ui.button(Ui.window("Stop and Brake/GPE Test", 5000), "Acknowledge"));
        // The error is raised on the device directly, so the program node must pick it up from the
        // gripper's status, and its own Acknowledge must clear it.
        device().raiseError(0xD9);
        Ui.waitUntil("the error on the program node", () -> shows(fixture.programPanel, "0xD9: ERROR_FAST_STOP"), 5000);
        Ui.click(Ui.button(fixture.programPanel, "Acknowledge"));
        Ui.waitUntil("the error acknowledged", () -> Ui.holds(() -> gripper().getError() == 0), 5000);
        Ui.run(node::closeView);

        fixture.show(fixture.installationPanel);
        // Moving simulated gripper 2 to unit id 99 makes the dashboard report Disconnected until
        // 12 is set back, each within 10 s.
        fixture.gripper(1).setUnitId(99);
        Ui.waitUntil("gripper 2 disconnected", () -> shows(dashboard, "Disconnected"), 10000);
        fixture.gripper(1).setUnitId(12);
        Ui.waitUntil("gripper 2 reconnected", () -> !shows(dashboard, "Disconnected"), 10000);
    }

    @Test
    void toolbarGripsAtTheSlidersForceAndJogsSlowly() throws Exception {
        JPanel toolbarPanel = fixture.toolbarPanel;
        SwingToolbarContribution toolbar = Ui.onEdt(() -> fixture.host.createToolbar(toolbarPanel));
        fixture.show(toolbarPanel);
        Ui.run(toolbar::openView);
        try {
            JSlider force = Ui.onEdt(() -> Ui.all(toolbarPanel, JSlider.class, JSlider::isShowing).get(0));
            // The force slider's range follows the selected gripper: 25 to 100 for gripper 1, and
            // a maximum of 200 for gripper 2.
            Ui.waitUntil("the EGK's force range", () -> force.getMaximum() == 100 && force.getMinimum() == 25, 5000);
            Ui.click(Ui.button(toolbarPanel, "Gripper 2"));
            Ui.waitUntil("the EGU's force range", () -> force.getMaximum() == 200, 5000);
            Ui.click(Ui.button(toolbarPanel, "Gripper 1"));
            Ui.waitUntil("the EGK's force range", () -> force.getMaximum() == 100, 5000);

            // Worked number: the slider's 80 reaches the device as force 0.8, and the grip stops
            // at 10.6.
            Ui.run(() -> force.setValue(80));
            Ui.click(Ui.button(toolbarPanel, "Outside Grip"));
            Ui.waitUntil("the workpiece gripped", () -> Ui.holds(() -> gripper().getWorkpieceGripped()), 5000);
            assertEquals(0.8f, device().getForce(), 0.001f);
            assertEquals(10.6f, device().getPosition(), 0.01f);
            // Stopped before the jog, so the jog starts from the gripped position.
            gripper().stop();

            float start = device().getPosition();
            AbstractButton minus = Ui.button(toolbarPanel, "<html><center>Jog<br />-</center></html>");
            Ui.run(() -> minus.dispatchEvent(new java.awt.event.MouseEvent(minus, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
            // The jog must pass 0.2 below the start yet cover less than 1.5 in total, and Fast
            // Stop stays shown on the toolbar.
            Ui.waitUntil("the slow jog", () -> device().getPosition() < start - 0.2f, 5000);
            Ui.run(() -> minus.dispatchEvent(new java.awt.event.MouseEvent(minus, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
            assertTrue(start - device().getPosition() < 1.5f);
            assertTrue(shows(toolbarPanel, "Fast Stop"));
        } finally {
            // Closing in finally keeps an open toolbar view from reaching later tests, even when
            // an assertion fails.
            Ui.run(toolbar::closeView);
        }
    }
}
