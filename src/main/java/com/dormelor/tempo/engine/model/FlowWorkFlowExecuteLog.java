/*
 * Records the outcome of one workflow node during a cascaded deployment. The outcome is held both
 * as the STATUS enum and as a status string, and the constructor fills only the string. Both the
 * cascaded deployment log and a DeploymentLog are referenced, but only the DeploymentLog is marked
 * @Expose.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FlowWorkFlowExecuteLog implements java.io.Serializable {

    /**
     * Node-level outcomes; CASCADED_WORKFLOW_STATUS_NODE corresponds to the same constant in
     * FlowWorkFlow.EXECUTE_STATUS.
     */
    public enum STATUS {SUCCESS, FAIL, SKIP, EXECUTING, FORCE_SKIP, FORCE_STOP, PAUSE, CASCADED_WORKFLOW_STATUS_NODE, WARNING };
    private STATUS flowWorkFlowStatus;
	@Expose
    private int flowActionExecuteLogID;
	private CascadedDeploymentLog cascadedDeploymentLog;
	@Expose
    private String status;
	@Expose
    private int flowWorkFlowId;
	@Expose
    private String description;
	@Expose
        private DeploymentLog deploymentLog;
	
	public FlowWorkFlowExecuteLog() {
	}

	/**
	 * Leaves flowWorkFlowStatus null, so the enum must be set separately if it is read later.
	 */
	public FlowWorkFlowExecuteLog(int flowActionExecuteLogID, CascadedDeploymentLog cascadedDeploymentLog,
			int flowWorkFlowId, String status, String description, DeploymentLog deploymentLog) {
		this.flowActionExecuteLogID = flowActionExecuteLogID;
		this.cascadedDeploymentLog = cascadedDeploymentLog;
		this.flowWorkFlowId = flowWorkFlowId;
		this.status = status;
		this.description = description;
                this.deploymentLog = deploymentLog;

	}

	public STATUS getFlowWorkFlowStatus() {
		return this.flowWorkFlowStatus;
	}

	/**
	 * Changes only the enum; the exposed status string is not updated.
	 */
	public void setFlowWorkFlowStatus(STATUS flowWorkFlowStatus) {
		this.flowWorkFlowStatus = flowWorkFlowStatus;
	}

	public int getFlowActionExecuteLogID() {
		return this.flowActionExecuteLogID;
	}
	
	public void setFlowActionExecuteLogID(int flowActionExecuteLogID) {
		this.flowActionExecuteLogID = flowActionExecuteLogID;
	}
	public CascadedDeploymentLog getCascadedDeploymentLog() {
		return this.cascadedDeploymentLog;
	}
	
	public void setCascadedDeploymentLog(CascadedDeploymentLog cascadedDeploymentLog) {
		this.cascadedDeploymentLog = cascadedDeploymentLog;
	}
	public int getFlowWorkFlowId() {
		return this.flowWorkFlowId;
	}
	
	public void setFlowWorkFlowId(int flowWorkFlowId) {
		this.flowWorkFlowId = flowWorkFlowId;
	}
	public String getStatus() {
		return this.status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
    public DeploymentLog getDeploymentLog() {
        return deploymentLog;
    }

    public void setDeploymentLog(DeploymentLog deploymentLog) {
        this.deploymentLog = deploymentLog;
    }
}
