/*
 * Displays one cascaded deployment log in a JavaFX view: a graph of its flow workflows, a status
 * pie chart with a timing summary, a table of executed flow workflows with a details pane, and
 * tabs that hold per-workflow deployment logs. setCurrentCascadedDeploymentLog drives everything.
 * It parses the stored cascaded workflow JSON and attaches each flow workflow's execute log and,
 * where present, its parsed deployment workflow with action logs. It then rebuilds the canvas, the
 * summary and the table in that order. The FXML fields and the tool box must be set before that
 * call, and the click handlers share selection state, pane lookups and cached tabs through
 * controller fields.
 */
package com.dormelor.tempo.workstation.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog.STATUS;
import com.dormelor.tempo.engine.model.FlowWorkFlowProperty;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.cascadedDeploymentLogs.FlowWorkFlowLinkPolygon;
import com.dormelor.tempo.workstation.ui.controllers.cascadedDeploymentLogs.FlowWorkFlowPane;
import com.dormelor.tempo.workstation.ui.controllers.deploymentLogs.DeploymentLogsController;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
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
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Accordion;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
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
 * Implements Initializable, but initialize is empty, so the view stays empty until
 * setCurrentCascadedDeploymentLog is called.
 */
public class CascadedDeploymentLogsController implements Initializable {

	/**
	 * The public UI fields are filled by FXMLLoader injection, which matches each field name to an
	 * fx:id in the loaded view.
	 */
	public TitledPane titledPaneCascadedWorkflow;
	public ScrollPane scrollPaneCascadedWorkflow;

	public GridPane gridPaneSummary;
	public AnchorPane cascadedWorkflowCanvas;
	public TableView<FlowWorkFlow> tableViewFlowWorkflowExecutionLog;
	public AnchorPane anchorPaneActionExec;
	public TabPane tabPaneDeploymentLogs;

	/**
	 * Holds the log currently shown. The summary pane reads its status, times and execute logs
	 * directly rather than from the parsed copy.
	 */
	private CascadedDeploymentLog currentCascadedDeploymentLog;
	public Accordion accordionCascadedDeployment;
	public TitledPane titledPaneCascadedDeploymentDetails;
	public Label lblFlowActionName;
	public Label lblStatus;
	public TextArea lblFlowWorkflowDescription;
	public Label lblEnvironment;
	public Label lblVersion;
	public Label lblToolType;
	public TableView<WorkFlowParam> tableWorkflowParams;
	public TableColumn<WorkFlowParam, String> tableColumnParamName;
	public TableColumn<WorkFlowParam, String> tableColumnParamValue;

	/**
	 * Deserialized from the log's JSON and enriched with execute logs; the canvas, the table and
	 * the click handlers all work on this copy.
	 */
	private CascadedWorkFlow cascadedWorkFlow = null;

	private ToolBox toolBox;

	/**
	 * Canvas panes keyed by flow workflow id and rebuilt on every load; searchFlowWorkFlowPane
	 * reads it when wiring links.
	 */
	public Map<Integer, FlowWorkFlowPane> flowWorkFlowPanes = new HashMap<>();
	/**
	 * Maps the same ids to the enriched flow workflow objects, so link endpoints can be swapped
	 * for the instances the panes hold.
	 */
	private Map<Integer, FlowWorkFlow> flowWorkFlowMap = new HashMap<>();
	/**
	 * Deployment log tabs keyed by deployment log id. Unlike the other maps it is never cleared on
	 * reload, so a tab opened once is reused, even after the user closes it, for as long as this
	 * controller lives.
	 */
	private Map<Integer, Tab> deploymentLogTabMap=new HashMap<>();

	/**
	 * Exposed to collaborators through its getter and setter; this class itself only stores it.
	 */
	private FlowWorkFlowPane selectedFlowWorkFlowPane;
	/**
	 * The row picked in the execution table. It is reset to null on each reload, so the click
	 * handler treats the next pick as new.
	 */
	private FlowWorkFlow selectedFlowWorkFlow;
	/**
	 * Handed to each DeploymentLogsController that a double-click opens, so the listener
	 * registered here is also attached to those tabs.
	 */
	private PropertyChangeListener mainWindowPropertyChangeListener;

	/**
	 * Rebuilt on each load with only the flow workflows that have an execute log.
	 */
	private ObservableList<FlowWorkFlow> flowWorkflowObservableList;

	public ToolBox getToolBox() {
		return toolBox;
	}
	/**
	 * Must be set before setCurrentCascadedDeploymentLog, because every canvas pane is built with
	 * this tool box's automation tools.
	 */
	public void setToolBox(ToolBox toolBox) {
		this.toolBox = toolBox;
		
	}

