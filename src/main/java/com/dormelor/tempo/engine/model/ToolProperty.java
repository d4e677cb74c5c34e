/*
 * Bean for one property of a project tool, with the same fields as ActionProperty but owned by a
 * Tool. Name, value, type and description are strings with @Expose; the Tool link has none, so a
 * Gson that writes exposed fields only omits it.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A named, typed property of a project tool.
 */
public class ToolProperty implements Serializable {

    @Expose
    private int toolPropertyId;
    @Expose
    private String name;
    @Expose
    private String value;
    /**
     * Stored as given text; nothing here checks the value against it, so the value can hold any
     * string whatever the type says.
     */
    @Expose
    private String type;
    @Expose
    private String description;
    private Tool tool;

    public ToolProperty() {
    }

    public int getToolPropertyId() {
        return toolPropertyId;
    }

    public void setToolPropertyId(int toolPropertyId) {
        this.toolPropertyId = toolPropertyId;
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

    public Tool getTool() {
        return tool;
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }
}
