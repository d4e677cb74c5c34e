/*
 * Models a named environment parameter of a project whose per-environment values are held as
 * EnvParamValue entries in a set that starts empty.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class EnvParam implements Serializable {

    @Expose
    private int envParamId;

    @Expose
    private String name;

    @Expose
    private Set<EnvParamValue> envParamValues = new HashSet<EnvParamValue>();

    private Project project;

    /**
     * Leaves name null and envParamId at 0.
     */
    public EnvParam() {
    }

    public EnvParam(final String name) {
        this.name = name;
    }

    public EnvParam(final String name, final Project project) {
        this.name = name;
        this.project = project;
    }

    public int getEnvParamId() {
        return envParamId;
    }

    public void setEnvParamId(final int envParamId) {
        this.envParamId = envParamId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(final Project project) {
        this.project = project;
    }

    public Set<EnvParamValue> getEnvParamValues() {
        return envParamValues;
    }

    public void setEnvParamValues(final Set<EnvParamValue> envParamValues) {
        this.envParamValues = envParamValues;
    }
}
