package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The Class ActionExecuteLog.
 */
public class ActionExecuteLog implements Serializable {

    /** The Enum STATUS. */
    public enum STATUS {

        /** The success. */
        SUCCESS,
        /** The fail. */
        FAIL,
        /** The inprogress. */
        INPROGRESS,
        /** The force stop. */
        FORCE_STOP
    }

    /** The action execute log id. */
    @Expose
    private int actionExecuteLogID;

    /** The flow action execute log. */
    private FlowActionExecuteLog flowActionExecuteLog;

    /** The status. */
    @Expose
    private String status;

    /** The description. */
    @Expose
    private String description;

    /** The machine name. */
    @Expose
    private String machineName;

    /** The action status. */
    private STATUS ActionStatus;

    /**
     * Instantiates a new action execute log.
     */
    public ActionExecuteLog() {

    }

    /**
     * Instantiates a new action execute log.
     *
     * @param machineName
     *            the machine name
     * @param ActionStatus
     *            the action status
     */
    public ActionExecuteLog(final String machineName, final STATUS ActionStatus) {
        // Sets only the machine name and the enum status; the string status and description stay
        // null and the ID stays 0.
        this.machineName = machineName;
        this.ActionStatus = ActionStatus;
    }

    /**
     * Instantiates a new action execute log.
     *
     * @param flowActionExecuteLog
     *            the flow action execute log
     * @param status
     *            the status
     * @param description
     *            the description
     * @param machineName
     *            the machine name
     */
    public ActionExecuteLog(final FlowActionExecuteLog flowActionExecuteLog,
            final String status, final String description,
            final String machineName) {
        // Sets the string status but leaves ActionStatus null. Nothing here keeps the string
        // status and the enum status in step, so callers must set each one they rely on.
        this.flowActionExecuteLog = flowActionExecuteLog;
        this.status = status;
        this.description = description;
        this.machineName = machineName;
    }

    /**
     * Gets the action status.
     *
     * @return the action status
     */
    public STATUS getActionStatus() {
        // ActionStatus has no @Expose, so a Gson instance that honours @Expose leaves it out of
        // JSON. Only the string status is written.
        return ActionStatus;
    }

    /**
     * Sets the action status.
     *
     * @param ActionStatus
     *            the new action status
     */
    public void setActionStatus(final STATUS ActionStatus) {
        // Changing the enum status here does not change the string status returned by getStatus.
        this.ActionStatus = ActionStatus;
    }

    /**
     * Gets the action execute log id.
     *
     * @return the action execute log id
     */
    public int getActionExecuteLogID() {
        return actionExecuteLogID;
    }

    /**
     * Sets the action execute log id.
     *
     * @param actionLogID
     *            the new action execute log id
     */
    public void setActionExecuteLogID(final int actionLogID) {
        // The ID is a primitive int, so a log that has never been given an ID reads 0, not null.
        this.actionExecuteLogID = actionLogID;
    }

    /**
     * Gets the flow action execute log.
     *
     * @return the flow action execute log
     */
    public FlowActionExecuteLog getFlowActionExecuteLog() {
        // flowActionExecuteLog has no @Expose, so the parent link is not written to JSON.
        return flowActionExecuteLog;
    }

    /**
     * Sets the flow action execute log.
     *
     * @param flowActionExecuteLog
     *            the new flow action execute log
     */
    public void setFlowActionExecuteLog(
            final FlowActionExecuteLog flowActionExecuteLog) {
        this.flowActionExecuteLog = flowActionExecuteLog;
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

    /**
     * Gets the machine name.
     *
     * @return the machine name
     */
    public String getMachineName() {
        return machineName;
    }

    /**
     * Sets the machine name.
     *
     * @param machineName
     *            the new machine name
     */
    public void setMachineName(final String machineName) {
        this.machineName = machineName;
    }

}
