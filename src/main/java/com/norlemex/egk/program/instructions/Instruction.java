/*
 * The contract each program instruction fulfils: building and returning its view, opening and
 * closing it, naming itself, reporting whether it is defined, and writing its script.
 */
package com.norlemex.egk.program.instructions;

import com.ur.urcap.api.domain.script.ScriptWriter;

import javax.swing.JPanel;

public interface Instruction 
{
	public abstract JPanel buildView();
	public abstract JPanel getView();
	
	public abstract String getName();
	public abstract void openView(); 
	public abstract void closeView();
	
	public abstract boolean isDefined();
	public abstract String getTitle();
	public abstract void generateScript(ScriptWriter writer);
}
