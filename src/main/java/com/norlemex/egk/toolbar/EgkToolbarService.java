/*
 * Supplies the toolbar's logo icon, fixes the toolbar height at 380 pixels, and builds one
 * EgkToolbarContribution per given context.
 */
package com.norlemex.egk.toolbar;

import com.norlemex.egk.common.EgkImages;
import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import javax.swing.Icon;

public class EgkToolbarService implements SwingToolbarService {

	@Override
	public Icon getIcon() {
        return EgkImages.getInstance().getToolbarLogo();
    }

	@Override
	public void configureContribution(ToolbarConfiguration configuration) {
		// Height of the toolbar in pixel
        configuration.setToolbarHeight(380);
		
	}

	@Override
	public SwingToolbarContribution createToolbar(ToolbarContext context) {
		// Each call returns a new contribution, which takes its API provider and user interaction
		// API from this context.
		return new EgkToolbarContribution(context);
	}
}
