/*
 * Records a replacement value for one action property as configured on a particular trigger flow
 * action. The action property and its new value carry @Expose, while the owning trigger flow
 * action does not. JSON built from exposed fields only therefore carries the property and value
 * without the owner.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

public class TriggerFlowActionProperty implements java.io.Serializable {

    @Expose
    private int triggerFlowActionPropertyId;
    /**
     * Owning trigger flow action, reachable in code through the getter but left out of
     * exposed-only JSON.
     */
    private TriggerFlowAction triggerFlowAction;
    @Expose
    private ActionProperty actionProperty;
    @Expose
    private String newValue;

    public TriggerFlowActionProperty() {
    }

    public TriggerFlowActionProperty(int triggerFlowActionPropertyId, TriggerFlowAction triggerFlowAction, ActionProperty actionProperty, String newValue) {
        super();
        this.triggerFlowActionPropertyId = triggerFlowActionPropertyId;
        this.triggerFlowAction = triggerFlowAction;
        this.actionProperty = actionProperty;
        this.newValue = newValue;
    }

    /**
     * Unlike the four-argument form, this leaves the id at the int default of 0, and its argument
     * order differs, with the owner last.
     */
    public TriggerFlowActionProperty(ActionProperty actionProperty, String newValue, TriggerFlowAction triggerFlowAction) {
        super();
        this.actionProperty = actionProperty;
        this.newValue = newValue;
        this.triggerFlowAction = triggerFlowAction;
    }

    public int getTriggerFlowActionPropertyId() {
        return this.triggerFlowActionPropertyId;
    }

    public void setTriggerFlowActionPropertyId(int triggerFlowActionPropertyId) {
        this.triggerFlowActionPropertyId = triggerFlowActionPropertyId;
    }

    public TriggerFlowAction getTriggerFlowAction() {
        return this.triggerFlowAction;
    }

    public void setTriggerFlowAction(TriggerFlowAction triggerFlowAction) {
        this.triggerFlowAction = triggerFlowAction;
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
