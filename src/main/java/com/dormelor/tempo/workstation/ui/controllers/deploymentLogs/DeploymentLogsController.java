/*
 * Shows one deployment run in a JavaFX view. setCurrentDeploymentLog parses the run's stored
 * workflow JSON and attaches each flow action's execution log by flow action id. It then fills
 * three areas from that shared workflow state: a table of the actions that have a log, a canvas of
 * FlowActionPane nodes wired together by link polygons, and a summary grid with a status pie chart
 * and run details. Clicking a table row fills a detail pane and adds one tab per machine log.
 * initialize must run before addPropertyChangeListener, and the public control fields must be set
 * before setCurrentDeploymentLog is called.
 */
package com.dormelor.tempo.workstation.ui.controllers.deploymentLogs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dormelor.tempo.engine.model.ActionExecuteLog;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.workstation.ui.controllers.IController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.ActionExecuteLogImageTab;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Accordion;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Each call to setCurrentDeploymentLog rebuilds the table, the canvas and the summary for the new
 * run. The row selection held in selectedFlowAction is reset only by closing, not by loading
 * another run.
 */
public class DeploymentLogsController implements Initializable, IController {

    public TabPane tabPaneActionExecutionLog;
    public TableView<FlowAction> tableViewFlowActionExecutionLog;
    public Label lblFlowActionName;
    public Label lblStatus;
    public TextArea lblFlowActionDescription;

    public AnchorPane anchorPaneActionExec;

    public Accordion accordionDeployment;
    public TitledPane titledPaneDeploymentDetails;
    public TitledPane titledPaneWorkflow;
    public AnchorPane workflowCanvas;

    /**
     * Replaced with a new list on every load, so a reference taken before a reload will not see
     * the new rows.
     */
    public ObservableList<FlowAction> flowActionObservableList;
    public ObservableList<ActionExecuteLog> actionExecuteLogsList;

    /**
     * The action whose details are shown. The table click handler compares its log id with the new
     * selection to decide whether the detail pane needs rebuilding.
     */
    public FlowAction selectedFlowAction = null;
    /**
     * Keyed by flow action id and rebuilt on every load by updateWorkflowStatusDisplay;
     * searchFlowActionPane reads from it to find link endpoints.
     */
    public Map<Integer, FlowActionPane> flowActionPanes = new HashMap<>();

    public ScrollPane scrollPaneWorkflow;

    public GridPane gridPaneSummary;

    /**
     * Stays null until initialize runs, so listeners can only be added after that.
     */
    protected PropertyChangeSupport propertyChangeSupport;
    private DeploymentLog currentDeploymentLog = null;
    private WorkFlow workflow = null;
    /**
     * Maps flow action id to the FlowAction instance of the current workflow, so that link
     * endpoints can be pointed at the same objects the panes display.
     */
    private Map<Integer, FlowAction> flowActionMap = new HashMap<>();
    private FlowActionPane selectedFlowActionPane = null;

    public FlowActionPane getSelectedFlowActionPane() {
        return selectedFlowActionPane;
    }

    public void setSelectedFlowActionPane(FlowActionPane selectedFlowActionPane) {
        this.selectedFlowActionPane = selectedFlowActionPane;
    }

    public DeploymentLog getCurrentDeploymentLog() {
        return currentDeploymentLog;
    }

    /**
     * Attaches logs to actions by building an id-to-log map from the deployment's logs and looking
     * up each action's id in it. The same workFlow instance is returned after being changed in
     * place.
     */
    public WorkFlow mapFlowActionExecuteLog(WorkFlow workFlow, DeploymentLog deploymentLog) {
        Map<Integer, FlowActionExecuteLog> flowActionExecuteLogMap = new HashMap<>();
        // If two logs carry the same flow action id, the one reached later in the set's iteration
        // replaces the earlier one in the map.
        deploymentLog.getFlowActionExecuteLogs().stream().forEach((log) -> {
            flowActionExecuteLogMap.put(log.getFlowActionId(), log);
        });
        workFlow.getFlowActions().stream().forEach((flowAction) -> {
            // An action with no matching log gets null here, which later keeps it out of the
            // execution table and shows no status icon for it.
            flowAction.setFlowActionExecuteLog(flowActionExecuteLogMap.get(flowAction.getFlowActionId().getId()));
        });
        return workFlow;
    }

