/*
 * Pairs a Version with the WorkFlow it belongs to under a numeric log id. Only the id and version
 * are exposed to Gson.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Makes the class usable as a JAXB root element; JAXB needs the public no-argument constructor
 * below.
 */
@javax.xml.bind.annotation.XmlRootElement
public class Log implements java.io.Serializable {
    @Expose
	private int logId;
	/**
	 * Not exposed, so exposed-only JSON carries no workflow.
	 */
	private WorkFlow workFlow;
    @Expose
	private Version version;
	
	public Log() {
	}

	public Log(Version version, WorkFlow workFlow) {
		this.version = version;
		this.workFlow = workFlow;
	}

	public int getLogId() {
		return this.logId;
	}
	
	public void setLogId(int logId) {
		this.logId = logId;
	}
	public WorkFlow getWorkFlow() {
		return this.workFlow;
	}
	
	public void setWorkFlow(WorkFlow workFlow) {
		this.workFlow = workFlow;
	}
	public Version getVersion() {
		return this.version;
	}
	
	public void setVersion(Version version) {
		this.version = version;
	}
}
