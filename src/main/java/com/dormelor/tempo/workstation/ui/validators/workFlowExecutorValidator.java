/*
 * Finds the machine groups on which a workflow's flow action can run in a chosen environment:
 * those shared by the action's tool, the workflow's component and that environment in the
 * workflow's project.
 */
package com.dormelor.tempo.workstation.ui.validators;

import com.google.common.collect.Sets;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.WorkFlow;

import java.util.HashSet;
import java.util.Set;

public class workFlowExecutorValidator {

	public static Set<MachineGroup> getWorkflowExecutionMachineGroupSet(FlowAction flowAction,
			WorkFlow workFlow, Environment selectedEnvironment) {
		Set<MachineGroup> envMachineGroups = new HashSet<MachineGroup>();
		Set<MachineGroup> toolMachineGroups = new HashSet<MachineGroup>();
		Set<MachineGroup> componentMachineGroups = new HashSet<MachineGroup>();

		// Takes groups from each project environment whose id matches the selected one; if none
		// matches, the result is empty.
		workFlow.getProject().getEnvironments().stream()
				.filter(environment -> environment.getEnvironmentId() == selectedEnvironment.getEnvironmentId())
				.forEach(environmentLoop -> environmentLoop.getMachineGroups().stream()
						.forEach(machineGroup -> envMachineGroups.add(machineGroup)));

		flowAction.getAction().getTool().getMachineGroups().stream()
				.forEach(machineGroup -> toolMachineGroups.add(machineGroup));

		workFlow.getComponent().getMachineGroups().stream()
				.forEach(machineGroup -> componentMachineGroups.add(machineGroup));

		// Guava returns a live view, not a copy, and the next intersection wraps that view.
		Set<MachineGroup> interSection = Sets.intersection(componentMachineGroups, toolMachineGroups);

		interSection = Sets.intersection(interSection, envMachineGroups);

		// Callers cannot modify the returned view.
		return interSection;
	}
}
