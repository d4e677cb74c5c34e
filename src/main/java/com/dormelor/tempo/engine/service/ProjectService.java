/*
 * Wraps the project endpoints of a REST service as a lazily created singleton. It reaches the
 * service through TempoWorkstationService under "/project". Each call builds its target from that
 * base plus an action segment and stores it in the shared service field. It then sends the request
 * through Jersey and wraps any exception in a TempoEngineException named after this class. get
 * also joins the fetched project with the requesting user's permission rule. It spreads that
 * rule's permissions onto the project's environments, components, workflows, cascaded workflows
 * and tools, fills the permission map, and hands the project to ObjectReferenceMappingService.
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
import com.dormelor.tempo.engine.model.User;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MediaType;

/**
 * This class contains all webservice operations related to a project object
 */
public class ProjectService {

  /**
   * Source of WebResource targets; getWebResource(path) gives the "/project" base that each method
   * extends with its own action segment.
   */
  TempoWorkstationService tempoWorkstationService;
  /**
   * Every method overwrites this before its request, so it only ever holds the target of the most
   * recent call on this instance.
   */
  WebResource service;
  String path = "/project";

  Gson gson =
      new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
          .create();
  private static ProjectService instance = null;

  private ProjectService() {
    tempoWorkstationService = new TempoWorkstationService();
  }

  /**
   * The first call creates the single instance; later calls return the same one, so all callers
   * share its service field.
   */
  public static ProjectService getInstance() {
    if (instance == null) {
      instance = new ProjectService();
    }
    return instance;
  }

  /**
   * This method inserts a new project to data base on behalf of the given user
   **/

