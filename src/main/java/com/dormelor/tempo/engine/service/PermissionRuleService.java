/*
 * Wraps remote calls for permission rules and the user permissions under them. Each method points
 * the shared service field at a resource under "/permissionRule", sends a JSON body or a path-only
 * request, and returns the decoded reply. Failures are rethrown as TempoEngineException with this
 * class's name. The single instance comes from getInstance, created on first use.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;

import java.util.Set;

public class PermissionRuleService {
	TempoWorkstationService tempoWorkstationService;
	WebResource service;
	String path = "/permissionRule";

	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

	private static PermissionRuleService instance = null;

	private PermissionRuleService() {
		tempoWorkstationService = new TempoWorkstationService();
    }
	
	public static PermissionRuleService getInstance() {
		if(instance == null)  {
			instance = new PermissionRuleService();
		}
		return instance;
	 }
	
	public PermissionRule addPermissionRule(PermissionRule permissionRule) throws TempoEngineException {

		try {
			// The rule's Project is swapped for a new Project with only its id set, so that is all
			// the serialized project carries. A rule with a null project makes getProjectId throw,
			// and the call fails as TempoEngineException.
			Project oldProjectRef = permissionRule.getProject();
			Project project = new Project();
			project.setProjectId(permissionRule.getProject().getProjectId());
			permissionRule.setProject(project);
			service = tempoWorkstationService.getWebResource(path).path("/addPermissionRule");
			PermissionRule permissionRuleResponse = service.type("application/json").post(PermissionRule.class, gson.toJson(permissionRule));
			// The reply is linked to the caller's original Project object, not the stub.
			permissionRuleResponse.setProject(oldProjectRef);
			return permissionRuleResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public String deletePermissionRule(int permissionRuleId) throws TempoEngineException {

		try {
			service = tempoWorkstationService.getWebResource(path).path("/deletePermissionRule/" + permissionRuleId);
			String permissionRuleResponse = service.delete(String.class);
			return permissionRuleResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public String updatePermissionRule(PermissionRule permissionRule) throws TempoEngineException {

		try {
			// Same stub swap as in addPermissionRule; the inner try puts the reference back before
			// the outer catch wraps any failure.
			Project oldProjectRef = permissionRule.getProject();
			Project project = new Project();
			project.setProjectId(permissionRule.getProject().getProjectId());
			permissionRule.setProject(project);
			try {
				service = tempoWorkstationService.getWebResource(path).path("/updatePermissionRule");
				String permissionRuleResponse = service.type("application/json").put(String.class, gson.toJson(permissionRule));
				return permissionRuleResponse;
			} finally {
				// The argument gets its original Project back whether or not the put succeeds.
				permissionRule.setProject(oldProjectRef);
			}
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public String addUserPermission(int permissionRuleId, String userName) throws TempoEngineException {

		try {
			// The user name is joined into the path as is: rule 3 and user "u1" give
			// "/addUserPermission/3/u1", posted with no body.
			service = tempoWorkstationService.getWebResource(path).path("/addUserPermission/" + permissionRuleId + "/" + userName);
			String permissionRuleResponse = service.post(String.class);
			return permissionRuleResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public String deleteUserPermission(int permissionRuleId, String userName) throws TempoEngineException {

		try {
			// Same path shape as adding, sent as DELETE.
			service = tempoWorkstationService.getWebResource(path).path("/deleteUserPermission/" + permissionRuleId + "/" + userName);
			String permissionRuleResponse = service.delete(String.class);
			return permissionRuleResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public String updateUserPermission(int oldPermissionRuleId, int newPermissionRuleId, String userName) throws TempoEngineException {

		try {
			// Both rule ids and the user name go in the path, old id first, as in
			// "/updateUserPermission/3/5/u1"; the PUT has no body.
			service = tempoWorkstationService.getWebResource(path).path("/updateUserPermission/" + oldPermissionRuleId + "/" + newPermissionRuleId + "/" + userName);
			String permissionRuleResponse = service.put(String.class);
			return permissionRuleResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public Set<PermissionRule> getPermissionsByProjectId(int projectId) throws TempoEngineException {

		try {
			service = tempoWorkstationService.getWebResource(path).path("/getPermissionsByProjectId/" + projectId);
			// GenericType keeps Set<PermissionRule> at runtime, so the JSON array is decoded into
			// rules.
			Set<PermissionRule> permissionRuleResponse = service.accept("application/json").get(new GenericType<Set<PermissionRule>>() {});
			return permissionRuleResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}
}
