/*
 * Checks the help windows end to end. The fixture starts the plug-in with no saved installation
 * and no grippers, and the test clicks the dashboard's help button and expects that page with its
 * image. It then opens each other page directly through HelpPopUp and checks its heading. Windows
 * are found by polling the open windows on the event thread for a showing HelpPopUp whose plain
 * text starts with the heading.
 */
package com.norlemex.egk.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlemex.egk.HostFixture;
import com.norlemex.egk.Ui;

import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

class HelpTest {

    /**
     * get(0) throws when no text pane is showing, and helpWindow's wait treats that as not yet
     * shown.
     */
    private static JTextPane shownPane(Window window) {
        return Ui.all(window, JTextPane.class, JTextPane::isShowing).get(0);
    }

    /** The text a reader sees: the help page without its markup. */
    private static String shownHelp(Window window) throws Exception {
        javax.swing.text.Document document = shownPane(window).getDocument();
        return document.getText(0, document.getLength()).trim();
    }

    /**
     * Waits up to 5 s and then searches once more to return the window, because waitUntil yields
     * no value; it returns null if the window closed in between.
     */
    private static Window helpWindow(String heading) throws Exception {
        Ui.waitUntil("the help window " + heading, () -> {
            try {
                return Ui.onEdt(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof HelpPopUp && window.isShowing() && shownHelp(window).startsWith(heading)) {
                            return true;
                        }
                    }
                    return false;
                });
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        return Ui.onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof HelpPopUp && window.isShowing() && shownHelp(window).startsWith(heading)) {
                    return window;
                }
            }
            return null;
        });
    }

    @Test
    void dashboardHelpButtonOpensItsPageWithTheImageAndEachPageHasItsText() throws Exception {
        try (HostFixture fixture = new HostFixture(null)) {
            // Help buttons are recognised by their label's icon being the very same object as the
            // shared help icon, not by their text.
            List<AbstractButton> helpButtons = Ui.onEdt(() -> Ui.all(fixture.installationPanel, AbstractButton.class,
                    b -> b.isShowing() && !Ui.all(b, JLabel.class, l -> l.getIcon() == EgkImages.getInstance().getHelpIcon()).isEmpty()));
            Ui.click(helpButtons.get(0));
            Window dashboard = helpWindow("Dashboard");
            String text = Ui.onEdt(() -> shownPane(dashboard).getText());
            // getText returns the page markup, so the image file name and the anchor are checked
            // there rather than in the plain text.
            assertTrue(text.contains("InfoDashboardTab.png") && text.contains("header_id_1"), text);
            Ui.click(Ui.button(dashboard, "Close"));
            Ui.waitUntil("the help window closed", () -> !dashboard.isShowing(), 2000);

            // Each pair holds a HelpWindow constant name and the start of the heading its page
            // must show.
            String[][] pages = { { "SETTINGS", "Settings" }, { "TESTING", "Testing" }, { "GRIP", "Grip" },
                    { "POSITION", "Position" }, { "RELEASE", "Release" }, { "STOP", "Stop" }, { "ACKNOWLEDGE", "Acknowledge" } };
            for (String[] page : pages) {
                Ui.run(() -> new HelpPopUp(fixture.installationPanel).startPopup(HelpPopUp.HelpWindow.valueOf(page[0])));
                Window help = helpWindow(page[1]);
                Ui.run(help::dispose);
            }
        }
    }
}
