/*
 * Manages components through the workstation's /component REST resource: insert, update, fetch one
 * or all of a project, delete, and lock or unlock for a user. Insert and the project listing set
 * permissions from the project's component permission rule, a JSON map from component ID to
 * Permission in which key 0 covers every component. Update keeps the caller's permission. Results
 * go through ObjectReferenceMappingService.mapUpdatedComponent, and any exception becomes a
 * TempoEngineException naming this class.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Permission;
import com.dormelor.tempo.engine.model.Project;

import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MediaType;

public class ComponentService {
	TempoWorkstationService tempoWorkstationService;
	WebResource service;
	String path = "/component";
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
			.setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create();

	private static ComponentService instance = null;

	private ComponentService() {
		tempoWorkstationService = new TempoWorkstationService();
	}

	public static ComponentService getInstance() {
		if (instance == null) {
			instance = new ComponentService();
		}
		return instance;
	}

	public Component insert(Component component) throws TempoEngineException {
		try {
			// The component's project must be set, since its ID goes in the path. A missing
			// project fails with a NullPointerException that the catch wraps.
			service = tempoWorkstationService.getWebResource(path).path("/add/" + component.getProject().getProjectId());
			Component componentResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
					.post(Component.class, gson.toJson(component));

			// A plain Gson parses the rule, so the Expose filter used for request bodies does not
			// apply here.
			Map<Integer, Permission> componentPermissionMap = new Gson().fromJson(
					component.getProject().getPermissionRule().getComponent(),
					new TypeToken<Map<Integer, Permission>>() {
					}.getType());

			// A new component gets the permission under key 0, or null if the rule lacks that key.
			componentResponse.setPermission(componentPermissionMap.get(0));

			// Insert and update pass both the submitted component and the server's response to the
			// three-argument mapping call. Get and the listing pass only the server's object.
			return ObjectReferenceMappingService.getInstance().mapUpdatedComponent(component, componentResponse,
					component.getProject());
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public Component update(Component component) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/update");
			Component componentResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
					.put(Component.class, gson.toJson(component));
			componentResponse.setPermission(component.getPermission());
			return ObjectReferenceMappingService.getInstance().mapUpdatedComponent(component, componentResponse,
					component.getProject());
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public Component get(int componentId, Project project) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/get/" + componentId);
			Component componentResponse = service.accept(MediaType.APPLICATION_JSON).get(Component.class);
			// No permission is taken from the project's rule here, unlike the listing below.
			return ObjectReferenceMappingService.getInstance().mapUpdatedComponent(componentResponse, project);
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public Set<Component> getComponentByProjectId(Project project) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path)
					.path("/getAllByProjectID/" + project.getProjectId());
			// The GenericType subclass keeps the Set element type, so Jersey can read a JSON array
			// into Component objects.
			Set<Component> componentResponse = service.accept(MediaType.APPLICATION_JSON)
					.get(new GenericType<Set<Component>>() {
					});

			Map<Integer, Permission> componentPermissionMap = new Gson().fromJson(
					project.getPermissionRule().getComponent(), new TypeToken<Map<Integer, Permission>>() {
					}.getType());

			// With rule {0: A}, every component gets A regardless of other keys. Without key 0,
			// component 9 gets the entry under 9 if there is one and otherwise keeps its
			// deserialized permission.
			if (componentPermissionMap.containsKey(0)) {
				componentResponse.stream().forEach(component -> {
					component.setPermission(componentPermissionMap.get(0));
				});
			} else {
				componentResponse.stream().forEach(component -> {
					if (componentPermissionMap.containsKey(component.getComponentId())) {
						component.setPermission(componentPermissionMap.get(component.getComponentId()));
					}
				});
			}

			// Each component is passed to the mapping call. The set returned is the same set
			// deserialized above.
			componentResponse.stream().forEach(component -> {
				component = ObjectReferenceMappingService.getInstance().mapUpdatedComponent(component, project);
			});

			return componentResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public String delete(int componentId) throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/delete/" + componentId);
			String componentResponse = service.delete(String.class);
			return componentResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}
	
	public String lock(int componentId, int userId)throws TempoEngineException{
		try {
			// Lock is a GET with the component and user IDs in the path, so component 12 and user
			// 3 give /lock/12/3. It returns the server's text.
			service = tempoWorkstationService.getWebResource(path).path("/lock/" + componentId + "/" + userId);
			String response = service.get(String.class);
			return response;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}
	
	public String unlock(int componentId, int userId)throws TempoEngineException{
	try {
		service = tempoWorkstationService.getWebResource(path).path("/unlock/" + componentId + "/" + userId);
		String response = service.get(String.class);
		return response;
	} catch (Exception e) {
		throw new TempoEngineException(getClass().getName(), e);
	}
	}
	
	public String forceUnlock(int componentId)throws TempoEngineException{
		try {
			// Targets /unlock with only the component ID, leaving out the user segment that unlock
			// sends.
			service = tempoWorkstationService.getWebResource(path).path("/unlock/" + componentId);
			String response = service.get(String.class);
			return response;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}
}
