/*
 * Value of one MachineParam on one Machine. The machine and parameter form the composite key, and
 * only the key and value string are exposed to Gson.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MachineParamValue implements java.io.Serializable {
    @Expose
	private MachineParamValueId machineParamValueId;
    @Expose
	private String value;

	public MachineParamValue() {
	}

	/**
	 * The project argument is not stored; the key is built from machine and machineParam only.
	 */
	public MachineParamValue(Project project, Machine machine, MachineParam machineParam, String value) {
		this.value = value;
		this.machineParamValueId = new MachineParamValueId(machine, machineParam);
	}

	/**
	 * Creates the key with no value, so value stays null until setValue is called.
	 */
	public MachineParamValue(Project project, Machine machine, MachineParam machineParam) {
                this.machineParamValueId = new MachineParamValueId(machine, machineParam);
        }

	public MachineParamValueId getMachineParamValueId() {
		return this.machineParamValueId;
	}
	
	public void setMachineParamValueId(MachineParamValueId machineParamValueId) {
		this.machineParamValueId = machineParamValueId;
	}
	public String getValue() {
		return this.value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
