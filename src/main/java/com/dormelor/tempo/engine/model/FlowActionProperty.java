/*
 * Binds one ActionProperty to a replacement value string for a specific FlowAction. The owning
 * FlowAction is not marked @Expose, so exposed-only JSON shows the property and its new value
 * without the owner.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FlowActionProperty implements java.io.Serializable {
    @Expose
	private int flowActionPropertyId;
	private FlowAction flowAction;
    @Expose
	private ActionProperty actionProperty;
    @Expose
	private String newValue;
	public FlowActionProperty() {
	}
	/**
	 * The id stays 0 until setFlowActionPropertyId is called.
	 */
	public FlowActionProperty(ActionProperty actionProperty, String newValue, FlowAction flowAction) {
		this.actionProperty = actionProperty;
		this.newValue = newValue;
		this.flowAction = flowAction;
	}
	public int getFlowActionPropertyId() {
		return this.flowActionPropertyId;
	}
	
	public void setFlowActionPropertyId(int flowActionPropertyId) {
		this.flowActionPropertyId = flowActionPropertyId;
	}
	public FlowAction getFlowAction() {
		return this.flowAction;
	}
	
	public void setFlowAction(FlowAction flowAction) {
		this.flowAction = flowAction;
	}
	public ActionProperty getActionProperty() {
		return this.actionProperty;
	}
	
	public void setActionProperty(ActionProperty actionProperty) {
		this.actionProperty = actionProperty;
	}
	public String getNewValue() {
		return this.newValue;
	}
	
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
}
