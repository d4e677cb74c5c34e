/*
 * Records the outcome of one trigger action on one named machine, linked back to the flow-level
 * log it belongs to. It carries status twice, as the STATUS enum and as a free-text string, and
 * the two are never kept in step: each constructor fills one and leaves the other null. Only the
 * id, string status, description and machine name are exposed to Gson.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TriggerActionExecuteLog implements Serializable {

    /**
     * Not exposed, so this enum value does not appear in annotation-driven Gson output; only the
     * string status below does.
     */
    private STATUS ActionStatus;
    @Expose
    private int triggerActionExecuteLogID;
    /**
     * This back-reference to the parent flow log is also not exposed.
     */
    private TriggerFlowActionExecuteLog triggerFlowActionExecuteLog;
    @Expose
    private String status;
    @Expose
    private String description;
    @Expose
    private String machineName;

    public static enum STATUS {

        SUCCESS, FAIL, INPROGRESS, FORCE_STOP
    }

    public TriggerActionExecuteLog() {
    }

    /**
     * Sets only the enum status and the machine name; the string status, description and parent
     * link stay null, and the id stays 0.
     */
    public TriggerActionExecuteLog(String machineName, STATUS actionStatus) {
        this.machineName= machineName;
        this.ActionStatus = actionStatus;
    }

    /**
     * Fills the string status, description and parent link; ActionStatus stays null, so
     * getActionStatus returns null for logs built this way.
     */
    public TriggerActionExecuteLog(TriggerFlowActionExecuteLog triggerFlowActionExecuteLog,
            String status, String description, String machineName) {

        this.triggerFlowActionExecuteLog = triggerFlowActionExecuteLog;
        this.status = status;
        this.description = description;
        this.machineName= machineName;
    }

    /**
     * @return the ActionStatus
     */
    public STATUS getActionStatus() {
        return ActionStatus;
    }

    /**
     * @param ActionStatus the ActionStatus to set
     */
    public void setActionStatus(STATUS ActionStatus) {
        this.ActionStatus = ActionStatus;
    }



    /**
     * @return the triggerActionExecuteLogID
     */
    public int getTriggerActionExecuteLogID() {
        return triggerActionExecuteLogID;
    }

    /**
     * @param triggerActionExecuteLogID the triggerActionExecuteLogID to set
     */
    public void setTriggerActionExecuteLogID(int triggerActionExecuteLogID) {
        this.triggerActionExecuteLogID = triggerActionExecuteLogID;
    }

    /**
     * @return the triggerFlowActionExecuteLog
     */
    public TriggerFlowActionExecuteLog getTriggerFlowActionExecuteLog() {
        return triggerFlowActionExecuteLog;
    }

    /**
     * @param triggerFlowActionExecuteLog the triggerFlowActionExecuteLog to set
     */
    public void setTriggerFlowActionExecuteLog(TriggerFlowActionExecuteLog triggerFlowActionExecuteLog) {
        this.triggerFlowActionExecuteLog = triggerFlowActionExecuteLog;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the machineName
     */
    public String getMachineName() {
        return machineName;
    }

    /**
     * @param machineName the machineName to set
     */
    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }
}
