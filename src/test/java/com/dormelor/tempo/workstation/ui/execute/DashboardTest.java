/*
 * Seeds twenty past deployments of Release on Dev through DeploymentLogService and reopens the
 * project so the dashboard loads them. The test then reads the Dev and Prod cells and executes
 * Release from the Dev cell's menu. After the run ends, it opens the Dev cell's summary and
 * history chart, pages the chart older and newer, and follows More Info to the deployment log. The
 * helpers find a cell by its column header text, scroll the enclosing ScrollPane, and gather label
 * texts for contains checks.
 */
package com.dormelor.tempo.workstation.ui.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.DeploymentLogService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.DashboardImageTableCell;

import java.util.Date;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The dashboard shows the latest deployment per component and environment; a
 * workflow is executed from a dashboard cell; a cell's summary and history chart page through
 * the runs; More Info opens the deployment log.
 */
class DashboardTest extends ExecuteUiTest {

    @Test
    void theDashboardShowsAndExecutesDeploymentsAndPagesThroughTheirHistory() throws Exception {
        // Twenty earlier runs on Dev, an hour apart, kept by the server.
        WorkFlow release = workflow("Release");
        // Dev is taken from the current project so that its id can go into each log's environment
        // field.
        Environment dev = leftPanel().getCurrentProject().getEnvironments().stream().filter(e -> e.getName().equals("Dev")).findFirst().orElseThrow();
        for (int i = 1; i <= 20; i++) {
            DeploymentLog log = new DeploymentLog();
            // Run i starts i hours before now and ends a minute later. For example, i = 3 starts
            // 10,800,000 ms ago and ends 10,740,000 ms ago, so every seeded run is older than the
            // one executed below.
            log.setStartTime(new Date(System.currentTimeMillis() - i * 3600_000L));
            log.setEndTime(new Date(System.currentTimeMillis() - i * 3600_000L + 60_000L));
            log.setStatus("SUCCESS");
            // The environment is stored as the environment id and name joined by a comma.
            log.setEnvironment(dev.getEnvironmentId() + ",Dev");
            log.setVersion("1.0");
            log.getFlowActionExecuteLogs().add(new FlowActionExecuteLog(log, 1, "SUCCESS", "deploy : SUCCESS"));
            DeploymentLogService.getInstance().insert(log, release);
        }
        // The logs went in through the service, not the UI, so the project is reopened for the
        // dashboard to read them.
        reopenProject();

        clickOn(toolbar().btnDashboard);
        DashboardImageTableCell cell = devCell();
        assertTrue(texts(cell).contains("Release") && texts(cell).contains("Version: 1.0"), texts(cell));
        // Nothing was deployed to Prod, so its cell shows the no-data text.
        assertTrue(texts(prodCell()).contains("No deployment Execution data."));

        // Execute from the cell: its button's menu lists the component's workflows.
        Button execute = from(cell).lookup(".button").queryButton();
        // The menu item is fired on the FX thread instead of through an opened menu.
        // waitForFxEvents then lets its handler run before the monitor's progress bar is awaited.
        Platform.runLater(() -> execute.getContextMenu().getItems().stream().filter(i -> i.getText().equals("Release")).findFirst().orElseThrow().fire());
        WaitForAsyncUtils.waitForFxEvents();
        waitFor(() -> lookup("#progressbarWorkflowExec").tryQuery().isPresent());
        // Executing from the Dev cell preselects Dev in the monitor's environment list.
        assertEquals("Dev", ((Environment) lookup("#cmbEnvironmentList").queryAs(ComboBox.class).getValue()).getName());
        executeOnDev();
        waitForRunEnd();

        clickOn(toolbar().btnDashboard);
        // The run just made has the latest start time, since every seeded run is at least an hour
        // old. Its log is taken now so that it can be matched with what More Info selects.
        DeploymentLog latest = storedLogs("Release").stream().max((a, b) -> a.getStartTime().compareTo(b.getStartTime())).orElseThrow();
        clickOn(devCell());
        TitledPane history = lookup("#titledPaneHistory").queryAs(TitledPane.class);
        waitFor(history::isVisible);
        assertTrue(lookup("#titledPaneSummary").query().isVisible());
        assertTrue(texts(lookup("#gridPaneSummary").query()).contains("Environment:"), texts(lookup("#gridPaneSummary").query()));
        CategoryAxis axis = lookup("#categoryAxis").queryAs(CategoryAxis.class);
        // Twenty-one runs now exist. The first chart page shows 20, Older leaves the 1 remaining
        // and is then disabled, and Newer returns to the 20 and is disabled at the newest page.
        assertEquals(20, axis.getCategories().size());
        // The history sits below the table and the summary: scrolled down to it, as a user does.
        scroll(history, 1.0);
        clickOn("#buttonOlder");
        assertEquals(1, axis.getCategories().size());
        assertTrue(lookup("#buttonOlder").queryButton().isDisabled());
        clickOn("#buttonNewer");
        assertEquals(20, axis.getCategories().size());
        assertTrue(lookup("#buttonNewer").queryButton().isDisabled());
        assertFalse(lookup("#buttonOlder").queryButton().isDisabled());

        // Scrolling back to the top puts the cell's More Info link on screen for the click.
        scroll(history, 0.0);
        clickOn(from(devCell()).lookup("More Info...").queryAs(Node.class));
        waitFor(() -> lookup("#tableViewFlowActionExecutionLog").tryQuery().isPresent());
        // More Info selects, in the left panel's log list, the log of the latest run.
        assertEquals(latest.getDeploymentLogID(), leftPanel().lstDeploymentLog.getSelectionModel().getSelectedItem().getDeploymentLogID());
    }

    /** Scrolls the dashboard holding this node to this place, 0 at the top and 1 at the bottom. */
    private void scroll(Node node, double place) {
        // setVvalue runs on the FX thread. The loop walks up the parents to the nearest ScrollPane
        // that holds the node.
        interact(() -> {
            Node scrolled = node;
            while (!(scrolled instanceof ScrollPane)) {
                scrolled = scrolled.getParent();
            }
            ((ScrollPane) scrolled).setVvalue(place);
        });
    }

    private DashboardImageTableCell devCell() {
        return cell("Dev");
    }

    private DashboardImageTableCell prodCell() {
        return cell("Prod");
    }

    /** The dashboard cell of the only component in this environment's column. */
    private DashboardImageTableCell cell(String environment) {
        // The table fills after the dashboard opens, so the wait is for any non-empty dashboard
        // cell. The lookup then picks the one whose column header equals the environment name, and
        // query() fails if there is none.
        waitFor(() -> lookup(".table-cell").match(c -> c instanceof DashboardImageTableCell && !((DashboardImageTableCell) c).isEmpty()).tryQuery().isPresent());
        return lookup(".table-cell").match(c -> c instanceof DashboardImageTableCell && !((DashboardImageTableCell) c).isEmpty()
                && environment.equals(((TableColumn<?, ?>) ((DashboardImageTableCell) c).getTableColumn()).getText())).query();
    }

    /** The texts of the cell's labels. */
    private String texts(Node cell) {
        // Each label's text is followed by a space, so a contains check can match text that spans
        // labels, as with "Version: 1.0".
        StringBuilder text = new StringBuilder();
        from(cell).lookup(".label").queryAllAs(Label.class).forEach(l -> text.append(l.getText()).append(' '));
        return text.toString();
    }
}
