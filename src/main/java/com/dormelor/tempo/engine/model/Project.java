/*
 * Aggregates what a project owns, such as environments, workflows, components, tools, parameters,
 * machines, notifications and cascaded workflows, as HashSets alongside permission data, and
 * builds lookup maps from those sets on demand. Each get...Map method walks the current sets,
 * sometimes one level down into environments, tools or workflows, and returns a new HashMap keyed
 * by the child's integer id, so callers can resolve ids without scanning. The maps are rebuilt on
 * every call and not cached, so they match the sets at that moment. Setters swap whole set
 * references, and the map builders then read those.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Project implements Serializable {

    @Expose
    private int projectId;
    @Expose
    private String name;
    @Expose
    private String description;
    /**
     * A boxed Boolean, so it is null until set; neither constructor assigns it.
     */
    @Expose
    private Boolean archived;
    @Expose
    private User lockBy;
    /**
     * Each collection starts as an empty HashSet, so the getters and map builders can iterate
     * without a null check unless a setter stores null.
     */
    @Expose
    private Set<Notification> notifications = new HashSet<>();
    @Expose
    private Set<Environment> environments = new HashSet<>();
    @Expose
    private Set<WorkFlow> workFlows = new HashSet<>();
    @Expose
    private Set<Component> components = new HashSet<>();
    @Expose
    private Set<Tool> tools = new HashSet<>();
    @Expose
    private Set<ProjectParam> projectParams = new HashSet<>();
    @Expose
    private Set<EnvParam> envParams = new HashSet<>();
    @Expose
    private Set<MachineParam> machineParams = new HashSet<>();
    @Expose
    private Set<Machine> machines = new HashSet<>();
    @Expose
    private Set<CascadedWorkFlow> cascadedWorkFlows = new HashSet<>();
    /**
     * Permission data is stored with the project but kept out of exposed serialization; this class
     * only stores and returns it and derives nothing from it.
     */
    private Set<PermissionRule> permissionRules = new HashSet<>();
    private Map<String, Boolean> permissionMap = new HashMap<>();
    private PermissionRule permissionRule;

    public Project() {
    }

    /**
     * Leaves projectId at 0, archived and lockBy null, and every collection empty.
     */
    public Project(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * @return the projectId
     */
    public int getProjectId() {
        return projectId;
    }

    /**
     * @param projectId the projectId to set
     */
    public void setProjectId(int projectId) {
        this.projectId = projectId;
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
     * @return the archived
     */
    public Boolean getArchived() {
        return archived;
    }

    /**
     * @param archived the archived to set
     */
    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    /**
     * @return the notifications
     */
    public Set<Notification> getNotifications() {
        // Returns the project's own set, not a copy, so adding to or removing from it changes this
        // project directly.
        return notifications;
    }

    public User getLockBy() {
        return lockBy;
    }

    public void setLockBy(User lockBy) {
        this.lockBy = lockBy;
    }

    /**
     * @param notifications the notifications to set
     */
    public void setNotifications(Set<Notification> notifications) {
        this.notifications = notifications;
    }

    /**
     * @return the environments
     */
    public Set<Environment> getEnvironments() {
        return environments;
    }

    /**
     * @param environments the environments to set
     */
    public void setEnvironments(Set<Environment> environments) {
        this.environments = environments;
    }

    /**
     * @return the workFlows
     */
    public Set<WorkFlow> getWorkFlows() {
        return workFlows;
    }

    /**
     * @param workFlows the workFlows to set
     */
    public void setWorkFlows(Set<WorkFlow> workFlows) {
        this.workFlows = workFlows;
    }

    /**
     * @return the components
     */
    public Set<Component> getComponents() {
        return components;
    }

    /**
     * @param components the components to set
     */
    public void setComponents(Set<Component> components) {
        this.components = components;
    }

    /**
     * @return the tools
     */
    public Set<Tool> getTools() {
        return tools;
    }

    /**
     * @param tools the tools to set
     */
    public void setTools(Set<Tool> tools) {
        this.tools = tools;
    }

    /**
     * @return the projectParams
     */
    public Set<ProjectParam> getProjectParams() {
        return projectParams;
    }

    /**
     * @param projectParams the projectParams to set
     */
    public void setProjectParams(Set<ProjectParam> projectParams) {
        this.projectParams = projectParams;
    }

    /**
     * @return the envParams
     */
    public Set<EnvParam> getEnvParams() {
        return envParams;
    }

    /**
     * @param envParams the envParams to set
     */
    public void setEnvParams(Set<EnvParam> envParams) {
        this.envParams = envParams;
    }

    /**
     * @return the machineParams
     */
    public Set<MachineParam> getMachineParams() {
        return machineParams;
    }

    /**
     * @param machineParams the machineParams to set
     */
    public void setMachineParams(Set<MachineParam> machineParams) {
        this.machineParams = machineParams;
    }

    /**
     * @return the machines
     */
    public Set<Machine> getMachines() {
        return machines;
    }

    /**
     * @param machines the machines to set
     */
    public void setMachines(Set<Machine> machines) {
        // Replaces the set reference outright, and getMachinesMap reads whatever set is stored
        // here, so storing null makes that method throw NullPointerException.
        this.machines = machines;
    }

    /**
     * @return the cascadedWorkFlows
     */
    public Set<CascadedWorkFlow> getCascadedWorkFlows() {
        return cascadedWorkFlows;
    }

    /**
     * @param cascadedWorkFlows the cascadedWorkFlows to set
     */
    public void setCascadedWorkFlows(Set<CascadedWorkFlow> cascadedWorkFlows) {
        this.cascadedWorkFlows = cascadedWorkFlows;
    }

    public Set<PermissionRule> getPermissionRules() {
        return permissionRules;
    }

    public void setPermissionRules(Set<PermissionRule> permissionRules) {
        this.permissionRules = permissionRules;
    }

    public PermissionRule getPermissionRule() {
        return permissionRule;
    }

    public void setPermissionRule(PermissionRule permissionRule) {
        this.permissionRule = permissionRule;
    }

    public Map<String, Boolean> getPermissionMap() {
        return permissionMap;
    }

    public void setPermissionMap(Map<String, Boolean> permissionMap) {
        this.permissionMap = permissionMap;
    }

    /**
     * Builds a fresh id-to-machine map on each call: machines with ids 3 and 7 give {3=m3, 7=m7},
     * and an empty set gives an empty map. If two machines share an id, the one put last wins, and
     * HashSet iteration order decides which one that is. The map is new, but its values are the
     * same Machine objects held in the set.
     */
    public Map<Integer, Machine> getMachinesMap() {
        Map<Integer, Machine> machinesMap = new HashMap<>();
        this.getMachines().stream().forEach((machine) -> {
            machinesMap.put(machine.getMachineId(), machine);
        });

        return machinesMap;
    }

    /**
     * Flattens the machine groups of every environment into one map keyed by group id, so a group
     * id that appears under two environments ends up as a single entry.
     */
    public Map<Integer, MachineGroup> getAllMachineGroupsMap() {
        Map<Integer, MachineGroup> machineGroupsMap = new HashMap<>();
        this.getEnvironments().stream().forEach((environment) -> {
            environment.getMachineGroups().stream().forEach((machineGroup) -> {
                machineGroupsMap.put(machineGroup.getMachineGroupId(), machineGroup);
            });
        });

        return machineGroupsMap;
    }

    /**
     * Holds one entry per environment id and is built the same way as the machine map.
     */
    public Map<Integer, Environment> getEnvironmentsMap() {
        Map<Integer, Environment> environmentsMap = new HashMap<>();
        this.getEnvironments().stream().forEach((environment) -> {
            environmentsMap.put(environment.getEnvironmentId(), environment);
        });

        return environmentsMap;
    }

    public Map<Integer, Component> getComponentsMap() {
        Map<Integer, Component> componentsMap = new HashMap<>();
        this.getComponents().stream().forEach((component) -> {
            componentsMap.put(component.getComponentId(), component);
        });

        return componentsMap;
    }

    /**
     * Collects the actions of all tools into one map keyed by action id, so an action can be
     * resolved without knowing which tool holds it; equal ids across tools collapse to the last
     * one visited.
     */
    public Map<Integer, Action> getAllToolActionsMap() {
        Map<Integer, Action> toolActionsMap = new HashMap<>();
        this.getTools().stream().forEach((tool) -> {
            tool.getActions().stream().forEach((action) -> {
                toolActionsMap.put(action.getActionId(), action);
            });
        });

        return toolActionsMap;
    }

    /**
     * Keys only the top-level workflows; cascadedWorkFlows are not included.
     */
    public Map<Integer, WorkFlow> getAllWorkFlowsMap() {
        Map<Integer, WorkFlow> workFlowMap = new HashMap<>();
        this.getWorkFlows().stream().forEach((workFlow) -> {
            workFlowMap.put(workFlow.getWorkFlowId(), workFlow);
        });

        return workFlowMap;
    }

    /**
     * Gathers the deployment logs of every workflow into one map keyed by log id.
     */
    public Map<Integer, DeploymentLog> getAllDeploymentLogsMap() {
        Map<Integer, DeploymentLog> deploymentLogMap = new HashMap<>();
        this.getWorkFlows().stream().forEach((workFlow) -> {
            // A null entry in the workflow set is skipped rather than dereferenced.
            if (workFlow != null) {
                workFlow.getDeploymentLogs().stream().forEach((deploymentLog) -> {
                    deploymentLogMap.put(deploymentLog.getDeploymentLogID(), deploymentLog);
                });
            }
        });

        return deploymentLogMap;
    }
}
