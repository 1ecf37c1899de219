/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.contribution.installation.swing;

import com.ur.urcap.api.contribution.InstallationNodeContribution;

import javax.swing.JPanel;

public interface SwingInstallationNodeView<C extends InstallationNodeContribution> {
	void buildUI(JPanel panel, C contribution);
}
