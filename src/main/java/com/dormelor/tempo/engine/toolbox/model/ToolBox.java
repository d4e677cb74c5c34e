package com.dormelor.tempo.engine.toolbox.model;

import java.util.List;

/**
 * The toolbox the server offers: the automation tools, the machine platforms and the tool groups.
 */
public class ToolBox {

	List<String> automationTools;
	List<String> platforms;
	List<ToolGroup> toolGroups;

	public List<String> getAutomationTools() {
		return automationTools;
	}

	public void setAutomationTools(List<String> automationTools) {
		this.automationTools = automationTools;
	}

	public List<String> getPlatforms() {
		return platforms;
	}

	public void setPlatforms(List<String> platforms) {
		this.platforms = platforms;
	}

	public List<ToolGroup> getToolGroups() {
		return toolGroups;
	}

	public void setToolGroups(List<ToolGroup> toolGroups) {
		this.toolGroups = toolGroups;
	}
}
