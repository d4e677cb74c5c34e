/*
 * Bean for one machine group. The two-argument constructor sets name and environment only.
 * Machines and group parameters carry @Expose and travel with the group through a Gson that
 * handles exposed fields only, while environment, tools and components do not, so a group read
 * from such JSON has environment null and empty tool and component sets.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A named group of machines in one environment. The tools and components it is allocated to are
 * back-references kept on this side only.
 */
public class MachineGroup implements Serializable {

    @Expose
    private int machineGroupId;
    @Expose
    private String name;
    /**
     * Exposed side of the machine link; Machine.getMachineGroups is not updated when a machine is
     * added here, so both sets need changing together.
     */
    @Expose
    private Set<Machine> machines = new HashSet<>();
    @Expose
    private Set<MachineGroupParam> machineGroupParams = new HashSet<>();
    private Environment environment;
    /**
     * Start empty and are returned as the live sets, so changes made through the getters stay on
     * this object.
     */
    private Set<Tool> tools = new HashSet<>();
    private Set<Component> components = new HashSet<>();

    public MachineGroup() {
    }

    public MachineGroup(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public int getMachineGroupId() {
        return machineGroupId;
    }

    public void setMachineGroupId(int machineGroupId) {
        this.machineGroupId = machineGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<Machine> getMachines() {
        return machines;
    }

    public void setMachines(Set<Machine> machines) {
        this.machines = machines;
    }

    public Set<MachineGroupParam> getMachineGroupParams() {
        return machineGroupParams;
    }

    public void setMachineGroupParams(Set<MachineGroupParam> machineGroupParams) {
        this.machineGroupParams = machineGroupParams;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public Set<Tool> getTools() {
        return tools;
    }

    public void setTools(Set<Tool> tools) {
        this.tools = tools;
    }

    public Set<Component> getComponents() {
        return components;
    }

    public void setComponents(Set<Component> components) {
        this.components = components;
    }
}
