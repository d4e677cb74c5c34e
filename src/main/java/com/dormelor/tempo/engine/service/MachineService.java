/*
 * Wraps remote calls for machine records. Each method points the shared service field at a
 * resource under "/machine" obtained from TempoWorkstationService, sends or requests JSON, and
 * returns the decoded reply. Any exception from building the resource or making the call is
 * rethrown as TempoEngineException with this class's name. Callers reach the single instance
 * through getInstance, which creates it on first use.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.Project;

import java.util.Set;

public class MachineService {
	TempoWorkstationService tempoWorkstationService;
	WebResource service;
	String path = "/machine";

	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

	private static MachineService instance = null;
	
	/**
	 * Private, so instances only come from getInstance; the instance holds its own
	 * TempoWorkstationService.
	 */
	private MachineService() {
		tempoWorkstationService = new TempoWorkstationService();
    }
	
	public static MachineService getInstance() {
		if(instance == null)  {
			instance = new MachineService();
		}
		return instance;
	 }
	
	public Machine insert(Machine machine, Project project) throws TempoEngineException {

		try {
			// The project goes only in the path, as its id: for project id 7 the extra path is
			// "/add/7".
			service = tempoWorkstationService.getWebResource(path).path("/add/" + project.getProjectId());
			Machine machineServiceResponse = service.type("application/json").post(Machine.class, gson.toJson(machine));
			// The returned Machine is pointed at the caller's Project object rather than whatever
			// the reply decoded, so callers keep one Project instance.
			machineServiceResponse.setProject(project);
			return machineServiceResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public Machine update(Machine machine) throws TempoEngineException {

		try {
			service = tempoWorkstationService.getWebResource(path).path("/update");
			Machine machineServiceResponse = service.type("application/json").put(Machine.class, gson.toJson(machine));
			return machineServiceResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public Machine get(int machineId) throws TempoEngineException {

		try {
			service = tempoWorkstationService.getWebResource(path).path("/get/" + machineId);
			Machine machineServiceResponse = service.accept("application/json").get(Machine.class);
			return machineServiceResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public int getMachineGroupsCountByID(int machineId) throws TempoEngineException {

		try {
			service = tempoWorkstationService.getWebResource(path).path("/getMachineGroupsCountByID/" + machineId);
			// The reply body is decoded straight into an int; for machine id 4 the request goes to
			// "/getMachineGroupsCountByID/4".
			int count = (int) service.accept("application/json").get(int.class);
			return count;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public Set<Machine> getAll() throws TempoEngineException {

		try {
			service = tempoWorkstationService.getWebResource(path).path("/getAll");
			// The anonymous GenericType subclass keeps the Set<Machine> type argument at runtime,
			// which Jersey needs to decode the JSON array into machines.
			Set<Machine> machineServiceResponse = service.accept("application/json").get(new GenericType<Set<Machine>>() {});
			return machineServiceResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public String forceDelete(int machineId) throws TempoEngineException {

		try {
			service = tempoWorkstationService.getWebResource(path).path("/forceDelete/" + machineId);
			// forceDelete and delete differ only in their path segment; both return the reply body
			// as text.
			String machineServiceResponse = service.delete(String.class);
			return machineServiceResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}

	public String delete(int machineId) throws TempoEngineException {

		try {
			service = tempoWorkstationService.getWebResource(path).path("/delete/" + machineId);
			String machineServiceResponse = service.delete(String.class);
			return machineServiceResponse;
		} catch (Exception e) {
			throw new TempoEngineException(this.getClass().getName(), e);
		}
	}
}
