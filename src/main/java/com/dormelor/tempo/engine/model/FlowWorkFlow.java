/*
 * Describes one workflow node placed on a cascaded workflow canvas. It holds the node's drawn
 * position and size, the WorkFlow, Environment and Version it runs, its skip and trigger flags as
 * strings, and its per-node parameter overrides. The first full constructor hands out a new node
 * id from the parent's counter. The second builds a detached copy from an existing id.
 * executeStatus and flowWorkFlowExecuteLog carry deployment-time state and are not exposed to
 * Gson.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FlowWorkFlow implements java.io.Serializable {

	/**
	 * CASCADED_WORKFLOW_STATUS_NODE marks a node whose result is a status node rather than a run;
	 * NONE is the state before any run.
	 */
	public enum EXECUTE_STATUS {SUCCESS, FAIL, NONE, SKIP, FORCE_STOP, CASCADED_WORKFLOW_STATUS_NODE, WARNING};
	@Expose
	private FlowWorkFlowId flowWorkFlowId;
	@Expose
	private String name;
	/**
	 * Not exposed, so exposed-only JSON does not carry the parent back to the client.
	 */
	private CascadedWorkFlow cascadedWorkFlow;
	@Expose
	private double locationX;
	@Expose
	private double locationY;
	@Expose
	private String skipped;
	@Expose
	private double width;
	@Expose
	private double height;
	@Expose
	private WorkFlow workFlow;
	@Expose
	private Environment environment;
	@Expose
	private String toolType;
	@Expose
	private Version version;
	@Expose
	private String triggered;
	/**
	 * Starts empty rather than null; the copying constructor replaces it with the caller's set.
	 */
	@Expose
	private Set<FlowWorkFlowProperty> flowWorkFlowProperties = new HashSet<>(0);
	//Special properties for de-ploy.
	private FlowWorkFlowExecuteLog flowWorkFlowExecuteLog;
	/**
	 * Defaults to NONE, so a node that is never run still reports a defined state.
	 */
	private EXECUTE_STATUS executeStatus = EXECUTE_STATUS.NONE;
	
	public FlowWorkFlow() {
	}

	/**
	 * Takes the next id from the parent and writes it back before building the key. For example,
	 * with a stored max of 4 this node gets id 5 and the max becomes 5. Each call therefore
	 * advances the counter, even if the node is later discarded. A null cascadedWorkFlow throws
	 * NullPointerException at the first line.
	 */
	public FlowWorkFlow(String name, CascadedWorkFlow cascadedWorkFlow, double locationX, double locationY, String skipped, double width, double height, WorkFlow workFlow, Environment environment, String toolType, Version version) {
		int workflowId = cascadedWorkFlow.getMaxFlowWorkFlowId() + 1;
		cascadedWorkFlow.setMaxFlowWorkFlowId(workflowId);
		this.flowWorkFlowId = new FlowWorkFlowId(workflowId, cascadedWorkFlow);
		this.name = name;
		this.cascadedWorkFlow = cascadedWorkFlow;
		this.locationX = locationX;
		this.locationY = locationY;
		this.skipped = skipped;
		this.width = width;
		this.height = height;
		this.workFlow = workFlow;
		this.environment = environment;
		this.toolType = toolType;
		this.version = version;
	}

	/**
	 * Keeps the given id and does not set cascadedWorkFlow or touch any counter.
	 */
	public FlowWorkFlow(FlowWorkFlowId flowWorkFlowId, String name, double locationX, double locationY, String skipped, double width, double height, WorkFlow workFlow, String toolType, Version version, Environment environment, Set<FlowWorkFlowProperty> flowWorkFlowProperties) {
		this.flowWorkFlowId = flowWorkFlowId;
		this.name = name;
		this.locationX = locationX;
		this.locationY = locationY;
		this.skipped = skipped;
		this.width = width;
		this.height = height;
		// Builds a new WorkFlow from only its id, name, description and component, so the copy
		// does not share the caller's instance. A null workFlow throws NullPointerException here.
		this.workFlow = new WorkFlow(workFlow.getWorkFlowId(), workFlow.getName(), workFlow.getDescription(), workFlow.getComponent());
		this.toolType = toolType;
		this.version = version;
		// Rebuilds the Environment from its id, name, archived flag and color code in the same
		// way; a null environment throws here.
		this.environment = new Environment(environment.getEnvironmentId(), environment.getName(), environment.getArchived(), environment.getColorCode());
		// The property set is shared by reference, not copied.
		this.flowWorkFlowProperties = flowWorkFlowProperties;
	}

	public FlowWorkFlowId getFlowWorkFlowId() {
		return this.flowWorkFlowId;
	}
	
	public void setFlowWorkFlowId(FlowWorkFlowId flowWorkFlowId) {
		this.flowWorkFlowId = flowWorkFlowId;
	}
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public CascadedWorkFlow getCascadedWorkFlow() {
		return this.cascadedWorkFlow;
	}
	
	public void setCascadedWorkFlow(CascadedWorkFlow cascadedWorkFlow) {
		this.cascadedWorkFlow = cascadedWorkFlow;
	}
	public double getLocationX() {
		return this.locationX;
	}
	
	public void setLocationX(double locationX) {
		this.locationX = locationX;
	}
	public double getLocationY() {
		return this.locationY;
	}
	
	public void setLocationY(double locationY) {
		this.locationY = locationY;
	}
	public String getSkipped() {
		return this.skipped;
	}
	
	public void setSkipped(String skipped) {
		this.skipped = skipped;
	}
	public double getWidth() {
		return this.width;
	}
	
	public void setWidth(double width) {
		this.width = width;
	}
	public double getHeight() {
		return this.height;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}

	public WorkFlow getWorkFlow() {
		return this.workFlow;
	}
	
	public void setWorkFlow(WorkFlow workFlow) {
		this.workFlow = workFlow;
	}

	public Set<FlowWorkFlowProperty> getFlowWorkFlowProperties() {
		return flowWorkFlowProperties;
	}

	public void setFlowWorkFlowProperties(Set<FlowWorkFlowProperty> flowWorkFlowProperties) {
		this.flowWorkFlowProperties = flowWorkFlowProperties;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public String getToolType() {
		return toolType;
	}

	public void setToolType(String toolType) {
		this.toolType = toolType;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}
	
	public String getTriggered() {
		return triggered;
	}

	public void setTriggered(String triggered) {
		this.triggered = triggered;
	}

	public EXECUTE_STATUS getExecuteStatus() {
		return executeStatus;
	}

	public void setExecuteStatus(EXECUTE_STATUS executeStatus) {
		this.executeStatus = executeStatus;
	}

	public FlowWorkFlowExecuteLog getFlowWorkFlowExecuteLog() {
		return flowWorkFlowExecuteLog;
	}

	public void setFlowWorkFlowExecuteLog(FlowWorkFlowExecuteLog flowWorkFlowExecuteLog) {
		this.flowWorkFlowExecuteLog = flowWorkFlowExecuteLog;
	}
}