	public FlowWorkFlowPane getSelectedFlowWorkFlowPane() {
		return selectedFlowWorkFlowPane;
	}
	public void setSelectedFlowWorkFlowPane(FlowWorkFlowPane selectedFlowWorkFlowPane) {
		this.selectedFlowWorkFlowPane = selectedFlowWorkFlowPane;

	}

	public CascadedDeploymentLog getCurrentCascadedDeploymentLog() {
		return currentCascadedDeploymentLog;
	}

	/**
	 * Entry point for showing a log. Execute logs must be mapped before the canvas and the table
	 * are built, because both read each flow workflow's execute log. The accordion then opens on
	 * the workflow graph.
	 */
	public void setCurrentCascadedDeploymentLog(CascadedDeploymentLog currentCascadedDeploymentLog) {
		this.currentCascadedDeploymentLog = currentCascadedDeploymentLog;
		// Only fields marked with @Expose are read from the stored JSON.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		cascadedWorkFlow = gson.fromJson(this.currentCascadedDeploymentLog.getCascadedWorkflowJson(),
				CascadedWorkFlow.class);

		cascadedWorkFlow = mapFlowWorkFlowExecuteLog(cascadedWorkFlow, this.currentCascadedDeploymentLog);
		updateCascadedWorkFlowCanvas();
		showCascadedDeploymentSummaryPane();
		updateFlowWorkflowLogInformation();
		accordionCascadedDeployment.setExpandedPane(titledPaneCascadedWorkflow);

	}

	/**
	 * Attaches to each flow workflow its execute log, matched by id. It also replaces the flow
	 * workflow's workflow with one parsed from the deployment log, then returns the same object it
	 * was given, mutated in place. A flow workflow with no log gets null, which the table and the
	 * canvas treat as not executed.
	 */
	public CascadedWorkFlow mapFlowWorkFlowExecuteLog(CascadedWorkFlow cascadedWorkFlow,
			CascadedDeploymentLog cascadedDeploymentLog) {

		// Unlike the outer parse in setCurrentCascadedDeploymentLog, this parser also sets a date
		// pattern for the nested deployment workflow JSON.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.create();
		Map<Integer, FlowWorkFlowExecuteLog> flowWorkFlowExecuteLogMap = new HashMap<Integer, FlowWorkFlowExecuteLog>();

		// Indexes the logs by flow workflow id. If two logs share an id, the one the set's
		// iteration yields last wins.
		cascadedDeploymentLog.getFlowWorkFlowExecuteLogs().stream()
				.forEach(log -> flowWorkFlowExecuteLogMap.put(log.getFlowWorkFlowId(), log));

		cascadedWorkFlow.getFlowWorkFlows().stream().forEach(flowWorkFlow -> {
			// A flow workflow with no matching log receives null here.
			flowWorkFlow
					.setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLogMap.get(flowWorkFlow.getFlowWorkFlowId().getId()));
			if (flowWorkFlow.getFlowWorkFlowExecuteLog() != null) {
				if (flowWorkFlow.getFlowWorkFlowExecuteLog().getDeploymentLog() != null) {
					// Only executed flow workflows with a deployment log get the parsed,
					// action-annotated workflow; the others keep the workflow from the cascaded
					// JSON.
					flowWorkFlow.setWorkFlow(mapFlowActionExecuteLog(
							gson.fromJson(flowWorkFlow.getFlowWorkFlowExecuteLog().getDeploymentLog().getWorkflowJson(),
									WorkFlow.class),
							flowWorkFlow.getFlowWorkFlowExecuteLog().getDeploymentLog()));
					// The component is copied from the deployment log's own WorkFlow object onto
					// the newly parsed one.
					flowWorkFlow.getWorkFlow().setComponent(flowWorkFlow.getFlowWorkFlowExecuteLog().getDeploymentLog().getWorkFlow()
							.getComponent());
				}
			}

		});

		return cascadedWorkFlow;
	}

	/**
	 * Does the same matching one level down: each flow action gets the action execute log with its
	 * id, or null, and the given workflow is returned mutated. For example, actions 4 and 9 with a
	 * log only for 4 leave action 9 with null.
	 */
	public WorkFlow mapFlowActionExecuteLog(WorkFlow workFlow, DeploymentLog deploymentLog) {

		Map<Integer, FlowActionExecuteLog> flowActionExecuteLogMap = new HashMap<>();
		deploymentLog.getFlowActionExecuteLogs().stream()
				.forEach(log -> flowActionExecuteLogMap.put(log.getFlowActionId(), log));

		workFlow.getFlowActions().stream().forEach(flowAction -> flowAction
				.setFlowActionExecuteLog(flowActionExecuteLogMap.get(flowAction.getFlowActionId().getId())));

		return workFlow;
	}

	/**
	 * Rebuilds the execution table from scratch on each load. The columns are cleared first so
	 * repeated loads don't stack duplicates, and the details pane is hidden until a row is picked.
	 */
	private void updateFlowWorkflowLogInformation() {
		flowWorkflowObservableList = FXCollections.observableArrayList();

		// Only flow workflows with an execute log are listed, which is why the status column below
		// can read the log without a null check.
		cascadedWorkFlow.getFlowWorkFlows().stream().forEach(flowWorkflow -> {
			if (flowWorkflow.getFlowWorkFlowExecuteLog() != null) {
				flowWorkflowObservableList.add(flowWorkflow);

			}
		});

		anchorPaneActionExec.setVisible(false);
		selectedFlowWorkFlow = null;
		tableViewFlowWorkflowExecutionLog.getColumns().clear();

		// Icon column whose value is the whole row object, so each cell can read the row's status.
		TableColumn<FlowWorkFlow, FlowWorkFlow> columnImage = new TableColumn<>();
		columnImage.setMinWidth(30);
		columnImage.setMaxWidth(30);
		columnImage.setCellFactory(new Callback<TableColumn<FlowWorkFlow, FlowWorkFlow>, TableCell<FlowWorkFlow, FlowWorkFlow>>() {
			public TableCell<FlowWorkFlow, FlowWorkFlow> call(TableColumn<FlowWorkFlow, FlowWorkFlow> param) {
				TableCell<FlowWorkFlow, FlowWorkFlow> cell = new TableCell<FlowWorkFlow, FlowWorkFlow>() {
					protected void updateItem(FlowWorkFlow item, boolean empty) {
						// Cells are reused while scrolling, so the graphic is cleared first; empty
						// rows are left with no icon.
						super.updateItem(item, empty);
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

							// A missing log or status yields an empty status, which matches no
							// branch below.
							String statusStr = item.getFlowWorkFlowExecuteLog() != null
									&& item.getFlowWorkFlowExecuteLog().getStatus() != null
									? item.getFlowWorkFlowExecuteLog().getStatus()
									: "";

							// Compares the status case-insensitively against the
							// FlowActionExecuteLog.STATUS names, and the first match wins. Several
							// statuses share an icon. SKIP, FORCE_SKIP and the three node SKIP
							// variants all use the yellow icon. The three node FORCE_SKIP variants
							// share one icon, and FORCE_STOP and its node variants share the red
							// stop icon.
							if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.SUCCESS.toString())) {
								statusImage = new ImageView(successfulImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FAIL.toString())) {
								statusImage = new ImageView(failedImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
								statusImage = new ImageView(executingImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.SKIP.toString())
									|| statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_SKIP.toString())) {
								statusImage = new ImageView(skippedImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
								statusImage = new ImageView(stopImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
								statusImage = new ImageView(pauseImgPath);
							} else if (statusStr
									.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
								statusImage = new ImageView(successfulImgPath);
							} else if (statusStr
									.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
								statusImage = new ImageView(failSuccessImgPath);
							} else if (statusStr.equalsIgnoreCase(
									FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
								statusImage = new ImageView(warningSuccessImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
								statusImage = new ImageView(successForceSkipImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
								statusImage = new ImageView(failForceSkipImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
								statusImage = new ImageView(warningForceSkipImgPath);
							}else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
								statusImage = new ImageView(skippedImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
								statusImage = new ImageView(skippedImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
								statusImage = new ImageView(skippedImgPath);
							}
							else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
								statusImage = new ImageView(SuccessForceStopImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
								statusImage = new ImageView(failForceStopImgPath);
							} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
								statusImage = new ImageView(warningForceStopImgPath);
							}

							// A fit width of 0 makes the ImageView use the image's own width,
							// which is 16 px for these icons. A status no branch covers gets no icon.
							if (statusImage != null) {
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
		// Passes the row itself through as the cell value.
		columnImage.setCellValueFactory(new Callback<CellDataFeatures<FlowWorkFlow, FlowWorkFlow>, ObservableValue<FlowWorkFlow>>() {
			public ObservableValue<FlowWorkFlow> call(CellDataFeatures<FlowWorkFlow, FlowWorkFlow> param) {
				return new SimpleObjectProperty<FlowWorkFlow>(param.getValue());
			}
		});
		columnImage.setEditable(false);

		TableColumn<FlowWorkFlow, String> columnName = new TableColumn<>("Flow Workflow Name");
		columnName.setPrefWidth(120);
		// Text field cells are used only for display, since each column is set to non-editable.
		columnName.setCellFactory(TextFieldTableCell.forTableColumn());
		columnName.setCellValueFactory(new Callback<CellDataFeatures<FlowWorkFlow, String>, ObservableValue<String>>() {
			public ObservableValue<String> call(CellDataFeatures<FlowWorkFlow, String> param) {
				return new SimpleStringProperty(param.getValue().getName());
			}
		});
		columnName.setEditable(false);

		TableColumn<FlowWorkFlow, String> columnStatus = new TableColumn<>("Status");
		columnStatus.setPrefWidth(70);
		columnStatus.setCellFactory(TextFieldTableCell.forTableColumn());
		columnStatus.setCellValueFactory(new Callback<CellDataFeatures<FlowWorkFlow, String>, ObservableValue<String>>() {
			public ObservableValue<String> call(CellDataFeatures<FlowWorkFlow, String> param) {
				return new SimpleStringProperty(param.getValue().getFlowWorkFlowExecuteLog().getStatus());
			}
		});
		columnStatus.setEditable(false);

		TableColumn<FlowWorkFlow, String> columnDescription = new TableColumn<>("Description");
		columnDescription.setPrefWidth(220);
		columnDescription.setCellFactory(TextFieldTableCell.forTableColumn());
		columnDescription.setCellValueFactory(new Callback<CellDataFeatures<FlowWorkFlow, String>, ObservableValue<String>>() {
			public ObservableValue<String> call(CellDataFeatures<FlowWorkFlow, String> param) {
				// Any exception while reading the description gives the cell a null value instead
				// of being thrown.
				try {
					return new SimpleStringProperty(param.getValue().getFlowWorkFlowExecuteLog().getDescription());
				} catch (Exception ex) {
					return null;
				}
			}
		});
		columnDescription.setEditable(false);

		tableViewFlowWorkflowExecutionLog.getColumns().addAll(columnImage, columnName, columnStatus, columnDescription);

		// Columns share the table width, and every row gets a fixed height of 25 pixels.
		tableViewFlowWorkflowExecutionLog.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		tableViewFlowWorkflowExecutionLog.setItems(flowWorkflowObservableList);
		tableViewFlowWorkflowExecutionLog.setFixedCellSize(25);

		// Refreshes the details pane only when the clicked row differs from the previous one,
		// compared by getFlowActionExecuteLogID of each row's execute log.
		tableViewFlowWorkflowExecutionLog.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(javafx.scene.input.MouseEvent event) {
				// -1 stands for no previous selection, so the first pick always refreshes unless
				// its own id is also -1.
				int oldFlowWorkflowExecuteLogId = -1;
				if (selectedFlowWorkFlow != null) {
					oldFlowWorkflowExecuteLogId = selectedFlowWorkFlow.getFlowWorkFlowExecuteLog()
							.getFlowActionExecuteLogID();
				}
				selectedFlowWorkFlow = tableViewFlowWorkflowExecutionLog.getSelectionModel()
						.getSelectedItem();
				// When nothing is selected, the details pane is left as it is.
				if (selectedFlowWorkFlow != null) {
					if (oldFlowWorkflowExecuteLogId != selectedFlowWorkFlow.getFlowWorkFlowExecuteLog()
							.getFlowActionExecuteLogID()) {
						updateFlowActionAnchorPane();
					}
				}
			}
		});
	}

	/**
	 * Fills the details pane from selectedFlowWorkFlow, which must be non-null and have an execute
	 * log, an environment, a version and a workflow.
	 */
	private void updateFlowActionAnchorPane() {

		anchorPaneActionExec.setVisible(true);

		lblStatus.setText(selectedFlowWorkFlow.getFlowWorkFlowExecuteLog().getStatus());
		lblFlowActionName.setText(selectedFlowWorkFlow.getName());
		lblFlowWorkflowDescription.setText(selectedFlowWorkFlow.getFlowWorkFlowExecuteLog().getDescription());
		lblEnvironment.setText(selectedFlowWorkFlow.getEnvironment().getName());
		lblVersion.setText(selectedFlowWorkFlow.getVersion().getVersion());
		lblToolType.setText(selectedFlowWorkFlow.getToolType());

		final ObservableList<WorkFlowParam> workflowParamsObservableList = FXCollections.observableArrayList();
		// Overrides taken from the flow workflow's properties and keyed by workflow param id; in
		// the table they take precedence over each param's default value.
		final Map<Integer, String> flowWorkflowParamValuesMap = new HashMap<>();
		Set<FlowWorkFlowProperty> flowWorkFlowPropertySet = selectedFlowWorkFlow.getFlowWorkFlowProperties();
		if (flowWorkFlowPropertySet != null && !flowWorkFlowPropertySet.isEmpty()) {
			for (FlowWorkFlowProperty flowWorkFlowProperty : flowWorkFlowPropertySet) {

				flowWorkflowParamValuesMap.put(flowWorkFlowProperty.getWorkFlowParam().getWorkFlowParamId(),
						flowWorkFlowProperty.getNewValue());
			}
		}
		for (WorkFlowParam workFlowParam : selectedFlowWorkFlow.getWorkFlow().getWorkFlowParams()) {

			workflowParamsObservableList.add(workFlowParam);

		}

		// Both cell value factories are replaced on each refresh, so they read the override map
		// built for the current selection.
		tableColumnParamName
				.setCellValueFactory(new Callback<CellDataFeatures<WorkFlowParam, String>, ObservableValue<String>>() {
					public ObservableValue<String> call(CellDataFeatures<WorkFlowParam, String> param) {

						return new SimpleStringProperty(param.getValue().getName());

					}
				});
		tableColumnParamValue
				.setCellValueFactory(new Callback<CellDataFeatures<WorkFlowParam, String>, ObservableValue<String>>() {
					public ObservableValue<String> call(CellDataFeatures<WorkFlowParam, String> param) {
						String paramValue = null;

						// containsKey is used rather than a null check, so a property whose new
						// value is null still overrides the default. Example: param 7 with default
						// dev and a property for 7 with new value prod shows prod, while a param
						// with no property shows its own value.
						if (flowWorkflowParamValuesMap.containsKey(param.getValue().getWorkFlowParamId())) {
							paramValue = flowWorkflowParamValuesMap.get(param.getValue().getWorkFlowParamId());
						} else {
							paramValue = param.getValue().getValue();
						}
						return new SimpleStringProperty(paramValue);

					}
				});

		tableWorkflowParams.setItems(workflowParamsObservableList);

		// The tooltips show the full name and status with an info icon, and auto-hide is turned
		// on.
		Tooltip tooltipFlowWorkflowName = new Tooltip(selectedFlowWorkFlow.getName());
		tooltipFlowWorkflowName.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
		tooltipFlowWorkflowName.setAutoHide(true);
		lblFlowActionName.setTooltip(tooltipFlowWorkflowName);

		Tooltip tipStatus = new Tooltip(selectedFlowWorkFlow.getFlowWorkFlowExecuteLog().getStatus());
		tipStatus.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
		tipStatus.setAutoHide(true);
		lblStatus.setTooltip(tipStatus);

	}

	/**
	 * Rebuilds the graph: one pane per flow workflow, then one link polygon per link that joins
	 * two panes. Panes and maps are cleared first, but the deployment log tab cache is not.
	 * Nothing is built when no workflow was parsed.
	 */
	private void updateCascadedWorkFlowCanvas() {
		flowWorkFlowMap.clear();
		cascadedWorkflowCanvas.getChildren().clear();
		flowWorkFlowPanes.clear();
		if (cascadedWorkFlow != null) {
			cascadedWorkFlow.getFlowWorkFlows().stream().forEach(flowWorkFlow -> {
				FlowWorkFlowPane flowWorkFlowPane = new FlowWorkFlowPane(flowWorkFlow, this,
						toolBox.getAutomationTools());
				// A double-click opens the flow workflow's deployment log in a tab. With no
				// execute log nothing happens. With a log but no deployment log, an information
				// dialog reports the status and says the flow workflow was not executed.
				flowWorkFlowPane.setOnMouseClicked(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						if (event.getClickCount() == 2) {
							Tab selectedTab=null;
							if (flowWorkFlow.getFlowWorkFlowExecuteLog() != null) {
								
								if(flowWorkFlow.getFlowWorkFlowExecuteLog().getDeploymentLog()!=null) {
									int deploymentLogId = flowWorkFlow.getFlowWorkFlowExecuteLog().getDeploymentLog()
											.getDeploymentLogID();
									
									// Reuses a cached tab for the same deployment log id, so its
									// view is loaded only once.
									if (deploymentLogTabMap.containsKey(deploymentLogId)) {
										selectedTab = deploymentLogTabMap.get(deploymentLogId);
									} else {
										selectedTab = new Tab(flowWorkFlow.getName());

										try {
											// The FXML path is resolved relative to this class's
											// package.
											FXMLLoader loader = new FXMLLoader(
													getClass().getResource("views/deployment-logs.fxml"));
											Parent deploymentLogPane = (Parent) loader.load();
											DeploymentLogsController deploymentLogsController = (DeploymentLogsController) loader
													.getController();
											deploymentLogsController.addPropertyChangeListener(getMainWindowPropertyChangeListener());
											deploymentLogsController
													.setCurrentDeploymentLog(flowWorkFlow.getFlowWorkFlowExecuteLog()
															.getDeploymentLog());
											selectedTab.setContent(deploymentLogPane);
											// The tab is cached only after a successful load. On
											// IOException the trace is printed and the tab,
											// already created, has no content and is not cached,
											// so the next double-click loads it again.
											deploymentLogTabMap.put(deploymentLogId, selectedTab);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									if(selectedTab!=null) {
										// Re-adds the tab if the user closed it, without
										// duplicating an open one, then brings it to the front.
										if(!tabPaneDeploymentLogs.getTabs().contains(selectedTab)) {
											tabPaneDeploymentLogs.getTabs().add(selectedTab);
										}

										
										tabPaneDeploymentLogs.getSelectionModel().select(selectedTab);
									}
								}else {
									MessageBox.showInformationDialog("Warning",
											"Execution "+flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus(),
											"Flow Workflow : "+flowWorkFlow.getName()+"  was not executed "
											);
								}

							}
							
						}
					}
				});
				// Both maps use the same id, so links can look up both the pane and the flow
				// workflow object.
				flowWorkFlowPanes.put(flowWorkFlow.getFlowWorkFlowId().getId(), flowWorkFlowPane);
				flowWorkFlowMap.put(flowWorkFlow.getFlowWorkFlowId().getId(), flowWorkFlow);
			});
			// Links are wired only after all panes exist. Gson builds separate objects for each
			// link's endpoints, so they are replaced by the enriched instances from
			// flowWorkFlowMap. Each endpoint id must belong to one of the listed flow workflows,
			// since otherwise the pane lookup returns null.
			cascadedWorkFlow.getLinkFlowWorkFlow().stream().forEach(linkFlowWorkFlow -> {
				linkFlowWorkFlow.setFromFlowWorkFlow(
						flowWorkFlowMap.get(linkFlowWorkFlow.getFromFlowWorkFlow().getFlowWorkFlowId().getId()));
				linkFlowWorkFlow
						.setToFlowWorkFlow(flowWorkFlowMap.get(linkFlowWorkFlow.getToFlowWorkFlow().getFlowWorkFlowId().getId()));
				FlowWorkFlowLinkPolygon flowWorkFlowLinkPolygon = new FlowWorkFlowLinkPolygon(linkFlowWorkFlow, this);
				FlowWorkFlowPane fromFlowWorkFlowPane = searchFlowWorkFlowPane(linkFlowWorkFlow.getFromFlowWorkFlow());
				FlowWorkFlowPane toFlowWorkFlowPane = searchFlowWorkFlowPane(linkFlowWorkFlow.getToFlowWorkFlow());
				flowWorkFlowLinkPolygon.setFromFlowWorkFlowPane(fromFlowWorkFlowPane);
				flowWorkFlowLinkPolygon.setToFlowWorkFlowPane(toFlowWorkFlowPane);
				// Each pane keeps its outgoing and incoming polygons, which ties the link to both
				// ends.
				fromFlowWorkFlowPane.outLinks.add(flowWorkFlowLinkPolygon);
				toFlowWorkFlowPane.inLinks.add(flowWorkFlowLinkPolygon);
			});
		}
	}

	/**
	 * Returns the pane for the flow workflow's id, or null when no pane has that id.
	 */
	private FlowWorkFlowPane searchFlowWorkFlowPane(FlowWorkFlow flowWorkFlow) {
		if (flowWorkFlowPanes.containsKey(flowWorkFlow.getFlowWorkFlowId().getId())) {
			return flowWorkFlowPanes.get(flowWorkFlow.getFlowWorkFlowId().getId());
		}
		return null;
	}

	public PropertyChangeListener getMainWindowPropertyChangeListener() {
		return mainWindowPropertyChangeListener;
	}
	public void setMainWindowPropertyChangeListener(PropertyChangeListener mainWindowPropertyChangeListener) {
		this.mainWindowPropertyChangeListener = mainWindowPropertyChangeListener;
	}
	/**
	 * Nothing is prepared here; the view is built when a log is set.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
	}

	/**
	 * Draws the status pie chart in grid cell (0,0) and the name and timing labels in (1,0),
	 * replacing whatever the grid held.
	 */
	private void showCascadedDeploymentSummaryPane() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy 'at' hh:mm:ss a");

		gridPaneSummary.getChildren().clear();

		// The counts are doubles because, while the deployment is running, they are turned into
		// fractions below.
		double successCount = 0, failCount = 0, skipCount = 0, executingCount = 0, forceStopCount = 0, pauseCount = 0,
				pendingCount = 0;

		Set<FlowWorkFlowExecuteLog> flowWorkFlowExecuteLogSet = currentCascadedDeploymentLog
				.getFlowWorkFlowExecuteLogs();
		// Every log must have a non-null status, and a log whose status is none of these six is
		// not counted.
		for (FlowWorkFlowExecuteLog flowWorkFlowExecuteLog : flowWorkFlowExecuteLogSet) {

			if (flowWorkFlowExecuteLog.getStatus().equalsIgnoreCase(STATUS.EXECUTING.toString())) {
				executingCount++;
			} else if (flowWorkFlowExecuteLog.getStatus().equalsIgnoreCase(STATUS.FAIL.toString())) {
				failCount++;
			} else if (flowWorkFlowExecuteLog.getStatus().equalsIgnoreCase(STATUS.SKIP.toString())) {
				skipCount++;
			} else if (flowWorkFlowExecuteLog.getStatus().equalsIgnoreCase(STATUS.SUCCESS.toString())) {
				successCount++;
			} else if (flowWorkFlowExecuteLog.getStatus().equalsIgnoreCase(STATUS.FORCE_STOP.toString())) {
				forceStopCount++;
			} else if (flowWorkFlowExecuteLog.getStatus().equalsIgnoreCase(STATUS.PAUSE.toString())) {
				pauseCount++;
			}
		}

		// While still running, counts become fractions of all flow workflows, including pending ones
		if (currentCascadedDeploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())
				|| currentCascadedDeploymentLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
			// The total comes from the log's own cascaded workflow, not the parsed copy. Example:
			// 10 flow workflows with 3 successful, 1 failed and 1 executing give 5 pending, and
			// slices of 0.3, 0.1, 0.1 and 0.5. Flow workflows whose logs carry an uncounted status
			// also fall into pending.
			int flowCount = currentCascadedDeploymentLog.getCascadedWorkFlow().getFlowWorkFlows().size();
			pendingCount = flowCount
					- (successCount + failCount + skipCount + executingCount + forceStopCount + pauseCount);
			// Zero counts stay zero, so they still drop out of the chart.
			successCount = successCount > 0 ? successCount / flowCount : successCount;
			failCount = failCount > 0 ? failCount / flowCount : failCount;
			skipCount = skipCount > 0 ? skipCount / flowCount : skipCount;
			executingCount = executingCount > 0 ? executingCount / flowCount : executingCount;
			forceStopCount = forceStopCount > 0 ? forceStopCount / flowCount : forceStopCount;
			pauseCount = pauseCount > 0 ? pauseCount / flowCount : pauseCount;
			pendingCount = pendingCount > 0 ? pendingCount / flowCount : pendingCount;
		}

		// Only positive categories become slices, in this fixed order. When the deployment has
		// finished, the raw counts are used, and pending stays 0, so no pending slice appears.
		ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList();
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
		if (pendingCount > 0) {
			pieChartData.add(new PieChart.Data("Pending", pendingCount));
		}
		if (pauseCount > 0) {
			pieChartData.add(new PieChart.Data("Pause", pauseCount));
		}

		PieChart chart = new PieChart(pieChartData);
		chart.setPrefHeight(280);
		chart.setMinHeight(280);
		chart.setPrefWidth(350);
		chart.setMinWidth(350);

		// Gives each slice node an inline colour; slices without a node are skipped.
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
			}
		}

		// Sets the font size of the first label with the chart-title style class.
		Set<Node> title = chart.lookupAll("Label.chart-title");
		title.iterator().next().setStyle("-fx-font-size: 15");

		// Legend swatches are coloured separately, with the same hex values as the slices. Any
		// colour change must be made in both loops to keep the legend matching the chart.
		Set<Node> items = chart.lookupAll("Label.chart-legend-item");
		for (Node item : items) {
			Label label = (Label) item;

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
			}
		}

		gridPaneSummary.add(chart, 0, 0);

		// The duration stays - unless both the start and the end time are known.
		Date startTime = currentCascadedDeploymentLog.getStartTime();
		Date endTime = currentCascadedDeploymentLog.getEndTime();
		String durationFullStr = "-";
		String durationHalfStr = "";

		if (startTime != null && endTime != null) {
			long duration = currentCascadedDeploymentLog.getEndTime().getTime()
					- currentCascadedDeploymentLog.getStartTime().getTime();
			long[] timeArr = getTimeDurationIntArr(duration);
			durationFullStr = getTimeDurationFullString(timeArr);
		}

		// Fixed widths keep the titles and values aligned in columns across the four rows.
		int titleLabelWidth = 120;
		int valueLabelWidth = 170;

		Label lblEndTimeTitle = new Label("End Time:");
		lblEndTimeTitle.setStyle("-fx-font-weight: bold");
		Label lblEndTime = new Label(endTime != null ? dateFormat.format(endTime) : "-");

		setLabelMaxSizes(lblEndTime, valueLabelWidth);
		setLabelMaxSizes(lblEndTimeTitle, titleLabelWidth);

		Label lblDurationTitle = new Label("Duration:");
		lblDurationTitle.setStyle("-fx-font-weight: bold");
		Label lblDuration = new Label(durationFullStr);

		setLabelMaxSizes(lblDuration, valueLabelWidth);
		setLabelMaxSizes(lblDurationTitle, titleLabelWidth);

		// A missing start time shows as blank, whereas a missing end time shows -.
		String startTimeStr = "";
		if (startTime != null) {
			startTimeStr = dateFormat.format(startTime);
		}

		Label lblStartTimeTitle = new Label("Start Time:");
		lblStartTimeTitle.setStyle("-fx-font-weight: bold");
		Label lblStartTime = new Label(startTimeStr);

		setLabelMaxSizes(lblStartTime, valueLabelWidth);
		setLabelMaxSizes(lblStartTimeTitle, titleLabelWidth);

		String strCascadedWorkflowName = currentCascadedDeploymentLog.getCascadedWorkFlow().getName();
		Label lblCascadedWorkflowNameTitle = new Label("Cascaded Workflow:");
		lblCascadedWorkflowNameTitle.setStyle("-fx-font-weight: bold");
		Label lblCascadedWorkflowName = new Label(strCascadedWorkflowName);

		setLabelMaxSizes(lblCascadedWorkflowName, valueLabelWidth);
		setLabelMaxSizes(lblCascadedWorkflowNameTitle, titleLabelWidth);

		HBox hBoxWorkflow = new HBox(5, lblCascadedWorkflowNameTitle, lblCascadedWorkflowName);

		HBox hBoxStartTime = new HBox(5, lblStartTimeTitle, lblStartTime);
		HBox hBoxDuration = new HBox(5, lblDurationTitle, lblDuration);
		HBox hBoxEndTime = new HBox(5, lblEndTimeTitle, lblEndTime);
		// The rows appear in the order name, start, end, duration, whatever order the labels were
		// built in.
		VBox vBox = new VBox(5, hBoxWorkflow, hBoxStartTime, hBoxEndTime, hBoxDuration);

		gridPaneSummary.add(vBox, 1, 0);

		// Moves the text block 30 pixels down from the top of its cell.
		GridPane.setMargin(vBox, new Insets(30, 0, 0, 0));
	}

	// Splits a duration in milliseconds into days, hours, minutes and seconds
	private long[] getTimeDurationIntArr(long duration) {
		// The slots hold days, hours, minutes and seconds; leftover milliseconds are dropped.
		long[] time = new long[4];
		long diffInSeconds = 0, diffInMinutes = 0, diffInHours = 0, diffInDays = 0;
		try {
			long millisecsInADay = 24 * 60 * 60 * 1000;
			long millisecsInAnHour = 60 * 60 * 1000;
			long millisecsInAMin = 60 * 1000;
			// Each step takes the whole units and subtracts them from the rest. Example:
			// 90,061,000 ms gives 1 day, leaving 3,661,000; then 1 hour, leaving 61,000; then 1
			// minute, leaving 1,000; then 1 second, so the result is {1, 1, 1, 1}.
			diffInDays = duration / millisecsInADay;
			duration = duration - (diffInDays * millisecsInADay);
			diffInHours = (duration / millisecsInAnHour);
			duration = duration - (diffInHours * millisecsInAnHour);
			diffInMinutes = (duration / millisecsInAMin);
			duration = duration - (diffInMinutes * millisecsInAMin);
			diffInSeconds = (duration / 1000);
		} catch (ArithmeticException e) {
		}
		time[0] = diffInDays;
		time[1] = diffInHours;
		time[2] = diffInMinutes;
		time[3] = diffInSeconds;
		return time;
	}

	/**
	 * Joins only the non-zero parts with commas, and each part keeps its trailing space. Example:
	 * {0, 2, 0, 5} gives "2 hour(s) , 5 second(s) ". A duration under one second gives an empty
	 * string, so the duration label is blank rather than -.
	 */
	private String getTimeDurationFullString(long[] timeArr) {
		String durationStr = "";
		long diffInDays = timeArr[0];
		long diffInHours = timeArr[1];
		long diffInMinutes = timeArr[2];
		long diffInSeconds = timeArr[3];
		durationStr += diffInDays != 0 ? diffInDays + " day(s) " : "";
		durationStr += diffInHours != 0 ? ((durationStr.equals("") ? "" : ", ") + diffInHours + " hour(s) ") : "";
		durationStr += diffInMinutes != 0 ? ((durationStr.equals("") ? "" : ", ") + diffInMinutes + " minute(s) ")
				: "";
		durationStr += diffInSeconds != 0 ? ((durationStr.equals("") ? "" : ", ") + diffInSeconds + " second(s) ")
				: "";

		return durationStr;
	}

	/**
	 * Pins the minimum, preferred and maximum width to one value, so the label neither grows nor
	 * shrinks with its container; long text wraps onto extra lines instead.
	 */
	private void setLabelMaxSizes(Label label, int size) {
		label.setMinWidth(size);
		label.setPrefWidth(size);
		label.setMaxWidth(size);
		label.setWrapText(true);
	}

}
