/*
 * Places an Action on a WorkFlow as a node with position, size, a skipped marker and properties,
 * identified by a FlowActionId that pairs a per-workflow number with the workflow. The full
 * constructor takes that number from the workflow's maxFlowActionId counter and writes the new
 * value back, so creating an action changes the workflow. The execute log and execute status carry
 * no @Expose.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FlowAction implements Serializable {
    /**
     * Execute outcomes for a node; executeStatus stays null until setExecuteStatus is called,
     * since the constructors never set it.
     */
    public enum EXECUTE_STATUS {
        SUCCESS, FAIL, NONE, SKIP, FORCE_STOP, WORKFLOW_STATUS, WORKFLOW_STATUS_SUCCESS_NODE, WORKFLOW_STATUS_FAIL_NODE, WORKFLOW_STATUS_WARNING_NODE, WORKFLOW_STATUS_SUCCESS_NODE_SKIP, WORKFLOW_STATUS_FAIL_NODE_SKIP, WORKFLOW_STATUS_WARNING_NODE_SKIP, WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP, WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP, WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP, WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP, WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP, WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP
    }

    @Expose
    private FlowActionId flowActionId;

    @Expose
    private String name;

    private WorkFlow workFlow;

    @Expose
    private double locationX;

    @Expose
    private double locationY;

    /**
     * Stored as a String, not a boolean; this class does not interpret it.
     */
    @Expose
    private String skipped;

    @Expose
    private double width;

    @Expose
    private double height;

    @Expose
    private Action action;

    @Expose
    private Set<FlowActionProperty> flowActionProperties = new HashSet<FlowActionProperty>();

    private FlowActionExecuteLog flowActionExecuteLog;
    
    private EXECUTE_STATUS executeStatus;

    /**
     * Leaves flowActionId null and does not touch any workflow counter.
     */
    public FlowAction() {
    }

    public FlowAction(final Action action, final String name, final double locationX, final double locationY,
            final String skipped, final double width, final double height, final WorkFlow workFlow) {
        // With a counter of 4 this action gets number 5 and the workflow's counter becomes 5, so
        // the next action gets 6. Numbers stay distinct only while the counter is never set below
        // the highest number in use; a null workFlow throws NullPointerException before any field
        // is set.
        final int id = workFlow.getMaxFlowActionId() + 1;
        workFlow.setMaxFlowActionId(id);
        this.flowActionId = new FlowActionId(id, workFlow);
        this.action = action;
        this.name = name;
        this.locationX = locationX;
        this.locationY = locationY;
        this.skipped = skipped;
        this.width = width;
        this.height = height;
        this.workFlow = workFlow;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public FlowActionId getFlowActionId() {
        return flowActionId;
    }

    /**
     * Replaces the id without updating the workflow's maxFlowActionId.
     */
    public void setFlowActionId(final FlowActionId flowActionId) {
        this.flowActionId = flowActionId;
    }

    public WorkFlow getWorkFlow() {
        return workFlow;
    }

    /**
     * Changes only this field; the workflow inside flowActionId stays as it was.
     */
    public void setWorkFlow(final WorkFlow workFlow) {
        this.workFlow = workFlow;
    }

    public double getLocationX() {
        return locationX;
    }

    public void setLocationX(final double locationX) {
        this.locationX = locationX;
    }

    public double getLocationY() {
        return locationY;
    }

    public void setLocationY(final double locationY) {
        this.locationY = locationY;
    }

    public String getSkipped() {
        return skipped;
    }

    public void setSkipped(final String skipped) {
        this.skipped = skipped;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(final double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(final double height) {
        this.height = height;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(final Action action) {
        this.action = action;
    }

    public Set<FlowActionProperty> getFlowActionProperties() {
        return flowActionProperties;
    }

    public void setFlowActionProperties(final Set<FlowActionProperty> flowActionProperties) {
        this.flowActionProperties = flowActionProperties;
    }

    public FlowActionExecuteLog getFlowActionExecuteLog() {
        return flowActionExecuteLog;
    }

    public void setFlowActionExecuteLog(final FlowActionExecuteLog flowActionExecuteLog) {
        this.flowActionExecuteLog = flowActionExecuteLog;
    }

    public EXECUTE_STATUS getExecuteStatus() {
        return executeStatus;
    }

    public void setExecuteStatus(final EXECUTE_STATUS executeStatus) {
        this.executeStatus = executeStatus;
    }

}
