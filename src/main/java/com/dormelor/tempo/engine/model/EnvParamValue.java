/*
 * Pairs one string value with an EnvParamValueId that names the environment and parameter it
 * belongs to.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class EnvParamValue implements Serializable {

    @Expose
    private EnvParamValueId envParamValueId;

    @Expose
    private String value;

    /**
     * Leaves both key and value null.
     */
    public EnvParamValue() {
    }

    /**
     * Builds a new EnvParamValueId from environment and envParam for each instance.
     */
    public EnvParamValue(final Project project, final Environment environment, final EnvParam envParam,
            final String value) {
        this.value = value;
        this.envParamValueId = new EnvParamValueId(environment, envParam);
    }

    /**
     * Same key as the four-argument form, but value stays null until setValue.
     */
    public EnvParamValue(final Project project, final Environment environment, final EnvParam envParam) {
        this.envParamValueId = new EnvParamValueId(environment, envParam);
    }

    public EnvParamValueId getEnvParamValueId() {
        return envParamValueId;
    }

    public void setEnvParamValueId(final EnvParamValueId envParamValueId) {
        this.envParamValueId = envParamValueId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
