package com.dormelor.tempo.workstation.ui.execute;

import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.ComponentService;
import com.dormelor.tempo.engine.service.DeploymentLogService;
import com.dormelor.tempo.engine.service.EnvironmentService;
import com.dormelor.tempo.engine.service.MachineService;
import com.dormelor.tempo.engine.service.ToolService;
import com.dormelor.tempo.engine.service.VersionService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.workstation.ui.WorkstationUiTest;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.FlowActionPane;

import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableCell;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the execute tests: a fresh project whose component "Web" (version 1.0) uses the tool
 * "Tomcat" through the machine group "Servers" of the environment "Dev", which holds the Linux
 * machine "web1"; the environment "Prod" has no machine group. The workflow "Release" runs the
 * Tomcat action "deploy" and then, on success, the status node "Success". Set up through the
 * engine services, then opened afresh.
 */
abstract class ExecuteUiTest extends WorkstationUiTest {

    @BeforeEach
    void projectWithRunnableWorkflow() throws Exception {
        // The stand-in reports each action at once; the test of pause and stop sets a pace.
        System.setProperty("tempo.standIn.pace", "0");
        createProject(uniqueName("Execute"));
        Project project = leftPanel().getCurrentProject();
        Machine machine = MachineService.getInstance().insert(new Machine("web1", false, "127.0.0.1", "Linux", "tempo", "tempo"), project);
        project.getMachines().add(machine);
        Environment dev = environment("Dev", project);
        dev.getMachineGroups().add(new MachineGroup("Servers", dev));
        dev = EnvironmentService.getInstance().update(dev);
        MachineGroup group = dev.getMachineGroups().iterator().next();
        group.getMachines().add(machine);
        dev = EnvironmentService.getInstance().update(dev);
        group = dev.getMachineGroups().iterator().next();
        environment("Prod", project);
        Component component = ComponentService.getInstance().insert(new Component("Web", project));
        component.getMachineGroups().add(group);
        component = ComponentService.getInstance().update(component);
        VersionService.getInstance().insert(new Version("1.0", "", component));
        Tool tool = ToolService.getInstance().bulkInsert(new Tool("Tomcat", "Application.ApacheTomcat", project));
        tool.getMachineGroups().add(group);
        tool = ToolService.getInstance().update(tool);
        WorkFlow workFlow = WorkFlowService.getInstance().insert(new WorkFlow("Release", "", component));
        FlowAction deploy = new FlowAction(action(tool, "Deploy"), "deploy", 60, 60, "false", 150, 48, workFlow);
        Tool status = project.getTools().stream().filter(t -> t.getToolMappingId().equals("TempoGeneral.WorkFlowStatus")).findFirst().orElseThrow();
        FlowAction success = new FlowAction(action(status, "Success"), "Success", 320, 60, "false", 150, 48, workFlow);
        workFlow.getFlowActions().add(deploy);
        workFlow.getFlowActions().add(success);
        workFlow.getLinkFlowActions().add(new LinkFlowAction(workFlow, deploy, success, "SUCCESS"));
        WorkFlowService.getInstance().update(workFlow);
        reopenProject();
    }

    @AfterEach
    void defaultPace() {
        System.clearProperty("tempo.standIn.pace");
    }

    private static Environment environment(String name, Project project) throws Exception {
        Environment environment = new Environment(name, project);
        environment.setColorCode("#3366cc");
        return EnvironmentService.getInstance().insert(environment);
    }

    private static Action action(Tool tool, String name) {
        return tool.getActions().stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
    }

    /** The workflow of the open project with this name. */
    protected WorkFlow workflow(String name) {
        return leftPanel().getCurrentProject().getWorkFlows().stream().filter(w -> name.equals(w.getName())).findFirst().orElseThrow();
    }

    /** Expands the left panel's pane, as a click on its title does, and waits for it to open. */
    protected void expand(TitledPane pane) {
        if (!pane.isExpanded()) {
            clickOn(pane.lookup(".title"));
            waitFor(pane::isExpanded);
            sleep(600);
        }
    }

