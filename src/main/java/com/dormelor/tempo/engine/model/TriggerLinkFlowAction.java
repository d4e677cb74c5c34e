/*
 * Describes a directed edge inside a workflow from one trigger flow action to another, with a type
 * label. The workflow back-reference is not exposed, while WorkFlow does expose its set of these
 * links. Leaving the back-link out keeps exposed-only Gson output from looping from workflow to
 * link and back to workflow.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

public class TriggerLinkFlowAction implements java.io.Serializable {

    /**
     * Names for link kinds; the type field below is a plain String, and nothing in this class
     * converts between it and this enum.
     */
    public enum LinkType {
        SUCCESS, FAIL, FREE
    }

    @Expose
    private int triggerLinkFlowActionId;
    private WorkFlow workFlow;
    @Expose
    private TriggerFlowAction fromTriggerFlowAction;
    @Expose
    private TriggerFlowAction toTriggerFlowAction;
    @Expose
    private String type;

    public TriggerLinkFlowAction() {
    }

    /**
     * The id is not set here and stays 0 until setTriggerLinkFlowActionId is called.
     */
    public TriggerLinkFlowAction(WorkFlow workFlow, TriggerFlowAction fromTriggerFlowAction, TriggerFlowAction toTriggerFlowAction, String type) {
        this.workFlow = workFlow;
        this.fromTriggerFlowAction = fromTriggerFlowAction;
        this.toTriggerFlowAction = toTriggerFlowAction;
        this.type = type;
    }

    public int getTriggerLinkFlowActionId() {
        return this.triggerLinkFlowActionId;
    }

    public void setTriggerLinkFlowActionId(int triggerLinkFlowActionId) {
        this.triggerLinkFlowActionId = triggerLinkFlowActionId;
    }

    public WorkFlow getWorkFlow() {
        return this.workFlow;
    }

    public void setWorkFlow(WorkFlow workFlow) {
        this.workFlow = workFlow;
    }

    public TriggerFlowAction getFromTriggerFlowAction() {
        return this.fromTriggerFlowAction;
    }

    public void setFromTriggerFlowAction(TriggerFlowAction fromTriggerFlowAction) {
        this.fromTriggerFlowAction = fromTriggerFlowAction;
    }

    public TriggerFlowAction getToTriggerFlowAction() {
        return this.toTriggerFlowAction;
    }

    public void setToTriggerFlowAction(TriggerFlowAction toTriggerFlowAction) {
        this.toTriggerFlowAction = toTriggerFlowAction;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
