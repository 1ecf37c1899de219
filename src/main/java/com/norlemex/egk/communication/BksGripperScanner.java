/*
 * Finds grippers on a Modbus link by broadcasting a unit-id range into the slave-id register of
 * every device, then probing each id in that range for a reply. The public scan opens the
 * connection only if it was closed. It then repeats three steps: broadcast, wait 50 ms and probe.
 * It stops when enough devices answer or the attempts run out, and then closes only what it
 * opened. setUnitId reuses the same register write to give one device a single fixed id.
 */
package com.norlemex.egk.communication;

import com.norlemex.egk.common.Util;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner for connected BksGrippers
 */
public class BksGripperScanner {

    /**
     * Pause between the broadcast and the probe pass, giving devices time to take up ids from the
     * new range.
     */
    private static final int RESPONSE_WAIT_TIME = 50; // ms
    private ModbusClient modbusClient;
    private Logger logger;

    public BksGripperScanner(ModbusClient modbusClient) {
        this.modbusClient = modbusClient;
        this.logger = LoggerFactory.getLogger(this.getClass());
    }

    private void init() {
        modbusClient.connect();
        logger.warn("Scanner connected");
    }

    private void deinit() {
        modbusClient.disconnect();
        logger.warn("Scanner disconnected");
    }

    public int[] scan() throws Exception {
        // Defaults stop at 2 grippers, probe unit ids 11 through 14 and try at most 10 times.
        return scan(2,11,14,10);
    }

    public int[] scan(int maxGrippers, int unitIdMin, int unitIdMax, int maxAttempts) throws Exception {
        // Remembered so the connection is left as it was found, and a caller that connected
        // beforehand keeps its connection.
        boolean wasConnected = modbusClient.isConnected();

        if (!wasConnected)
            init();

        int[] result = new int[]{};
        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            logger.warn("Attempt #{}...",attempt);
            try {
                logger.warn("Broadcast randomize between {} and {}", unitIdMin, unitIdMax);
                try {
                    // Unit id 0 is the Modbus broadcast address and devices send no reply to
                    // broadcasts, so a missing response is expected and ignored.
                    randomizeUnitId(0,unitIdMin,unitIdMax);
                } catch (ModbusClient.NoResponseException e){}
                Thread.sleep(RESPONSE_WAIT_TIME);
                // With maxGrippers 2 and ids 11 to 14, replies from 11 and 13 end the loop. A
                // reply from 12 alone moves on to the next attempt, and after the last attempt
                // that partial array is returned.
                result = scan(maxGrippers,unitIdMin,unitIdMax);
                // If the probe pass throws, result keeps the previous attempt's array, which
                // starts out empty.
                if (result.length >= maxGrippers)
                    break;
            } catch (ModbusClient.UnexpectedResponseException | ModbusClient.BadResponseCrcException e) {
                // retry with the next attempt
            }
        }

        if (!wasConnected)
            deinit();

        return result;
    }

    private int[] scan(int maxGrippers, int unitIdMin, int unitIdMax) throws Exception{
        final int ADDRESS_SERIAL_NUMBER_ENCODED = 0x101f;
        HashMap<Integer, Integer> deviceSerialNumbers = new HashMap<>();

        for (int unitId = unitIdMin; unitId <= unitIdMax; unitId++) {
            try {
                // Reads an int from bank 0 at the fixed address and reverses its byte order. Any
                // unit id that answers here counts as a found gripper.
                int serialNumber = Util.swapEndian(modbusClient.getRegisterBank(unitId, 0).getInt(ADDRESS_SERIAL_NUMBER_ENCODED));
                logger.warn("Valid Response from unit id {}: Serial Number {}", unitId, serialNumber);
                deviceSerialNumbers.put(unitId, serialNumber);
                if (deviceSerialNumbers.size() < maxGrippers)
                    continue;   // continue if maxGrippers not reached
                // Returns as soon as maxGrippers ids have answered, leaving higher ids unprobed.
                // The array holds unit ids, and the serial numbers are only logged.
                return deviceSerialNumbers.keySet().stream().mapToInt(i -> i).toArray();
            } catch (ModbusClient.NoResponseException e) {
                // continue if no response
            } catch (ModbusClient.UnexpectedResponseException | ModbusClient.BadResponseCrcException e) {
                logger.warn("Bad response while scanning unit id {}", unitId);
                // Rethrown so the caller abandons this pass and starts a fresh broadcast attempt
                // instead of keeping a half-read result.
                throw e;
            }
        }
        return deviceSerialNumbers.keySet().stream().mapToInt(i -> i).toArray();
    }

    /**
     * Sets the Slave ID (unit id) of the gripper. Zero ID is used for broadcasting.
     * @param currentUnitId current Slave ID
     * @param newUnitId new Slave ID
     */
    public void setUnitId(int currentUnitId, int newUnitId) throws Exception {
        // Passing the new id as both ends collapses the range to a single id.
        randomizeUnitId(currentUnitId, newUnitId, newUnitId);
    }

    public void randomizeUnitId(int unitId, int rangeStart, int rangeEnd) throws Exception {
        final int ADDRESS_SLAVE_ID = 0x11a7;
        // Writes range start then range end, each byte-swapped, at the slave-id address. The short
        // casts keep only the low 16 bits, so values above 32767 wrap negative.
        modbusClient.getRegisterBank(unitId, 0).put(ADDRESS_SLAVE_ID, new short[]{
                Util.swapEndian((short) rangeStart),
                Util.swapEndian((short) rangeEnd)});
    }
}
