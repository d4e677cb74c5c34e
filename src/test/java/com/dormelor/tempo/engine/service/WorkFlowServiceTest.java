package com.dormelor.tempo.engine.service;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.ActionExecuteLog;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Schedule;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Workflows, cascaded workflows, their deployment logs, schedules and the database calls through
 * the engine services, against the stand-in for the Tempo server.
 */
class WorkFlowServiceTest {

    /**
     * Singleton services, fetched once per test instance and shared by every test method through
     * these fields.
     */
    private final WorkFlowService workFlowService = WorkFlowService.getInstance();
    private final CascadedWorkFlowService cascadedWorkFlowService = CascadedWorkFlowService.getInstance();
    /**
     * Set by saveWorkFlow before each test; version and workFlow end up as the instances the
     * services handed back, not the ones built locally.
     */
    private Project project;
    private Environment environment;
    private Version version;
    private WorkFlow workFlow;

    /** A project with an environment, a component version and a saved workflow "Success -> Fail". */
    @BeforeEach
    void saveWorkFlow() throws TempoEngineException {
        project = StandInProjects.newProject("Flows");
        environment = EnvironmentService.getInstance().insert(new Environment("Dev", project));
        Component component = ComponentService.getInstance().insert(new Component("App", project));
        version = VersionService.getInstance().insert(new Version("1.0", null, component));
        // The version is attached to the component and the component saved, then the version is
        // taken back from the updated component. That way the test holds the instance the
        // component owns; iterator().next() relies on there being exactly one version.
        component.getVersions().add(version);
        component = ComponentService.getInstance().update(component);
        version = component.getVersions().iterator().next();
        WorkFlow newWorkFlow = new WorkFlow("Deploy", "", component);
        newWorkFlow.setProject(project);
        // The workflow is inserted first so the flow actions and the link below are built against
        // the saved instance; the update at the end saves them together.
        workFlow = workFlowService.insert(newWorkFlow);
        FlowAction success = new FlowAction(action("Success"), "Success", 10, 10, "false", 48, 48, workFlow);
        FlowAction fail = new FlowAction(action("Fail"), "Fail", 90, 10, "false", 48, 48, workFlow);
        workFlow.getFlowActions().addAll(Set.of(success, fail));
        // One link from Success to Fail on the SUCCESS outcome, which
        // savesCopiesLocksAndDeletesAWorkFlow reads back.
        workFlow.getLinkFlowActions().add(new LinkFlowAction(workFlow, success, fail, "SUCCESS"));
        // Replaced by what update returns, so the link and flow actions now carry the ids the
        // server gave them, which the tests check (id > 0).
        workFlow = workFlowService.update(workFlow);
        // The workflow is also added to the in-memory project, so the project held here lists it
        // alongside the server copy.
        project.getWorkFlows().add(workFlow);
    }

    /**
     * Searches every tool action of the project by name; get() throws NoSuchElementException when
     * none matches, which fails the setup at once.
     */
    private Action action(String name) {
        return project.getAllToolActionsMap().values().stream().filter(a -> a.getName().equals(name)).findFirst().get();
    }

    @Test
    void savesCopiesLocksAndDeletesAWorkFlow() throws TempoEngineException {
        // The saved link has a server id, its source is the very flow action keyed 1 in the map,
        // and that flow action's action is the very Success action of the project.
        LinkFlowAction link = workFlow.getLinkFlowActions().iterator().next();
        assertTrue(link.getLinkFlowActionId() > 0);
        assertSame(workFlow.getFlowActionsMap().get(1), link.getFromFlowAction());
        assertSame(action("Success"), link.getFromFlowAction().getAction());

        // The copy gets a new workflow id and new link ids but keeps both flow actions, and the
        // project then holds two workflows.
        WorkFlow copy = workFlowService.addCopyWorkFlow(workFlow, "Deploy Copy");
        assertNotEquals(workFlow.getWorkFlowId(), copy.getWorkFlowId());
        assertNotEquals(link.getLinkFlowActionId(), copy.getLinkFlowActions().iterator().next().getLinkFlowActionId());
        assertEquals(2, copy.getFlowActions().size());
        assertEquals(2, workFlowService.getAllByProject(project).size());

        // Lock, unlock and forceUnlock each answer "true", even forceUnlock on a workflow already
        // unlocked; while locked, get shows admin as lockBy.
        User admin = StandInProjects.admin();
        assertEquals("true", workFlowService.lock(copy.getWorkFlowId(), admin.getUserId()));
        assertEquals("admin", workFlowService.get(copy.getWorkFlowId(), project).getLockBy().getUserName());
        assertEquals("true", workFlowService.unlock(copy.getWorkFlowId(), admin.getUserId()));
        assertEquals("true", workFlowService.forceUnlock(copy.getWorkFlowId()));
        assertEquals("true", workFlowService.delete(copy.getWorkFlowId()));
        // A second delete of the same id answers "false" instead of throwing.
        assertEquals("false", workFlowService.delete(copy.getWorkFlowId()));
    }

