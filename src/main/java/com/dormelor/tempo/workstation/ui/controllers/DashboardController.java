package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.DashboardImageTableCell;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;
import javafx.util.Callback;

/**
 * The controller class for the Dashboard view. This controller contains all the business logic that runs in the dashboard.
 * @see javafx.fxml.Initializable
 * @see com.dormelor.tempo.workstation.ui.controllers.IController
 * @see java.beans.PropertyChangeListener
 */
public class DashboardController implements Initializable, IController, PropertyChangeListener {
    public TitledPane titledPaneDashboard;
    public TitledPane titledPaneSummary;
    public GridPane gridPaneSummary;
    public TitledPane titledPaneHistory;
    public StackedBarChart<String, Number> stackedBarChartHistory;
    public CategoryAxis categoryAxis;
    public Button buttonNewer;
    public Button buttonOlder;
    protected PropertyChangeSupport propertyChangeSupport; // run all the time, register listener at source of commands
    private TableView<Map.Entry<Component, Map<Environment, DeploymentLog>>> table;
    private Project project;
    private ToolBox toolBox;
    /**
     * The line separator splits each formatted date onto two lines. hh with a gives a 12-hour
     * clock. SimpleDateFormat is not thread-safe, so this shared instance must only be used from
     * one thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy" + System.lineSeparator() + "'At' hh:mm:ss a");
    private Map<Component, Map<Environment, DeploymentLog>> dashboardData;
    private List<DeploymentLog> deploymentLogsList = new ArrayList<>();
    private int historyNumber = 0;
    /**
     * This holds the log shown in the summary pane, so updateDashboard can tell when that log
     * changes.
     */
    private DeploymentLog deploymentLogInSummary = null;
    private boolean isWorkFlowExecutable = false;
    private ChangeListener<Number> sceneWidthListener = null;

    /**
     * Returns ToolBox object.
     * @return ToolBox object
     */
    public ToolBox getToolBox() {
        return toolBox;
    }

    /**
     * Sets ToolBox object.
     * @param toolBox
     */
    public void setToolBox(ToolBox toolBox) {
        this.toolBox = toolBox;
    }

    /**
     * Returns Project object.
     * @return Project object
     */
    public Project getProject() {
        return project;
    }

    /**
     * Sets project object.
     * @param project
     */
    public void setProject(Project project) {
        // Setting a project rebuilds all dashboard data and the table from scratch. toolBox is
        // read when table cells are created, so it has to be set before the table is shown.
        this.project = project;
        authorizeUser();
        updateDashboardInformation();
    }

    private void authorizeUser() {

    }

