/*
 * Holds the execution record of one trigger flow action within a deployment log: the action id, a
 * free-text status and description, and a set of per-trigger-action log entries under it. Beside
 * the String status sits a separate STATUS enum field that only the one-argument constructor and
 * its own getter and setter touch. The enum field has no @Expose, so a Gson instance limited to
 * exposed fields writes the String status but not the enum. The two status fields are independent,
 * and setting one never changes the other.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.Set;

public class TriggerFlowActionExecuteLog implements java.io.Serializable {

    /**
     * Values for the enum status field; the WORKFLOW_STATUS_* names pair a node outcome of
     * success, fail or warning with a skip, force-skip or force-stop marker, while the plain names
     * stand alone.
     */
    public enum STATUS {
        SUCCESS,
        FAIL,
        SKIP,
        EXECUTING,
        FORCE_SKIP,
        FORCE_STOP,
        PAUSE,
        WARNING,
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
        WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP
    }

    //for workflow status
    private STATUS triggerFlowActionStatus;

    /**
     * No constructor assigns this, so it stays at the int default of 0 until
     * setTriggerFlowActionExecuteLogID is called.
     */
    @Expose
    private int triggerFlowActionExecuteLogID;
    private DeploymentLog deploymentLog;
    @Expose
    private int triggerFlowActionId;
    @Expose
    private String status;
    @Expose
    private String description;

    @Expose
    private Set<TriggerActionExecuteLog> triggerActionExecuteLogs = new HashSet<>();

    public TriggerFlowActionExecuteLog() {
    }

    /**
     * Leaves the id at 0 and the enum status null, and keeps the default empty set of child logs.
     */
    public TriggerFlowActionExecuteLog(DeploymentLog deploymentLog, int triggerFlowActionId, String status, String description) {
        this.deploymentLog = deploymentLog;
        this.triggerFlowActionId = triggerFlowActionId;
        this.status = status;
        this.description = description;
    }

    public TriggerFlowActionExecuteLog(STATUS triggerFlowActionStatus) {
        this.triggerFlowActionStatus = triggerFlowActionStatus;
    }

    public STATUS getTriggerFlowActionStatus() {
        return triggerFlowActionStatus;
    }

    public void setTriggerFlowActionStatus(STATUS triggerFlowActionStatus) {
        this.triggerFlowActionStatus = triggerFlowActionStatus;
    }

    public int getTriggerFlowActionExecuteLogID() {
        return this.triggerFlowActionExecuteLogID;
    }

    public void setTriggerFlowActionExecuteLogID(int triggerFlowActionExecuteLogID) {
        this.triggerFlowActionExecuteLogID = triggerFlowActionExecuteLogID;
    }

    public DeploymentLog getDeploymentLog() {
        return this.deploymentLog;
    }

    public void setDeploymentLog(DeploymentLog deploymentLog) {
        this.deploymentLog = deploymentLog;
    }

    public int getTriggerFlowActionId() {
        return this.triggerFlowActionId;
    }

    public void setTriggerFlowActionId(int triggerFlowActionId) {
        this.triggerFlowActionId = triggerFlowActionId;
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

    public Set<TriggerActionExecuteLog> getTriggerActionExecuteLogs() {
        return this.triggerActionExecuteLogs;
    }

    /**
     * Stores the caller's set itself rather than a copy, so later changes to that set show here,
     * and a null argument replaces the default empty set.
     */
    public void setTriggerActionExecuteLogs(Set<TriggerActionExecuteLog> triggerActionExecuteLogs) {
        this.triggerActionExecuteLogs = triggerActionExecuteLogs;
    }

}
