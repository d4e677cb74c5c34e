/*
 * Directed edge between two FlowWorkFlow nodes inside a CascadedWorkFlow, tagged with a type
 * string. It mirrors LinkFlowAction one level up. The end points and type are exposed to Gson,
 * while the owning cascaded workflow is not.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LinkFlowWorkFlow implements java.io.Serializable {

	@Expose
	private int linkFlowWorkFlowId;
	private CascadedWorkFlow cascadedWorkFlow;
	@Expose
	private FlowWorkFlow fromFlowWorkFlow;
	@Expose
	private FlowWorkFlow toFlowWorkFlow;
	@Expose
	private String type;
	
	public LinkFlowWorkFlow() {
	}

	public LinkFlowWorkFlow(CascadedWorkFlow cascadedWorkFlow, FlowWorkFlow fromFlowWorkFlow, FlowWorkFlow toFlowWorkFlow, String type) {
		this.cascadedWorkFlow = cascadedWorkFlow;
		this.fromFlowWorkFlow = fromFlowWorkFlow;
		this.toFlowWorkFlow = toFlowWorkFlow;
		this.type = type;
	}

	public int getLinkFlowWorkFlowId() {
		return this.linkFlowWorkFlowId;
	}
	
	public void setLinkFlowWorkFlowId(int linkFlowWorkFlowId) {
		this.linkFlowWorkFlowId = linkFlowWorkFlowId;
	}
	public CascadedWorkFlow getCascadedWorkFlow() {
		return this.cascadedWorkFlow;
	}
	
	public void setCascadedWorkFlow(CascadedWorkFlow cascadedWorkFlow) {
		this.cascadedWorkFlow = cascadedWorkFlow;
	}
	public FlowWorkFlow getFromFlowWorkFlow() {
		return this.fromFlowWorkFlow;
	}
	
	public void setFromFlowWorkFlow(FlowWorkFlow fromFlowWorkFlow) {
		this.fromFlowWorkFlow = fromFlowWorkFlow;
	}
	public FlowWorkFlow getToFlowWorkFlow() {
		return this.toFlowWorkFlow;
	}
	
	public void setToFlowWorkFlow(FlowWorkFlow toFlowWorkFlow) {
		this.toFlowWorkFlow = toFlowWorkFlow;
	}
	public String getType() {
		return this.type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Has the same constants as LinkFlowAction.LinkType but is a separate enum type, so values of
	 * one cannot be assigned to the other.
	 */
	public enum LinkType {
		SUCCESS, WARNING, FAIL, FREE
	};
}