    /**
     * Initializes data to fill the dashboard table.
     */
    private void updateDashboardInformation() {

        dashboardData = new HashMap<>();

        // Dashboard data is stored in a hash map. Key is the component object and value is a hash map. Inner hash map
        // contains the environment and deployment log objects.
        for (Component component : project.getComponents()) {

            // Select only the permitted components
            if (component.getPermission() != null) {
                Map<Environment, DeploymentLog> innerMap = new HashMap<>();

                // Select only the permitted environments
                for (Environment environment : project.getEnvironments()) {
                    if (environment.getPermission() != null) {
                        // Every permitted environment starts out mapped to null. A null value
                        // means that component has no deployment there yet, and the cell still
                        // gets a column entry.
                        innerMap.put(environment, null);
                    }
                }

                for (WorkFlow workFlow : project.getWorkFlows()) {

                    // Select only the permitted workflows
                    if (workFlow.getPermission() != null && workFlow.getComponent().getComponentId() == component.getComponentId()) {

                        // Get all deployment logs and filter for component and environment and if date is latest , add to inner map.
                        for (DeploymentLog deploymentLog : workFlow.getDeploymentLogs()) {

                            // Only Deployment Logs of permitted environments are fetched. Instead of checking
                            // whether the deployment log environment id is in the innerMap, check whether the particular
                            // environment id is in the Environment Map of the Project.
                            if (project.getEnvironmentsMap().containsKey(Integer.parseInt(deploymentLog.getEnvironment().split(",")[0]))) {

                                // The environment is matched by id, not by equals(). Once a
                                // matching environment is handled the loop breaks, so a log only
                                // ever updates one cell.
                                for (Environment environment : innerMap.keySet()) {
                                    if (environment.getEnvironmentId() == Integer.parseInt(deploymentLog.getEnvironment().split(",")[0])) {
                                        DeploymentLog oldDeploymentLog = innerMap.get(environment);

                                        if (oldDeploymentLog == null) {
                                            innerMap.put(environment, deploymentLog);
                                            break;
                                        }

                                        // Only get the latest deployment log for any certain environment
                                        if (deploymentLog.getStartTime().after(oldDeploymentLog.getStartTime())) {
                                            innerMap.put(environment, deploymentLog);
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }

                dashboardData.put(component, innerMap);
            }
        }

        initializeTable();

        // Dynamically bind the table view height such that it only shows how many ever components loaded in it.
        table.prefHeightProperty().bind(table.fixedCellSizeProperty()
                .multiply(Bindings.size(table.getItems()).add(.27)));
        table.minHeightProperty().bind(table.prefHeightProperty());
        table.maxHeightProperty().bind(table.prefHeightProperty());
        titledPaneDashboard.setContent(table);

        // Dynamically adjust the height such that dashboard always shows only how ever many components there are.
        titledPaneDashboard.setPrefHeight(table.prefHeightProperty().doubleValue() + 25);
        titledPaneDashboard.setMaxHeight(titledPaneDashboard.getPrefHeight());
        titledPaneDashboard.setMinHeight(titledPaneDashboard.getPrefHeight());
    }

    /**
     * Creates the dashboard table object, fills it with dashboard data and assigns properties to table cells.
     */
    private void initializeTable() {

        // Let the titled pane always grow vertically within its VBox.
        VBox.setVgrow(titledPaneDashboard, Priority.ALWAYS);

        // Create set to reduce duplicating environments. Even if an environment is mapped to multiple components, only show once.
        Set<Environment> environmentSet = new HashSet<>();

        for (Environment environment : project.getEnvironments()) {

            // If the user has permission to access this environment
            if (environment.getPermission() != null) {
                environmentSet.add(environment);
            }
        }

        table = new TableView<>();
        // The height binding in updateDashboardInformation multiplies this fixed row size.
        table.setFixedCellSize(90);
        table.setPlaceholder(new Label("No dashboard data available."));
        table.setEditable(false);

        // Create an observable map of the hash map and add the entry set of that map as the table items.
        ObservableMap<Component, Map<Environment, DeploymentLog>> obsMap = FXCollections.observableMap(dashboardData);
        // observableArrayList copies the entry set into a new list. Rows therefore follow HashMap
        // iteration order, and the row list changes only when setProject rebuilds the table.
        table.setItems(FXCollections.observableArrayList(obsMap.entrySet()));

        table.setRowFactory(new Callback<TableView<Map.Entry<Component, Map<Environment, DeploymentLog>>>, TableRow<Map.Entry<Component, Map<Environment, DeploymentLog>>>>() {
            /**
             * This method defines a row factory for the table. Empty rows are reset to a white background.
             * @param param
             * @return
             */
            @Override
            public TableRow<Map.Entry<Component, Map<Environment, DeploymentLog>>> call(TableView<Map.Entry<Component, Map<Environment, DeploymentLog>>> param) {
                TableRow tableRow = new TableRow() {

                    /**
                     * Clears the style, graphic and text of the row when it is empty.
                     * @param item
                     * @param empty
                     */
                    @Override
                    protected void updateItem(Object item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            // Rows are reused by the table, so an emptied row has to lose any
                            // style it carried before.
                            setStyle("-fx-background-color: white; -fx-border-width: 0px;"); // set the background to white again
                            setGraphic(null);
                            setText(null);
                        }
                    }
                };

                return tableRow;
            }
        });

        if (dashboardData != null && !dashboardData.isEmpty()) {
            TableColumn<Map.Entry<Component, Map<Environment, DeploymentLog>>, String> compNameCol = new TableColumn<>("Component");
            compNameCol.setCellValueFactory(cellData -> {
                if (cellData.getValue().getKey().getPermission() != null) {
                    return new SimpleStringProperty(cellData.getValue().getKey().getName());
                }
                return null;
            });

            // Attaching a tooltip to display the complete text.
            compNameCol.setCellFactory(new Callback<TableColumn<Map.Entry<Component, Map<Environment, DeploymentLog>>, String>, TableCell<Map.Entry<Component, Map<Environment, DeploymentLog>>, String>>() {

                @Override
                public TableCell<Map.Entry<Component, Map<Environment, DeploymentLog>>, String> call(TableColumn<Map.Entry<Component, Map<Environment, DeploymentLog>>, String> param) {
                    TextFieldTableCell<Map.Entry<Component, Map<Environment, DeploymentLog>>, String> textFieldTableCell = new TextFieldTableCell<Map.Entry<Component, Map<Environment, DeploymentLog>>, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty) {
                                return;
                            }

                            setText(item);
                            Tooltip tooltip = new Tooltip(item);
                            tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/info-white.png"));
                            tooltip.setStyle("-fx-font-weight: bold");
                            tooltip.setWrapText(true); // Wrapping the tooltip.
                            tooltip.setWidth(300);
                            tooltip.setMaxWidth(300);
                            setTooltip(tooltip);
                        }
                    };

                    return textFieldTableCell;
                }
            });

            compNameCol.setStyle("-fx-alignment:CENTER");
            compNameCol.setMaxWidth(300);
            table.getColumns().add(compNameCol);

            // Environment columns are sorted by name, ignoring case. A null name would throw here.
            ObservableList<Environment> envSet = FXCollections.observableArrayList(environmentSet);
            Comparator<? super Environment> compareByEnvironmentName = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
            FXCollections.sort(envSet, compareByEnvironmentName);

            for (Environment environment : (envSet)) {

                TableColumn<Map.Entry<Component, Map<Environment, DeploymentLog>>, Map<Component, Map<Environment, DeploymentLog>>> environmentCol = new TableColumn<>(environment.getName());

                SVGPath svg = new SVGPath();
                svg.setContent("M 0 0 V 20 H 10 V 0 z");
                svg.setFill(Paint.valueOf(environment.getColorCode()));
                environmentCol.setGraphic(svg);

                environmentCol.setCellFactory(column -> {
                    // Each cell receives this controller. propertyChange handles the events named
                    // dashboardImageTableCell.*.
                    return new DashboardImageTableCell(this, toolBox.getAutomationTools());
                });

                // Send a new map with only one k-v pair (component and this environment's deployment log) to the
                // DashboardImageTableCell, so that it cannot be referenced outside the cell value factory.
                environmentCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Map.Entry<Component, Map<Environment, DeploymentLog>>, Map<Component, Map<Environment, DeploymentLog>>>, ObservableValue<Map<Component, Map<Environment, DeploymentLog>>>>() {
                    @Override
                    public ObservableValue<Map<Component, Map<Environment, DeploymentLog>>> call(TableColumn.CellDataFeatures<Map.Entry<Component, Map<Environment, DeploymentLog>>, Map<Component, Map<Environment, DeploymentLog>>> param) {

                        // The row's inner map is searched by environment id. If the row has no
                        // such environment, the cell gets a null value. Otherwise the cell gets a
                        // new one-entry map, so the row's own map is not handed to the cell.
                        for (Environment rowEnvironment : param.getValue().getValue().keySet()) {
                            if (rowEnvironment.getEnvironmentId() == environment.getEnvironmentId()) {
                                Map<Component, Map<Environment, DeploymentLog>> map = new HashMap<>();
                                Map<Environment, DeploymentLog> innerMap = new HashMap<>();
                                innerMap.put(rowEnvironment, param.getValue().getValue().get(rowEnvironment));
                                map.put(param.getValue().getKey(), innerMap);
                                return new SimpleObjectProperty<>(map);
                            }
                        }

                        return null;
                    }
                });

                environmentCol.setPrefWidth(330);
                environmentCol.setSortable(false);
                table.getColumns().add(environmentCol);
            }

            // Cell selection lets a click pick one component and environment pair.
            table.getSelectionModel().setCellSelectionEnabled(true);
        }
    }

    /**
     * Adds a registered listener to the property change support of the controller.
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * The initialize() method is the first method to run when the dashboard view is called.
     * @param location
     * @param resources
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The event object of this property change support is the DashboardController object.
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Unused.
     */
    @Override
    public void closing() {

    }

    /**
     * Updates the dashboard table at real time when a workflow is executing.
     * @param deploymentLog
     */
    public void updateDashboard(DeploymentLog deploymentLog) {

        // Modified deployment log is sent

        // Loop through the key set of dashboardData hash map
        for (Component component : dashboardData.keySet()) {
            // Components are matched by id. Updating stops at the first component whose inner map
            // holds the log's environment id. If no permitted environment matches, nothing
            // changes.
            boolean logFound = false;

            // If the component of the modified deployment log matches
            if (component.getComponentId() == deploymentLog.getWorkFlow().getComponent().getComponentId()) {

                // Get the inner hash map of that hash map and update it.
                for (Environment environment : dashboardData.get(component).keySet()) {
                    if (environment.getEnvironmentId() == Integer.parseInt(deploymentLog.getEnvironment().split(",")[0])) {
                        dashboardData.get(component).put(environment, deploymentLog);
                        logFound = true;
                        break;
                    }
                }
            }

            // Stop once the matching entry has been updated.
            if (logFound) {
                break;
            }
        }

        // This causes a minor slow down in the logic. Even though only changes will happen to one component entry in the dashboardData map, entries in the table
        // will also have to be iterated.
        for (Map.Entry<Component, Map<Environment, DeploymentLog>> mapEntry : table.getItems()) {
            boolean found = false;

            // If the component of the modified deployment log matches
            if(mapEntry.getKey().getComponentId() == deploymentLog.getWorkFlow().getComponent().getComponentId()) {

                // Get the inner hash map of that hash map and update it.
                for (Environment environment : mapEntry.getValue().keySet()) {
                    if (environment.getEnvironmentId() == Integer.parseInt(deploymentLog.getEnvironment().split(",")[0])) {
                        mapEntry.getValue().put(environment, deploymentLog);
                        found = true;
                        break;
                    }
                }
            }

            // Stop once the matching entry has been updated.
            if (found) {
                break;
            }
        }

        // The first column has to be hidden and shown for the table to be updated.
        table.getColumns().get(0).setVisible(false);
        table.getColumns().get(0).setVisible(true);

        // The summary pane is redrawn only when the updated log has the same id as the one on
        // view. Updates to other logs leave it alone.
        if (deploymentLogInSummary != null) {
            // This is to update the summary pane if the modified deployment log is currently on view.
            if (deploymentLogInSummary.getDeploymentLogID() == deploymentLog.getDeploymentLogID()) {
                showDeploymentSummaryPane(deploymentLog);
            }
        }
    }

    /**
     * Handles the property change events fired from the dashboard table cells.
     * @param event
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {

        if (event.getPropertyName().equalsIgnoreCase("dashboardImageTableCell.lblMoreInfo_Click")) {
            DeploymentLog deploymentLog = ((DeploymentLog) event.getNewValue());

            // If the help button is clicked when a workflow is executing, instead of opening a deployment log which is only executing
            // the workflow is selected.
            if (deploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                // A log that is still executing is not opened. Its workflow is selected instead,
                // so the click goes to the live run.
                propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedWorkflow", null, deploymentLog.getWorkFlow());
            } else {
                propertyChangeSupport.firePropertyChange("dashboardController.lblMoreInfo_Click", null, deploymentLog);
            }

            // When a play button is clicked, the event is forwarded through the propertyChangeSupport of this class.
        } else if (event.getPropertyName().equalsIgnoreCase("dashboardImageTableCell.executeWorkflow")) {
            // The old and new values are forwarded unchanged. PropertyChangeSupport fires nothing
            // when both values are equal and not null.
            propertyChangeSupport.firePropertyChange("workflowController.executeWorkflow", event.getOldValue(), event.getNewValue());
        }
        // Summary pane and history personalized on selection of component and environment for a workflow
        else if (event.getPropertyName().equalsIgnoreCase("dashboardImageTableCell.cellMouse_Click")) {
            DeploymentLog selectedDeploymentLog = ((DeploymentLog) event.getNewValue());

            // Sets the visibility of the summary pane , if  user is permitted to view summary or not
            gridPaneSummary.setVisible(UserPrivilegeMap.getMapValue("View Deployment Log Summary", selectedDeploymentLog.getWorkFlow().getPermission()));

            // Sets the visibility of the history pane , if  user is permitted to view history or not
            titledPaneHistory.setVisible(UserPrivilegeMap.getMapValue("View Deployment History", selectedDeploymentLog.getWorkFlow().getPermission()));

            showDeploymentSummaryPane(selectedDeploymentLog);

            // The history chart reads getScene() when it sets up the resize listener, so it is
            // only built once the chart is attached to a scene.
            if (stackedBarChartHistory != null&&stackedBarChartHistory.getScene()!= null) {
                showHistory(selectedDeploymentLog);
            }
        }
    }

    /**
     * Initialized the bar chart history.
     * @param selectedDeploymentLog
     */
    private void showHistory(DeploymentLog selectedDeploymentLog) {
        // Paging restarts at the newest page for each new selection.
        historyNumber = 0;
        buttonNewer.setDisable(true);
        buttonOlder.setDisable(true);

        stackedBarChartHistory.setTitle("Deployment History: " + selectedDeploymentLog.getWorkFlow().getComponent().getName() + "(" + getEnvNameByDeployment(selectedDeploymentLog.getEnvironment()) + ")");
        deploymentLogsList = new ArrayList<>();

        // Collect all deployment logs of the selected component and environment.
        for (WorkFlow workFlow : project.getWorkFlows()) {

            for (DeploymentLog deploymentLog : workFlow.getDeploymentLogs()) {

                // Logs are collected from every workflow of the project that shares the selected
                // log's component id and environment id. This is not limited to the selected
                // workflow.
                if (deploymentLog.getEnvironment().split(",")[0].equals(selectedDeploymentLog.getEnvironment().split(",")[0]) &&
                        (deploymentLog.getWorkFlow().getComponent().getComponentId() == selectedDeploymentLog.getWorkFlow().getComponent().getComponentId())) {
                    deploymentLogsList.add(deploymentLog);
                }
            }
        }

        Collections.sort(deploymentLogsList, new Comparator<DeploymentLog>() {
            @Override
            public int compare(DeploymentLog o1, DeploymentLog o2) {

                // Sorted newest first, so page 0 holds the 20 most recent logs. A log with a null
                // start time would throw here.
                return o2.getStartTime().compareTo(o1.getStartTime());
            }
        });

        // In a paused log, actions still marked EXECUTING are set to PAUSE, so the chart counts
        // them as paused.
        for (DeploymentLog deploymentLog : deploymentLogsList) {

            if (deploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {

                for (FlowActionExecuteLog flowActionExecuteLog : deploymentLog.getFlowActionExecuteLogs()) {

                    if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {

                        flowActionExecuteLog.setStatus(FlowActionExecuteLog.STATUS.PAUSE.toString());
                    }
                }
            }
        }

        List<DeploymentLog> currentList = new ArrayList<>(deploymentLogsList);

        if (currentList.size() > 20) {

            // subList throws Index Out of Bounds Exception when the upper bound exceeds the list size; fall back to the end of the list.
            try {
                currentList = new ArrayList<>(currentList.subList(historyNumber * 20, 20 * (historyNumber + 1)));
            } catch (IndexOutOfBoundsException e) {
                currentList = new ArrayList<>(currentList.subList(historyNumber * 20, currentList.size()));
            }

            // historyNumber always holds the index of the next page to show, so it is one past the
            // page on screen. With 20 or fewer logs it stays 0 and both paging buttons stay
            // disabled.
            historyNumber += 1;
            buttonOlder.setDisable(false);
        }

        setupHistoryChart(currentList);
        titledPaneHistory.setVisible(UserPrivilegeMap.getMapValue("View Deployment History", selectedDeploymentLog.getWorkFlow().getPermission()));
    }

    /**
     * Sets up the bar chat.
     * @param currentList
     */
    private void setupHistoryChart(List<DeploymentLog> currentList) {
        categoryAxis.getCategories().clear();
        stackedBarChartHistory.getData().clear();

        // Reversing the page puts the oldest log on the left and the newest on the right.
        Collections.reverse(currentList);

        ObservableList<String> dateListforCategoryAxis = FXCollections.observableArrayList();
        categoryAxis.setCategories(dateListforCategoryAxis);

        // Categories are start times formatted to the second. Two logs started within the same
        // second share one category, and their bars stack together.
        currentList.stream().forEach(p -> dateListforCategoryAxis.add((dateFormat.format(p.getStartTime()))));

        XYChart.Series<String, Number> successfulSeries = new XYChart.Series<>();
        XYChart.Series<String, Number> failedSeries = new XYChart.Series<>();
        XYChart.Series<String, Number> skippedSeries = new XYChart.Series<>();
        XYChart.Series<String, Number> executingSeries = new XYChart.Series<>();
        XYChart.Series<String, Number> stoppedSeries = new XYChart.Series<>();
        XYChart.Series<String, Number> pausedSeries = new XYChart.Series<>();
        XYChart.Series<String, Number> forceSkip = new XYChart.Series<>();

        successfulSeries.setName("Successful");
        failedSeries.setName("Failed");
        skippedSeries.setName("Skipped");
        executingSeries.setName("Executing");
        stoppedSeries.setName("Force Stop");
        pausedSeries.setName("Pause");
        forceSkip.setName("Force Skip");

        // The series are attached to the chart before any data is added. JavaFX creates a bar's
        // node only once its data sits in a series that belongs to a chart, so the getNode() calls
        // below depend on this order. The list order also sets the stacking order and the legend
        // order.
        stackedBarChartHistory.setData(FXCollections.observableArrayList(successfulSeries, failedSeries, skippedSeries, executingSeries, stoppedSeries, pausedSeries, forceSkip));

        for (DeploymentLog deploymentLog : currentList) {

            int successCount = 0;
            int failCount = 0;
            int executingCount = 0;
            int skippedCount = 0;
            int pausedCount = 0;
            int forceStopCount = 0;
            int pauseCount = 0;
            int pendingCount = 0;
            int forceSkipCount = 0;

            for (FlowActionExecuteLog flowActionExecuteLog : deploymentLog.getFlowActionExecuteLogs()) {

                if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.SUCCESS.toString())) {
                    successCount += 1;
                } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FAIL.toString())) {
                    failCount += 1;
                } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.SKIP.toString())) {
                    skippedCount += 1;
                } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                    executingCount += 1;
                } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
                    forceStopCount += 1;
                } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
                    pausedCount += 1;
                } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
                    forceStopCount += 1;
                } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_SKIP.toString())) {
                    forceSkipCount += 1;
                }
            }

            // allCount leaves out entries whose status contains the workflow-status marker. It is
            // the denominator in every tooltip, for example "Successful: 3/5".
            int allCount = 0;

            for (FlowActionExecuteLog flowActionExecuteLog : deploymentLog.getFlowActionExecuteLogs()) {
                if (!flowActionExecuteLog.getStatus().contains(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS.toString())) {
                    allCount += 1;
                }
            }

            String dateStr = dateListforCategoryAxis.get(dateListforCategoryAxis.indexOf(dateFormat.format(deploymentLog.getStartTime())));

            // A series gets data only for counts above zero. A state that never occurred leaves no
            // empty segment in the bar.
            if (successCount > 0) {
                XYChart.Data<String, Number> data = new XYChart.Data<>(dateStr, successCount);
                successfulSeries.getData().add(data);

                data.getNode().setStyle("-fx-bar-fill: #32cd32;"); // Green
                addMouseEvent(data.getNode(), deploymentLog);
                setNewToolTip(data.getNode(), "Successful: " + successCount + "/" + allCount);
            }

            if (executingCount > 0) {
                XYChart.Data<String, Number> data = new XYChart.Data<>(dateStr, executingCount);
                executingSeries.getData().add(data);

                data.getNode().setStyle("-fx-bar-fill: #22bad9;"); // Blue
                addMouseEvent(data.getNode(), deploymentLog);
                setNewToolTip(data.getNode(), "Executing: " + executingCount + "/" + allCount);
            }

            if (skippedCount > 0) {
                XYChart.Data<String, Number> data = new XYChart.Data<>(dateStr, skippedCount);
                skippedSeries.getData().add(data);

                data.getNode().setStyle("-fx-bar-fill: #ffd700;"); // Yellow
                addMouseEvent(data.getNode(), deploymentLog);
                setNewToolTip(data.getNode(), "Skipped: " + skippedCount + "/" + allCount);
            }

            if (failCount > 0) {
                XYChart.Data<String, Number> data = new XYChart.Data<>(dateStr, failCount);
                failedSeries.getData().add(data);

                data.getNode().setStyle("-fx-bar-fill: #ff5700;"); // Red
                addMouseEvent(data.getNode(), deploymentLog);
                setNewToolTip(data.getNode(), "Failed: " + failCount + "/" + allCount);
            }

            if (forceStopCount > 0) {
                XYChart.Data<String, Number> data = new XYChart.Data<>(dateStr, forceStopCount);
                stoppedSeries.getData().add(data);

                data.getNode().setStyle("-fx-bar-fill: #dc143c;"); // Crimson
                addMouseEvent(data.getNode(), deploymentLog);
                setNewToolTip(data.getNode(), "Force Stop: " + forceStopCount + "/" + allCount);
            }

            if (pausedCount > 0) {
                XYChart.Data<String, Number> data = new XYChart.Data<>(dateStr, pausedCount);
                pausedSeries.getData().add(data);

                data.getNode().setStyle("-fx-bar-fill: #b0c4de;"); // Light Steel Blue
                addMouseEvent(data.getNode(), deploymentLog);
                setNewToolTip(data.getNode(), "Pause: " + pausedCount + "/" + allCount);
            }

            if (forceSkipCount > 0) {
                XYChart.Data<String, Number> data = new XYChart.Data<>(dateStr, forceSkipCount);
                forceSkip.getData().add(data);

                data.getNode().setStyle("-fx-bar-fill: #e67e22;"); // Carrot
                addMouseEvent(data.getNode(), deploymentLog);
                setNewToolTip(data.getNode(), "Force Skip: " + forceSkipCount + "/" + allCount);
            }
        }

        // Change the colors of the legends.
        Set<Node> items = stackedBarChartHistory.lookupAll(".chart-legend-item");

        for (Node item : items) {

            Label label = ((Label) item);

            // Legend items are matched on the series names set above. Renaming a series means
            // changing the matching text here too.
            if (label.getText().equalsIgnoreCase("Successful")) {
                label.getGraphic().setStyle("-fx-background-color: #32cd32"); // Green
            } else if (label.getText().equalsIgnoreCase("Failed")) {
                label.getGraphic().setStyle("-fx-background-color: #ff5700"); // Red
            } else if (label.getText().equalsIgnoreCase("Skipped")) {
                label.getGraphic().setStyle("-fx-background-color: #ffd700"); // Yellow
            } else if (label.getText().equalsIgnoreCase("Executing")) {
                label.getGraphic().setStyle("-fx-background-color: #22bad9"); // Blue
            } else if (label.getText().equalsIgnoreCase("Force Stop")) {
                label.getGraphic().setStyle("-fx-background-color: #dc143c"); // Crimson
            } else if (label.getText().equalsIgnoreCase("Pause")) {
                label.getGraphic().setStyle("-fx-background-color: #b0c4de"); // Light Steel Blue
            } else if (label.getText().equalsIgnoreCase("Force Skip")) {
                label.getGraphic().setStyle("-fx-background-color: #e67e22"); // Carrot
            }

            // Fewer than 5 bars get a wider gap, computed by integer division. For example, 1 bar
            // gives 400, 3 give 133 and 4 give 100.
            if (currentList.size() < 5) {
                stackedBarChartHistory.setCategoryGap(400 / currentList.size());
            } else {
                stackedBarChartHistory.setCategoryGap(20);
            }

            stackedBarChartHistory.setMinHeight(450);
            stackedBarChartHistory.setMaxHeight(450);
            double maxBarWidth = 100;
            double minCategoryGap = 20;

            // Keep the bar width within maxBarWidth and the category gap above minCategoryGap when the scene is resized.
            if (sceneWidthListener != null) {
                stackedBarChartHistory.getScene().widthProperty().removeListener(sceneWidthListener);
            }
            sceneWidthListener = (observable, oldWidth, newWidth) -> {
                if (stackedBarChartHistory.getData().size() == 0) {
                    return;
                }
                if (oldWidth != null && (newWidth.doubleValue() > oldWidth.doubleValue())) {
                    double barWidth = 0;
                    do {
                        double catSpace = categoryAxis.getCategorySpacing();
                        double avilableBarSpace = catSpace - stackedBarChartHistory.getCategoryGap();
                        barWidth = avilableBarSpace / stackedBarChartHistory.getData().size();
                        if (barWidth > maxBarWidth) {
                            avilableBarSpace = (maxBarWidth * stackedBarChartHistory.getData().size());
                            stackedBarChartHistory.setCategoryGap(catSpace - avilableBarSpace);
                        }
                    } while (barWidth > maxBarWidth);
                }
                // Example when narrowing: spacing 600 and gap 200 give min(100, 580 / 7) ≈ 82.9
                // per bar, so the gap becomes 600 - 580 = 20. The loop stops because the gap is no
                // longer above minCategoryGap.
                if (oldWidth != null && (newWidth.doubleValue() < oldWidth.doubleValue()) && (stackedBarChartHistory.getCategoryGap() > minCategoryGap)) {
                    double barWidth = 0;
                    do {
                        double catSpace = categoryAxis.getCategorySpacing();
                        double avilableBarSpace = catSpace - minCategoryGap;
                        barWidth = Math.min(maxBarWidth, (avilableBarSpace / stackedBarChartHistory.getData().size()));
                        avilableBarSpace = (barWidth * stackedBarChartHistory.getData().size());
                        stackedBarChartHistory.setCategoryGap(catSpace - avilableBarSpace);
                    } while (barWidth < maxBarWidth && stackedBarChartHistory.getCategoryGap() > minCategoryGap);
                }
            };
            stackedBarChartHistory.getScene().widthProperty().addListener(sceneWidthListener);
        }
    }

    /**
     * Adds mouse activity to a node in the bar chart history diagram. Main is to clicking event to load the summary pane.
     * @param data
     * @param deploymentLog
     */
    private void addMouseEvent(Node data, DeploymentLog deploymentLog) {

        data.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                // Following line provides access to the scene of the xychart node and sets the cursor type to hand icon
                data.getScene().setCursor(Cursor.HAND);
            }
        });

        data.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                // Following line provides access to the scene of the xychart node and sets the cursor type to default
                data.getScene().setCursor(Cursor.DEFAULT);
            }
        });

        data.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                showDeploymentSummaryPane(deploymentLog);
            }
        });
    }

    /**
     * Loads a deployment log into the summary pane.
     * @param deploymentLog
     */
    private void showDeploymentSummaryPane(DeploymentLog deploymentLog) {

        // Global instance variable deploymentLogInSummary keeps note of the deployment log currently being viewed by the summary section.
        // By updateDashboard() method, the modified deployment log is sent and by this instance variable, it can be detected whether the modified log is displayed.
        deploymentLogInSummary = deploymentLog;
        // The grid is cleared on every call, so each log replaces the previous summary.
        gridPaneSummary.getChildren().clear();

        // Pie chart
        double successCount = 0;
        double failCount = 0;
        double skipCount = 0;
        double executingCount = 0;
        double forceStopCount = 0;
        double pauseCount = 0;
        double pendingCount = 0;
        double forceSkipCount = 0;

        // The paused-state rewrite below changes the flow action logs this log returns, before
        // they are counted.
        Set<FlowActionExecuteLog> flowActionExecuteLogSet = (deploymentLog.getFlowActionExecuteLogs());

        // If the deployment log is paused, the executing status flow actions have to be marked as paused.
        if (deploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
            for (FlowActionExecuteLog flowActionExecuteLog : flowActionExecuteLogSet) {
                if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                    flowActionExecuteLog.setStatus(FlowActionExecuteLog.STATUS.PAUSE.toString());
                }
            }
        }

        for (FlowActionExecuteLog flowActionExecuteLog : flowActionExecuteLogSet) {

            if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                executingCount += 1;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FAIL.toString())) {
                failCount += 1;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.SKIP.toString())) {
                skipCount += 1;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.SUCCESS.toString())) {
                successCount += 1;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
                forceStopCount += 1;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_SKIP.toString())) {
                forceSkipCount += 1;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
                pauseCount += 1;
            }
        }

        ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList();

        // Count the flow action execute logs that are not workflow status logs

        int flowCount = 0;

        for (FlowActionExecuteLog flowActionExecuteLog : deploymentLog.getFlowActionExecuteLogs()) {
            if (!flowActionExecuteLog.getStatus().contains(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS.toString())) {
                flowCount += 1;
            }
        }

        // Only a running or paused log gets a Pending slice. In that case every count becomes a
        // fraction of flowCount. Example: flowCount 10, 4 successful and 1 executing give pending
        // 5, so the slices are 0.4, 0.1 and 0.5. In any other state the raw counts are used as
        // they are, and PieChart sizes slices by their share of the total.
        if (deploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString()) || deploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {

            // Substract other states from flow count
            pendingCount = (flowCount - (successCount + failCount + skipCount + executingCount + forceStopCount + pauseCount + forceSkipCount));

            if (successCount > 0) {
                successCount = successCount / flowCount;
            }

            if (failCount > 0) {
                failCount = failCount / flowCount;
            }

            if (skipCount > 0) {
                skipCount = skipCount / flowCount;
            }

            if (executingCount > 0) {
                executingCount = executingCount / flowCount;
            }

            if (forceStopCount > 0) {
                forceStopCount = forceStopCount / flowCount;
            }

            if (pauseCount > 0) {
                pauseCount = pauseCount / flowCount;
            }

            if (pendingCount > 0) {
                pendingCount = pendingCount / flowCount;
            }

            if (forceSkipCount > 0) {
                forceSkipCount = forceSkipCount / flowCount;
            }
        }

        if (successCount > 0) { // If there are any possible successful flows.
            pieChartData.add(new PieChart.Data("Successful", successCount));
        }

        if (failCount > 0) { // If there are any possible fail flows.
            pieChartData.add(new PieChart.Data("Failed", failCount));
        }

        if (skipCount > 0) { // If there are any possible skipped flows.
            pieChartData.add(new PieChart.Data("Skipped", skipCount));
        }

        if (executingCount > 0) { // If there are any possible currently executing flows.
            pieChartData.add(new PieChart.Data("Executing", executingCount));
        }

        if (forceStopCount > 0) { // If there are any possible forcefully stopped flows.
            pieChartData.add(new PieChart.Data("Force Stop", forceStopCount));
        }

        if (forceSkipCount > 0) { // If there are any possible forcefully skipped flows.
            pieChartData.add(new PieChart.Data("Force Skip", forceSkipCount));
        }

        if (pendingCount > 0) { // If there are any possible pending flows.
            pieChartData.add(new PieChart.Data("Pending", pendingCount));
        }

        if (pauseCount > 0) { // If there are any possible paused flows.
            pieChartData.add(new PieChart.Data("Pause", pauseCount));
        }

        PieChart chart = new PieChart(pieChartData);
        chart.setPrefHeight(280);
        chart.setMinHeight(280);
        chart.setPrefWidth(350);
        chart.setMinWidth(350);

        // getNode() is checked before styling because a slice may not have a node yet.
        for (PieChart.Data data : pieChartData) {
            if (data.getName().equalsIgnoreCase("Successful") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #32cd32;"); // Green
            } else if (data.getName().equalsIgnoreCase("Failed") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #ff5700;"); // Red
            } else if (data.getName().equalsIgnoreCase("Skipped") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #ffd700;"); // Yellow
            } else if (data.getName().equalsIgnoreCase("Executing") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #22bad9;"); // Blue
            } else if (data.getName().equalsIgnoreCase("Force Stop") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #dc143c;"); // Crimson
            } else if (data.getName().equalsIgnoreCase("Pending") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #696969;"); // Dark Grey
            } else if (data.getName().equalsIgnoreCase("Pause") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #b0c4de;"); // Light Steel Blue
            } else if (data.getName().equalsIgnoreCase("Force Skip") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #e67e22;"); // Carrot
            }
        }

        // Set the font size of the title.
        Set<Node> title = chart.lookupAll("Label.chart-title");
        title.iterator().next().setStyle("-fx-font-size: 15");

        // Change the colors of the legends.
        Set<Node> items = chart.lookupAll("Label.chart-legend-item");

        for (Node item : items) {
            Label label = ((Label) item);

            if (label.getText().equalsIgnoreCase("Successful")) {
                label.getGraphic().setStyle("-fx-background-color: #32cd32"); // Green
            } else if (label.getText().equalsIgnoreCase("Failed")) {
                label.getGraphic().setStyle("-fx-background-color: #ff5700"); // Red
            } else if (label.getText().equalsIgnoreCase("Skipped")) {
                label.getGraphic().setStyle("-fx-background-color: #ffd700"); // Yellow
            } else if (label.getText().equalsIgnoreCase("Executing")) {
                label.getGraphic().setStyle("-fx-background-color: #22bad9"); // Blue
            } else if (label.getText().equalsIgnoreCase("Force Stop")) {
                label.getGraphic().setStyle("-fx-background-color: #dc143c"); // Crimson
            } else if (label.getText().equalsIgnoreCase("Pending")) {
                label.getGraphic().setStyle("-fx-background-color: #696969"); // Dark Grey
            } else if (label.getText().equalsIgnoreCase("Pause")) {
                label.getGraphic().setStyle("-fx-background-color: #b0c4de"); // Light Steel Blue
            } else if (label.getText().equalsIgnoreCase("Force Skip")) {
                label.getGraphic().setStyle("-fx-background-color: #e67e22"); // Carrot
            }
        }

        gridPaneSummary.add(chart, 0, 0);

        Date startTime = deploymentLog.getStartTime();
        Date endTime = deploymentLog.getEndTime();

        String durationFullStr = "-";
        String durationHalfStr = "";

        // Duration is shown only when both times exist. Otherwise it shows "-".
        if (startTime != null && endTime != null) {

            // Takes the duration of the deployment log.
            long duration = (deploymentLog.getEndTime().getTime() - deploymentLog.getStartTime().getTime());
            long[] timeArr = getTimeDurationIntArr(duration);
            durationFullStr = getTimeDurationFullString(timeArr);
        }

        Label lblEndTimeTitle = new Label("End Time:");
        lblEndTimeTitle.setStyle("-fx-font-weight: bold");
        Label lblEndTime = new Label((endTime != null ? dateFormat.format(endTime) : "-"));
        setLabelMaxSizes(lblEndTime, 170);
        setLabelMaxSizes(lblEndTimeTitle, 100);

        // Duration
        Label lblDurationTitle = new Label("Duration:");
        lblDurationTitle.setStyle("-fx-font-weight: bold");
        Label lblDuration = new Label(durationFullStr);
        setLabelMaxSizes(lblDuration, 170);
        setLabelMaxSizes(lblDurationTitle, 100);

        // Start time
        String startTimeStr = "";

        if (startTime != null) {
            startTimeStr = dateFormat.format(startTime);
        }

        Label lblStartTimeTitle = new Label("Start Time:");
        lblStartTimeTitle.setStyle("-fx-font-weight: bold");
        Label lblStartTime = new Label(startTimeStr);
        setLabelMaxSizes(lblStartTime, 170);
        setLabelMaxSizes(lblStartTimeTitle, 100);

        // Environment
        String envName = getEnvNameByDeployment(deploymentLog.getEnvironment());

        Label lblEnvironmentNameTitle = new Label("Environment:");
        lblEnvironmentNameTitle.setStyle("-fx-font-weight: bold");
        Label lblEnvironmentName = new Label(envName);
        setLabelMaxSizes(lblEnvironmentName, 170);
        setLabelMaxSizes(lblEnvironmentNameTitle, 100);

        // Workflow
        String strWorkflowName = deploymentLog.getWorkFlow().getName();

        Label lblWorkflowNameTitle = new Label("Workflow:");
        lblWorkflowNameTitle.setStyle("-fx-font-weight: bold");
        Label lblWorkflowName = new Label(strWorkflowName);
        setLabelMaxSizes(lblWorkflowName, 170);
        setLabelMaxSizes(lblWorkflowNameTitle, 100);

        // Version
        Label lblVersionTitle = new Label("Version:");
        lblVersionTitle.setStyle("-fx-font-weight: bold");
        Label lblVersion = new Label(deploymentLog.getVersion());
        setLabelMaxSizes(lblVersion, 170);
        setLabelMaxSizes(lblVersionTitle, 100);

        HBox hBoxWorkflow = new HBox(5, lblWorkflowNameTitle, lblWorkflowName);
        HBox hBoxEnvironment = new HBox(5, lblEnvironmentNameTitle, lblEnvironmentName);
        HBox hBoxStartTime = new HBox(5, lblStartTimeTitle, lblStartTime);
        HBox hBoxDuration = new HBox(5, lblDurationTitle, lblDuration);
        HBox hBoxVersion = new HBox(5, lblVersionTitle, lblVersion);
        HBox hBoxEndTime = new HBox(5, lblEndTimeTitle, lblEndTime);

        // Rows are shown in this order, not in the order the labels were built: environment,
        // workflow, version, start, end, duration.
        VBox vBox = new VBox(5, hBoxEnvironment, hBoxWorkflow, hBoxVersion, hBoxStartTime, hBoxEndTime, hBoxDuration);

        gridPaneSummary.add(vBox, 1, 0);
        GridPane.setMargin(vBox, new Insets(30, 0, 0, 0));

        Button button = new Button("More Info");
        gridPaneSummary.add(button, 2, 0);
        GridPane.setValignment(button, VPos.BOTTOM);
        GridPane.setHalignment(button, HPos.RIGHT);

        button.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                // deploymentLog is the log that was loaded when this button was built, not the one
                // on view when it is clicked.
                if (deploymentLog != null) {
                    propertyChangeSupport.firePropertyChange("dashboardController.lblMoreInfo_Click", null, deploymentLog);
                }
            }
        });

        titledPaneSummary.setVisible(true);
    }

    /**
     * Sets min, max and pref width of a label.
     * @param label
     * @param size
     */
    private void setLabelMaxSizes(Label label, int size) {
        // Equal min, pref and max widths fix the label's width. Wrapping then pushes long text
        // onto more lines.
        label.setMinWidth(size);
        label.setPrefWidth(size);
        label.setMaxWidth(size);
        label.setWrapText(true);
    }

    /**
     * Gets and returns the duration string from the time duration long array.
     * @param timeArr
     * @return
     */
    private String getTimeDurationFullString(long[] timeArr) {
        String durationStr = "";
        long diffInDays = timeArr[0];
        long diffInHours = timeArr[1];
        long diffInMinutes = timeArr[2];
        long diffInSeconds = timeArr[3];

        // Zero parts are skipped, and a separator is added only after text already exists.
        // Example: 93,784,000 ms gives "1 day(s) , 2 hour(s) , 3 minute(s) , 4 second(s) ", with a
        // space before each comma and a trailing space. A duration under one second gives an empty
        // string.
        durationStr += (diffInDays != 0 ? diffInDays + " day(s) " : "");
        durationStr += (diffInHours != 0 ? (durationStr.equals("") ? "" : ", ") + diffInHours + " hour(s) " : "");
        durationStr += (diffInMinutes != 0 ? (durationStr.equals("") ? "" : ", ") + diffInMinutes + " minute(s) " : "");
        durationStr += (diffInSeconds != 0 ? (durationStr.equals("") ? "" : ", ") + diffInSeconds + " second(s) " : "");

        return durationStr;
    }

    /**
     * Gets and returns the time duration in a long array (days, hours, minutes, seconds) from the long duration passed.
     * @param duration
     * @return
     */
    private long[] getTimeDurationIntArr(long duration) {
        long[] time = new long[4];
        long diffInSeconds = 0;
        long diffInMinutes = 0;
        long diffInHours = 0;
        long diffInDays = 0;

        try {
            long millisecsInADay = 86400000;
            long millisecsInAnHour = 3600000;
            long millisecsInAMin = 60000;

            // Each unit is taken by integer division, and the remainder is then carried down to
            // the next unit. A negative duration gives negative parts because division truncates
            // toward zero, for example -90,000 ms gives -1 minute and -30 seconds.
            diffInDays = duration / millisecsInADay;
            duration = duration - (diffInDays * millisecsInADay); // Get the remaining after subtracting from total to get for each time unit

            diffInHours = duration / millisecsInAnHour;
            duration = duration - (diffInHours * millisecsInAnHour); // Get the remaining after subtracting from total to get for each time unit

            diffInMinutes = duration / millisecsInAMin;
            duration = duration - (diffInMinutes * millisecsInAMin); // Get the remaining after subtracting from total to get for each time unit

            diffInSeconds = duration / 1000;

        } catch (ArithmeticException e) {

        }

        time[0] = diffInDays;
        time[1] = diffInHours;
        time[2] = diffInMinutes;
        time[3] = diffInSeconds;

        return time;
    }

    /**
     * This method uses JavaFX tooltip.
     * @param nodeObj
     * @param textToolTip
     */
    private void setNewToolTip(Node nodeObj, String textToolTip) {
        Tooltip tooltip = new Tooltip();
        tooltip.setText(textToolTip);
        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tooltip.setStyle("-fx-font-weight: bold");
        Tooltip.install(nodeObj, tooltip);
    }

    /**
     * This method is the button click event associated with the newer button in the bar chart history.
     * @param actionEvent
     */
    public void btnNewer_Click(ActionEvent actionEvent) {

        buttonOlder.setDisable(false);
        // Going back two pages from "next" lands on the page before the one shown. Example: while
        // page 2 is on screen, historyNumber is 3, so this shows page 1 (logs 20 to 39) and leaves
        // historyNumber at 2. The value is clamped at 0, and Newer is disabled on page 0.
        historyNumber -= 2;

        if (historyNumber < 0) {
            historyNumber = 0;
        }

        List<DeploymentLog> currentList;

        try {
            currentList = new ArrayList<>(deploymentLogsList.subList(historyNumber * 20, 20 * (historyNumber + 1)));
        } catch (IndexOutOfBoundsException e) {
            currentList = new ArrayList<>(deploymentLogsList.subList(historyNumber * 20, deploymentLogsList.size()));
        }

        if (historyNumber == 0) {
            buttonNewer.setDisable(true);
        } else {
            buttonNewer.setDisable(false);
        }

        historyNumber += 1;
        setupHistoryChart(currentList);
    }

    /**
     * This method is the button click event associated with the older button in the bar chart history.
     * @param actionEvent
     */
    public void btnOlder_Click(ActionEvent actionEvent) {

        buttonNewer.setDisable(false);
        List<DeploymentLog> currentList = new ArrayList<>(deploymentLogsList.subList(historyNumber * 20, deploymentLogsList.size()));

        // More than 20 remaining logs means there is a further page, so Older stays enabled.
        // Otherwise the rest is shown and Older is disabled. Example with 45 logs: after the first
        // page, 25 remain, so logs 20 to 39 are shown. The next click shows logs 40 to 44 and
        // disables Older.
        if (currentList.size() > 20) {

            // Fall back to the end of the list when the upper bound exceeds the list size.
            try {
                currentList = new ArrayList<>(deploymentLogsList.subList(historyNumber * 20, 20 * (historyNumber + 1)));
                buttonOlder.setDisable(false);
            } catch (IndexOutOfBoundsException e) {
                currentList = new ArrayList<>(deploymentLogsList.subList(historyNumber * 20, deploymentLogsList.size()));

                buttonOlder.setDisable(true);
            }
        } else {
            buttonOlder.setDisable(true);
        }

        historyNumber += 1;
        setupHistoryChart(currentList);
    }

    /**
     * Returns the environment name for a given deployment log.
     * This method handles the case where environment IDs may not be in the map of the project.
     * Deployment log stores the environment ID and the environment name separated by a comma.
     * @param deploymentEnv
     * @return
     */
    public String getEnvNameByDeployment(String deploymentEnv) {
        String[] arr = deploymentEnv.split(",");

        // A known id gives the environment's current name from the project. An unknown id falls
        // back to the name stored after the comma, for example "7,UAT" gives "UAT". In that case
        // the string must contain a comma.
        if (project.getEnvironmentsMap().containsKey(Integer.parseInt(arr[0]))) {
            return project.getEnvironmentsMap().get(Integer.parseInt(arr[0])).getName();
        } else {
            return arr[1];
        }
    }
}
