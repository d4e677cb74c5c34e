/*
 * Named machine parameter that belongs to a Project and holds one MachineParamValue entry per
 * machine. The id, name and value set are exposed to Gson, but the project is not.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class MachineParam implements java.io.Serializable {
    @Expose
	private int machineParamId;
    @Expose
	private String name;
    /**
     * Starts empty rather than null; the setter replaces the reference rather than copying
     * entries.
     */
    @Expose
	private Set<MachineParamValue> machineParamValues = new HashSet<>(0);
	private Project project;

	public MachineParam() {

	}

	public Set<MachineParamValue> getMachineParamValues() {
		return this.machineParamValues;
	}

	public void setMachineParamValues(Set<MachineParamValue> machineParamValues) {
		this.machineParamValues = machineParamValues;
	}

	/**
	 * Leaves project null until setProject is called.
	 */
	public MachineParam(String name) {
		this.name = name;
	}

	public MachineParam(String name, Project project) {
		this.name = name;
		this.project = project;
	}

	public int getMachineParamId() {
		return this.machineParamId;
	}

	public void setMachineParamId(int machineParamId) {
		this.machineParamId = machineParamId;
	}
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public Project getProject() {
		return this.project;
	}

	public void setProject(Project project) {
		this.project = project;
	}
}
