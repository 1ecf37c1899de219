/*
 * A dialog that lists five gripper commands in a two-column grid. Clicking a command passes its
 * InstructionType to the InstructionChanger and then disposes the dialog. The dialog also disposes
 * itself when it loses focus and does not regain it, so clicking elsewhere dismisses it.
 * Everything is built and shown from the constructor.
 */
package com.norlemex.egk.program.instructions;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.style.EgkConstraints;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class InstructionSelectionPopup extends JDialog {
  private transient InstructionChanger changer;

  public InstructionSelectionPopup(InstructionChanger changer, JComponent parent) {
    System.out.println("!!!! InstructionSelectionPopup construct");
    this.changer = changer;
    initComponent(parent);
  }

  /**
   * The dialog is made visible before the focus listener is attached. pack resizes the window to
   * the preferred size of its contents.
   */
  private void initComponent(JComponent parent) {
	  
    JPanel bodyPanel = createBodyPanel();
    Border cardBorder = UiComponentFactory.createCardBorder("EGU/EGK/EZU Commands", 0);
    bodyPanel.setBorder(cardBorder);

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    add(bodyPanel);
    setSize(EgkConstraints.programNodeSelectionPopupSize());
    setLocationRelativeTo(parent);
    setFocusable(true);
    requestFocus();
    pack();
    setVisible(true);

    addWindowFocusListener(new WindowFocusListener() {
      @Override
      public void windowGainedFocus(WindowEvent e) {
      }

      @Override
      public void windowLostFocus(WindowEvent e) {
        // invokeLater defers the check until the focus change has settled, so a transient loss of
        // focus does not close the dialog.
        SwingUtilities.invokeLater(() -> {
          if (!e.getComponent().isFocusOwner()) {
            dispose();
          }
        });
      }
    });
  }

  private JPanel createBodyPanel() {
	  JPanel panel = new JPanel(new MigLayout("", "[][]", "[][][][]"));

    JButton btnGrip = UiComponentFactory.createImageButton("Grip", EgkImages.getInstance().getCarrotRight(), "Center", "East");
    JButton btnAcknowledge = UiComponentFactory.createImageButton("Acknowledge", EgkImages.getInstance().getCarrotRight(), "Center", "East");
    JButton btnPosition = UiComponentFactory.createImageButton("Position", EgkImages.getInstance().getCarrotRight(), "Center", "East");
    JButton btnStop = UiComponentFactory.createImageButton("Stop and Brake/GPE Test", EgkImages.getInstance().getCarrotRight(), "Center", "East");
    JButton btnRelease = UiComponentFactory.createImageButton("Release", EgkImages.getInstance().getCarrotRight(), "Center", "East");
    
    Dimension buttonSize = EgkConstraints.programNodeSelectionButtonSize();
    JButton[] buttons = new JButton[] {btnGrip, btnAcknowledge, btnPosition, btnStop, btnRelease};
    
    for (int i = 0; i < buttons.length; i++) {
      JButton button = buttons[i];
      button.setSize(buttonSize);
      button.setPreferredSize(buttonSize);
      // Column is i % 2 and row is i / 2 + 1, so row 0 stays empty. Example: Stop (i = 3) goes to
      // column 1, row 2, and Release (i = 4) goes to column 0, row 3.
      panel.add(button, "cell " + i % 2 + " " + ((i / 2) + 1));
    }

    // Each handler notifies the changer first and then closes the popup.
    btnGrip.addActionListener((e) -> {

      changer.changeInstruction(InstructionType.GRIP);
      this.dispose();
    });
    btnAcknowledge.addActionListener((e) -> {
      changer.changeInstruction(InstructionType.ACKNOWLEDGE);
      this.dispose();
    });
    btnRelease.addActionListener((e) -> {
      changer.changeInstruction(InstructionType.RELEASE);
      this.dispose();
    });
    btnPosition.addActionListener((e) -> {
      changer.changeInstruction(InstructionType.POSITION);
      this.dispose();
    });
    btnStop.addActionListener((e) -> {
      changer.changeInstruction(InstructionType.STOP);
      this.dispose();
    });

    return panel;
  }
}