    public void setCurrentDeploymentLog(DeploymentLog currentDeploymentLog) {
        this.currentDeploymentLog = currentDeploymentLog;
        // Only fields marked with Gson's Expose annotation are read, and dates are parsed in the
        // ISO-like pattern with a literal T between the date and the time.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        this.workflow = gson.fromJson(currentDeploymentLog.getWorkflowJson(), WorkFlow.class);
        // The order matters: the logs must be attached before the table filter and the canvas
        // build run, since both read each action's log.
        workflow = mapFlowActionExecuteLog(workflow, currentDeploymentLog);
        updateFlowActionLogInformation();
        updateWorkflowStatusDisplay();
        // The summary runs after updateFlowActionLogInformation, so it sees any statuses that the
        // pause handling has rewritten.
        showDeploymentSummaryPane();
        // Opens the workflow section of the accordion once everything is built.
        accordionDeployment.setExpandedPane(titledPaneWorkflow);
    }

    private void updateWorkflowStatusDisplay() {
        boolean workflowUpdated = false;
        // Clears all three structures first, so panes and links from the previous run do not mix
        // with this run's ids.
        flowActionMap.clear();
        workflowCanvas.getChildren().clear();
        flowActionPanes.clear();
        workflow.getFlowActions().stream().forEach((flowAction) -> {

            FlowActionPane flowActionPane = new FlowActionPane(flowAction, this);
            flowActionPanes.put(flowAction.getFlowActionId().getId(), flowActionPane);
            flowActionMap.put(flowAction.getFlowActionId().getId(), flowAction);

        });

        // Deserialized links carry their own endpoint objects; these are swapped for the
        // workflow's instances by id, so each link and its panes refer to the same FlowAction
        // objects.
        workflow.getLinkFlowActions().stream().forEach((linkFlowAction) -> {
            // Set From Flow Action
            linkFlowAction.setFromFlowAction(flowActionMap.get(linkFlowAction.getFromFlowAction().getFlowActionId().getId()));
            // Set To Flow Action
            linkFlowAction.setToFlowAction(flowActionMap.get(linkFlowAction.getToFlowAction().getFlowActionId().getId()));

            // The polygon is told its two panes, and each pane records the link as outgoing or
            // incoming. This lets either side reach the link from its own pane.
            FlowActionLinkPolygon flowActionLinkPolygon = new FlowActionLinkPolygon(linkFlowAction, this);
            FlowActionPane fromFlowActionPane = searchFlowActionPane(linkFlowAction.getFromFlowAction());
            FlowActionPane toFlowActionPane = searchFlowActionPane(linkFlowAction.getToFlowAction());

            flowActionLinkPolygon.setFromFlowActionPane(fromFlowActionPane);
            flowActionLinkPolygon.setToFlowActionPane(toFlowActionPane);
            // With several links leaving one action, every one of them is added to that pane's
            // outLinks, in link list order.
            fromFlowActionPane.outLinks.add(flowActionLinkPolygon);
            toFlowActionPane.inLinks.add(flowActionLinkPolygon);
        });
    }

    /**
     * Looks up the pane by the action's id and returns null when no pane was built for that id.
     */
    private FlowActionPane searchFlowActionPane(FlowAction flowAction) {
        if (flowActionPanes.containsKey(flowAction.getFlowActionId().getId())) {
            return flowActionPanes.get(flowAction.getFlowActionId().getId());
        }
        return null;
    }