    /** Selects the workflow in the left panel's workflows pane. */
    protected void selectWorkflow(String name) {
        expand(leftPanel().panelWorkflows);
        clickOn(from(leftPanel().tableViewWorkflows).lookup(".table-cell")
                .match(cell -> name.equals(((TableCell<?, ?>) cell).getText())).queryAs(Node.class));
    }

    /** Opens the workflow's designer and presses its Execute button, which opens the monitor. */
    protected void openMonitor(String name) {
        selectWorkflow(name);
        waitFor(() -> lookup("#txtWorkflowName").tryQuery().isPresent());
        clickOn("#btnExecuteWorkflow");
        waitFor(() -> lookup("#progressbarWorkflowExec").tryQuery().isPresent());
    }

    /** Chooses environment, version and tool in the open monitor and presses Execute; returns the summary dialog. */
    protected DialogPane execute(String environment, String version, String tool) {
        interact(() -> {
            select("#cmbEnvironmentList", environment);
            select("#cmbVersionList", version);
            select("#cmbAutomationToolsList", tool);
        });
        clickOn("#btnExecuteWorkflow");
        return dialog("Flow Action Execution Summary");
    }

    /** Executes the workflow in the open monitor on Dev, 1.0, Shell, through the summary's Execute. */
    protected void executeOnDev() {
        press(execute("Dev", "1.0", "Shell"), "Execute");
    }

    protected void select(String combo, String text) {
        ComboBox<Object> comboBox = lookup(combo).queryAs(ComboBox.class);
        comboBox.getSelectionModel().select(comboBox.getItems().stream()
                .filter(item -> text.equals(comboBox.getConverter() == null ? item : comboBox.getConverter().toString(item)))
                .findFirst().orElseThrow());
    }

    /** Waits until the monitor's Execute button is enabled again, which marks the end of a run. */
    protected void waitForRunEnd() {
        waitFor(() -> !lookup("#btnExecuteWorkflow").queryButton().isDisabled() && lookup("#btnPauseWorkflow").queryButton().isDisabled());
    }

    /** The monitor's pane of this flow action. */
    protected FlowActionPane monitorPane(String name) {
        return (FlowActionPane) lookup("#workflowCanvas").queryAs(Pane.class).getChildren().stream()
                .filter(n -> n instanceof FlowActionPane && name.equals(((FlowActionPane) n).getFlowAction().getName()))
                .findFirst().orElseThrow();
    }

    /** The status icon of a pane: its image whose file is one of the 16 pixel icons. */
    protected static ImageView statusIcon(Pane pane) {
        return (ImageView) pane.getChildren().stream().filter(n -> n instanceof ImageView && ((ImageView) n).getImage() != null
                && ((ImageView) n).getImage().getUrl().contains("icons/16/")).findFirst().orElseThrow();
    }

    /** The file name of an image. */
    protected static String file(Image image) {
        String url = image.getUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** The deployment logs the stand-in keeps for the workflow. */
    protected Set<DeploymentLog> storedLogs(String workflow) throws Exception {
        return DeploymentLogService.getInstance().getByWorkFlow(workflow(workflow));
    }

    /** The dialog's text: header, content and the text of every labelled node in it. */
    protected String text(DialogPane dialog) {
        StringBuilder text = new StringBuilder(dialog.getHeaderText() + " " + dialog.getContentText());
        from(dialog).lookup((Node n) -> n instanceof Labeled).queryAllAs(Labeled.class).forEach(l -> text.append(' ').append(l.getText()));
        return text.toString();
    }

    /** True when the dialog's button with this text is disabled. */
    protected boolean disabled(DialogPane dialog, String button) {
        return dialog.getButtonTypes().stream().filter(b -> b.getText().equals(button)).map(dialog::lookupButton)
                .findFirst().orElseThrow().isDisabled();
    }
}
