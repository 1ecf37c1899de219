package com.norlemex.egk.impl;

import com.norlemex.egk.common.PluginDescription;
import com.norlemex.egk.installation.EgkInstallationNodeService;
import com.norlemex.egk.program.EgkProgramNodeService;
import com.norlemex.egk.toolbar.EgkToolbarService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi entry point that registers the installation node, program node and toolbar services.
 */
public class Activator implements BundleActivator {
    
    public void start(BundleContext bundleContext) throws Exception {
        Logger logger = LoggerFactory.getLogger(this.getClass());
        logger.info("EGK: Activator START!");

        // Must run before registering the services below, since the bundle headers are stored for
        // later lookup through PluginDescription.
        PluginDescription.createInstance(bundleContext.getBundle().getHeaders());

        // This tells the bundle context to register the newly created instance of the EgkInstallationNodeService class under the SwingInstallationNodeService interface. 
        bundleContext.registerService(SwingInstallationNodeService.class, new EgkInstallationNodeService(), null);

        // This tells the bundle context to register the newly created instance of the EgkProgramNodeService class under the SwingProgramNodeService interface.
        bundleContext.registerService(SwingProgramNodeService.class, new EgkProgramNodeService(), null);

        // This tells the bundle context to register the newly created instance of the EgkToolbarService class under the SwingToolbarService interface.
        bundleContext.registerService(SwingToolbarService.class, new EgkToolbarService(), null);
    }

    /**
     * Services registered in start are unregistered by the framework when the bundle stops, so
     * nothing is removed here.
     */
    public void stop(BundleContext bundleContext) throws Exception {
        System.out.println("Activator says Goodbye World!");
    }
}
