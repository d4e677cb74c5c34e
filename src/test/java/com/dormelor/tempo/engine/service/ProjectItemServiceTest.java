package com.dormelor.tempo.engine.service;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.CompParam;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.EnvParam;
import com.dormelor.tempo.engine.model.EnvParamValue;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.MachineParam;
import com.dormelor.tempo.engine.model.MachineParamValue;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.toolbox.model.ExecuteTag;
import com.dormelor.tempo.engine.toolbox.model.IncludeFileTag;
import com.dormelor.tempo.engine.toolbox.model.ScriptTag;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.engine.toolbox.service.ToolBoxService;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Environments, machines, machine groups, components, versions, tools, the toolbox and the
 * environment and machine parameters through the engine services, against the stand-in for the
 * Tempo server.
 */
class ProjectItemServiceTest {

    /**
     * Services are shared singletons, so these fields only save repeated getInstance calls.
     */
    private final EnvironmentService environmentService = EnvironmentService.getInstance();
    private final MachineService machineService = MachineService.getInstance();
    private final ComponentService componentService = ComponentService.getInstance();
    private final ToolService toolService = ToolService.getInstance();

    @Test
    void savesAnEnvironmentWithAMachineGroupOfMachines() throws TempoEngineException {
        Project project = StandInProjects.newProject("Environments");
        User admin = StandInProjects.admin();
        Machine machine = machineService.insert(new Machine("web1", false, "127.0.0.1", "Linux", "deploy", "pw"), project);
        // The machine is added to the project's own list by the test, alongside the insert call.
        project.getMachines().add(machine);
        Environment environment = environmentService.insert(new Environment("Dev", project));
        environment.getMachineGroups().add(new MachineGroup("web", environment));
        environment.getMachineGroups().iterator().next().getMachines().add(machine);

        // Saving the environment saves the new group with it; the result is read back from the
        // returned environment, not the local one.
        environment = environmentService.update(environment);
        MachineGroup group = environment.getMachineGroups().iterator().next();
        assertTrue(group.getMachineGroupId() > 0);
        // The saved group refers to the very machine instance the test created.
        assertSame(machine, group.getMachines().iterator().next());
        assertEquals(1, machineService.getMachineGroupsCountByID(machine.getMachineId()));
        machine.setIp("127.0.0.2");
        machineService.update(machine);
        assertEquals("127.0.0.2", machineService.get(machine.getMachineId()).getIp());
        assertTrue(machineService.getAll().stream().anyMatch(m -> m.getName().equals("web1")));
        assertEquals("Dev", environmentService.getEnvName(environment.getEnvironmentId()));
        assertEquals(1, environmentService.getEnvironmentsByProject(project).size());

        int environmentId = environment.getEnvironmentId();
        // Lock by the admin succeeds, but unlock by a different user id (admin id + 1) is refused;
        // only forceUnlock clears it.
        assertEquals("true", environmentService.lock(environmentId, admin.getUserId()));
        assertEquals("false", environmentService.unlock(environmentId, admin.getUserId() + 1));
        assertEquals("true", environmentService.forceUnlock(environmentId));
        // Deleting the group drops the machine's group count from 1 to 0 before the machine itself
        // is removed.
        assertEquals("true", MachineGroupService.getInstance().delete(group.getMachineGroupId()));
        assertEquals(0, machineService.getMachineGroupsCountByID(machine.getMachineId()));
        // After forceDelete the machine is gone, so a plain delete of the same id reports "false";
        // the environment follows the same pattern.
        assertEquals("true", machineService.forceDelete(machine.getMachineId()));
        assertEquals("false", machineService.delete(machine.getMachineId()));
        assertEquals("true", environmentService.forceDelete(environmentId));
        assertEquals("false", environmentService.delete(environmentId));
    }

    @Test
    void savesAComponentWithVersionsAndParameters() throws TempoEngineException {
        Project project = StandInProjects.newProject("Components");
        Component component = componentService.insert(new Component("Web App", project));
        Version version = VersionService.getInstance().insert(new Version("1.0", "first", component));
        component.getVersions().add(version);
        // The parameter is added unsaved; its positive id after update shows it was saved with the
        // component.
        component.getCompParams().add(new CompParam("port", "8080", component));

        component = componentService.update(component);
        assertTrue(component.getCompParams().iterator().next().getCompParamId() > 0);
        // The updated component is the instance held in the project's component map.
        assertSame(component, project.getComponentsMap().get(component.getComponentId()));
        assertEquals("1.0", VersionService.getInstance().getVersionName(version.getVersionId()));
        assertEquals(1, componentService.getComponentByProjectId(project).size());
        assertEquals("Web App", componentService.get(component.getComponentId(), project).getName());
        assertEquals("true", componentService.delete(component.getComponentId()));
        // An unknown id such as -1 raises TempoEngineException rather than returning null.
        assertThrows(TempoEngineException.class, () -> componentService.get(-1, project));
    }

