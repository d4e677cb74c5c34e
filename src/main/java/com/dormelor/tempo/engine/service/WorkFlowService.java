package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.uri.UriComponent;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Permission;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.WorkFlow;

import javax.ws.rs.core.MediaType;
import java.util.Map;
import java.util.Set;

/**
 * This service interacts with the WorkFlow web service
 */
public class WorkFlowService {

    TempoWorkstationService tempoWorkstationService;
    WebResource service;
    String path;
    Gson gson;
    private static WorkFlowService instance = null;

    private WorkFlowService() {
        this.path = "/workFlow";
        this.gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        tempoWorkstationService = new TempoWorkstationService();
    }

    public static WorkFlowService getInstance() {
        if (instance == null) {
            instance = new WorkFlowService();
        }
        return instance;
    }

    /**
     * Insert a new workFlow to the database
     * @param workFlow workflow
     * @return WorkFlow instance
     */
    public WorkFlow insert(WorkFlow workFlow) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/add/" + workFlow.getProject().getProjectId() +"/" + workFlow.getComponent().getComponentId());
            WorkFlow workFlowResponse = service.type(MediaType.APPLICATION_JSON).post(WorkFlow.class,  gson.toJson(workFlow));

            // Get the default workflow permission for the new workflow
            Map<Integer, Permission> workflowPermissionMap = new Gson().fromJson(workFlow.getProject().getPermissionRule().getWorkFlow(), new TypeToken<Map<Integer, Permission>>() {}.getType());
            workFlowResponse.setPermission(workflowPermissionMap.get(0));

            return ObjectReferenceMappingService.getInstance().mapWorkFlow(workFlowResponse ,workFlow.getProject());
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }

    /**
     * Update an existing workFlow
     * @param workFlow workflow
     * @return WorkFlow instance
     */
    public WorkFlow update(WorkFlow workFlow) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/update");
            WorkFlow workFlowResponse = service.type(MediaType.APPLICATION_JSON).put(WorkFlow.class,  gson.toJson(workFlow));
            workFlowResponse.setPermission(workFlow.getPermission());
            return ObjectReferenceMappingService.getInstance().mapWorkFlow(workFlowResponse , workFlow.getProject());
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }

    /**
     * Get a existing workflow based on an id
     * @param workFlowId id of the workflow
     * @param project project of the workflow
     * @return WorkFlow instance
     */
    public WorkFlow get(int workFlowId, Project project) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/get/" + workFlowId);
            WorkFlow workFlowResponse = service.accept(MediaType.APPLICATION_JSON).get(WorkFlow.class);
            return ObjectReferenceMappingService.getInstance().mapWorkFlow(workFlowResponse, project);
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }

    /**
     * Get all the workFlows in a project
     * @param project project
     * @return Set of workflows
     */
    public Set<WorkFlow> getAllByProject(Project project) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/getAllByProject/" + project.getProjectId());
            Set<WorkFlow> workFlowResponse = service.accept(MediaType.APPLICATION_JSON).get(new GenericType<Set<WorkFlow>>(){});


            Map<Integer, Permission> workflowPermissionMap = new Gson().fromJson(project.getPermissionRule().getWorkFlow(), new TypeToken<Map<Integer, Permission>>() {}.getType());
            if (workflowPermissionMap.containsKey(0)) {
                workFlowResponse.stream().forEach(workFlow -> {
                        workFlow.setPermission(workflowPermissionMap.get(0));
                });
            } else {
                workFlowResponse.stream().forEach(workFlow -> {
                    if (workflowPermissionMap.containsKey(workFlow.getWorkFlowId())) {
                        workFlow.setPermission(workflowPermissionMap.get(workFlow.getWorkFlowId()));
                    }
                });
            }

            workFlowResponse.stream().forEach(workFlow -> {
                workFlow = ObjectReferenceMappingService.getInstance().mapWorkFlow(workFlow, project);
            });

            return workFlowResponse;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }


    /**
     * Deletes a workFlow from the system
     * @param workFlowId id of the workFlow
     * @return String
     */
    public String delete(int workFlowId) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/delete/" + workFlowId);
            String workFlowResponse = service.delete(String.class);
            return workFlowResponse;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }


    /**
     * Locks a WorkFlow
     * @param workFlowId workFlow Id
     * @param userId user Id
     * @return String
     */
    public String lock(int workFlowId, int userId) throws TempoEngineException {
        try{
            service = tempoWorkstationService.getWebResource(path).path("/lock/" + workFlowId + "/" + userId);
            String workFlowResponse = service.get(String.class);
            return workFlowResponse;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }

    }




    /**
     * Unlocks a workflow
     * @param workFlowId workFlow Id
     * @param userId user Id
     * @return String
     */
    public String unlock(int workFlowId, int userId) throws TempoEngineException {
        try{
            service = tempoWorkstationService.getWebResource(path).path("/unlock/" + workFlowId + "/" + userId);
            String workFlowResponse = service.get(String.class);
            return workFlowResponse;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }


    /**
     * Unlocks a workflow for force
     * @param workFlowId workFlow Id
     * @return String
     */
    public String forceUnlock(int workFlowId) throws TempoEngineException {
        try{
            service = tempoWorkstationService.getWebResource(path).path("/unlock/" + workFlowId);
            String workFlowResponse = service.get(String.class);
            return workFlowResponse;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }

    /**
     * Create a copy of an existing WorkFlow with a new name
     * @param workFlow workflow Object
     * @param name New name for the workFlow
     * @return WorkFLow object
     */
    public WorkFlow addCopyWorkFlow(WorkFlow workFlow, String name) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/addCopyWorkFlow/" + workFlow.getProject().getProjectId() +"/" + workFlow.getWorkFlowId() +"/" + UriComponent.encode(name, UriComponent.Type.PATH_SEGMENT));
            WorkFlow workFlowResponse = service.type(MediaType.APPLICATION_JSON).post(WorkFlow.class );

            // Get the default workflow permission for the copied workflow
            Map<Integer, Permission> workflowPermissionMap = new Gson().fromJson(workFlow.getProject().getPermissionRule().getWorkFlow(), new TypeToken<Map<Integer, Permission>>() {}.getType());
            workFlowResponse.setPermission(workflowPermissionMap.get(0));

            return ObjectReferenceMappingService.getInstance().mapWorkFlow(workFlowResponse ,workFlow.getProject());
        } catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }


}
