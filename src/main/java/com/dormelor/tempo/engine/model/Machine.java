/*
 * Bean for one machine of a project. The six-argument constructor fills name, key flag, ip,
 * platform, user name and password, leaving machineId at 0, homeDir and project null and
 * permissionAllowed false until setters run. The connection fields carry @Expose;
 * permissionAllowed, project and machineGroups do not, so a Gson that writes exposed fields only
 * sends none of those three.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A machine of a project. Its groups are kept on this side only: MachineGroup.machines is the
 * exposed direction.
 */
public class Machine implements Serializable {

    @Expose
    private int machineId;
    @Expose
    private String name;
    @Expose
    private boolean hasKey;
    @Expose
    private String ip;
    @Expose
    private String platform;
    @Expose
    private String userName;
    @Expose
    private String password;
    @Expose
    private String homeDir;
    /**
     * Not exposed, so it stays false on a machine read from JSON by a Gson that handles exposed
     * fields only; set it on the object afterwards.
     */
    private boolean permissionAllowed;
    private Project project;
    /**
     * Starts empty and the getter returns this set itself; adding a group here does not add the
     * machine to MachineGroup.machines, so callers keep both sides in step.
     */
    private Set<MachineGroup> machineGroups = new HashSet<>();

    public Machine() {
    }

    public Machine(String name, boolean hasKey, String ip, String platform, String userName, String password) {
        this.name = name;
        this.hasKey = hasKey;
        this.ip = ip;
        this.platform = platform;
        this.userName = userName;
        this.password = password;
    }

    public int getMachineId() {
        return machineId;
    }

    public void setMachineId(int machineId) {
        this.machineId = machineId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasKey() {
        return hasKey;
    }

    public void setHasKey(boolean hasKey) {
        this.hasKey = hasKey;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHomeDir() {
        return homeDir;
    }

    public void setHomeDir(String homeDir) {
        this.homeDir = homeDir;
    }

    public boolean isPermissionAllowed() {
        return permissionAllowed;
    }

    public void setPermissionAllowed(boolean permissionAllowed) {
        this.permissionAllowed = permissionAllowed;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Set<MachineGroup> getMachineGroups() {
        return machineGroups;
    }

    public void setMachineGroups(Set<MachineGroup> machineGroups) {
        this.machineGroups = machineGroups;
    }
}
