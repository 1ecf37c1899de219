/*
 * Takes control of the robot's tool I/O interface and sets it up for the gripper. On grant it
 * raises the tool output to 24 V, then configures either the communication interface with the
 * serial settings given at construction or both analog inputs for current, and switches to
 * dual-pin power where digital output modes are supported. Before control is revoked it sets the
 * same items back to shutdown values. Each change is reported to the owner through the
 * ToolIOAccess consumer: true on grant and false on revoke. isSetupCorrect reads the live
 * interface state to check that every required setting is in place.
 */
package com.norlemex.egk.installation;

import com.norlemex.egk.communication.SerialPortParameters;
import com.ur.urcap.api.domain.resource.ResourceModel;
import com.ur.urcap.api.domain.resource.tooliointerface.AnalogInputDomainConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.AnalogInputDomainConfig.AnalogDomain;
import com.ur.urcap.api.domain.resource.tooliointerface.AnalogInputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.CommunicationInterfaceConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.CommunicationInterfaceConfig.BaudRate;
import com.ur.urcap.api.domain.resource.tooliointerface.CommunicationInterfaceConfig.Parity;
import com.ur.urcap.api.domain.resource.tooliointerface.CommunicationInterfaceConfig.StopBits;
import com.ur.urcap.api.domain.resource.tooliointerface.DigitalOutputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.StandardDigitalOutputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.StandardDigitalOutputModeConfig.OutputMode;
import com.ur.urcap.api.domain.resource.tooliointerface.ToolIOInterface;
import com.ur.urcap.api.domain.resource.tooliointerface.ToolIOInterface.OutputVoltage;
import com.ur.urcap.api.domain.resource.tooliointerface.control.AnalogInputModeConfigFactory;
import com.ur.urcap.api.domain.resource.tooliointerface.control.DigitalOutputModeConfigFactory;
import com.ur.urcap.api.domain.resource.tooliointerface.control.ToolIOInterfaceControlEvent;
import com.ur.urcap.api.domain.resource.tooliointerface.control.ToolIOInterfaceControllable;
import com.ur.urcap.api.domain.resource.tooliointerface.control.ToolIOInterfaceController;
import com.ur.urcap.api.domain.system.capability.CapabilityManager;
import com.ur.urcap.api.domain.system.capability.tooliointerface.ToolIOCapability;

/**
 * Registered as the listener for tool I/O control; the framework calls the two callbacks when
 * control is granted and when it is about to be revoked.
 */
public class ToolIOController implements ToolIOInterfaceController {
	/**
	 * Taken from the port parameters at construction and used both to configure the interface and
	 * to verify it.
	 */
	private BaudRate requiredBaudRate;
	private Parity requiredParity;
	private StopBits requiredStopBits;

	/**
	 * Voltage applied while the tool is controlled, and the voltage set again before control is
	 * handed back.
	 */
	private static final OutputVoltage REQUIRED_VOLTAGE = OutputVoltage.OUTPUT_VOLTAGE_24V;
	private static final OutputVoltage SHUTDOWN_VOLTAGE = OutputVoltage.OUTPUT_VOLTAGE_0V;

	/**
	 * Serial settings written on shutdown, together with the shutdown idle-character counts below.
	 */
	private static final BaudRate SHUTDOWN_BAUD_RATE = BaudRate.BAUD_115200;
	private static final Parity SHUTDOWN_PARITY = Parity.NONE;
	private static final StopBits SHUTDOWN_STOP_BITS = StopBits.ONE;

	/**
	 * Receive and transmit idle times in characters; the required pair is also the target that
	 * isRequiredTCI checks against.
	 */
	private static final double REQUIRED_RX_IDLE = 5.0;
	private static final double SHUTDOWN_RX_IDLE = 1.5;
	private static final double REQUIRED_TX_IDLE = 5.5;
	private static final double SHUTDOWN_TX_IDLE = 3.5;

	/**
	 * Both tool digital outputs go back to sinking (NPN) mode on shutdown.
	 */
	private static final StandardDigitalOutputModeConfig.OutputMode SHUTDOWN_DIGITAL_OUTPUT_0 = OutputMode.SINKING_NPN;
	private static final StandardDigitalOutputModeConfig.OutputMode SHUTDOWN_DIGITAL_OUTPUT_1 = OutputMode.SINKING_NPN;

	/**
	 * Used only without the communication interface capability: both analog inputs measure current
	 * while controlled and voltage after shutdown.
	 */
	private static final AnalogDomain REQUIRED_ANALOG_DOMAIN = AnalogDomain.CURRENT;
	private static final AnalogDomain SHUTDOWN_ANALOG_DOMAIN = AnalogDomain.VOLTAGE;