  public Project addByUser(Project project, String username)
      throws TempoEngineException {
    try {

      // The user name becomes a path segment after "/add/", and the project itself travels as a
      // JSON body.
      service = tempoWorkstationService.getWebResource(path).path("/add/" + username);

      // The reply is read as a new Project; unlike add, no permission rules are fetched or linked
      // here.
      Project projectResponse =
          service.type(MediaType.APPLICATION_JSON).post(Project.class, gson.toJson(project));

      return projectResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method insert new project to data base normally and loads its permission rules
   **/

  public Project add(Project project) throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/add");

      Project projectResponse =
          service.type(MediaType.APPLICATION_JSON).post(Project.class, gson.toJson(project));
      // Rules are not taken from the reply but fetched by the id the server assigned, so this
      // second call depends on the insert having succeeded.
      projectResponse.setPermissionRules(PermissionRuleService.getInstance()
                  .getPermissionsByProjectId(projectResponse.getProjectId()));
      // Back-links each rule to the returned project so that rule.getProject() points at this same
      // object.
      projectResponse.getPermissionRules().stream().forEach(permissionRule -> permissionRule.setProject(projectResponse));
      return projectResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method delete an  project from data base using project id
   **/

  public String delete(int projectId) throws TempoEngineException {
    try {
      service = tempoWorkstationService.getWebResource(path).path("/delete/" + projectId);
      // The project id appears only in the path, and the server's reply body is returned as a
      // plain string.
      String projectResponse = service.delete(String.class);
      return projectResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * this method update a project's name from data base using project id
   **/

  public String updateName(int projectId, String name) throws TempoEngineException {
    try {
      // Both values go into the path, e.g. id 12 and name "Alpha" give
      // "/project/updateName/12/Alpha".
      service = tempoWorkstationService.getWebResource(path).path("/updateName/" + projectId + "/" + name);
      String response = service.put(String.class);
      return response;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }


  /**
   * this method update a project's description from data base using project id
   **/

  public String updateDescription(int projectId, String description) throws TempoEngineException {
    try {
      // The description travels in a JSON body built from a Project that carries only the id and
      // the description, not in the path as the name does.
      Project project = new Project();
      project.setProjectId(projectId);
      project.setDescription(description);
      service = tempoWorkstationService.getWebResource(path).path("/updateDescription");
      String response = service.type(MediaType.APPLICATION_JSON).put(String.class, gson.toJson(project));
      return response;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * this method update a project's archived status from data base using project id
   **/

  public String updateArchived(int projectId, boolean archived) throws TempoEngineException {
    try {
      // The boolean renders as "true" or "false", e.g. id 12 and true give
      // "/project/updateArchived/12/true".
      service = tempoWorkstationService.getWebResource(path).path("/updateArchived/" + projectId + "/" + archived);
      String response = service.put(String.class);
      return response;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * this method get a project from data base using project id and applies the given user's permission rule
   **/

  public Project get(int projectId, User user) throws TempoEngineException {
    try {
      service = tempoWorkstationService.getWebResource(path).path("/get/" + projectId);
      Project projectResponse = service.accept(MediaType.APPLICATION_JSON).get(Project.class);
      // The user is fetched again by user name, so the rules used are the ones the server holds
      // now rather than those on the passed object.
      User refreshUser = UserService.getInstance().get(user.getUserName());

      // Keeps the user's rule whose project id equals projectId; if several match, the last one
      // the iteration visits wins.
      refreshUser.getPermissionRules().stream().forEach(permission -> {
        if (projectId == permission.getProject().getProjectId()) {
          projectResponse.setPermissionRule(permission);
        }
      });
      // The chosen rule gets its back-reference to this project before mapPermission reads its
      // fields.
      projectResponse.getPermissionRule().setProject(projectResponse);
      mapPermission(projectResponse);
      return ObjectReferenceMappingService.getInstance().mapProject(projectResponse);
    } catch (Exception e) {
      // Unlike the other methods, this one prints the stack trace before wrapping.
      e.printStackTrace();
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * this method get all projects from data base
   **/

  public Set<Project> getProjects() throws TempoEngineException {
    try {
      service = tempoWorkstationService.getWebResource(path).path("/getProjects");
      // The anonymous GenericType subclass keeps the Set<Project> type argument at runtime so
      // Jersey can read a JSON array into a set of projects.
      Set<Project> projectResponse =
          service.accept(MediaType.APPLICATION_JSON).get(new GenericType<Set<Project>>() {
          });
      return projectResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * this method get all projects from data base
   **/

  public Set<Project> getAllProjects() throws TempoEngineException {
    try {
      // Same shape as getProjects but against "/getAllProjects"; validateProjectName checks
      // uniqueness against this list.
      service = tempoWorkstationService.getWebResource(path).path("/getAllProjects");
      Set<Project> projectResponse =
          service.accept(MediaType.APPLICATION_JSON).get(new GenericType<Set<Project>>() {
          });
      return projectResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * this method check project name is valid and unique
   **/
  public boolean validateProjectName(String name) throws TempoEngineException {

    // A valid name is runs of letters and digits joined by a single space, apostrophe or hyphen,
    // with no separator at either end. For example, "Alpha-2 Beta" passes, while "Alpha  Beta" and
    // "-Alpha" fail. A null name throws here, before the try. The result stays true unless the
    // name is taken. A failed project lookup is printed and then rethrown.
    boolean isProject = true;

    // Regex pattern for project name
    Pattern pattern =
            Pattern.compile("[a-zA-Z0-9]+([ \'\\-][a-zA-Z0-9]+)*");
    // matcher object
    Matcher matcher = pattern.matcher(name);
    try {

      //returns false if the project name is invalid
      if (!matcher.matches()) {
        return false;
      }

      // Uniqueness is checked against every project returned here, ignoring case, so "alpha beta"
      // clashes with an existing "Alpha Beta".
      Set<Project> projects = getAllProjects();
      for (Project project : projects) {
        //checks for unique project name
        if (project.getName().equalsIgnoreCase(name)) {
          // One clash is enough to reject the name, so the loop stops at the first one.
          isProject = false;
          break;
        }

        //checks for project name
        //checks length of project name is greater than 0
        //checks project name contain only spaces
        if (name.trim().length() == 0) {
          isProject = false;
        }
      }
    } catch (TempoEngineException e) {
      e.printStackTrace();
      throw e;
    }
    return isProject;
  }

  private void mapPermission(Project projectResponse) {
    Gson gsonObj = new Gson();
    Map<Integer, Permission> envPermissionMap = gsonObj.fromJson(projectResponse.getPermissionRule().getEnvironment(),
          new TypeToken<Map<Integer, Permission>>() {
          }.getType());

    Map<Integer, Permission> componentPermissionMap = gsonObj.fromJson(projectResponse.getPermissionRule().getComponent(),
          new TypeToken<Map<Integer, Permission>>() {
          }.getType());

    Map<Integer, Permission> workflowPermissionMap = gsonObj.fromJson(projectResponse.getPermissionRule().getWorkFlow(),
          new TypeToken<Map<Integer, Permission>>() {
          }.getType());

    Map<Integer, Permission> cascadedWorkflowPermissionMap = gsonObj.fromJson(projectResponse.getPermissionRule().getCascadedWorkFlow(),
          new TypeToken<Map<Integer, Permission>>() {
          }.getType());

    Map<Integer, Permission> toolPermissionMap = gsonObj.fromJson(projectResponse.getPermissionRule().getTool(),
          new TypeToken<Map<Integer, Permission>>() {
          }.getType());

    // Key 0 stands for every item of the type. {"0":P} gives all environments P, and any other
    // keys are then ignored. {"3":P,"7":Q} sets only environments 3 and 7 and leaves the rest as
    // they were.
    if (envPermissionMap != null) {
      if (envPermissionMap.containsKey(0)) {
        projectResponse.getEnvironments().stream().forEach(environment -> environment.setPermission(envPermissionMap.get(0)));
      } else {
        projectResponse.getEnvironments().stream().forEach(environment -> {
          if (envPermissionMap.containsKey(environment.getEnvironmentId())) {
            environment.setPermission(envPermissionMap.get(environment.getEnvironmentId()));
          }
        });
      }
    }

    // Same key-0-or-per-id rule as for environments, matched here by component id; workflows,
    // cascaded workflows and tools below follow it too.
    if (componentPermissionMap != null) {
      if (componentPermissionMap.containsKey(0)) {
        projectResponse.getComponents().stream().forEach(component -> component.setPermission(componentPermissionMap.get(0)));
      } else {
        projectResponse.getComponents().stream().forEach(component -> {
          if (componentPermissionMap.containsKey(component.getComponentId())) {
            component.setPermission(componentPermissionMap.get(component.getComponentId()));
          }
        });
      }
    }

    if (workflowPermissionMap != null) {
      if (workflowPermissionMap.containsKey(0)) {
        projectResponse.getWorkFlows().stream().forEach(workFlow -> workFlow.setPermission(workflowPermissionMap.get(0)));
      } else {
        projectResponse.getWorkFlows().stream().forEach(workFlow -> {
          if (workflowPermissionMap.containsKey(workFlow.getWorkFlowId())) {
            workFlow.setPermission(workflowPermissionMap.get(workFlow.getWorkFlowId()));
          }
        });
      }

    }

    if (cascadedWorkflowPermissionMap != null) {
      if (cascadedWorkflowPermissionMap.containsKey(0)) {
        projectResponse.getCascadedWorkFlows().stream().forEach(cascadedWorkFlow -> cascadedWorkFlow.setPermission(cascadedWorkflowPermissionMap.get(0)));
      } else {
        projectResponse.getCascadedWorkFlows().stream().forEach(cascadedWorkFlow -> {
          if (cascadedWorkflowPermissionMap.containsKey(cascadedWorkFlow.getCascadedWorkFlowId())) {
            cascadedWorkFlow.setPermission(cascadedWorkflowPermissionMap.get(cascadedWorkFlow.getCascadedWorkFlowId()));
          }
        });
      }

    }

    if (toolPermissionMap != null) {
      if (toolPermissionMap.containsKey(0)) {
        projectResponse.getTools().stream().forEach(tool -> tool.setPermission(toolPermissionMap.get(0)));
      } else {
        projectResponse.getTools().stream().forEach(tool -> {
          if (toolPermissionMap.containsKey(tool.getToolId())) {
            tool.setPermission(toolPermissionMap.get(tool.getToolId()));
          }
        });
      }
    }

    // An admin value of "true" in any letter case grants all six sections. getAdmin() is
    // dereferenced directly, so a null value throws and get wraps it.
    if (projectResponse.getPermissionRule().getAdmin().equalsIgnoreCase("true")) {
      projectResponse.getPermissionMap().put("Project", true);
      projectResponse.getPermissionMap().put("Environment", true);
      projectResponse.getPermissionMap().put("Component", true);
      projectResponse.getPermissionMap().put("Tool", true);
      projectResponse.getPermissionMap().put("WorkFlow", true);
      projectResponse.getPermissionMap().put("CascadedWorkFlow", true);
    } else {
      // For non-admins, Project is always false, and each other section is true only when its map
      // has a key-0 entry with full control. Full control on single ids only, e.g. {"5":P}, still
      // gives false.
      projectResponse.getPermissionMap().put("Project", false);
      if (envPermissionMap != null && envPermissionMap.containsKey(0) && envPermissionMap.get(0).isFullControl()) {
        projectResponse.getPermissionMap().put("Environment", true);
      } else {
        projectResponse.getPermissionMap().put("Environment", false);
      }

      if (componentPermissionMap != null && componentPermissionMap.containsKey(0) && componentPermissionMap.get(0).isFullControl()) {
        projectResponse.getPermissionMap().put("Component", true);
      } else {
        projectResponse.getPermissionMap().put("Component", false);
      }

      if (toolPermissionMap != null && toolPermissionMap.containsKey(0) && toolPermissionMap.get(0).isFullControl()) {
        projectResponse.getPermissionMap().put("Tool", true);
      } else {
        projectResponse.getPermissionMap().put("Tool", false);
      }

      if (workflowPermissionMap != null && workflowPermissionMap.containsKey(0) && workflowPermissionMap.get(0).isFullControl()) {
        projectResponse.getPermissionMap().put("WorkFlow", true);
      } else {
        projectResponse.getPermissionMap().put("WorkFlow", false);
      }

      if (cascadedWorkflowPermissionMap != null && cascadedWorkflowPermissionMap.containsKey(0) && cascadedWorkflowPermissionMap.get(0).isFullControl()) {
        projectResponse.getPermissionMap().put("CascadedWorkFlow", true);
      } else {
        projectResponse.getPermissionMap().put("CascadedWorkFlow", false);
      }
    }
  }

}
