/*
 * Client for the /flowActionExecuteLog endpoints, fetching, adding and updating the execution log
 * entries of a flow action within a deployment log. Each result goes through
 * ObjectReferenceMappingService together with that deployment log. Requests are built from
 * TempoWorkstationService, and bodies are serialized with an Expose-only Gson. Any exception
 * inside a call is rethrown as TempoEngineException with this class name, and the single lazily
 * created instance is reached through getInstance.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;

import java.util.Set;

import javax.ws.rs.core.MediaType;

public class FlowActionExecuteLogService {

    TempoWorkstationService tempoWorkstationService;
    /**
     * Each request method overwrites this, so it holds the resource of the latest call.
     */
    WebResource service;
    String path = "/flowActionExecuteLog";
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static FlowActionExecuteLogService instance = null;

    private FlowActionExecuteLogService() {
        this.tempoWorkstationService = new TempoWorkstationService();
    }

    public static FlowActionExecuteLogService getInstance() {
        if (instance == null) {
            instance = new FlowActionExecuteLogService();
        }
        return instance;
    }

    public Set<FlowActionExecuteLog> get(FlowAction flowAction, DeploymentLog deploymentLog) throws TempoEngineException {
        try {
            // Three ids form the path: the id inside the flow action's key object, the work flow
            // id taken from the deployment log, and the deployment log id. The log therefore needs
            // its work flow set, or the call fails with a wrapped exception.
            service = tempoWorkstationService.getWebResource(path).path("/get/" + flowAction.getFlowActionId().getId() + "/" + deploymentLog.getWorkFlow().getWorkFlowId() + "/" + deploymentLog.getDeploymentLogID());

            Set<FlowActionExecuteLog> flowActionExecuteLogResponse = service.accept("application/json").get(new GenericType<Set<FlowActionExecuteLog>>() {
            });
            // Each entry is mapped against the deployment log; the set returned is the
            // deserialized response set.
            flowActionExecuteLogResponse.stream().forEach((flowActionExecuteLog) -> {
                flowActionExecuteLog = ObjectReferenceMappingService.getInstance().mapFlowActionExecuteLog(flowActionExecuteLog, deploymentLog);
            });
            return flowActionExecuteLogResponse;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public FlowActionExecuteLog insert(FlowActionExecuteLog flowActionExecuteLog, DeploymentLog deploymentLog) throws TempoEngineException {
        try {
            // Entries are added under the deployment log id alone, so the flow action is
            // identified only by what the serialized body carries.
            service = tempoWorkstationService.getWebResource(path).path("/add/" + deploymentLog.getDeploymentLogID());

            FlowActionExecuteLog flowActionExecuteLogResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).post(FlowActionExecuteLog.class, gson.toJson(flowActionExecuteLog));
            return ObjectReferenceMappingService.getInstance().mapFlowActionExecuteLog(flowActionExecuteLogResponse, deploymentLog);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public FlowActionExecuteLog update(FlowActionExecuteLog flowActionExecuteLog, DeploymentLog deploymentLog) throws TempoEngineException {
        try {
            // Update sends no id in the path, only the serialized body, and maps the reply against
            // the given deployment log.
            service = tempoWorkstationService.getWebResource(path).path("/update");

            FlowActionExecuteLog flowActionExecuteLogResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).put(FlowActionExecuteLog.class, gson.toJson(flowActionExecuteLog));
            return ObjectReferenceMappingService.getInstance().mapFlowActionExecuteLog(flowActionExecuteLogResponse, deploymentLog);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }
}
