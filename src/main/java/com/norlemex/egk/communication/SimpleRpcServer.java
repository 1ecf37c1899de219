/*
 * Serves XML-RPC over a hand-written HTTP/1.1 reader. run() accepts sockets and starts a thread
 * running serve() for each one. serve() reads requests one after another on that socket and passes
 * each body to handle(). handle() parses the call, finds the handler method by reflection,
 * converts the arguments with toArgument(), invokes the method and encodes the answer with
 * toValue(). A failure inside handle() becomes a fault reply, while broken HTTP framing ends the
 * connection. The stopped flag, the listening socket and the set of open connections are shared by
 * the accept thread, the connection threads and stop().
 */
package com.norlemex.egk.communication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML-RPC server over HTTP that the robot program calls: each methodName is a public method of
 * GripperRPCHandler, which gets the call with its parameters converted to the method's types.
 * Binds in run() and serves until stop(), one thread per connection.
 */
public class SimpleRpcServer implements Runnable {

    private final int port;
    private final GripperRPCHandler handler;
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * This is a concurrent set because the accept thread adds sockets, each connection thread
     * removes its own, and stop() iterates it from another thread.
     */
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    /**
     * It is volatile so that stop(), called from another thread, sees the socket that run()
     * created; it stays null until then, which closeQuietly accepts.
     */
    private volatile ServerSocket serverSocket;
    private volatile boolean stopped;

    public SimpleRpcServer(int port, GripperRPCHandler handler) {
        this.port = port;
        this.handler = handler;
    }

