/*
 * Describes a deployable component of a project: id, name, archive flag, lock holder, component
 * and version parameter sets, versions and machine groups. getVersionsMap indexes the versions by
 * id and getTools gathers the tools of every machine group into one set; both build new
 * collections on each call. toString returns the name.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Lets JAXB marshal an instance as a root XML element.
 */
@XmlRootElement
public class Component implements Serializable {

    @Expose
    private int componentId;

    @Expose
    private String name;

    private Project project;

    /**
     * Defaults to false, so a new component reads as not archived; only setArchived can make it
     * null.
     */
    @Expose
    private Boolean archived = false;

    @Expose
    private User lockBy;

    @Expose
    private Set<CompParam> compParams = new HashSet<CompParam>();

    @Expose
    private Set<Version> versions = new HashSet<Version>();

    @Expose
    private Set<VersionParam> versionParams = new HashSet<VersionParam>();

    @Expose
    private Set<MachineGroup> machineGroups = new HashSet<MachineGroup>();
    
    private Permission permission;

    public Component() {
    }

    public Component(final String name, final Project project) {
        this.name = name;
        this.project = project;
    }

    public Component(final int componentId, final String name) {
        this.componentId = componentId;
        this.name = name;
    }

    public Component(final String name) {
        this.name = name;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(final int componentId) {
        this.componentId = componentId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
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

    public Set<CompParam> getCompParams() {
        return compParams;
    }

    public void setCompParams(final Set<CompParam> compParams) {
        this.compParams = compParams;
    }

    public Set<Version> getVersions() {
        return versions;
    }

    public void setVersions(final Set<Version> versions) {
        this.versions = versions;
    }

    public Set<VersionParam> getVersionParams() {
        return versionParams;
    }

    public void setVersionParams(final Set<VersionParam> versionParams) {
        this.versionParams = versionParams;
    }

    public Set<MachineGroup> getMachineGroups() {
        return machineGroups;
    }

    public void setMachineGroups(final Set<MachineGroup> machineGroups) {
        this.machineGroups = machineGroups;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(final Permission permission) {
        this.permission = permission;
    }

    /**
     * Keys each version by getVersionId(); with duplicate ids the version iterated last wins, and
     * an empty version set gives an empty map.
     */
    public Map<Integer, Version> getVersionsMap() {
        final Map<Integer, Version> versionsMap = new HashMap<Integer, Version>();
        getVersions().stream().forEach(version -> versionsMap.put(version.getVersionId(), version));
        return versionsMap;
    }
    
    /**
     * Returns null when no name has been set.
     */
    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * Walks each machine group and adds its tools to a new HashSet; a Tool reached through two
     * groups is kept once when equal, and no machine groups gives an empty set. Changing the
     * result does not change any group.
     */
    public Set<Tool> getTools() {
        final Set<Tool> tools = new HashSet<>();
        getMachineGroups().stream().forEach(machineGroup -> machineGroup.getTools().stream().forEach(
                tool -> tools.add(tool)));
        return tools;
    }

}
