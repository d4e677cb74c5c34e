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

import javafx.scene.control.DialogPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;

/**
 * Issue 10, job 6: with triggers on, the workflow's trigger flow runs before its flow.
 */
class TriggerRunTest extends ExecuteUiTest {

    @Test
    void withTriggersOnTheTriggerFlowRunsToo() throws Exception {
        // Trigger flow: the Tomcat action "stop", then on success the status node "Success".
        WorkFlow release = workflow("Release");
        Project project = leftPanel().getCurrentProject();
        TriggerFlowAction stop = new TriggerFlowAction(action(project, "Application.ApacheTomcat", "Stop"), "stop", 60, 60, "false", 150, 48, release);
        TriggerFlowAction success = new TriggerFlowAction(action(project, "TempoGeneral.WorkFlowStatus", "Success"), "Success", 320, 60, "false", 150, 48, release);
        release.getTriggerFlowActions().add(stop);
        release.getTriggerFlowActions().add(success);
        release.getTriggerLinkFlowActions().add(new TriggerLinkFlowAction(release, stop, success, "SUCCESS"));
        WorkFlowService.getInstance().update(release);
        reopenProject();
        openMonitor("Release");

        clickOn("#optTriggers");
        assertTrue(lookup("#optTriggers").queryAs(ToggleButton.class).isSelected());
        DialogPane summary = execute("Dev", "1.0", "Shell");
        assertEquals(2, from(summary).lookup(".tab-pane").queryAs(TabPane.class).getTabs().size());
        assertTrue(text(summary).contains("stop"), text(summary));
        press(summary, "Execute");
        waitForRunEnd();

        for (String name : new String[] {"stop", "Success"}) {
            TriggerFlowActionPane pane = (TriggerFlowActionPane) lookup("#triggersCanvas").queryAs(Pane.class).getChildren().stream()
                    .filter(n -> n instanceof TriggerFlowActionPane && name.equals(((TriggerFlowActionPane) n).getTriggerFlowAction().getName()))
                    .findFirst().orElseThrow();
            assertEquals("success.png", file(statusIcon(pane).getImage()), name);
        }
        assertEquals("success.png", file(statusIcon(monitorPane("deploy")).getImage()));
        DeploymentLog log = storedLogs("Release").iterator().next();
        assertEquals("SUCCESS", log.getStatus());
        assertEquals(2, log.getTriggerFlowActionExecuteLogs().size());
        assertEquals(2, log.getFlowActionExecuteLogs().size());
    }

    private static Action action(Project project, String toolMappingId, String name) {
        return project.getTools().stream().filter(t -> t.getToolMappingId().equals(toolMappingId)).findFirst().orElseThrow()
                .getActions().stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
    }
}
