/*
 * Bean for one component parameter. The three-argument constructor fills name, value and owner but
 * leaves compParamId at 0, the int default, until a setter assigns it; only the id, name and value
 * carry @Expose.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Name and value pair owned by one Component.
 */
public class CompParam implements Serializable {
    @Expose
    private int compParamId;
    @Expose
    private String name;
    @Expose
    private String value;
    private Component component;

    public CompParam() {
    }

    public CompParam(String name, String value, Component component) {
        this.name = name;
        this.value = value;
        this.component = component;
    }

    public int getCompParamId() {
        return compParamId;
    }

    public void setCompParamId(int compParamId) {
        this.compParamId = compParamId;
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

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }
}
