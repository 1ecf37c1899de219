package com.norlemex.egk.communication;

/**
 * Specialized exception for {BksParameters} errors
 */
public class BksParametersException extends Exception {

    /**
     * Creates an exception with a message.
     *
     * @param message the message
     */
    public BksParametersException(String message) {
        // Carries only a message and no cause.
        super(message);
    }
}
