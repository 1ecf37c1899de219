/*
 * Builds one status row with a warning icon, a red message and an optional button panel on the
 * right. The disconnected and tool I/O factories use empty button panels and fixed messages. The
 * acknowledge factory starts with an empty message, which setText fills later, and
 * setAcknowledgeButtonVisible shows or hides its button.
 */
package com.norlemex.egk.program.status;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.style.Style;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ErrorStatus extends JPanel {

	private JLabel lblLogo;
	private JLabel lblMessage;
	private JPanel buttonPanel;
	
	public ErrorStatus(String message, JPanel buttonPanel, Color background) {

		// Column 4 grows and stays empty, which pushes the button panel in column 5 to the right
		// edge.
		setLayout(new MigLayout("al center center", "[][][][][grow][]", "[]"));
		setBackground(background);
		
		this.buttonPanel = buttonPanel;
		// The caller's panel is recolored so it blends with the row background.
		buttonPanel.setBackground(background);

		lblLogo = new JLabel(EgkImages.getInstance().getWarningIcon());
		lblMessage = new JLabel(message);
		lblMessage.setForeground(Style.RED);

		add(lblLogo, "cell 0 0, al center");
		add(lblMessage, "cell 1 0, al center");
		add(buttonPanel, "cell 5 0, grow");
	}	
	
	public static ErrorStatus createDisconnectedErrorStatus(Color background) {
		return new ErrorStatus("Disconnected", new JPanel(), background);
	}
	
	public static ErrorStatus createToolIOErrorStatus(Color background) {
		return new ErrorStatus("Tool I/O not available", new JPanel(), background);
	}
	
	public static ErrorStatus createErrorStatus(ActionListener btnAcknowledgeListener, Color background) {
		JPanel panel = new JPanel(new MigLayout("al center center"));
		JButton btnAcknowledge = new JButton("Acknowledge");
		btnAcknowledge.addActionListener(btnAcknowledgeListener);
		panel.add(btnAcknowledge);

		return new ErrorStatus("", panel, background);
	}
	
	public void setText(String message) {
		lblMessage.setText(message);
	}
	
	public void setIcon(Icon icon) {
		lblLogo.setIcon(icon);
	}

	public void setAcknowledgeButtonVisible(boolean flag) {
		buttonPanel.setVisible(flag);
	}

}
