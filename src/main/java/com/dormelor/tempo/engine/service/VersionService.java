/*
 * Sends version requests to the "/version" endpoint through one lazily created instance. insert
 * posts a version as JSON under its component's id, and getVersionName fetches one version by id
 * and returns only its name string. Any failure in either call is rethrown as
 * TempoEngineException.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Version;

import javax.ws.rs.core.MediaType;

public class VersionService {

    TempoWorkstationService tempoWorkstationService;
    WebResource service;
    String path;
    Gson gson;
    private static VersionService instance = null;

    private VersionService() {
        this.path = "/version";
        this.gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        tempoWorkstationService = new TempoWorkstationService();
    }

    public static VersionService getInstance() {
        if (instance == null) {
            instance = new VersionService();
        }
        return instance;
    }

    public Version insert(Version version) throws TempoEngineException {
        try {
            // The component id in the path means the version must have a component set; otherwise
            // this throws and is rethrown as TempoEngineException.
            service = tempoWorkstationService.getWebResource(path).path("/add/" + version.getComponent().getComponentId());

            Version versionResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).post(Version.class, gson.toJson(version));
            // Only the generated id is copied from the reply; the caller's object is returned,
            // with its other fields unchanged.
            version.setVersionId(versionResponse.getVersionId());

            return version;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }

    public String getVersionName(int versionId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/get/" +versionId);

            Version versionResponse = service.accept(MediaType.APPLICATION_JSON).get(Version.class);
            return versionResponse.getVersion();

        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }


}
