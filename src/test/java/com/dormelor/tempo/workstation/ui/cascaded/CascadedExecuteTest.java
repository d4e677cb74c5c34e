package com.dormelor.tempo.workstation.ui.cascaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.FlowActionPane;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

/**
 * The cascaded workflow "Train" executed from its designer, against the stand-in.
 * A node without environment, tool type and version is refused until it is skipped; the run is
 * watched on the canvas and in a flow's tab, paused, resumed and stopped; then its files are
 * executed and the monitor goes back to the designer. A flow whose tool type has no script for an
 * action is listed in the summary and its run refused.
 */
class CascadedExecuteTest extends CascadedUiTest {

    @Test
    void aRunIsRefusedUntilTheBareNodeIsSkippedThenWatchedPausedResumedAndStopped() throws Exception {
        Path file = Path.of("downloads", "Train.json");
        Files.deleteIfExists(file);
        openCascadedWorkflow("Train");
        waitFor(() -> lookup("#treeViewComponentWorkFlows").tryQuery().isPresent());
        clickOn("#btnExecuteWorkflow");
        acknowledge("Cannot Execute Cascaded Workflow", "Please select environment, toolType and version");
        // Skipped by a double-click on its icon, the node needs none of them.
        doubleClickOn(icon(node("Cleanup")));
        clickOn("#btnExecuteWorkflow");
        waitFor(() -> lookup("#tabPaneWorkFlowMonitors").tryQuery().isPresent());

        System.setProperty("tempo.standIn.pace", "1500");
        clickOn("#btnExecuteCascadedWorkflow");
        press("Cascaded Workflow Execution Summary", "Execute");
        waitFor(() -> file(icon(pane("Release"))).equals("inprogress.gif"));
        assertNotNull(leftPanel().getActiveCascadedWorkFlowExecutionMonitorController(cascadedWorkflow("Train")));
        clickOn("#btnPauseCascadedWorkflow");
        assertEquals("status-pause.png", file(icon(pane("Release"))));
        // The run's log is kept from its start, paused with it, and listed in Cascaded Deployment Logs.
        waitFor(() -> leftPanel().lstCascadedDeploymentLogs.getItems().stream().anyMatch(log -> log.getStatus().equals("PAUSE")));
        // Held by the stand-in: longer than a step, nothing moves on.
        sleep(2500);
        assertEquals("cascaded-workflow.png", file(icon(pane("Smoke"))));
        clickOn("#btnPauseCascadedWorkflow");
        waitFor(() -> file(icon(pane("Smoke"))).equals("inprogress.gif"));
        assertEquals("success.png", file(icon(pane("Release"))));
        assertEquals("skipped.png", file(icon(pane("Cleanup"))));
        // The flow's own tab, opened by a double-click on its node, shows its actions' statuses.
        doubleClickOn(pane("Release"));
        Parent tab = (Parent) lookup("#tabPaneWorkFlowMonitors").queryAs(TabPane.class).getSelectionModel().getSelectedItem().getContent();
        assertEquals("1/1", from(tab).lookup("#lblFlowActionCount").queryAs(Label.class).getText());
        FlowActionPane deploy = from(tab).lookup((Predicate<Node>) n -> n instanceof FlowActionPane).queryAs(FlowActionPane.class);
        assertEquals("success.png", file(icon(deploy)));
        // At the window's own size the tab's canvas shows the action whole.
        assertTrue(from(tab).lookup("#scrollPaneWorkflow").query().getLayoutBounds().getHeight() > deploy.getBoundsInParent().getMaxY());

        clickOn("#btnStopCascadedWorkflow");
        waitFor(() -> !lookup("#btnExecuteCascadedWorkflow").queryAs(Button.class).isDisabled());
        assertEquals("status-red-stop.png", file(icon(pane("Smoke"))));
        assertNull(leftPanel().getActiveCascadedWorkFlowExecutionMonitorController(cascadedWorkflow("Train")));

        // The files land in filesDownloadDirectory; then back to the designer.
        clickOn("#btnExecuteCascadedWorkflowFiles");
        waitFor(() -> Files.exists(file) && Files.readString(file, StandardCharsets.UTF_8).contains("\"Train\""));
        clickOn("#btnBackToCascadedWorkflow");
        waitFor(() -> lookup("#treeViewComponentWorkFlows").tryQuery().isPresent());
    }

    @Test
    void anActionWithNoScriptForTheFlowsToolTypeIsListedAndTheRunRefused() {
        // In the project as loaded, Smoke runs its action Stop with Ant, which has no Linux script.
        cascadedWorkflow("Train").getFlowWorkFlows().stream().filter(f -> f.getName().equals("Smoke")).findFirst().orElseThrow()
                .setToolType("Ant");
        openTrainMonitorWithCleanupSkipped();

        clickOn("#btnExecuteCascadedWorkflow");
        DialogPane summary = dialog("Cascaded Workflow Execution Summary");
        TableView<Object[]> problems = from(summary).lookup(".table-view").match(t -> ((TableView<?>) t).getColumns().size() == 3)
                .queryAs(TableView.class);
        assertEquals(List.of("Smoke Stop No Scripts Available"), problems.getItems().stream()
                .map(row -> row[0] + " " + row[1] + " " + row[2]).collect(Collectors.toList()));
        assertTrue(summary.lookupButton(summary.getButtonTypes().stream().filter(b -> b.getText().equals("Execute")).findFirst().orElseThrow())
                .isDisabled());
        press(summary, "Cancel");
        assertTrue(lookup("#btnPauseCascadedWorkflow").queryButton().isDisabled());
    }

    /** The node of the monitor's canvas for this flow. */
    private Node pane(String name) {
        return canvas().getChildren().stream().filter(n -> n instanceof com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor.FlowWorkFlowPane
                && ((com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor.FlowWorkFlowPane) n).getFlowWorkFlow().getName().equals(name))
                .findFirst().orElseThrow();
    }

    private static String file(ImageView icon) {
        String url = icon.getImage().getUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
