/*
 * Plain bean for one tool action, filled through its no-argument constructor and setters. Id, name
 * and properties carry @Expose, so a Gson built to write exposed fields only sends them and leaves
 * the Tool link out.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * An action of a project tool, with its properties.
 */
public class Action implements Serializable {

    @Expose
    private int actionId;
    @Expose
    private String name;
    @Expose
    private Set<ActionProperty> actionProperties = new HashSet<>();
    private Tool tool;

    public Action() {
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<ActionProperty> getActionProperties() {
        return actionProperties;
    }

    public void setActionProperties(Set<ActionProperty> actionProperties) {
        this.actionProperties = actionProperties;
    }

    public Tool getTool() {
        return tool;
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }
}
