package com.dormelor.tempo.workstation.ui;

import com.google.common.collect.Sets;
import com.dormelor.tempo.communication.Packet;
import com.dormelor.tempo.communication.workstationAgent.WorkstationAgent;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.ExecuteResult;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.TriggerFlowAction;
import com.dormelor.tempo.engine.model.TriggerFlowActionExecuteLog;
import com.dormelor.tempo.engine.toolbox.model.Action;
import com.dormelor.tempo.engine.toolbox.model.Platform;
import com.dormelor.tempo.engine.toolbox.model.Script;
import com.dormelor.tempo.engine.toolbox.model.Tool;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.engine.toolbox.model.ToolGroup;
import com.dormelor.tempo.workstation.log.Log;
import com.dormelor.tempo.workstation.log.Logger;
import com.dormelor.tempo.workstation.log.TreeViewLogger;
import com.dormelor.tempo.workstation.ui.controllers.IController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor.FlowWorkFlowLinkPolygon;
import com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor.FlowWorkFlowPane;
import com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor.WorkFlowExecutionMonitorTabController;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.FlowActionPane;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.trigger.TriggerFlowActionPane;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import javafx.util.Pair;

/**
 * Serves as the listener for the logger and agent it creates in initialize, and as the owner
 * handed to every FlowWorkFlowPane and FlowWorkFlowLinkPolygon it builds, so those objects can
 * call back into it.
 */
