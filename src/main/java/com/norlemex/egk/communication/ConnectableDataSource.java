/*
 * Contract for a source that connects, disconnects, reports its state and exposes input and output
 * streams.
 */
package com.norlemex.egk.communication;

import java.io.InputStream;
import java.io.OutputStream;

public interface ConnectableDataSource {
    void connect();

    void disconnect();

    boolean isConnected();

    InputStream getInputStream();

    OutputStream getOutputStream();
}
