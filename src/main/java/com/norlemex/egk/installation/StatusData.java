/*
 * Holds a gripper's most recent status: boolean flags, a position, and the current error and
 * warning. Each getter and setter is synchronized on the instance, so a writer thread and a reader
 * thread never see a field mid-update. Reading several fields still takes several separate locks,
 * so the values read can come from two different updates. Fields are set one at a time through
 * their setters, and nothing checks or links them.
 */
package com.norlemex.egk.installation;

import com.norlemex.egk.communication.ServoGripper;

import java.io.Serializable;

public class StatusData implements Serializable {

	private boolean	commandReceivedToggle	= false;
	private	boolean	blocked					= false;
	private	boolean	endStop					= false;
	/**
	 * Has no initializer, unlike its neighbours, but as an instance field it still starts false.
	 */
	private boolean	success;
	private boolean	referenced				= false;
	private	boolean	ready					= false;
	private boolean	positionReached			= false;		
	private boolean	workpieceGripped		= false;
	private boolean	noWorkpieceDetected		= false;
	private boolean	wrongWorkpieceGripped	= false;
	private boolean workpieceLost 			= false;
	private boolean softwareLimitReached	= false;
	private boolean breakEngaged			= false;
	private boolean breakAvailable			= false;
	/**
	 * Starts at 0.0f and stays there until setPosition is called.
	 */
	private float position					= 0.0f;
	/**
	 * Error and warning start at NONE instead of null, so getError and getWarning return NONE
	 * before any setter runs.
	 */
	private	ServoGripper.Error error 		= ServoGripper.Error.NONE;
	private ServoGripper.Warning warning	= ServoGripper.Warning.NONE;
	
	
	/**
	 * Package-private and empty, so only classes in this package can create instances, and all
	 * fields keep their declared starting values.
	 */
	StatusData() { 
		
	}

	/**
	 * Returns commandReceivedToggle, the flag written by getCommandReceivedToggle; neither
	 * accessor name matches the field, so search for both when changing it.
	 */
	public synchronized boolean getProcessCommand() {
		return commandReceivedToggle;
	}

	public synchronized void getCommandReceivedToggle(boolean commandReceivedToggle) {
		this.commandReceivedToggle = commandReceivedToggle;
	}
	
	public synchronized boolean getBlocked() {
		return blocked;
	}

	public synchronized void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public synchronized boolean getEndStop() {
		return endStop;
	}

	public synchronized void setEndStop(boolean endStop) {
		this.endStop = endStop;
	}

	public synchronized boolean getSuccess() {
		return success;
	}

	public synchronized void setSuccess(boolean success) {
		this.success = success;
	}

	public synchronized boolean getReferenced() {
		return referenced;
	}

	public synchronized void setReferenced(boolean referenced) {
		this.referenced = referenced;
	}

	public synchronized boolean getReady() {
		return ready;
	}

	public synchronized void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public synchronized boolean getPositionReached() {
		return positionReached;
	}

	public synchronized void setPositionReached(boolean positionReached) {
		this.positionReached = positionReached;
	}
	
	public synchronized boolean getWorkpieceGripped() {
		return workpieceGripped;
	}

	public synchronized void setWorkpieceGripped(boolean workpieceGripped) {
		this.workpieceGripped = workpieceGripped;
	}
	
	public synchronized boolean getNoWorkpieceDetected() {
		return noWorkpieceDetected;
	}

	public synchronized void setNoWorkpieceDetected(boolean noWorkpieceDetected) {
		this.noWorkpieceDetected = noWorkpieceDetected;
	}

	public synchronized boolean getWrongWorkpieceGripped() {
		return wrongWorkpieceGripped;
	}

	public synchronized void setWrongWorkpieceGripped(boolean wrongWorkpieceGripped) {
		this.wrongWorkpieceGripped = wrongWorkpieceGripped;
	}
	
	public synchronized boolean getWorkpieceLost() {
		return workpieceLost;
	}

	public synchronized void setWorkpieceLost(boolean workpieceLost) {
		this.workpieceLost = workpieceLost;
	}
	
	public synchronized boolean getSoftwareLimitReached() {
		return softwareLimitReached;
	}

	public synchronized void setSoftwareLimitReached(boolean softwareLimitReached) {
		this.softwareLimitReached = softwareLimitReached;
	}
	
	public synchronized boolean getBreakEngaged() {
		return breakEngaged;
	}

	public synchronized void setBreakEngaged(boolean breakEngaged) {
		this.breakEngaged = breakEngaged;
	}

	public synchronized boolean getBreakAvailable() {
		return breakAvailable;
	}

	public synchronized void setBreakAvailable(boolean breakAvailable) {
		this.breakAvailable = breakAvailable;
	}
	
	public synchronized float getPosition() {
		return position;
	}
	
	public synchronized void setPosition(float position) {
		this.position = position;
	}
	
	public synchronized ServoGripper.Error getError() {
		return error;
	}
	
	/**
	 * Accepts any value, including null, which getError then returns as is.
	 */
	public synchronized void setError(ServoGripper.Error error) {
		this.error = error;
	}
	
	public synchronized ServoGripper.Warning getWarning() {
		return warning;
	}
	
	public synchronized void setWarning(ServoGripper.Warning warning) {
		this.warning = warning;
	}

}
