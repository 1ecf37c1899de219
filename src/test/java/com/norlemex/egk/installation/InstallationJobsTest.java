/*
 * Runs the installation node's longer jobs against a stubbed host. These are scanning for
 * grippers, restoring a saved installation, following tool I/O grants and revokes, cancelling a
 * scan, and keeping the event thread responsive while a restored gripper is silent. Each test
 * builds its own HostFixture over a file in a fresh temporary folder and closes it with
 * try-with-resources, so no state crosses tests. The UI is driven through the Ui helpers and
 * observed through the installation panel's texts, polled with waitUntil because the jobs finish
 * on other threads.
 */
package com.norlemex.egk.installation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlemex.egk.HostFixture;
import com.norlemex.egk.Ui;
import com.norlemex.egk.common.EgkImages;
import com.ur.urcap.api.domain.resource.tooliointerface.CommunicationInterfaceConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.DigitalOutputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.ToolIOInterface;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.HostToolIO;

class InstallationJobsTest {

    /**
     * Non-static, so each test gets its own empty folder and its own saved file.
     */
    @TempDir
    File dir;

    /**
     * True when any text on the installation panel starts with the prefix, so a card title matches
     * without its suffix. Checked failures are rethrown unchecked, so callers need not declare
     * them.
     */
    private static boolean shows(HostFixture fixture, String text) {
        try {
            return Ui.texts(fixture.installationPanel).stream().anyMatch(t -> t.startsWith(text));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts exact matches only, which lets a test tell one card showing an error from two.
     */
    private static long count(HostFixture fixture, String text) throws Exception {
        return Ui.texts(fixture.installationPanel).stream().filter(text::equals).count();
    }

    /** J3 and J4: two grippers found, gripper 1 picked, ids saved, cards filled from the grippers. */
    @Test
    void scanFindsTwoGrippersAndShowsTheirCards() throws Exception {
        // Names a file that does not exist yet in the fresh folder.
        try (HostFixture fixture = new HostFixture(new File(dir, "saved.properties"), 17, 10)) {
            Ui.click(Ui.button(fixture.installationPanel, "Scan"));
            // Waits up to 30 s for the window offering Move Now.
            Window select = Ui.window("Move Now", 30000);
            float before = fixture.gripper(1).getPosition();
            // Only showing buttons are collected. Index 1 moves the second simulated gripper, as
            // the wait below proves, and the first stays at 26.5.
            List<javax.swing.AbstractButton> moveNow = Ui.onEdt(() -> Ui.all(select, javax.swing.AbstractButton.class, b -> b.isShowing() && "Move Now".equals(b.getText())));
            Ui.click(moveNow.get(1));
            Ui.waitUntil("gripper 2 to move", () -> fixture.gripper(1).getPosition() != before, 5000);
            assertEquals(fixture.gripper(0).getPosition(), 26.5f);

            // Choosing the second radio button and then OK yields the saved id order 12 then 11,
            // asserted below.
            Ui.click(Ui.onEdt(() -> Ui.all(select, JRadioButton.class, JRadioButton::isShowing)).get(1));
            Ui.click(Ui.button(select, "OK"));
            Ui.waitUntil("the cards", () -> shows(fixture, "EGU_50_M_B") && shows(fixture, "EGK_25_M_B"), 10000);
            assertArrayEquals(new int[] { 12, 11 }, fixture.host.installationModel.get("LIST_CONFIGURED_GRIPPER_IDS", new int[0]));
            assertEquals(2, fixture.host.installationModel.get("CONFIGURED_GRIPPERS", 0));

            // Both cards end up showing the fast-stop error; lookup failures during a redraw count
            // as not yet.
            Ui.waitUntil("both grippers fast-stopped", () -> {
                try {
                    return count(fixture, "0xD9: ERROR_FAST_STOP") == 2;
                } catch (Exception e) {
                    return false;
                }
            }, 10000);
            // Each expected value must appear as its own exact text, read from the two simulated
            // grippers.
            List<String> texts = Ui.texts(fixture.installationPanel);
            assertTrue(texts.contains("51.0") && texts.contains("26.5"), texts.toString());
            assertTrue(texts.contains("300.0") && texts.contains("100.0"), texts.toString());
            assertTrue(texts.contains("80.0"), texts.toString());
            assertTrue(texts.contains("0000000001234560") && texts.contains("0000000001234561"), texts.toString());
            assertTrue(shows(fixture, "5.2.0.81896"));
            // Icons are gathered on the event thread and compared with the shared EgkImages
            // instances, so each card must use the singleton's image.
            List<Icon> images = Ui.onEdt(() -> {
                List<Icon> icons = new java.util.ArrayList<>();
                Ui.all(fixture.installationPanel, JLabel.class, l -> l.getIcon() != null).forEach(l -> icons.add(l.getIcon()));
                return icons;
            });
            assertTrue(images.contains(EgkImages.getInstance().getEgkGripperImage()));
            assertTrue(images.contains(EgkImages.getInstance().getEguGripperImage()));

            // A second scan first asks to confirm deleting the configured grippers; Cancel must
            // leave both in place.
            Ui.click(Ui.button(fixture.installationPanel, "Scan"));
            Window delete = Ui.window("Starting scan process will delete all currently configured grippers.", 5000);
            Ui.click(Ui.button(delete, "Cancel"));
            assertEquals(2, fixture.installation().getGripperManager().size());
        }
    }

    @Test
    void scanWithoutGrippersShowsNotFound() throws Exception {
        try (HostFixture fixture = new HostFixture(null)) {
            Ui.click(Ui.button(fixture.installationPanel, "Scan"));
            Window notFound = Ui.window("Error! No Grippers Found", 30000);
            Ui.click(Ui.button(notFound, "OK"));
            assertEquals(0, fixture.installation().getGripperManager().size());
        }
    }

    /** J18 and J1: a saved installation is restored, connected on the grant and let go on the revoke. */
    @Test
    void savedGrippersAreRestoredAndFollowToolIOControl() throws Exception {
        // The saved installation holds a single gripper, which is restored when the fixture
        // starts.
        File saved = HostFixture.savedInstallation(dir, 11);
        try (HostFixture fixture = new HostFixture(saved, 17)) {
            HostToolIO toolIO = fixture.host.api.getToolIO();
            // Restoring configures the tool I/O: 24 V, 115200 baud with even parity and one stop
            // bit, 5.0 and 5.5 idle characters, and dual-pin power output.
            assertEquals(ToolIOInterface.OutputVoltage.OUTPUT_VOLTAGE_24V, toolIO.getOutputVoltage());
            CommunicationInterfaceConfig port = (CommunicationInterfaceConfig) toolIO.getAnalogInputModeConfig();
            assertEquals(CommunicationInterfaceConfig.BaudRate.BAUD_115200, port.getBaudRate());
            assertEquals(CommunicationInterfaceConfig.Parity.EVEN, port.getParity());
            assertEquals(CommunicationInterfaceConfig.StopBits.ONE, port.getStopBits());
            assertEquals(5.0, port.getRxIdleChars());
            assertEquals(5.5, port.getTxIdleChars());
            assertSame(DigitalOutputModeConfig.ConfigType.DUAL_PIN_POWER_MODE, toolIO.getDigitalOutputModeConfig().getConfigType());

            Ui.waitUntil("the restored card", () -> shows(fixture, "EGK_25_M_B") && shows(fixture, "Max Stroke"), 10000);
            assertTrue(fixture.installation().getGripper(0).isConnected());

            // The result of revoke is checked at once, without polling, so the disconnect and the
            // tool I/O reset must happen within the revoke call. The parity only has to differ
            // from the configured even value.
            toolIO.revoke();
            assertFalse(fixture.installation().getGripper(0).isConnected());
            assertEquals(ToolIOInterface.OutputVoltage.OUTPUT_VOLTAGE_0V, toolIO.getOutputVoltage());
            assertNotEquals(CommunicationInterfaceConfig.Parity.EVEN, ((CommunicationInterfaceConfig) toolIO.getAnalogInputModeConfig()).getParity());
            toolIO.grant();
            // Unlike revoke, reconnection after grant completes later and is polled for up to 5 s.
            Ui.waitUntil("the gripper reconnected", () -> fixture.installation().getGripper(0).isConnected(), 5000);
        }
    }

    /** J3: the window's close button does not end the scan, and Cancel while it runs leaves no gripper behind. */
    @Test
    void cancelDuringTheScanLeavesNoGripper() throws Exception {
        try (HostFixture fixture = new HostFixture(new File(dir, "saved.properties"), 17)) {
            Ui.click(Ui.button(fixture.installationPanel, "Scan"));
            Window scanning = Ui.window("Please Wait...", 5000);
            // Dispatched on the event thread as the close button would be; the assertion below
            // requires the wait window to ignore it.
            Ui.run(() -> scanning.dispatchEvent(new WindowEvent(scanning, WindowEvent.WINDOW_CLOSING)));
            assertTrue(Ui.onEdt(scanning::isShowing));
            Ui.click(Ui.button(scanning, "Cancel"));
            Thread.sleep(6000); // the scan's attempts run out
            assertEquals(0, fixture.installation().getGripperManager().size());
            // Settings stays disabled because the cancelled scan kept no gripper.
            assertFalse(Ui.button(fixture.installationPanel, "Settings").isEnabled());
        }
    }

    /** J5: a tap on a Settings field while the saved gripper stays silent leaves the UI answering. */
    @Test
    void settingsFieldAnswersWhileTheGripperIsSilent() throws Exception {
        File saved = HostFixture.savedInstallation(dir, 11);
        try (HostFixture fixture = new HostFixture(saved)) {
            Ui.waitUntil("Settings enabled", () -> Ui.holds(() -> Ui.button(fixture.installationPanel, "Settings").isEnabled()), 5000);
            Ui.click(Ui.button(fixture.installationPanel, "Settings"));
            JTextField field = Ui.onEdt(() -> Ui.all(fixture.installationPanel, JTextField.class, JTextField::isShowing)).get(0);
            // The press runs on its own thread because it may block while the gripper does not
            // answer; a failure there is ignored.
            new Thread(() -> {
                try {
                    Ui.press(field);
                } catch (Exception e) {
                    // the keypad was not shown
                }
            }).start();
            // Gives the press 200 ms to reach the event thread before the thread is probed.
            Thread.sleep(200);
            CompletableFuture<Boolean> answered = new CompletableFuture<>();
            // A task queued after the press must run within 5 s, which fails if the event thread
            // is stuck waiting on the gripper.
            SwingUtilities.invokeLater(() -> answered.complete(true));
            try {
                assertTrue(answered.get(5, TimeUnit.SECONDS));
            } finally {
                // lets a blocked event thread go, so that the fixture can close
                fixture.installation().getGripperManager().getGripperParametersFuture(0).cancel(true);
            }
        }
    }
}
