/*
 * Composite key pairing a version with a version parameter for VersionParamValue. Only the version
 * is exposed to Gson. The parameter stays out, so exposed-only JSON of a VersionParam does not
 * recurse through its values back to itself.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

public class VersionParamValueId implements java.io.Serializable {

    @Expose
    private Version version;
    private VersionParam versionParam;

    public VersionParamValueId() {
    }

    public VersionParamValueId(Version version, VersionParam versionParam) {
        this.version = version;
        this.versionParam = versionParam;
    }

    public Version getVersion() {
        return this.version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public VersionParam getVersionParam() {
        return this.versionParam;
    }

    public void setVersionParam(VersionParam versionParam) {
        this.versionParam = versionParam;
    }

}
