package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Node key of a trigger flow action. The id is counted within one workflow.
 */
public class TriggerFlowActionId implements Serializable {
    @Expose
    private int id;
    private WorkFlow workFlow;

    public TriggerFlowActionId() {
    }

    public TriggerFlowActionId(int id, WorkFlow workFlow) {
        this.id = id;
        this.workFlow = workFlow;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public WorkFlow getWorkFlow() {
        return workFlow;
    }

    public void setWorkFlow(WorkFlow workFlow) {
        this.workFlow = workFlow;
    }
}
