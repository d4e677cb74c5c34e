/*
 * Drives a monitor tab for a single flow workflow, reusing the fields and canvas-update methods of
 * the general workflow monitor controller it extends. initialize binds the workflow and trigger
 * canvases to their scroll panes and points the logger at the log table; setFlowWorkFlow then
 * fills the name field, the combos, the trigger flag, both canvases, the progress bar and the
 * action counter. setWorkflow always throws, so a workflow can only arrive through
 * setFlowWorkFlow.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.workstation.log.Logger;
import com.dormelor.tempo.workstation.log.TreeViewLogger;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.FlowActionPane;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.WorkflowExecutionMonitorController;

import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.util.StringConverter;

public class WorkFlowExecutionMonitorTabController extends WorkflowExecutionMonitorController implements Initializable {
    protected PropertyChangeSupport propertyChangeSupport;
    /**
     * Set to a tree-view logger in initialize; setLogger can replace it afterwards.
     */
    private Logger logger;

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public FlowActionPane getSelectedFlowActionPane() {
        return selectedFlowActionPane;
    }

    public void setSelectedFlowActionPane(FlowActionPane selectedFlowActionPane) {
        this.selectedFlowActionPane = selectedFlowActionPane;
    }

    public WorkFlow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkFlow workflow) {
        // Always throws, which forces callers through setFlowWorkFlow so that the combos and
        // canvases are filled together with the workflow.
        throw new RuntimeException("Please call setFlowWorkFlow method.");
    }

    public void setFlowWorkFlow(FlowWorkFlow flowWorkFlow) {
        // The workflow is assigned first because the name field, both canvas updates and the
        // action counter all read it.
        workflow = flowWorkFlow.getWorkFlow();
        txtWorkflowName.setText(workflow.getName());
        updateComboBoxes(flowWorkFlow);
        // The triggered flag is a string: only "true", in any letter case, selects the option, and
        // null gives false.
        optTriggers.setSelected(Boolean.parseBoolean(flowWorkFlow.getTriggered()));
        updateWorkflowCanvas();
        updateTriggerFlowCanvas();
        progressbarWorkflowExec.setStyle("-fx-accent: grey;");
        // The bar is shown full in grey, and the counter starts at zero, e.g. "0/5" for a workflow
        // with five flow actions.
        progressbarWorkflowExec.setProgress(1);
        lblFlowActionCount.setText("0/" + workflow.getFlowActions().size());
    }

    public void updateComboBoxes(FlowWorkFlow flowWorkFlow) {
        // Each combo receives the flow workflow's single environment, version or tool type; the
        // items are appended, not replaced, so selectFirst picks the earliest entry added.
        cmbEnvironmentList.getItems().addAll(flowWorkFlow.getEnvironment());
        cmbVersionList.getItems().addAll(flowWorkFlow.getVersion());
        cmbAutomationToolsList.getItems().addAll(flowWorkFlow.getToolType());

        cmbEnvironmentList.getSelectionModel().selectFirst();
        cmbVersionList.getSelectionModel().selectFirst();
        cmbAutomationToolsList.getSelectionModel().selectFirst();

        // toString shows the environment name; fromString returns the first entry of
        // environmentList whose name matches ignoring case, or null when none matches.
        cmbEnvironmentList.setConverter(new StringConverter<Environment>() {
            @Override
            public String toString(Environment environment) {
                if (environment == null) {
                    return null;
                }
                return environment.getName();
            }

            @Override
            public Environment fromString(String environmentStr) {
                for (Environment environment : environmentList) {
                    if (environment.getName().equalsIgnoreCase(environmentStr)) {
                        return environment;
                    }
                }
                return null;
            }
        });

        // Works like the environment converter, matching the version string ignoring case against
        // versionList.
        cmbVersionList.setConverter(new StringConverter<Version>() {
            @Override
            public String toString(Version version) {
                if (version == null) {
                    return null;
                }
                return version.getVersion();
            }

            @Override
            public Version fromString(String versionStr) {
                for (Version version : versionList) {
                    if (version.getVersion().equalsIgnoreCase(versionStr)) {
                        return version;
                    }
                }
                return null;
            }
        });
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The bindings make each canvas follow the size of its scroll pane as the tab is resized.
        workflowCanvas.prefWidthProperty().bind(scrollPaneWorkflow.widthProperty());
        workflowCanvas.prefHeightProperty().bind(scrollPaneWorkflow.heightProperty());
        triggersCanvas.prefWidthProperty().bind(scrollPaneTriggers.widthProperty());
        triggersCanvas.prefHeightProperty().bind(scrollPaneTriggers.heightProperty());
        // Log output from this tab goes into the log table through the tree-view logger.
        this.logger = new TreeViewLogger(tableViewLog);
    }
}
