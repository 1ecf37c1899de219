/* Stand-in for PolyScope: the robot's tool I/O interface and the control over it that a plug-in asks for. */
package stubs.host;

import com.ur.urcap.api.domain.resource.ControllableResourceModel;
import com.ur.urcap.api.domain.resource.tooliointerface.AnalogInputDomainConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.AnalogInputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.CommunicationInterfaceConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.DigitalOutputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.StandardDigitalOutputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.ToolIOInterface;
import com.ur.urcap.api.domain.resource.tooliointerface.control.AnalogInputModeConfigFactory;
import com.ur.urcap.api.domain.resource.tooliointerface.control.DigitalOutputModeConfigFactory;
import com.ur.urcap.api.domain.resource.tooliointerface.control.ToolIOInterfaceControlEvent;
import com.ur.urcap.api.domain.resource.tooliointerface.control.ToolIOInterfaceControllable;
import com.ur.urcap.api.domain.resource.tooliointerface.control.ToolIOInterfaceController;

import javax.swing.SwingUtilities;

/**
 * Keeps the settings made through the controllable and reports them back. Control is granted by an
 * event after requestControl has returned, as PolyScope does, and can be revoked again.
 */
public class HostToolIO implements ControllableResourceModel, ToolIOInterface, ToolIOInterfaceControllable,
		AnalogInputModeConfigFactory, DigitalOutputModeConfigFactory, ToolIOInterfaceControlEvent {

	private volatile ToolIOInterfaceController controller;
	private volatile boolean hasControl;
	private volatile OutputVoltage outputVoltage = OutputVoltage.OUTPUT_VOLTAGE_0V;
	private volatile AnalogInputModeConfig analogInputModeConfig = createAnalogInputDomainConfig(
			AnalogInputDomainConfig.AnalogDomain.VOLTAGE, AnalogInputDomainConfig.AnalogDomain.VOLTAGE);
	private volatile DigitalOutputModeConfig digitalOutputModeConfig = createStandardDigitalOutputModeConfig(
			StandardDigitalOutputModeConfig.OutputMode.SINKING_NPN, StandardDigitalOutputModeConfig.OutputMode.SINKING_NPN);

	@Override
	public void requestControl(ToolIOInterfaceController controller) {
		this.controller = controller;
		// The host creates nodes on the event thread, so this runs once the node is built.
		SwingUtilities.invokeLater(this::grant);
	}

	/** Hands control to the controller that asked for it last. */
	public synchronized void grant() {
		if (controller != null && !hasControl) {
			hasControl = true;
			controller.onControlGranted(this);
		}
	}

	/** Tells the controller that control goes, lets it reset the tool, then takes control back. */
	public synchronized void revoke() {
		if (controller != null && hasControl) {
			controller.onControlToBeRevoked(this);
			hasControl = false;
		}
	}

	@Override
	public ToolIOInterface getToolIOInterface() {
		return this;
	}

	@Override
	public ToolIOInterfaceControllable getControllableResource() {
		return this;
	}

	@Override
	public boolean hasControl() {
		return hasControl;
	}

	private void checkControl() {
		if (!hasControl) {
			throw new IllegalStateException("No control over the tool I/O interface");
		}
	}

	@Override
	public OutputVoltage getOutputVoltage() {
		return outputVoltage;
	}

	@Override
	public void setOutputVoltage(OutputVoltage voltage) {
		checkControl();
		// The voltage is only stored here, while PolyScope also applies it to the tool connector
		// of the robot.
		outputVoltage = voltage;
	}

	@Override
	public AnalogInputModeConfig getAnalogInputModeConfig() {
		return analogInputModeConfig;
	}

	@Override
	public void setAnalogInputModeConfig(AnalogInputModeConfig config) {
		checkControl();
		analogInputModeConfig = config;
	}

	@Override
	public DigitalOutputModeConfig getDigitalOutputModeConfig() {
		return digitalOutputModeConfig;
	}

	@Override
	public void setDigitalOutputModeConfig(DigitalOutputModeConfig config) {
		checkControl();
		digitalOutputModeConfig = config;
	}

	@Override
	public AnalogInputModeConfigFactory getAnalogInputModeConfigFactory() {
		return this;
	}

	@Override
	public DigitalOutputModeConfigFactory getDigitalOutputModeConfigFactory() {
		return this;
	}

	@Override
	public AnalogInputDomainConfig createAnalogInputDomainConfig(AnalogInputDomainConfig.AnalogDomain input0, AnalogInputDomainConfig.AnalogDomain input1) {
		return new AnalogInputDomainConfig() {
			@Override
			public ConfigType getConfigType() {
				return ConfigType.ANALOG_INPUT_DOMAIN;
			}

			@Override
			public AnalogDomain getAnalogDomainForInput0() {
				return input0;
			}

			@Override
			public AnalogDomain getAnalogDomainForInput1() {
				return input1;
			}
		};
	}

	@Override
	public CommunicationInterfaceConfig createCommunicationInterfaceConfig(CommunicationInterfaceConfig.BaudRate baudRate,
			CommunicationInterfaceConfig.Parity parity, CommunicationInterfaceConfig.StopBits stopBits, double rxIdleChars,
			double txIdleChars) {
		return new CommunicationInterfaceConfig() {
			@Override
			public ConfigType getConfigType() {
				return ConfigType.TOOL_COMMUNICATION_INTERFACE;
			}

			@Override
			public BaudRate getBaudRate() {
				return baudRate;
			}

			@Override
			public Parity getParity() {
				return parity;
			}

			@Override
			public StopBits getStopBits() {
				return stopBits;
			}

			@Override
			public double getRxIdleChars() {
				return rxIdleChars;
			}

			@Override
			public double getTxIdleChars() {
				return txIdleChars;
			}
		};
	}

	@Override
	public DigitalOutputModeConfig createDualPinPowerModeConfig() {
		return () -> DigitalOutputModeConfig.ConfigType.DUAL_PIN_POWER_MODE;
	}

	/**
	 * The two output modes are ignored in this stub: the returned config carries only its type,
	 * while PolyScope's config keeps the mode chosen for each output.
	 */
	@Override
	public StandardDigitalOutputModeConfig createStandardDigitalOutputModeConfig(
			StandardDigitalOutputModeConfig.OutputMode output0, StandardDigitalOutputModeConfig.OutputMode output1) {
		return () -> DigitalOutputModeConfig.ConfigType.STANDARD;
	}
}
