/*
 * Represents a project environment with id, name, archive flag, lock holder, display color code
 * and machine groups. getEnvNameByDeployment turns an "id,name" deployment string into a name,
 * preferring the project's current environment over the stored text.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Environment implements Serializable {

    @Expose
    private int environmentId;

    @Expose
    private String name;

    private Project project;

    /**
     * Unlike Component, archived has no default and is null until set.
     */
    @Expose
    private Boolean archived;

    @Expose
    private User lockBy;

    @Expose
    private String colorCode;

    @Expose
    private Set<MachineGroup> machineGroups = new HashSet<MachineGroup>();

    private Permission permission;

    public Environment() {
    }

    public Environment(final String name, final Project project) {
        this.name = name;
        this.project = project;
    }

    /**
     * Leaves project and lockBy null and machineGroups empty.
     */
    public Environment(final int environmentId, final String name, final Boolean archived, final String colorCode) {
        this.environmentId = environmentId;
        this.name = name;
        this.archived = archived;
        this.colorCode = colorCode;
    }

    public Environment(final String name) {
        this.name = name;
    }

    public int getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(final int environmentId) {
        this.environmentId = environmentId;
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

    public Set<MachineGroup> getMachineGroups() {
        return machineGroups;
    }

    public void setMachineGroups(final Set<MachineGroup> machineGroups) {
        this.machineGroups = machineGroups;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(final String colorCode) {
        this.colorCode = colorCode;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(final Permission permission) {
        this.permission = permission;
    }

    /**
     * Does not read this instance's fields; the answer comes from the project and the string
     * alone.
     */
    public String getEnvNameByDeployment(final Project project, final String deploymentEnv) {
        // The first comma-separated part is parsed as an environment id; for "7,QA", if the
        // project's map holds 7 named Staging the result is Staging, otherwise QA. A non-numeric
        // first part throws NumberFormatException, and a string with no comma whose id is missing
        // throws ArrayIndexOutOfBoundsException.
        final String[] arr = deploymentEnv.split(",");
        if (project.getEnvironmentsMap().containsKey(Integer.parseInt(arr[0]))) {
            return project.getEnvironmentsMap().get(Integer.parseInt(arr[0])).getName();
        }
        return arr[1];
    }

}
