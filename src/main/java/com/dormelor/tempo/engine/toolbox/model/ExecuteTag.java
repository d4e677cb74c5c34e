/*
 * Script tag holding a command string and a boxed Boolean flag for injecting properties, which
 * stays null until it is set.
 */
package com.dormelor.tempo.engine.toolbox.model;

public class ExecuteTag extends ScriptTag {
	
	String executeCommand;
	Boolean injectProperties;
	
	public String getExecuteCommand() {
		return executeCommand;
	}
	public void setExecuteCommand(String executeCommand) {
		this.executeCommand = executeCommand;
	}
	public Boolean getInjectProperties() {
		return injectProperties;
	}
	public void setInjectProperties(Boolean injectProperties) {
		this.injectProperties = injectProperties;
	}

}
