package com.norlemex.egk.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains file names, path constants and reader logic for the
 * help files.
 */
public class ReadHelp {
    /**
     * This class only holds static members and is not meant to be instantiated.
     */
    private ReadHelp() {
    }

    /** The help files folder. */

    private static final String HELP_FOLDER = "com/norlemex/egk/help";

    /** The dashboard help file. */
    public static final String DASHBOARD_HELP = HELP_FOLDER + "/InfoDashboardTab.html";

    /** The settings help file. */
    public static final String SETTINGS_HELP = HELP_FOLDER + "/InfoSettingsTab.html";
    
    /** The testing help file. */
    public static final String TESTING_HELP = HELP_FOLDER + "/InfoTestingTab.html";
    
    /** The grip help file. */
    public static final String GRIP_HELP = HELP_FOLDER + "/InfoGripTab.html";

    /** The position help file. */
    public static final String POSITION_HELP = HELP_FOLDER + "/InfoPositionTab.html";
    
    /** The acknowledge help file. */
    public static final String ACKNOWLEDGE_HELP = HELP_FOLDER + "/InfoAcknowledgeTab.html";
    
    /** The stop help file. */
    public static final String STOP_HELP = HELP_FOLDER + "/InfoStopTab.html";
    
    /** The release help file. */
    public static final String RELEASE_HELP = HELP_FOLDER + "/InfoReleaseTab.html";

    /**
     * This method locates and reads the help file specified as filename and
     * returns the entire text as one string, with the lines joined without
     * separators. This method handles the IOException internally and thus the
     * return of an empty string equals an exception
     *
     * @param filename
     *            - the name of the help file
     */
    public static String readHelpFile(String filename) {
        // The file is loaded as a classpath resource relative to the root of the class loader, so
        // paths have no leading slash.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(ReadHelp.class.getClassLoader().getResourceAsStream(filename)));) {
            String text = new String();
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, so the lines are joined directly; for example, "a" and
                // "b" become "ab".
                text = text + line;
            }
            return text;
        } catch (IOException e) {
            Logger logger = LoggerFactory.getLogger("static");
            logger.error("Error While Reading Help File: {}", filename);
            System.out.println(e);
        }
        // This point is reached only after an IOException, and an empty string stands for the
        // failure.
        return new String();
    }
}
