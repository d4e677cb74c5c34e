/*
 * Wraps the schedule endpoints under "/schedule" of the REST service reached through
 * TempoWorkstationService, as a lazily created singleton. Two reads return projects with their
 * schedules and the set of schedule update trackers. One write PUTs a batch of schedules for a
 * given project and workflow. Each call stores its target in the shared service field and wraps
 * any exception in a TempoEngineException named after this class.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Schedule;
import com.dormelor.tempo.engine.model.ScheduleUpdateTracker;
import com.dormelor.tempo.engine.model.UpdateSchedule;

import java.util.Set;

import javax.ws.rs.core.MediaType;

/**
 * This class contains all webservice operations related to schedule object
 */
public class ScheduleService {

  TempoWorkstationService tempoWorkstationService;
  WebResource service;
  String path = "/schedule";

  Gson gson =
      new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
          .create();
  private static ScheduleService instance = null;

  private ScheduleService() {
    tempoWorkstationService = new TempoWorkstationService();
  }

  /**
   * The first call creates the instance; later calls return it, so callers share its service
   * field.
   */
  public static ScheduleService getInstance() {
    if (instance == null) {
      instance = new ScheduleService();
    }
    return instance;
  }

  /**
   * This method retrieves all projects with their schedules
   */

  public Set<Project> getAllSchedules() throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/getAllSchedules");

      // Schedules come back nested inside Project objects, so the set is typed by Project, with a
      // GenericType subclass keeping that type for Jersey.
      Set<Project> projectResponse =
          service.accept(MediaType.APPLICATION_JSON)
              .get(new GenericType<Set<Project>>() {
              });

      return projectResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method retrieves the schedule update trackers
   */

  public Set<ScheduleUpdateTracker> getUpdatedSchedules() throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/getUpdatedSchedules");

      Set<ScheduleUpdateTracker> scheduleUpdateTrackerResponse =
          service.accept(MediaType.APPLICATION_JSON)
              .get(new GenericType<Set<ScheduleUpdateTracker>>() {
              });
      return scheduleUpdateTrackerResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

  /**
   * This method update the schedules
   */

  public String UpdateSchedules(Set<Schedule> schedules, int projectId, int workFlowId)
      throws TempoEngineException {
    try {

      service = tempoWorkstationService.getWebResource(path).path("/updateSchedules");

      // Project id, workflow id and schedules are packed into one UpdateSchedule and sent as JSON;
      // although JSON is accepted, the reply is read as a raw string.
      String scheduleUpdateTrackerResponse =
          service.type(MediaType.APPLICATION_JSON)
              .accept(MediaType.APPLICATION_JSON)
              .put(String.class, gson.toJson(new UpdateSchedule(projectId, workFlowId, schedules)));
      return scheduleUpdateTrackerResponse;
    } catch (Exception e) {
      throw new TempoEngineException(this.getClass().getName(), e);
    }
  }

}
