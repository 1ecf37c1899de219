package com.norlemex.egk.communication;

/**
 * An access layer that translates RPC calls into gripper operations.
 */
public class GripperRPCHandler {

    /**
     * Every method takes a zero-based gripper number that is used as an index into the manager; an
     * invalid number throws IndexOutOfBoundsException.
     */
    private GripperManager manager;
    public GripperRPCHandler(GripperManager manager){
        this.manager = manager;
    }
    /**
     * Wait on operation completion
     * @param gripperNumber
     * @param timeout
     * @throws Exception
     */
    public void waitForComplete(int gripperNumber, int timeout) throws Exception {
        manager.getGripper(gripperNumber).waitForComplete(timeout);
    }

    /**
     * Enable Braking
     * @param gripperNumber
     * @param enable
     */
    public void setBrakingEnabled(int gripperNumber, boolean enable) {
        manager.getGripper(gripperNumber).setBrakingEnabled(enable);
    }

    /**
     * Moves Gripper to specific absolute position
     * @param gripperNumber
     * @param position
     * @param velocity
     * @throws Exception
     */
    public void absolute(int gripperNumber, float position, float velocity) throws Exception {
        manager.getGripper(gripperNumber).absolute(position, velocity);
    }

    /**
     * Moves Gripper to specific relative position
     * @param gripperNumber
     * @param delta
     * @param velocity
     * @throws Exception
     */
    public void relative(int gripperNumber, float delta, float velocity) throws Exception {
        manager.getGripper(gripperNumber).relative(delta, velocity);
    }

    /**
     * Grips a workpiece
     *
     * @param gripperNumber
     * @param direction         true=external; false=internal
     * @param position
     * @param force
     * @param velocity          Speed
     * @throws Exception
     */
    public void grip(int gripperNumber, boolean direction, float position, float force, float velocity) throws Exception {
        manager.getGripper(gripperNumber).grip( direction, position, force, velocity );
    }

    /**
     * Simplified grip operation
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @param direction true=outside ; false=inside
     * @param force grip force
     * @param velocity Speed
     * @throws Exception
     */
    public void simpleGrip(int gripperNumber, boolean direction, float force, float velocity) throws Exception {
        manager.getGripper(gripperNumber).simpleGrip(direction, force, velocity);
    }

    /**
     * Releases the gripped workpiece
     * @param gripperNumber
     * @throws Exception
     */
    public void release(int gripperNumber) throws Exception {
        manager.getGripper(gripperNumber).release();
    }

    /**
     * Performs a fast stop of the gripper
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @throws Exception
     */
    public void fastStop(int gripperNumber) throws Exception {
        manager.getGripper(gripperNumber).fastStop();
    }

    /**
     * Stops the gripper
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @throws Exception
     */
    public void stop(int gripperNumber) throws Exception {
        manager.getGripper(gripperNumber).stop();
    }

    /**
     * Acknowledges an alarm.
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @throws Exception
     */
    public void acknowledge(int gripperNumber) throws Exception {
        manager.getGripper(gripperNumber).acknowledge();
    }

    /**
     * Retrieves the ready state.
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @return
     * @throws Exception
     */
    public boolean isReadyForOperation(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getReady();
    }

    /**
     * Retrieves the command unfeasible flag
     * @param gripperNumber
     * @return
     * @throws Exception
     */
    public boolean isNotFeasible(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).notFeasible();
    }

    /**
     * Retrieves the position reached flag
     * @param gripperNumber
     * @return
     * @throws Exception
     */
    public boolean isPositionReached(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getPositionReached();
    }

    /**
     * Retrieves the command processed flag
     * @param gripperNumber
     * @return
     * @throws Exception
     */
    public boolean isCommandProcessed(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getCommandProcessed();
    }

    /**
     * Retrieves the software limit reached flag
     * @param gripperNumber
     * @return
     * @throws Exception
     */
    public boolean isSoftwareLimitReached(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getSoftwareLimitReached();
    }

    /**
     * Retrieves the workpiece gripped flag
     * @param gripperNumber
     * @return
     * @throws Exception
     */
    public boolean isWorkpieceGripped(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getWorkpieceGripped();
    }

    /**
     * External convenience method to access the wrong workpiece gripped flag
     * @param gripperNumber
     * @return
     * @throws Exception 
     */
    public boolean isWrongWorkpieceGripped(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getWrongWorkpieceGripped();
    }
    
    /**
     * External convenience method to access the no workpiece detected flag
     * @param gripperNumber
     * @return
     * @throws Exception 
     */
    public boolean isNoWorkpieceDetected(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getNoWorkpieceDetected();
    }

    /**
     * Retrieves the workpiece lost flag
     * @param gripperNumber
     * @return
     * @throws Exception
     */
    public boolean isWorkpieceLost(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getWorkpieceLost();
    }

    /**
     * Retrieves the brake active flag
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @return true if the brake is active ; false if the brake is inactive
     * @throws Exception
     */
    public boolean isBrakeSet(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getBrakeEngaged();
    }

    /**
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @return status of the selected gripper
     * @throws Exception
     */
    public boolean isConnected(int gripperNumber) throws Exception {
        // This is the only method that checks the index, so it returns false for an unknown
        // gripper instead of throwing. A negative number still throws.
        if(manager.size() == 0 || gripperNumber >= manager.size()) return false;
        return manager.getGripper(gripperNumber).isConnected();
    }

    /**
     * Retrieves the actual gripper position.
     * @param gripperNumber
     * @return
     * @throws Exception
     */
    public float getPosition(int gripperNumber) throws Exception{
        return manager.getGripper(gripperNumber).getActualPosition();
    }

    /**
     * Provides the current error value.
     * Refer to BKS operating manual error list for details.
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @return error value
     * @throws Exception
     */
    public int getError(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getError();
    }

    /**
     * Provides the current warning value.
     * Refer to BKS operating manual warning list for details.
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @return warning value
     * @throws Exception
     */
    public int getWarning(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getWarning();
    }

    /**
     * Retrieves the command received toggle flag
     * @param gripperNumber
     * @return
     * @throws Exception
     */
    public boolean isCommandReceived(int gripperNumber) throws Exception {
        return manager.getGripper(gripperNumber).getCommandReceivedToggle();
    }

    /**
     * Initiates the brake test
     * @param gripperNumber 0=gripper 1 ; 1=gripper 2
     * @throws Exception
     */
    public void brakeTest(int gripperNumber) throws Exception {
        manager.getGripper(gripperNumber).brakeTest();
    }
}