    /**
     * Depends on propertyChangeSupport, which initialize creates.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Creates the change-support object with this controller as the event source.
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    private void updateFlowActionLogInformation() {
        // Only actions that received a log in mapFlowActionExecuteLog become table rows; the rest
        // stay visible only on the canvas.
        this.flowActionObservableList = FXCollections.observableArrayList();
        workflow.getFlowActions().stream().forEach((flowAction1) -> {
            if (flowAction1.getFlowActionExecuteLog() != null) {
                flowActionObservableList.add(flowAction1);
            }
        });
        DeploymentLog deployLog = getCurrentDeploymentLog();
        // When the whole deployment is paused, each action still marked EXECUTING is shown as
        // PAUSE instead. Its description is rewritten to list every machine whose action log was
        // also switched from EXECUTING to PAUSE.
        if (deployLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
            for (FlowAction flowAction : flowActionObservableList) {
                if (flowAction.getFlowActionExecuteLog().getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                    flowAction.getFlowActionExecuteLog().setStatus(FlowActionExecuteLog.STATUS.PAUSE.toString());
                    // A one-element array lets the lambda below append to the text, since lambdas
                    // can only capture effectively final locals.
                    final String tempDesc[] = new String[1];
                    tempDesc[0] = "Flow Action is Pause\n";
                    flowAction.getFlowActionExecuteLog().getActionExecuteLogs().stream().forEach((actionExcuteLog) -> {
                        if (actionExcuteLog.getStatus() != null && actionExcuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                            actionExcuteLog.setStatus(FlowActionExecuteLog.STATUS.PAUSE.toString());
                            // For example, with two executing machine logs the text becomes the
                            // header line followed by one "Machine : <name> --> Execution Pause"
                            // line per machine, each ending in a newline.
                            tempDesc[0] = tempDesc[0].concat("Machine : " + actionExcuteLog.getMachineName() + " --> Execution Pause\n");
                        }
                    });
                    flowAction.getFlowActionExecuteLog().setDescription(tempDesc[0]);
                }
            }
        }
        // The detail pane stays hidden until a row is clicked, because it would otherwise still
        // show the previous run's selection.
        this.anchorPaneActionExec.setVisible(false);

        // Columns are removed and recreated on every load, so repeated loads do not stack
        // duplicate columns.
        this.tableViewFlowActionExecutionLog.getColumns().clear();
        TableColumn<FlowAction, FlowAction> columnImage = new TableColumn<FlowAction, FlowAction>();
        columnImage.setPrefWidth(30);
        // The first column shows only a status icon, picked by matching the log's status string
        // case-insensitively against the STATUS values.
        columnImage.setCellFactory(new Callback<TableColumn<FlowAction, FlowAction>, TableCell<FlowAction, FlowAction>>() {
            @Override
            public TableCell<FlowAction, FlowAction> call(TableColumn<FlowAction, FlowAction> param) {
                TableCell<FlowAction, FlowAction> cell = new TableCell<FlowAction, FlowAction>() {
                    @Override
                    protected void updateItem(FlowAction item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are reused while scrolling, so the graphic is cleared first; an
                        // empty cell then shows nothing instead of a stale icon.
                        setGraphic(null);
                        if (item != null) {
                            VBox vb = new VBox();
                            vb.setAlignment(Pos.CENTER);
                            vb.setPrefWidth(30);

                            ImageView statusImage = null;
                            String successfulImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png";
                            String failedImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red.png";
                            String executingImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-light-blue.png";
                            String skippedImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-yellow.png";
                            String stopImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png";
                            String pauseImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-pause.png";
                            String forceSkipImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-force_skip.png";
                            String failSuccessImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/fail-node.png";
                            String warningSuccessImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/warning-node.png";
                            String failForceSkipImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png";
                            String successForceSkipImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png";
                            String warningForceSkipImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png";
                            String SuccessForceStopImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png";
                            String failForceStopImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png";
                            String warningForceStopImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png";

                            // A missing log or status maps to the empty string here, which matches
                            // none of the status branches below.
                            final String statusStr = item.getFlowActionExecuteLog() != null && item.getFlowActionExecuteLog().getStatus() != null ? item.getFlowActionExecuteLog().getStatus() : "";
                            // Several statuses share an icon: all three force-skip node variants
                            // use the same image, all three skip node variants use the plain
                            // skipped icon, and the three force-stop node variants use the stop
                            // icon.
                            if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.SUCCESS.toString())) {
                                statusImage = new ImageView(successfulImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FAIL.toString())) {
                                statusImage = new ImageView(failedImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                                statusImage = new ImageView(executingImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.SKIP.toString())) {
                                statusImage = new ImageView(skippedImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_SKIP.toString())) {
                                statusImage = new ImageView(forceSkipImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
                                statusImage = new ImageView(stopImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
                                statusImage = new ImageView(pauseImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
                                statusImage = new ImageView(successfulImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
                                statusImage = new ImageView(failSuccessImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
                                statusImage = new ImageView(warningSuccessImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
                                statusImage = new ImageView(successForceSkipImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
                                statusImage = new ImageView(failForceSkipImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
                                statusImage = new ImageView(warningForceSkipImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
                                statusImage = new ImageView(skippedImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
                                statusImage = new ImageView(skippedImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
                                statusImage = new ImageView(skippedImgPath);
                            }else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
                                statusImage = new ImageView(SuccessForceStopImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
                                statusImage = new ImageView(failForceStopImgPath);
                            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
                                statusImage = new ImageView(warningForceStopImgPath);
                            }
                            // A status that matches no branch leaves an empty VBox as the graphic.
                            if (statusImage != null) {
                                // A fit width of zero tells ImageView to use the image's own
                                // width.
                                statusImage.setFitWidth(0);
                                vb.getChildren().add(statusImage);
                            }

                            setGraphic(vb);
                        }
                    }
                };
                cell.setAlignment(Pos.CENTER);
                return cell;
            }
        });
        // The value factory hands the whole row object to the cell, so the icon cell can read the
        // action's log directly.
        columnImage.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FlowAction, FlowAction>, ObservableValue<FlowAction>>() {
            @Override
            public ObservableValue<FlowAction> call(TableColumn.CellDataFeatures<FlowAction, FlowAction> param) {
                return new SimpleObjectProperty<FlowAction>(param.getValue());
            }
        });
        columnImage.setEditable(false);

        TableColumn<FlowAction, String> columnName = new TableColumn<>("Flow Action Name");
        columnName.setPrefWidth(120);
        // TextFieldTableCell is used only for display; the setEditable(false) calls keep the
        // columns read-only.
        columnName.setCellFactory(TextFieldTableCell.forTableColumn());
        columnName.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FlowAction, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<FlowAction, String> param) {
                return new SimpleStringProperty(param.getValue().getName());
            }
        });

        columnName.setEditable(false);

        TableColumn<FlowAction, String> columnStatus = new TableColumn<>("Status");
        columnStatus.setPrefWidth(70);
        columnStatus.setCellFactory(TextFieldTableCell.forTableColumn());
        columnStatus.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FlowAction, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<FlowAction, String> param) {
                // Every row was filtered to have a non-null log, so the status is read without a
                // null check here.
                return new SimpleStringProperty(param.getValue().getFlowActionExecuteLog().getStatus());
            }
        });
        columnStatus.setEditable(false);

        TableColumn<FlowAction, String> columnDescription = new TableColumn<>("Description");
        columnDescription.setPrefWidth(220);
        columnDescription.setCellFactory(TextFieldTableCell.forTableColumn());
        columnDescription.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FlowAction, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<FlowAction, String> param) {
                try {
                    // If reading the description throws, the cell gets a null value instead of a
                    // property.
                    return new SimpleStringProperty(param.getValue().getFlowActionExecuteLog().getDescription());
                } catch (Exception ex) {
                    return null;
                }
            }
        });
        columnDescription.setEditable(false);

        // Column order in the table is icon, name, status, description; the constrained policy
        // spreads the table width across these four columns.
        tableViewFlowActionExecutionLog.getColumns().addAll(columnImage, columnName, columnStatus, columnDescription);
        tableViewFlowActionExecutionLog.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        tableViewFlowActionExecutionLog.setItems(flowActionObservableList);
        // Every row is fixed at 25 pixels high, which fits the 16-pixel status icons.
        tableViewFlowActionExecutionLog.setFixedCellSize(25);
        tableViewFlowActionExecutionLog.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // -1 stands for "nothing selected before", so the first click on any row always
                // fills the detail pane.
                int oldFlowActionExecuteLogId = -1;
                if (selectedFlowAction != null) {
                    oldFlowActionExecuteLogId = selectedFlowAction.getFlowActionExecuteLog().getFlowActionExecuteLogID();
                }
                selectedFlowAction = tableViewFlowActionExecutionLog.getSelectionModel().getSelectedItem();
                // Clicking the same row twice rebuilds the detail pane only once, because the two
                // log ids are equal. Clicking empty space leaves selectedFlowAction null and skips
                // the rebuild.
                if (selectedFlowAction != null && oldFlowActionExecuteLogId != selectedFlowAction.getFlowActionExecuteLog().getFlowActionExecuteLogID()) {
                    updateFlowActionAnchorPane();
                    updateActionLogsTabPane();
                }
            }
        });

    }

    /**
     * Fills the detail labels from the selected action and its log, and adds auto-hiding tooltips
     * with an info icon showing the name and the status.
     */
    private void updateFlowActionAnchorPane() {
        anchorPaneActionExec.setVisible(true);
        lblStatus.setText(selectedFlowAction.getFlowActionExecuteLog().getStatus());
        lblFlowActionName.setText(selectedFlowAction.getName());
        lblFlowActionDescription.setText(selectedFlowAction.getFlowActionExecuteLog().getDescription());
        final Tooltip tipFlowActio = new Tooltip(selectedFlowAction.getName());
        tipFlowActio.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tipFlowActio.setAutoHide(true);
        lblFlowActionName.setTooltip(tipFlowActio);

        final Tooltip tipStatus = new Tooltip(selectedFlowAction.getFlowActionExecuteLog().getStatus());
        tipStatus.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tipStatus.setAutoHide(true);
        lblStatus.setTooltip(tipStatus);
    }

