/*
 * Name and value pair attached to a MachineGroup. It can be a JAXB root element, and the id, name
 * and value are exposed to Gson while the owning group is not.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@javax.xml.bind.annotation.XmlRootElement
public class MachineGroupParam implements java.io.Serializable {
    @Expose
	private int machineGroupParamId;
    @Expose
	private String name;
    @Expose
	private String value;
	/**
	 * Owning group, kept out of exposed-only JSON.
	 */
	private MachineGroup machineGroup;
	
	/**
	 * Needed by JAXB, which requires a no-argument constructor.
	 */
	public MachineGroupParam() {
	}

	public MachineGroupParam(String name, String value, MachineGroup machineGroup) {
		this.name = name;
		this.value = value;
		this.machineGroup = machineGroup;
	}

	public int getMachineGroupParamId() {
		return this.machineGroupParamId;
	}
	
	public void setMachineGroupParamId(int machineGroupParamId) {
		this.machineGroupParamId = machineGroupParamId;
	}
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return this.value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	public MachineGroup getMachineGroup() {
		return this.machineGroup;
	}
	
	public void setMachineGroup(MachineGroup machineGroup) {
		this.machineGroup = machineGroup;
	}
}
