/*
 * Names a parameter belonging to a component and holds its values, each keyed by a version
 * together with this parameter. The component link is not exposed, but the values are. Each
 * value's key leaves its versionParam out, so exposed-only JSON does not loop back to this object.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.Set;

public class VersionParam implements java.io.Serializable {

    @Expose
    private int versionParamId;
    @Expose
    private String name;

    @Expose
    private Set<VersionParamValue> versionParamValues = new HashSet<>();
    private Component component;

    public VersionParam() {
    }

    public VersionParam(String name, Component component) {
        this.name = name;
        this.component = component;
    }

    /**
     * Leaves the component null and the id at 0 until their setters are called.
     */
    public VersionParam(String name) {
        this.name = name;
    }

    public int getVersionParamId() {
        return this.versionParamId;
    }

    public void setVersionParamId(int versionParamId) {
        this.versionParamId = versionParamId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<VersionParamValue> getVersionParamValues() {
        return this.versionParamValues;
    }

    public void setVersionParamValues(Set<VersionParamValue> versionParamValues) {
        this.versionParamValues = versionParamValues;
    }

    public Component getComponent() {
        return this.component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

}
