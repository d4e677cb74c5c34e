package com.dormelor.tempo.workstation.ui.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.service.DeploymentLogService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.workstation.ui.flows.FlowUiTest;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.FlowActionPane;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;


/**
 * Base of the execute tests: a fresh project whose component "Web" (version 1.0) uses the tool
 * "Tomcat" through the machine group "Servers" of the environment "Dev", which holds the Linux
 * machine "web1"; the environment "Prod" has no machine group. The workflow "Release" runs the
 * Tomcat action "deploy" and then, on success, the status node "Success". Set up through the
 * engine services, then opened afresh.
 */
abstract class ExecuteUiTest extends FlowUiTest {

    @Override
    protected void addToProject() throws Exception {
        // The stand-in reports each action at once; the test of pause and stop sets a pace.
        System.setProperty("tempo.standIn.pace", "0");
        environment("Prod");
        FlowAction deploy = new FlowAction(action(tomcat, "Deploy"), "deploy", 60, 60, "false", 150, 48, release);
        Tool status = project.getTools().stream().filter(t -> t.getToolMappingId().equals("TempoGeneral.WorkFlowStatus")).findFirst().orElseThrow();
        FlowAction success = new FlowAction(action(status, "Success"), "Success", 320, 60, "false", 150, 48, release);
        release.getFlowActions().add(deploy);
        release.getFlowActions().add(success);
        release.getLinkFlowActions().add(new LinkFlowAction(release, deploy, success, "SUCCESS"));
        WorkFlowService.getInstance().update(release);
    }

    /** Opens the workflow's designer and presses its Execute button, which opens the monitor. */
    protected void openMonitor(String name) {
        openWorkflow(name);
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

    /** Opens Release's monitor and executes it on Dev at a 1.5 s pace; returns once deploy is in progress. */
    protected void executeReleaseSlowly() {
        openMonitor("Release");
        System.setProperty("tempo.standIn.pace", "1500");
        executeOnDev();
        waitFor(() -> file(statusIcon(monitorPane("deploy")).getImage()).equals("inprogress.gif"));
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

    /** Opens the one deployment log of the left panel; returns the panes of its canvas, one per action. */
    protected List<com.dormelor.tempo.workstation.ui.controllers.deploymentLogs.FlowActionPane> openTheLog() {
        expand(leftPanel().panelDeploymentLogs);
        assertEquals(1, leftPanel().lstDeploymentLog.getItems().size());
        clickOn(from(leftPanel().lstDeploymentLog).lookup(".list-cell").match(c -> ((ListCell<?>) c).getItem() != null).queryAs(Node.class));
        waitFor(() -> lookup("#tableViewFlowActionExecutionLog").tryQuery().isPresent());
        Class<com.dormelor.tempo.workstation.ui.controllers.deploymentLogs.FlowActionPane> paneClass =
                com.dormelor.tempo.workstation.ui.controllers.deploymentLogs.FlowActionPane.class;
        List<com.dormelor.tempo.workstation.ui.controllers.deploymentLogs.FlowActionPane> panes = lookup("#workflowCanvas")
                .queryAs(Pane.class).getChildren().stream().filter(paneClass::isInstance).map(paneClass::cast).collect(Collectors.toList());
        assertEquals(2, panes.size());
        return panes;
    }
}
