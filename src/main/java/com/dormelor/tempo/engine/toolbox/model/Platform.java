/*
 * Bean pairing a platform id with its ordered script tags; the list starts empty and its getter
 * returns the list itself, so tags added through it stay on the platform.
 */
package com.dormelor.tempo.engine.toolbox.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The script tags of a script for one machine platform.
 */
public class Platform {

	String platFormId;
	List<ScriptTag> scriptTags = new ArrayList<>();

	public String getPlatFormId() {
		return platFormId;
	}

	public void setPlatFormId(String platFormId) {
		this.platFormId = platFormId;
	}

	public List<ScriptTag> getScriptTags() {
		return scriptTags;
	}

	public void setScriptTags(List<ScriptTag> scriptTags) {
		this.scriptTags = scriptTags;
	}
}
