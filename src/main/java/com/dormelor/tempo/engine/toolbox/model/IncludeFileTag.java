/*
 * Script tag naming a file to include, with a source string, a destination string and a boxed
 * Boolean flag for injecting properties.
 */
package com.dormelor.tempo.engine.toolbox.model;

public class IncludeFileTag extends ScriptTag {
	
	String includeFileSource;
	String includeFileDestination;
	/**
	 * Boxed rather than primitive, so this is null when never set, and any caller that unboxes it
	 * must handle that case.
	 */
	Boolean injectProperties;
	
	public String getIncludeFileSource() {
		return includeFileSource;
	}
	public void setIncludeFileSource(String includeFileSource) {
		this.includeFileSource = includeFileSource;
	}
	public String getIncludeFileDestination() {
		return includeFileDestination;
	}
	public void setIncludeFileDestination(String includeFileDestination) {
		this.includeFileDestination = includeFileDestination;
	}
	public Boolean getInjectProperties() {
		return injectProperties;
	}
	public void setInjectProperties(Boolean injectProperties) {
		this.injectProperties = injectProperties;
	}

}
