/*
 * Shows a dialog of five command buttons (Grip, Acknowledge, Position, Stop, Release), two per
 * row. Pressing a button passes the matching Command to the CommandChanger and then disposes the
 * dialog. A window focus listener also disposes the dialog once it loses focus. The main method
 * builds a test frame whose "Change Command" button opens the popup with no changer and no parent.
 */
package com.norlemex.egk.program.popup;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.program.Command;
import com.norlemex.egk.program.CommandChanger;
import com.norlemex.egk.style.EgkConstraints;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class NodeSelectionPopup extends JDialog {
    /**
     * transient keeps the changer out of the dialog's Java serialization, since JDialog is
     * Serializable.
     */
    private transient CommandChanger changer;

    public NodeSelectionPopup(CommandChanger changer, JComponent parent) {
        this.changer = changer;
        initComponent(parent);
    }


    /**
     * Builds the bordered body, sizes the dialog and places it over the parent, then shows it.
     * With a null parent, setLocationRelativeTo centres the dialog on the screen.
     */
    private void initComponent(JComponent parent) {
        JPanel bodyPanel = createBodyPanel();
        Border cardBorder = UiComponentFactory.createCardBorder("EGU/EGK Commands", 0);
        bodyPanel.setBorder(cardBorder);

        // DISPOSE_ON_CLOSE frees the window when it is closed, the same end state as the dispose()
        // calls in the button and focus handlers.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(bodyPanel);
        setSize(EgkConstraints.programNodeSelectionPopupSize());
        setLocationRelativeTo(parent);
        setFocusable(true);
        requestFocus();
        setVisible(true);
        pack();

        // Close the popup as soon as it loses focus
        addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                SwingUtilities.invokeLater(() -> {
                    if (!e.getComponent().isFocusOwner()) {
                        dispose();
                    }
                });
            }
        });

    }

    private JPanel createBodyPanel() {
        JPanel panel = new JPanel();
        // Two columns and four rows are declared, and each button is then placed with an explicit
        // "cell x y" constraint.
        MigLayout layout = new MigLayout("", "[][]", "[][][][]");
        panel.setLayout(layout);
        final JButton btnGrip = UiComponentFactory.createImageButton("Grip", EgkImages.getInstance().getCarrotRight(), "Center", "East");
        final JButton btnAcknowledge = UiComponentFactory.createImageButton("Acknowledge", EgkImages.getInstance().getCarrotRight(), "Center", "East");
        final JButton btnPosition = UiComponentFactory.createImageButton("Position", EgkImages.getInstance().getCarrotRight(), "Center", "East");
        final JButton btnStop = UiComponentFactory.createImageButton("Stop", EgkImages.getInstance().getCarrotRight(), "Center", "East");
        final JButton btnRelease = UiComponentFactory.createImageButton("Release", EgkImages.getInstance().getCarrotRight(), "Center", "East");

        JButton[] buttons = new JButton[]{btnGrip, btnAcknowledge, btnPosition, btnStop, btnRelease};

        Dimension buttonSize = EgkConstraints.programNodeSelectionButtonSize();


        // Two buttons per row, starting at row 1
        int x = 0;
        int y = 1;
        for (JButton button : buttons) {
            button.setSize(buttonSize);
            button.setPreferredSize(buttonSize);
            // Traced placement: Grip goes to (0,1), Acknowledge to (1,1), Position to (0,2), Stop
            // to (1,2) and Release to (0,3). Once x passes column 1, it wraps back to 0 and y
            // moves down a row.
            if (x > 1) {
                x = 0;
                y += 1;
            }
            panel.add(button, "cell " + (x++) + " " + (y));
        }

        // Each handler reports its command first and disposes second, so the changer runs while
        // the dialog still exists.
        btnGrip.addActionListener(e -> {
            changer.changeCommand(Command.GRIP);
            dispose();
        });

        btnAcknowledge.addActionListener(e -> {
            changer.changeCommand(Command.ACKNOWLEDGE);
            dispose();
        });

        btnRelease.addActionListener(e -> {
            changer.changeCommand(Command.RELEASE);
            dispose();
        });

        btnPosition.addActionListener(e -> {
            changer.changeCommand(Command.POSITION);
            dispose();
        });

        btnStop.addActionListener(e -> {
            changer.changeCommand(Command.STOP);
            dispose();
        });


        return panel;
    }


    /**
     * Standalone preview: a frame with a bold title label and a button that opens the popup.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("EgkProgramNode");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //OLD BUTTON!
        final JButton oldBtn = UiComponentFactory.createImageButton("Change Command", EgkImages.getInstance().getDashboardIcon(), "Center", "West");
        oldBtn.setPreferredSize(new Dimension(200, 32));
        oldBtn.setSize(oldBtn.getPreferredSize());
        oldBtn.addActionListener(e -> {
            new NodeSelectionPopup(null, null);
        });

        //NEW BUTTON
        final JButton btn = new JButton();
        final JLabel lblText = new JLabel("Change Command", SwingConstants.CENTER);
        final JLabel lblIcon = new JLabel(EgkImages.getInstance().getDashboardIcon(), SwingConstants.CENTER);
        // The custom button lays out its own icon and text labels with MigLayout: 2 px before the
        // first column, 10 px between the columns and 2 px after the last.
        btn.setLayout(new MigLayout("", "2[]10[]2", "2[]2"));
        btn.add(lblIcon, "cell 0 0");
        btn.add(lblText, "cell 1 0");
        btn.setPreferredSize(new Dimension(200, 32));
        btn.setSize(btn.getPreferredSize());
        btn.addActionListener(e -> {
            new NodeSelectionPopup(null, null);
        });


        final JLabel lblCommandTitle = new JLabel("Yo Boss!!");
        Font lblFont = lblCommandTitle.getFont();
        // Makes a bold copy of the label's current font with the same name and size.
        lblFont = new Font(lblFont.getName(), Font.BOLD, lblFont.getSize());
        lblCommandTitle.setFont(lblFont);


        JPanel panel = new JPanel();
        // Column 0 is fixed at 150 px for the title, and column 1 grows, pushing the button in
        // column 2 to the right edge.
        panel.setLayout(new MigLayout("", "0[150][grow][]0", "2[grow]0"));
        panel.add(lblCommandTitle, "cell 0 0, grow");
        panel.add(btn, "cell 2 0");


        frame.getContentPane().add(panel);


        frame.setSize(710, 100);
        frame.setLocationRelativeTo(null);

        frame.setVisible(true);
    }
}