    private void updateActionLogsTabPane() {
        // The logs are copied into a new observable list, so the sort below reorders only this
        // list and not the log's own collection.
        this.actionExecuteLogsList = FXCollections.observableArrayList(selectedFlowAction.getFlowActionExecuteLog().getActionExecuteLogs());
        tabPaneActionExecutionLog.getTabs().clear();
        // Sorting ignores case, so a machine named "alpha" gets its tab before one named "Beta".
        Collections.sort(actionExecuteLogsList, new Comparator<ActionExecuteLog>() {
            @Override
            public int compare(ActionExecuteLog o1, ActionExecuteLog o2) {
                return o1.getMachineName().compareToIgnoreCase(o2.getMachineName());
            }
        });
        // One ActionExecuteLogImageTab is added per machine log, in sorted order.
        actionExecuteLogsList.stream().forEach((actionExecuteLog) -> {
            Tab tab = new ActionExecuteLogImageTab(actionExecuteLog);
            tabPaneActionExecutionLog.getTabs().add(tab);
        });
    }

    private void showDeploymentSummaryPane() {
        // Times are shown as day/month/year followed by a 12-hour clock with an AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy 'at' hh:mm:ss a");
        gridPaneSummary.getChildren().clear();

        // The counters are doubles because, for running or paused deployments, they are turned
        // into fractions of the total below.
        double successCount = 0;
        double failCount = 0;
        double skipCount = 0;
        double executingCount = 0;
        double forceStopCount = 0;
        double pauseCount = 0;
        double pendingCount = 0;

        double forceSkipCount = 0;

        Set<FlowActionExecuteLog> flowActionExecuteLogSet = currentDeploymentLog.getFlowActionExecuteLogs();
        // Each log adds to at most one counter; a status that matches none of the seven checked
        // values is not counted anywhere.
        for (FlowActionExecuteLog flowActionExecuteLog : flowActionExecuteLogSet) {
            if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                executingCount++;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FAIL.toString())) {
                failCount++;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.SKIP.toString())) {
                skipCount++;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.SUCCESS.toString())) {
                successCount++;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
                forceStopCount++;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_SKIP.toString())) {
                forceSkipCount++;
            } else if (flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
                pauseCount++;
            }
        }

        // Fractions and a Pending slice are only worked out while the deployment is executing or
        // paused; for other states the raw counts go straight into the chart.
        if (currentDeploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString()) || currentDeploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
            int flowCount = 0;
            for (FlowActionExecuteLog flowActionExecuteLog : currentDeploymentLog.getFlowActionExecuteLogs()) {
                // flowCount counts the logs whose status does not contain the WORKFLOW_STATUS
                // text, so workflow status nodes are left out of the total.
                if (!flowActionExecuteLog.getStatus().contains(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS.toString())) {
                    flowCount++;
                }
            }
            // Example: flowCount 8 with 3 successful, 1 failed and 1 executing gives pending 8 - 5
            // = 3. The divisions below then turn success into 3 / 8 = 0.375 and pending into 3 / 8
            // = 0.375.
            pendingCount = flowCount - (successCount + failCount + skipCount + executingCount + forceStopCount + pauseCount + forceSkipCount);
            // Each counter is divided only when it is above zero, so empty categories stay at zero
            // and add no slice.
            if (successCount > 0) {
                successCount = successCount / (double) flowCount;
            }

            if (failCount > 0) {
                failCount = failCount / (double) flowCount;
            }

            if (skipCount > 0) {
                skipCount = skipCount / (double) flowCount;
            }

            if (executingCount > 0) {
                executingCount = executingCount / (double) flowCount;
            }

            if (forceStopCount > 0) {
                forceStopCount = forceStopCount / (double) flowCount;
            }

            if (pauseCount > 0) {
                pauseCount = pauseCount / (double) flowCount;
            }

            if (pendingCount > 0) {
                pendingCount = pendingCount / (double) flowCount;
            }

            if (forceSkipCount > 0) {
                forceSkipCount = forceSkipCount / (double) flowCount;
            }

        }
        ObservableList<PieChart.Data> pieChartData
                = FXCollections.<PieChart.Data>observableArrayList();

        // Only non-zero categories become slices. PieChart sizes each slice by its share of the
        // sum, so raw counts and fractions give the same proportions.
        if (successCount > 0) {
            pieChartData.add(new PieChart.Data("Successful", successCount));
        }
        if (failCount > 0) {
            pieChartData.add(new PieChart.Data("Failed", failCount));
        }
        if (skipCount > 0) {
            pieChartData.add(new PieChart.Data("Skipped", skipCount));
        }
        if (executingCount > 0) {
            pieChartData.add(new PieChart.Data("Executing", executingCount));
        }
        if (forceStopCount > 0) {
            pieChartData.add(new PieChart.Data("Force Stop", forceStopCount));
        }
        if (forceSkipCount > 0) {
            pieChartData.add(new PieChart.Data("Force Skip", forceSkipCount));
        }
        if (pendingCount > 0) {
            pieChartData.add(new PieChart.Data("Pending", pendingCount));
        }
        if (pauseCount > 0) {
            pieChartData.add(new PieChart.Data("Pause", pauseCount));
        }

        final PieChart chart = new PieChart(pieChartData);
        chart.setPrefHeight(280);
        chart.setMinHeight(280);
        chart.setPrefWidth(350);
        chart.setMinWidth(350);
        // Gives each status a fixed slice color by matching the slice names set above. A slice
        // whose node does not exist yet is left unstyled.
        for (PieChart.Data data : pieChartData) {
            if (data.getName().equalsIgnoreCase("Successful") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #32cd32;");

            } else if (data.getName().equalsIgnoreCase("Failed") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #ff5700;");
            } else if (data.getName().equalsIgnoreCase("Skipped") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #ffd700;");
            } else if (data.getName().equalsIgnoreCase("Executing") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #22bad9;");
            } else if (data.getName().equalsIgnoreCase("Force Stop") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #dc143c;");
            } else if (data.getName().equalsIgnoreCase("Pending") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #696969;");
            } else if (data.getName().equalsIgnoreCase("Pause") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #b0c4de;");
            } else if (data.getName().equalsIgnoreCase("Force Skip") && data.getNode() != null) {
                data.getNode().setStyle("-fx-pie-color: #e67e22;");
            }
        }
        // Enlarges the first node that matches the chart title selector.
        final Set<Node> title = chart.lookupAll("Label.chart-title");
        title.iterator().next().setStyle("-fx-font-size: 15");//change label size

        // The legend swatches are colored with the same values as the slices, so each legend entry
        // matches its slice.
        final Set<Node> items = chart.lookupAll("Label.chart-legend-item");
        for (final Node item : items) {
            final Label label = (Label) item;
            // changing legend color according the execution status
            if (label.getText().equalsIgnoreCase("Successful")) {
                label.getGraphic().setStyle("-fx-background-color: #32cd32");
            } else if (label.getText().equalsIgnoreCase("Failed")) {
                label.getGraphic().setStyle("-fx-background-color: #ff5700");
            } else if (label.getText().equalsIgnoreCase("Skipped")) {
                label.getGraphic().setStyle("-fx-background-color: #ffd700");
            } else if (label.getText().equalsIgnoreCase("Executing")) {
                label.getGraphic().setStyle("-fx-background-color: #22bad9");
            } else if (label.getText().equalsIgnoreCase("Force Stop")) {
                label.getGraphic().setStyle("-fx-background-color: #dc143c");
            } else if (label.getText().equalsIgnoreCase("Pending")) {
                label.getGraphic().setStyle("-fx-background-color: #696969");
            } else if (label.getText().equalsIgnoreCase("Pause")) {
                label.getGraphic().setStyle("-fx-background-color: #b0c4de");
            } else if (label.getText().equalsIgnoreCase("Force Skip")) {
                label.getGraphic().setStyle("-fx-background-color: #e67e22");
            }
        }

        // The chart takes column 0 of the summary grid, and the text details go in column 1.
        gridPaneSummary.add(chart, 0, 0);

        Date startTime = currentDeploymentLog.getStartTime();
        Date endTime = currentDeploymentLog.getEndTime();
        String durationFullStr = "-";
        String durationHalfStr = "";
        // Duration is only shown when both times exist; otherwise the label keeps "-". A run
        // shorter than one second produces an empty string rather than "-".
        if (startTime != null && endTime != null) {
            long duration = currentDeploymentLog.getEndTime().getTime() - currentDeploymentLog.getStartTime().getTime();
            long timeArr[] = getTimeDurationIntArr(duration);
            durationFullStr = getTimeDurationFullString(timeArr);

        }

        Label lblEndTimeTitle = new Label("End Time:");
        lblEndTimeTitle.setStyle("-fx-font-weight: bold");
        // A missing end time shows "-", while a missing start time shows an empty label.
        Label lblEndTime = new Label((endTime != null) ? (dateFormat.format(endTime)) : "-");
        setLabelMaxSizes(lblEndTime, 170);
        setLabelMaxSizes(lblEndTimeTitle, 100);

        Label lblDurationTitle = new Label("Duration:");
        lblDurationTitle.setStyle("-fx-font-weight: bold");
        Label lblDuration = new Label(durationFullStr);
        setLabelMaxSizes(lblDuration, 170);
        setLabelMaxSizes(lblDurationTitle, 100);

        String startTimeStr = "";
        if (startTime != null) {
            startTimeStr = dateFormat.format(startTime);
        }

        Label lblStartTimeTitle = new Label("Start Time:");
        lblStartTimeTitle.setStyle("-fx-font-weight: bold");
        Label lblStartTime = new Label(startTimeStr);
        setLabelMaxSizes(lblStartTime, 170);
        setLabelMaxSizes(lblStartTimeTitle, 100);

        // The environment name is resolved through Environment from the workflow's project and the
        // deployment's environment value.
        String envName = new Environment().getEnvNameByDeployment(currentDeploymentLog.getWorkFlow().getProject(), currentDeploymentLog.getEnvironment());

        Label lblEnvironmentNameTitle = new Label("Environment:");
        lblEnvironmentNameTitle.setStyle("-fx-font-weight: bold");
        Label lblEnvironmentName = new Label(envName);
        setLabelMaxSizes(lblEnvironmentName, 170);
        setLabelMaxSizes(lblEnvironmentNameTitle, 100);

        String strWorkflowName = currentDeploymentLog.getWorkFlow().getName();

        Label lblWorkflowNameTitle = new Label("Workflow:");
        lblWorkflowNameTitle.setStyle("-fx-font-weight: bold");
        Label lblWorkflowName = new Label(strWorkflowName);
        setLabelMaxSizes(lblWorkflowName, 170);
        setLabelMaxSizes(lblWorkflowNameTitle, 100);

        Label lblWorkflowComponent = new Label("Component:");
        lblWorkflowComponent.setStyle("-fx-font-weight: bold");
        Label lblComponent = new Label(currentDeploymentLog.getWorkFlow().getComponent().getName());
        setLabelMaxSizes(lblWorkflowComponent, 100);
        setLabelMaxSizes(lblComponent, 170);

        Label lblVersionTitle = new Label("Version:");
        lblVersionTitle.setStyle("-fx-font-weight: bold");
        Label lblVersion = new Label(currentDeploymentLog.getVersion());
        setLabelMaxSizes(lblVersion, 170);
        setLabelMaxSizes(lblVersionTitle, 100);

        // Each detail row is a bold title next to its value with 5 pixels of spacing. The rows
        // stack in the order environment, component, workflow, version, start, end, duration.
        HBox hBoxWorkflow = new HBox(5, lblWorkflowNameTitle, lblWorkflowName);
        HBox hBoxEnvironment = new HBox(5, lblEnvironmentNameTitle, lblEnvironmentName);
        HBox hBoxStartTime = new HBox(5, lblStartTimeTitle, lblStartTime);
        HBox hBoxDuration = new HBox(5, lblDurationTitle, lblDuration);
        HBox hBoxVersion = new HBox(5, lblVersionTitle, lblVersion);
        HBox hBoxEndTime = new HBox(5, lblEndTimeTitle, lblEndTime);
        HBox hBoxComponent = new HBox(5, lblWorkflowComponent, lblComponent);
        VBox vBox = new VBox(5, hBoxEnvironment, hBoxComponent, hBoxWorkflow, hBoxVersion, hBoxStartTime, hBoxEndTime, hBoxDuration);

        gridPaneSummary.add(vBox, 1, 0);

        // A 30-pixel top margin moves the detail column down next to the chart.
        GridPane.setMargin(vBox, new Insets(30, 0, 0, 0));
    }

    /**
     * Splits a millisecond span into days, hours, minutes and whole seconds by repeated division
     * and subtraction. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second,
     * returned as {1, 1, 1, 1}; leftover milliseconds are dropped.
     */
    private long[] getTimeDurationIntArr(long duration) {
        long time[] = new long[4];
        long diffInSeconds = 0, diffInMinutes = 0, diffInHours = 0, diffInDays = 0;
        try {
            long millisecsInADay = 24 * 60 * 60 * 1000;
            long millisecsInAnHour = 60 * 60 * 1000;
            long millisecsInAMin = 60 * 1000;

            diffInDays = duration / millisecsInADay;
            duration -= (diffInDays * millisecsInADay);

            diffInHours = duration / millisecsInAnHour;
            duration -= (diffInHours * millisecsInAnHour);

            diffInMinutes = duration / millisecsInAMin;
            duration -= (diffInMinutes * millisecsInAMin);

            diffInSeconds = duration / 1000;

        } catch (ArithmeticException ex) {
        }
        time[0] = diffInDays;
        time[1] = diffInHours;
        time[2] = diffInMinutes;
        time[3] = diffInSeconds;

        return time;
    }

    /**
     * Joins the non-zero parts with ", ". For {1, 1, 1, 1} the result is "1 day(s) , 1 hour(s) , 1
     * minute(s) , 1 second(s) " with a trailing space, and for {0, 2, 0, 5} it is "2 hour(s) , 5
     * second(s) ". All zeros give an empty string.
     */
    private String getTimeDurationFullString(long timeArr[]) {
        String durationStr = "";
        long diffInDays = timeArr[0], diffInHours = timeArr[1], diffInMinutes = timeArr[2], diffInSeconds = timeArr[3];

        durationStr += ((diffInDays != 0) ? diffInDays + " day(s) " : "");
        durationStr += ((diffInHours != 0) ? (((durationStr.equals("")) ? "" : ", ") + diffInHours + " hour(s) ") : "");
        durationStr += ((diffInMinutes != 0) ? (((durationStr.equals("")) ? "" : ", ") + diffInMinutes + " minute(s) ") : "");
        durationStr += ((diffInSeconds != 0) ? (((durationStr.equals("")) ? "" : ", ") + diffInSeconds + " second(s) ") : "");
        return durationStr;
    }

    /**
     * Setting minimum, preferred and maximum width to the same value fixes the label's width. Text
     * wrapping lets longer values flow onto more lines instead of widening the row.
     */
    private void setLabelMaxSizes(Label label, int size) {
        label.setMinWidth(size);
        label.setPrefWidth(size);
        label.setMaxWidth(size);
        label.setWrapText(true);
    }

    @Override
    public void closing() {
        this.selectedFlowAction = null;
        this.anchorPaneActionExec.setVisible(false);
    }

}
