/*
 * Bean for one component version. The three-argument constructor sets version text, description
 * and owning component, leaving versionId at 0 until a setter assigns it. Only id, version and
 * description carry @Expose; the component link does not, so a Gson writing exposed fields only
 * omits it.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A version of a component: its name (the version number) and a description.
 */
public class Version implements Serializable {

    @Expose
    private int versionId;
    /**
     * Text, not a number, so sorting by this field compares strings: "1.10" comes before "1.9"
     * because '1' is less than '9'.
     */
    @Expose
    private String version;
    @Expose
    private String description;
    private Component component;

    public Version() {
    }

    public Version(String version, String description, Component component) {
        this.version = version;
        this.description = description;
        this.component = component;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }
}