public class CascadedWorkflowExecutionMonitorController
		implements Initializable, IController, PropertyChangeListener {
	// #region Properties

	public AnchorPane cascadedWorkflowCanvas;
	/**
	 * These controls are used by initialize and the handlers but never created here, so they must
	 * already be set when initialize runs. The canvas holds only what updateCascadedWorkFlowCanvas
	 * adds to it.
	 */
	public Label txtCascadedWorkflowName;
	public ScrollPane scrollPaneCascadedWorkflow;
	public Button btnExecuteCascadedWorkflow;
	public Button btnExecuteCascadedWorkflowFiles;
	public Button btnPauseCascadedWorkflow;
	public Button btnStopCascadedWorkflow;
	public Button btnBackToCascadedWorkflow;
	public TableView<Log> tableViewLog;
	public ProgressBar progressbarCascadedWorkflowExec;
	public Label lblFlowActionCount;
	public Label lblProgressPercent;
	public TabPane tabPaneWorkFlowMonitors;
	public Tab tabCascadedWorkFlow;
	/**
	 * Tabs keyed by flow workflow id, replaced as a whole by updateWorkFlowTabs. A tab can be in
	 * this map but not in tabPaneWorkFlowMonitors, because execute removes tabs from the pane and
	 * a double-click on a pane adds its tab back.
	 */
	public Map<Integer, Tab> workFlowTabMap;
	public GridPane container;

	private FlowWorkFlowPane selectedFlowWorkFlowPane;
	private CascadedWorkFlow cascadedWorkFlow;
	private FlowWorkFlowLinkPolygon selectedFlowWorkFlowLink;
	private ToolBox toolbox;
	private PropertyChangeSupport propertyChangeSupport;
	/**
	 * True while the pause button offers Pause. A click in that state sends PAUSE and sets it to
	 * false, and a click while false sends RESUME and sets it back. Execute and stop both reset it
	 * to true along with the pause icon and tooltip.
	 */
	private Boolean isPaused = true;
	/**
	 * Created in initialize with the logger. Every packet this controller sends goes through this
	 * one agent, and the agent's events come back to propertyChange.
	 */
	WorkstationAgent agent;
	private Logger logger;
	/**
	 * Replaced by every NEW_CASCADED_DEPLOYMENT event. FLOWWORKFLOW_STATUS handling and the
	 * closing CASCADED_WORKFLOW_STATUS dereference it, so that event must arrive before them.
	 */
	private CascadedDeploymentLog currentCascadedDeploymentLog;
	/**
	 * Tab controllers keyed by flow workflow id, with an entry added only when that tab's FXML
	 * loads. The flow action and trigger flow action lookups reach their panes through this map.
	 */
	private Map<Integer, WorkFlowExecutionMonitorTabController> workFlowExecutionMonitorTabControllerMap = new HashMap<>();
	/**
	 * Deployment logs keyed by flow workflow id, filled by NEW_DEPLOYMENTLOG events and read by
	 * the flow action, trigger flow action and workflow status handlers.
	 */
	private Map<Integer, DeploymentLog> deploymentLogMap;
	/**
	 * Root returned by all three tree builders. Each builder clears its children first, so a tree
	 * returned by an earlier call changes when any builder runs again. Its Label value is drawn by
	 * the cell factory's Label branch.
	 */
	private TreeItem<Object> flowActionRoot = new TreeItem<>(new Label("Flow Actions"));
	/**
	 * Built in initialize by setFlowWorkflowCellFactory and passed to the execution summary dialog
	 * so that it can draw the mixed flow action, machine group, machine and message items.
	 */
	private Callback<TreeView<Object>, TreeCell<Object>> flowActionCellFactory;
	private TreeItem<Object> triggerFlowActionRoot = new TreeItem<>(new Label("Trigger Flow Actions"));
	private Callback<TreeView<Object>, TreeCell<Object>> triggerFlowActionCellFactory;
	/**
	 * Holds rows of action id, machine name or message, platform or empty text, and a "True" or
	 * "False" flag. The tree builders and script checks add to it and never clear it, so rows pile
	 * up across calls. Arrays compare by identity, so rows with equal contents stay as separate
	 * entries.
	 */
	Set<String[]> toolInfoListWorkflow = new HashSet<>();
	Set<String[]> toolInfoListTriggerFlow = new HashSet<>();
	/**
	 * Must run before setCascadedWorkFlow, because building the canvas reads the automation tools
	 * from this toolbox.
	 */
	public void setToolbox(ToolBox toolbox) {
		this.toolbox = toolbox;
	}

	/**
	 * Panes keyed by flow workflow id. updateCascadedWorkFlowCanvas clears and refills it, and the
	 * status handlers look panes up here by the id a server message carries.
	 */
	public Map<Integer, FlowWorkFlowPane> flowWorkFlowPanes = new HashMap<Integer, FlowWorkFlowPane>();
	/**
	 * Holds the same keys as flowWorkFlowPanes. It is used to replace each link's endpoint objects
	 * with the cascade's own FlowWorkFlow instances.
	 */
	private Map<Integer, FlowWorkFlow> flowWorkFlowMap = new HashMap<Integer, FlowWorkFlow>();

	// #endregion

	// #region Getters And Setters

	public CascadedWorkFlow getCascadedWorkFlow() {
		return this.cascadedWorkFlow;
	}

	/**
	 * Rebuilds the name label, the canvas and the tabs for the new cascade, then sets button
	 * visibility from its permission. Because the rebuild clears all pane and tab maps, events for
	 * the previous cascade no longer find their panes.
	 */
	public void setCascadedWorkFlow(CascadedWorkFlow cascadedWorkFlow) {
		this.cascadedWorkFlow = cascadedWorkFlow;
		updateCascadedWorkFlowInformation();
		authorizeUser();
	}

	/**
	 * Each button is shown only when UserPrivilegeMap grants the named privilege for the cascade's
	 * permission value. Visibility is set only here, so a hidden button stays hidden until the
	 * next setCascadedWorkFlow.
	 */
	private void authorizeUser() {
		btnExecuteCascadedWorkflow.setVisible(UserPrivilegeMap.getMapValue("Execute Cascaded Workflow From Monitor", this.cascadedWorkFlow.getPermission()));
		btnBackToCascadedWorkflow.setVisible(UserPrivilegeMap.getMapValue("Go Back To Cascaded Workflow Designer", this.cascadedWorkFlow.getPermission()));
		btnStopCascadedWorkflow.setVisible(UserPrivilegeMap.getMapValue("Stop Cascaded Workflow Execution",this.cascadedWorkFlow.getPermission()));
		btnPauseCascadedWorkflow.setVisible(UserPrivilegeMap.getMapValue("Pause Cascaded Workflow Execution",this.cascadedWorkFlow.getPermission()));
		btnExecuteCascadedWorkflowFiles.setVisible(UserPrivilegeMap.getMapValue("Download Action File",this.cascadedWorkFlow.getPermission()));

	}

	public FlowWorkFlowLinkPolygon getSelectedFlowWorkFlowLink() {
		return this.selectedFlowWorkFlowLink;
	}

	public void setSelectedFlowWorkFlowLink(FlowWorkFlowLinkPolygon selectedFlowWorkFlowLink) {
		this.selectedFlowWorkFlowLink = selectedFlowWorkFlowLink;
	}

	/**
	 * propertyChangeSupport is created in initialize, so listeners can only be added after
	 * initialize has run.
	 */
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		this.propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
	}

	public FlowWorkFlowPane getSelectedFlowWorkFlowPane() {
		return selectedFlowWorkFlowPane;
	}

	public void setSelectedFlowWorkFlowPane(FlowWorkFlowPane selectedFlowWorkFlowPane) {
		this.selectedFlowWorkFlowPane = selectedFlowWorkFlowPane;
	}

	// #endregion

	// #region Methods

	public void btnBackToWorkflow_Click(ActionEvent event) {
		// The old value is null, so PropertyChangeSupport delivers the event whenever the cascade
		// is non-null. It suppresses an event only when the old and new values are equal and
		// non-null.
		propertyChangeSupport.firePropertyChange(
				"mainLeftPanelController.selectedCascadedWorkFlow", null,
				this.cascadedWorkFlow);
	}

	/**
	 * Builds a tree of flow action, then machine group, then machine under the shared root,
	 * together with log rows for every gap found. A group appears under an action only if it is
	 * both in machineGroups and among the groups the action's tool is deployed to. The result
	 * pairs the shared tool-info set and root with this call's own set of log rows.
	 */
	public Pair<Pair<Set<String[]>, TreeItem>, Set<Object[]>> getWorkflowExecutionMachinesTreeView(FlowWorkFlow flowWorkFlow,
			Set<MachineGroup> machineGroups, String automationTool, ToolBox toolbox) {
		Label count = new Label("0");
		Set<Object[]> logInfoWorkflow = new HashSet<>();
		// Sorts by name without regard to case, so "alpha", "Beta" and "gamma" keep that order
		// even though a plain compare would put "Beta" first.
		Comparator<? super FlowAction> compareByFlowActionName = (o1, o2) -> o1.getName()
				.compareToIgnoreCase(o2.getName());
		this.flowActionRoot.getChildren().clear();
		this.flowActionRoot.setExpanded(true);
		ObservableList<FlowAction> flowActionObservableList = FXCollections.observableArrayList();
		// Drops every action whose tool mapping id has the general tool group as its first
		// dot-separated segment. A mapping id with no dot is compared whole.
		flowWorkFlow.getWorkFlow().getFlowActions().stream().forEach(flowAction1 -> {
			if (!flowAction1.getAction().getTool().getToolMappingId().split("\\.")[0]
					.equals("TempoGeneral")) {
				flowActionObservableList.add(flowAction1);
			}
		});
		FXCollections.sort(flowActionObservableList, compareByFlowActionName);
		for (FlowAction flowAction : flowActionObservableList) {
			// Guava's Sets.intersection returns a view that iterates in machineGroups order, so
			// groups appear under an action in the order the caller's set yields them.
			Set<MachineGroup> flowActionDeployedIn = flowAction.getAction().getTool().getMachineGroups();
			Set<MachineGroup> intersection = Sets.intersection(machineGroups,
					flowActionDeployedIn);
			TreeItem<Object> flowActionTreeItem = new TreeItem<>(flowAction, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
			flowActionTreeItem.setExpanded(true);
			flowActionRoot.getChildren().add(flowActionTreeItem);
			// if machine groups have been assigned
			if (!intersection.isEmpty()) {

				intersection.stream().forEach(machineGroup -> {
					TreeItem<Object> machineGroupTreeItem = new TreeItem<>(machineGroup,
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
					flowActionTreeItem.getChildren().add(machineGroupTreeItem);
					// if machines are available inside the machine group
					if (!machineGroup.getMachines().isEmpty()) {
						machineGroup.getMachines().stream().forEach(machine -> {
							TreeItem<Object> machineTreeItem = new TreeItem<>(machine,
									new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));
							machineGroupTreeItem.getChildren().add(machineTreeItem);

							// When the flow workflow has no tool type, every machine gets a "No
							// execution tool was specified" row and the script lookup is skipped.
							// Otherwise the passed automationTool, not the tool type, is what
							// checkWorkflowMachineToolScripts matches against.
							if (flowWorkFlow.getToolType() != null) {
								if (!checkWorkflowMachineToolScripts(flowAction, machine, automationTool, toolbox)
										.getValue()) {
									// Every log row is laid out as workflow name, action name,
									// message and a Boolean. The Boolean is true when the
									// workflow's skipped text equals "False" in any letter case,
									// and false for any other text.
									Object[] logInfoArray2 = { flowWorkFlow.getWorkFlow().getName(),
											flowAction.getName(), "No Scripts Available",
											flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false };
									logInfoWorkflow.add(logInfoArray2);
									count.setText("1");
								}
							} else {
								Object[] logInfoArray2 = { flowWorkFlow.getWorkFlow().getName(), flowAction.getName(),
										"No execution tool was specified",
										flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false };
								logInfoWorkflow.add(logInfoArray2);
								count.setText("1");
							}

						});
					} else {
						// An empty group gets a failed placeholder leaf, a "No Machines available"
						// tool-info row flagged "False", and a log row that names the group.
						count.setText("1");
						TreeItem<Object> machineTreeItem = new TreeItem<>("No Machines available",
								new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
						machineGroupTreeItem.getChildren().add(machineTreeItem);
						machineGroupTreeItem.setExpanded(true);
						String[] strings = { flowAction.getAction().getName(), "No Machines available", "", "False" };
						this.toolInfoListWorkflow.add(strings);

						Object[] logInfoArray1 = { flowWorkFlow.getWorkFlow().getName(), flowAction.getName(),
								"No Machines present in the machine group :" + machineGroup.getName() ,flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false};
						logInfoWorkflow.add(logInfoArray1);

					}
				});

			}
			// if machine groups haven't been assigned
			else {
				// This branch covers both an action with no deployed groups and an action whose
				// groups don't overlap machineGroups. In either case it gets one placeholder child
				// and one log row.
				count.setText("1");
				Object[] logInfoArray = { flowWorkFlow.getWorkFlow().getName(), flowAction.getName(),
						"No Machine groups allocated",flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false };
				logInfoWorkflow.add(logInfoArray);
				TreeItem<Object> machineGroupTreeItem = new TreeItem<>("No Machine Groups available",
						new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
				flowActionTreeItem.getChildren().add(machineGroupTreeItem);
				flowActionTreeItem.setExpanded(true);
			}

		}

		// The first two parts are shared fields rather than copies, so later builder or check
		// calls change what this result holds.
		return new Pair<>(new Pair<>(this.toolInfoListWorkflow, this.flowActionRoot), logInfoWorkflow);
	}

	/**
	 * Follows the same steps as getWorkflowExecutionMachinesTreeView but for trigger flow actions.
	 * There is no tool type check, so every machine goes through
	 * checkTriggerWorkflowMachineToolScripts. It builds into the same flowActionRoot and tool-info
	 * set as the flow action tree, so calling either builder clears what the other built.
	 */
	public Pair<Pair<Set<String[]>, TreeItem>, Set<Object[]>> getTriggerWorkflowExecutionMachineTreeView(
			FlowWorkFlow flowWorkFlow, Set<MachineGroup> machineGroups, String automationTool, ToolBox toolbox) {

		Label count = new Label("0");
		Set<Object[]> logInfoWorkflow = new HashSet<>();
		Comparator<? super TriggerFlowAction> compareByTriggerFlowActionName = (o1, o2) -> o1.getName()
				.compareToIgnoreCase(o2.getName());
		this.flowActionRoot.getChildren().clear();
		this.flowActionRoot.setExpanded(true);
		ObservableList<TriggerFlowAction> triggeredFlowActionObservableList = FXCollections.observableArrayList();

		flowWorkFlow.getWorkFlow().getTriggerFlowActions().stream().forEach(flowAction1 -> {
			if (!flowAction1.getAction().getTool().getToolMappingId().split("\\.")[0]
					.equals("TempoGeneral")) {
				triggeredFlowActionObservableList.add(flowAction1);
			}
		});
		FXCollections.sort(triggeredFlowActionObservableList, compareByTriggerFlowActionName);
		for (TriggerFlowAction triggerFlowAction : triggeredFlowActionObservableList) {
			Set<MachineGroup> flowActionDeployedIn = triggerFlowAction.getAction().getTool().getMachineGroups();
			Set<MachineGroup> intersection = Sets.intersection(machineGroups,
					flowActionDeployedIn);
			TreeItem<Object> flowActionTreeItem = new TreeItem<>(triggerFlowAction,
					new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
			flowActionTreeItem.setExpanded(true);
			flowActionRoot.getChildren().add(flowActionTreeItem);
			// if machine groups have been assigned
			if (!intersection.isEmpty()) {

				intersection.stream().forEach(machineGroup -> {
					TreeItem<Object> machineGroupTreeItem = new TreeItem<>(machineGroup,
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
					flowActionTreeItem.getChildren().add(machineGroupTreeItem);
					// if machines are available inside the machine group
					if (!machineGroup.getMachines().isEmpty()) {
						machineGroup.getMachines().stream().forEach(machine -> {
							TreeItem<Object> machineTreeItem = new TreeItem<>(machine,
									new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));
							machineGroupTreeItem.getChildren().add(machineTreeItem);

							// A failed script check adds a log row but no extra tree node. The
							// machine leaf added just above is shown either way.
							if (!checkTriggerWorkflowMachineToolScripts(triggerFlowAction, machine, automationTool, toolbox)
									.getValue()) {
								count.setText("1");
								Object[] logInfoArray2 = { flowWorkFlow.getWorkFlow().getName(),
										triggerFlowAction.getName(), "No Scripts available",
										flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false };
								logInfoWorkflow.add(logInfoArray2);

							}

						});
					} else {
						count.setText("1");
						TreeItem<Object> machineTreeItem = new TreeItem<>("No Machines available",
								new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
						machineGroupTreeItem.getChildren().add(machineTreeItem);
						machineGroupTreeItem.setExpanded(true);
						String[] strings = { triggerFlowAction.getAction().getName(), "No Machines available", "",
								"False" };
						this.toolInfoListWorkflow.add(strings);

						Object[] logInfoArray1 = { flowWorkFlow.getWorkFlow().getName(), triggerFlowAction.getName(),
								"No Machines present in the machine group :" + machineGroup.getName(),
								flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false };
						logInfoWorkflow.add(logInfoArray1);

					}
				});

			}
			// if machine groups haven't been assigned
			else {
				count.setText("1");

				TreeItem<Object> machineGroupTreeItem = new TreeItem<>("No Machine Groups available",
						new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
				flowActionTreeItem.getChildren().add(machineGroupTreeItem);
				flowActionTreeItem.setExpanded(true);
				// Unlike getTriggerWorkflowExecutionMachinesTreeView, this log row adds no
				// "(Triggered Flow)" suffix to the workflow name.
				Object[] logInfoArray = { flowWorkFlow.getWorkFlow().getName(), triggerFlowAction.getName(),
						"No machines have been allocated"
						,flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false};
				logInfoWorkflow.add(logInfoArray);

			}

		}

		return new Pair<>(new Pair<>(this.toolInfoListWorkflow, this.flowActionRoot), logInfoWorkflow);

	}

	/**
	 * Builds the same trigger tree as getTriggerWorkflowExecutionMachineTreeView, but appends
	 * "(Triggered Flow)" to the workflow name in every log row and adds one row when the workflow
	 * has no trigger flow actions at all.
	 */
	public Pair<Pair<Set<String[]>, TreeItem>, Set<Object[]>> getTriggerWorkflowExecutionMachinesTreeView(
			FlowWorkFlow flowWorkFlow, Set<MachineGroup> machineGroups, String automationTool, ToolBox toolbox) {
		Set<Object[]> logInfoWorkflow = new HashSet<>();
		Label count = new Label("0");
		Comparator<? super TriggerFlowAction> compareByFlowActionName = (o1, o2) -> o1.getName()
				.compareToIgnoreCase(o2.getName());
		this.flowActionRoot.getChildren().clear();
		this.flowActionRoot.setExpanded(true);
		ObservableList<TriggerFlowAction> TriggerFlowActionObservableList = FXCollections.observableArrayList();
		flowWorkFlow.getWorkFlow().getTriggerFlowActions().stream().forEach(flowAction1 -> {
			if (!flowAction1.getAction().getTool().getToolMappingId().split("\\.")[0]
					.equals("TempoGeneral")) {
				TriggerFlowActionObservableList.add(flowAction1);
			}
		});
		// The count is taken before filtering. A workflow whose trigger actions all belong to the
		// general group therefore gets no "hasn't been designed" row, even though its tree stays
		// empty.
		if (flowWorkFlow.getWorkFlow().getTriggerFlowActions().size() <= 0) {
			Object[] logInfoArray = { flowWorkFlow.getWorkFlow().getName() + "(Triggered Flow)", "",
					"Trigger Workflow hasn't been designed" ,flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false};
			logInfoWorkflow.add(logInfoArray);
		}
		FXCollections.sort(TriggerFlowActionObservableList, compareByFlowActionName);
		// Loops over the filtered and sorted list, so excluded general-group actions get neither
		// tree nodes nor log rows.
		for (TriggerFlowAction triggerFlowAction : TriggerFlowActionObservableList) {
			Set<MachineGroup> flowActionDeployedIn = triggerFlowAction.getAction().getTool().getMachineGroups();
			Set<MachineGroup> intersection = Sets.intersection(machineGroups,
					flowActionDeployedIn);

			TreeItem<Object> flowActionTreeItem = new TreeItem<>(triggerFlowAction,
					new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
			flowActionTreeItem.setExpanded(true);
			flowActionRoot.getChildren().add(flowActionTreeItem);
			// if machine groups have been assigned
			if (!intersection.isEmpty()) {

				intersection.stream().forEach(machineGroup -> {
					TreeItem<Object> machineGroupTreeItem = new TreeItem<>(machineGroup,
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
					flowActionTreeItem.getChildren().add(machineGroupTreeItem);
					// if machines are available inside the machine group
					if (!machineGroup.getMachines().isEmpty()) {
						machineGroup.getMachines().stream().forEach(machine -> {
							TreeItem<Object> machineTreeItem = new TreeItem<>(machine,
									new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));
							machineGroupTreeItem.getChildren().add(machineTreeItem);

							if (!checkTriggerWorkflowMachineToolScripts(triggerFlowAction, machine, automationTool, toolbox)
									.getValue()) {
								count.setText("1");
								Object[] logInfoArray2 = { flowWorkFlow.getWorkFlow().getName() + "(Triggered Flow)",
										triggerFlowAction.getName(), "No Scripts available",
										flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false };
								logInfoWorkflow.add(logInfoArray2);

							}

						});
					} else {
						count.setText("1");
						TreeItem<Object> machineTreeItem = new TreeItem<>("No Machines available",
								new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
						machineGroupTreeItem.getChildren().add(machineTreeItem);
						machineGroupTreeItem.setExpanded(true);
						String[] strings = { triggerFlowAction.getAction().getName(), "No Machines available", "",
								"False" };
						this.toolInfoListWorkflow.add(strings);

						Object[] logInfoArray1 = { flowWorkFlow.getWorkFlow().getName() + "(Triggered Flow)",
								triggerFlowAction.getName(),
								"No Machines present in the machine group :" + machineGroup.getName() ,flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false};
						logInfoWorkflow.add(logInfoArray1);

					}
				});

			}
			// if machine groups haven't been assigned
			else {
				count.setText("1");
				TreeItem<Object> machineGroupTreeItem = new TreeItem<>("No Machine Groups available",
						new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
				flowActionTreeItem.getChildren().add(machineGroupTreeItem);
				flowActionTreeItem.setExpanded(true);
				// This branch's message reads "No Machines present", unlike the wording the other
				// two builders use for the same case.
				Object[] logInfoArray = { flowWorkFlow.getWorkFlow().getName() + "(Triggered Flow)",
						triggerFlowAction.getName(), "No Machines present" ,flowWorkFlow.getSkipped().equalsIgnoreCase("False") ? true : false};
				logInfoWorkflow.add(logInfoArray);
			}

		}

		return new Pair<>(new Pair<>(this.toolInfoListWorkflow, this.flowActionRoot), logInfoWorkflow);
	}

	/**
	 * Returns true when the toolbox has at least one script tag for this action, automation tool
	 * and machine platform, and records a tool-info row with "True" or "False" on that path. The
	 * lookup walks tool group, then tool, then action matched by the flow action's action name,
	 * then script matched by automationTool, then platform matched by the machine's platform, all
	 * compared without regard to case.
	 */
	public Pair<Set<String[]>, Boolean> checkWorkflowMachineToolScripts(FlowAction flowAction, Machine machine,
			String automationTool, ToolBox toolbox) {
		// For a mapping id such as "Group.Tool.Extra" this takes "Group" as the group and "Tool"
		// as the tool and ignores the rest. A mapping id with no dot makes the second split index
		// throw before any other check runs.
		String toolGroupName = flowAction.getAction().getTool().getToolMappingId().split("\\.")[0];
		String toolName = flowAction.getAction().getTool().getToolMappingId().split("\\.")[1];

		// The workflow-status mapping returns true without a toolbox lookup and without adding a
		// tool-info row.
		if (flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
			return new Pair<Set<String[]>, Boolean>(this.toolInfoListWorkflow, true);
		}
		// Each step ends in Optional.get, so a missing group, tool, action, script or platform
		// throws NoSuchElementException instead of returning false.
		ToolGroup toolBoxToolGroup = toolbox.getToolGroups().stream()
				.filter(toolGroup -> toolGroup.getToolGroupId().equalsIgnoreCase(toolGroupName)).findFirst().get();
		Tool toolBoxTool = toolBoxToolGroup.getTools().stream()
				.filter(tool -> tool.getToolId().equalsIgnoreCase(toolName)).findFirst().get();
		Action toolBoxAction = toolBoxTool.getToolActions().stream()
				.filter(action1 -> action1.getActionId().equalsIgnoreCase(flowAction.getAction().getName())).findFirst()
				.get();
		Script toolBoxScript = toolBoxAction.getActionScripts().stream()
				.filter(script -> script.getScriptId().equalsIgnoreCase(automationTool)).findFirst().get();
		Platform machinePlatform = toolBoxScript.getPlatformList().stream()
				.filter(platform -> platform.getPlatFormId().equalsIgnoreCase(machine.getPlatform())).findFirst().get();
		// Only an empty tag list for the matched platform gives false. A machine whose platform
		// isn't listed at all throws at the step above.
		if (!machinePlatform.getScriptTags().isEmpty()) {
			String[] strings = { toolBoxAction.getActionId(), machine.getName(), machine.getPlatform(), "True" };
			this.toolInfoListWorkflow.add(strings);
			return new Pair<Set<String[]>, Boolean>(this.toolInfoListWorkflow, true);

		} else {
			String[] strings = { toolBoxAction.getActionId(), machine.getName(), machine.getPlatform(), "False" };
			this.toolInfoListWorkflow.add(strings);
			return new Pair<Set<String[]>, Boolean>(this.toolInfoListWorkflow, false);

		}

	}

	/**
	 * Does the same work as checkWorkflowMachineToolScripts for a TriggerFlowAction, including the
	 * same exceptions and the same rows added to toolInfoListWorkflow.
	 */
	public Pair<Set<String[]>, Boolean> checkTriggerWorkflowMachineToolScripts(TriggerFlowAction flowAction,
			Machine machine, String automationTool, ToolBox toolbox) {
		String toolGroupName = flowAction.getAction().getTool().getToolMappingId().split("\\.")[0];
		String toolName = flowAction.getAction().getTool().getToolMappingId().split("\\.")[1];
		if (flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
			return new Pair<Set<String[]>, Boolean>(this.toolInfoListWorkflow, true);
		}
		ToolGroup toolBoxToolGroup = toolbox.getToolGroups().stream()
				.filter(toolGroup -> toolGroup.getToolGroupId().equalsIgnoreCase(toolGroupName)).findFirst().get();
		Tool toolBoxTool = toolBoxToolGroup.getTools().stream()
				.filter(tool -> tool.getToolId().equalsIgnoreCase(toolName)).findFirst().get();
		Action toolBoxAction = toolBoxTool.getToolActions().stream()
				.filter(action1 -> action1.getActionId().equalsIgnoreCase(flowAction.getAction().getName())).findFirst()
				.get();

		Script toolBoxScript = toolBoxAction.getActionScripts().stream()
				.filter(script -> script.getScriptId().equalsIgnoreCase(automationTool)).findFirst().get();
		Platform machinePlatform = toolBoxScript.getPlatformList().stream()
				.filter(platform -> platform.getPlatFormId().equalsIgnoreCase(machine.getPlatform())).findFirst().get();
		if (!machinePlatform.getScriptTags().isEmpty()) {
			String[] strings = { toolBoxAction.getActionId(), machine.getName(), machine.getPlatform(), "True" };
			this.toolInfoListWorkflow.add(strings);
			return new Pair<Set<String[]>, Boolean>(this.toolInfoListWorkflow, true);

		} else {
			String[] strings = { toolBoxAction.getActionId(), machine.getName(), machine.getPlatform(), "False" };
			this.toolInfoListWorkflow.add(strings);
			return new Pair<Set<String[]>, Boolean>(this.toolInfoListWorkflow, false);

		}

	}

	/**
	 * Connects, clears every earlier run state, shows the execution summary and, only if the user
	 * picks Execute, sends the execute packet. When the connection fails, nothing is reset and no
	 * dialog is shown.
	 */
	public void btnExecuteWorkflow_Click(ActionEvent event) {
		if (connect()) {
			this.btnPauseCascadedWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png"));
			setNewToolTip(btnPauseCascadedWorkflow, "Pause");
			this.isPaused = true;
			// Reset execution state of every flow workflow and its flow actions
			for (FlowWorkFlow flowWorkFlow : this.cascadedWorkFlow.getFlowWorkFlows()) {
				for (FlowAction flowAction : flowWorkFlow.getWorkFlow().getFlowActions()) {
					FlowActionPane flowActionPane = searchFlowActionPane(flowAction.getFlowActionId().getId(),
							flowWorkFlow.getFlowWorkFlowId().getId());
					flowActionPane.getFlowAction().setFlowActionExecuteLog(null);
					flowActionPane.updateIcon();
				}
				// Removes each workflow's tab from the pane but keeps it in workFlowTabMap, so a
				// double-click on the workflow's pane can show it again.
				this.tabPaneWorkFlowMonitors.getTabs().remove(workFlowTabMap.get(flowWorkFlow.getFlowWorkFlowId().getId()));
				flowWorkFlow.setFlowWorkFlowExecuteLog(null);
			}
			// Runs after every flow workflow's execute log has been set to null, so each pane's
			// icon is redrawn from the cleared state.
			for (Map.Entry<Integer, FlowWorkFlowPane> entry : flowWorkFlowPanes.entrySet()) {
				entry.getValue().updateIcon();
			}
			Optional<ButtonType> result = MessageBox.triggeredShowFlowWorkflowExecutionSummaryTreeView("Cascaded Workflow Execution Summary", cascadedWorkFlow.getFlowWorkFlows(), this.flowActionCellFactory, toolbox);
			// The choice is made by the chosen button's text, and any other button, such as a
			// cancel, leads to disconnect.
			if (result.get().getText().equals("Execute")) {
				disableExecuteButton();
				this.progressbarCascadedWorkflowExec.setStyle("-fx-accent: green;");
				this.progressbarCascadedWorkflowExec.setProgress(0);

				try {
					// Sends the project id and the cascaded workflow id as strings, in that order.
					agent.sendPacket(new Packet(Packet.COMMAND.EXECUTE_CASCADED_WORKFLOW, agent.agentName,
							new String[] { String.valueOf(this.cascadedWorkFlow.getProject().getProjectId()),
									String.valueOf(this.cascadedWorkFlow.getCascadedWorkFlowId()) },
							"Server"));
					// Fired only after the send succeeds, so a failed send doesn't register this
					// monitor. The matching remove event comes from stop or from the final
					// cascaded status.
					propertyChangeSupport.firePropertyChange(
							"cascadedWorkflowExecutionMonitorController.addCascadedWorkflowExecutionMonitor",
							null, this);
					logger.logNow(new Log(Log.Status.INFO, "EXECUTE_CASCADED_WORKFLOW",
							"Execute Request Sent - Project:" + this.cascadedWorkFlow.getProject().getName()
									+ "\t Cascaded WorkFlow:" + this.cascadedWorkFlow.getName()));
				} catch (SocketException ex) {
					// SocketException is a subclass of IOException, so it must be caught first.
					// Both catches turn the buttons back to the idle state so another execute can
					// be tried.
					enableExecuteButton();
					logger.logNow(new Log(Log.Status.FAIL, "Server Connect",
							"Connecting to the Tempo Server Failed... May be Tempo server is down or Server IP is Wrong"));

				} catch (IOException e) {
					enableExecuteButton();
					e.printStackTrace();
				}
			} else {
				// Leaving the dialog without Execute still tells the server to disconnect, since
				// connect has already succeeded.
				disconnect();
			}
		}

	}

	/**
	 * method for connecting to the server
	 */
	private boolean connect() {
		// UnknownHostException and ConnectException are both IOExceptions, so they are caught
		// before the general case to log their own messages. Any failure returns false and is
		// logged rather than thrown.
		try {
			agent.connect();
			return true;
		} catch (UnknownHostException e) {
			logger.logNow(new Log(Log.Status.FAIL, "Server Connect", "Host Invalid. Failed to connect to Tempo Server"));
		} catch (ConnectException ce) {
			logger.logNow(new Log(Log.Status.FAIL, "Server Connect",
					"Connecting to the Tempo Server Failed... May be Tempo server is down or Server IP is Wrong"));
		} catch (IOException e) {
			logger.logNow(new Log(Log.Status.FAIL, "Server Connect",
					"Connecting to the Server Failed...May be trustore file missing"));
		}
		return false;
	}

	/**
	 * Sends project id, cascaded workflow id and cascade name as a file request. It disconnects
	 * after the attempt whether the send worked or not, and it doesn't change the buttons.
	 */
	public void btnExecuteWorkflowFiles_Click(ActionEvent event) {
		if (connect()) {
			try {
				agent.sendPacket(
						new Packet(Packet.COMMAND.EXECUTE_CASCADED_WORKFLOW_FILE, agent.agentName,
								new String[] { String.valueOf(this.cascadedWorkFlow.getProject().getProjectId()),
										String.valueOf(this.cascadedWorkFlow.getCascadedWorkFlowId()),
										this.cascadedWorkFlow.getName() },
								"Server"));
				logger.logNow(new Log(Log.Status.INFO, "EXECUTE_CASCADED_WORKFLOW_FILE",
						"Execute File Request Sent - :" + this.cascadedWorkFlow.getName()));
			} catch (IOException e) {
				e.printStackTrace();
				logger.logNow(new Log(Log.Status.FAIL, "EXECUTE_CASCADED_WORKFLOW_FILE", e.getMessage()));
			}
			// Runs after the try and catch, so the server is told to disconnect even when the file
			// request failed.
			disconnect();
		}
	}

	/**
	 * Toggles between pause and resume using isPaused. The icon changes before the send, and the
	 * flag, tooltip and pane icons change only after the send succeeds.
	 */
	public void btnPauseWorkflow_Click(ActionEvent event) {
		try {
			if (this.isPaused) {
				this.btnPauseCascadedWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/action.png"));
				agent.sendPacket(new Packet(Packet.COMMAND.PAUSE_CASCADED_WORKFLOW, agent.agentName,
						new String[] { String.valueOf(this.cascadedWorkFlow.getCascadedWorkFlowId()) },
						"Server"));
				logger.logNow(new Log(Log.Status.INFO, "PAUSE_CASCADED_WORKFLOW",
						"Pause Request Sent - :" + this.cascadedWorkFlow.getName()));
				setNewToolTip(btnPauseCascadedWorkflow, "Resume");
				this.isPaused = false;
				// Passes true so every flow workflow pane shows the paused state. The resume
				// branch passes false.
				for (Map.Entry<Integer, FlowWorkFlowPane> entry : flowWorkFlowPanes.entrySet()) {
					entry.getValue().pauseUpdateIcon(true);
				}
			} else {
				this.btnPauseCascadedWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png"));
				agent.sendPacket(new Packet(Packet.COMMAND.RESUME_CASCADED_WORKFLOW, agent.agentName,
						new String[] { String.valueOf(this.cascadedWorkFlow.getCascadedWorkFlowId()) },
						"Server"));
				logger.logNow(new Log(Log.Status.INFO, "RESUME_CASCADED_WORKFLOW",
						"Resume Request Sent - :" + this.cascadedWorkFlow.getName()));
				setNewToolTip(btnPauseCascadedWorkflow, "Pause");
				this.isPaused = true;
				for (Map.Entry<Integer, FlowWorkFlowPane> entry : flowWorkFlowPanes.entrySet()) {
					entry.getValue().pauseUpdateIcon(false);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// sendPacket threw before isPaused was flipped, so the flag still holds the old state
			// and the icon is put back to match it.
			this.btnPauseCascadedWorkflow.setGraphic(new ImageView(this.isPaused ? "com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png" : "com/dormelor/tempo/workstation/ui/views/images/icons/16/action.png"));
			logger.logNow(new Log(Log.Status.FAIL, "Server Connect",
					"Connecting to the Tempo Server Failed... May be Tempo server is down or Server IP is Wrong"));
		}
	}

	/**
	 * A fresh Tooltip is built on every call and replaces the one the control had.
	 */
	private void setNewToolTip(Control controlObj, String tooltipText) {
		Tooltip tooltip = new Tooltip();
		tooltip.setText(tooltipText);
		tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/info-white.png"));
		tooltip.setStyle("-fx-font-weight: bold");
		controlObj.setTooltip(tooltip);
	}

	/**
	 * Resets the pause button state before sending, so it is reset even if the send fails. The
	 * buttons stay as they are until a final CASCADED_WORKFLOW_STATUS event turns them back to
	 * idle.
	 */
	public void btnStopWorkflow_Click(ActionEvent event) {
		try {
			this.btnPauseCascadedWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png"));
			setNewToolTip(btnPauseCascadedWorkflow, "Pause");
			this.isPaused = true;
			agent.sendPacket(new Packet(Packet.COMMAND.STOP_CASCADED_WORKFLOW, agent.agentName,
					new String[] { String.valueOf(this.cascadedWorkFlow.getCascadedWorkFlowId()) },
					"Server"));
			// Removes this monitor as soon as the stop request is sent, without waiting for the
			// server to confirm.
			propertyChangeSupport.firePropertyChange(
					"cascadedWorkflowExecutionMonitorController.removeCascadedWorkflowExecutionMonitor", null, this);
			logger.logNow(new Log(Log.Status.INFO, "STOP_CASCADED_WORKFLOW",
					"Stop Request Sent - :" + this.cascadedWorkFlow.getName()));

		} catch (IOException e) {
			logger.logNow(new Log(Log.Status.FAIL, "STOP_CASCADED_WORKFLOW",
					"Stop Request Failed - :" + this.cascadedWorkFlow.getName()));
			e.printStackTrace();
		}
	}

	/**
	 * Running state: pause and stop are enabled, and execute, file download and back are disabled,
	 * so no second run starts from this monitor.
	 */
	private void disableExecuteButton() {
		this.btnPauseCascadedWorkflow.setDisable(false);
		this.btnStopCascadedWorkflow.setDisable(false);
		this.btnExecuteCascadedWorkflow.setDisable(true);
		this.btnExecuteCascadedWorkflowFiles.setDisable(true);
		this.btnBackToCascadedWorkflow.setDisable(true);
	}

	/**
	 * Idle state, the reverse of disableExecuteButton.
	 */
	private void enableExecuteButton() {
		this.btnPauseCascadedWorkflow.setDisable(true);
		this.btnStopCascadedWorkflow.setDisable(true);
		this.btnExecuteCascadedWorkflow.setDisable(false);
		this.btnExecuteCascadedWorkflowFiles.setDisable(false);
		this.btnBackToCascadedWorkflow.setDisable(false);
	}

	public void updateCascadedWorkFlowInformation() {
		// Needs cascadedWorkFlow and toolbox to be set, and the canvas must be built before the
		// tabs so that both reflect the same cascade.
		txtCascadedWorkflowName.setText(this.cascadedWorkFlow.getName());
		updateCascadedWorkFlowCanvas();
		updateWorkFlowTabs();
	}

	// Adds all the elements of current workflow to the workflow design canvas
	private void updateCascadedWorkFlowCanvas() {
		// All three are cleared before refilling, so panes and links from a previous cascade don't
		// remain on the canvas or in the lookups.
		this.flowWorkFlowMap.clear();
		this.cascadedWorkflowCanvas.getChildren().clear();
		this.flowWorkFlowPanes.clear();
		this.cascadedWorkFlow.getFlowWorkFlows().stream().forEach(flowWorkFlow -> {
			// The pane gets the toolbox's automation tools, which is why setToolbox must run
			// before setCascadedWorkFlow.
			FlowWorkFlowPane flowWorkFlowPane = new FlowWorkFlowPane(flowWorkFlow, CascadedWorkflowExecutionMonitorController.this, this.toolbox.getAutomationTools());
			flowWorkFlowPanes.put(flowWorkFlow.getFlowWorkFlowId().getId(), flowWorkFlowPane);
			this.flowWorkFlowMap.put(flowWorkFlow.getFlowWorkFlowId().getId(), flowWorkFlow);
			flowWorkFlowPane
			.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent click) {
					// Reacts only to a double-click. It re-adds the workflow's tab if it had been
					// removed, then selects it, and a workflow with no entry in workFlowTabMap
					// does nothing.
					if (click.getClickCount() == 2) {

						if(workFlowTabMap.containsKey(flowWorkFlow.getFlowWorkFlowId().getId())) {
							Tab workFlowTab = workFlowTabMap.get(flowWorkFlow.getFlowWorkFlowId().getId());

							if(!tabPaneWorkFlowMonitors.getTabs().contains(workFlowTab)) {
								tabPaneWorkFlowMonitors.getTabs().add(CascadedWorkflowExecutionMonitorController.this.workFlowTabMap.get(flowWorkFlow.getFlowWorkFlowId().getId()));
							}
							tabPaneWorkFlowMonitors.getSelectionModel().select(workFlowTab);
						}

					}

				}
			});
		});

		// Links are resolved after every pane exists. Each endpoint is swapped for the cascade's
		// own instance with the same id, so searchFlowWorkFlowPane finds the pane built for it.
		this.cascadedWorkFlow.getLinkFlowWorkFlow().stream().forEach(linkFlowWorkFlow -> {
			linkFlowWorkFlow.setFromFlowWorkFlow(this.flowWorkFlowMap
					.get(linkFlowWorkFlow.getFromFlowWorkFlow().getFlowWorkFlowId().getId()));
			linkFlowWorkFlow.setToFlowWorkFlow(this.flowWorkFlowMap
					.get(linkFlowWorkFlow.getToFlowWorkFlow().getFlowWorkFlowId().getId()));
			FlowWorkFlowLinkPolygon flowWorkFlowLinkPolygon = new FlowWorkFlowLinkPolygon(linkFlowWorkFlow, this);
			FlowWorkFlowPane fromFlowWorkFlowPane = searchFlowWorkFlowPane(linkFlowWorkFlow.getFromFlowWorkFlow());
			FlowWorkFlowPane toFlowWorkFlowPane = searchFlowWorkFlowPane(linkFlowWorkFlow.getToFlowWorkFlow());
			flowWorkFlowLinkPolygon.setFromFlowWorkFlowPane(fromFlowWorkFlowPane);
			flowWorkFlowLinkPolygon.setToFlowWorkFlowPane(toFlowWorkFlowPane);
			// searchFlowWorkFlowPane returns null for an id not in the cascade, so every link
			// endpoint must be one of the cascade's flow workflows.
			fromFlowWorkFlowPane.outLinks.add(flowWorkFlowLinkPolygon);
			toFlowWorkFlowPane.inLinks.add(flowWorkFlowLinkPolygon);
		});
	}

	/**
	 * Creates a tab and a loaded tab controller for every flow workflow. It runs on every
	 * setCascadedWorkFlow, so the tabs and controllers of the previous cascade are dropped.
	 */
	private void updateWorkFlowTabs() {

		workFlowExecutionMonitorTabControllerMap.clear();
		workFlowTabMap = new HashMap<>();

		cascadedWorkFlow.getFlowWorkFlows().forEach(flowWorkFlow -> {
			Tab workFlowTab = new Tab(flowWorkFlow.getName());

			// Class.getResource resolves a relative name against this class's package directory.
			FXMLLoader loader = new FXMLLoader(
					getClass().getResource("views/workflow-execution-monitor-tab.fxml"));
			try {
				Parent workFlowMonitorTabPane = (Parent) loader.load();
				WorkFlowExecutionMonitorTabController workFlowExecutionMonitorTabController = (WorkFlowExecutionMonitorTabController) loader
						.getController();
				workFlowExecutionMonitorTabController.setFlowWorkFlow(flowWorkFlow);
				workFlowExecutionMonitorTabControllerMap.put(flowWorkFlow.getFlowWorkFlowId().getId(),
						workFlowExecutionMonitorTabController);
				workFlowTab.setContent(workFlowMonitorTabPane);
			} catch (IOException e) {
				// When loading fails, the tab is still registered below but has no content and no
				// controller. Status events for that workflow then find no panes and no tab
				// controller.
				e.printStackTrace();
			}

			workFlowTabMap.put(flowWorkFlow.getFlowWorkFlowId().getId(), workFlowTab);

		});

	}

	/**
	 * Returns null when no pane is registered under the flow workflow's id.
	 */
	private FlowWorkFlowPane searchFlowWorkFlowPane(FlowWorkFlow flowWorkFlow) {
		if (this.flowWorkFlowPanes.containsKey(flowWorkFlow.getFlowWorkFlowId().getId())) {
			return this.flowWorkFlowPanes.get(flowWorkFlow.getFlowWorkFlowId().getId());
		}
		return null;
	}

	// #endregion

	// #region Event Handlers

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The support object must exist before any listener is added or any event is fired, so it
		// is created first.
		this.propertyChangeSupport = new PropertyChangeSupport(this);
		// Binds the canvas's preferred size to the scroll pane's width and height so the canvas
		// fills the visible area.
		cascadedWorkflowCanvas.prefWidthProperty().bind(scrollPaneCascadedWorkflow.widthProperty());
		cascadedWorkflowCanvas.prefHeightProperty().bind(scrollPaneCascadedWorkflow.heightProperty());

		// Log rows go to tableViewLog. The logger and the agent both report back to
		// propertyChange, which is how server messages reach this controller.
		this.logger = new TreeViewLogger(tableViewLog);
		this.logger.addPropertyChangeListener(this);
		this.agent = new WorkstationAgent(this.logger);
		this.agent.addPropertyChangeListener(this);
		this.deploymentLogMap = new HashMap<Integer, DeploymentLog>();

		this.btnPauseCascadedWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png"));
		// The cell factory must exist before btnExecuteWorkflow_Click passes it to the summary
		// dialog.
		setFlowWorkflowCellFactory();

	}

	@Override
	public void closing() {

	}
	// #region IPropertyChange event handlers

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Property names are matched without regard to case. Payload arrays come from the old
		// value for FLOWWORKFLOW_STATUS, NEW_CASCADED_DEPLOYMENT and NEW_DEPLOYMENTLOG, and from
		// the new value for the other names.
		if (event.getPropertyName().equalsIgnoreCase("DISCONNECTED")) {
			logger.logNow(new Log(Log.Status.INFO, "Server Disconnect", "Server disconnected"));

		} else if (event.getPropertyName().equalsIgnoreCase("FLOWWORKFLOW_STATUS")) { // Status of each flow workflow in a cascaded workflow

			// content[0] is the flow workflow id and content[1] the status, and the new value
			// carries the FlowWorkFlowExecuteLog.
			String[] content = (String[]) event.getOldValue();
			FlowWorkFlowPane flowWorkFlowPane = flowWorkFlowPanes.get(Integer.parseInt(content[0]));
			switch (content[1]) {
			// Each status case does the same thing: it sets the log's status from ExecuteResult,
			// attaches the log to the pane's workflow, redraws the icon, restyles the pane's
			// progress bar and writes the log into the current cascaded deployment log. SKIP,
			// FORCE_SKIP and FORCE_STOP also mark every flow action of that workflow.
			case "SUCCESS": {
				FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog) event.getNewValue();
				flowWorkFlowExecuteLog.setStatus(ExecuteResult.STATUS.SUCCESS.toString());
				flowWorkFlowPane.getFlowWorkFlow().setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog);
				flowWorkFlowPane.updateIcon();
				flowWorkFlowPane.progressBar.setStyle("-fx-background-color: #32cd32;");
				updateCascadedDeploymentLog(flowWorkFlowExecuteLog);
			}
				break;
			case "FAIL": {
				FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog) event.getNewValue();
				flowWorkFlowExecuteLog.setStatus(ExecuteResult.STATUS.FAIL.toString());
				flowWorkFlowPane.getFlowWorkFlow().setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog);
				flowWorkFlowPane.updateIcon();
				flowWorkFlowPane.progressBar.setStyle("-fx-background-color: #ff5700;");
				updateCascadedDeploymentLog(flowWorkFlowExecuteLog);
			}
				break;
			case "SKIP": {
				FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog) event.getNewValue();
				flowWorkFlowExecuteLog.setStatus(ExecuteResult.STATUS.SKIP.toString());
				flowWorkFlowPane.getFlowWorkFlow().setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog);
				flowWorkFlowPane.updateIcon();
				flowWorkFlowPane.progressBar.setStyle("-fx-background-color: #ffd700;");
				updateCascadedDeploymentLog(flowWorkFlowExecuteLog);

				// fill all skipped flow actions with skip icons
				for (FlowAction flowAction : flowWorkFlowPane.getFlowWorkFlow().getWorkFlow().getFlowActions()) {
					// The lookup goes through that workflow's tab controller, so its tab must have
					// loaded for this to return a pane.
					FlowActionPane flowActionPane = searchFlowActionPane(flowAction.getFlowActionId().getId(),
							flowWorkFlowPane.getFlowWorkFlow().getFlowWorkFlowId().getId());
					flowActionPane.getFlowAction().setFlowActionExecuteLog(new FlowActionExecuteLog(FlowActionExecuteLog.STATUS.SKIP));
					flowActionPane.updateIcon();
				}
			}
				break;
			case "FORCE_SKIP": {
				FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog) event.getNewValue();
				flowWorkFlowExecuteLog.setStatus(ExecuteResult.STATUS.FORCE_SKIP.toString());
				flowWorkFlowPane.getFlowWorkFlow().setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog);
				flowWorkFlowPane.updateIcon();
				flowWorkFlowPane.progressBar.setStyle("-fx-background-color: #e67e22;");
				updateCascadedDeploymentLog(flowWorkFlowExecuteLog);
				// Every flow action of the force-skipped workflow gets a new FORCE_SKIP execute
				// log, replacing any earlier one.
				for (FlowAction flowAction : flowWorkFlowPane.getFlowWorkFlow().getWorkFlow().getFlowActions()) {
					FlowActionPane flowActionPane = searchFlowActionPane(flowAction.getFlowActionId().getId(),
							flowWorkFlowPane.getFlowWorkFlow().getFlowWorkFlowId().getId());
					flowActionPane.getFlowAction()
							.setFlowActionExecuteLog(new FlowActionExecuteLog(FlowActionExecuteLog.STATUS.FORCE_SKIP));
					flowActionPane.updateIcon();

				}
			}
				break;
			case "IN_PROGRESS": {
				FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog) event.getNewValue();
				flowWorkFlowExecuteLog.setStatus(ExecuteResult.STATUS.EXECUTING.toString());
				flowWorkFlowPane.getFlowWorkFlow().setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog);
				flowWorkFlowPane.updateIcon();
				flowWorkFlowPane.progressBar.setStyle("-fx-background-color: #22bad9;");
				updateCascadedDeploymentLog(flowWorkFlowExecuteLog);
			}
				break;
			case "FORCE_STOP": {
				FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog) event.getNewValue();
				flowWorkFlowExecuteLog.setStatus(ExecuteResult.STATUS.FORCE_STOP.toString());
				flowWorkFlowPane.getFlowWorkFlow().setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog);
				flowWorkFlowPane.updateIcon();
				flowWorkFlowPane.progressBar.setStyle("-fx-background-color: #dc143c;");
				updateCascadedDeploymentLog(flowWorkFlowExecuteLog);
				// Every flow action of the force-stopped workflow gets a new FORCE_STOP execute
				// log, including actions that had already finished.
				for (FlowAction flowAction : flowWorkFlowPane.getFlowWorkFlow().getWorkFlow().getFlowActions()) {
					FlowActionPane flowActionPane = searchFlowActionPane(flowAction.getFlowActionId().getId(),
							flowWorkFlowPane.getFlowWorkFlow().getFlowWorkFlowId().getId());
					flowActionPane.getFlowAction()
							.setFlowActionExecuteLog(new FlowActionExecuteLog(FlowActionExecuteLog.STATUS.FORCE_STOP));
					flowActionPane.updateIcon();

				}
			}
				break;
			case "WARNING": {
				FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog) event.getNewValue();
				flowWorkFlowExecuteLog.setStatus(ExecuteResult.STATUS.WARNING.toString());
				flowWorkFlowPane.getFlowWorkFlow().setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog);
				flowWorkFlowPane.updateIcon();
				flowWorkFlowPane.progressBar.setStyle("-fx-background-color: darkorange;");
				updateCascadedDeploymentLog(flowWorkFlowExecuteLog);
			}
				break;
			// A cascaded workflow-status node is stored with the WORKFLOW_STATUS result.
			case "CASCADED_WORKFLOW_STATUS_NODE": {
				FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog) event.getNewValue();
				flowWorkFlowExecuteLog.setStatus(ExecuteResult.STATUS.WORKFLOW_STATUS.toString());
				flowWorkFlowPane.getFlowWorkFlow().setFlowWorkFlowExecuteLog(flowWorkFlowExecuteLog);
				flowWorkFlowPane.updateIcon();
				flowWorkFlowPane.progressBar.setStyle("-fx-background-color: #32cd32;");
				updateCascadedDeploymentLog(flowWorkFlowExecuteLog);
			}
				break;
			// An unknown status changes no pane state, but the progress bar is still recomputed
			// and the message is still logged below.
			default:
				break;

			}

			// Runs after the switch, so the fraction counts the status just stored.
			updateProgressBar();
			logger.logNow(
					new Log(Log.Status.INFO, "FLOWWORKFLOW_STATUS",
							"WorkFlow Name:" + flowWorkFlowPane.getFlowWorkFlow().getName() + "\tStatus:" + content[1]));
		} else if (event.getPropertyName().equalsIgnoreCase("CASCADED_WORKFLOW_STATUS")) {

			// content[0] is the cascade name and content[1] the status.
			String[] content = (String[]) event.getNewValue();
			// START is only logged. Any other status ends the run: it is stored on the current
			// cascaded deployment log, the buttons return to idle, listeners refresh their lists
			// and remove this monitor, and the server is told to disconnect.
			if (content[1].equals("START")) {
				logger.logNow(
						new Log(Log.Status.INFO, "CASCADED_WORKFLOW_STATUS", "Cascaded Workflow Name :"
								+ content[0] + "\tStatus:" + content[1]));
			} else {
				logger.logNow(
						new Log(Log.Status.INFO, "CASCADED_WORKFLOW_STATUS", "Cascaded Workflow Name :"
								+ content[0] + "\tStatus:" + content[1]));
				currentCascadedDeploymentLog.setStatus(content[1]);
				enableExecuteButton();

				propertyChangeSupport.firePropertyChange(
						"cascadedWorkflowExecutionMonitorController.updateCascadedDeploymentLogsList", null,
						null);

				propertyChangeSupport.firePropertyChange(
						"cascadedWorkflowExecutionMonitorController.removeCascadedWorkflowExecutionMonitor",
						null, this);
				disconnect();

			}

		} else if (event.getPropertyName().equalsIgnoreCase("PAUSE_CASCADED_WORKFLOW")) {

			String[] content = (String[]) event.getNewValue();
			logger.logNow(new Log(Log.Status.INFO, "PAUSE_CASCADED_WORKFLOW",
					"Cascaded Workflow Name Name:" + content[0] + "\tStatus:" + content[1]));
			propertyChangeSupport.firePropertyChange(
					"cascadedWorkflowExecutionMonitorController.updateCascadedDeploymentLogsList", null,
					null);
		} else if (event.getPropertyName().equalsIgnoreCase("RESUME_CASCADED_WORKFLOW")) {

			String[] content = (String[]) event.getNewValue();
			logger.logNow(new Log(Log.Status.INFO, "RESUME_CASCADED_WORKFLOW",
					"Cascaded Workflow Name Name:" + content[0] + "\tStatus:" + content[1]));
			propertyChangeSupport.firePropertyChange(
					"cascadedWorkflowExecutionMonitorController.updateCascadedDeploymentLogsList", null,
					null);
		} else if (event.getPropertyName().equalsIgnoreCase("NEW_CASCADED_DEPLOYMENT")) {

			// The deployment log is taken for any cascade id. It is attached to this cascade and
			// added to its list only when content[0] parses to this cascade's id.
			String[] content = (String[]) event.getOldValue();
			this.currentCascadedDeploymentLog = (CascadedDeploymentLog) event.getNewValue();
			int workflowID = Integer.parseInt(content[0]);
			if (this.cascadedWorkFlow.getCascadedWorkFlowId() == workflowID) {
				this.currentCascadedDeploymentLog.setCascadedWorkFlow(this.cascadedWorkFlow);
				this.cascadedWorkFlow.getCascadedDeploymentLogs().add(currentCascadedDeploymentLog);
			}
		} else if (event.getPropertyName().equalsIgnoreCase("FLOWACTION_STATUS")) {
			// content[0] is the flow action id, content[1] the status and content[2] the flow
			// workflow id. content[3] is read only for WORKFLOW_STATUS_NODE.
			String[] content = (String[]) event.getNewValue();
			// Gather the necessary FlowActionPane
			int flowActionId = Integer.parseInt(content[0]);
			int flowWorkFlowId = Integer.parseInt(content[2]);
			FlowActionPane flowActionPane = searchFlowActionPane(flowActionId, flowWorkFlowId);
			FlowWorkFlowPane flowWorkFlowPane = flowWorkFlowPanes.get(flowWorkFlowId);
			// The deployment log for this workflow must already have been stored by a
			// NEW_DEPLOYMENTLOG event carrying the same flow workflow id.
			DeploymentLog currentDeploymentLog = deploymentLogMap.get(flowWorkFlowId);
			switch (content[1]) {
			// Only SUCCESS is merged into the deployment log. The other statuses update the flow
			// action pane alone.
			case "SUCCESS": {
				FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog,
						flowActionPane.getFlowAction().getFlowActionId().getId(),
						ExecuteResult.STATUS.SUCCESS.toString(), content[1]);
				flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
				flowActionPane.updateIcon();
				updateDeploymentLog(flowActionExecuteLog, currentDeploymentLog);
			}
				break;
			case "FAIL": {
				FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog,
						flowActionPane.getFlowAction().getFlowActionId().getId(),
						ExecuteResult.STATUS.FAIL.toString(), content[1]);
				flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
				flowActionPane.updateIcon();
			}
				break;
			case "SKIP": {
				FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog,
						flowActionPane.getFlowAction().getFlowActionId().getId(),
						ExecuteResult.STATUS.SKIP.toString(), content[1]);
				flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
				flowActionPane.updateIcon();
			}
				break;
			case "FORCE_SKIP": {
				FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog,
						flowActionPane.getFlowAction().getFlowActionId().getId(),
						ExecuteResult.STATUS.FORCE_SKIP.toString(), content[1]);
				flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
				flowActionPane.updateIcon();
			}
				break;
			case "IN_PROGRESS": {
				FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog,
						flowActionPane.getFlowAction().getFlowActionId().getId(),
						ExecuteResult.STATUS.EXECUTING.toString(), content[1]);
				flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
				flowActionPane.updateIcon();
			}
				break;
			case "FORCE_STOP": {
				FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog,
						flowActionPane.getFlowAction().getFlowActionId().getId(),
						ExecuteResult.STATUS.FORCE_STOP.toString(), content[1]);
				flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
				flowActionPane.updateIcon();
			}
				break;
			// Here the stored status is whatever text the server sent in content[3], not an
			// ExecuteResult value.
			case "WORKFLOW_STATUS_NODE": {
				FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog,
						flowActionPane.getFlowAction().getFlowActionId().getId(), content[3], content[1]);
				flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
				flowActionPane.updateIcon();
			}
				break;
			default:
				break;
			}
			// Any status, including an unknown one, refreshes that workflow tab's progress bar and
			// logs to the tab's own logger.
			WorkFlowExecutionMonitorTabController workFlowExecutionMonitorTabController = workFlowExecutionMonitorTabControllerMap
					.get(flowWorkFlowId);
			workFlowExecutionMonitorTabController.updateWorkflowProgressBar();
			workFlowExecutionMonitorTabController.getLogger()
					.logNow(new Log(Log.Status.INFO, "FLOWACTION_STATUS",
							"Flow Action Name:" + flowActionPane.getFlowAction().getName() + "\tStatus:" + content[1]));

			// Copies the tab's progress onto the canvas pane, so the pane always shows the figure
			// the tab has just computed.
			flowWorkFlowPane.setProgress(workFlowExecutionMonitorTabController.progressbarWorkflowExec.getProgress());
		} else if (event.getPropertyName().equalsIgnoreCase("TRIGGER_FLOWACTION_STATUS")) {

			// The payload has the same layout as FLOWACTION_STATUS. Panes come from the tab
			// controller's triggerFlowActionPanes, and as with flow actions only SUCCESS is merged
			// into the deployment log.
			String[] content = (String[]) event.getNewValue();
			// Gather the necessary TriggerFlowActionPane
			int triggerFlowActionId = Integer.parseInt(content[0]);
			int flowWorkFlowId = Integer.parseInt(content[2]);
			TriggerFlowActionPane triggerFlowActionPane = searchTriggerFlowActionPane(triggerFlowActionId,
					flowWorkFlowId);
			DeploymentLog currentDeploymentLog = deploymentLogMap.get(Integer.parseInt(content[2]));

			if (content[1].equals("SUCCESS")) {
				TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(
						currentDeploymentLog,
						triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(),
						ExecuteResult.STATUS.SUCCESS.toString(), content[1]);
				triggerFlowActionPane.getTriggerFlowAction()
						.setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
				triggerFlowActionPane.updateIcon();
				updateDeploymentLog(triggerFlowActionExecuteLog, currentDeploymentLog);
			} else if (content[1].equals("FAIL")) {
				TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(
						currentDeploymentLog,
						triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(),
						ExecuteResult.STATUS.FAIL.toString(), content[1]);
				triggerFlowActionPane.getTriggerFlowAction()
						.setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
				triggerFlowActionPane.updateIcon();
			} else if (content[1].equals("SKIP")) {
				TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(
						currentDeploymentLog,
						triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(),
						ExecuteResult.STATUS.SKIP.toString(), content[1]);
				triggerFlowActionPane.getTriggerFlowAction()
						.setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
				triggerFlowActionPane.updateIcon();
			} else if (content[1].equals("FORCE_SKIP")) {
				TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(
						currentDeploymentLog,
						triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(),
						ExecuteResult.STATUS.FORCE_SKIP.toString(), content[1]);
				triggerFlowActionPane.getTriggerFlowAction()
						.setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
				triggerFlowActionPane.updateIcon();
			} else if (content[1].equals("IN_PROGRESS")) {
				TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(
						currentDeploymentLog,
						triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(),
						ExecuteResult.STATUS.EXECUTING.toString(), content[1]);
				triggerFlowActionPane.getTriggerFlowAction()
						.setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
				triggerFlowActionPane.updateIcon();
			} else if (content[1].equals("FORCE_STOP")) {
				TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(
						currentDeploymentLog,
						triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(),
						ExecuteResult.STATUS.FORCE_STOP.toString(), content[1]);
				triggerFlowActionPane.getTriggerFlowAction()
						.setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
				triggerFlowActionPane.updateIcon();
			} else if (content[1].equals("WORKFLOW_STATUS_NODE")) {
				TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(
						currentDeploymentLog,
						triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(), content[3],
						content[1]);
				triggerFlowActionPane.getTriggerFlowAction()
						.setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
				triggerFlowActionPane.updateIcon();
			}
			// This path doesn't set a progress value on the canvas pane, unlike FLOWACTION_STATUS.
			WorkFlowExecutionMonitorTabController workFlowExecutionMonitorTabController = workFlowExecutionMonitorTabControllerMap
					.get(flowWorkFlowId);
			workFlowExecutionMonitorTabController.updateWorkflowProgressBar();
			workFlowExecutionMonitorTabController.getLogger()
					.logNow(new Log(Log.Status.INFO, "TRIGGERFLOWACTION_STATUS", "Trigger Flow Action Name:"
							+ triggerFlowActionPane.getTriggerFlowAction().getName() + "\tStatus:" + content[1]));

		} else if (event.getPropertyName().equalsIgnoreCase("WORKFLOW_STATUS")) {

			// content[0] is the workflow name, content[1] the status and content[2] the flow
			// workflow id.
			String[] content = (String[]) event.getNewValue();
			int flowWorkFlowId = Integer.parseInt(content[2]);

			// START is logged both to this controller's log and to the workflow tab's log.
			if (content[1].equals("START")) {
				logger.logNow(new Log(Log.Status.INFO, "WORKFLOW_STATUS",
						"Workflow Name :" + content[0] + "\tStatus:" + content[1]));

				workFlowExecutionMonitorTabControllerMap.get(flowWorkFlowId).getLogger()
						.logNow(new Log(Log.Status.INFO, "WORKFLOW_STATUS",
								"Workflow Name :" + content[0] + "\tStatus:" + content[1]));
			} else {
				// Any other status is treated as final: it is stored on that workflow's deployment
				// log, the deployment list and the dashboard are refreshed, and the status is
				// logged to the tab only.
				DeploymentLog currentDeploymentLog = deploymentLogMap.get(flowWorkFlowId);
				currentDeploymentLog.setStatus(content[1]);
				propertyChangeSupport.firePropertyChange(
						"cascadedWorkflowExecutionMonitorController.updateCascadedDeploymentLogsList", null,
						null);
				// Sent under the single-workflow monitor's property name so dashboard listeners
				// receive the finished deployment log.
				propertyChangeSupport.firePropertyChange(
						"workflowExecutionMonitorController.updateDashboard", null,
						currentDeploymentLog);
				workFlowExecutionMonitorTabControllerMap.get(flowWorkFlowId).getLogger()
						.logNow(new Log(Log.Status.INFO, "WORKFLOW_STATUS",
								"Workflow Name :" + content[0] + "\tStatus:" + content[1]));
			}
		} else if (event.getPropertyName().equalsIgnoreCase("PAUSE_WORKFLOW")) {

			// Pause and resume of one workflow are only logged here, and listeners are asked to
			// refresh the deployment log list.
			String[] content = (String[]) event.getNewValue();
			logger.logNow(new Log(Log.Status.INFO, "PAUSE_WORKFLOW",
					"Workflow Name Name:" + content[0] + "\tStatus:" + content[1]));
			propertyChangeSupport.firePropertyChange(
					"cascadedWorkflowExecutionMonitorController.updateCascadedDeploymentLogsList", null,
					null);
		} else if (event.getPropertyName().equalsIgnoreCase("RESUME_WORKFLOW")) {

			String[] content = (String[]) event.getNewValue();
			logger.logNow(new Log(Log.Status.INFO, "RESUME_WORKFLOW",
					"Workflow Name Name:" + content[0] + "\tStatus:" + content[1]));
			propertyChangeSupport.firePropertyChange(
					"cascadedWorkflowExecutionMonitorController.updateCascadedDeploymentLogsList", null,
					null);
		} else if (event.getPropertyName().equalsIgnoreCase("NEW_DEPLOYMENTLOG")) {

			// The flow workflow id is content[2]. A later log for the same id replaces the stored
			// one, so status events go to the newest deployment.
			String[] content = (String[]) event.getOldValue();
			DeploymentLog deploymentLog = (DeploymentLog) event.getNewValue();
			int flowWorkFlowId = Integer.parseInt(content[2]);
			deploymentLogMap.put(flowWorkFlowId, deploymentLog);
		}

	}

	/**
	 * The factory draws flow actions, trigger flow actions, machine groups, machines, plain-text
	 * messages and Label roots with their own text and icon. Plain strings are the placeholder
	 * messages the tree builders add, so they get the failed icon.
	 */
	private void setFlowWorkflowCellFactory() {
		this.flowActionCellFactory = new Callback<TreeView<Object>, TreeCell<Object>>() {

			@Override
			public TreeCell<Object> call(TreeView<Object> param) {
				TreeCell<Object> cell = new TreeCell<Object>() {
					@Override
					public void updateItem(Object item, boolean empty) {
						super.updateItem(item, empty);
						// Reused cells are cleared when they become empty, so they don't keep text
						// or an icon from an earlier item.
						if (item == null) {
							setText(null);
							setGraphic(null);
							return;
						} else if (item instanceof TriggerFlowAction) {
							TriggerFlowAction triggerFlowAction = (TriggerFlowAction) item;
							setText(triggerFlowAction.getName());
							setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
						}

						// This chain starts a new if, so a trigger flow action, having already
						// been drawn above, is checked again here.
						if (item instanceof FlowAction) {
							FlowAction flowAction = (FlowAction) item;
							setText(flowAction.getName());
							setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
						} else if (item instanceof MachineGroup) {
							MachineGroup machineGroup = (MachineGroup) item;
							setText(machineGroup.getName());
							setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
						} else if (item instanceof Machine) {
							Machine machine = (Machine) item;
							setText(machine.getName());
							setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));
						} else if (item instanceof String) {
							String fail = (String) item;
							setText(fail);
							setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
						} else if (item instanceof Label) {
							setText(((Label) item).getText());
							setGraphic(null);
						}
					}
				};
				return cell;
			}
		};

	}

	/**
	 * Returns null when the workflow has no loaded tab controller, or when that controller has no
	 * pane for the action id.
	 */
	private FlowActionPane searchFlowActionPane(int flowActionId, int workFlowId) {
		if (this.workFlowExecutionMonitorTabControllerMap.containsKey(workFlowId)) {
			WorkFlowExecutionMonitorTabController workFlowExecutionMonitorTabController = workFlowExecutionMonitorTabControllerMap
					.get(workFlowId);
			return workFlowExecutionMonitorTabController.flowActionPanes.get(flowActionId);
		}
		return null;
	}

	/**
	 * Same as searchFlowActionPane, but reads the tab controller's trigger flow action panes.
	 */
	private TriggerFlowActionPane searchTriggerFlowActionPane(int triggerFlowActionId, int workFlowId) {
		if (this.workFlowExecutionMonitorTabControllerMap.containsKey(workFlowId)) {
			WorkFlowExecutionMonitorTabController workFlowExecutionMonitorTabController = workFlowExecutionMonitorTabControllerMap
					.get(workFlowId);
			return workFlowExecutionMonitorTabController.triggerFlowActionPanes.get(triggerFlowActionId);
		}
		return null;
	}

	/**
	 * Keeps one entry per flow action id. An existing entry gets only the new status, and the new
	 * log object is added only when no entry matches.
	 */
	private void updateDeploymentLog(FlowActionExecuteLog flowActionExecuteLog, DeploymentLog currentDeploymentLog) {
		Optional<FlowActionExecuteLog> result = currentDeploymentLog.getFlowActionExecuteLogs().stream()
				.filter(flowActionExecuteLog1 -> flowActionExecuteLog1.getFlowActionId() == flowActionExecuteLog
						.getFlowActionId())
				.findAny();
		if (result.isPresent()) {
			FlowActionExecuteLog oldFlowActionExecuteLog = result.get();
			oldFlowActionExecuteLog.setStatus(flowActionExecuteLog.getStatus());
		} else {
			currentDeploymentLog.getFlowActionExecuteLogs().add(flowActionExecuteLog);
		}
	}

	/**
	 * Keeps one entry per trigger flow action id in the same way as the flow action overload.
	 */
	private void updateDeploymentLog(TriggerFlowActionExecuteLog triggerFlowActionExecuteLog, DeploymentLog currentDeploymentLog) {
		Optional<TriggerFlowActionExecuteLog> result = currentDeploymentLog.getTriggerFlowActionExecuteLogs().stream()
				.filter(triggerFlowActionExecuteLog1 -> triggerFlowActionExecuteLog1.getTriggerFlowActionId() == triggerFlowActionExecuteLog
						.getTriggerFlowActionId())
				.findAny();
		if (result.isPresent()) {
			TriggerFlowActionExecuteLog oldTriggerFlowActionExecuteLog = result.get();
			oldTriggerFlowActionExecuteLog.setStatus(triggerFlowActionExecuteLog.getStatus());
		} else {
			currentDeploymentLog.getTriggerFlowActionExecuteLogs().add(triggerFlowActionExecuteLog);
		}
	}

	/**
	 * Sends the disconnect notice. Pause and stop are disabled only after a successful send, and a
	 * failure is logged rather than thrown.
	 */
	private void disconnect() {
		try {
			agent.sendPacket(new Packet(Packet.COMMAND.NOTIFY_DISCONNECTED, agent.agentName,
					new String[] { "disconnect" }, "Server"));
			logger.logNow(new Log(Log.Status.SUCCESS, "Server Disconnect", "Disconnected from Tempo Server"));
			this.btnPauseCascadedWorkflow.setDisable(true);
			this.btnStopCascadedWorkflow.setDisable(true);

		} catch (IOException e) {
			logger.logNow(new Log(Log.Status.FAIL, "Server Disconnect", e.getMessage()));
			e.printStackTrace();
		}

	}

	/**
	 * Counts the flow workflows whose execute log exists with any status other than EXECUTING and
	 * shows that count as a fraction, a percentage and a ratio. For example, 3 finished out of 4
	 * gives 0.75, "75%" and "3/4".
	 */
	private void updateProgressBar() {
		double successCount = 0.0;
		double successAmount = 0.0;
		double totalSize = (double) this.cascadedWorkFlow.getFlowWorkFlows().size();
		// An empty cascade returns early, which avoids a 0/0 division and leaves the bar and
		// labels as they were.
		if (totalSize == 0) {
			return;
		}
		for (FlowWorkFlow flowWorkFlow : this.cascadedWorkFlow.getFlowWorkFlows()) {
			// A workflow with no execute log yet is not counted. SUCCESS, FAIL, SKIP and every
			// other non-EXECUTING status count as done.
			if (flowWorkFlow.getFlowWorkFlowExecuteLog() != null && !flowWorkFlow.getFlowWorkFlowExecuteLog()
					.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
				successCount++;
			}
		}
		successAmount = successCount / totalSize;
		progressbarCascadedWorkflowExec.setProgress(successAmount);
		// The cast truncates, so 1 of 3 shows "33%" instead of rounding.
		lblProgressPercent.setText((int) (successAmount * 100) + "%");
		lblFlowActionCount.setText((int) successCount + "/" + (int) totalSize);

	}

	/**
	 * Keeps one flow workflow execute log per flow workflow id in the current cascaded deployment
	 * log. A match gets only the new status, and otherwise the log is added.
	 * currentCascadedDeploymentLog must already be set.
	 */
	private void updateCascadedDeploymentLog(FlowWorkFlowExecuteLog flowWorkFlowExecuteLog) {
		Optional<FlowWorkFlowExecuteLog> result = this.currentCascadedDeploymentLog.getFlowWorkFlowExecuteLogs()
				.stream()
				.filter(strFlowWorkFlowExectueLog -> strFlowWorkFlowExectueLog
						.getFlowWorkFlowId() == flowWorkFlowExecuteLog.getFlowWorkFlowId())

				.findAny();
		if (result.isPresent()) {
			FlowWorkFlowExecuteLog oldFlowWorkFlowExecuteLog = result.get();
			oldFlowWorkFlowExecuteLog.setStatus(flowWorkFlowExecuteLog.getStatus());
		} else {
			this.currentCascadedDeploymentLog.getFlowWorkFlowExecuteLogs().add(flowWorkFlowExecuteLog);
		}
	}

}
