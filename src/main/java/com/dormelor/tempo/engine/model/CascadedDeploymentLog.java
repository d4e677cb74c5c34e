package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The Class CascadedDeploymentLog.
 */
public class CascadedDeploymentLog implements Serializable {

    /** The Enum STATUS. */
    public enum STATUS {

        /** The success. */
        SUCCESS,
        /** The fail. */
        FAIL,
        /** The skip. */
        SKIP,
        /** The executing. */
        EXECUTING,

        /** The force skip. */
        FORCE_SKIP,
        /** The force stop. */
        FORCE_STOP,

        /** The pause. */
        PAUSE,

        /** The cascaded workflow status node. */
        CASCADED_WORKFLOW_STATUS_NODE,

        /** The warning. */
        WARNING

    }

    /** The cascaded deployment log id. */
    @Expose
    private int cascadedDeploymentLogId;

    /** The cascaded work flow. */
    private CascadedWorkFlow cascadedWorkFlow;

    /** The status. */
    @Expose
    private String status;

    /** The start time. */
    @Expose
    private Date startTime;

    /** The end time. */
    @Expose
    private Date endTime;

    /** The cascaded workflow json. */
    @Expose
    private String cascadedWorkflowJson;

    /** The description. */
    @Expose
    private String description;

    /** The cascaded deployment log status. */
    private STATUS cascadedDeploymentLogStatus;

    /** The flow work flow execute logs. */
    @Expose
    private Set<FlowWorkFlowExecuteLog> flowWorkFlowExecuteLogs = new HashSet<>();

    /**
     * Instantiates a new cascaded deployment log.
     */
    public CascadedDeploymentLog() {
    }

    /**
     * Instantiates a new cascaded deployment log.
     *
     * @param cascadedDeploymentLogId
     *            the cascaded deployment log id
     * @param cascadedWorkFlow
     *            the cascaded work flow
     * @param status
     *            the status
     * @param startTime
     *            the start time
     * @param endTime
     *            the end time
     */
    public CascadedDeploymentLog(final int cascadedDeploymentLogId,
            final CascadedWorkFlow cascadedWorkFlow, final String status,
            final Date startTime, final Date endTime) {
        // Description, workflow JSON and the enum status are not set here and start as null.
        this.cascadedDeploymentLogId = cascadedDeploymentLogId;
        this.cascadedWorkFlow = cascadedWorkFlow;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Instantiates a new cascaded deployment log.
     *
     * @param cascadedDeploymentLogId
     *            the cascaded deployment log id
     * @param status
     *            the status
     * @param startTime
     *            the start time
     */
    public CascadedDeploymentLog(final int cascadedDeploymentLogId,
            final String status, final Date startTime) {
        // Sets no end time, so getEndTime returns null until setEndTime is called.
        this.cascadedDeploymentLogId = cascadedDeploymentLogId;
        this.status = status;
        this.startTime = startTime;
        // Assigning null matches the field default; a log built this way has no parent workflow
        // until setCascadedWorkFlow is called.
        this.cascadedWorkFlow = null;
    }

    /**
     * Gets the cascaded deployment log status.
     *
     * @return the cascaded deployment log status
     */
    public STATUS getCascadedDeploymentLogStatus() {
        // The enum status has no @Expose, so JSON output carries only the string status. Setting
        // one of the two status fields never updates the other.
        return cascadedDeploymentLogStatus;
    }

    /**
     * Sets the cascaded deployment log status.
     *
     * @param cascadedDeploymentLogStatus
     *            the new cascaded deployment log status
     */
    public void setCascadedDeploymentLogStatus(
            final STATUS cascadedDeploymentLogStatus) {
        this.cascadedDeploymentLogStatus = cascadedDeploymentLogStatus;
    }

    /**
     * Gets the cascaded deployment log id.
     *
     * @return the cascaded deployment log id
     */
    public int getCascadedDeploymentLogId() {
        // Primitive int, so an unsaved log reads 0.
        return cascadedDeploymentLogId;
    }

    /**
     * Sets the cascaded deployment log id.
     *
     * @param cascadedDeploymentLogId
     *            the new cascaded deployment log id
     */
    public void setCascadedDeploymentLogId(
            final int cascadedDeploymentLogId) {
        this.cascadedDeploymentLogId = cascadedDeploymentLogId;
    }

    /**
     * Gets the cascaded work flow.
     *
     * @return the cascaded work flow
     */
    public CascadedWorkFlow getCascadedWorkFlow() {
        return cascadedWorkFlow;
    }

    /**
     * Sets the cascaded work flow.
     *
     * @param cascadedWorkFlow
     *            the new cascaded work flow
     */
    public void setCascadedWorkFlow(final CascadedWorkFlow cascadedWorkFlow) {
        this.cascadedWorkFlow = cascadedWorkFlow;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param status
     *            the new status
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * Gets the start time.
     *
     * @return the start time
     */
    public Date getStartTime() {
        // Returns the stored Date object itself, so changing it changes this log's start time.
        return startTime;
    }

    /**
     * Sets the start time.
     *
     * @param startTime
     *            the new start time
     */
    public void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Gets the end time.
     *
     * @return the end time
     */
    public Date getEndTime() {
        // Null for logs built with the three-argument constructor until an end time is set.
        return endTime;
    }

    /**
     * Sets the end time.
     *
     * @param endTime
     *            the new end time
     */
    public void setEndTime(final Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Gets the flow work flow execute logs.
     *
     * @return the flow work flow execute logs
     */
    public Set<FlowWorkFlowExecuteLog> getFlowWorkFlowExecuteLogs() {
        // Returns the live set, not a copy. The set starts empty, so it is never null unless a
        // caller passes null to the setter.
        return flowWorkFlowExecuteLogs;
    }

    /**
     * Sets the flow work flow execute logs.
     *
     * @param flowWorkFlowExecuteLogs
     *            the new flow work flow execute logs
     */
    public void setFlowWorkFlowExecuteLogs(
            final Set<FlowWorkFlowExecuteLog> flowWorkFlowExecuteLogs) {
        // Keeps the caller's set as given. Passing null replaces the empty default and makes later
        // getter calls return null.
        this.flowWorkFlowExecuteLogs = flowWorkFlowExecuteLogs;
    }

    /**
     * Gets the cascaded workflow json.
     *
     * @return the cascaded workflow json
     */
    public String getCascadedWorkflowJson() {
        // Stored and serialized as a plain string. Nothing in this class parses or checks it.
        return cascadedWorkflowJson;
    }

    /**
     * Sets the cascaded workflow json.
     *
     * @param cascadedWorkflowJson
     *            the new cascaded workflow json
     */
    public void setCascadedWorkflowJson(final String cascadedWorkflowJson) {
        this.cascadedWorkflowJson = cascadedWorkflowJson;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     *
     * @param description
     *            the new description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

}
