package com.dormelor.tempo.workstation.ui.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.workstation.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.scene.control.DialogPane;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.Test;

/**
 * A workflow executed from its designer through the monitor's summary and
 * watched live; the monitor's refusals of triggers without a trigger flow and of a workflow whose
 * actions have no machine.
 */
class ExecuteWorkflowTest extends ExecuteUiTest {

    @Test
    void aWorkflowIsExecutedFromTheDesignerAndWatchedLive() throws Exception {
        openMonitor("Release");
        List<String> deployIcons = new ArrayList<>();
        List<String> successIcons = new ArrayList<>();
        List<Double> progress = new ArrayList<>();
        interact(() -> {
            statusIcon(monitorPane("deploy")).imageProperty().addListener((o, old, image) -> deployIcons.add(file(image)));
            statusIcon(monitorPane("Success")).imageProperty().addListener((o, old, image) -> successIcons.add(file(image)));
            lookup("#progressbarWorkflowExec").queryAs(ProgressBar.class).progressProperty().addListener((o, old, value) -> progress.add(value.doubleValue()));
        });

        DialogPane summary = execute("Dev", "1.0", "Shell");
        String shown = text(summary);
        assertTrue(shown.contains("Environment: Dev") && shown.contains("deploy") && shown.contains("Servers") && shown.contains("web1")
                && shown.contains("Linux") && shown.contains("True"), shown);
        press(summary, "Execute");
        waitForRunEnd();

        assertEquals(List.of("flow.png", "inprogress.gif", "success.png"), deployIcons);
        assertEquals(List.of("flow.png", "inprogress.gif", "success.png"), successIcons);
        assertEquals(List.of(0.0, 0.5, 1.0), progress.stream().distinct().toList());
        assertEquals("2/2", lookup("#lblFlowActionCount").queryLabeled().getText());
        TableView<Log> log = lookup("#tableViewLog").queryAs(TableView.class);
        assertTrue(log.getItems().stream().anyMatch(l -> l.description.contains("Flow Action Name:deploy")), "log table");
        Set<DeploymentLog> stored = storedLogs("Release");
        assertEquals(1, stored.size());
        assertEquals("SUCCESS", stored.iterator().next().getStatus());
    }

    @Test
    void theMonitorRefusesTriggersWithoutATriggerFlowAndActionsWithNoMachine() throws Exception {
        openMonitor("Release");
        clickOn("#optTriggers");
        acknowledge("Workflow Cannot be Executed with Triggers", "Trigger Workflow has not been designed");
        assertFalse(lookup("#optTriggers").queryAs(ToggleButton.class).isSelected());

        DialogPane summary = execute("Prod", "1.0", "Shell");

        assertTrue(text(summary).contains("No Machine Groups available"), text(summary));
        assertTrue(disabled(summary, "Execute"));
        press(summary, "Cancel");
        assertTrue(storedLogs("Release").isEmpty());
        assertTrue(lookup("#btnPauseWorkflow").queryButton().isDisabled());
    }
}
