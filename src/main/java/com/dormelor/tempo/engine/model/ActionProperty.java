/*
 * Bean for one property of a tool action, set through setters after the no-argument constructor.
 * Name, value, type and description are strings with @Expose; the Action link has none, so a Gson
 * that writes exposed fields only omits it and the property does not lead back to its action in
 * JSON.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A named, typed property of a tool action.
 */
public class ActionProperty implements Serializable {

    @Expose
    private int actionPropertyId;
    @Expose
    private String name;
    @Expose
    private String value;
    @Expose
    private String type;
    @Expose
    private String description;
    /**
     * Owner link; set it when adding the property to an action's set, since neither setter updates
     * the other side.
     */
    private Action action;

    public ActionProperty() {
    }

    public int getActionPropertyId() {
        return actionPropertyId;
    }

    public void setActionPropertyId(int actionPropertyId) {
        this.actionPropertyId = actionPropertyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
