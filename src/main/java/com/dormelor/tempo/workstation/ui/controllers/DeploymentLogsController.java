/*
 * Shows one deployment log as a table of flow-action execution entries; clicking a row fills a
 * detail pane and one tab per action execution log, sorted by machine name.
 * setCurrentDeploymentLog is the entry point: it stores the log and rebuilds the table's columns
 * and rows. The mouse handler installed there keeps selectedFlowActionExecuteLog, which
 * updateFlowActionAnchorPane and updateActionLogsTabPane then read. closing clears that selection
 * and hides the pane. initialize must run before addPropertyChangeListener; no event is fired from
 * this class.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.model.ActionExecuteLog;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.workstation.ui.controllers.uielements.ActionExecuteLogImageTab;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class DeploymentLogsController implements Initializable, IController {

    public TabPane tabPaneActionExecutionLog;

    public TableView<FlowActionExecuteLog> tableViewFlowActionExecutionLog;
    /**
     * Replaced with a new list each time setCurrentDeploymentLog runs.
     */
    public ObservableList<FlowActionExecuteLog> flowActionExecuteLogsList;
    public ObservableList<ActionExecuteLog> actionExecuteLogsList;
    /**
     * Kept between clicks so that clicking the row already selected does not rebuild the details.
     */
    public FlowActionExecuteLog selectedFlowActionExecuteLog = null;

    public Label lblFlowActionName;

    public Label lblStatus;

    public TextArea lblFlowActionDescription;

    public AnchorPane anchorPaneActionExec;

    protected PropertyChangeSupport propertyChangeSupport;

    private DeploymentLog currentDeploymentLog = null;

    public DeploymentLog getCurrentDeploymentLog() {
        return currentDeploymentLog;
    }

    /**
     * The log must not be null: the rebuild reads getFlowActionExecuteLogs and the workflow from
     * it at once.
     */
    public void setCurrentDeploymentLog(DeploymentLog currentDeploymentLog) {
        this.currentDeploymentLog = currentDeploymentLog;
        updateFlowActionLogInformation();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    private void updateFlowActionLogInformation() {


        // observableArrayList copies the entries into a new list, which becomes the table's items.
        flowActionExecuteLogsList = FXCollections.observableArrayList(currentDeploymentLog.getFlowActionExecuteLogs());


        // The detail pane stays hidden until a row is clicked for the new log.
        anchorPaneActionExec.setVisible(false);

        //CAPTION : Flow Action List
        tableViewFlowActionExecutionLog.getColumns().clear();

        // This column's value is the whole row object; the cell value factory below wraps
        // param.getValue(), so the cell can read the status itself.
        TableColumn<FlowActionExecuteLog,FlowActionExecuteLog> columnImage = new TableColumn<>();
        columnImage.setPrefWidth(30);





        columnImage.setCellFactory(new Callback<TableColumn<FlowActionExecuteLog, FlowActionExecuteLog>, TableCell<FlowActionExecuteLog, FlowActionExecuteLog>>() {
            @Override
            public TableCell<FlowActionExecuteLog, FlowActionExecuteLog> call(TableColumn<FlowActionExecuteLog, FlowActionExecuteLog> param) {

                TableCell<FlowActionExecuteLog, FlowActionExecuteLog> cell = new TableCell<FlowActionExecuteLog, FlowActionExecuteLog>() {

                    @Override
                    protected void updateItem(FlowActionExecuteLog item, boolean empty) {
                        super.updateItem(item, empty);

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
                            String forceSkipImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/status-force_skip.png";


                            // The status is matched, ignoring letter case, against the names of
                            // the STATUS constants, and each one maps to its own 16-pixel icon.
                            String statusStr = item.getStatus();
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
                            }

                            // A fitWidth of 0 or less makes ImageView use the image's own width.
                            statusImage.setFitWidth(0);
                            vb.getChildren().add( statusImage);
                            setGraphic(vb);

                        } else {
                            // Reused cells must not keep a previous row's icon
                            setGraphic(null);
                        }
                    }
                };
                cell.setAlignment(Pos.CENTER);
                return cell;
            }


        });

        columnImage.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FlowActionExecuteLog, FlowActionExecuteLog>, ObservableValue<FlowActionExecuteLog>>() {
            @Override
            public ObservableValue<FlowActionExecuteLog> call(TableColumn.CellDataFeatures<FlowActionExecuteLog, FlowActionExecuteLog> param) {

                return new SimpleObjectProperty<>(param.getValue());
            }
        });
        columnImage.setEditable(false);


        TableColumn<FlowActionExecuteLog,String> columnName = new TableColumn<>("Flow Action Name");
        columnName.setPrefWidth(120);
        columnName.setCellFactory(TextFieldTableCell.forTableColumn());
        columnName.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FlowActionExecuteLog, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<FlowActionExecuteLog, String> param) {
                // The name column has no field to read; it resolves the name through the workflow
                // lookup in getFlowActionName.
                return new SimpleStringProperty(getFlowActionName(param.getValue()));
            }
        });
        columnName.setEditable(false);


        TableColumn<FlowActionExecuteLog,String> columnStatus = new TableColumn<>("Status");
        columnStatus.setPrefWidth(70);
        columnStatus.setCellFactory(TextFieldTableCell.forTableColumn());
        columnStatus.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<FlowActionExecuteLog, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<FlowActionExecuteLog, String> param) {
                return new SimpleStringProperty(param.getValue().getStatus());
            }
        });
        columnStatus.setEditable(false);


        TableColumn<FlowActionExecuteLog,String> columnDescription = new TableColumn<>("Description");
        columnDescription.setPrefWidth(220);
        columnDescription.setCellFactory(TextFieldTableCell.forTableColumn());
        // A null description makes trim() throw; the catch then returns null instead of a
        // property, and the cell is left without a value.
        columnDescription.setCellValueFactory((param) -> {

            try {
                return new SimpleStringProperty(param.getValue().getDescription().trim());
            }
            catch (Exception ex)
            {
                return null;
            }
        });
        columnDescription.setEditable(false);

        tableViewFlowActionExecutionLog.getColumns().addAll(columnImage,columnName,columnStatus,columnDescription);

        tableViewFlowActionExecutionLog.setItems(flowActionExecuteLogsList);
        // A fixed height of 25 pixels gives every row the same size.
        tableViewFlowActionExecutionLog.setFixedCellSize(25);

        // Only a mouse click refreshes the details; moving the selection with the keyboard alone
        // does not.
        tableViewFlowActionExecutionLog.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                // -1 stands for no earlier selection, so the first valid click always passes the
                // id check below.
                int oldFlowActionExecuteLogId = -1;
                if (selectedFlowActionExecuteLog != null) {
                    oldFlowActionExecuteLogId = selectedFlowActionExecuteLog.getFlowActionExecuteLogID();
                }
                selectedFlowActionExecuteLog = tableViewFlowActionExecutionLog.getSelectionModel().getSelectedItem();




                // Details are rebuilt only when something is selected and its id differs from the
                // previous one. Example: clicking the row with id 7 twice rebuilds once; clicking
                // id 7 and then id 9 rebuilds twice.
                if (selectedFlowActionExecuteLog != null && oldFlowActionExecuteLogId != selectedFlowActionExecuteLog.getFlowActionExecuteLogID()) {
                    updateFlowActionAnchorPane();
                    updateActionLogsTabPane();
                }

            }
        });
    }

    private void updateFlowActionAnchorPane() {
        // Shown here, because setCurrentDeploymentLog and closing hide it.
        anchorPaneActionExec.setVisible(true);
        lblStatus.setText(selectedFlowActionExecuteLog.getStatus());
        lblFlowActionName.setText(getFlowActionName(selectedFlowActionExecuteLog));
        String description = selectedFlowActionExecuteLog.getDescription();
        // A null description shows as empty text instead of throwing.
        lblFlowActionDescription.setText(description == null ? "" : description.trim());

    }

    /**
     * The log holds only the flow action's id, so the name is looked up in the deployment log's
     * workflow. An id with no matching flow action gives an empty name.
     */
    private String getFlowActionName(FlowActionExecuteLog log) {
        FlowAction flowAction = currentDeploymentLog.getWorkFlow().getFlowActionsMap().get(log.getFlowActionId());
        return flowAction == null ? "" : flowAction.getName();
    }

    private void updateActionLogsTabPane() {

        // The entries are copied, so the sort below changes only this list, not the order held by
        // the flow-action log.
        actionExecuteLogsList = FXCollections.observableArrayList(selectedFlowActionExecuteLog.getActionExecuteLogs());

        // Old tabs are removed so that tabs from the previous row do not remain.
        tabPaneActionExecutionLog.getTabs().clear();

        // Sorts by machine name ignoring letter case. Example: "beta" and "Alpha" become tabs in
        // the order Alpha, beta.
        Collections.sort(actionExecuteLogsList, new Comparator<ActionExecuteLog>() {
            @Override
            public int compare(ActionExecuteLog o1, ActionExecuteLog o2) {
                return o1.getMachineName().compareToIgnoreCase(o2.getMachineName());
            }
        });

        // One tab per action log, in sorted order; a row with no action logs leaves the tab pane
        // empty.
        actionExecuteLogsList.stream().forEach((actionExecuteLog) -> {
            Tab tab = new ActionExecuteLogImageTab(actionExecuteLog);
            tabPaneActionExecutionLog.getTabs().add(tab);
        });


    }

    @Override
    public void closing() {
        selectedFlowActionExecuteLog = null;
        anchorPaneActionExec.setVisible(false);
    }
}
