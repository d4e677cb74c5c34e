/*
 * Exercises the run controls of the Release monitor: pause (the same button resumes), stop,
 * leaving for the dashboard and coming back through the left panel, and the files button that
 * writes downloads/Release.json. Both tests start the run through executeReleaseSlowly, and the
 * run is still in its first action "deploy" when pause is clicked. The second test checks the
 * stored DeploymentLog while the run is paused and again after it resumes, using statuses to turn
 * flow action ids into names.
 */
package com.dormelor.tempo.workstation.ui.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.workstation.log.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

/**
 * A run is paused, left and found again through the left panel, resumed and
 * stopped; then the workflow's files are executed and the monitor goes back to the designer.
 * A paused run's log is kept and opens in Deployment Logs; resumed, it ends in one log.
 */
class RunControlTest extends ExecuteUiTest {

    @Test
    void aRunIsPausedFoundAgainResumedAndStoppedThenItsFilesAreExecuted() throws Exception {
        Path file = Path.of("downloads", "Release.json");
        // The old file is deleted first, so the wait further down can only be met by this run's
        // output.
        Files.deleteIfExists(file);
        executeReleaseSlowly();
        // The node is kept so that the monitor found again can be checked to be this same
        // instance, not one built anew.
        Node monitor = lookup("#progressbarWorkflowExec").query();

        clickOn("#btnPauseWorkflow");
        assertEquals("status-pause.png", file(statusIcon(monitorPane("deploy")).getImage()));
        // Away to the dashboard, then back through the left panel while the run holds.
        clickOn(toolbar().btnDashboard);
        // Going to the dashboard takes the monitor out of the scene while the run stays paused.
        waitFor(() -> lookup("#progressbarWorkflowExec").tryQuery().isEmpty());
        expand(leftPanel().panelDeploymentLogs);
        selectWorkflow("Release");
        waitFor(() -> lookup("#progressbarWorkflowExec").tryQuery().isPresent());
        assertSame(monitor, lookup("#progressbarWorkflowExec").query());
        assertEquals("status-pause.png", file(statusIcon(monitorPane("deploy")).getImage()));
        // Nothing finishes while paused, so the count stays at 0 of 2.
        assertEquals("0/2", lookup("#lblFlowActionCount").queryLabeled().getText());

        // The pause button now resumes: deploy finishes and the Success node starts.
        clickOn("#btnPauseWorkflow");
        waitFor(() -> file(statusIcon(monitorPane("Success")).getImage()).equals("inprogress.gif"));
        assertEquals("success.png", file(statusIcon(monitorPane("deploy")).getImage()));
        // Stop comes while Success is running, so it ends with the red stop icon and the log is
        // stored as FORCE_STOP.
        clickOn("#btnStopWorkflow");
        waitForRunEnd();

        assertEquals("status-red-stop.png", file(statusIcon(monitorPane("Success")).getImage()));
        assertEquals("FORCE_STOP", storedLogs("Release").iterator().next().getStatus());
        TableView<Log> log = lookup("#tableViewLog").queryAs(TableView.class);
        // Pausing and resuming each write an entry into the log table.
        assertTrue(log.getItems().stream().anyMatch(l -> l.description.contains("Status:PAUSE")), "pause echoed");
        assertTrue(log.getItems().stream().anyMatch(l -> l.description.contains("Status:RESUME")), "resume echoed");

        // The file lands in filesDownloadDirectory; then back to the designer.
        clickOn("#btnExecuteWorkflowFiles");
        // Waits until the file exists and holds the quoted workflow name.
        waitFor(() -> Files.exists(file) && Files.readString(file, StandardCharsets.UTF_8).contains("\"Release\""));
        clickOn("#btnBackToWorkflow");
        // The tool actions tree appears only in the designer, so its presence shows the view has
        // switched.
        waitFor(() -> lookup("#treeviewToolActions").tryQuery().isPresent());
    }

    @Test
    void aPausedRunIsKeptAsPausedAndOpensInDeploymentLogsThenEndsInOneLog() throws Exception {
        executeReleaseSlowly();
        clickOn("#btnPauseWorkflow");
        // The log is stored during the pause itself, with status PAUSE.
        waitFor(() -> storedLogs("Release").iterator().next().getStatus().equals("PAUSE"));
        DeploymentLog paused = storedLogs("Release").iterator().next();
        // A paused log has no end time yet, and its deploy action is still EXECUTING.
        assertNull(paused.getEndTime());
        assertEquals(Map.of("deploy", "EXECUTING"), statuses(paused));
        openTheLog();

        // Selecting the workflow returns to the paused monitor, whose pause button then resumes
        // the run.
        selectWorkflow("Release");
        waitFor(() -> lookup("#progressbarWorkflowExec").tryQuery().isPresent());
        clickOn("#btnPauseWorkflow");
        waitForRunEnd();
        Set<DeploymentLog> logs = storedLogs("Release");
        // Resuming continues the same stored log, so there is still exactly one.
        assertEquals(1, logs.size());
        DeploymentLog log = logs.iterator().next();
        assertEquals("SUCCESS", log.getStatus());
        assertNotNull(log.getEndTime());
        assertEquals(Map.of("deploy", "SUCCESS", "Success", "WORKFLOW_STATUS_SUCCESS_NODE"), statuses(log));
    }

    /** The status of each flow action the log holds, by the action's name. */
    private Map<String, String> statuses(DeploymentLog log) {
        // Maps each flow action id of Release to its name; Collectors.toMap throws
        // IllegalStateException if two actions share an id.
        Map<Integer, String> names = workflow("Release").getFlowActions().stream()
                .collect(Collectors.toMap(action -> action.getFlowActionId().getId(), FlowAction::getName));
        // The result is keyed by action name, and toMap throws if two logs map to the same name.
        return log.getFlowActionExecuteLogs().stream().collect(Collectors.toMap(l -> names.get(l.getFlowActionId()), l -> l.getStatus()));
    }
}
