/* Stand-in for PolyScope: the API providers it hands to the installation node, program nodes and toolbar. */
package stubs.host;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.toolbar.ToolbarAPIProvider;
import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.domain.ApplicationAPI;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.function.FunctionModel;
import com.ur.urcap.api.domain.resource.ControllableResourceModel;
import com.ur.urcap.api.domain.system.capability.CapabilityManager;
import com.ur.urcap.api.domain.system.capability.tooliointerface.ToolIOCapability;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One robot: its tool I/O, keypads, functions, undo history and the installation node the host
 * created. Both tool I/O capabilities are present, as on an e-Series robot.
 */
public class HostApi implements InstallationAPIProvider, ProgramAPIProvider, ToolbarAPIProvider, ToolbarContext,
		ViewAPIProvider, InstallationAPI, SystemAPI, UserInterfaceAPI, ProgramAPI, ValueFactoryProvider,
		SimpleValueFactory, FunctionModel, CapabilityManager, SoftwareVersion, UndoRedoManager, ContributionConfiguration,
		com.ur.urcap.api.contribution.installation.ContributionConfiguration, ToolbarConfiguration {

	private final HostToolIO toolIO = new HostToolIO();
	private final HostKeypad keypad = new HostKeypad();
	private final Map<String, List<String>> functions = new LinkedHashMap<>();
	private InstallationNodeContribution installationNode;
	private int undoableChanges;

	public HostToolIO getToolIO() {
		return toolIO;
	}

	public void setInstallationNode(InstallationNodeContribution installationNode) {
		this.installationNode = installationNode;
	}

	/** The functions added so far, each with its argument names. */
	public Map<String, List<String>> getFunctions() {
		return functions;
	}

	@Override
	public InstallationAPI getInstallationAPI() {
		return this;
	}

	@Override
	public SystemAPI getSystemAPI() {
		return this;
	}

	@Override
	public UserInterfaceAPI getUserInterfaceAPI() {
		return this;
	}

	@Override
	public ProgramAPI getProgramAPI() {
		return this;
	}

	@Override
	public ApplicationAPI getApplicationAPI() {
		return this;
	}

	@Override
	public ToolbarAPIProvider getAPIProvider() {
		return this;
	}

	@Override
	public UserInteraction getUserInteraction() {
		return keypad;
	}

	@Override
	public ControllableResourceModel getControllableResourceModel() {
		return toolIO;
	}

	@Override
	public FunctionModel getFunctionModel() {
		return this;
	}

	@Override
	public ValueFactoryProvider getValueFactoryProvider() {
		return this;
	}

	@Override
	public SimpleValueFactory getSimpleValueFactory() {
		return this;
	}

	@Override
	public CapabilityManager getCapabilityManager() {
		return this;
	}

	@Override
	public SoftwareVersion getSoftwareVersion() {
		return this;
	}

	@Override
	public UndoRedoManager getUndoRedoManager() {
		return this;
	}

	@Override
	public <T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationNodeType) {
		// PolyScope hands back the installation node it created itself. Here the result is null
		// until setInstallationNode has run, and a node of another type throws ClassCastException
		// from the cast.
		return installationNodeType.cast(installationNode);
	}

	@Override
	public Length createLength(double value, Length.Unit unit) {
		return new Length() {
			@Override
			public String toString() {
				return String.format(Locale.ROOT, "%s %s", value, unit);
			}
		};
	}

	@Override
	public void addFunction(String name, String... argumentNames) {
		functions.put(name, Arrays.asList(argumentNames));
	}

	@Override
	public boolean hasCapability(ToolIOCapability capability) {
		// Every ToolIOCapability gets true here, whatever is asked. PolyScope answers by the robot
		// it runs on.
		return true;
	}

	@Override
	public int getMajorVersion() {
		// The version is fixed at 5.0.0 build 1. PolyScope reports the software it actually runs.
		return 5;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public int getBugfixVersion() {
		return 0;
	}

	@Override
	public int getBuildNumber() {
		return 1;
	}

	/** Runs the changes at once; the count stands for PolyScope's undo history. */
	@Override
	public void recordChanges(UndoableChanges changes) {
		changes.executeChanges();
		undoableChanges++;
	}

	public int getUndoableChanges() {
		return undoableChanges;
	}

	/**
	 * The order id is ignored here. In PolyScope it sets where the node sits in the list of
	 * program nodes.
	 */
	@Override
	public void setDisplayOrderId(double displayOrderId) {
	}

	/**
	 * Ignored here. In PolyScope, false keeps the node out of the nodes a user can insert.
	 */
	@Override
	public void setUserInsertable(boolean userInsertable) {
	}

	/**
	 * Ignored here. In PolyScope, a deprecated node can no longer be inserted, though existing
	 * ones still load.
	 */
	@Override
	public void setDeprecated(boolean deprecated) {
	}

	/**
	 * The height is ignored here. PolyScope sizes the toolbar panel by it.
	 */
	@Override
	public void setToolbarHeight(int height) {
	}
}
