/*
 * Client for the /environment endpoints of the workstation REST service, covering create, update,
 * read, delete, and locking or unlocking an environment for a user. Before handing an environment
 * to ObjectReferenceMappingService, some calls attach a permission. That permission is read from
 * the project's permission rule, a JSON map from environment id to Permission in which key 0 takes
 * precedence. Each call rebuilds the shared service field, and any exception inside a call is
 * rethrown as TempoEngineException with this class name. getInstance lazily creates the single
 * instance.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Permission;
import com.dormelor.tempo.engine.model.Project;

import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MediaType;

public class EnvironmentService {

    TempoWorkstationService tempoWorkstationService;
    WebResource service;
    String path = "/environment";
    /**
     * Used only for request bodies; the permission rule is parsed with a plain Gson, so its fields
     * need no Expose annotation.
     */
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static EnvironmentService instance = null;

    private EnvironmentService() {
        this.tempoWorkstationService = new TempoWorkstationService();
    }

    public static EnvironmentService getInstance() {
        if (instance == null) {
            instance = new EnvironmentService();
        }
        return instance;
    }

    public Environment insert(Environment environment) throws TempoEngineException {
        try {
            // The project id in the path comes from the environment itself, so
            // environment.getProject() has to be set before insert or the call fails with a
            // wrapped exception.
            service = tempoWorkstationService.getWebResource(path).path("/add/" + environment.getProject().getProjectId());

            Environment environmentResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).post(Environment.class, gson.toJson(environment));

            // The project's environment permission rule is a JSON object keyed by environment id;
            // if that string is null, Gson returns null and the next line throws, which the catch
            // turns into TempoEngineException.
            Map<Integer, Permission> envPermissionMap = new Gson().fromJson(environment.getProject().getPermissionRule().getEnvironment(), new TypeToken<Map<Integer, Permission>>() {
            }.getType());

            // A newly inserted environment only takes the entry under key 0; with no such key the
            // permission is set to null.
            environmentResponse.setPermission(envPermissionMap.get(0));

            // The three-argument mapping receives both the caller's object and the server's
            // response, along with the project.
            return ObjectReferenceMappingService.getInstance().mapUpdatedEnvironment(environment, environmentResponse, environment.getProject());
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public Environment update(Environment environment) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/update");
            Environment environmentResponse = service.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).put(Environment.class, gson.toJson(environment));
            // The permission of the environment passed in is copied onto the response before
            // mapping.
            environmentResponse.setPermission(environment.getPermission());
            return ObjectReferenceMappingService.getInstance().mapUpdatedEnvironment(environment, environmentResponse, environment.getProject());
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public Environment get(int environmentId, Project project) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/get/" + environmentId);

            Environment environmentResponse = service.accept(MediaType.APPLICATION_JSON).get(Environment.class);

            // Unlike getEnvironmentsByProject, no permission is applied here; the response is only
            // mapped against the given project.
            return ObjectReferenceMappingService.getInstance().mapUpdatedEnvironment(environmentResponse, project);
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public String delete(int environmentId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/delete/" + environmentId);

            String environmentResponse = service.delete(String.class);
            return environmentResponse;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    /**
     * Works like delete but against /forceDelete; both return the server's text reply.
     */
    public String forceDelete(int environmentId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/forceDelete/" + environmentId);

            String environmentResponse = service.delete(String.class);
            return environmentResponse;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public Set<Environment> getEnvironmentsByProject(Project project) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/getAllByProjectId/" + project.getProjectId());

            Set<Environment> environmentResponse = service.accept(MediaType.APPLICATION_JSON).get(new GenericType<Set<Environment>>() {
            });

            // Parsed once per call and read by the lambdas below, which is allowed because the
            // variable is effectively final.
            Map<Integer, Permission> envPermissionMap = new Gson().fromJson(project.getPermissionRule().getEnvironment(), new TypeToken<Map<Integer, Permission>>() {
            }.getType());

            // Key 0 overrides everything. For a map of 0 to P and 5 to Q, every environment gets P
            // and the entry for 5 is ignored.
            if (envPermissionMap.containsKey(0)) {
                environmentResponse.stream().forEach((environment) -> {
                    environment.setPermission(envPermissionMap.get(0));
                });
            } else {
                // Without key 0, only environments whose id is a key get a permission. For a map
                // of 5 to Q, environment 5 gets Q and the rest keep what the response
                // deserialized.
                environmentResponse.stream().forEach((environment) -> {
                    if (envPermissionMap.containsKey(environment.getEnvironmentId())) {
                        environment.setPermission(envPermissionMap.get(environment.getEnvironmentId()));
                    }
                });
            }
            // Mapping runs for each environment after permissions are set; the set returned is the
            // one deserialized from the response.
            environmentResponse.stream().forEach((environment) -> environment = ObjectReferenceMappingService.getInstance().mapUpdatedEnvironment(environment, project));

            return environmentResponse;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    /**
     * Locking is a GET with the environment and user ids in the path, and it returns the server's
     * text reply.
     */
    public String lock(int environmentId, int userId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/lock/" + environmentId + "/" + userId);

            String response = service.get(String.class);
            return response;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    public String unlock(int environmentId, int userId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/unlock/" + environmentId + "/" + userId);

            String response = service.get(String.class);
            return response;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    /**
     * Uses the unlock path with only the environment id and no user id.
     */
    public String forceUnlock(int environmentId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/unlock/" + environmentId);

            String response = service.get(String.class);
            return response;
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

    /**
     * Fetches the whole environment from the same /get endpoint as get, but skips mapping and
     * returns only its name.
     */
    public String getEnvName(int environmentId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/get/" + environmentId);
            Environment environmentResponse = service.accept(MediaType.APPLICATION_JSON).get(Environment.class);
            return environmentResponse.getName();
        } catch (Exception e) {
            throw new TempoEngineException(this.getClass().getName(), e);
        }
    }

}
