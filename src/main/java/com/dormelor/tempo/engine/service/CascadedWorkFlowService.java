/*
 * Manages cascaded workflows through the workstation's /cascadedWorkFlow REST resource: create,
 * update, fetch one or all of a project, delete, and lock or unlock for a user. Insert and the
 * project listing set each result's Permission from the project's permission rule, which is parsed
 * as a JSON map from workflow ID to Permission. Update copies the permission from the object it
 * sent. Reads and writes then pass their results with the project to
 * ObjectReferenceMappingService, while lock, unlock and delete return the server's text reply. Any
 * exception, HTTP error statuses included, is rethrown as a TempoEngineException naming this
 * class.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Permission;
import com.dormelor.tempo.engine.model.Project;

import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MediaType;

public class CascadedWorkFlowService {
	TempoWorkstationService tempoWorkstationService;
	WebResource service;
	String path = "/cascadedWorkFlow";
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
			.setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create();

	private static CascadedWorkFlowService instance = null;

	private CascadedWorkFlowService() {
		tempoWorkstationService = new TempoWorkstationService();
	}

	public static CascadedWorkFlowService getInstance() {
		if (instance == null) {
			instance = new CascadedWorkFlowService();
		}
		return instance;
	}

	public CascadedWorkFlow insert(CascadedWorkFlow cascadedWorkFlow) throws TempoEngineException {
		try {
			// The new workflow is posted under its project's ID, so the project must be set. A
			// null project ends in a NullPointerException, which is wrapped like any other
			// failure.
			service = tempoWorkstationService.getWebResource(path)
					.path("/add/" + cascadedWorkFlow.getProject().getProjectId());

			CascadedWorkFlow cascadedWorkFlowResponse = service.type(MediaType.APPLICATION_JSON)
					.post(CascadedWorkFlow.class, gson.toJson(cascadedWorkFlow));

			// A plain Gson is used here, so the Expose filter does not apply when reading the
			// permission rule.
			Map<Integer, Permission> cascadedWorkflowPermissionMap = new Gson().fromJson(
					cascadedWorkFlow.getProject().getPermissionRule().getCascadedWorkFlow(),
					new TypeToken<Map<Integer, Permission>>() {
					}.getType());

			// A new workflow takes the permission stored under key 0. If the rule has no such key,
			// the permission is set to null.
			cascadedWorkFlowResponse.setPermission(cascadedWorkflowPermissionMap.get(0));

			return ObjectReferenceMappingService.getInstance().mapCascadedWorkFlow(cascadedWorkFlowResponse,
					cascadedWorkFlow.getProject());
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public CascadedWorkFlow update(CascadedWorkFlow cascadedWorkFlow) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/update");
			CascadedWorkFlow cascadedWorkFlowResponse = service.type(MediaType.APPLICATION_JSON)
					.put(CascadedWorkFlow.class, gson.toJson(cascadedWorkFlow));
			// The response's permission is replaced with the one already on the submitted
			// workflow; the project's rule is not read again here.
			cascadedWorkFlowResponse.setPermission(cascadedWorkFlow.getPermission());
			return ObjectReferenceMappingService.getInstance().mapCascadedWorkFlow(cascadedWorkFlowResponse,
					cascadedWorkFlow.getProject());
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	/**
	 * Unlike the project listing, this sets no permission from the project's rule. The workflow
	 * comes back as the server and the mapping service leave it.
	 */
	public CascadedWorkFlow get(int cascadedWorkFlowId, Project project) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/get/" + cascadedWorkFlowId);
			CascadedWorkFlow cascadedWorkFlowResponse = service.accept(MediaType.APPLICATION_JSON)
					.get(CascadedWorkFlow.class);
			return ObjectReferenceMappingService.getInstance().mapCascadedWorkFlow(cascadedWorkFlowResponse, project);
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public Set<CascadedWorkFlow> getAllByProject(Project project) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path)
					.path("/getAllByProject/" + project.getProjectId());
			Set<CascadedWorkFlow> cascadedWorkFlowResponse = service.accept(MediaType.APPLICATION_JSON)
					.get(new GenericType<Set<CascadedWorkFlow>>() {
					});

			// If the project's rule string is null, Gson returns null and the containsKey call
			// below throws. That surfaces as a TempoEngineException.
			Map<Integer, Permission> cascadedWorkflowPermissionMap = new Gson().fromJson(
					project.getPermissionRule().getCascadedWorkFlow(),
					new TypeToken<Map<Integer, Permission>>() {
					}.getType());

			// Key 0 acts as a wildcard. With rule {0: A, 5: B}, every workflow gets A and the
			// entry for 5 is ignored. With {5: B}, only workflow 5 gets B and the others keep the
			// permission they were deserialized with.
			if (cascadedWorkflowPermissionMap.containsKey(0)) {
				cascadedWorkFlowResponse.stream().forEach(cascadedWorkFlow -> {
					cascadedWorkFlow.setPermission(cascadedWorkflowPermissionMap.get(0));
				});
			} else {
				cascadedWorkFlowResponse.stream().forEach(cascadedWorkFlow -> {
					if (cascadedWorkflowPermissionMap.containsKey(cascadedWorkFlow.getCascadedWorkFlowId())) {
						cascadedWorkFlow.setPermission(
								cascadedWorkflowPermissionMap.get(cascadedWorkFlow.getCascadedWorkFlowId()));
					}
				});
			}

			// Each workflow is passed with the project to the mapping service. The set returned is
			// the same set deserialized from the response.
			cascadedWorkFlowResponse.stream().forEach(cascadedWorkFlow -> {
				cascadedWorkFlow = ObjectReferenceMappingService.getInstance().mapCascadedWorkFlow(cascadedWorkFlow,
						project);
			});

			return cascadedWorkFlowResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public String delete(int cascadedWorkFlowId) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/delete/" + cascadedWorkFlowId);
			String workFlowResponse = service.delete(String.class);
			return workFlowResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public String lock(int cascadedWorkFlowId, int userId) throws TempoEngineException {
		try {
			// Lock is a GET with both IDs in the path: workflow 12 and user 3 give /lock/12/3, and
			// the server's text reply is returned as is.
			service = tempoWorkstationService.getWebResource(path).path("/lock/" + cascadedWorkFlowId + "/" + userId);
			String workFlowResponse = service.get(String.class);
			return workFlowResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public String unlock(int cascadedWorkFlowId, int userId) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/unlock/" + cascadedWorkFlowId + "/" + userId);
			String workFlowResponse = service.get(String.class);
			return workFlowResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}
	
	public String forceUnlock(int cascadedWorkFlowId) throws TempoEngineException{
		try {
			// Uses the same /unlock route as unlock but with no user segment, so the request names
			// only the workflow.
			service = tempoWorkstationService.getWebResource(path).path("/unlock/" + cascadedWorkFlowId);
			String workFlowResponse = service.get(String.class);
			return workFlowResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}
}
