/*
 * Key for a FlowWorkFlow: a number that is unique within its parent CascadedWorkFlow, paired with
 * that parent. Only the number is exposed to Gson, so the parent does not appear in exposed-only
 * JSON.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FlowWorkFlowId implements java.io.Serializable {
	@Expose
	private int id;
	private CascadedWorkFlow cascadedWorkFlow;

	public FlowWorkFlowId() {

	}

	/**
	 * The caller supplies the number; FlowWorkFlow's allocating constructor passes max + 1 from
	 * the parent.
	 */
	public FlowWorkFlowId(int id, CascadedWorkFlow cascadedWorkFlow) {
		this.id = id;
		this.cascadedWorkFlow = cascadedWorkFlow;
	}


	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public CascadedWorkFlow getCascadedWorkFlow() {
		return this.cascadedWorkFlow;
	}
	
	public void setCascadedWorkFlow(CascadedWorkFlow cascadedWorkFlow) {
		this.cascadedWorkFlow = cascadedWorkFlow;
	}
}
