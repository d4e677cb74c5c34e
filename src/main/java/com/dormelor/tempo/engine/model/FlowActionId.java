/*
 * Key of one node in a workflow's flow graph: an int counted per workflow plus the workflow it
 * belongs to. Only the id carries @Expose, so the same number can appear in two workflows and is
 * told apart only by the unexposed workFlow link.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Node key of a flow action. The id is counted within one workflow.
 */
public class FlowActionId implements Serializable {
    @Expose
    private int id;
    private WorkFlow workFlow;

    public FlowActionId() {
    }

    public FlowActionId(int id, WorkFlow workFlow) {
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
