package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Tool implements Serializable {

    @Expose
    private int toolId;
    @Expose
    private String name;
    @Expose
    private String toolMappingId;
    private Project project;
    /**
     * Starts at false, so a new Tool reads as not archived. setArchived(null) can still make it
     * null, and unboxing that null throws.
     */
    @Expose
    private Boolean archived = false;
    @Expose
    private User lockBy;
    @Expose
    private Set<MachineGroup> machineGroups = new HashSet<>();
    @Expose
    private Set<ToolProperty> toolProperties = new HashSet<>();
    @Expose
    private Set<Action> actions = new HashSet<>();
    /**
     * Per-tool grants. See Permission.equals for how two grants compare.
     */
    private Permission permission;

    public Tool() {
    }

    /**
     * toolId stays 0 and the sets stay empty here.
     */
    public Tool(String name, String toolMappingId, Project project) {
        this.name = name;
        this.toolMappingId = toolMappingId;
        this.project = project;
    }

    /**
     * Only the name is set. project stays null, so code reaching the project through this tool
     * must handle null.
     */
    public Tool(String name) {
        this.name = name;
    }

    /**
     * @return the toolId
     */
    public int getToolId() {
        return toolId;
    }

    /**
     * @param toolId the toolId to set
     */
    public void setToolId(int toolId) {
        this.toolId = toolId;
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
     * @return the toolMappingId
     */
    public String getToolMappingId() {
        return toolMappingId;
    }

    /**
     * @param toolMappingId the toolMappingId to set
     */
    public void setToolMappingId(String toolMappingId) {
        this.toolMappingId = toolMappingId;
    }

    /**
     * * @return the project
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

    public User getLockBy() {
        return lockBy;
    }

    public void setLockBy(User lockBy) {
        this.lockBy = lockBy;
    }

    /**
     * @return the machineGroups
     */
    public Set<MachineGroup> getMachineGroups() {
        return machineGroups;
    }

    /**
     * @param machineGroups the machineGroups to set
     */
    public void setMachineGroups(Set<MachineGroup> machineGroups) {
        this.machineGroups = machineGroups;
    }

    /**
     * @return the toolProperties
     */
    public Set<ToolProperty> getToolProperties() {
        return toolProperties;
    }

    /**
     * @param toolProperties the toolProperties to set
     */
    public void setToolProperties(Set<ToolProperty> toolProperties) {
        this.toolProperties = toolProperties;
    }

    /**
     * @return the actions
     */
    public Set<Action> getActions() {
        return actions;
    }

    /**
     * @param actions the actions to set
     */
    public void setActions(Set<Action> actions) {
        this.actions = actions;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }
}
