/*
 * Runs ModbusClient against simulated grippers over an in-memory line. SimulatedLine carries the
 * client's bytes through one queue to a GripperBus serving on a daemon thread. It carries the
 * bus's replies back through another queue, after a filter chosen per test. client() builds the
 * bus from module type numbers and connects it. The tests cover register reads and writes, refused
 * replies, the scanner, a parameter write made while parameters load, and the default module type.
 */
package com.norlemex.egk.communication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;

import stubs.gripper.GripperBus;
import stubs.gripper.SimulatedGripper;

/** Modbus RTU framing against simulated grippers on an in-memory line. */
class ModbusClientTest {

    /** A line to the simulated grippers; each reply passes through a filter first. */
    static class SimulatedLine implements ConnectableDataSource {
        /**
         * Bytes are queued as ints from 0 to 255, so a reader never takes a negative value for end
         * of stream.
         */
        private final LinkedBlockingQueue<Integer> toGrippers = new LinkedBlockingQueue<>();
        private final LinkedBlockingQueue<Integer> toClient = new LinkedBlockingQueue<>();
        /**
         * Only records connect and disconnect; the queues carry bytes whether it is set or not.
         */
        private boolean connected;

        SimulatedLine(GripperBus bus, UnaryOperator<byte[]> replyFilter) {
            Thread serving = new Thread(() -> {
                try {
                    bus.serve(new QueueInput(toGrippers), new OutputStream() {
                        @Override
                        public void write(int b) {
                            // Single-byte writes go through the array write so that every reply
                            // byte passes the filter.
                            write(new byte[] { (byte) b }, 0, 1);
                        }

                        @Override
                        public void write(byte[] frame, int offset, int length) {
                            // The filter gets a copy of each written chunk, so it may change the
                            // bytes in place, as the tests below do.
                            for (byte b : replyFilter.apply(Arrays.copyOfRange(frame, offset, offset + length))) {
                                toClient.add(b & 0xFF);
                            }
                        }
                    });
                } catch (Exception e) {
                    // line closed
                }
            });
            serving.setDaemon(true);
            serving.start();
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public InputStream getInputStream() {
            // Each call wraps the same queue, so every stream returned draws from one shared
            // supply of reply bytes.
            return new QueueInput(toClient);
        }

        @Override
        public OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) {
                    toGrippers.add(b & 0xFF);
                }
            };
        }
    }

    /**
     * A blocking InputStream over a byte queue; an interrupt while waiting is reported as end of
     * stream (-1).
     */
    static class QueueInput extends InputStream {
        private final LinkedBlockingQueue<Integer> queue;

        QueueInput(LinkedBlockingQueue<Integer> queue) {
            this.queue = queue;
        }

        @Override
        public int read() {
            try {
                return queue.take();
            } catch (InterruptedException e) {
                return -1;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            // Hands over one byte per call, blocking until it arrives, so a reader that wants more
            // must loop or check available().
            buffer[offset] = (byte) read();
            return 1;
        }

        @Override
        public int available() {
            return queue.size();
        }
    }

    private static ModbusClient client(UnaryOperator<byte[]> replyFilter, int... moduleTypes) {
        SimulatedGripper[] grippers = new SimulatedGripper[moduleTypes.length];
        for (int i = 0; i < moduleTypes.length; i++) {
            grippers[i] = GripperBus.create(i, moduleTypes[i]);
        }
        ModbusClient client = new ModbusClient(new SimulatedLine(new GripperBus(Arrays.asList(grippers)), replyFilter));
        client.connect();
        return client;
    }

    @Test
    void writesAndReadsRegistersInCrcCheckedFrames() throws Exception {
        // The tests expect the gripper created at index 0 to answer as unit 11.
        RegisterBank bank = client(UnaryOperator.identity(), 17).getRegisterBank(11);
        bank.put(0x057F, new int[] { 0x11223344 });
        assertArrayEquals(new int[] { 0x11223344 }, bank.getInts(0x057F, 1));
        assertEquals(17 << 8, bank.getShort(0x04FF));
        assertEquals(26.5f, Float.intBitsToFloat(Integer.reverseBytes(bank.getInt(0x0587))));
    }

    @Test
    void silentUnitBadCrcAndWrongUnitAreRefused() {
        // Unit 20 has no gripper, so nothing answers. In the second case, XOR with 0x5A changes
        // the last byte, which is part of the RTU CRC. In the third, the address byte is set to
        // 12, so the reply appears to come from another unit.
        assertThrows(ModbusClient.NoResponseException.class, () -> client(UnaryOperator.identity(), 17).getRegisterBank(20, 1).getShort(0x04FF));
        assertThrows(ModbusClient.BadResponseCrcException.class, () -> client(reply -> {
            reply[reply.length - 1] ^= 0x5A;
            return reply;
        }, 17).getRegisterBank(11, 1).getShort(0x04FF));
        assertThrows(ModbusClient.UnexpectedResponseException.class, () -> client(reply -> {
            reply[0] = 12;
            return reply;
        }, 17).getRegisterBank(11, 1).put(0x057F, new int[] { 1 }));
    }

    @Test
    void scannerFindsTheGrippersOnTheLine() throws Exception {
        assertArrayEquals(new int[] { 11 }, new BksGripperScanner(client(UnaryOperator.identity(), 17)).scan());
        // The order in which the two units are found is not asserted, so the result is sorted
        // before it is compared.
        int[] two = new BksGripperScanner(client(UnaryOperator.identity(), 17, 10)).scan();
        Arrays.sort(two);
        assertArrayEquals(new int[] { 11, 12 }, two);
    }

    @Test
    void parameterWriteQueuedDuringTheLoadReachesTheGripper() throws Exception {
        BksGripper gripper = new BksGripper();
        gripper.connect(client(UnaryOperator.identity(), 17).getRegisterBank(11));
        BksParametersCache cache = new BksParametersCache(gripper);
        // The write is queued while the load is still running; both the gripper and the loaded
        // parameters must end with the written 2.0.
        CompletableFuture<BksParameters> load = cache.beginParametersLoad();
        cache.createFutureWriterMinPosition(2.0f).get(5, TimeUnit.SECONDS);
        assertEquals(2.0f, gripper.getMinPosition());
        assertEquals(2.0f, load.get(5, TimeUnit.SECONDS).getMinPosition());
        gripper.disconnect();
    }

    @Test
    void unknownModuleNumberLeavesTheDefaultTypeAsItIs() {
        // An unknown number falls back to DEFAULT, whose own number stays 100.
        assertEquals(ModuleType.DEFAULT, ModuleType.getModuleType(99));
        assertEquals(100, ModuleType.DEFAULT.getModuleNumber());
    }
}