    /**
     * Blocks the calling thread until stop() or an I/O error. SO_REUSEADDR is set before bind so
     * the port can be bound again while old connections are still closing.
     */
    @Override
    public void run() {
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true);
            // The socket is published before stopped is checked, which closes the race with
            // stop(). If stop() came first, run() returns here. If it comes after this line, it
            // closes this socket, the bind or accept below throws, and the stopped check in the
            // catch keeps that out of the log.
            serverSocket = socket;
            if (stopped) {
                return;
            }
            socket.bind(new InetSocketAddress(port));
            while (!stopped) {
                Socket connection = socket.accept();
                connections.add(connection);
                new Thread(() -> serve(connection), "SimpleRpcServer connection").start();
            }
        } catch (IOException e) {
            if (!stopped) {
                logger.error("RPC server on port {} failed", port, e);
            }
        }
    }

    /**
     * Closes the listening socket and every open connection, so that run() returns and the port is
     * free at once.
     */
    public void stop() {
        stopped = true;
        closeQuietly(serverSocket);
        for (Socket connection : connections) {
            closeQuietly(connection);
        }
    }

    /**
     * Handles several requests on one connection. It returns when the client ends the stream
     * before a new request, when keep-alive ends, or on any I/O error; the finally block drops the
     * socket from the shared set in every case.
     */
    private void serve(Socket connection) {
        try (Socket socket = connection) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            boolean keepAlive = true;
            while (keepAlive && !stopped) {
                String requestLine = readLine(in);
                if (requestLine == null) {
                    return;
                }
                int contentLength = 0;
                // HTTP/1.0 defaults to closing after one reply and HTTP/1.1 to keep-alive. A
                // Connection header containing keep-alive forces true, one containing close forces
                // false, and any other value keeps the default; so HTTP/1.0 with Connection:
                // keep-alive stays open.
                keepAlive = !requestLine.endsWith("HTTP/1.0");
                String header;
                while ((header = readLine(in)) != null && !header.isEmpty()) {
                    String lower = header.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-length:")) {
                        // 15 is the length of "content-length:". A missing header leaves 0 and an
                        // empty body, which the parser rejects, so handle() answers with a fault.
                        contentLength = Integer.parseInt(header.substring(15).trim());
                    } else if (lower.startsWith("connection:")) {
                        keepAlive = lower.contains("keep-alive") || (keepAlive && !lower.contains("close"));
                    }
                }
                byte[] body = new byte[contentLength];
                // readFully blocks until exactly contentLength bytes arrive; a stream that ends
                // earlier throws EOFException, which closes the connection without a reply.
                in.readFully(body);
                byte[] reply = handle(body).getBytes(StandardCharsets.UTF_8);
                // Content-Length counts the bytes of the UTF-8 reply, not its characters.
                String head = "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + reply.length
                        + "\r\nConnection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            logger.debug("RPC connection closed", e);
        } finally {
            connections.remove(connection);
        }
    }

    /**
     * Reads up to a line feed and drops carriage returns, so both CRLF and a bare LF end a line.
     * Returns null only when the stream ends before any byte of the line, and a partial last line
     * otherwise.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return line.length() == 0 ? null : line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * Answers one XML-RPC request: the method's result, or a fault when the call fails.
     */
    String handle(byte[] request) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature set, a request carrying a DOCTYPE declaration fails to parse and
            // gets a fault reply.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
            String methodName = document.getElementsByTagName("methodName").item(0).getTextContent().trim();
            List<Element> values = new ArrayList<>();
            // Collects every <param> in document order and takes the first <value> child of each;
            // a param without one makes firstElement throw.
            NodeList params = document.getElementsByTagName("param");
            for (int i = 0; i < params.getLength(); i++) {
                values.add(firstElement(params.item(i), "value"));
            }
            Method method = findMethod(methodName);
            Class<?>[] types = method.getParameterTypes();
            // Checking the count here gives a readable fault instead of the reflection error
            // invoke would raise.
            if (types.length != values.size()) {
                throw new IllegalArgumentException(String.format(Locale.ROOT, "%s takes %d arguments, not %d",
                        methodName, types.length, values.size()));
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = toArgument(values.get(i), types[i]);
            }
            Object result;
            try {
                result = method.invoke(handler, args);
            } catch (InvocationTargetException e) {
                // Unwraps the handler's own exception so the fault string names it rather than the
                // reflective wrapper; a cause that is an Error stays wrapped.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
            // A void handler method makes invoke return null, which toValue encodes as boolean 1.
            return "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + toValue(result)
                    + "</value></param></params></methodResponse>";
        } catch (Exception e) {
            logger.warn("RPC call failed", e);
            return "<?xml version=\"1.0\"?><methodResponse><fault><value><struct>"
                    + "<member><name>faultCode</name><value><int>1</int></value></member>"
                    + "<member><name>faultString</name><value><string>" + escape(String.valueOf(e))
                    + "</string></value></member></struct></value></fault></methodResponse>";
        }
    }

    /**
     * Takes the first public method with that name declared by GripperRPCHandler itself, so
     * inherited methods such as toString or wait cannot be called.
     */
    private static Method findMethod(String name) throws NoSuchMethodException {
        for (Method method : GripperRPCHandler.class.getMethods()) {
            if (method.getName().equals(name) && method.getDeclaringClass() == GripperRPCHandler.class) {
                return method;
            }
        }
        throw new NoSuchMethodException("Unknown method: " + name);
    }

    private static Element firstElement(Node parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (name == null || child.getNodeName().equals(name))) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("Missing <" + name + ">");
    }

    /**
     * A <value> with no child element is an untyped string, which matches no parameter type here
     * and so always throws. Otherwise the first child's tag picks the kind. A boolean parameter
     * needs <boolean> and is true only for the text 1. An int parameter needs <int> or <i4>. A
     * float parameter also accepts those, so <int>5</int> passes as 5.0f.
     */
    private static Object toArgument(Element value, Class<?> type) {
        boolean typed = value.getElementsByTagName("*").getLength() > 0;
        String kind = typed ? firstElement(value, null).getNodeName() : "string";
        String text = value.getTextContent().trim();
        if (type == boolean.class && kind.equals("boolean")) {
            return text.equals("1");
        }
        if (type == int.class && (kind.equals("int") || kind.equals("i4"))) {
            return Integer.parseInt(text);
        }
        if (type == float.class && (kind.equals("double") || kind.equals("int") || kind.equals("i4"))) {
            return Float.parseFloat(text);
        }
        throw new IllegalArgumentException("Cannot pass <" + kind + "> " + text + " as " + type);
    }

    private static String toValue(Object result) {
        if (result instanceof Boolean) {
            return "<boolean>" + ((Boolean) result ? 1 : 0) + "</boolean>";
        }
        if (result instanceof Integer) {
            return "<int>" + result + "</int>";
        }
        if (result instanceof Float) {
            // Float.toString may use exponent form, so the value goes through BigDecimal: 1.0E-4f
            // gives "1.0E-4" and then "0.00010", while 26.5f stays 26.5.
            return "<double>" + new BigDecimal(result.toString()).toPlainString() + "</double>";
        }
        return "<boolean>1</boolean>";
    }

    private static String escape(String text) {
        // & is replaced first so the &lt; and &gt; added afterwards are not escaped twice; for
        // example, a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }
}
