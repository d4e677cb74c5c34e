/*
 * Models a workflow: its name and description, owning project and component, archive and lock
 * state, and the sets of flow actions, links, trigger flow actions, trigger links, parameters,
 * schedules and deployment logs that make it up. Every set starts empty, and each setter replaces
 * the whole set reference. The project, permission and flowWorkFlowId fields lack @Expose, so
 * exposed-only Gson output omits them. Two helpers turn the flow action and trigger flow action
 * sets into maps keyed by the numeric id inside each action's id object, for lookup by id.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WorkFlow implements java.io.Serializable {

    @Expose
    private int workFlowId;
    @Expose
    private String name;
    @Expose
    private String description;

    private Project project;

    @Expose
    private Component component;
    
    /**
     * Boxed Boolean, so it is null until set, and any caller that unboxes it must handle null.
     */
    @Expose
    private Boolean archived;
    
    /**
     * User recorded as holding the lock; null until setLockBy is called.
     */
    @Expose
    private User lockBy;

    /**
     * Plain ints stored and returned as given; nothing in this class updates them when actions are
     * added to the sets.
     */
    @Expose
    private int maxFlowActionId;
    @Expose
    private int maxTriggerFlowActionId;

    @Expose
    private Set<Schedule> schedules = new HashSet<>();    
    @Expose
    private Set<FlowAction> flowActions = new HashSet<>();
    @Expose
    private Set<WorkFlowParam> workFlowParams = new HashSet<>();
    @Expose
    private Set<LinkFlowAction> linkFlowActions = new HashSet<>();
    @Expose
    private Set<DeploymentLog> deploymentLogs = new HashSet<>();
    @Expose
    private Set<TriggerFlowAction> triggerFlowActions = new HashSet<>();
    @Expose
    private Set<TriggerLinkFlowAction> triggerLinkFlowActions = new HashSet<>();

    private int flowWorkFlowId;

    private Permission permission;

    public WorkFlow() {
    }    
    
    public WorkFlow(int workFlowId) {
        this.workFlowId = workFlowId;
    }    
    
    public WorkFlow(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Stores a new Component built from only the argument's id and name instead of the given
     * instance, so the workflow does not share the caller's object. The project stays null, and a
     * null component throws NullPointerException.
     */
    public WorkFlow(int workFlowId, String name, String description, Component component) {
        this.workFlowId = workFlowId;
        this.name = name;
        this.description = description;
        this.component = new Component(component.getComponentId(), component.getName());
    }

    public WorkFlow(String name) {
        this.name = name;
    }

    /**
     * Keeps the given component instance and copies its project into the project field, so a null
     * component throws NullPointerException here as well.
     */
    public WorkFlow(String name, String description, Component component) {
        this.name = name;
        this.description = description;
        this.project = component.getProject();
        this.component = component;
    }

    /**
     * Copies the component the same way as the four-argument form, but keeps the three sets by
     * reference, so edits the caller makes to them show in this workflow; the project stays null.
     */
    public WorkFlow(int workFlowId, String name, String description, Set<FlowAction> flowActions, Set<LinkFlowAction> linkFlowActions, Component component, Set<WorkFlowParam> workFlowParams) {
        this.workFlowId = workFlowId;
        this.name = name;
        this.description = description;
        this.component = new Component(component.getComponentId(), component.getName());
        this.flowActions = flowActions;
        this.linkFlowActions = linkFlowActions;
        this.workFlowParams = workFlowParams;
    }

    public int getWorkFlowId() {
        return this.workFlowId;
    }

    public void setWorkFlowId(int workFlowId) {
        this.workFlowId = workFlowId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Project getProject() {
        return this.project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Component getComponent() {
        return this.component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }
    
    public Boolean getArchived() {
		return archived;
	}

	public void setArchived(Boolean archived) {
		this.archived = archived;
	}	

	public User getLockBy() {
		return lockBy;
	}

	public void setLockBy(User lockBy) {
		this.lockBy = lockBy;
	}
        
    public Set<FlowAction> getFlowActions() {
        return this.flowActions;
    }

    public void setFlowActions(Set<FlowAction> flowActions) {
        this.flowActions = flowActions;
    }

    public int getMaxFlowActionId() {
        return maxFlowActionId;
    }

    public void setMaxFlowActionId(int maxFlowActionId) {
        this.maxFlowActionId = maxFlowActionId;
    }
    
    public int getMaxTriggerFlowActionId() {
        return maxTriggerFlowActionId;
    }

    public void setMaxTriggerFlowActionId(int maxTriggerFlowActionId) {
        this.maxTriggerFlowActionId = maxTriggerFlowActionId;
    }

    public Set<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(Set<Schedule> schedules) {
        this.schedules = schedules;
    }    

    public Set<WorkFlowParam> getWorkFlowParams() {
        return this.workFlowParams;
    }

    public void setWorkFlowParams(Set<WorkFlowParam> workFlowParams) {
        this.workFlowParams = workFlowParams;
    }

    public Set<LinkFlowAction> getLinkFlowActions() {
        return this.linkFlowActions;
    }

    public void setLinkFlowActions(Set<LinkFlowAction> linkFlowActions) {
        this.linkFlowActions = linkFlowActions;
    }

    public Set<DeploymentLog> getDeploymentLogs() {
        return this.deploymentLogs;
    }

    public void setDeploymentLogs(Set<DeploymentLog> deploymentLogs) {
        this.deploymentLogs = deploymentLogs;
    }

    public Set<TriggerFlowAction> getTriggerFlowActions() {
        return this.triggerFlowActions;
    }

    public void setTriggerFlowActions(Set<TriggerFlowAction> triggerFlowActions) {
        this.triggerFlowActions = triggerFlowActions;
    }

    public Set<TriggerLinkFlowAction> getTriggerLinkFlowActions() {
        return this.triggerLinkFlowActions;
    }

    public void setTriggerLinkFlowActions(Set<TriggerLinkFlowAction> triggerLinkFlowActions) {
        this.triggerLinkFlowActions = triggerLinkFlowActions;
    }

    public int getFlowWorkFlowId() {
        return flowWorkFlowId;
    }

    public void setFlowWorkFlowId(int flowWorkFlowId) {
        this.flowWorkFlowId = flowWorkFlowId;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    /**
     * Builds a new map on every call, from flowAction.getFlowActionId().getId() to the action; for
     * example, actions with ids 2 and 5 give {2: a, 5: b}. Two actions with the same id leave only
     * one entry, and because HashSet order is unspecified, which one survives is unspecified too.
     * Edits to the returned map do not change the set.
     */
    public Map<Integer, FlowAction> getFlowActionsMap() {

        Map<Integer, FlowAction> flowActionsMap = new HashMap<>();

        this.getFlowActions().stream().forEach((flowAction) -> {
            flowActionsMap.put(flowAction.getFlowActionId().getId(), flowAction);
        });

        return flowActionsMap;
    }

    /**
     * Same construction for trigger flow actions, keyed by getTriggerFlowActionId().getId(); if
     * setTriggerFlowActions was given null, this call throws NullPointerException.
     */
    public Map<Integer, TriggerFlowAction> getTriggerFlowActionsMap() {

        Map<Integer, TriggerFlowAction> triggerFlowActionsMap = new HashMap<>();

        this.getTriggerFlowActions().stream().forEach((triggerFlowAction) -> {
            triggerFlowActionsMap.put(triggerFlowAction.getTriggerFlowActionId().getId(), triggerFlowAction);
        });

        return triggerFlowActionsMap;
    }

}
