/*
 * Drives the execution monitor of the "Release" workflow through its UI. Each test opens the
 * monitor and runs the execute dialog with an environment, a version and a tool, then checks what
 * the monitor and the stored deployment logs show. The first test attaches listeners to the status
 * icons and the progress bar before executing, so every change made during the run is recorded in
 * order. The third test edits the stored workflow through WorkFlowService and reopens the project,
 * so the monitor loads the changed action property.
 */
package com.dormelor.tempo.workstation.ui.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.workstation.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

/**
 * A workflow executed from its designer through the monitor's summary and
 * watched live; the monitor's refusals of triggers without a trigger flow and of a workflow whose
 * actions have no machine; a selective list whose entry has no flag, shown in the monitor.
 */
class ExecuteWorkflowTest extends ExecuteUiTest {

    @Test
    void aWorkflowIsExecutedFromTheDesignerAndWatchedLive() throws Exception {
        openMonitor("Release");
        // These lists fill only from listener callbacks, so they hold the changes made after the
        // listeners are attached and none of the values already showing.
        List<String> deployIcons = new ArrayList<>();
        List<String> successIcons = new ArrayList<>();
        List<Double> progress = new ArrayList<>();
        // Listeners are added on the FX thread before the run starts, so no icon or progress
        // change can come before them.
        interact(() -> {
            statusIcon(monitorPane("deploy")).imageProperty().addListener((o, old, image) -> deployIcons.add(file(image)));
            statusIcon(monitorPane("Success")).imageProperty().addListener((o, old, image) -> successIcons.add(file(image)));
            lookup("#progressbarWorkflowExec").queryAs(ProgressBar.class).progressProperty().addListener((o, old, value) -> progress.add(value.doubleValue()));
        });

        DialogPane summary = execute("Dev", "1.0", "Shell");
        String shown = text(summary);
        // The summary must name the environment, the flow action, its machine group, the machine,
        // its OS and a "True" value; the whole text is the failure message.
        assertTrue(shown.contains("Environment: Dev") && shown.contains("deploy") && shown.contains("Servers") && shown.contains("web1")
                && shown.contains("Linux") && shown.contains("True"), shown);
        press(summary, "Execute");
        waitForRunEnd();

        // Each pane goes through exactly these three images and no others, first to last.
        assertEquals(List.of("flow.png", "inprogress.gif", "success.png"), deployIcons);
        assertEquals(List.of("flow.png", "inprogress.gif", "success.png"), successIcons);
        // distinct() drops repeats, because the progress may be set to the same value more than
        // once. With two flow actions, one finished gives 1/2 = 0.5 and both give 1.0.
        assertEquals(List.of(0.0, 0.5, 1.0), progress.stream().distinct().toList());
        // The label reads finished/total flow actions, so a full run of both shows "2/2".
        assertEquals("2/2", lookup("#lblFlowActionCount").queryLabeled().getText());
        TableView<Log> log = lookup("#tableViewLog").queryAs(TableView.class);
        assertTrue(log.getItems().stream().anyMatch(l -> l.description.contains("Flow Action Name:deploy")), "log table");
        Set<DeploymentLog> stored = storedLogs("Release");
        // The run stores exactly one log for the workflow.
        assertEquals(1, stored.size());
        assertEquals("SUCCESS", stored.iterator().next().getStatus());
    }

    @Test
    void theMonitorRefusesTriggersWithoutATriggerFlowAndActionsWithNoMachine() throws Exception {
        openMonitor("Release");
        clickOn("#optTriggers");
        // Turning triggers on with no trigger flow designed is refused with this dialog, and the
        // toggle goes back to unselected.
        acknowledge("Workflow Cannot be Executed with Triggers", "Trigger Workflow has not been designed");
        assertFalse(lookup("#optTriggers").queryAs(ToggleButton.class).isSelected());

        // On Prod the actions have no machine group, so the summary reports that and keeps Execute
        // disabled.
        DialogPane summary = execute("Prod", "1.0", "Shell");

        assertTrue(text(summary).contains("No Machine Groups available"), text(summary));
        assertTrue(disabled(summary, "Execute"));
        press(summary, "Cancel");
        // Cancelling stores no log, and pause stays disabled because no run started.
        assertTrue(storedLogs("Release").isEmpty());
        assertTrue(lookup("#btnPauseWorkflow").queryButton().isDisabled());
    }

    @Test
    void theMonitorShowsASelectiveListValueWithAnEntryThatHasNoFlag() throws Exception {
        WorkFlow stored = workflow("Release");
        FlowAction deploy = stored.getFlowActions().stream().filter(a -> a.getName().equals("deploy")).findFirst().orElseThrow();
        // Adds an Applications value with two entries, "web" with no bracketed flag and "admin"
        // with "[true]".
        deploy.getFlowActionProperties().add(new FlowActionProperty(deploy.getAction().getActionProperties().stream()
                .filter(p -> p.getName().equals("Applications")).findFirst().orElseThrow(), "web|admin[true]", deploy));
        WorkFlowService.getInstance().update(stored);
        // The project is reopened so that the monitor reads the updated workflow and not the one
        // already loaded.
        reopenProject();
        openMonitor("Release");

        // The settings10.png image on the deploy pane opens its property list.
        clickOn(from(monitorPane("deploy")).lookup((ImageView i) -> i.getImage() != null && i.getImage().getUrl().endsWith("settings10.png")).queryAs(ImageView.class));
        ListView<?> properties = from(monitorPane("deploy")).lookup(".list-view").queryListView();
        TableView<?> applications = null;
        // A ListView creates cells only for rows on screen, so each row is scrolled into view in
        // turn until a table cell appears; the loop stops at the first table found.
        for (int i = 0; i < properties.getItems().size() && applications == null; i++) {
            int index = i;
            interact(() -> properties.scrollTo(index));
            applications = from(properties).lookup(".table-view").tryQueryAs(TableView.class).orElse(null);
        }
        assertEquals(1, applications.getItems().size());
    }
}
