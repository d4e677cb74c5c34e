/*
 * Client for the /flowWorkFlowExecuteLog endpoints, fetching, adding and updating execution log
 * entries of a flow work flow within a cascaded deployment log. Each result is passed to
 * ObjectReferenceMappingService with that cascaded log. Requests are built from
 * TempoWorkstationService and bodies use an Expose-only Gson with a fixed date pattern. Any
 * exception inside a call is rethrown as TempoEngineException with this class name, and
 * getInstance lazily creates the single instance.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog;

import java.util.Set;

import javax.ws.rs.core.MediaType;

public class FlowWorkFlowExecuteLogService {

    TempoWorkstationService tempoWorkstationService;
    WebResource service;
    String path = "/flowWorkFlowExecuteLog";
    /**
     * Writes only Expose-annotated fields, so fields without that annotation never reach the
     * server.
     */
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static FlowWorkFlowExecuteLogService instance = null;

    private FlowWorkFlowExecuteLogService() {
        this.tempoWorkstationService = new TempoWorkstationService();
    }

    public static FlowWorkFlowExecuteLogService getInstance() {
        if (instance == null) {
            instance = new FlowWorkFlowExecuteLogService();
        }
        return instance;
    }

    public Set<FlowWorkFlowExecuteLog> get(FlowWorkFlow flowWorkFlow, CascadedDeploymentLog cascadedDeploymentLog) throws TempoEngineException {
        try {
            // The path joins three ids: the id inside the flow work flow's key object, the
            // cascaded work flow id read from the cascaded log, and the cascaded log id. A
            // cascaded log without its cascaded work flow fails here and the failure is wrapped.
            service = tempoWorkstationService.getWebResource(path).path("/get/" + flowWorkFlow.getFlowWorkFlowId().getId() + "/" + cascadedDeploymentLog.getCascadedWorkFlow().getCascadedWorkFlowId() + "/" + cascadedDeploymentLog.getCascadedDeploymentLogId());

            Set<FlowWorkFlowExecuteLog> flowWorkFlowExecuteLogResponse = service.accept("application/json").get(new GenericType<Set<FlowWorkFlowExecuteLog>>() {
            });
            // Every entry is run through mapFlowWorkFlowExecuteLog with the cascaded log; the
            // returned set is the one deserialized from the response.
            flowWorkFlowExecuteLogResponse.stream().forEach((flowWorkFlowExecuteLog) -> {
                flowWorkFlowExecuteLog = ObjectReferenceMappingService.getInstance().mapFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog, cascadedDeploymentLog);
            });
            return flowWorkFlowExecuteLogResponse;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public FlowWorkFlowExecuteLog insert(FlowWorkFlowExecuteLog flowWorkFlowExecuteLog, CascadedDeploymentLog cascadedDeploymentLog) throws TempoEngineException {
        try {
            // Entries are posted under the cascaded log id alone, so the flow work flow is known
            // only from the serialized body.
            service = tempoWorkstationService.getWebResource(path).path("/add/" + cascadedDeploymentLog.getCascadedDeploymentLogId());

            FlowWorkFlowExecuteLog flowWorkFlowExecuteLogResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).post(FlowWorkFlowExecuteLog.class, gson.toJson(flowWorkFlowExecuteLog));
            return ObjectReferenceMappingService.getInstance().mapFlowWorkFlowExecuteLog(flowWorkFlowExecuteLogResponse, cascadedDeploymentLog);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public FlowWorkFlowExecuteLog update(FlowWorkFlowExecuteLog flowWorkFlowExecuteLog, CascadedDeploymentLog cascadedDeploymentLog) throws TempoEngineException {
        try {
            // The update path carries no id; the body alone identifies the entry, and the reply is
            // mapped against the cascaded log.
            service = tempoWorkstationService.getWebResource(path).path("/update");

            FlowWorkFlowExecuteLog flowWorkFlowExecuteLogResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).put(FlowWorkFlowExecuteLog.class, gson.toJson(flowWorkFlowExecuteLog));
            return ObjectReferenceMappingService.getInstance().mapFlowWorkFlowExecuteLog(flowWorkFlowExecuteLogResponse, cascadedDeploymentLog);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

}