    @Test
    void savesACascadedWorkFlowOfWorkFlows() throws TempoEngineException {
        CascadedWorkFlow cascaded = cascadedWorkFlowService.insert(new CascadedWorkFlow("Release", project));
        // A single step that runs workFlow on the environment with the version through "Shell".
        cascaded.getFlowWorkFlows().add(new FlowWorkFlow("step", cascaded, 0, 0, "false", 48, 48, workFlow, environment, "Shell", version));

        // After update, the step's workflow and version are the same instances the test holds, not
        // copies made while reading back.
        cascaded = cascadedWorkFlowService.update(cascaded);
        FlowWorkFlow step = cascaded.getFlowWorkFlows().iterator().next();
        assertSame(workFlow, step.getWorkFlow());
        assertSame(version, step.getVersion());
        assertEquals(1, cascadedWorkFlowService.getAllByProject(project).size());
        assertEquals("Release", cascadedWorkFlowService.get(cascaded.getCascadedWorkFlowId(), project).getName());
        assertEquals("true", cascadedWorkFlowService.lock(cascaded.getCascadedWorkFlowId(), StandInProjects.admin().getUserId()));
        assertEquals("true", cascadedWorkFlowService.forceUnlock(cascaded.getCascadedWorkFlowId()));
        assertEquals("true", cascadedWorkFlowService.delete(cascaded.getCascadedWorkFlowId()));
    }

    @Test
    void keepsDeploymentLogsWithTheirExecuteLogs() throws TempoEngineException {
        DeploymentLog log = new DeploymentLog();
        // A fixed start time in epoch milliseconds, so the round trip can be compared with equals.
        Date start = new Date(1_700_000_000_000L);
        log.setStartTime(start);
        log.setStatus("EXECUTING");
        log = DeploymentLogService.getInstance().insert(log, workFlow);
        assertEquals(start, log.getStartTime());
        FlowActionExecuteLog actionLog = FlowActionExecuteLogService.getInstance()
                .insert(new FlowActionExecuteLog(log, 1, "SUCCESS", "done"), log);
        ActionExecuteLog machineLog = ActionExecuteLogService.getInstance()
                .insert(new ActionExecuteLog(actionLog, "SUCCESS", "done", "web1"), actionLog);
        assertEquals(machineLog.getActionExecuteLogID(), ActionExecuteLogService.getInstance().get(actionLog).getActionExecuteLogID());
        actionLog.setDescription("checked");
        FlowActionExecuteLogService.getInstance().update(actionLog, log);
        // Reading by flow action 1 and the deployment log returns the updated description, so
        // update changed the stored row rather than adding one.
        assertEquals("checked", FlowActionExecuteLogService.getInstance()
                .get(workFlow.getFlowActionsMap().get(1), log).iterator().next().getDescription());

        // The action log is attached to the deployment log before it is updated, which is what
        // getByDeploymentLog reads back at 163.
        log.getFlowActionExecuteLogs().add(actionLog);
        log.setStatus("SUCCESS");
        DeploymentLogService.getInstance().update(log, workFlow);
        DeploymentLog saved = DeploymentLogService.getInstance().getByWorkFlow(workFlow).iterator().next();
        assertEquals("SUCCESS", saved.getStatus());
        assertEquals(1, DeploymentLogService.getInstance().getByDeploymentLog(saved, workFlow).getFlowActionExecuteLogs().size());
        // Saving the workflow again must leave its deployment logs as they were: still exactly
        // one.
        workFlowService.update(workFlow);
        assertEquals(1, DeploymentLogService.getInstance().getByWorkFlow(workFlow).size());
        assertEquals("true", DeploymentLogService.getInstance().delete(saved.getDeploymentLogID()));
    }

