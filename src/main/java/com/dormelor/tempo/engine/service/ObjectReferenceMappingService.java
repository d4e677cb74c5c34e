/*
 * Rewires a project object graph in place so that every child points back to its parent and every
 * cross-reference, which arrives as a stub carrying only an id, is replaced by the matching
 * instance looked up in the project's id-keyed maps. mapProject walks the whole graph top-down in
 * a fixed order: machines before environments, components and tools before workflows, and
 * workflows before cascaded workflows, whose lookups read maps of those entities. Each map method
 * sets the parent link, resolves its references and then recurses into its own children. The
 * update methods swap one edited environment, component or tool into an already-mapped project and
 * repoint the objects that referred to the old one. Callers obtain the shared instance through
 * getInstance, and no state is kept in instance fields.
 */
package com.dormelor.tempo.engine.service;

import com.dormelor.tempo.communication.workstationAgent.Configuration;
import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.ActionExecuteLog;
import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.CompParam;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.EnvParam;
import com.dormelor.tempo.engine.model.EnvParamValue;
import com.dormelor.tempo.engine.model.EnvParamValueId;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowActionId;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog;
import com.dormelor.tempo.engine.model.FlowWorkFlowId;
import com.dormelor.tempo.engine.model.FlowWorkFlowProperty;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.LinkFlowWorkFlow;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.MachineGroupParam;
import com.dormelor.tempo.engine.model.MachineParam;
import com.dormelor.tempo.engine.model.MachineParamValue;
import com.dormelor.tempo.engine.model.MachineParamValueId;
import com.dormelor.tempo.engine.model.Notification;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.ProjectParam;
import com.dormelor.tempo.engine.model.Schedule;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;
import com.dormelor.tempo.engine.model.TriggerFlowAction;
import com.dormelor.tempo.engine.model.TriggerFlowActionId;
import com.dormelor.tempo.engine.model.TriggerFlowActionProperty;
import com.dormelor.tempo.engine.model.TriggerLinkFlowAction;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.VersionParam;
import com.dormelor.tempo.engine.model.VersionParamValue;
import com.dormelor.tempo.engine.model.VersionParamValueId;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.model.WorkFlowParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ObjectReferenceMappingService {

	/**
	 * Created lazily on the first getInstance call and then reused. The class has no instance
	 * fields, so every call works only on the objects passed in.
	 */
	private static ObjectReferenceMappingService instance = null;

	/**
	 * Loaded once when the class is initialised; here it is read only for the time zone id that
	 * getInstance applies.
	 */
	private static Configuration configuration = new Configuration("config.properties", null);

	/**
	 * Every call, not just the first, sets the JVM-wide default time zone from the configured id
	 * before it returns the shared instance. TimeZone.getTimeZone falls back to GMT for an id it
	 * does not recognise, so a bad setting changes the default rather than failing.
	 */
	public static ObjectReferenceMappingService getInstance() {
		final TimeZone tzone = TimeZone.getTimeZone(ObjectReferenceMappingService.configuration.getTimeZone());
		TimeZone.setDefault(tzone);
		if (ObjectReferenceMappingService.instance == null) {
			ObjectReferenceMappingService.instance = new ObjectReferenceMappingService();
		}
		return ObjectReferenceMappingService.instance;
	};

	/**
	 * Mutates the given project and returns the same object. The order of the loops matters
	 * because later steps look up entities handled earlier, for example workflows read component
	 * versions and tool actions, and cascaded workflows read workflows, environments and
	 * deployment logs.
	 */
	public Project mapProject(final Project project) {

		project.getProjectParams().stream().forEach(projectParam -> {
			this.mapProjectParam(projectParam, project);
		});
		project.getNotifications().stream().forEach(notification -> {
			this.mapNotification(notification, project);
		});

		project.getMachines().stream().forEach(machine -> {
			this.mapMachine(machine, project);
		});
		project.getMachineParams().stream().forEach(machineParam -> {
			this.mapMachineParam(machineParam, project);
		});
		project.getEnvironments().stream().forEach(environment -> {
			this.mapEnvironment(environment, project);
		});
		project.getEnvParams().stream().forEach(envParam -> {
			this.mapEnvParam(envParam, project);
		});
		project.getComponents().stream().forEach(component -> {
			this.mapComponent(component, project);
		});
		project.getTools().stream().forEach(tool -> {
			this.mapTool(tool, project);
		});
		project.getWorkFlows().stream().forEach(workflow -> {
			this.mapWorkFlow(workflow, project);
		});
		project.getCascadedWorkFlows().stream().forEach(cascadedWorkFlow -> {
			this.mapCascadedWorkFlow(cascadedWorkFlow, project);
		});

		return project;
	}

	/**
	 * Sets the parent project and resolves the component stub by its id, then maps params, flow
	 * actions, trigger flow actions, their links, deployment logs and schedules in that order.
	 */
	public WorkFlow mapWorkFlow(final WorkFlow workflow, final Project project) {

		workflow.setProject(project);
		// The component has to be resolved first, because mapSchedule looks up schedule versions
		// through workflow.getComponent().getVersionsMap().
		workflow.setComponent(project.getComponentsMap().get(workflow.getComponent().getComponentId()));

		workflow.getWorkFlowParams().stream().forEach(workflowParam -> {
			this.mapWorkFlowParam(workflowParam, workflow);
		});

		// Fetched once here and shared by all flow and trigger flow actions of this workflow, so
		// mapFlowAction and mapTriggerFlowAction do not each fetch it again.
		final Map<Integer, Action> allToolActions = workflow.getProject().getAllToolActionsMap();

		workflow.getFlowActions().stream().forEach(flowAction -> {
			this.mapFlowAction(flowAction, workflow, allToolActions);
		});

		workflow.getTriggerFlowActions().stream().forEach(triggerFlowAction -> {
			this.mapTriggerFlowAction(triggerFlowAction, workflow, allToolActions);
		});

		// Links run after the flow actions and trigger flow actions, and take their endpoints from
		// the workflow's maps keyed by the inner id.
		workflow.getLinkFlowActions().stream().forEach(linkFlowAction -> {
			this.mapLinkFlowAction(linkFlowAction, workflow);
		});

		workflow.getTriggerLinkFlowActions().stream().forEach(triggerLinkFlowAction -> {
			this.mapTriggerLinkFlowAction(triggerLinkFlowAction, workflow);
		});

		workflow.getDeploymentLogs().stream().forEach(deploymentLog -> {
			this.mapDeploymentLog(deploymentLog, workflow);
		});

		workflow.getSchedules().stream().forEach(schedule -> {
			this.mapSchedule(schedule, workflow);
		});

		return workflow;
	}

	/**
	 * Resolves the environment through the project's map and the version through the workflow's
	 * component, so the workflow's component must already be the resolved instance.
	 */
	private Schedule mapSchedule(final Schedule schedule, final WorkFlow workflow) {

		schedule.setWorkFlow(workflow);
		// An id missing from the map gives null from get, so the schedule is left with a null
		// environment.
		schedule.setEnvironment(
				workflow.getProject().getEnvironmentsMap().get(schedule.getEnvironment().getEnvironmentId()));
		schedule.setVersion(workflow.getComponent().getVersionsMap().get(schedule.getVersion().getVersionId()));
		return schedule;
	}

	/**
	 * Links the log to its workflow and walks down the chain deployment log, flow action execute
	 * log, action execute log, setting only parent references at each level.
	 */
	public DeploymentLog mapDeploymentLog(final DeploymentLog deploymentLog, final WorkFlow workflow) {

		deploymentLog.setWorkFlow(workflow);

		deploymentLog.getFlowActionExecuteLogs().stream().forEach(flowActionExecuteLog -> {
			this.mapFlowActionExecuteLog(flowActionExecuteLog, deploymentLog);
		});

		return deploymentLog;
	}

	public FlowActionExecuteLog mapFlowActionExecuteLog(final FlowActionExecuteLog flowActionExecuteLog,
			final DeploymentLog deploymentLog) {

		flowActionExecuteLog.setDeploymentLog(deploymentLog);

		flowActionExecuteLog.getActionExecuteLogs().stream().forEach(actionExecuteLog -> {
			this.mapActionExecuteLog(actionExecuteLog, flowActionExecuteLog);
		});

		return flowActionExecuteLog;
	}

	public ActionExecuteLog mapActionExecuteLog(final ActionExecuteLog actionExecuteLog,
			final FlowActionExecuteLog flowActionExecuteLog) {

		actionExecuteLog.setFlowActionExecuteLog(flowActionExecuteLog);

		return actionExecuteLog;
	}

	/**
	 * The from and to stubs are used only for their inner id. For example, a link whose from stub
	 * has id 4 gets whatever workflow.getFlowActionsMap().get(4) returns, and null if that id is
	 * absent.
	 */
	public LinkFlowAction mapLinkFlowAction(final LinkFlowAction linkFlowAction, final WorkFlow workflow) {

		linkFlowAction.setWorkFlow(workflow);
		linkFlowAction.setFromFlowAction(workflow.getFlowActionsMap().get(linkFlowAction.getFromFlowAction().getFlowActionId().getId()));
		linkFlowAction.setToFlowAction(workflow.getFlowActionsMap().get(linkFlowAction.getToFlowAction().getFlowActionId().getId()));

		return linkFlowAction;
	}

	/**
	 * Works like mapLinkFlowAction, but the endpoints are looked up in the trigger flow action
	 * map.
	 */
	public TriggerLinkFlowAction mapTriggerLinkFlowAction(final TriggerLinkFlowAction triggerLinkFlowAction, final WorkFlow workflow) {

		triggerLinkFlowAction.setWorkFlow(workflow);
		triggerLinkFlowAction.setFromTriggerFlowAction(workflow.getTriggerFlowActionsMap().get(triggerLinkFlowAction.getFromTriggerFlowAction().getTriggerFlowActionId().getId()));
		triggerLinkFlowAction.setToTriggerFlowAction(workflow.getTriggerFlowActionsMap().get(triggerLinkFlowAction.getToTriggerFlowAction().getTriggerFlowActionId().getId()));

		return triggerLinkFlowAction;
	}

	/**
	 * Callers may pass null for allToolActions when they map a single trigger flow action, and the
	 * map is then fetched from the workflow's project.
	 */
	public TriggerFlowAction mapTriggerFlowAction(final TriggerFlowAction triggerFlowAction,
			final WorkFlow workflow, Map<Integer, Action> allToolActions) {

		triggerFlowAction.setWorkFlow(workflow);
		// The composite id object holds its own workflow reference, which is set here as well as
		// on the trigger flow action itself.
		this.mapTriggerFlowActionId(triggerFlowAction.getTriggerFlowActionId(), workflow);

		if (allToolActions == null) {
			allToolActions = workflow.getProject().getAllToolActionsMap();
		}

		// The action must be replaced before the properties are mapped, because
		// mapTriggerFlowActionProperty scans triggerFlowAction.getAction().getActionProperties().
		triggerFlowAction.setAction(allToolActions.get(triggerFlowAction.getAction().getActionId()));

		triggerFlowAction.getTriggerFlowActionProperties().stream().forEach(triggerFlowActionProperty -> {
			this.mapTriggerFlowActionProperty(triggerFlowActionProperty, triggerFlowAction);
		});

		return triggerFlowAction;
	}

	public TriggerFlowActionId mapTriggerFlowActionId(final TriggerFlowActionId triggerFlowActionId,
			final WorkFlow workflow) {

		triggerFlowActionId.setWorkFlow(workflow);
		return triggerFlowActionId;
	}

	/**
	 * Replaces the property's action-property stub with the instance that has the same id among
	 * the resolved action's properties. If nothing matches, the stub stays; if several match, the
	 * last one in iteration order wins.
	 */
	public TriggerFlowActionProperty mapTriggerFlowActionProperty(
			final TriggerFlowActionProperty triggerFlowActionProperty,
			final TriggerFlowAction triggerFlowAction) {

		triggerFlowActionProperty.setTriggerFlowAction(triggerFlowAction);

		triggerFlowAction.getAction().getActionProperties().stream().forEach(actionPropety -> {
			if (actionPropety
					.getActionPropertyId() == triggerFlowActionProperty
							.getActionProperty()
							.getActionPropertyId()) {
				triggerFlowActionProperty.setActionProperty(actionPropety);
			}
		});

		return triggerFlowActionProperty;
	}

	/**
	 * Mirrors mapTriggerFlowAction for ordinary flow actions: it sets the parent and the id's
	 * workflow, resolves the action (fetching the map when null is passed), then maps the
	 * properties against that resolved action.
	 */
	public FlowAction mapFlowAction(final FlowAction flowAction, final WorkFlow workflow,
			Map<Integer, Action> allToolActions) {

		flowAction.setWorkFlow(workflow);
		this.mapFlowActionId(flowAction.getFlowActionId(), workflow);

		if (allToolActions == null) {
			allToolActions = workflow.getProject().getAllToolActionsMap();
		}

		flowAction.setAction(allToolActions.get(flowAction.getAction().getActionId()));

		flowAction.getFlowActionProperties().stream().forEach(flowActionProperty -> {
			this.mapFlowActionProperty(flowActionProperty, flowAction);
		});

		return flowAction;
	}

	public FlowActionId mapFlowActionId(final FlowActionId flowActionId, final WorkFlow workflow) {

		flowActionId.setWorkFlow(workflow);
		return flowActionId;
	}

	/**
	 * For example, if the stub carries action property id 9 and the resolved action has properties
	 * 8 and 9, the stub is replaced by property 9, and the flow action property now shares that
	 * instance with the action.
	 */
	public FlowActionProperty mapFlowActionProperty(final FlowActionProperty flowActionProperty,
			final FlowAction flowAction) {

		flowActionProperty.setFlowAction(flowAction);

		flowAction.getAction().getActionProperties().stream().forEach(actionPropety -> {
			if (actionPropety
					.getActionPropertyId() == flowActionProperty
							.getActionProperty()
							.getActionPropertyId()) {
				flowActionProperty.setActionProperty(actionPropety);
			}
		});

		return flowActionProperty;
	}

	public WorkFlowParam mapWorkFlowParam(final WorkFlowParam workflowParam, final WorkFlow workflow) {

		workflowParam.setWorkFlow(workflow);
		return workflowParam;
	}

	/**
	 * Replaces each machine group stub with the project's canonical group and makes that group's
	 * tool set hold this tool instance. A group id not found in the project map gives null, and
	 * the following getTools call then throws.
	 */
	public Tool mapTool(final Tool tool, final Project project) {

		tool.setProject(project);

		final Map<Integer, MachineGroup> allMachineGroups = project.getAllMachineGroupsMap();
		final Set<MachineGroup> addMachineGroups = new HashSet<MachineGroup>();
		tool.getMachineGroups().stream().forEach(machineGroup -> {
			final MachineGroup newMachineGroup = allMachineGroups.get(machineGroup.getMachineGroupId());
			final Set<Tool> removeTools = new HashSet<Tool>();
			// Entries with the same tool id are collected first and removed afterwards; removing
			// inside this stream would modify the collection being iterated, which standard
			// collections reject with ConcurrentModificationException.
			newMachineGroup.getTools().stream().forEach(oldTool -> {
				if (oldTool.getToolId() == tool.getToolId()) {
					removeTools.add(oldTool);
				}
			});
			removeTools.stream().forEach(removeTool -> {
				newMachineGroup.getTools().remove(removeTool);
			});
			// Adding after the removal leaves the group holding the incoming tool in place of any
			// earlier object with the same id, for example one from a previous mapping of the same
			// tool.
			newMachineGroup.getTools().add(tool);
			addMachineGroups.add(newMachineGroup);
		});

		// The tool's own group set is rebuilt from canonical groups, so two stubs that resolve to
		// the same group instance end up as one entry.
		tool.setMachineGroups(addMachineGroups);

		tool.getToolProperties().stream().forEach(toolProperty -> {
			this.mapToolProperty(toolProperty, tool);
		});

		tool.getActions().stream().forEach(action -> {
			this.mapAction(action, tool);
		});

		return tool;
	}

	/**
	 * Sets the tool on the action and the action on each of its properties; no lookups are
	 * involved.
	 */
	public Action mapAction(final Action action, final Tool tool) {

		action.setTool(tool);

		action.getActionProperties().stream().forEach(actionProperty -> {
			this.mapActionProperty(actionProperty, action);
		});

		return action;
	}

	public ActionProperty mapActionProperty(final ActionProperty actionProperty, final Action action) {

		actionProperty.setAction(action);

		return actionProperty;
	}

	public ToolProperty mapToolProperty(final ToolProperty toolProperty, final Tool tool) {

		toolProperty.setTool(tool);

		return toolProperty;
	}

	/**
	 * Versions are mapped before version params because mapVersionParamValueId resolves versions
	 * through component.getVersionsMap().
	 */
	public Component mapComponent(final Component component, final Project project) {

		component.setProject(project);

		component.getCompParams().stream().forEach(compParam -> {
			this.mapCompParam(compParam, component);
		});

		component.getVersions().stream().forEach(version -> {
			this.mapVersion(version, component);
		});

		component.getVersionParams().stream().forEach(versionParam -> {
			this.mapVersionParam(versionParam, component);
		});

		// Same group merge as in mapTool, applied to the groups' component sets: stale components
		// with this id are removed and this instance is added.
		final Map<Integer, MachineGroup> allMachineGroups = project.getAllMachineGroupsMap();
		final Set<MachineGroup> addMachineGroups = new HashSet<MachineGroup>();
		component.getMachineGroups().stream().forEach(machineGroup -> {
			final MachineGroup newMachineGroup = allMachineGroups.get(machineGroup.getMachineGroupId());
			final Set<Component> removeComponents = new HashSet<Component>();
			newMachineGroup.getComponents().stream().forEach(oldComponent -> {
				if (oldComponent.getComponentId() == component.getComponentId()) {
					removeComponents.add(oldComponent);
				}
			});
			removeComponents.stream().forEach(removeComponent -> {
				newMachineGroup.getComponents().remove(removeComponent);
			});
			newMachineGroup.getComponents().add(component);
			addMachineGroups.add(newMachineGroup);
		});

		component.setMachineGroups(addMachineGroups);

		return component;
	}

	public VersionParam mapVersionParam(final VersionParam versionParam, final Component component) {

		versionParam.setComponent(component);

		versionParam.getVersionParamValues().stream().forEach(versionParamValue -> {
			this.mapVersionParamValue(versionParamValue, versionParam, component);
		});

		return versionParam;
	}

	/**
	 * Only the composite id carries references, so the value object itself needs no changes beyond
	 * its id.
	 */
	public VersionParamValue mapVersionParamValue(final VersionParamValue versionParamValue,
			final VersionParam versionParam, final Component component) {

		this.mapVersionParamValueId(versionParamValue.getVersionParamValueId(), versionParam, component);
		return versionParamValue;
	}

	/**
	 * Resolves the version stub through the component's version map and sets the owning param; an
	 * unknown version id leaves null.
	 */
	public VersionParamValueId mapVersionParamValueId(final VersionParamValueId versionParamValueId,
			final VersionParam VersionParam, final Component component) {

		versionParamValueId
				.setVersion(component.getVersionsMap().get(versionParamValueId.getVersion().getVersionId()));
		versionParamValueId.setVersionParam(VersionParam);

		return versionParamValueId;
	}

	public Version mapVersion(final Version version, final Component component) {

		version.setComponent(component);

		return version;
	}

	public CompParam mapCompParam(final CompParam compParam, final Component component) {

		compParam.setComponent(component);

		return compParam;
	}

	public EnvParam mapEnvParam(final EnvParam envParam, final Project project) {

		envParam.setProject(project);

		envParam.getEnvParamValues().stream().forEach(envParamValue -> {
			this.mapEnvParamValue(envParamValue, envParam, project);
		});

		return envParam;
	}

	/**
	 * As with version param values, all references sit in the composite id.
	 */
	public EnvParamValue mapEnvParamValue(final EnvParamValue envParamValue, final EnvParam EnvParam,
			final Project project) {

		this.mapEnvParamValueId(envParamValue.getEnvParamValueId(), EnvParam, project);

		return envParamValue;
	}

	/**
	 * Resolves the environment stub through the project's environment map, so environments need to
	 * be present in that map before env params are mapped.
	 */
	public EnvParamValueId mapEnvParamValueId(final EnvParamValueId envParamValueId,
			final EnvParam EnvParam, final Project project) {

		envParamValueId
				.setEnvironment(project.getEnvironmentsMap().get(envParamValueId.getEnvironment().getEnvironmentId()));
		envParamValueId.setEnvParam(EnvParam);

		return envParamValueId;
	}

	/**
	 * Sets the project on the environment and maps each of its machine groups against the
	 * project's machines.
	 */
	public Environment mapEnvironment(final Environment environment, final Project project) {

		environment.setProject(project);

		environment.getMachineGroups().stream().forEach(machineGroup -> {
			this.mapMachineGroup(machineGroup, environment, project);
		});

		return environment;
	}

	/**
	 * The group's machine set is rebuilt from the project's machine map. Stubs that share an id
	 * collapse into one entry, and an unknown id adds null to the set.
	 */
	public MachineGroup mapMachineGroup(final MachineGroup machineGroup, final Environment environment,
			final Project project) {

		machineGroup.setEnvironment(environment);

		final Map<Integer, Machine> allMachines = project.getMachinesMap();
		final Set<Machine> addMachines = new HashSet<Machine>();
		machineGroup.getMachines().stream().forEach(machine -> {
			addMachines.add(allMachines.get(machine.getMachineId()));
		});

		machineGroup.setMachines(addMachines);

		machineGroup.getMachineGroupParams().stream().forEach(machineGroupParam -> {
			this.mapMachineGroupParam(machineGroupParam, machineGroup);
		});

		return machineGroup;
	}

	public MachineGroupParam mapMachineGroupParam(final MachineGroupParam machineGroupParam,
			final MachineGroup machineGroup) {

		machineGroupParam.setMachineGroup(machineGroup);

		return machineGroupParam;
	}

	/**
	 * Resolves the machine stub through the project's machine map and sets the owning param.
	 */
	public MachineParamValueId mapMachineParamValueId(final MachineParamValueId machineParamValueId,
			final MachineParam MachineParam, final Project project) {

		machineParamValueId.setMachine(project.getMachinesMap().get(machineParamValueId.getMachine().getMachineId()));

		machineParamValueId.setMachineParam(MachineParam);

		return machineParamValueId;
	}

	public MachineParamValue mapMachineParamValue(final MachineParamValue machineParamValue,
			final MachineParam machineParam, final Project project) {

		this.mapMachineParamValueId(machineParamValue.getMachineParamValueId(), machineParam, project);

		return machineParamValue;
	}

	/**
	 * Sets the project and maps each value's composite id against the project's machines.
	 */
	public MachineParam mapMachineParam(final MachineParam machineParam, final Project project) {

		machineParam.setProject(project);

		machineParam.getMachineParamValues().stream().forEach(machineParamValue -> {
			this.mapMachineParamValue(machineParamValue, machineParam, project);
		});

		return machineParam;
	}

	public Machine mapMachine(final Machine machine, final Project project) {

		machine.setProject(project);

		return machine;
	}

	public Notification mapNotification(final Notification notification, final Project project) {

		notification.setProject(project);

		return notification;
	}

	public ProjectParam mapProjectParam(final ProjectParam projectParam, final Project project) {

		projectParam.setProject(project);

		return projectParam;
	}

	/**
	 * Deployment logs and links are mapped before the flow workflows. Links take their endpoints
	 * from getFlowWorkFlowsMap by inner id, and mapFlowWorkFlow later updates the flow workflow
	 * objects themselves.
	 */
	public CascadedWorkFlow mapCascadedWorkFlow(final CascadedWorkFlow cascadedWorkFlow,
			final Project project) {

		cascadedWorkFlow.setProject(project);

		cascadedWorkFlow.getCascadedDeploymentLogs().stream().forEach(cascadedDeployment -> {
			this.mapCascadedDeploymentLog(cascadedDeployment, cascadedWorkFlow);
		});

		cascadedWorkFlow.getLinkFlowWorkFlow().stream().forEach(linkFlowWorkFlow -> {
			this.mapLinkFlowWorkFlow(linkFlowWorkFlow, cascadedWorkFlow);
		});

		// Fetched once and shared by all flow workflows of this cascaded workflow.
		final Map<Integer, WorkFlow> allWorkFlows = cascadedWorkFlow.getProject().getAllWorkFlowsMap();
		cascadedWorkFlow.getFlowWorkFlows().stream().forEach(flowWorkFlow -> {
			this.mapFlowWorkFlow(flowWorkFlow, cascadedWorkFlow, allWorkFlows);
		});
		return cascadedWorkFlow;
	}

	/**
	 * Resolves the referenced workflow first, because both the property matching and the version
	 * lookup read flowWorkFlow.getWorkFlow().
	 */
	public FlowWorkFlow mapFlowWorkFlow(final FlowWorkFlow flowWorkFlow,
			final CascadedWorkFlow cascadedWorkFlow, Map<Integer, WorkFlow> allWorkFlows) {

		flowWorkFlow.setCascadedWorkFlow(cascadedWorkFlow);
		this.mapFlowWorkFlowId(flowWorkFlow.getFlowWorkFlowId(), cascadedWorkFlow);

		if (allWorkFlows == null) {
			allWorkFlows = cascadedWorkFlow.getProject().getAllWorkFlowsMap();
		}

		flowWorkFlow.setWorkFlow(allWorkFlows.get(flowWorkFlow.getWorkFlow().getWorkFlowId()));

		flowWorkFlow.getFlowWorkFlowProperties().stream().forEach(flowWorkFlowProperty -> {
			this.mapFlowWorkFlowProperty(flowWorkFlowProperty, flowWorkFlow);
		});

		// Environment and version are optional: a null stays null and is not looked up.
		if (flowWorkFlow.getEnvironment() != null) {
			flowWorkFlow.setEnvironment(cascadedWorkFlow.getProject().getEnvironmentsMap()
					.get(flowWorkFlow.getEnvironment().getEnvironmentId()));
		}

		// The version is looked up in the resolved workflow's component, not in a project-wide
		// map, so a version id from a different component gives null.
		if (flowWorkFlow.getVersion() != null) {
			flowWorkFlow.setVersion(flowWorkFlow.getWorkFlow().getComponent().getVersionsMap()
					.get(flowWorkFlow.getVersion().getVersionId()));
		}

		return flowWorkFlow;
	}

	/**
	 * Replaces the workflow-param stub with the param of the same id from the resolved workflow,
	 * which must be set beforehand; with no match the stub stays.
	 */
	public FlowWorkFlowProperty mapFlowWorkFlowProperty(
			final FlowWorkFlowProperty flowWorkFlowProperty, final FlowWorkFlow flowWorkFlow) {

		flowWorkFlowProperty.setFlowWorkFlow(flowWorkFlow);

		flowWorkFlow.getWorkFlow().getWorkFlowParams().stream().forEach(workFlowParam -> {
			if (workFlowParam.getWorkFlowParamId() == flowWorkFlowProperty.getWorkFlowParam()
					.getWorkFlowParamId()) {
				flowWorkFlowProperty.setWorkFlowParam(workFlowParam);
			}
		});

		return flowWorkFlowProperty;
	}

	public FlowWorkFlowId mapFlowWorkFlowId(final FlowWorkFlowId flowWorkFlowId,
			final CascadedWorkFlow cascadedWorkFlow) {

		flowWorkFlowId.setCascadedWorkFlow(cascadedWorkFlow);

		return flowWorkFlowId;
	}

	/**
	 * For example, a link whose to stub has inner id 2 is pointed at
	 * cascadedWorkFlow.getFlowWorkFlowsMap().get(2), or null if there is none.
	 */
	public LinkFlowWorkFlow mapLinkFlowWorkFlow(final LinkFlowWorkFlow linkFlowWorkFlow,
			final CascadedWorkFlow cascadedWorkFlow) {

		linkFlowWorkFlow.setCascadedWorkFlow(cascadedWorkFlow);
		linkFlowWorkFlow.setFromFlowWorkFlow(cascadedWorkFlow.getFlowWorkFlowsMap()
				.get(linkFlowWorkFlow.getFromFlowWorkFlow().getFlowWorkFlowId().getId()));
		linkFlowWorkFlow.setToFlowWorkFlow(cascadedWorkFlow.getFlowWorkFlowsMap()
				.get(linkFlowWorkFlow.getToFlowWorkFlow().getFlowWorkFlowId().getId()));

		return linkFlowWorkFlow;
	}

	public CascadedDeploymentLog mapCascadedDeploymentLog(final CascadedDeploymentLog cascadedDeploymentLog,
			final CascadedWorkFlow cascadedWorkFlow) {

		cascadedDeploymentLog.setCascadedWorkFlow(cascadedWorkFlow);

		cascadedDeploymentLog.getFlowWorkFlowExecuteLogs().stream().forEach(flowWorkFlowExecuteLog -> {
			this.mapFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog, cascadedDeploymentLog);
		});

		return cascadedDeploymentLog;
	}

	/**
	 * The reference to the deployment log is optional. When present, it is resolved through the
	 * project's deployment log map, reached via the cascaded deployment log's cascaded workflow,
	 * which mapCascadedDeploymentLog and mapCascadedWorkFlow have already set.
	 */
	public FlowWorkFlowExecuteLog mapFlowWorkFlowExecuteLog(
			final FlowWorkFlowExecuteLog flowWorkFlowExecuteLog,
			final CascadedDeploymentLog cascadedDeploymentLog) {

		flowWorkFlowExecuteLog.setCascadedDeploymentLog(cascadedDeploymentLog);
		if (flowWorkFlowExecuteLog.getDeploymentLog() != null) {
			final Map<Integer, DeploymentLog> allDeploymentLogsMap = cascadedDeploymentLog
					.getCascadedWorkFlow().getProject().getAllDeploymentLogsMap();
			flowWorkFlowExecuteLog.setDeploymentLog(
					allDeploymentLogsMap.get(flowWorkFlowExecuteLog.getDeploymentLog().getDeploymentLogID()));
		}
		return flowWorkFlowExecuteLog;
	}

	/**
	 * Machines are collected from the environments' machine groups, not from the project's own
	 * machine list, so a machine that belongs to no group is not in this map. When one id appears
	 * in several groups, the last one put wins.
	 */
	public Set<MachineParam> updateMachineParams(final Project project, final Set<MachineParam> machineParams) {
		final Map<Integer, Machine> machinesMap = new HashMap<Integer, Machine>();

		project.getEnvironments().stream().forEach(environment -> {
			environment.getMachineGroups().stream().forEach(machineGroup -> {
				machineGroup.getMachines().stream().forEach(machine -> {
					machinesMap.put(machine.getMachineId(), machine);
				});
			});
		});

		machineParams.stream().forEach(machineParam -> {
			machineParam.setProject(project);
			machineParam.getMachineParamValues().stream().forEach(machineParamValue -> {
				machineParamValue.getMachineParamValueId().setMachineParam(machineParam);
				// A value whose machine is null or unknown keeps its current reference; for
				// example, machine id 12 present only in the project's machine list is left
				// unchanged.
				if (machineParamValue.getMachineParamValueId().getMachine() != null
						&& machinesMap.containsKey(machineParamValue.getMachineParamValueId().getMachine()
								.getMachineId())) {
					machineParamValue.getMachineParamValueId()
							.setMachine(machinesMap.get(machineParamValue.getMachineParamValueId()
									.getMachine().getMachineId()));
				}
			});
		});

		return machineParams;
	}

	/**
	 * Same pattern as updateMachineParams, keyed by the project's environments. Each param gets
	 * the project, and each value's id gets the param, whatever the lookup result.
	 */
	public Set<EnvParam> updateEnvParams(final Project project, final Set<EnvParam> envParams) {
		final Map<Integer, Environment> environments = new HashMap<Integer, Environment>();

		project.getEnvironments().stream().forEach(environment -> {
			environments.put(environment.getEnvironmentId(), environment);
		});

		envParams.stream().forEach(envParam -> {
			envParam.setProject(project);
			envParam.getEnvParamValues().stream().forEach(envParamValue -> {
				envParamValue.getEnvParamValueId().setEnvParam(envParam);
				// Values whose environment is null or has an id not in the project keep their
				// current reference.
				if (envParamValue.getEnvParamValueId().getEnvironment() != null
						&& environments.containsKey(envParamValue.getEnvParamValueId().getEnvironment()
								.getEnvironmentId())) {
					envParamValue.getEnvParamValueId()
							.setEnvironment(environments.get(envParamValue.getEnvParamValueId().getEnvironment()
									.getEnvironmentId()));
				}
			});
		});

		return envParams;
	}

	/**
	 * Finds the project's environment with the same id and delegates to the three-argument form.
	 * It returns null when there is no match, and uses the first match in iteration order when
	 * there are several.
	 */
	public Environment mapUpdatedEnvironment(final Environment newEnvironment, final Project project) {
		final List<Environment> oldEnvironment = new ArrayList<Environment>();
		project.getEnvironments().stream().forEach(environment -> {
			if (environment.getEnvironmentId() == newEnvironment.getEnvironmentId()) {
				oldEnvironment.add(environment);
			}
		});
		if (oldEnvironment.size() == 0) {
			return null;
		} else {
			return this.mapUpdatedEnvironment(oldEnvironment.get(0), newEnvironment, project);
		}

	}

	/**
	 * Maps the new environment, swaps it for the old one in the project, and moves env param
	 * values, component groups and tool groups from the old groups to the new ones.
	 */
	public Environment mapUpdatedEnvironment(final Environment oldEnvironment, Environment newEnvironment,
			final Project project) {
		newEnvironment = this.mapEnvironment(newEnvironment, project);
		final Environment finalNewEnvironment = newEnvironment;
		project.getEnvironments().remove(oldEnvironment);
		project.getEnvironments().add(newEnvironment);
		project.getEnvParams().stream().forEach(envParam -> {
			envParam.getEnvParamValues().stream().forEach(envParamValue -> {
				// The comparison is by reference, so only values pointing at the exact old
				// instance are moved to the new environment.
				if (envParamValue.getEnvParamValueId().getEnvironment() == oldEnvironment) {
					envParamValue.getEnvParamValueId().setEnvironment(finalNewEnvironment);
				}
			});
		});

		final Map<Integer, Machine> allMachines = project.getMachinesMap();

		// Keyed by group id, so a component or tool group with the same id as a group of the new
		// environment counts as replaced.
		final Map<Integer, MachineGroup> newEnvMachineGroups = new HashMap<Integer, MachineGroup>();

		newEnvironment.getMachineGroups().stream().forEach(newEnvMachineGroup -> {
			newEnvMachineGroups.put(newEnvMachineGroup.getMachineGroupId(), newEnvMachineGroup);
			final Set<Machine> addMachines = new HashSet<Machine>();
			newEnvMachineGroup.getMachines().stream().forEach(machine -> {
				addMachines.add(allMachines.get(machine.getMachineId()));
			});
			newEnvMachineGroup.setMachines(addMachines);
		});

		// Group replacements are collected and applied after the stream, for the same reason as in
		// mapTool.
		project.getComponents().stream().forEach(component -> {
			final List<MachineGroup> addMachineGroups = new ArrayList<MachineGroup>();
			final List<MachineGroup> removeMachineGroups = new ArrayList<MachineGroup>();
			component.getMachineGroups().stream().forEach(machineGroup -> {
				if (newEnvMachineGroups.containsKey(machineGroup.getMachineGroupId())) {
					removeMachineGroups.add(machineGroup);
					addMachineGroups.add(
							newEnvMachineGroups.get(machineGroup.getMachineGroupId()));
					// The component is also added to the new group's component set, so the link
					// holds from both sides.
					newEnvMachineGroups.get(machineGroup.getMachineGroupId()).getComponents().add(component);
				}
			});
			component.getMachineGroups().removeAll(removeMachineGroups);
			component.getMachineGroups().addAll(addMachineGroups);

		});

		project.getTools().stream().forEach(tool -> {
			final List<MachineGroup> addMachineGroups = new ArrayList<MachineGroup>();
			final List<MachineGroup> removeMachineGroups = new ArrayList<MachineGroup>();
			tool.getMachineGroups().stream().forEach(machineGroup -> {
				if (newEnvMachineGroups.containsKey(machineGroup.getMachineGroupId())) {
					removeMachineGroups.add(machineGroup);
					addMachineGroups.add(
							newEnvMachineGroups.get(machineGroup.getMachineGroupId()));
					// The tool is added to the new group's tool set here, as the component loop above
					// does for components.
					newEnvMachineGroups.get(machineGroup.getMachineGroupId()).getTools().add(tool);
				}
			});
			tool.getMachineGroups().removeAll(removeMachineGroups);
			tool.getMachineGroups().addAll(addMachineGroups);
		});

		return newEnvironment;
	}

	/**
	 * Finds the existing component with the same id, returning null when there is none and the
	 * first match when there are several, then delegates.
	 */
	public Component mapUpdatedComponent(final Component newComponent, final Project project) {
		final List<Component> oldEnvironment = new ArrayList<Component>();
		project.getComponents().stream().forEach(component -> {
			if (component.getComponentId() == newComponent.getComponentId()) {
				oldEnvironment.add(component);
			}
		});
		if (oldEnvironment.size() == 0) {
			return null;
		} else {
			return this.mapUpdatedComponent(oldEnvironment.get(0), newComponent, project);
		}

	}

	/**
	 * After mapping and swapping the component, each workflow whose component id equals the new
	 * one is pointed at the new instance.
	 */
	public Component mapUpdatedComponent(final Component oldComponent, Component newComponent,
			final Project project) {
		newComponent = this.mapComponent(newComponent, project);
		project.getComponents().remove(oldComponent);
		project.getComponents().add(newComponent);
		final Component finalNewComponent = newComponent;
		project.getWorkFlows().stream().forEach(workflow -> {
			// For example, with new component id 5, every workflow whose current component reports
			// id 5 is repointed, whatever instance it held before.
			if (workflow.getComponent().getComponentId() == finalNewComponent.getComponentId()) {
				workflow.setComponent(finalNewComponent);

			}
		});

		return newComponent;
	}

	/**
	 * Finds the existing tool with the same id, returning null when there is none and the first
	 * match when there are several, then delegates.
	 */
	public Tool mapUpdatedTool(final Tool newTool, final Project project) {
		final List<Tool> oldTool = new ArrayList<Tool>();
		project.getTools().stream().forEach(tool -> {
			if (tool.getToolId() == newTool.getToolId()) {
				oldTool.add(tool);
			}
		});
		if (oldTool.size() == 0) {
			return null;
		} else {
			return this.mapUpdatedTool(oldTool.get(0), newTool, project);
		}

	}

	/**
	 * Maps the new tool, which also re-adds it to its canonical machine groups, swaps it into the
	 * project's tool collection, then repoints workflow actions by id.
	 */
	public Tool mapUpdatedTool(final Tool oldTool, Tool newTool, final Project project) {
		newTool = this.mapTool(newTool, project);
		project.getTools().remove(oldTool);
		project.getTools().add(newTool);

		// Only actions of the new tool are indexed, so actions belonging to other tools are never
		// matched here.
		final Map<Integer, Action> toolActions = new HashMap<Integer, Action>();
		newTool.getActions().stream().forEach(action -> {
			toolActions.put(action.getActionId(), action);
		});

		project.getWorkFlows().stream().forEach(workflow -> {
			workflow.getFlowActions().stream().forEach(flowAction -> {
				// Flow actions and, below, trigger flow actions are repointed. Actions whose id is
				// not in the new tool keep their current reference.
				if (toolActions.containsKey(flowAction.getAction().getActionId())) {
					flowAction.setAction(toolActions.get(flowAction.getAction().getActionId()));
				}
			});
			workflow.getTriggerFlowActions().stream().forEach(triggerFlowAction -> {
				if (toolActions.containsKey(triggerFlowAction.getAction().getActionId())) {
					triggerFlowAction.setAction(toolActions.get(triggerFlowAction.getAction().getActionId()));
				}
			});
		});

		return newTool;
	}

	public void mapUsersList(final Set<User> users, final Set<Project> projects) {
		final Map<Integer, Project> projectMap = new HashMap<Integer, Project>();
		projects.stream().forEach(project -> {
			projectMap.put(project.getProjectId(), project);
		});

		users.stream().forEach(user -> {
		});
	}
}
