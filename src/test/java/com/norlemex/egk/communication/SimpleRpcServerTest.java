/*
 * Runs the XML-RPC server end to end over HTTP. Each test starts a server on its own thread, with
 * a handler over the shared gripper manager, posts hand-built method calls through call, and
 * checks the reply text for values or faults. The tests and stop share the server and thread
 * fields, so start must run before any call, and the after-each stop ends whichever server was
 * started last.
 */
package com.norlemex.egk.communication;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class SimpleRpcServerTest {

    /**
     * Fixed port for these servers; the second test needs it free again once the first server
     * stops.
     */
    static final int PORT = 55071;
    private SimpleRpcServer server;
    private Thread thread;

    /**
     * Params are pasted in unescaped, so each must already be an XML-RPC value body such as
     * <int>7</int>. Only a ConnectException is retried: attempts 0 to 51 run, with a 50 ms pause
     * after each of the first 51 failures, so the server has about 2.5 s to bind before the 52nd
     * failure is thrown. Other I/O errors, including HTTP error statuses, go straight to the
     * caller.
     */
    public static String call(int port, String method, String... params) throws Exception {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>" + method + "</methodName><params>");
        for (String param : params) {
            body.append("<param><value>").append(param).append("</value></param>");
        }
        body.append("</params></methodCall>");
        for (int attempt = 0; ; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/RPC2").openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "text/xml");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop; with a 4096-byte
                    // buffer it never returns 0 here.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, n);
                    }
                    return reply.toString("UTF-8");
                }
            } catch (java.net.ConnectException e) {
                if (attempt > 50) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private void start(GripperManager manager) {
        server = new SimpleRpcServer(PORT, new GripperRPCHandler(manager));
        thread = new Thread(server);
        // The server may not be listening yet when call runs, which call's retry loop covers.
        thread.start();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        // Waits at most 2 s, so a thread that ignores stop cannot hang the suite.
        thread.join(2000);
    }

    @Test
    void answersBooleanResultsAndFaultsForFailingOrUnknownCalls() throws Exception {
        start(GripperManager.getInstance());
        // For isConnected an index with no gripper answers false, while getPosition on the same
        // index faults; <int> and <i4> are both accepted as integers.
        assertTrue(call(PORT, "isConnected", "<int>7</int>").contains("<boolean>0</boolean>"));
        String failing = call(PORT, "getPosition", "<i4>7</i4>");
        assertTrue(failing.contains("<fault>") && failing.contains("IndexOutOfBounds"), failing);
        String unknown = call(PORT, "noSuchMethod", "<int>0</int>");
        assertTrue(unknown.contains("<fault>") && unknown.contains("faultCode"), unknown);
        String wrongType = call(PORT, "isConnected", "<boolean>1</boolean>");
        assertTrue(wrongType.contains("<fault>"), wrongType);
    }

    @Test
    void stopFreesThePortForTheNextServer() throws Exception {
        start(GripperManager.getInstance());
        call(PORT, "isConnected", "<int>0</int>");
        // After this explicit stop, the after-each stop closes the second server, which is held in
        // the same fields.
        stop();
        start(GripperManager.getInstance());
        assertTrue(call(PORT, "isConnected", "<int>0</int>").contains("<boolean>0</boolean>"));
    }
}
