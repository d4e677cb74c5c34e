/*
 * Pairs a Machine with a MachineParam as a serializable value holder, filled either by the
 * two-argument constructor or by the setters after the no-argument one.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MachineParamValueId implements Serializable {

	@Expose
	private Machine machine;
	private MachineParam machineParam;

	public MachineParamValueId() {
	}

	public MachineParamValueId(Machine machine, MachineParam machineParam) {
		this.machine = machine;
		this.machineParam = machineParam;
	}

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

	public MachineParam getMachineParam() {
		return machineParam;
	}

	public void setMachineParam(MachineParam machineParam) {
		this.machineParam = machineParam;
	}

}
