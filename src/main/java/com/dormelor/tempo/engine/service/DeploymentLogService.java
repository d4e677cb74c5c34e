/*
 * Wraps the deployment-log endpoints of the workstation REST service. Each method builds a
 * resource under /deploymentLog from TempoWorkstationService and sends or fetches JSON through the
 * Jersey client. It then hands the result to ObjectReferenceMappingService together with the
 * owning work flow. Any exception inside a call is rethrown as TempoEngineException carrying this
 * class name, whether it comes from an HTTP error, a null argument or the mapping. The private
 * constructor means callers reach the one lazily created instance through getInstance.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.WorkFlow;

import java.util.Set;

import javax.ws.rs.core.MediaType;

public class DeploymentLogService {

    TempoWorkstationService tempoWorkstationService;
    /**
     * Every request method reassigns this to the resource it builds, so it only reflects the most
     * recent call.
     */
    WebResource service;
    String path = "/deploymentLog";
    /**
     * Serializes only fields marked with Gson's Expose annotation and writes dates as
     * year-month-day, a literal T, then hour:minute:second, so request bodies carry just that
     * subset.
     */
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static DeploymentLogService instance = null;

    private DeploymentLogService() {
        this.tempoWorkstationService = new TempoWorkstationService();
    }

    public static DeploymentLogService getInstance() {
        if (instance == null) {
            instance = new DeploymentLogService();
        }
        return instance;
    }

    public Set<DeploymentLog> getByWorkFlow(WorkFlow workFlow) throws TempoEngineException {
        try {
            // The path is /deploymentLog/getByWorkFlowId/ followed by the work flow id; a null
            // workFlow throws a NullPointerException here, which the catch wraps.
            service = tempoWorkstationService.getWebResource(path).path("/getByWorkFlowId/" + workFlow.getWorkFlowId());

            Set<DeploymentLog> deploymentLogResponse = service.accept("application/json").get(new GenericType<Set<DeploymentLog>>() {
            });
            // Each deserialized log is passed to mapDeploymentLog with the work flow; the set
            // returned is the one Jersey built from the response.
            deploymentLogResponse.stream().forEach((deploymentLog) -> {
                deploymentLog = ObjectReferenceMappingService.getInstance().mapDeploymentLog(deploymentLog, workFlow);
            });
            return deploymentLogResponse;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public DeploymentLog getByDeploymentLog(DeploymentLog deploymentLog, WorkFlow workFlow) throws TempoEngineException {
        try {
            // The log is fetched by its own id; the work flow argument is used only for the
            // mapping step.
            service = tempoWorkstationService.getWebResource(path).path("/getByDeploymentLogID/" + deploymentLog.getDeploymentLogID());

            DeploymentLog deploymentLogResponse = service.accept("application/json").get(DeploymentLog.class);
            return ObjectReferenceMappingService.getInstance().mapDeploymentLog(deploymentLogResponse, workFlow);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public DeploymentLog insert(DeploymentLog deploymentLog, WorkFlow workFlow) throws TempoEngineException {
        try {
            // The new log is posted under the work flow id in the path, with the body written by
            // the Expose-only Gson.
            service = tempoWorkstationService.getWebResource(path).path("/add/" + workFlow.getWorkFlowId());

            DeploymentLog deploymentLogResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).post(DeploymentLog.class, gson.toJson(deploymentLog));
            return ObjectReferenceMappingService.getInstance().mapDeploymentLog(deploymentLogResponse, workFlow);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public DeploymentLog update(DeploymentLog deploymentLog, WorkFlow workFlow) throws TempoEngineException {
        try {
            // No id goes in the path, so the log is identified only by what the serialized body
            // carries.
            service = tempoWorkstationService.getWebResource(path).path("/update");

            DeploymentLog deploymentLogResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).put(DeploymentLog.class, gson.toJson(deploymentLog));
            return ObjectReferenceMappingService.getInstance().mapDeploymentLog(deploymentLogResponse, workFlow);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public String delete(int deploymentLogID) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/delete/" + deploymentLogID);

            // Returns the server's reply as plain text with no mapping applied.
            String deploymentLogResponse = service.delete(String.class);
            return deploymentLogResponse;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

}
