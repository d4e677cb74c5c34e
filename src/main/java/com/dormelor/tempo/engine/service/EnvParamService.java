package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.EnvParam;
import com.dormelor.tempo.engine.model.Project;

import java.util.Set;

import javax.ws.rs.core.MediaType;

/**
 *
 * This class is used to access the environment param service.
 *
 */
public class EnvParamService {

    TempoWorkstationService tempoWorkstationService;
    WebResource service;
    String path = "/envParam";
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static EnvParamService instance = null;

    /**
     * The constructor is public, so instances can exist outside getInstance, and each one builds
     * its own TempoWorkstationService.
     */
    public EnvParamService() {
        this.tempoWorkstationService = new TempoWorkstationService();
    }

    /**
     *
     * @return EnvParamService : EnvParamService instance.
     */
    public static EnvParamService getInstance() {
        if (instance == null) {
            instance = new EnvParamService();
        }
        return instance;
    }

    /**
     *
     * Updates the environment params of given project object through the
     * environment params entity service and gives the updated params.
     *
     * @param envParams : Set of environment param object.
     * @param project : bounded project.
     * @return Set of EnvParam object.
     * @throws TempoEngineException
     */
    public Set<EnvParam> updateEnvParams(Set<EnvParam> envParams, Project project) throws TempoEngineException {
        try {
            // The whole set goes in one PUT keyed by project id. The set the server returns, not
            // the input set, is passed to the mapping service with the project.
            service = tempoWorkstationService.getWebResource(path).path("/updateEnvParams/" + project.getProjectId());

            Set<EnvParam> projectResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).put(new GenericType<Set<EnvParam>>() {
            }, gson.toJson(envParams));
            return ObjectReferenceMappingService.getInstance().updateEnvParams(project, projectResponse);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }
}
