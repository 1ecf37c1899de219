/*
 * Adapts a jSerialComm serial port to the ConnectableDataSource contract. The constructor looks up
 * the port and applies the given parity, stop bits, data bits and baud rate. connect and
 * disconnect open and close the port, and the stream getters hand out the port's own streams.
 */
package com.norlemex.egk.communication;

import com.fazecast.jSerialComm.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolPortDataSource implements ConnectableDataSource {

    private SerialPort serialPort;
    private Logger logger;

    public ToolPortDataSource(SerialPortParameters params){
        serialPort = SerialPort.getCommPort(params.getPortName());
        serialPort.setParity(params.getParity().getAsInt()); //1 for ODD, 2 for EVEN, 0 for NONE
        serialPort.setNumStopBits(params.getStopBits().getAsSerialPortCode());
        serialPort.setNumDataBits(params.getDataBits());
        serialPort.setBaudRate(params.getBaudRate().getAsInt());

        logger = LoggerFactory.getLogger(getClass());

    }

    @Override
    public void connect() {

        // Opening is skipped when the port is already open, so repeated connect calls have no
        // effect.
        if (this.isConnected()) {
            return;
        }
        logger.warn("ToolPortDataSource: Opening Port Before");
        // Tells jSerialComm not to push its settings to the driver on open. openPort waits 150 ms
        // before opening, and a failed open is only logged, not thrown, so callers should check
        // isConnected.
        serialPort.disablePortConfiguration();
        boolean isOpen = serialPort.openPort(150);
        logger.warn(String.format(Locale.ROOT,"ToolPortDataSource: Opening Port After; OpenPort Return Value: %b", isOpen));
    }

    @Override
    public void disconnect() {
        logger.warn("ToolPortDataSource: Closing Port Before");
        // The close result is only logged; a failure doesn't throw.
        boolean isClosed = serialPort.closePort();
        logger.warn(String.format(Locale.ROOT,"ToolPortDataSource: Closing Port After; ClosePort Return Value: %b", isClosed));
    }

    @Override
    public boolean isConnected() {
        return serialPort.isOpen();
    }

    @Override
    public InputStream getInputStream() {
        return serialPort.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return serialPort.getOutputStream();
    }
}
