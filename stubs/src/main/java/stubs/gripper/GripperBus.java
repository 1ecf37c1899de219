/* Stand-in for the grippers on the robot's tool port: serves simulated grippers over Modbus RTU on one byte stream. */
package stubs.gripper;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers function 03 (read holding registers) and 16 (write multiple registers) for each gripper
 * by its unit id, with one write per reply. Unit 0 is a broadcast: never answered; a write of the
 * slave id range there gives gripper i the id start + i.
 */
public class GripperBus {

	private static final int TICK_MS = 5;
	private final List<SimulatedGripper> grippers = new ArrayList<>();

	public GripperBus(List<SimulatedGripper> grippers) {
		this.grippers.addAll(grippers);
		Thread motion = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(TICK_MS);
				} catch (InterruptedException e) {
					return;
				}
				for (SimulatedGripper gripper : this.grippers) {
					gripper.tick(TICK_MS / 1000f);
				}
			}
		}, "Simulated gripper motion");
		motion.setDaemon(true);
		motion.start();
	}

	public List<SimulatedGripper> getGrippers() {
		return grippers;
	}

	/** A gripper of the given ModuleType number, seeded to fit it, with the id it would get from a scan. */
	public static SimulatedGripper create(int index, int moduleType) {
		float stroke = strokeOf(moduleType);
		return new SimulatedGripper(11 + index, moduleType, stroke, stroke * 0.4f, 1234560 + index);
	}

	/** Half of the module's max_pos_base range in BksParameterRange. */
	private static float strokeOf(int moduleType) {
		float[] egu = { 102, 120, 140, 160 };
		float[] eguSd = { 82, 100, 120, 140 };
		float[] egk = { 53, 83, 103 };
		float[] ezu = { 60, 70, 80 };
		float[] ezuSd = { 40, 50, 60 };
		if (moduleType >= 6 && moduleType <= 13) {
			return egu[(moduleType - 6) % 4] / 2;
		} else if (moduleType >= 14 && moduleType <= 19) {
			return egk[(moduleType - 14) % 3] / 2;
		} else if (moduleType >= 20 && moduleType <= 27) {
			return eguSd[(moduleType - 20) % 4] / 2;
		} else if (moduleType >= 28 && moduleType <= 33) {
			return ezu[(moduleType - 28) % 3] / 2;
		} else if (moduleType >= 34 && moduleType <= 39) {
			return ezuSd[(moduleType - 34) % 3] / 2;
		}
		return 57.5f;
	}

	static int crc(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
		while (length > 0) {
			int n = in.read(buffer, offset, length);
			if (n < 0) {
				throw new EOFException();
			}
			offset += n;
			length -= n;
		}
	}

	/** Serves requests until the stream ends. */
	public void serve(InputStream in, OutputStream out) throws IOException {
		byte[] frame = new byte[300];
		while (true) {
			readFully(in, frame, 0, 2);
			int length;
			if (frame[1] == 3) {
				length = 8;
			} else if (frame[1] == 16) {
				readFully(in, frame, 2, 5);
				length = 9 + (frame[6] & 0xFF);
			} else {
				// Unknown function codes get no reply here, and whatever has already arrived is
				// dropped. A Modbus RTU slave would answer them with exception code 01.
				in.read(new byte[in.available()]);
				continue;
			}
			int have = frame[1] == 3 ? 2 : 7;
			readFully(in, frame, have, length - have);
			ByteBuffer request = ByteBuffer.wrap(frame, 0, length);
			if ((request.order(ByteOrder.LITTLE_ENDIAN).getShort(length - 2) & 0xFFFF) != crc(frame, length - 2)) {
				in.read(new byte[in.available()]);
				continue;
			}
			request.order(ByteOrder.BIG_ENDIAN);
			byte[] reply = answer(frame[0] & 0xFF, frame[1], request.getShort(2) & 0xFFFF, request.getShort(4) & 0xFFFF, frame);
			if (reply != null) {
				out.write(reply);
				out.flush();
			}
		}
	}

	private byte[] answer(int unit, int function, int address, int quantity, byte[] frame) {
		if (unit == 0) {
			if (function == 16 && address == SimulatedGripper.SLAVE_ID) {
				int start = ByteBuffer.wrap(frame, 7, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
				for (int i = 0; i < grippers.size(); i++) {
					grippers.get(i).setUnitId(start + i);
				}
			}
			return null;
		}
		for (SimulatedGripper gripper : grippers) {
			if (gripper.getUnitId() != unit) {
				continue;
			}
			ByteBuffer reply;
			// The quantity is not checked against Modbus's limits (1 to 125 registers for function
			// 03, 1 to 123 for function 16) here, where a Modbus slave would answer exception code
			// 03.
			if (function == 3) {
				byte[] data = gripper.read(address, quantity);
				reply = ByteBuffer.allocate(5 + data.length).put((byte) unit).put((byte) 3).put((byte) data.length).put(data);
			} else {
				byte[] data = new byte[quantity * 2];
				System.arraycopy(frame, 7, data, 0, data.length);
				gripper.write(address, data);
				reply = ByteBuffer.allocate(8).put((byte) unit).put((byte) 16).putShort((short) address).putShort((short) quantity);
			}
			reply.order(ByteOrder.LITTLE_ENDIAN).putShort((short) crc(reply.array(), reply.position()));
			return reply.array();
		}
		return null;
	}

	/** Serves requests on the serial device port, such as the far end of a socat pty pair, until it is gone. */
	public void serve(String port) throws IOException {
		try (InputStream in = new FileInputStream(port); OutputStream out = new FileOutputStream(port)) {
			serve(in, out);
		}
	}

	/**
	 * Usage: GripperBus PORT MODULE_TYPE... — serves one simulated gripper per ModuleType number (for
	 * example 17 for an EGK 25 with brake) on the serial device PORT, the far end of a raw socat pty pair.
	 */
	public static void main(String[] args) throws IOException {
		List<SimulatedGripper> grippers = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			grippers.add(create(i - 1, Integer.parseInt(args[i])));
		}
		GripperBus bus = new GripperBus(grippers);
		System.out.println("Serving " + grippers.size() + " simulated gripper(s) on " + args[0]);
		bus.serve(args[0]);
	}
}