    @Test
    void buildsAToolFromTheToolboxAndRefreshesIt() throws TempoEngineException {
        Project project = StandInProjects.newProject("Tools");
        // bulkInsert fills the tool's properties and actions from the toolbox entry named by the
        // mapping id; the type sets below pin what that entry provides.
        Tool tool = toolService.bulkInsert(new Tool("Tomcat", "Application.ApacheTomcat", project));
        assertEquals(Set.of("FOLDER", "PASSWORD", "INT", "LIST"),
                tool.getToolProperties().stream().map(ToolProperty::getType).collect(Collectors.toSet()));
        assertEquals(Set.of("FILE", "STRING", "SELECT:Yes|No", "SELECTIVE LIST", "INT"), tool.getActions().stream()
                .flatMap(action -> action.getActionProperties().stream()).map(ActionProperty::getType).collect(Collectors.toSet()));

        // One property is removed and saved away, leaving 3, so that bulkUpdate has exactly one
        // item to add back from the toolbox.
        tool.getToolProperties().remove(tool.getToolProperties().iterator().next());
        tool = toolService.update(tool);
        assertEquals(3, tool.getToolProperties().size());
        // The report text is matched by substring; the refreshed tool then has 4 properties again.
        assertTrue(toolService.bulkUpdate(tool.getToolId()).contains(": 1 items added"));
        assertEquals(4, toolService.get(tool.getToolId(), project).getToolProperties().size());
        // Two tools: the new Tomcat tool plus the WorkFlowStatus tool a new project already has.
        assertEquals(2, toolService.getByProject(project).size());
        // A mapping id with no toolbox entry raises an exception rather than creating an empty
        // tool.
        assertThrows(TempoEngineException.class, () -> toolService.bulkInsert(new Tool("None", "Application.Missing", project)));
        assertEquals("true", toolService.delete(tool.getToolId()));
    }

    @Test
    void servesTheToolbox() throws TempoEngineException {
        // Only the call is needed here; its returned user is not used.
        StandInProjects.admin();
        ToolBox toolBox = ToolBoxService.getInstance().get();
        assertEquals(List.of("Shell", "Ant"), toolBox.getAutomationTools());
        assertEquals(List.of("Linux", "Windows"), toolBox.getPlatforms());
        // Follows the second tool group, its first tool, action, script and platform; the tag list
        // must hold an include-file tag followed by an execute tag, in that order.
        List<ScriptTag> tags = toolBox.getToolGroups().get(1).getTools().get(0).getToolActions().get(0)
                .getActionScripts().get(0).getPlatformList().get(0).getScriptTags();
        assertInstanceOf(IncludeFileTag.class, tags.get(0));
        assertInstanceOf(ExecuteTag.class, tags.get(1));
    }

    @Test
    void savesEnvironmentAndMachineParameters() throws TempoEngineException {
        Project project = StandInProjects.newProject("Parameters");
        Machine machine = machineService.insert(new Machine("db1", false, "127.0.0.1", "Linux", "deploy", "pw"), project);
        project.getMachines().add(machine);
        Environment environment = environmentService.insert(new Environment("Test", project));
        environment.getMachineGroups().add(new MachineGroup("db", environment));
        environment.getMachineGroups().iterator().next().getMachines().add(machine);
        environment = environmentService.update(environment);

        EnvParam home = new EnvParam("home", project);
        // Each value is keyed by project, environment and parameter, so the environment must be
        // saved first for the value to point at it.
        home.getEnvParamValues().add(new EnvParamValue(project, environment, home, "/opt"));
        home = EnvParamService.getInstance().updateEnvParams(Set.of(home), project).iterator().next();
        assertTrue(home.getEnvParamId() > 0);
        // The value's composite id refers to the same environment instance the test saved.
        assertSame(environment, home.getEnvParamValues().iterator().next().getEnvParamValueId().getEnvironment());
        MachineParam port = new MachineParam("port", project);
        port.getMachineParamValues().add(new MachineParamValue(project, machine, port, "5432"));
        port = MachineParamService.getInstance().updateMachineParams(Set.of(port), project).iterator().next();
        assertTrue(port.getMachineParamId() > 0);
        assertSame(machine, port.getMachineParamValues().iterator().next().getMachineParamValueId().getMachine());

        // The project is read again through ProjectService so the values are shown to be stored,
        // not only held in memory.
        Project reread = ProjectService.getInstance().get(project.getProjectId(), StandInProjects.admin());
        assertEquals("/opt", reread.getEnvParams().iterator().next().getEnvParamValues().iterator().next().getValue());
        assertEquals("5432", reread.getMachineParams().iterator().next().getMachineParamValues().iterator().next().getValue());
    }
}
