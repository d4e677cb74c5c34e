/*
 * Composite key joining an Environment and an EnvParam for one EnvParamValue.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class EnvParamValueId implements Serializable {

    @Expose
    private Environment environment;

    /**
     * Only environment is exposed, so Gson set to serialize exposed fields writes the environment
     * but not the parameter.
     */
    private EnvParam envParam;

    public EnvParamValueId() {
    }

    public EnvParamValueId(final Environment environment, final EnvParam envParam) {
        this.environment = environment;
        this.envParam = envParam;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(final Environment environment) {
        this.environment = environment;
    }

    public EnvParam getEnvParam() {
        return envParam;
    }

    public void setEnvParam(final EnvParam envParam) {
        this.envParam = envParam;
    }
}
