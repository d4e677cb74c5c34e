/*
 * Overrides one WorkFlowParam with a new value string for a single FlowWorkFlow node. The owning
 * node is not marked @Expose, so exposed-only JSON shows the parameter and value without the
 * owner.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FlowWorkFlowProperty implements java.io.Serializable {
    @Expose
	private int flowWorkFlowPropertyId;
	/**
	 * Back reference to the owning node, kept out of exposed-only JSON.
	 */
	private FlowWorkFlow flowWorkFlow;
    @Expose
	private WorkFlowParam workFlowParam;
    @Expose
	private String newValue;
	
	public FlowWorkFlowProperty() {
	}

	/**
	 * The id stays 0 until setFlowWorkFlowPropertyId is called.
	 */
	public FlowWorkFlowProperty(FlowWorkFlow flowWorkFlow, WorkFlowParam workFlowParam, String newValue) {
		this.flowWorkFlow = flowWorkFlow;
		this.workFlowParam = workFlowParam;
		this.newValue = newValue;
	}

	public int getFlowWorkFlowPropertyId() {
		return this.flowWorkFlowPropertyId;
	}
	
	public void setFlowWorkFlowPropertyId(int flowWorkFlowPropertyId) {
		this.flowWorkFlowPropertyId = flowWorkFlowPropertyId;
	}
	public FlowWorkFlow getFlowWorkFlow() {
		return this.flowWorkFlow;
	}
	
	public void setFlowWorkFlow(FlowWorkFlow flowWorkFlow) {
		this.flowWorkFlow = flowWorkFlow;
	}
	public WorkFlowParam getWorkFlowParam() {
		return this.workFlowParam;
	}
	
	public void setWorkFlowParam(WorkFlowParam workFlowParam) {
		this.workFlowParam = workFlowParam;
	}
	public String getNewValue() {
		return this.newValue;
	}
	
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
}
