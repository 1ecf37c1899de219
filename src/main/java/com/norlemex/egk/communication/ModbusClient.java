/*
 * Speaks Modbus RTU over the streams of a ConnectableDataSource and hands out a RegisterBank per
 * unit id. Each bank turns typed reads and writes into function 3 (read holding registers) or
 * function 16 (write multiple registers) frames. sendMessage appends the CRC from calculateCrc,
 * and the bank's read polls the input for the reply. connect must run before any bank call. The
 * streams and the shared reply buffer are used only under dataLock, so exchanges never interleave.
 */
package com.norlemex.egk.communication;

import com.norlemex.egk.common.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusClient {
	private static final int RESPONSE_WAIT_TIME = 50; // ms
	private static final int CRC_SIZE = 2; // bytes

	private ConnectableDataSource dataSource;
	private InputStream in;
	private OutputStream out;
	private Logger logger;

	private byte[] buffer = new byte[256];
	/**
	 * Fair lock, so waiting callers get the link in arrival order.
	 */
	private ReentrantLock dataLock = new ReentrantLock(true);

	public ModbusClient(ConnectableDataSource dataSource) {
		this.dataSource = dataSource;
		logger = LoggerFactory.getLogger(getClass());
	}

	/**
	 * Connect to the modbus device
	 */
	public void connect() {
		dataSource.connect();
		this.logger.warn("Data source connected");
		in = dataSource.getInputStream();
		out = dataSource.getOutputStream();
	}

	public void disconnect() {
		// Taken so that an exchange in flight finishes before the streams go.
		dataLock.lock();
		try {
			in = null;
			out = null;
			dataSource.disconnect();
		} finally {
			dataLock.unlock();
		}
	}

	public boolean isConnected() {
		return dataSource.isConnected();
	}

	/**
	 * Get an object to interact with the modbus register map.
	 * 
	 * @param unitId
	 *            modbus device unit id.
	 * @param maxRetries
	 *            number of times to retry commands in case of errors
	 * @return register bank of the given unit
	 */
	public RegisterBank getRegisterBank(int unitId, int maxRetries) {
		return new ModbusRegisterBank(unitId, maxRetries);
	}

	/**
	 * Get an object to interact with the modbus register map.
	 * 
	 * @param unitId
	 *            modbus device unit id.
	 * @return register bank of the given unit
	 */
	public RegisterBank getRegisterBank(int unitId) {
		return new ModbusRegisterBank(unitId);
	}

	private void clearInput() throws IOException {
		// Drops bytes already waiting, such as a late reply to an earlier attempt, so the next
		// read starts at the new reply's header.
		in.skip(in.available());
	}

	private void sendMessage(byte[] message) throws IOException {
		out.write(message);
		int crc = calculateCrc(message, message.length);
		// calculateCrc returns the CRC byte-swapped, so writing its high byte first puts the CRC's
		// low byte on the wire first, as Modbus RTU requires.
		out.write(new byte[] { (byte) (crc >>> 8), (byte) crc });
		out.flush();
	}

	/**
	 * Modbus CRC-16: start at 0xFFFF, then for each byte XOR it in and shift right eight times,
	 * XORing 0xA001 whenever a 1 bit falls out. Only the first length bytes count, so a reply at
	 * the start of the larger buffer can be checked.
	 */
	private static int calculateCrc(byte[] buffer, int length) {
		int crc = 0xffff;
		for (int pos = 0; pos < length; pos++) {
			crc ^= Util.uCastInt(buffer[pos]);
			for (int i = 8; i != 0; i--) {
				if ((crc & 0x0001) != 0) {
					crc >>>= 1;
					crc ^= 0xa001;
				} else {
					crc >>>= 1;
				}
			}
		}
		// Swaps the two bytes, so a raw CRC of 0x1234 becomes 0x3412, which equals a big-endian
		// getShort on the two CRC bytes as received.
		return ((crc & 0xff) << 8) | ((crc >>> 8) & 0xff);
	}

	private class ModbusRegisterBank extends RegisterBank {

		private int unitId;
		private int maxRetries;

		public ModbusRegisterBank(int unitId, int maxRetries) {
			this.unitId = unitId;
			this.maxRetries = maxRetries;
		}

		public ModbusRegisterBank(int unitId) {
			// Ten retries means up to eleven attempts per command.
			this(unitId, 10);
		}

		@Override
		public short[] getShorts(int address, int count) throws IOException {
			return readHoldingRegisters(unitId, address, count);
		}

		@Override
		public int[] getInts(int address, int count) throws IOException {
			// Each int takes two registers, high half first: count 2 asks for 4 registers, and
			// registers 0x1234 and 0x5678 give 0x12345678.
			short[] shorts = getShorts(address, count << 1);
			int[] result = new int[count];
			for (int i = 0; i < count; i++) {
				result[i] = Util.uCastInt(shorts[i << 1]) << 16 | Util.uCastInt(shorts[(i << 1) + 1]);
			}
			return result;
		}

		@Override
		public void put(int address, short[] values) throws IOException {
			writeMultipleRegisters(unitId, address, values);

		}

		@Override
		public void put(int address, int[] values) throws IOException {
			// Same layout as getInts, high half first: 0x12345678 goes out as 0x1234 then 0x5678.
			short[] shorts = new short[values.length << 1];
			for (int i = 0; i < values.length; i++) {
				shorts[i << 1] = (short) (values[i] >> 16 & 0xffff);
				shorts[(i << 1) + 1] = (short) (values[i] & 0xffff);
			}
			writeMultipleRegisters(unitId, address, shorts);
		}


		/**
		 * Blocking read function for polling to get data back on the given
		 * input stream.
		 * 
		 * @param buffer
		 *            Buffer to store the read data in.
		 * @param offset
		 *            Offset to store data in the given buffer.
		 * @param length
		 *            Length of data in bytes to get
		 * @param timeout
		 *            in milliseconds
		 * @return Total number of bytes read
		 * @throws TimeoutException
		 *             Not all required bytes could be read within the timeout
		 *             field
		 * @throws IOException
		 *             Read resulted in an IOError
		 */
		private int read(byte[] buffer, int offset, int length, int timeout) throws TimeoutException, IOException {
			// timeout counts empty polls: each poll that finds no byte sleeps about a millisecond
			// and uses one unit. With no units left and no byte waiting it throws
			// TimeoutException, so a timeout of zero or less only succeeds on bytes already
			// buffered.
			int SLEEP_TIME = 1; //ms
			int index = 0;
			int waitTime = timeout;
			try {
				while (index < length) {
					if (in.available() > 0) {
						buffer[offset + index++] = (byte) in.read();
					} else if (waitTime > 0) {
						Thread.sleep(SLEEP_TIME);
						waitTime--;
					} else {
						Thread.sleep(SLEEP_TIME);
						throw new TimeoutException();
					}
				}
				Thread.sleep(5 * SLEEP_TIME);
				return index;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}
		}

		private short[] readHoldingRegisters(int unitId, int startingAddress, int numRegisters) throws IOException {
			final int CMD_READ_HOLDING_REGISTERS = 3;
			final int RESPONSE_HEADER_SIZE = 3;
			RuntimeException err = null;

			// Each attempt holds the lock for a full request and reply. An IOException, including
			// the connection check, is not caught, so it leaves at once after the finally unlock,
			// with no retry.
			for (int attempt = 0; attempt < 1 + maxRetries; attempt++) {
				try {
					dataLock.lock();
					if (!dataSource.isConnected()) {
						throw new IOException("You are not connected!!!");
					}
					clearInput();
					sendMessage(new byte[] { (byte) unitId, (byte) CMD_READ_HOLDING_REGISTERS,
							(byte) (startingAddress >>> 8 & 0xff), (byte) (startingAddress & 0xff),
							(byte) (numRegisters >>> 8 & 0xff), (byte) (numRegisters & 0xff) });
					// The 50 ms budget starts once the request is sent and covers both the header
					// read and the body read.
					long timeoutTime = System.nanoTime() + RESPONSE_WAIT_TIME * 1000000;

					read(buffer, 0, RESPONSE_HEADER_SIZE, RESPONSE_WAIT_TIME);
					ByteBuffer bytes = ByteBuffer.wrap(buffer);
					// The reply must echo the unit id and function 3; any other reply, such as an
					// exception reply, fails this attempt and is retried.
					if (bytes.get() != (byte) unitId || bytes.get() != CMD_READ_HOLDING_REGISTERS) {
						throw new UnexpectedResponseException();
					}
					int numBytes = Byte.toUnsignedInt(bytes.get());
					// Milliseconds left after the header, plus one: if the header took 20 of the
					// 50 ms, the body gets 31.
					int remainingTime = (int) ((timeoutTime - System.nanoTime()) / 1000000) + 1;
					// Body is the byte count plus 2 CRC bytes, stored right after the header. For
					// 2 registers the byte count is 4, so 6 more bytes, and the CRC covers the
					// first 7.
					read(buffer, RESPONSE_HEADER_SIZE, numBytes + CRC_SIZE, remainingTime);
					short[] result = new short[numBytes / 2];
					for (int i = 0; i < result.length; i++) {
						result[i] = bytes.getShort();
					}
					int crc = bytes.getShort() & 0xffff;
					if (crc != calculateCrc(buffer, RESPONSE_HEADER_SIZE + numBytes)) {
						throw new BadResponseCrcException();
					}
					return result;
				} catch (TimeoutException e) {
					// A timeout counts as no response and is retried like the reply errors; only
					// the last error is thrown once attempts run out.
					err = new NoResponseException();
					logger.warn("{} on retry {}", err.getClass().getCanonicalName(), attempt);
				} catch (UnexpectedResponseException | BadResponseCrcException e) {
					err = e;
					logger.warn("{} on retry {}", err.getClass().getCanonicalName(), attempt);
				} finally {
					dataLock.unlock();
				}
				// Pause between attempts, taken after the lock is released.
				sleep(5);
			}
			logger.warn("Modbus command failed");
			throw err;

		}

		private void writeMultipleRegisters(int unitId, int startingAddress, short[] values) throws IOException {
			final int CMD_WRITE_MULTIPLE_REGISTERS = 16;
			final int RESPONSE_HEADER_SIZE = 6;
			RuntimeException err = null;

			for (int attempt = 0; attempt < 1 + maxRetries; attempt++) {
				try {
					dataLock.lock();
					if (!dataSource.isConnected()) {
						throw new IOException("You are not connected!!!");
					}
					clearInput();
					// Header: unit id, function 16, start address, register count and byte count.
					// With 3 values the byte count is 6 and the frame is 13 bytes before the CRC.
					byte[] header = new byte[] { (byte) unitId, (byte) CMD_WRITE_MULTIPLE_REGISTERS,
							(byte) (startingAddress >>> 8 & 0xff), (byte) (startingAddress & 0xff),
							(byte) (values.length >>> 8 & 0xff), (byte) (values.length & 0xff),
							(byte) (values.length * 2) };
					byte[] message = new byte[header.length + 2 * values.length];
					ByteBuffer bytes = ByteBuffer.wrap(message);
					bytes.put(header);
					for (int i = 0; i < values.length; i++) {
						bytes.putShort(values[i]);
					}
					sendMessage(message);
					// The reply is always 8 bytes: unit id, function 16, echoed address and count,
					// then the CRC over the first 6.
					read(buffer, 0, 8, RESPONSE_WAIT_TIME);
					bytes = ByteBuffer.wrap(buffer);
					if (bytes.get() != (byte) unitId || bytes.get() != CMD_WRITE_MULTIPLE_REGISTERS
							|| bytes.getShort() != (short) startingAddress || bytes.getShort() != (short) values.length) {
						throw new UnexpectedResponseException();
					}
					if ((bytes.getShort() & 0xffff) != calculateCrc(buffer, 6)) {
						throw new BadResponseCrcException();
					}

					return;
				} catch (TimeoutException e) {
					err = new NoResponseException();
					logger.warn("{} on retry {}", err.getClass().getCanonicalName(), attempt);
				} catch (UnexpectedResponseException | BadResponseCrcException e) {
					err = e;
					logger.warn("{} on retry {}", err.getClass().getCanonicalName(), attempt);
				} finally {
					dataLock.unlock();
				}
				sleep(5);
			}
			logger.warn("Modbus command failed");
			throw err;
		}

	}

	/**
	 * The reply failures are unchecked, so they pass through the IOException-declaring bank
	 * methods to callers.
	 */
	public static class NoResponseException extends RuntimeException {
	};

	public static class UnexpectedResponseException extends RuntimeException {
	};

	public static class BadResponseCrcException extends RuntimeException {
	};
	
	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
