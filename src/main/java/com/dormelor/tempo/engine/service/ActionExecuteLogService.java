/*
 * Sends action execute log records to the workstation's REST resource and brings them back as
 * mapped objects. Each method builds a request under /actionExecuteLog from the
 * TempoWorkstationService, exchanges JSON with it, then passes the response and its parent flow
 * log to ObjectReferenceMappingService before returning the result. Any failure, including an HTTP
 * error status raised by Jersey, is rethrown as a TempoEngineException naming this class.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.ActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;

import javax.ws.rs.core.MediaType;

public class ActionExecuteLogService {
	TempoWorkstationService tempoWorkstationService;
	/**
	 * Holds the resource of the latest request. Each method reassigns it before sending, so no
	 * value carries over between calls.
	 */
	WebResource service;
	String path = "/actionExecuteLog";
	/**
	 * Only fields marked with Gson's Expose annotation go into request bodies. Dates are written
	 * as year-month-day, a literal T, then 24-hour time to the second.
	 */
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
			.setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create();

	private static ActionExecuteLogService instance = null;

	private ActionExecuteLogService() {
		tempoWorkstationService = new TempoWorkstationService();
	}

	/**
	 * Created on the first call and returned unchanged on every later call.
	 */
	public static ActionExecuteLogService getInstance() {
		if (instance == null) {
			instance = new ActionExecuteLogService();
		}
		return instance;
	}

	public ActionExecuteLog get(FlowActionExecuteLog flowActionExecuteLog) throws TempoEngineException {
		try {
			// For a flow log ID of 42, this targets /get/42 under the action log resource.
			service = tempoWorkstationService.getWebResource(path)
					.path("/get/" + flowActionExecuteLog.getFlowActionExecuteLogID());
			ActionExecuteLog actionExecuteLogResponse = service.accept(MediaType.APPLICATION_JSON)
					.get(ActionExecuteLog.class);
			return ObjectReferenceMappingService.getInstance().mapActionExecuteLog(actionExecuteLogResponse,
					flowActionExecuteLog);
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public ActionExecuteLog insert(ActionExecuteLog actionExecuteLog, FlowActionExecuteLog flowActionExecuteLog)
			throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path)
					.path("/add/" + flowActionExecuteLog.getFlowActionExecuteLogID());
			ActionExecuteLog actionExecuteLogResponse = service.type(MediaType.APPLICATION_JSON)
					.accept(MediaType.APPLICATION_JSON).post(ActionExecuteLog.class, gson.toJson(actionExecuteLog));
			return ObjectReferenceMappingService.getInstance().mapActionExecuteLog(actionExecuteLogResponse,
					flowActionExecuteLog);
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public ActionExecuteLog update(ActionExecuteLog actionExecuteLog, FlowActionExecuteLog flowActionExecuteLog)
			throws TempoEngineException {
		try {
			// Unlike insert, no ID goes in the path here; the record is sent only as the JSON
			// body.
			service = tempoWorkstationService.getWebResource(path).path("/update");
			ActionExecuteLog actionExecuteLogResponse = service.type(MediaType.APPLICATION_JSON)
					.accept(MediaType.APPLICATION_JSON).put(ActionExecuteLog.class, gson.toJson(actionExecuteLog));
			return ObjectReferenceMappingService.getInstance().mapActionExecuteLog(actionExecuteLogResponse,
					flowActionExecuteLog);
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

}
