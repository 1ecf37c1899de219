/*
 * Holds one inner panel that fills the host's node panel. The contribution swaps instruction views
 * in and out of that inner panel through add and removeAll, and it uses getViewPanel as the parent
 * for popups and for revalidation.
 */
package com.norlemex.egk.program;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class EgkProgramNodeView implements SwingProgramNodeView<EgkProgramNodeContribution> {

	private JPanel viewPanel = new JPanel(new MigLayout("fill, insets 0 0 1 0"));

	@Override
	public void buildUI(JPanel panel, ContributionProvider<EgkProgramNodeContribution> provider) {
		panel.setLayout(new MigLayout("fill, insets 0 0 0 0"));
		panel.add(viewPanel, "grow");
	}

	JPanel getViewPanel() {
		return viewPanel;
	}

	void add(JPanel panel) {
		viewPanel.add(panel, "grow");
	}

	void removeAll() {
		viewPanel.removeAll();
	}
}
