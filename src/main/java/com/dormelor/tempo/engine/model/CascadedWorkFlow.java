/*
 * Holds a cascaded workflow: its id, name, description, owning project, archive flag, lock holder,
 * a stored maxFlowWorkFlowId value, and sets of link records, FlowWorkFlow nodes and deployment
 * logs. The five-argument constructor fills the node set with new FlowWorkFlow objects built from
 * the caller's nodes rather than keeping the caller's set, while the link set is kept as given.
 * getFlowWorkFlowsMap turns the node set into a fresh lookup keyed by each node's id number.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CascadedWorkFlow implements Serializable {

    @Expose
    private int cascadedWorkFlowId;

    @Expose
    private String name;

    @Expose
    private String description;

    private Project project;

    @Expose
    private Boolean archived;

    @Expose
    private User lockBy;

    /**
     * Starts at 0, and within this class only the setter changes it.
     */
    @Expose
    private int maxFlowWorkFlowId;

    /**
     * All three sets start empty, so their getters return a non-null set unless a setter has been
     * given null.
     */
    @Expose
    private Set<LinkFlowWorkFlow> linkFlowWorkFlow = new HashSet<>();

    @Expose
    private Set<FlowWorkFlow> flowWorkFlows = new HashSet<>();

    @Expose
    private Set<CascadedDeploymentLog> cascadedDeploymentLogs = new HashSet<>();

    private Permission permission;

    public CascadedWorkFlow() {
    }

    public CascadedWorkFlow(final String name, final Project project) {
        this.name = name;
        this.project = project;
    }

    /**
     * Leaves maxFlowWorkFlowId at 0 and the three sets empty.
     */
    public CascadedWorkFlow(final int cascadedWorkFlowId, final String name, final String description,
            final Project project, final Boolean archived, final User lockBy) {
        this.cascadedWorkFlowId = cascadedWorkFlowId;
        this.name = name;
        this.description = description;
        this.project = project;
        this.archived = archived;
        this.lockBy = lockBy;
    }

    public CascadedWorkFlow(final String name) {
        this.name = name;
    }

    /**
     * The link set is stored as the caller's own instance, so later changes to it show here;
     * archived, lockBy and project stay null.
     */
    public CascadedWorkFlow(final int cascadedWorkFlowId, final String name, final String description,
            final Set<LinkFlowWorkFlow> linkFlowWorkFlow, final Set<FlowWorkFlow> flowWorkFlows) {
        this.cascadedWorkFlowId = cascadedWorkFlowId;
        this.name = name;
        this.description = description;
        this.linkFlowWorkFlow = linkFlowWorkFlow;
        // Each node is rebuilt through the twelve-argument FlowWorkFlow constructor from its
        // getters, and the results go into a new set; a null flowWorkFlows argument throws
        // NullPointerException at stream().
        final Set<FlowWorkFlow> flowWorkFlowsSet = new HashSet<>();
        flowWorkFlows.stream()
                .forEach(f -> flowWorkFlowsSet.add(new FlowWorkFlow(f.getFlowWorkFlowId(), f.getName(), f
                        .getLocationX(), f.getLocationY(), f.getSkipped(), f.getWidth(), f.getHeight(), f
                        .getWorkFlow(), f.getToolType(), f.getVersion(), f.getEnvironment(), f
                        .getFlowWorkFlowProperties())));
        this.flowWorkFlows = flowWorkFlowsSet;
    }

    public int getCascadedWorkFlowId() {
        return cascadedWorkFlowId;
    }

    public void setCascadedWorkFlowId(final int cascadedWorkFlowId) {
        this.cascadedWorkFlowId = cascadedWorkFlowId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(final Project project) {
        this.project = project;
    }

    public Boolean getArchived() {
        return archived;
    }

    public void setArchived(final Boolean archived) {
        this.archived = archived;
    }

    public User getLockBy() {
        return lockBy;
    }

    public void setLockBy(final User lockBy) {
        this.lockBy = lockBy;
    }

    public int getMaxFlowWorkFlowId() {
        return maxFlowWorkFlowId;
    }

    public void setMaxFlowWorkFlowId(final int maxFlowWorkFlowId) {
        this.maxFlowWorkFlowId = maxFlowWorkFlowId;
    }

    public Set<LinkFlowWorkFlow> getLinkFlowWorkFlow() {
        return linkFlowWorkFlow;
    }

    public void setLinkFlowWorkFlow(final Set<LinkFlowWorkFlow> linkFlowWorkFlow) {
        this.linkFlowWorkFlow = linkFlowWorkFlow;
    }

    public Set<FlowWorkFlow> getFlowWorkFlows() {
        return flowWorkFlows;
    }

    public void setFlowWorkFlows(final Set<FlowWorkFlow> flowWorkFlows) {
        this.flowWorkFlows = flowWorkFlows;
    }

    public Set<CascadedDeploymentLog> getCascadedDeploymentLogs() {
        return cascadedDeploymentLogs;
    }

    public void setCascadedDeploymentLogs(final Set<CascadedDeploymentLog> cascadedDeploymentLogs) {
        this.cascadedDeploymentLogs = cascadedDeploymentLogs;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(final Permission permission) {
        this.permission = permission;
    }

    /**
     * Builds a new map on every call, keyed by getFlowWorkFlowId().getId(); for nodes with ids 1
     * and 3 it yields keys 1 and 3. If two nodes share an id, the one iterated last overwrites the
     * other. The values are the nodes themselves, so edits to them reach the set, but adding to or
     * removing from the map does not.
     */
    public Map<Integer, FlowWorkFlow> getFlowWorkFlowsMap() {
        final Map<Integer, FlowWorkFlow> flowWorkFlowsMap = new HashMap<Integer, FlowWorkFlow>();
        getFlowWorkFlows().stream().forEach(
                (flowWorkFlow) -> flowWorkFlowsMap.put(flowWorkFlow.getFlowWorkFlowId().getId(), flowWorkFlow));
        return flowWorkFlowsMap;
    }

}
