/*
 * Bean for one tool: identifier, source, description, tool-level properties and the actions it
 * offers. It sits between ToolGroup above and Action below.
 */
package com.dormelor.tempo.engine.toolbox.model;

import java.util.List;

public class Tool {
	
	String toolId;
	String toolSource;
	String toolDescription;
	List<Property> toolProperties;
	/**
	 * Each Action holds its own properties and scripts, separate from the tool-level properties
	 * above.
	 */
	List<Action> toolActions;
	
	public String getToolId() {
		return toolId;
	}
	public void setToolId(String toolId) {
		this.toolId = toolId;
	}
	public String getToolSource() {
		return toolSource;
	}
	public void setToolSource(String toolSource) {
		this.toolSource = toolSource;
	}
	public String getToolDescription() {
		return toolDescription;
	}
	public void setToolDescription(String toolDescription) {
		this.toolDescription = toolDescription;
	}
	public List<Property> getToolProperties() {
		return toolProperties;
	}
	public void setToolProperties(List<Property> toolProperties) {
		this.toolProperties = toolProperties;
	}
	public List<Action> getToolActions() {
		return toolActions;
	}
	public void setToolActions(List<Action> toolActions) {
		this.toolActions = toolActions;
	}
	
}
