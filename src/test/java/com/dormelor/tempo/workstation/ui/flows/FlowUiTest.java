package com.dormelor.tempo.workstation.ui.flows;

import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.ComponentService;
import com.dormelor.tempo.engine.service.EnvironmentService;
import com.dormelor.tempo.engine.service.MachineService;
import com.dormelor.tempo.engine.service.ToolService;
import com.dormelor.tempo.engine.service.VersionService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.workstation.ui.WorkstationUiTest;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableCell;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Base of the workflow tests: a fresh project whose component "Web" (version 1.0) uses the tool
 * "Tomcat" (toolbox ApacheTomcat) through the machine group "Servers" of the environment "Dev",
 * which holds the Linux machine "web1", and a workflow "Release" of that component. The project is
 * set up through the engine services, as the editors save it, and then opened afresh.
 */
public abstract class FlowUiTest extends WorkstationUiTest {

    protected Project project;
    protected Environment dev;
    protected Component component;
    protected Version version;
    protected Tool tomcat;
    protected WorkFlow release;

    @BeforeEach
    void projectWithWorkflow() throws Exception {
        createProject(uniqueName("Flows"));
        project = leftPanel().getCurrentProject();
        Machine machine = MachineService.getInstance().insert(new Machine("web1", false, "127.0.0.1", "Linux", "tempo", "tempo"), project);
        project.getMachines().add(machine);
        dev = environment("Dev");
        MachineGroup servers = new MachineGroup("Servers", dev);
        servers.getMachines().add(machine);
        dev.getMachineGroups().add(servers);
        dev = EnvironmentService.getInstance().update(dev);
        MachineGroup group = dev.getMachineGroups().iterator().next();
        component = ComponentService.getInstance().insert(new Component("Web", project));
        component.getMachineGroups().add(group);
        component = ComponentService.getInstance().update(component);
        version = VersionService.getInstance().insert(new Version("1.0", "", component));
        tomcat = ToolService.getInstance().bulkInsert(new Tool("Tomcat", "Application.ApacheTomcat", project));
        tomcat.getMachineGroups().add(group);
        tomcat = ToolService.getInstance().update(tomcat);
        release = WorkFlowService.getInstance().insert(new WorkFlow("Release", "", component));
        addToProject();
        reopenProject();
    }

    /** A test may pace the stand-in's runs; the next one starts with its default pace. */
    @AfterEach
    void defaultPace() {
        System.clearProperty("tempo.standIn.pace");
    }

    /** Adds what a group of tests needs to the project before it is opened afresh. */
    protected void addToProject() throws Exception {
    }

    /** Adds an environment of this name to the project. */
    protected Environment environment(String name) throws Exception {
        Environment environment = new Environment(name, project);
        environment.setColorCode("#3366cc");
        return EnvironmentService.getInstance().insert(environment);
    }

    /** The tool's action with this name. */
    protected static Action action(Tool tool, String name) {
        return tool.getActions().stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
    }

    /** The workflow of the open project with this name. */
    protected WorkFlow workflow(String name) {
        return leftPanel().getCurrentProject().getWorkFlows().stream().filter(w -> name.equals(w.getName())).findFirst().orElseThrow();
    }

    /** Selects the workflow in the left panel's workflows pane. */
    protected void selectWorkflow(String name) {
        expand(leftPanel().panelWorkflows);
        clickOn(from(leftPanel().tableViewWorkflows).lookup(".table-cell")
                .match(cell -> name.equals(((TableCell<?, ?>) cell).getText())).queryAs(Node.class));
    }

    /** Selects the workflow in the left panel, which opens its designer. */
    protected void openWorkflow(String name) {
        selectWorkflow(name);
        waitFor(() -> lookup("#txtWorkflowName").tryQuery().isPresent());
    }

    /** Fires the item of the menu button with this fx:id, as a click on it does. */
    protected void menu(String menuButton, String item) {
        MenuButton button = lookup(menuButton).queryAs(MenuButton.class);
        Platform.runLater(() -> button.getItems().stream().filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire());
        WaitForAsyncUtils.waitForFxEvents();
    }
}