    @Test
    void keepsCascadedDeploymentLogsWithTheirStepLogs() throws TempoEngineException {
        CascadedWorkFlow cascaded = cascadedWorkFlowService.insert(new CascadedWorkFlow("Release", project));
        FlowWorkFlow step = new FlowWorkFlow("step", cascaded, 0, 0, "false", 48, 48, workFlow, environment, "Shell", version);
        cascaded.getFlowWorkFlows().add(step);
        cascaded = cascadedWorkFlowService.update(cascaded);
        CascadedDeploymentLogService logService = CascadedDeploymentLogService.getInstance();

        CascadedDeploymentLog log = logService.insert(new CascadedDeploymentLog(0, "EXECUTING", new Date()), cascaded);
        // The step log refers to the step by its flow-workflow id, read from the step through
        // getFlowWorkFlowId().getId().
        FlowWorkFlowExecuteLog stepLog = FlowWorkFlowExecuteLogService.getInstance().insert(
                new FlowWorkFlowExecuteLog(0, log, step.getFlowWorkFlowId().getId(), "SUCCESS", "done", null), log);
        stepLog.setDescription("checked");
        FlowWorkFlowExecuteLogService.getInstance().update(stepLog, log);
        // As with the plain logs, update changes the stored step log, and get by step and log
        // finds it.
        assertEquals("checked", FlowWorkFlowExecuteLogService.getInstance().get(step, log).iterator().next().getDescription());
        log.getFlowWorkFlowExecuteLogs().add(stepLog);
        log.setStatus("SUCCESS");
        logService.update(log, cascaded);

        CascadedDeploymentLog saved = logService.getByCascadedWorkFlow(cascaded).iterator().next();
        assertEquals("SUCCESS", saved.getStatus());
        assertEquals(1, logService.getByCascadedDeploymentLog(saved, cascaded).getFlowWorkFlowExecuteLogs().size());
        assertEquals("true", logService.delete(saved.getCascadedDeploymentLogId()));
    }

    @Test
    void updatesTheSchedulesOfAWorkFlow() throws TempoEngineException {
        Schedule schedule = new Schedule("0 2 * * *", environment, version, "Shell",
                Schedule.JOBTYPE.Execute_Workflow.toString(), "");
        assertEquals("true", ScheduleService.getInstance().UpdateSchedules(Set.of(schedule), project.getProjectId(),
                workFlow.getWorkFlowId()));
        // getUpdatedSchedules hands out the pending updates and empties them: one the first time,
        // none right after.
        assertEquals(1, ScheduleService.getInstance().getUpdatedSchedules().size());
        assertEquals(0, ScheduleService.getInstance().getUpdatedSchedules().size());
        assertTrue(ScheduleService.getInstance().getAllSchedules().stream()
                .anyMatch(p -> p.getProjectId() == project.getProjectId()));

        // The project is read anew; the schedule comes back on its workflow, with its environment
        // resolved to the instance in the new project's environment map.
        Project reread = ProjectService.getInstance().get(project.getProjectId(), StandInProjects.admin());
        Schedule saved = reread.getWorkFlows().iterator().next().getSchedules().iterator().next();
        assertEquals("0 2 * * *", saved.getSchedule());
        assertSame(reread.getEnvironmentsMap().get(environment.getEnvironmentId()), saved.getEnvironment());
    }

    @Test
    void answersTheDatabaseCallsAndCleansTheData() throws TempoEngineException {
        DBService db = DBService.getInstance();
        // Each database call answers "true", and after cleanDB no projects are left.
        assertEquals("true", db.CreateDatabase());
        assertEquals("true", db.createTables());
        assertEquals("true", db.cleanDB());
        assertTrue(ProjectService.getInstance().getAllProjects().isEmpty());
        assertEquals("true", db.DropDatabase());
        UserService userService = UserService.getInstance();
        // After DropDatabase the admin user is still found by name and encoded password.
        assertEquals("admin", userService.get("admin", userService.getEncordedPassword("admin")).getUserName());
    }
}
