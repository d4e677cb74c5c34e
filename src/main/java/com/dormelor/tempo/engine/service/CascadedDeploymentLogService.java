/*
 * Reads, creates, updates and deletes cascaded deployment logs through the workstation's
 * /cascadedDeploymentLog REST resource. The lookups, insert and update exchange JSON and pass each
 * returned log, along with its owning cascaded workflow, to ObjectReferenceMappingService. Delete
 * returns the server's text reply unchanged. The singleton keeps one TempoWorkstationService and
 * one Gson for all calls, and every method turns any exception into a TempoEngineException
 * carrying this class name.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;

import java.util.Set;

import javax.ws.rs.core.MediaType;

public class CascadedDeploymentLogService {
	TempoWorkstationService tempoWorkstationService;
	WebResource service;
	String path = "/cascadedDeploymentLog";

	/**
	 * Serializes only Expose-annotated fields. Dates are written as year-month-day, a literal T,
	 * and time to the second.
	 */
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
			.setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create();

	private static CascadedDeploymentLogService instance = null;

	private CascadedDeploymentLogService() {
		tempoWorkstationService = new TempoWorkstationService();
	}

	public static CascadedDeploymentLogService getInstance() {
		if (instance == null) {
			instance = new CascadedDeploymentLogService();
		}
		return instance;
	}

	/**
	 * Fetches every log of one cascaded workflow, selected in the path by that workflow's ID.
	 */
	public Set<CascadedDeploymentLog> getByCascadedWorkFlow(CascadedWorkFlow cascadedWorkFlow)
			throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path)
					.path("/getByCascadedWorkFlowId/" + cascadedWorkFlow.getCascadedWorkFlowId());
			// The anonymous GenericType subclass keeps the Set element type at runtime, so Jersey
			// can read a JSON array into CascadedDeploymentLog objects.
			Set<CascadedDeploymentLog> cascadedDeploymentLogResponse = service.accept(MediaType.APPLICATION_JSON)
					.get(new GenericType<Set<CascadedDeploymentLog>>() {
					});

			// Each log is passed with the workflow to the mapping service. The set handed back is
			// the same set read from the response.
			cascadedDeploymentLogResponse.stream().forEach(cascadedDeploymentLog -> {

				cascadedDeploymentLog = ObjectReferenceMappingService.getInstance()
						.mapCascadedDeploymentLog(cascadedDeploymentLog, cascadedWorkFlow);
			});

			return cascadedDeploymentLogResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	/**
	 * Only the passed log's ID is used to build the request; none of its other fields are sent.
	 */
	public CascadedDeploymentLog getByCascadedDeploymentLog(CascadedDeploymentLog cascadedDeploymentLog,
			CascadedWorkFlow cascadedWorkFlow) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path)
					.path("/getByCascadedDeploymentLogId/" + cascadedDeploymentLog.getCascadedDeploymentLogId());
			CascadedDeploymentLog cascadedDeploymentLogResponse = service.accept(MediaType.APPLICATION_JSON)
					.get(CascadedDeploymentLog.class);
			return ObjectReferenceMappingService.getInstance().mapCascadedDeploymentLog(cascadedDeploymentLogResponse,
					cascadedWorkFlow);
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public CascadedDeploymentLog insert(CascadedDeploymentLog cascadedDeploymentLog, CascadedWorkFlow cascadedWorkFlow)
			throws TempoEngineException {
		try {
			// A new log is posted under its workflow's ID, so workflow 7 gives /add/7. The log
			// itself travels as the JSON body.
			service = tempoWorkstationService.getWebResource(path)
					.path("/add/" + cascadedWorkFlow.getCascadedWorkFlowId());
			CascadedDeploymentLog cascadedDeploymentLogResponse = service.type(MediaType.APPLICATION_JSON)
					.accept(MediaType.APPLICATION_JSON)
					.post(CascadedDeploymentLog.class, gson.toJson(cascadedDeploymentLog));
			return ObjectReferenceMappingService.getInstance().mapCascadedDeploymentLog(cascadedDeploymentLogResponse,
					cascadedWorkFlow);
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public CascadedDeploymentLog update(CascadedDeploymentLog cascadedDeploymentLog, CascadedWorkFlow cascadedWorkFlow)
			throws TempoEngineException {
		try {
			// No ID appears in this path; the log to change is sent only as the JSON body.
			service = tempoWorkstationService.getWebResource(path).path("/update");
			CascadedDeploymentLog cascadedDeploymentLogResponse = service.type(MediaType.APPLICATION_JSON)
					.accept(MediaType.APPLICATION_JSON)
					.put(CascadedDeploymentLog.class, gson.toJson(cascadedDeploymentLog));
			return ObjectReferenceMappingService.getInstance().mapCascadedDeploymentLog(cascadedDeploymentLogResponse,
					cascadedWorkFlow);
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public String delete(int cascadedDeploymentLogId) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/delete/" + cascadedDeploymentLogId);
			// Sends an HTTP DELETE and returns the response body as text without parsing it.
			String deploymentLogResponse = service.delete(String.class);
			return deploymentLogResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}
}
