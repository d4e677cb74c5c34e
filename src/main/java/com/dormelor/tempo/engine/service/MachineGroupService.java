/*
 * Client for the /machineGroup endpoint that deletes a machine group by id, reached through one
 * lazily created instance. Any exception inside the call is rethrown as TempoEngineException
 * carrying this class name.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;

public class MachineGroupService {

    TempoWorkstationService tempoWorkstationService;
    WebResource service;
    String path = "/machineGroup";
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static MachineGroupService instance = null;

    private MachineGroupService() {
        this.tempoWorkstationService = new TempoWorkstationService();
    }

    public static MachineGroupService getInstance() {
        if (instance == null) {
            instance = new MachineGroupService();
        }
        return instance;
    }

    public String delete(int machineGroupId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/delete/" + machineGroupId);

            // Returns the server's text reply; an HTTP error status makes Jersey throw, and that
            // is wrapped like any other failure.
            String machineGroupResponse = service.delete(String.class);
            return machineGroupResponse;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

}
