package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.MachineParam;
import com.dormelor.tempo.engine.model.Project;

import java.util.Set;

import javax.ws.rs.core.MediaType;

/**
 *
 * This class is used to access the machine param service.
 *
 */
public class MachineParamService {

    TempoWorkstationService tempoWorkstationService;
    WebResource service;
    String path = "/machineParam";
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static MachineParamService instance = null;

    /**
     * The constructor is public, so instances can exist outside getInstance, and each one creates
     * its own TempoWorkstationService.
     */
    public MachineParamService() {
        this.tempoWorkstationService = new TempoWorkstationService();
    }

    /**
     *
     * @return MachineParamService : MachineParamService instance.
     */
    public static MachineParamService getInstance() {
        if (instance == null) {
            instance = new MachineParamService();
        }
        return instance;
    }

    /**
     *
     * Updates the machine params of given project object through the
     * machine params entity service and gives the updated params.
     *
     * @param machineParams : Set of machine param object.
     * @param project : bounded project.
     * @return Set of MachineParam object.
     * @throws TempoEngineException
     */
    public Set<MachineParam> updateMachineParams(Set<MachineParam> machineParams, Project project) throws TempoEngineException {
        try {
            // The whole set goes in one PUT keyed by project id. The set the server returns, not
            // the input, is passed to the mapping service with the project.
            service = tempoWorkstationService.getWebResource(path).path("/updateMachineParams/" + project.getProjectId());

            Set<MachineParam> projectResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).put(new GenericType<Set<MachineParam>>() {
            }, gson.toJson(machineParams));
            return ObjectReferenceMappingService.getInstance().updateMachineParams(project, projectResponse);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }
}
