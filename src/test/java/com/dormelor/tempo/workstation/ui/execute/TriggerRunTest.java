/*
 * Gives Release a two-node trigger flow, Tomcat's Stop action linked on SUCCESS to a
 * WorkFlowStatus node, saves it through WorkFlowService, reopens the project and executes with
 * triggers on. The status node's name decides the outcome. With "Success", both trigger nodes and
 * the flow run, and four execute logs are stored. With "Fail", the run ends FAIL and the flow's
 * actions are kept as skipped.
 */
package com.dormelor.tempo.workstation.ui.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.TriggerFlowAction;
import com.dormelor.tempo.engine.model.TriggerLinkFlowAction;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.trigger.TriggerFlowActionPane;

import java.util.stream.Collectors;

import javafx.scene.control.DialogPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;

/**
 * With triggers on, the workflow's trigger flow runs before its flow; when the
 * trigger flow fails, the flow does not run.
 */
class TriggerRunTest extends ExecuteUiTest {

    @Test
    void withTriggersOnTheTriggerFlowRunsToo() throws Exception {
        DialogPane summary = executeWithTriggers("Success");
        // With triggers on, the summary holds two tabs.
        assertEquals(2, from(summary).lookup(".tab-pane").queryAs(TabPane.class).getTabs().size());
        assertTrue(text(summary).contains("stop"), text(summary));
        press(summary, "Execute");
        waitForRunEnd();

        for (String name : new String[] {"stop", "Success"}) {
            // Trigger panes are found on the triggers canvas by their TriggerFlowAction's name;
            // orElseThrow fails the test if either is missing.
            TriggerFlowActionPane pane = (TriggerFlowActionPane) lookup("#triggersCanvas").queryAs(Pane.class).getChildren().stream()
                    .filter(n -> n instanceof TriggerFlowActionPane && name.equals(((TriggerFlowActionPane) n).getTriggerFlowAction().getName()))
                    .findFirst().orElseThrow();
            assertEquals("success.png", file(statusIcon(pane).getImage()), name);
        }
        assertEquals("success.png", file(statusIcon(monitorPane("deploy")).getImage()));
        DeploymentLog log = storedLogs("Release").iterator().next();
        assertEquals("SUCCESS", log.getStatus());
        // Two trigger logs (stop and Success) and two flow logs (deploy and Success).
        assertEquals(2, log.getTriggerFlowActionExecuteLogs().size());
        assertEquals(2, log.getFlowActionExecuteLogs().size());
    }

    @Test
    void aTriggerFlowEndingInFailSkipsTheFlowAndItsLogOpens() throws Exception {
        press(executeWithTriggers("Fail"), "Execute");
        waitForRunEnd();

        // The failing status node makes the whole run FAIL.
        assertEquals("FAIL", storedLogs("Release").iterator().next().getStatus());
        // None of the flow's actions ran: each is kept skipped, and the log's view shows them.
        assertEquals("Success=WORKFLOW_STATUS_SUCCESS_NODE_SKIP,deploy=SKIP", openTheLog().stream()
                .map(p -> p.getFlowAction().getName() + "=" + p.getFlowAction().getFlowActionExecuteLog().getStatus()).sorted()
                .collect(Collectors.joining(",")));
    }

    /**
     * Gives Release the trigger flow of the Tomcat action "stop" and then, on success, the status
     * node of this name; opens its monitor with triggers on and executes it on Dev, 1.0, Shell.
     * Returns the summary dialog.
     */
    private DialogPane executeWithTriggers(String node) throws Exception {
        WorkFlow release = workflow("Release");
        Project project = leftPanel().getCurrentProject();
        TriggerFlowAction stop = new TriggerFlowAction(action(project, "Application.ApacheTomcat", "Stop"), "stop", 60, 60, "false", 150, 48, release);
        TriggerFlowAction status = new TriggerFlowAction(action(project, "TempoGeneral.WorkFlowStatus", node), node, 320, 60, "false", 150, 48, release);
        release.getTriggerFlowActions().add(stop);
        release.getTriggerFlowActions().add(status);
        // The link makes the status node run only after stop ends in SUCCESS.
        release.getTriggerLinkFlowActions().add(new TriggerLinkFlowAction(release, stop, status, "SUCCESS"));
        WorkFlowService.getInstance().update(release);
        // The saved trigger flow is only seen after the project is reopened.
        reopenProject();
        openMonitor("Release");

        // Now that a trigger flow exists, the toggle stays selected instead of being refused.
        clickOn("#optTriggers");
        assertTrue(lookup("#optTriggers").queryAs(ToggleButton.class).isSelected());
        return execute("Dev", "1.0", "Shell");
    }

    /**
     * Finds the tool by its toolMappingId, then its action by name; either missing throws
     * NoSuchElementException.
     */
    private static Action action(Project project, String toolMappingId, String name) {
        return project.getTools().stream().filter(t -> t.getToolMappingId().equals(toolMappingId)).findFirst().orElseThrow()
                .getActions().stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
    }
}
