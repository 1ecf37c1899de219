/*
 * Holds one process-wide serial port setup: the constructor is private, so values exist only
 * through createInstance, and the first call's values stay for every later call.
 */
package com.norlemex.egk.communication;

public class SerialPortParameters implements SerialPortParameterConfig {
	private static SerialPortParameters instance = null;
	
	private String portName;
	private BaudRate baudRate;
	private Parity parity;
	private int dataBits;
	private StopBits stopBits;
	
	private SerialPortParameters(String portName, BaudRate baudRate, Parity parity, int dataBits, StopBits stopBits) {
		this.portName = portName;
		this.baudRate = baudRate;
		this.parity = parity;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
	}
	
	/**
	 * Only the first call builds the object; later calls ignore their arguments and return that
	 * same instance, so the setup cannot change afterwards.
	 */
	public static SerialPortParameters createInstance(String portName, BaudRate baudRate, Parity parity, int dataBits, StopBits stopBits) {
		if (instance != null) {
			return instance;
		}
		instance = new SerialPortParameters(portName, baudRate, parity, dataBits, stopBits);
		return instance;
	}

	@Override
	public String getPortName() {
		return this.portName;
	}

	@Override
	public BaudRate getBaudRate() {
		return this.baudRate;
	}

	@Override
	public Parity getParity() {
		return this.parity;
	}

	@Override
	public int getDataBits() {
		return this.dataBits;
	}

	@Override
	public StopBits getStopBits() {
		return this.stopBits;
	}
}
