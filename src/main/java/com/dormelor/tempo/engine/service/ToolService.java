/*
 * Wraps the tool endpoints under "/tool" of the REST service reached through
 * TempoWorkstationService, as a lazily created singleton. insert, bulkInsert, update and get pass
 * their result, with the owning project, to ObjectReferenceMappingService.mapUpdatedTool and
 * return what it gives back. Tool permissions come from the project's permission rule, whose tool
 * field is JSON keyed by tool id, with key 0 standing for every tool. Lock and unlock are GET
 * calls that return the server's reply text, and every method wraps any exception in a
 * TempoEngineException named after this class.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Permission;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;

import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MediaType;

/**
 * This class contains all webservice operations related to tool object
 */
public class ToolService {

  TempoWorkstationService tempoWorkstationService;
  WebResource service;
  String path = "/tool";

  Gson gson =
          new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                  .create();
  private static ToolService instance = null;

  private ToolService() {
    tempoWorkstationService = new TempoWorkstationService();
  }

  /**
   * The first call creates the instance; later calls return it, so callers share its service
   * field.
   */
  public static ToolService getInstance() {
    if (instance == null) {
      instance = new ToolService();
    }
    return instance;
  }

  /**
   * This method insert a new tool to data base
   */

  public Tool insert(Tool tool) throws TempoEngineException {
    try {

      // The tool must carry its project, whose id forms the path, e.g. "/tool/add/4"; a missing
      // project throws here and is wrapped below.
      service = tempoWorkstationService.getWebResource(path).path("/add/" + tool.getProject().getProjectId());

      Tool toolResponse =
              service.type(MediaType.APPLICATION_JSON).post(Tool.class, gson.toJson(tool));

      // Both the sent tool and the server's reply go to mapUpdatedTool together with the project.
      return ObjectReferenceMappingService.getInstance().mapUpdatedTool(tool, toolResponse, tool.getProject());
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method insert new bulk tool to data base
   */

  public Tool bulkInsert(Tool tool) throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/addBulkTool/" + tool.getProject().getProjectId());

      Tool toolResponse =
              service.type(MediaType.APPLICATION_JSON).post(Tool.class, gson.toJson(tool));

      // Only the key-0 entry of the project's tool permissions is applied, so a rule like {"2":P}
      // leaves the new tool with a null permission. Without a permission rule, nothing is set.
      if (tool.getProject().getPermissionRule() != null) {
        Map<Integer, Permission> toolPermissionMap = new Gson().fromJson(tool.getProject().getPermissionRule().getTool(),
                new TypeToken<Map<Integer, Permission>>() {
                }.getType());
        toolResponse.setPermission(toolPermissionMap.get(0));
      }

      return ObjectReferenceMappingService.getInstance().mapUpdatedTool(tool, toolResponse, tool.getProject());
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method update an existing bulk tool
   */

  public String bulkUpdate(int toolId) throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/updateBulkTool/" + toolId);

      // A PUT with a JSON content type but no body; the tool id in the path is all the server
      // receives, and its reply is returned as text.
      String log =
              service.type(MediaType.APPLICATION_JSON).put(String.class);

      return log;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method update an existing tool
   */

  public Tool update(Tool tool) throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/update");

      Tool toolResponse =
              service.type(MediaType.APPLICATION_JSON).put(Tool.class, gson.toJson(tool));

      // The permission on the result is copied from the caller's tool rather than read from the
      // reply.
      toolResponse.setPermission(tool.getPermission());

      return ObjectReferenceMappingService.getInstance().mapUpdatedTool(tool, toolResponse, tool.getProject());
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method retrieve tool using tool id
   */

  public Tool get(int toolId, Project project) throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/get/" + toolId);

      Tool toolResponse =
              service.accept(MediaType.APPLICATION_JSON).get(Tool.class);

      // Uses the two-argument mapUpdatedTool, passing only the fetched tool and the given project.
      return ObjectReferenceMappingService.getInstance().mapUpdatedTool(toolResponse, project);
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method retrieve tool set using project id
   */

  public Set<Tool> getByProject(Project project) throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/getAllByProject/" + project.getProjectId());

      Set<Tool> toolResponse =
              service.accept(MediaType.APPLICATION_JSON).get(new GenericType<Set<Tool>>() {
              });

      // The project's permission rule and its tool field are read here with a plain Gson, as in
      // ProjectService.mapPermission. If either is missing, the following steps throw and the
      // exception is wrapped below.
      Map<Integer, Permission> toolPermissionMap = new Gson().fromJson(project.getPermissionRule().getTool(),
              new TypeToken<Map<Integer, Permission>>() {
              }.getType());

      // Key 0 gives every tool the same permission; otherwise only tools whose id is a key get
      // one, e.g. {"2":P} sets tool 2 and leaves the others unchanged.
      if (toolPermissionMap.containsKey(0)) {
        toolResponse.stream().forEach(tool -> tool.setPermission(toolPermissionMap.get(0)));
      } else {
        toolResponse.stream().forEach(tool -> {
          if (toolPermissionMap.containsKey(tool.getToolId())) {
            tool.setPermission(toolPermissionMap.get(tool.getToolId()));
          }
        });
      }

      toolResponse.stream().forEach(tool -> tool = ObjectReferenceMappingService.getInstance().mapUpdatedTool(tool, project));

      return toolResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method delete an existing tool from data base
   */

  public String delete(int toolId) throws TempoEngineException {
    try {
      service = tempoWorkstationService.getWebResource(path).path("/delete/" + toolId);

      String toolResponse = service.delete(String.class);

      return toolResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method lock an existing tool
   */

  public String lock(int toolId, int userId) throws TempoEngineException {
    try {
      // The user id follows the tool id in the path, e.g. tool 9 and user 3 give "/tool/lock/9/3".
      service = tempoWorkstationService.getWebResource(path).path("/lock/" + toolId + "/" + userId);

      String response = service.get(String.class);

      return response;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method unlock an existing tool
   */

  public String unlock(int toolId, int userId) throws TempoEngineException {
    try {
      // Mirrors lock on the "/unlock" endpoint, with the same tool-then-user path order.
      service = tempoWorkstationService.getWebResource(path).path("/unlock/" + toolId + "/" + userId);

      String response = service.get(String.class);

      return response;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method forcely unlock an existing tool
   */

  public String forceUnlock(int toolId) throws TempoEngineException {
    try {
      // Uses the same "/unlock" endpoint as unlock but without a user id segment, e.g.
      // "/tool/unlock/9".
      service = tempoWorkstationService.getWebResource(path).path("/unlock/" + toolId);

      String response = service.get(String.class);

      return response;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }
}
