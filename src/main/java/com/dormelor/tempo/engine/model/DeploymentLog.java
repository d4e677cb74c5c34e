/*
 * Record of one workflow run, held as a bean. The owning WorkFlow is the only field without
 * @Expose, so a Gson that writes exposed fields only sends every other value, both log sets
 * included, but not the link back to the workflow. The two log sets start empty and their getters
 * return the live sets, so callers add action logs to them in place.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * One run of a workflow: when it ran, how it ended, on which environment ("id,name") and version,
 * the workflow as it ran (JSON) and the logs of its actions.
 */
public class DeploymentLog implements Serializable {

    @Expose
    private int deploymentLogID;
    private WorkFlow workFlow;
    /**
     * Free text with no check on its value here, so writers and readers must agree on the strings
     * used.
     */
    @Expose
    private String status;
    @Expose
    private Date startTime;
    /**
     * Stays null until a setter fills it, as does startTime; java.util.Date is mutable and the
     * getters hand out the stored object itself.
     */
    @Expose
    private Date endTime;
    /**
     * Example: an environment with id 3 named Staging is stored as "3,Staging", so the id is the
     * text before the first comma.
     */
    @Expose
    private String environment;
    @Expose
    private String version;
    /**
     * Kept in addition to the workFlow link, which is not sent in JSON, so a reader of the log
     * sees the workflow as it was run.
     */
    @Expose
    private String workflowJson;
    @Expose
    private Set<FlowActionExecuteLog> flowActionExecuteLogs = new HashSet<>();
    @Expose
    private Set<TriggerFlowActionExecuteLog> triggerFlowActionExecuteLogs = new HashSet<>();

    public DeploymentLog() {
    }

    public int getDeploymentLogID() {
        return deploymentLogID;
    }

    public void setDeploymentLogID(int deploymentLogID) {
        this.deploymentLogID = deploymentLogID;
    }

    public WorkFlow getWorkFlow() {
        return workFlow;
    }

    public void setWorkFlow(WorkFlow workFlow) {
        this.workFlow = workFlow;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWorkflowJson() {
        return workflowJson;
    }

    public void setWorkflowJson(String workflowJson) {
        this.workflowJson = workflowJson;
    }

    public Set<FlowActionExecuteLog> getFlowActionExecuteLogs() {
        return flowActionExecuteLogs;
    }

    public void setFlowActionExecuteLogs(Set<FlowActionExecuteLog> flowActionExecuteLogs) {
        this.flowActionExecuteLogs = flowActionExecuteLogs;
    }

    public Set<TriggerFlowActionExecuteLog> getTriggerFlowActionExecuteLogs() {
        return triggerFlowActionExecuteLogs;
    }

    public void setTriggerFlowActionExecuteLogs(Set<TriggerFlowActionExecuteLog> triggerFlowActionExecuteLogs) {
        this.triggerFlowActionExecuteLogs = triggerFlowActionExecuteLogs;
    }
}
