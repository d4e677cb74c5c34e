/*
 * Directed edge between two FlowAction nodes inside a WorkFlow, tagged with a type string. Both
 * end points and the type are exposed to Gson, while the owning WorkFlow is not.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LinkFlowAction implements java.io.Serializable {
    @Expose
	private int linkFlowActionId;
	private WorkFlow workFlow;
	@Expose
	private FlowAction fromFlowAction;
	@Expose
	private FlowAction toFlowAction;
	/**
	 * Plain string; nothing here limits it to the LinkType constants, so callers must write one of
	 * their names themselves.
	 */
	@Expose
	private String type;
	
	public LinkFlowAction() {
	}

	public LinkFlowAction(WorkFlow workFlow, FlowAction fromFlowAction, FlowAction toFlowAction, String type) {
		this.workFlow = workFlow;
		this.fromFlowAction = fromFlowAction;
		this.toFlowAction = toFlowAction;
		this.type = type;
	}

	public int getLinkFlowActionId() {
		return this.linkFlowActionId;
	}
	
	public void setLinkFlowActionId(int linkFlowActionId) {
		this.linkFlowActionId = linkFlowActionId;
	}
	public WorkFlow getWorkFlow() {
		return this.workFlow;
	}
	
	public void setWorkFlow(WorkFlow workFlow) {
		this.workFlow = workFlow;
	}
	public FlowAction getFromFlowAction() {
		return this.fromFlowAction;
	}
	
	public void setFromFlowAction(FlowAction fromFlowAction) {
		this.fromFlowAction = fromFlowAction;
	}
	public FlowAction getToFlowAction() {
		return this.toFlowAction;
	}
	
	public void setToFlowAction(FlowAction toFlowAction) {
		this.toFlowAction = toFlowAction;
	}
	public String getType() {
		return this.type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Edge kinds for action links; the names suggest which result of the source action the edge
	 * follows.
	 */
	public enum LinkType {
		SUCCESS, WARNING, FAIL, FREE
	};

}
