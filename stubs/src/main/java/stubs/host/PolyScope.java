/* Stand-in for PolyScope: the start that loads the plug-in bundle in Apache Felix and shows its nodes and toolbar. */
package stubs.host;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.contribution.program.CreationContext.NodeCreationType;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Plays PolyScope's part: starts Felix with the API stand-in and slf4j exported from the class path,
 * installs and starts the bundle, then builds the installation node, one program node and the
 * toolbar from the three services, keeping their data models in a file between runs.
 */
public class PolyScope {

	private static final String API_PACKAGES = "com.ur.urcap.api.contribution,com.ur.urcap.api.contribution.installation,"
			+ "com.ur.urcap.api.contribution.installation.swing,com.ur.urcap.api.contribution.program,"
			+ "com.ur.urcap.api.contribution.program.swing,com.ur.urcap.api.contribution.toolbar,"
			+ "com.ur.urcap.api.contribution.toolbar.swing,com.ur.urcap.api.domain,com.ur.urcap.api.domain.data,"
			+ "com.ur.urcap.api.domain.function,com.ur.urcap.api.domain.resource,"
			+ "com.ur.urcap.api.domain.resource.tooliointerface,com.ur.urcap.api.domain.resource.tooliointerface.control,"
			+ "com.ur.urcap.api.domain.script,com.ur.urcap.api.domain.system.capability,"
			+ "com.ur.urcap.api.domain.system.capability.tooliointerface,com.ur.urcap.api.domain.undoredo,"
			+ "com.ur.urcap.api.domain.userinteraction,com.ur.urcap.api.domain.userinteraction.inputvalidation,"
			+ "com.ur.urcap.api.domain.userinteraction.keyboard,com.ur.urcap.api.domain.value,"
			+ "com.ur.urcap.api.domain.value.simple";

	public final HostApi api = new HostApi();
	public final HostDataModel installationModel = new HostDataModel();
	public final HostDataModel programModel = new HostDataModel();
	public final SwingInstallationNodeService<?, ?> installationService;
	public final SwingProgramNodeService<?, ?> programService;
	public final SwingToolbarService toolbarService;
	private final File saveFile;
	public final boolean loaded;
	public InstallationNodeContribution installationNode;
	public ProgramNodeContribution programNode;
	public SwingToolbarContribution toolbar;