	/**
	 * Largest absolute difference accepted between the read idle counts and the required ones,
	 * because these are doubles; 5.005 passes for 5.0, but 5.02 does not.
	 */
	private static final float ACCEPTED_TOLERANCE = 0.01f;

	private final ToolIOInterface toolIOInterface;
	private final CapabilityManager capabilityManager;
	/**
	 * Set in onControlGranted and null before the first grant; every control helper writes through
	 * it, so each one depends on a grant having happened.
	 */
	private ToolIOInterfaceControllable controllableInstance;
	private ToolIOAccess toolAccess;

	/**
	 * The serial settings are read once here, and portParameters itself is not stored.
	 */
	public ToolIOController(ResourceModel resourceModel, CapabilityManager capabilityManager, ToolIOAccess toolAccess,
	    SerialPortParameters portParameters) {
		this.toolIOInterface = resourceModel.getToolIOInterface();
		this.capabilityManager = capabilityManager;
		this.toolAccess = toolAccess;
		this.requiredBaudRate = portParameters.getBaudRate().getAsBaudRate();
		this.requiredParity = portParameters.getParity().getAsParity();
		this.requiredStopBits = portParameters.getStopBits().getAsStopBits();
	}

	/**
	 * Stores the controllable resource before powering on, because each helper writes through it;
	 * the owner hears true only after the setup calls have run.
	 */
	@Override
	public void onControlGranted(ToolIOInterfaceControlEvent event) {
		controllableInstance = event.getControllableResource();
		powerOnTool();
		toolAccess.toolIOConsumer().accept(true);
		System.out.println("YOU GOT IT!!!!!!!");
	}

	/**
	 * Shuts the tool down while control is still held, then reports false to the owner.
	 */
	@Override
	public void onControlToBeRevoked(ToolIOInterfaceControlEvent event) {
		shutDownTool();
		toolAccess.toolIOConsumer().accept(false);
		System.out.println("YOU LOST IT!!!!!!!");
	}

	/**
	 * False before any grant, and also after a revoke once the stored resource reports that it no
	 * longer has control.
	 */
	public boolean hasToolIOControl() {
		if (controllableInstance == null)
			return false;

		if (controllableInstance != null && controllableInstance.hasControl())
			return true;

		return false;
	}

	/**
	 * Sets the voltage first, then the input mode, then the output mode. Without the communication
	 * interface capability the analog inputs are set to current instead, and the output step is
	 * skipped when digital output modes are unsupported.
	 */
	private void powerOnTool() {
		controllableInstance.setOutputVoltage(REQUIRED_VOLTAGE);
		if (capabilityManager.hasCapability(ToolIOCapability.COMMUNICATION_INTERFACE_MODE)) {
			controlTCI(requiredBaudRate, requiredParity, requiredStopBits, REQUIRED_RX_IDLE, REQUIRED_TX_IDLE);
		} else {
			controlAnalogInputDomain(REQUIRED_ANALOG_DOMAIN);
		}

		if (capabilityManager.hasCapability(ToolIOCapability.DIGITAL_OUTPUT_MODE)) {
			controlToolOutputPowerOn();
		}
	}

	/**
	 * Mirrors powerOnTool with the shutdown values and the same capability branches, so each
	 * setting changed on grant is set again here.
	 */
	private void shutDownTool() {
		controllableInstance.setOutputVoltage(SHUTDOWN_VOLTAGE);
		if (capabilityManager.hasCapability(ToolIOCapability.COMMUNICATION_INTERFACE_MODE)) {
			controlTCI(SHUTDOWN_BAUD_RATE, SHUTDOWN_PARITY, SHUTDOWN_STOP_BITS, SHUTDOWN_RX_IDLE, SHUTDOWN_TX_IDLE);
		} else {
			controlAnalogInputDomain(SHUTDOWN_ANALOG_DOMAIN);
		}

		if (capabilityManager.hasCapability(ToolIOCapability.DIGITAL_OUTPUT_MODE)) {
			controlToolOutputShutDown(SHUTDOWN_DIGITAL_OUTPUT_0, SHUTDOWN_DIGITAL_OUTPUT_1);
		}
	}

	private void controlAnalogInputDomain(AnalogDomain analogDomain) {
		AnalogInputModeConfigFactory factory = controllableInstance.getAnalogInputModeConfigFactory();
		// The same domain is passed for input 0 and input 1, so both inputs always switch
		// together.
		AnalogInputDomainConfig config = factory.createAnalogInputDomainConfig(analogDomain, analogDomain);
		controllableInstance.setAnalogInputModeConfig(config);
	}

	private void controlToolOutputPowerOn() {
		DigitalOutputModeConfigFactory factory = controllableInstance.getDigitalOutputModeConfigFactory();
		// The dual-pin power config takes no arguments, unlike the standard config used on
		// shutdown.
		DigitalOutputModeConfig config = factory.createDualPinPowerModeConfig();
		controllableInstance.setDigitalOutputModeConfig(config);
	}

