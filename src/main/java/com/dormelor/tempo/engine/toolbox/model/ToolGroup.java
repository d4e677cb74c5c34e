/*
 * Named, described group of tools. It is the top of the model shown here: tools hold actions,
 * actions hold scripts, and scripts hold tags.
 */
package com.dormelor.tempo.engine.toolbox.model;

import java.util.List;

public class ToolGroup {
	
	String toolGroupId;
	String toolGroupDescription;
	/**
	 * Null until set; the getter returns this same reference.
	 */
	List<Tool> tools;
	
	public String getToolGroupId() {
		return toolGroupId;
	}
	public void setToolGroupId(String toolGroupId) {
		this.toolGroupId = toolGroupId;
	}
	public String getToolGroupDescription() {
		return toolGroupDescription;
	}
	public void setToolGroupDescription(String toolGroupDescription) {
		this.toolGroupDescription = toolGroupDescription;
	}
	public List<Tool> getTools() {
		return tools;
	}
	public void setTools(List<Tool> tools) {
		this.tools = tools;
	}

}
