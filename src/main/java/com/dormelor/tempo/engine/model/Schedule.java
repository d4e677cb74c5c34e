package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Schedule implements Serializable {

    @Expose
    private int scheduleId;
    @Expose
    private String schedule;
    @Expose
    private Environment environment;
    @Expose
    private Version version;
    @Expose
    private String toolType;
    @Expose
    private String otherParam;
    private WorkFlow workFlow;
    private Project project;

    /**
     * JOBTYPE lists the job kinds, but job is held as a String. Nothing here checks that job names
     * one of these constants; name() gives the matching text, e.g. "Execute_Workflow".
     */
    public static enum JOBTYPE {

        Execute_Workflow, Execute_Triggers
    };

    @Expose
    private String job;

    public Schedule() {
    }

    /**
     * Leaves scheduleId at 0 and both workFlow and project null. Here job comes before otherParam,
     * unlike the field order, and both are Strings, so a swap still compiles.
     */
    public Schedule(String schedule, Environment environment, Version version, String toolType, String job, String otherParam) {
        this.schedule = schedule;
        this.environment = environment;
        this.version = version;
        this.toolType = toolType;
        this.job = job;
        this.otherParam = otherParam;
    }

    /**
     * @return the scheduleId
     */
    public int getScheduleId() {
        return scheduleId;
    }

    /**
     * @param scheduleId the scheduleId to set
     */
    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * @return the schedule
     */
    public String getSchedule() {
        return schedule;
    }

    /**
     * @param schedule the schedule to set
     */
    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * @return the environment
     */
    public Environment getEnvironment() {
        return environment;
    }

    /**
     * @param environment the environment to set
     */
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /**
     * @return the version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(Version version) {
        this.version = version;
    }

    /**
     * @return the toolType
     */
    public String getToolType() {
        return toolType;
    }

    /**
     * @param toolType the toolType to set
     */
    public void setToolType(String toolType) {
        this.toolType = toolType;
    }

    /**
     * @return the otherParam
     */
    public String getOtherParam() {
        return otherParam;
    }

    /**
     * @param otherParam the otherParam to set
     */
    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public WorkFlow getWorkFlow() {
        return workFlow;
    }

    public void setWorkFlow(WorkFlow workFlow) {
        this.workFlow = workFlow;
    }

    /**
     * @return the job
     */
    public String getJob() {
        return job;
    }

    /**
     * @param job the job to set
     */
    public void setJob(String job) {
        this.job = job;
    }

    /**
     * @return the project
     */
    public Project getProject() {
        return project;
    }

    /**
     * @param project the project to set
     */
    public void setProject(Project project) {
        this.project = project;
    }

}
