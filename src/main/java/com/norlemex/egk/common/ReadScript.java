package com.norlemex.egk.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains file names, path constants and parser logic for the
 * scripts created.
 */
public class ReadScript {

    private ReadScript() {
    }

    /** The scripts folder. */

    private static final String SCRIPTS_FOLDER = "com/norlemex/egk/scripts";

    /** The installation node script. */
    public static final String INSTALLATION_NODE_SCRIPT = SCRIPTS_FOLDER + "/egk_contribution.script";

    /** The position program node script. */
    public static final String POSITION_PROGRAM_NODE_SCRIPT = SCRIPTS_FOLDER + "/egk_position_program_node.script";
    
    /** The grip program node script. */
    public static final String GRIP_PROGRAM_NODE_SCRIPT = SCRIPTS_FOLDER + "/egk_grip_program_node.script";
    
    /** The release program node script. */
    public static final String RELEASE_PROGRAM_NODE_SCRIPT = SCRIPTS_FOLDER + "/egk_release_program_node.script";
    
    /** The stop program node script. */
    public static final String STOP_PROGRAM_NODE_SCRIPT = SCRIPTS_FOLDER + "/egk_stop_program_node.script";
    
    /** The acknowledge program node script. */
    public static final String ACKNOWLEDGE_PROGRAM_NODE_SCRIPT = SCRIPTS_FOLDER + "/egk_acknowledge_program_node.script";


    /**
     * This method locates and reads the script file specified as filename and
     * returns its lines as an array. This method handles the
     * IOException internally and thus the return of an array of size 0 equals
     * an exception
     *
     * @param filename
     *            - the name of the script file
     */
    public static String[] readScriptFile(String filename) {
        // The file is resolved through the class loader, so SCRIPTS_FOLDER has no leading slash.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(ReadScript.class.getClassLoader().getResourceAsStream(filename)));) {
            ArrayList<String> instructionList = new ArrayList<>();

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is kept as it was read, without its line terminator, and in file
                // order.
                instructionList.add(line);
            }
            // Returns the lines in their original order; an empty file gives an array of length 0.
            return instructionList.toArray(new String[0]);
        } catch (IOException e) {
        	Logger logger = LoggerFactory.getLogger("static");
        	logger.error("Error While Reading Contribution Script File: {}", filename);
        	// Only the stack trace elements are logged here, not the exception message.
        	logger.error(Arrays.toString(e.getStackTrace()));
        }
        // This point is reached only after an IOException, so an array of length 0 can mean either
        // a failure or an empty file.
        return new String[0];
    }
}