	private void controlToolOutputShutDown(StandardDigitalOutputModeConfig.OutputMode digitalOutput0,
	    StandardDigitalOutputModeConfig.OutputMode digitalOutput1) {
		DigitalOutputModeConfigFactory factory = controllableInstance.getDigitalOutputModeConfigFactory();
		StandardDigitalOutputModeConfig config = factory.createStandardDigitalOutputModeConfig(digitalOutput0,
		    digitalOutput1);
		controllableInstance.setDigitalOutputModeConfig(config);
	}

	/**
	 * The communication interface config comes from the analog input mode factory and is applied
	 * with setAnalogInputModeConfig, the same setter as the analog domain config.
	 */
	private void controlTCI(BaudRate baudRate, Parity parity, StopBits stopBits, double rxIdle, double txIdle) {
		AnalogInputModeConfigFactory factory = controllableInstance.getAnalogInputModeConfigFactory();
		CommunicationInterfaceConfig config = factory.createCommunicationInterfaceConfig(baudRate, parity, stopBits,
		    rxIdle, txIdle);
		controllableInstance.setAnalogInputModeConfig(config);
	}

	/**
	 * Reads live interface state in the same order that powerOnTool writes it and returns false at
	 * the first mismatch. It reads toolIOInterface rather than the controllable resource, so it
	 * works before any grant.
	 */
	public boolean isSetupCorrect() {
		boolean isRequiredVoltage = toolIOInterface.getOutputVoltage() == REQUIRED_VOLTAGE;
		if (!isRequiredVoltage)
			return false;

		// One read serves both branches; each branch checks the config type before casting.
		AnalogInputModeConfig config = toolIOInterface.getAnalogInputModeConfig();

		if (capabilityManager.hasCapability(ToolIOCapability.COMMUNICATION_INTERFACE_MODE)) {
			if (!isRequiredTCI(config))
				return false;
		} else {
			if (!isRequiredAnalogInput(config))
				return false;
		}

		// When digital output modes are supported, the result rests on dual-pin power alone;
		// otherwise the check ends true.
		if (capabilityManager.hasCapability(ToolIOCapability.DIGITAL_OUTPUT_MODE)) {
			return isToolOutputDualPinPower();
		}

		return true;
	}

	private Boolean isToolOutputDualPinPower() {
		DigitalOutputModeConfig config = toolIOInterface.getDigitalOutputModeConfig();
		if (config.getConfigType() == DigitalOutputModeConfig.ConfigType.DUAL_PIN_POWER_MODE)
			return true;
		return false;
	}

	/**
	 * Both inputs must be in current mode, so one input left in voltage mode fails the whole
	 * check.
	 */
	private boolean isRequiredAnalogInput(AnalogInputModeConfig toolInputModeConfig) {
		if (toolInputModeConfig.getConfigType() != AnalogInputModeConfig.ConfigType.ANALOG_INPUT_DOMAIN)
			return false;

		AnalogInputDomainConfig config = (AnalogInputDomainConfig) toolInputModeConfig;

		if (config.getAnalogDomainForInput0() == REQUIRED_ANALOG_DOMAIN
		    && config.getAnalogDomainForInput1() == REQUIRED_ANALOG_DOMAIN) {
			return true;
		}
		return false;
	}

	/**
	 * Baud rate, parity and stop bits must match exactly, and the idle counts within the
	 * tolerance. A read rx of 5.0 and tx of 5.5 pass, while a tx of 3.5 left over from shutdown
	 * fails.
	 */
	private boolean isRequiredTCI(AnalogInputModeConfig toolInputModeConfig) {
		if (toolInputModeConfig.getConfigType() != AnalogInputModeConfig.ConfigType.TOOL_COMMUNICATION_INTERFACE)
			return false;

		CommunicationInterfaceConfig toolCommunicationInterfaceConfig = (CommunicationInterfaceConfig) toolInputModeConfig;

		if (toolCommunicationInterfaceConfig.getBaudRate() != requiredBaudRate)
			return false;

		if (toolCommunicationInterfaceConfig.getParity() != requiredParity)
			return false;

		if (toolCommunicationInterfaceConfig.getStopBits() != requiredStopBits)
			return false;

		if (!(Math.abs(toolCommunicationInterfaceConfig.getRxIdleChars() - REQUIRED_RX_IDLE) < ACCEPTED_TOLERANCE))
			return false;

		if (!(Math.abs(toolCommunicationInterfaceConfig.getTxIdleChars() - REQUIRED_TX_IDLE) < ACCEPTED_TOLERANCE))
			return false;

		return true;
	}
}
