/*
 * Models one action node placed in a workflow's trigger flow: its position and size, its skipped
 * marker, the Action it runs, its properties and its run-time execution state. The position-based
 * constructor draws a new per-workflow id from the workflow's counter, while the other constructor
 * leaves the id unset for a later setter. Execution state (executeStatus and the execute log) is
 * not exposed, so annotation-driven Gson output carries only the id, layout, action and
 * properties.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class TriggerFlowAction implements Serializable {

    @Expose
    private TriggerFlowActionId triggerFlowActionId;
    @Expose
    private String name;
    /**
     * The owning workflow is held here unexposed; the second constructor also places it inside the
     * id.
     */
    private WorkFlow workFlow;
    @Expose
    private double locationX;
    @Expose
    private double locationY;
    /**
     * Kept as a String, not a boolean; this class never interprets its value.
     */
    @Expose
    private String skipped;
    @Expose
    private double width;
    @Expose
    private double height;
    @Expose
    private Action action;

    /**
     * NONE is the starting value. The WORKFLOW_STATUS_ entries come in SUCCESS, FAIL and WARNING
     * node groups, each with a plain, SKIP, FORCE_SKIP and FORCE_STOP form.
     */
    public static enum EXECUTE_STATUS {

        SUCCESS,
        FAIL,
        NONE,
        SKIP,
        FORCE_STOP,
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
    };

    @Expose
    private Set<TriggerFlowActionProperty> triggerFlowActionProperties = new HashSet<>();
    private TriggerFlowActionExecuteLog triggerFlowActionExecuteLog;

    /**
     * Starts at NONE rather than null, so enum comparisons work before any result is recorded;
     * only setExecuteStatus changes it.
     */
    private EXECUTE_STATUS executeStatus = EXECUTE_STATUS.NONE;

    public TriggerFlowAction() {
    }

    /**
     * Leaves triggerFlowActionId null and stores the given property set reference itself,
     * replacing the default empty set; passing null makes getTriggerFlowActionProperties return
     * null.
     */
    public TriggerFlowAction(String name, WorkFlow workFlow, double locationX, double locationY, String skipped,
            double width, double height, Action action, Set<TriggerFlowActionProperty> triggerFlowActionProperties) {

        this.name = name;
        this.workFlow = workFlow;
        this.locationX = locationX;
        this.locationY = locationY;
        this.skipped = skipped;
        this.width = width;
        this.height = height;
        this.action = action;
        this.triggerFlowActionProperties = triggerFlowActionProperties;

    }

    /**
     * Unlike the other constructor, this one takes no properties, so they stay the empty set.
     */
    public TriggerFlowAction(Action action, String name, double locationX, double locationY,
            String skipped, double width, double height, WorkFlow workFlow) {

        // Reads the workflow's highest id and writes the incremented value back before building
        // the id: a workflow whose max is 4 gives this node id 5, and the next node built this way
        // gets id 6. A null workFlow throws NullPointerException here.
        int id = workFlow.getMaxTriggerFlowActionId() + 1;
        workFlow.setMaxTriggerFlowActionId(id);
        // The same workflow goes into the id and into the workFlow field, so both refer to one
        // owner.
        this.triggerFlowActionId = new TriggerFlowActionId(id, workFlow);

        this.action = action;
        this.name = name;
        this.locationX = locationX;
        this.locationY = locationY;
        this.skipped = skipped;
        this.width = width;
        this.height = height;
        this.workFlow = workFlow;
    }

    /**
     * @return the triggerFlowActionId
     */
    public TriggerFlowActionId getTriggerFlowActionId() {
        return triggerFlowActionId;
    }

    /**
     * @param triggerFlowActionId the triggerFlowActionId to set
     */
    public void setTriggerFlowActionId(TriggerFlowActionId triggerFlowActionId) {
        this.triggerFlowActionId = triggerFlowActionId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the workFlow
     */
    public WorkFlow getWorkFlow() {
        return workFlow;
    }

    /**
     * @param workFlow the workFlow to set
     */
    public void setWorkFlow(WorkFlow workFlow) {
        this.workFlow = workFlow;
    }

    /**
     * @return the locationX
     */
    public double getLocationX() {
        return locationX;
    }

    /**
     * @param locationX the locationX to set
     */
    public void setLocationX(double locationX) {
        this.locationX = locationX;
    }

    /**
     * @return the locationY
     */
    public double getLocationY() {
        return locationY;
    }

    /**
     * @param locationY the locationY to set
     */
    public void setLocationY(double locationY) {
        this.locationY = locationY;
    }

    /**
     * @return the skipped
     */
    public String getSkipped() {
        return skipped;
    }

    /**
     * @param skipped the skipped to set
     */
    public void setSkipped(String skipped) {
        this.skipped = skipped;
    }

    /**
     * @return the width
     */
    public double getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * @return the height
     */
    public double getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * @return the action
     */
    public Action getAction() {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * @return the triggerFlowActionProperties
     */
    public Set<TriggerFlowActionProperty> getTriggerFlowActionProperties() {
        return triggerFlowActionProperties;
    }

    /**
     * @param triggerFlowActionProperties the triggerFlowActionProperties to set
     */
    public void setTriggerFlowActionProperties(Set<TriggerFlowActionProperty> triggerFlowActionProperties) {
        this.triggerFlowActionProperties = triggerFlowActionProperties;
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

    public EXECUTE_STATUS getExecuteStatus() {
        return executeStatus;
    }

    public void setExecuteStatus(EXECUTE_STATUS executeStatus) {
        this.executeStatus = executeStatus;
    }

}
