/*
 * Holds the value of one version parameter for one version, identified by a composite key of
 * version and parameter that both constructors build.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

public class VersionParamValue implements java.io.Serializable {

    @Expose
    private VersionParamValueId versionParamValueId;
    @Expose
    private String value;

    public VersionParamValue() {
    }

    /**
     * Creates a new VersionParamValueId from version and versionParam on each call, so two values
     * built from the same pair hold separate key objects.
     */
    public VersionParamValue(Component component, Version version, VersionParam versionParam, String value) {
        this.value = value;
        this.versionParamValueId = new VersionParamValueId(version, versionParam);
    }

    /**
     * Builds the key the same way but leaves value null.
     */
    public VersionParamValue(Component component, Version version, VersionParam versionParam) {
        this.versionParamValueId = new VersionParamValueId(version, versionParam);
    }

    public VersionParamValueId getVersionParamValueId() {
        return this.versionParamValueId;
    }

    public void setVersionParamValueId(VersionParamValueId versionParamValueId) {
        this.versionParamValueId = versionParamValueId;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
