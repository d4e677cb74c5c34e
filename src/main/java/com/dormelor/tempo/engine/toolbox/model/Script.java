/*
 * Bean for one script: an identifier, the platforms it targets and an ordered list of tags.
 */
package com.dormelor.tempo.engine.toolbox.model;

import java.util.List;

public class Script {
	
	
	String scriptId;
	List<Platform> platformList;
	/**
	 * Typed as the abstract ScriptTag, so ExecuteTag and IncludeFileTag entries can sit in the
	 * same list.
	 */
	List<ScriptTag> scriptTags;
	
	
	public String getScriptId() {
		return scriptId;
	}
	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}
	public List<Platform> getPlatformList() {
		return platformList;
	}
	public void setPlatforms(List<Platform> platformList) {
		this.platformList = platformList;
	}
	public List<ScriptTag> getScriptTags() {
		return scriptTags;
	}
	public void setScriptTags(List<ScriptTag> scriptTags) {
		this.scriptTags = scriptTags;
	}

}
