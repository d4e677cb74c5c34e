package com.dormelor.tempo.workstation.ui.flows;

import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.ComponentService;
import com.dormelor.tempo.engine.service.EnvironmentService;
import com.dormelor.tempo.engine.service.ToolService;
import com.dormelor.tempo.engine.service.VersionService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.workstation.ui.WorkstationUiTest;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.BeforeEach;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Base of the workflow tests: a fresh project whose component "Web" (version 1.0) uses the tool
 * "Tomcat" (toolbox ApacheTomcat) through the machine group "Servers" of the environment "Dev",
 * and a workflow "Release" of that component. The project is set up through the engine services,
 * as the editors save it, and then opened afresh.
 */
abstract class FlowUiTest extends WorkstationUiTest {

    @BeforeEach
    void projectWithWorkflow() throws Exception {
        createProject(uniqueName("Flows"));
        Project project = leftPanel().getCurrentProject();
        Environment environment = new Environment("Dev", project);
        environment.setColorCode("#3366cc");
        environment = EnvironmentService.getInstance().insert(environment);
        environment.getMachineGroups().add(new MachineGroup("Servers", environment));
        environment = EnvironmentService.getInstance().update(environment);
        MachineGroup group = environment.getMachineGroups().iterator().next();
        Component component = ComponentService.getInstance().insert(new Component("Web", project));
        component.getMachineGroups().add(group);
        component = ComponentService.getInstance().update(component);
        VersionService.getInstance().insert(new Version("1.0", "", component));
        Tool tool = ToolService.getInstance().bulkInsert(new Tool("Tomcat", "Application.ApacheTomcat", project));
        tool.getMachineGroups().add(group);
        ToolService.getInstance().update(tool);
        WorkFlowService.getInstance().insert(new WorkFlow("Release", "", component));
        reopenProject();
    }

    /** The workflow of the open project with this name. */
    protected WorkFlow workflow(String name) {
        return leftPanel().getCurrentProject().getWorkFlows().stream().filter(w -> name.equals(w.getName())).findFirst().orElseThrow();
    }

    /** Selects the workflow in the left panel, which opens its designer. */
    protected void openWorkflow(String name) {
        TitledPane pane = leftPanel().panelWorkflows;
        if (!pane.isExpanded()) {
            clickOn(pane.lookup(".title"));
            waitFor(pane::isExpanded);
            sleep(600);
        }
        clickOn(from(leftPanel().tableViewWorkflows).lookup(".table-cell")
                .match(cell -> name.equals(((TableCell<?, ?>) cell).getText())).queryAs(Node.class));
        waitFor(() -> lookup("#txtWorkflowName").tryQuery().isPresent());
    }

    /** Fires the item of the menu button with this fx:id, as a click on it does. */
    protected void menu(String menuButton, String item) {
        MenuButton button = lookup(menuButton).queryAs(MenuButton.class);
        Platform.runLater(() -> button.getItems().stream().filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire());
        WaitForAsyncUtils.waitForFxEvents();
    }
}
