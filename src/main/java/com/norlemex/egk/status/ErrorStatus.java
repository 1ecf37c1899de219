package com.norlemex.egk.status;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.style.Style;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A panel that displays an error message and an acknowledge button.
 * The acknowledge button is visible by default; callers set it visible or invisible according to the current status.
 * Text and icons are instance properties that can be changed at runtime to display the current error message and icon.
 */
public class ErrorStatus extends JPanel {

    /**
     * error icon label
     */
    private JLabel lblLogo;

    /**
     * error message label
     */
    private JLabel lblMessage;
    /**
     * Panel containing the action button (normally contains only the acknowledge button).
     */
    private JPanel buttonPanel;

    /**
     * The button panel is shared with the caller and gets this panel's background so the bar reads
     * as one surface. Column 0 grows and fills, so the message takes the free width and the
     * buttons stay at the right edge.
     */
    public ErrorStatus(String message, JPanel buttonPanel, Color background) {
        setLayout(new MigLayout("al center center", "[grow, fill][]", "[]"));
        setBackground(background);

        this.buttonPanel = buttonPanel;
        this.buttonPanel.setBackground(background);
        lblLogo = new JLabel(EgkImages.getInstance().getWarningIcon());

        // The icon label is created hidden and never added to the layout, so setIcon has no
        // visible effect here.
        lblLogo.setVisible(false);
        lblMessage = new JLabel(message);
        lblMessage.setForeground(Style.RED);

        add(lblMessage, "cell 0 0, al left");

        add(buttonPanel, "cell 1 0, al right");
    }

    public static ErrorStatus createDisconnectedErrorStatus(Color background) {
        // Plain empty panel: this status has no button, and setAcknowledgeButtonText on it would
        // throw ArrayIndexOutOfBoundsException.
        return new ErrorStatus("Disconnected", new JPanel(), background);
    }

    public static ErrorStatus createToolIOErrorStatus(Color background) {
        return new ErrorStatus("Tool I/O not available", new JPanel(), background);
    }

    public static ErrorStatus createErrorStatus(ActionListener btnAcknowledgeListener, Color background) {
        // The acknowledge button must be the first child of this panel, because
        // setAcknowledgeButtonText reads index 0.
        JPanel panel = new JPanel(new MigLayout("al center center"));
        JButton btnAcknowledge = new JButton("Acknowledge");
        btnAcknowledge.addActionListener(btnAcknowledgeListener);
        panel.add(btnAcknowledge);
        return new ErrorStatus("", panel, background);
    }

    /**
     * Sets the error message to given text.
     * @param message text to be shown as error message.
     */
    public void setText(String message) {
        lblMessage.setText(message);
    }

    /**
     * Sets the error icon.
     * @param icon icon to be shown.
     */
    public void setIcon(Icon icon) {
        lblLogo.setIcon(icon);
    }

    /**
     * Sets the acknowledge button visible or invisible.
     * @param flag true to set the button visible, false to set it invisible.
     */
    public void setAcknowledgeButtonVisible(boolean flag) {
        buttonPanel.setVisible(flag);
    }

    /**
     * Sets the acknowledge button text.
     * @param text to be set as button text.
     */
    public void setAcknowledgeButtonText(String text) {
        // Assumes the first child of the button panel is a JButton. An empty panel throws
        // ArrayIndexOutOfBoundsException, and any other first child throws ClassCastException.
        JButton ackButton = (JButton) buttonPanel.getComponents()[0];
        ackButton.setText(text);
    }
}