	/** Starts Felix and the bundle jar; returns the bundle's context. */
	public static BundleContext startBundle(File bundleJar) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, API_PACKAGES + ",org.slf4j;version=1.7.36");
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		Bundle bundle = framework.getBundleContext().installBundle(bundleJar.toURI().toString());
		bundle.start();
		return bundle.getBundleContext();
	}

	/**
	 * Takes the three services from the framework. When saveFile exists, the data models are read
	 * from it and the program node will be loaded (LOAD) instead of inserted (NEW).
	 */
	public static PolyScope fromBundle(BundleContext context, File saveFile) throws IOException {
		return new PolyScope(context.getService(context.getServiceReference(SwingInstallationNodeService.class)),
				context.getService(context.getServiceReference(SwingProgramNodeService.class)),
				context.getService(context.getServiceReference(SwingToolbarService.class)), saveFile);
	}

	public PolyScope(SwingInstallationNodeService<?, ?> installationService, SwingProgramNodeService<?, ?> programService,
			SwingToolbarService toolbarService, File saveFile) throws IOException {
		this.installationService = installationService;
		this.programService = programService;
		this.toolbarService = toolbarService;
		this.saveFile = saveFile;
		loaded = saveFile != null && saveFile.exists();
		if (loaded) {
			Properties file = new Properties();
			try (InputStream in = new FileInputStream(saveFile)) {
				file.load(in);
			}
			installationModel.loadFrom(file, "installation.");
			programModel.loadFrom(file, "program.");
		}
		installationModel.setOnChange(this::save);
		programModel.setOnChange(this::save);
	}

	private synchronized void save() {
		if (saveFile == null) {
			return;
		}
		Properties file = new Properties();
		installationModel.saveTo(file, "installation.");
		programModel.saveTo(file, "program.");
		try (OutputStream out = new FileOutputStream(saveFile)) {
			// Both data models go into one properties file that is rewritten on every change, not
			// into PolyScope's own installation and program files.
			file.store(out, "Installation and program saved by the PolyScope stand-in");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public InstallationNodeContribution createInstallationNode(JPanel panel) {
		installationNode = buildInstallationNode(installationService, panel);
		api.setInstallationNode(installationNode);
		return installationNode;
	}

	private <C extends InstallationNodeContribution, V extends SwingInstallationNodeView<C>> C buildInstallationNode(
			SwingInstallationNodeService<C, V> service, JPanel panel) {
		service.configureContribution(api);
		V view = service.createView(api);
		C contribution = service.createInstallationNode(api, view, installationModel, new com.ur.urcap.api.contribution.installation.CreationContext() { });
		view.buildUI(panel, contribution);
		return contribution;
	}

	/** Inserts (NEW) or loads (LOAD) a program node on the given data model. */
	public ProgramNodeContribution createProgramNode(JPanel panel, NodeCreationType type, HostDataModel model) {
		programNode = buildProgramNode(programService, panel, type, model);
		return programNode;
	}

	private <C extends ProgramNodeContribution, V extends SwingProgramNodeView<C>> C buildProgramNode(
			SwingProgramNodeService<C, V> service, JPanel panel, NodeCreationType type, HostDataModel model) {
		service.configureContribution(api);
		V view = service.createView(api);
		C contribution = service.createNode(api, view, model, () -> type);
		view.buildUI(panel, new com.ur.urcap.api.contribution.ContributionProvider<C>() { });
		return contribution;
	}

	public SwingToolbarContribution createToolbar(JPanel panel) {
		toolbarService.configureContribution(api);
		toolbar = toolbarService.createToolbar(api);
		toolbar.buildUI(panel);
		return toolbar;
	}

	/** The program's script: the installation node's lines, then the program node's. */
	public List<String> script() {
		List<String> lines = new ArrayList<>();
		installationNode.generateScript(lines::add);
		if (programNode != null) {
			programNode.generateScript(lines::add);
		}
		return lines;
	}

	public static void main(String[] args) throws Exception {
		File bundleJar = new File(args.length > 0 ? args[0] : "bundle/target/egk-1.0.0.jar");
		PolyScope host = fromBundle(startBundle(bundleJar), new File(args.length > 1 ? args[1] : "egk-host.properties"));
		SwingUtilities.invokeAndWait(host::showWindow);
	}

	private void showWindow() {
		JFrame frame = new JFrame("PolyScope stand-in");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel installationPanel = new JPanel();
		JPanel programPanel = new JPanel();
		JPanel toolbarPanel = new JPanel();
		createInstallationNode(installationPanel);
		createToolbar(toolbarPanel);

		CardLayout cards = new CardLayout();
		JPanel screens = new JPanel(cards);
		screens.add(installationPanel, "Installation");
		screens.add(programPanel, "Program");
		screens.add(toolbarPanel, "Toolbar");
		int[] shown = { 0 };
		// The program node is inserted (or loaded) when the program screen is first shown.
		Runnable[] open = { installationNode::openView, () -> {
			if (programNode == null) {
				// This stub builds at most one program node, while PolyScope can hold many nodes
				// of a service in its program tree.
				createProgramNode(programPanel, loaded ? NodeCreationType.LOAD : NodeCreationType.NEW, programModel);
			}
			programNode.openView();
		}, toolbar::openView };
		Runnable[] close = { installationNode::closeView, () -> programNode.closeView(), toolbar::closeView };
		String[] names = { "Installation", "Program", "Toolbar" };

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < names.length; i++) {
			int screen = i;
			JButton button = new JButton(names[i], screen == 2 ? toolbarService.getIcon() : null);
			button.addActionListener(e -> {
				if (shown[0] != screen) {
					close[shown[0]].run();
					shown[0] = screen;
					cards.show(screens, names[screen]);
					open[screen].run();
				}
			});
			top.add(button);
		}
		JButton play = new JButton("Play");
		// Play only prints the script lines to standard output here, while PolyScope sends the
		// program to the robot controller and runs it.
		play.addActionListener(e -> script().forEach(System.out::println));
		top.add(play);
		JCheckBox toolIO = new JCheckBox("Tool I/O control");
		toolIO.addActionListener(e -> {
			if (toolIO.isSelected()) {
				api.getToolIO().grant();
			} else {
				api.getToolIO().revoke();
			}
		});
		top.add(toolIO);
		JLabel programTree = new JLabel();
		top.add(programTree);
		new Timer(300, e -> {
			toolIO.setSelected(api.getToolIO().hasControl());
			if (programNode != null) {
				programTree.setText(String.format(Locale.ROOT, "Program: %s (%s)", programNode.getTitle(),
						programNode.isDefined() ? "defined" : "undefined"));
			}
		}).start();

		frame.add(top, BorderLayout.NORTH);
		frame.add(screens, BorderLayout.CENTER);
		frame.setSize(1280, 960);
		frame.setVisible(true);
		// Shown once the tool I/O grant queued by the installation node has run.
		SwingUtilities.invokeLater(installationNode::openView);
	}
}
