package com.norlemex.egk;

import com.norlemex.egk.impl.Activator;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeContribution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import stubs.gripper.GripperBus;
import stubs.gripper.SimulatedGripper;
import stubs.host.HostDataModel;
import stubs.host.PolyScope;

/**
 * The plug-in as the host runs it: simulated grippers behind a raw socat pty pair linked as ttyTool,
 * and the PolyScope stand-in creating the installation node, which is granted tool I/O and shown.
 */
public class HostFixture implements AutoCloseable {

    public final GripperBus bus;
    public final PolyScope host;
    public final InstallationNodeContribution installationNode;
    public final JPanel installationPanel = new JPanel();
    public final JPanel programPanel = new JPanel();
    public final JPanel toolbarPanel = new JPanel();
    public final JFrame frame = new JFrame("PolyScope stand-in");
    private final Process socat;

    public HostFixture(File saveFile, int... moduleTypes) throws Exception {
        this(bundleContext(), saveFile, moduleTypes);
    }

    /** The host on the services that the bundle behind context registered. */
    public HostFixture(BundleContext bundle, File saveFile, int... moduleTypes) throws Exception {
        // Removes links left by an earlier run, so the wait below only sees links made by this
        // socat.
        new File("ttyTool").delete();
        new File("ttySim").delete();
        // rawer puts both ends in raw mode without echo, so Modbus bytes pass unchanged. inheritIO
        // shows socat's errors in the test output.
        socat = new ProcessBuilder("socat", "pty,rawer,link=ttyTool", "pty,rawer,link=ttySim").inheritIO().start();
        // socat creates the links after start() returns, so they have to be polled for.
        Ui.waitUntil("the socat pty pair", () -> new File("ttyTool").exists() && new File("ttySim").exists(), 5000);
        List<SimulatedGripper> grippers = new ArrayList<>();
        for (int i = 0; i < moduleTypes.length; i++) {
            grippers.add(GripperBus.create(i, moduleTypes[i]));
        }
        bus = new GripperBus(grippers);
        Thread serving = new Thread(() -> {
            try {
                bus.serve("ttySim");
            } catch (Exception e) {
                // the pty pair is gone
            }
        });
        // A daemon thread, so a serve loop blocked on the pty cannot keep the JVM alive.
        serving.setDaemon(true);
        serving.start();

        host = PolyScope.fromBundle(bundle, saveFile);
        // The node, the panel and the frame are created and shown on the event thread, as Swing
        // requires.
        installationNode = Ui.onEdt(() -> {
            InstallationNodeContribution node = host.createInstallationNode(installationPanel);
            frame.add(installationPanel);
            frame.setSize(1280, 900);
            frame.setVisible(true);
            return node;
        });
        // The view opens only after tool I/O control is granted.
        Ui.waitUntil("tool I/O control", () -> host.api.getToolIO().hasControl(), 5000);
        Ui.run(installationNode::openView);
    }

    /** The installation node, where the test shares the bundle's classes. */
    public EgkInstallationNodeContribution installation() {
        return (EgkInstallationNodeContribution) installationNode;
    }

    /**
     * One framework for the whole JVM, shared by every fixture that uses the no-context
     * constructor.
     */
    private static BundleContext context;

    /** A framework whose system bundle stands for this bundle: the Activator registers the services there. */
    private static synchronized BundleContext bundleContext() throws Exception {
        if (context == null) {
            Map<String, String> config = new HashMap<>();
            // A fresh cache directory, so no bundle state from earlier runs is reused.
            config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString());
            Framework framework = new FrameworkFactory().newFramework(config);
            framework.start();
            context = framework.getBundleContext();
            new Activator().start(context);
        }
        return context;
    }

    /** A saved installation with these gripper unit ids configured, as the host keeps it between runs. */
    public static File savedInstallation(File dir, int... unitIds) throws Exception {
        File saved = new File(dir, "saved.properties");
        HostDataModel model = new HostDataModel();
        // The count and the id list are saved together and should agree.
        model.set("CONFIGURED_GRIPPERS", unitIds.length);
        model.set("LIST_CONFIGURED_GRIPPER_IDS", unitIds);
        Properties file = new Properties();
        model.saveTo(file, "installation.");
        try (OutputStream out = new FileOutputStream(saved)) {
            file.store(out, null);
        }
        return saved;
    }

    public SimulatedGripper gripper(int index) {
        return bus.getGrippers().get(index);
    }

    /** Shows another panel in the window, as the host does when the user switches screens. */
    public void show(JPanel panel) throws Exception {
        Ui.run(() -> {
            frame.getContentPane().removeAll();
            frame.add(panel);
            frame.revalidate();
        });
    }

    @Override
    public void close() throws Exception {
        // Teardown runs in reverse: the view closes before tool I/O is revoked.
        Ui.run(() -> {
            installationNode.closeView();
            frame.dispose();
        });
        host.api.getToolIO().revoke();
        socat.destroy();
        // Waits for socat to exit so its pty links are gone before the next fixture creates new
        // ones.
        socat.waitFor();
    }
}
