/*
 * Describes a serial port setup: port name, baud rate, parity, data bits and stop bits. The nested
 * enums pair each setting with its numeric value and with the matching
 * CommunicationInterfaceConfig constant, so one choice can be handed to either the tool interface
 * API or jSerialComm.
 */
package com.norlemex.egk.communication;

import com.fazecast.jSerialComm.SerialPort;
import com.ur.urcap.api.domain.resource.tooliointerface.CommunicationInterfaceConfig;

public interface SerialPortParameterConfig {
	/**
	 * Each constant holds its rate in bits per second, from 9600 up to 5000000, plus the
	 * equivalent tool interface constant.
	 */
	public enum BaudRate {
		BAUD_9600(9600, CommunicationInterfaceConfig.BaudRate.BAUD_9600), 
		BAUD_19200(19200, CommunicationInterfaceConfig.BaudRate.BAUD_19200), 
		BAUD_38400(38400, CommunicationInterfaceConfig.BaudRate.BAUD_38400), 
		BAUD_57600(57600, CommunicationInterfaceConfig.BaudRate.BAUD_57600), 
		BAUD_115200(115200, CommunicationInterfaceConfig.BaudRate.BAUD_115200),
		BAUD_1M(1000000, CommunicationInterfaceConfig.BaudRate.BAUD_1M), 
		BAUD_2M(2000000, CommunicationInterfaceConfig.BaudRate.BAUD_2M), 
		BAUD_5M(5000000, CommunicationInterfaceConfig.BaudRate.BAUD_5M),
		;
		
		private int rate;
		private CommunicationInterfaceConfig.BaudRate communicationBaudRate;
		
		BaudRate(int rate, CommunicationInterfaceConfig.BaudRate baudRate) {
			this.rate = rate;
			this.communicationBaudRate = baudRate;
		}
		
		public int getAsInt() {return this.rate;}
		public CommunicationInterfaceConfig.BaudRate getAsBaudRate() {return this.communicationBaudRate;}
	};
	
	/**
	 * getAsInt gives this enum's own codes, 0 for none, 1 for odd and 2 for even.
	 */
	public enum Parity {
		NONE(0, CommunicationInterfaceConfig.Parity.NONE), 
		ODD(1, CommunicationInterfaceConfig.Parity.ODD), 
		EVEN(2, CommunicationInterfaceConfig.Parity.EVEN),
		;
		
		private int id;
		private CommunicationInterfaceConfig.Parity communicationParity;
		
		Parity(int id, CommunicationInterfaceConfig.Parity parity) {
			this.id = id;
			this.communicationParity = parity;
		}
		
		public int getAsInt() {return this.id;}
		public CommunicationInterfaceConfig.Parity getAsParity() {return this.communicationParity;}
	};
	
	/**
	 * getAsInt gives the count of stop bits; for TWO that differs from the serial port code.
	 */
	public enum StopBits {
		ONE(1, CommunicationInterfaceConfig.StopBits.ONE), 
		TWO(2, CommunicationInterfaceConfig.StopBits.TWO),
		;
		
		private int id;
		private CommunicationInterfaceConfig.StopBits communicationStopBits;
		
		StopBits(int id, CommunicationInterfaceConfig.StopBits stopBits) {
			this.id = id;
			this.communicationStopBits = stopBits;
		}
		
		public int getAsInt() {return this.id;}
		/**
		 * The serial port's own code, which is 3 for two stop bits (2 means one and a half).
		 */
		public int getAsSerialPortCode() {return this == TWO ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT;}
		public CommunicationInterfaceConfig.StopBits getAsStopBits() {return this.communicationStopBits;}
	};
	
	/**
	 * Implementations supply the whole setup; data bits come as a plain int, the rest as these
	 * enums.
	 */
	String getPortName();
	BaudRate getBaudRate();
	Parity getParity();
	int getDataBits();
	StopBits getStopBits();
}
