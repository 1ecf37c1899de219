/*
 * Checks the robot side of the installation against one restored gripper. The generated
 * installation script and the bundled script files must agree with the registered functions and
 * with GripperRPCHandler's method signatures. XML-RPC calls on the installation's port must also
 * move and report the simulated gripper. One fixture is built before all tests in a shared
 * temporary folder and closed after all, so the second test's moves and errors persist in it.
 */
package com.norlemex.egk.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlemex.egk.HostFixture;
import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.communication.GripperRPCHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J16: the installation's script functions and the robot program's XML-RPC calls reaching the gripper. */
class RobotProgramPathTest {

    /**
     * DEF captures a definition's name and its raw parameter text. CALL captures any identifier
     * followed by an opening parenthesis, with group 1 set only for calls made through egk_rpc.
     */
    private static final Pattern DEF = Pattern.compile("^\\s*def (\\w+)\\((.*)\\):");
    private static final Pattern CALL = Pattern.compile("(egk_rpc\\.)?(\\w+)\\(");

    @TempDir
    static File dir;
    private static HostFixture fixture;

    @BeforeAll
    static void restoreOneGripper() throws Exception {
        File saved = HostFixture.savedInstallation(dir, 11);
        fixture = new HostFixture(saved, 17);
    }

    @AfterAll
    static void close() throws Exception {
        fixture.close();
    }

    /**
     * Reuses the retrying XML-RPC client with the installation node's port.
     */
    private static String call(String method, String... params) throws Exception {
        return com.norlemex.egk.communication.SimpleRpcServerTest.call(EgkInstallationNodeContribution.PORT, method, params);
    }

    /**
     * Maps each defined name to its parameter names, split on commas; a name defined twice keeps
     * its last definition.
     */
    private static Map<String, List<String>> definitions(String[] script) {
        Map<String, List<String>> defined = new HashMap<>();
        for (String line : script) {
            Matcher def = DEF.matcher(line);
            if (def.find()) {
                defined.put(def.group(1), Arrays.asList(def.group(2).split(",\\s*")));
            }
        }
        return defined;
    }

    /** How many arguments the call opened at start holds: its commas outside strings and brackets, plus one. */
    private static int arguments(String line, int start) {
        int count = 1;
        int depth = 0;
        boolean quoted = false;
        boolean empty = true;
        // Trace from just after foo( in foo(a, bar(b, c), "x,y"). The first comma makes 2. bar(
        // raises depth, so its comma is skipped, and its ) drops depth back to 0. The next comma
        // makes 3, the quoted comma is ignored, and the final ) finds depth 0 and returns 3. Only
        // parentheses are tracked.
        for (char c : line.substring(start).toCharArray()) {
            quoted ^= c == '"';
            // depth-- runs only for an unquoted ), so this returns when the ) closes the call
            // opened at start; a call holding nothing but spaces returns 0.
            if (!quoted && c == ')' && depth-- == 0) {
                return empty ? 0 : count;
            }
            depth += !quoted && c == '(' ? 1 : 0;
            count += !quoted && depth == 0 && c == ',' ? 1 : 0;
            empty &= c == ' ';
        }
        // A call whose closing parenthesis sits on a later line fails the test.
        throw new AssertionError("Unclosed call in " + line);
    }

    @Test
    void scriptsDefineTheRegisteredFunctionsAndCallOnlyWhatExists() {
        List<String> installation = fixture.host.script();
        // The installation script must build the XML-RPC proxy for port 55050 and set egk_debug
        // from a string comparison.
        assertTrue(installation.contains("  egk_rpc = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:55050/RPC2\")"), installation.toString());
        assertTrue(installation.contains("  egk_debug = \"false\" == \"true\""), installation.toString());
        Map<String, List<String>> defined = definitions(installation.toArray(new String[0]));
        assertEquals(25, fixture.host.api.getFunctions().size());
        // Each of the 25 registered functions must have exactly the parameter list that its def
        // line in the script declares.
        fixture.host.api.getFunctions().forEach((name, args) -> assertEquals(args, defined.get(name), name));

        Map<String, Integer> rpcMethods = new HashMap<>();
        // Parameter counts come from reflection; an overloaded name keeps whichever method is seen
        // last.
        for (Method method : GripperRPCHandler.class.getDeclaredMethods()) {
            rpcMethods.put(method.getName(), method.getParameterCount());
        }
        List<String> builtIns = Arrays.asList("rpc_factory", "textmsg", "norm");
        for (String name : Arrays.asList(ReadScript.INSTALLATION_NODE_SCRIPT, ReadScript.GRIP_PROGRAM_NODE_SCRIPT,
                ReadScript.RELEASE_PROGRAM_NODE_SCRIPT, ReadScript.POSITION_PROGRAM_NODE_SCRIPT, ReadScript.STOP_PROGRAM_NODE_SCRIPT,
                ReadScript.ACKNOWLEDGE_PROGRAM_NODE_SCRIPT)) {
            for (String line : ReadScript.readScriptFile(name)) {
                Matcher call = CALL.matcher(line);
                // find resumes after each match, so a call nested inside another call's arguments
                // is checked on its own.
                while (call.find()) {
                    int arguments = arguments(line, call.end());
                    // An egk_rpc call must match a handler method's parameter count. Any other
                    // call not in builtIns must be a function the installation script defines, so
                    // a name absent from either map fails the test.
                    if (call.group(1) != null) {
                        assertEquals(rpcMethods.get(call.group(2)), arguments, line);
                    } else if (!builtIns.contains(call.group(2))) {
                        assertEquals(defined.get(call.group(2)).size(), arguments, line);
                    }
                }
            }
        }
    }

    @Test
    void robotProgramCallsMoveAndReportTheGripper() throws Exception {
        // Index 0 is the only restored gripper.
        assertTrue(call("isConnected", "<int>0</int>").contains("<boolean>1</boolean>"));
        call("simpleGrip", "<int>0</int>", "<boolean>1</boolean>", "<double>1.0</double>", "<double>50.0</double>");
        // Waits for the grip to finish before its result is read.
        call("waitForComplete", "<int>0</int>", "<int>10000</int>");
        assertTrue(call("isWorkpieceGripped", "<int>0</int>").contains("<boolean>1</boolean>"));
        assertTrue(call("getPosition", "<int>0</int>").contains("<double>10.6</double>"));

        call("absolute", "<int>0</int>", "<double>20.0</double>", "<int>15</int>");
        call("waitForComplete", "<int>0</int>", "<int>10000</int>");
        assertTrue(call("isPositionReached", "<int>0</int>").contains("<boolean>1</boolean>"));
        assertEquals(20f, fixture.gripper(0).getPosition());

        call("fastStop", "<int>0</int>");
        // 217 is 0xD9, the code the UI shows as ERROR_FAST_STOP; acknowledge brings it back to 0.
        assertTrue(call("getError", "<int>0</int>").contains("<int>217</int>"));
        call("acknowledge", "<int>0</int>");
        assertTrue(call("getError", "<int>0</int>").contains("<int>0</int>"));
        // Index 1 has no restored gripper, so the call ends in a fault rather than a value.
        String notConnected = call("getPosition", "<int>1</int>");
        assertTrue(notConnected.contains("<fault>"), notConnected);
    }
}
