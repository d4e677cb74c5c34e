/*
 * Checks and rewrites references inside an in-memory project graph, with no remote call. The
 * property search and rename methods scan values for a placeholder built as "{" + type + "." +
 * name + "}", then either return the matching properties or rewrite them in place. The deletion
 * and removal checks walk the project's components, tools, workflows, schedules and cascaded
 * workflows. From this walk they tell whether an environment, component, tool or machine group is
 * still referenced. The instance comes from getInstance, created on first use.
 */
package com.dormelor.tempo.engine.service;

import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Schedule;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;
import com.dormelor.tempo.engine.model.WorkFlow;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ObjectValidateService {

	private static ObjectValidateService instance = null;

	public static ObjectValidateService getInstance() {
		if(instance == null)  {
			instance = new ObjectValidateService();
		}
		return instance;
	 }
	
	/**
	 * Walks every workflow's flow actions and collects the properties whose new value holds the
	 * placeholder. With type "Sys" and name "port" the search text is "{Sys.port}". That text does
	 * not match "{Sys.portNo}", because the closing brace is part of the search. An empty set
	 * means no flow action property uses the parameter.
	 */
	public Set<FlowActionProperty> validateFlowActionProperty(Project project, String paraName, String paraType) {

		Set<FlowActionProperty> flowActionProperties = new HashSet<>();

		project.getWorkFlows().stream()
		.forEach(workflow -> workflow.getFlowActions().stream()
		.forEach(flowAction -> flowAction.getFlowActionProperties().stream()
				.forEach(flowActionProperty -> {
					if (flowActionProperty.getNewValue().contains("{" + paraType + "." + paraName + "}")) {
						flowActionProperties.add(flowActionProperty);
					}
				})));

		return flowActionProperties;
	}

	/**
	 * Same placeholder search, over the values of each tool's own properties.
	 */
	public Set<ToolProperty> validateToolProperty(Project project, String paraName, String paraType) {

		Set<ToolProperty> toolProperties = new HashSet<>();

		project.getTools().stream().forEach(tool -> tool.getToolProperties().stream().forEach(toolProperty -> {
			if (toolProperty.getValue().contains("{" + paraType + "." + paraName + "}")) {
				toolProperties.add(toolProperty);
			}
		}));

		return toolProperties;
	}

	/**
	 * Same placeholder search, over the properties of every action of every tool.
	 */
	public Set<ActionProperty> validateActionProperty(Project project, String paraName, String paraType) {

		Set<ActionProperty> actionProperties = new HashSet<>();

		project.getTools().stream().forEach(tool -> tool.getActions().stream()
				.forEach(action -> action.getActionProperties().stream().forEach(actionProperty -> {
					if (actionProperty.getValue().contains("{" + paraType + "." + paraName + "}")) {
						actionProperties.add(actionProperty);
					}
				})));

		return actionProperties;
	}
	
	/**
	 * Returns false at the first reference found. That is one of the environment's machine groups
	 * used by a component or tool of its project, a workflow schedule on this environment, or a
	 * cascaded workflow step on it. Machine groups are matched with contains, so by equals, while
	 * environments are matched by id.
	 */
	public boolean validateEnvironmentDeletion(Environment environment) {
		
		Project project = environment.getProject();
		
		for (MachineGroup machineGroup: environment.getMachineGroups()) {
			for (Component component: project.getComponents()) {
				if (component.getMachineGroups().contains(machineGroup)) {
					return false;
				}
			}
			
			for (Tool tool: project.getTools()) {
				if (tool.getMachineGroups().contains(machineGroup)) {
					return false;
				}
			}
		}

		for (WorkFlow workFlow : environment.getProject().getWorkFlows()) {
			for (Schedule schedule : workFlow.getSchedules()) {
				if (schedule.getEnvironment().getEnvironmentId() == environment.getEnvironmentId()) {
					return false;
				}
			}
		}
		for (CascadedWorkFlow cascadedWorkFlow : environment.getProject().getCascadedWorkFlows()) {
			for (FlowWorkFlow flowWorkFlow : cascadedWorkFlow.getFlowWorkFlows()) {
				if (flowWorkFlow.getEnvironment().getEnvironmentId() == environment.getEnvironmentId()) {
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * False when any project workflow belongs to this component, compared by component id.
	 */
	public boolean validateComponentDeletion(Component component) {
		
		for (WorkFlow workFlow: component.getProject().getWorkFlows()) {
			if(workFlow.getComponent().getComponentId() == component.getComponentId()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns, instead of a yes or no, the workflows with a flow action that runs one of this
	 * tool's actions. The set holds each such workflow once even when several of its flow actions
	 * match, and it is empty when none does.
	 */
	public Set<WorkFlow> validateToolDeletion(Tool tool) {
		
		Set<WorkFlow> workFlowSet = new HashSet<>();
		
		for(WorkFlow workflow: tool.getProject().getWorkFlows()) {
			for(FlowAction flowAction: workflow.getFlowActions()) {
				if(tool.getActions().contains(flowAction.getAction())) {
					workFlowSet.add(workflow);
				}
			}
		}
		
		return workFlowSet;
	}
	
	/**
	 * The environment only supplies the project. The result is false when any component or tool of
	 * that project lists the machine group, and a console line is printed for each match.
	 */
	public boolean validateMachineRemoval(MachineGroup machineGroup, Environment environment) {
		
		Set<Component> componentSet = new HashSet<>();
		Set<Tool> toolSet = new HashSet<>();
		
		environment.getProject().getComponents().stream().forEach(component -> {
			if(component.getMachineGroups().contains(machineGroup)){
				componentSet.add(component);
				System.out.println("contains in a component");
			}
		});
		
		environment.getProject().getTools().stream().forEach(tool -> {
			if(tool.getMachineGroups().contains(machineGroup)){
				toolSet.add(tool);
				System.out.println("contains in a tool");
			}
		});
	
		if(componentSet.size() > 0 || toolSet.size() > 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Matches are gathered first, then rewritten. String.replace changes every occurrence, so
	 * "{Sys.port}:{Sys.port}" renamed from port to p becomes "{Sys.p}:{Sys.p}". Only the new value
	 * is searched and changed.
	 */
	public void updateFlowActionPropertyParam(Project project, String oldParamName, String paraType, String newParamName) {
		
		Set<FlowActionProperty> flowActionProperties = new HashSet<>();

		project.getWorkFlows().stream()
		.forEach(workflow -> workflow.getFlowActions().stream()
		.forEach(flowAction -> flowAction.getFlowActionProperties().stream()
				.forEach(flowActionProperty -> {
					if (flowActionProperty.getNewValue().contains("{" + paraType + "." + oldParamName + "}")) {
						flowActionProperties.add(flowActionProperty);
					}
				})));
		
		if(!flowActionProperties.isEmpty()) {
			flowActionProperties.stream().forEach(flowActionProperty -> flowActionProperty.setNewValue(flowActionProperty.getNewValue().replace("{" + paraType + "." + oldParamName + "}", "{" + paraType + "." + newParamName + "}")));
		}
	}
	
	/**
	 * Same rename, applied to tool property values.
	 */
	public void updateToolPropertyParam(Project project, String oldParamName, String paraType, String newParamName) {
		
		Set<ToolProperty> toolProperties = new HashSet<>();

		project.getTools().stream().forEach(tool -> tool.getToolProperties().stream()
				.forEach(toolProperty -> {
					if (toolProperty.getValue().contains("{" + paraType + "." + oldParamName + "}")) {
						toolProperties.add(toolProperty);
					}
				}));
		
		if(!toolProperties.isEmpty()) {
			toolProperties.stream().forEach(toolProperty -> toolProperty.setValue(toolProperty.getValue().replace("{" + paraType + "." + oldParamName + "}", "{" + paraType + "." + newParamName + "}")));
		}
	}
	
	/**
	 * Same rename, applied to the properties of each tool action.
	 */
	public void updateActionPropertyParam(Project project, String oldParamName, String paraType, String newParamName) {
		
		Set<ActionProperty> actionProperties = new HashSet<>();

		project.getTools().stream().forEach(tool -> tool.getActions().stream()
				.forEach(action -> action.getActionProperties().stream()
						.forEach(actionProperty -> {
							if (actionProperty.getValue().contains("{" + paraType + "." + oldParamName + "}")) {
								actionProperties.add(actionProperty);
							}
						})));
		
		if(!actionProperties.isEmpty()) {
			actionProperties.stream().forEach(actionProperty -> actionProperty.setValue(actionProperty.getValue().replace("{" + paraType + "." + oldParamName + "}", "{" + paraType + "." + newParamName + "}")));
		}
	}
	
	/**
	 * Collects the workflows whose component has this component's id; validateComponentDeletion
	 * returns false exactly when this set is non-empty.
	 */
	public Set<WorkFlow> getWorkFlowsOfComponent(Component component) {
		
		Set<WorkFlow> workFlowSet = component.getProject().getWorkFlows().stream().filter(workflow -> workflow.getComponent().getComponentId() == component.getComponentId())
		.collect(Collectors.toSet());
		
		return workFlowSet;
	}
	
}
