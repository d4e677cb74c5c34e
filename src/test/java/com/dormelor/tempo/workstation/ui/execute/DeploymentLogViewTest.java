package com.dormelor.tempo.workstation.ui.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.workstation.ui.controllers.deploymentLogs.FlowActionPane;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

/**
 * A finished run is listed in the left panel's deployment logs; its view shows
 * the canvas with each action's status, the table of actions, each machine's output and the
 * details dialog; then the log is removed. The log of a run stopped during an action shows every
 * action stopped.
 */
class DeploymentLogViewTest extends ExecuteUiTest {

    @Test
    void aRunsDeploymentLogIsShownAndRemoved() throws Exception {
        openMonitor("Release");
        executeOnDev();
        waitForRunEnd();

        List<FlowActionPane> panes = openTheLog();
        for (FlowActionPane pane : panes) {
            assertEquals("success.png", file(statusIcon(pane).getImage()), pane.getFlowAction().getName());
        }
        // The details dialog of an action: its status and one tab per machine.
        doubleClickOn(panes.stream().filter(p -> p.getFlowAction().getName().equals("deploy")).findFirst().orElseThrow());
        DialogPane details = dialog("deploy");
        assertTrue(details.getHeaderText().contains("SUCCESS"), details.getHeaderText());
        assertEquals("web1", from(details).lookup(".tab-pane").queryAs(TabPane.class).getTabs().get(0).getText());
        press(details, "OK");

        // The table of actions; a row shows the action's status and each machine's output.
        clickOn("Deployment Details");
        sleep(600);
        TableView<FlowAction> table = lookup("#tableViewFlowActionExecutionLog").queryAs(TableView.class);
        waitFor(() -> table.getItems().size() == 2);
        clickOn(from(table).lookup(".table-row-cell").match(r -> ((TableRow<?>) r).getItem() != null
                && "deploy".equals(((FlowAction) ((TableRow<?>) r).getItem()).getName())).queryAs(Node.class));
        waitFor(() -> lookup("#anchorPaneActionExec").query().isVisible());
        assertEquals("SUCCESS", lookup("#lblStatus").queryAs(Label.class).getText());
        Tab machine = lookup("#tabPaneActionExecutionLog").queryAs(TabPane.class).getTabs().get(0);
        assertEquals("web1", machine.getText());
        assertTrue(from(machine.getContent()).lookup(".text-area").queryAs(TextArea.class).getText().contains("deploy on web1"));

        clickOn(leftPanel().btnRemoveDeploymentLog);
        press("Remove Deployment Log", "Yes");
        waitFor(() -> leftPanel().lstDeploymentLog.getItems().isEmpty());
        assertTrue(storedLogs("Release").isEmpty());
    }

    @Test
    void theLogOfARunStoppedDuringAnActionShowsEveryActionStopped() throws Exception {
        executeReleaseSlowly();
        clickOn("#btnStopWorkflow");
        waitForRunEnd();

        // The status node, never reached, is kept with the stop form of its status.
        List<FlowActionPane> panes = openTheLog();
        assertEquals("Success=WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP,deploy=FORCE_STOP", panes.stream()
                .map(p -> p.getFlowAction().getName() + "=" + p.getFlowAction().getFlowActionExecuteLog().getStatus()).sorted()
                .collect(Collectors.joining(",")));
        for (FlowActionPane pane : panes) {
            assertEquals("status-red-stop.png", file(statusIcon(pane).getImage()), pane.getFlowAction().getName());
        }
    }
}
