/*
 * Records the outcome of running one flow action inside a deployment, together with the per-action
 * logs collected under it. The outcome is held twice: as the STATUS enum and as a plain status
 * string. Only the string, the ids, the description and the action log set are marked with
 * @Expose, so a Gson instance that excludes unexposed fields leaves out the enum and the owning
 * DeploymentLog. The two status fields are kept in step only by the STATUS constructor.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FlowActionExecuteLog implements java.io.Serializable {

    /**
     * Outcomes for a single action, plus WORKFLOW_STATUS variants that combine a success, fail or
     * warning node with how it ended (plain, skipped, force-skipped or force-stopped).
     */
    public enum STATUS { SUCCESS, FAIL, SKIP, EXECUTING, FORCE_SKIP, FORCE_STOP, PAUSE, WARNING,
    					WORKFLOW_STATUS, 
    					WORKFLOW_STATUS_SUCCESS_NODE, 
    					WORKFLOW_STATUS_FAIL_NODE,
    					WORKFLOW_STATUS_WARNING_NODE, 
    					WORKFLOW_STATUS_SUCCESS_NODE_SKIP, 
    					WORKFLOW_STATUS_FAIL_NODE_SKIP,
    					WORKFLOW_STATUS_WARNING_NODE_SKIP, 
    					WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP, 
    					WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP,
    					WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP, 
    					WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP, 
    					WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP, 
    					WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP};
    private STATUS flowActionStatus;
    @Expose
    private int flowActionExecuteLogID;
    private DeploymentLog deploymentLog;
    @Expose
    private int flowActionId;
    @Expose
    private String status;
    @Expose
    private String description;
    /**
     * Starts as an empty set rather than null, so callers can add to it before any setter is
     * called.
     */
    @Expose
    private Set<ActionExecuteLog> actionExecuteLogs = new HashSet<>(0);

    public FlowActionExecuteLog() {

    }

    /**
     * Leaves flowActionStatus null; the outcome exists only as the status string given here.
     */
    public FlowActionExecuteLog(DeploymentLog deploymentLog, int flowActionId, String status, String description) {
        this.deploymentLog = deploymentLog;
        this.flowActionId = flowActionId;
        this.status = status;
        this.description = description;
    }

    /**
     * Fills both forms of the outcome: status becomes the constant's name, so STATUS.FAIL stores
     * "FAIL". A null argument throws NullPointerException on the toString call.
     */
    public FlowActionExecuteLog(STATUS flowActionStatus){
        this.flowActionStatus = flowActionStatus;
        this.status = this.flowActionStatus.toString();
    }

    public STATUS getFlowActionStatus() {
        return this.flowActionStatus;
    }

    /**
     * Changes only the enum; the status string keeps its old value until setStatus is called.
     */
    public void setFlowActionStatus(STATUS flowActionStatus) {
        this.flowActionStatus = flowActionStatus;
    }

    public int getFlowActionExecuteLogID() {
        return flowActionExecuteLogID;
    }

    public void setFlowActionExecuteLogID(int flowActionExecuteLogID) {
        this.flowActionExecuteLogID = flowActionExecuteLogID;
    }

    public DeploymentLog getDeploymentLog() {
        return deploymentLog;
    }

    public void setDeploymentLog(DeploymentLog deploymentLog) {
        this.deploymentLog = deploymentLog;
    }

    public int getFlowActionId() {
        return flowActionId;
    }

    public void setFlowActionId(int flowActionId) {
        this.flowActionId = flowActionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<ActionExecuteLog> getActionExecuteLogs() {
        return actionExecuteLogs;
    }

    /**
     * Replaces the set reference itself; later changes through the caller's set show up in this
     * log.
     */
    public void setActionExecuteLogs(Set<ActionExecuteLog> actionExecuteLogs) {
        this.actionExecuteLogs = actionExecuteLogs;
    }
}
