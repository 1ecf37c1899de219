/*
 * Registers the gripper setup node for the installation screen. The framework calls createView to
 * build the Swing view, then createInstallationNode to pair a new contribution with that view, the
 * data model and the creation context. The node title is the same for every locale.
 */
package com.norlemex.egk.installation;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Provides EGU/EGK/EZU Contribution to be used in the Installation view. */
public class EgkInstallationNodeService implements SwingInstallationNodeService<EgkInstallationNodeContribution, EgkInstallationNodeView> {

    /**
     * Only logs the registration; the view and contribution are built later by the factory methods
     * below.
     */
    public EgkInstallationNodeService() {
        Logger logger = LoggerFactory.getLogger(getClass());
        logger.info("Registering EgkInstallationNodeService");
    }

    /** The contribution needs no extra configuration. */
    @Override
    public void configureContribution(ContributionConfiguration configuration) {
    }

    /** @return title of node */
    @Override
    public String getTitle(Locale locale) {
        return "SCHUNK EGU/EGK/EZU Setup";
    }

    @Override
    public EgkInstallationNodeView createView(ViewAPIProvider apiProvider) {
        return new EgkInstallationNodeView(apiProvider);
    }

    /**
     * The view passed in is the instance createView returned, so the contribution is built holding
     * the same view the framework displays.
     */
    @Override
    public EgkInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider, EgkInstallationNodeView view, DataModel model,
            CreationContext context) {
        return new EgkInstallationNodeContribution(apiProvider, view, model, context);
    }
}
