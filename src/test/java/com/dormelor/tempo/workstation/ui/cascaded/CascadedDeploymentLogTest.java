/*
 * Runs the cascaded workflow Train and follows the run in the left panel's cascaded deployment
 * logs, from its canvas and flow table to one flow's action log in a tab. At the end the log is
 * removed while the list is filtered. The canvas, list cells and the cascaded workflow lookup come
 * from the base class. open, text and filter here act on the view's titled panes, its labels and
 * the panel's filter combo. Each step waits for the UI before it checks anything.
 */
package com.dormelor.tempo.workstation.ui.cascaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.engine.service.CascadedDeploymentLogService;
import com.dormelor.tempo.workstation.ui.controllers.cascadedDeploymentLogs.FlowWorkFlowPane;

import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.Test;

/**
 * A run of the cascaded workflow "Train" (its bare node skipped) appears in the
 * left panel's cascaded deployment logs; its view shows the canvas, the flows with their settings
 * and parameters, and a flow's own deployment log in a tab; then the log is removed while the list
 * is filtered.
 */
class CascadedDeploymentLogTest extends CascadedUiTest {

    @Test
    void aRunIsLoggedShownWithItsFlowsAndTheirLogsAndRemoved() throws Exception {
        openTrainMonitorWithCleanupSkipped();
        clickOn("#btnExecuteCascadedWorkflow");
        press("Cascaded Workflow Execution Summary", "Execute");
        // The run is taken as finished once the execute button is enabled again.
        waitFor(() -> !lookup("#btnExecuteCascadedWorkflow").queryAs(Button.class).isDisabled());

        expand(leftPanel().panelCascadedDeploymentLogs);
        clickOn(listCell(leftPanel().lstCascadedDeploymentLogs, log -> ((CascadedDeploymentLog) log).getCascadedWorkFlow().getName().equals("Train")));
        waitFor(() -> lookup("#tableViewFlowWorkflowExecutionLog").tryQuery().isPresent());
        // The log's canvas holds three flow nodes, the skipped Cleanup among them.
        assertEquals(3, canvas().getChildren().stream().filter(n -> n instanceof FlowWorkFlowPane).count());
        open("#titledPaneCascadedDeploymentDetails");
        TableView<FlowWorkFlow> flows = lookup("#tableViewFlowWorkflowExecutionLog").queryAs(TableView.class);
        // Sorted by name, the skipped node is logged as SKIP and the two others as SUCCESS.
        assertEquals("Cleanup=SKIP,Release=SUCCESS,Smoke=SUCCESS", flows.getItems().stream()
                .map(f -> f.getName() + "=" + f.getFlowWorkFlowExecuteLog().getStatus()).sorted().collect(Collectors.joining(",")));
        // Selecting the Release row fills the status, environment, version and tool labels.
        clickOn(from(flows).lookup(".table-cell").match(c -> "Release".equals(((TableCell<?, ?>) c).getText())).queryAs(Node.class));
        assertEquals("SUCCESS Dev 1.0 Shell", text("#lblStatus") + " " + text("#lblEnvironment") + " " + text("#lblVersion") + " " + text("#lblToolType"));
        TableView<WorkFlowParam> params = lookup("#tableWorkflowParams").queryAs(TableView.class);
        // The value column is the second one; row 0's value is read through the column's cell data
        // rather than from the item.
        TableColumn<WorkFlowParam, String> value = (TableColumn<WorkFlowParam, String>) params.getColumns().get(1);
        assertEquals("host=shop.example", params.getItems().get(0).getName() + "=" + value.getCellData(0));

        // A double-click on a flow's node opens that flow's deployment log in a tab.
        open("#titledPaneCascadedWorkflow");
        doubleClickOn(canvas().getChildren().stream().filter(n -> n instanceof FlowWorkFlowPane
                && ((FlowWorkFlowPane) n).getFlowWorkFlow().getName().equals("Release")).findFirst().orElseThrow());
        TabPane tabs = lookup("#tabPaneDeploymentLogs").queryAs(TabPane.class);
        waitFor(() -> "Release".equals(tabs.getSelectionModel().getSelectedItem().getText()));
        // The action table is looked up inside the selected tab's content, so another tab's table
        // can't match.
        TableView<FlowAction> actions = from((Parent) tabs.getSelectionModel().getSelectedItem().getContent())
                .lookup("#tableViewFlowActionExecutionLog").queryAs(TableView.class);
        assertEquals("Deploy=SUCCESS", actions.getItems().stream()
                .map(a -> a.getName() + "=" + a.getFlowActionExecuteLog().getStatus()).collect(Collectors.joining(",")));

        // Removed while the list is filtered to Train: gone from it, and from the whole list.
        filter("Train");
        // With the filter set, the Train run is expected to be the only cell, so any cell will do.
        clickOn(listCell(leftPanel().lstCascadedDeploymentLogs, log -> true));
        clickOn(leftPanel().btnRemoveCascadedDeploymentLog);
        press("Remove Cascaded Deployment Log", "Yes");
        waitFor(() -> leftPanel().lstCascadedDeploymentLogs.getItems().isEmpty());
        // The service shows the log is gone on the server, not just hidden from the list.
        assertTrue(CascadedDeploymentLogService.getInstance().getByCascadedWorkFlow(cascadedWorkflow("Train")).isEmpty());
        filter("All Cascaded WorkFlows");
        // Clearing the filter still lists nothing, so the log wasn't merely filtered out.
        assertTrue(leftPanel().lstCascadedDeploymentLogs.getItems().isEmpty());
    }

    private void filter(String cascadedWorkflow) {
        ComboBox<CascadedWorkFlow> filter = leftPanel().cmb_filterCascadedWorkFlow;
        // orElseThrow fails the test when the filter offers no cascaded workflow with this name.
        interact(() -> filter.setValue(filter.getItems().stream().filter(c -> c.getName().equals(cascadedWorkflow)).findFirst().orElseThrow()));
    }

    /** Expands the titled pane of the view by a click on its title. */
    private void open(String titledPane) {
        TitledPane pane = lookup(titledPane).queryAs(TitledPane.class);
        clickOn(pane.lookup(".title"));
        waitFor(pane::isExpanded);
        // Like expand in the base class, the pause lets the pane's animation settle before the
        // next click.
        sleep(400);
    }

    private String text(String label) {
        return lookup(label).queryAs(Label.class).getText();
    }
}
