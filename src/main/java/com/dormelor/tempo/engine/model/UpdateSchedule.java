/*
 * Bundles a project id, a workflow id and the set of schedules for that workflow, all exposed to
 * Gson, so the three can travel together as one JSON object.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.Set;

public class UpdateSchedule {

    @Expose
    private int projectId;
    @Expose
    private int workFlowId;
    @Expose
    private Set<Schedule> schedules = new HashSet<>();

    public UpdateSchedule() {
    }

    /**
     * Stores the given set itself rather than a copy, so later changes to the caller's set show
     * here, and null replaces the default empty set.
     */
    public UpdateSchedule(int projectId, int workFlowId, Set<Schedule> schedules) {
        this.projectId = projectId;
        this.workFlowId = workFlowId;
        this.schedules = schedules;
    }

    public int getProjectId() {
        return this.projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getWorkFlowId() {
        return this.workFlowId;
    }

    public void setWorkFlowId(int workFlowId) {
        this.workFlowId = workFlowId;
    }

    public Set<Schedule> getSchedules() {
        return this.schedules;
    }

    public void setSchedules(Set<Schedule> schedules) {
        this.schedules = schedules;
    }

}
