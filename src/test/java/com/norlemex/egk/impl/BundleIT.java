/*
 * Checks the packaged bundle as the host would see it. The jar named by the egk.bundle system
 * property is started once for the class, and every test reads the same shared BundleContext. One
 * test checks the bundle state and its three service registrations. The others open a HostFixture
 * on that context and inspect the installation node's Swing panel, closing the fixture through
 * try-with-resources.
 */
package com.norlemex.egk.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlemex.egk.HostFixture;
import com.norlemex.egk.Ui;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import stubs.host.PolyScope;

/** The built bundle jar, run in Felix the way PolyScope loads it. */
class BundleIT {

    /**
     * Shared by all tests; set once in startBundle before any test runs.
     */
    private static BundleContext bundle;

    @BeforeAll
    static void startBundle() throws Exception {
        // If egk.bundle is unset, this fails before any test runs, because the File constructor
        // rejects a null path.
        bundle = PolyScope.startBundle(new File(System.getProperty("egk.bundle")));
    }

    @Test
    void activatorRegistersTheThreeServices() {
        assertEquals(Bundle.ACTIVE, bundle.getBundle().getState());
        assertNotNull(bundle.getServiceReference(SwingInstallationNodeService.class));
        assertNotNull(bundle.getServiceReference(SwingProgramNodeService.class));
        assertNotNull(bundle.getServiceReference(SwingToolbarService.class));
    }

    @Test
    void installationNodeOpensOnItsDashboardWithSettingsAndTestingDisabled() throws Exception {
        try (HostFixture fixture = new HostFixture(bundle, null)) {
            assertEquals("SCHUNK EGU/EGK/EZU Setup", fixture.host.installationService.getTitle(java.util.Locale.ROOT));
            // The lambda turns lookup failures into false, so buttons not built yet count as "not
            // yet", and the condition is polled for up to 5 s.
            Ui.waitUntil("settings and testing disabled", () -> {
                try {
                    return !Ui.button(fixture.installationPanel, "Settings").isEnabled()
                            && !Ui.button(fixture.installationPanel, "Testing").isEnabled();
                } catch (Exception e) {
                    return false;
                }
            }, 5000);
            // Dashboard is the page selected on open, while About and Scan stay usable even though
            // Settings and Testing are disabled.
            assertTrue(Ui.button(fixture.installationPanel, "Dashboard").isSelected());
            assertTrue(Ui.button(fixture.installationPanel, "About").isEnabled());
            assertTrue(Ui.button(fixture.installationPanel, "Scan").isEnabled());
        }
    }

    @Test
    void aboutPageShowsTheBundleHeadersAndLicences() throws Exception {
        try (HostFixture fixture = new HostFixture(bundle, null)) {
            Ui.click(Ui.button(fixture.installationPanel, "About"));
            // Short labels are matched exactly against texts; longer passages are matched in the
            // joined text, which also serves as the failure message.
            List<String> texts = Ui.texts(fixture.installationPanel);
            String all = String.join("\n", texts);
            assertTrue(texts.contains("URCap Version: 1.0.0"), all);
            assertTrue(texts.contains("Developer: Norlemex"), all);
            assertTrue(texts.contains("Polyscope Version: 5.0.0.1"), all);
            // Compared with the manifest header itself, so the test follows whatever contact
            // address the bundle carries.
            assertTrue(all.contains("Contact Info: " + bundle.getBundle().getHeaders().get("Bundle-ContactAddress")), all);
            assertTrue(all.contains("Description: Drives electric grippers"), all);
            assertTrue(all.contains("Copyright (C) Norlemex"), all);
            assertTrue(all.contains("Licensed under the Apache License, Version 2.0"), all);
            assertTrue(all.contains("Redistribution and use in source and binary forms"), all);
            assertTrue(all.contains("Permission is hereby granted, free of charge"), all);
            // Rules out any value on the About page that came out as the literal text null.
            assertFalse(all.contains("null"), all);
        }
    }
}
