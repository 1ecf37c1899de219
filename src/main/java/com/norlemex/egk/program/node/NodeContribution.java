/*
 * A program node that can both write its robot script and run its action directly.
 */
package com.norlemex.egk.program.node;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.script.ScriptWriter;

public interface NodeContribution extends ProgramNodeContribution {

    void generateScript(ScriptWriter writer);

    void execute() throws Exception;
}
