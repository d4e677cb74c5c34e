/*
 * Mutable bean for one action: an identifier, a source and a description, plus a list of
 * properties and a list of scripts. Each setter stores the list reference it is given, so the
 * caller and this object share the same list.
 */
package com.dormelor.tempo.engine.toolbox.model;

import java.util.List;

public class Action {
	
	String actionId;
	String actionSource;
	String actionDescription;
	
	List<Property> actionProperties;
	/**
	 * Each Script carries its own platform list and its own ordered tags.
	 */
	List<Script> actionScripts;
	
	public String getActionId() {
		return actionId;
	}
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
	public String getActionSource() {
		return actionSource;
	}
	public void setActionSource(String actionSource) {
		this.actionSource = actionSource;
	}
	public String getActionDescription() {
		return actionDescription;
	}
	public void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}
	public List<Property> getActionProperties() {
		return actionProperties;
	}
	public void setActionProperties(List<Property> actionProperties) {
		this.actionProperties = actionProperties;
	}
	public List<Script> getActionScripts() {
		return actionScripts;
	}
	public void setActionScripts(List<Script> actionScripts) {
		this.actionScripts = actionScripts;
	}
}
