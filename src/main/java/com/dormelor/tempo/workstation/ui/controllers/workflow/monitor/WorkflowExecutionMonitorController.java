/*
 * Runs the execution monitor view for one workflow. It fills the environment, version and
 * execution-tool pickers and draws the workflow and trigger-flow graphs as panes joined by link
 * polygons. It sends execute, pause, stop and file requests to the server through a
 * WorkstationAgent. Before an execution request it builds a summary tree of flow actions, machine
 * groups and machines, and checks each machine's platform against the toolbox scripts; the request
 * is sent only if the summary dialog returns Execute. Agent and logger events come back through
 * propertyChange, which updates per-action execute logs, pane icons, the progress bar and the
 * current DeploymentLog, then passes the changes on as workflowExecutionMonitorController.*
 * events. initialize creates the change support, and setToolbox, plus setEnvironment for a
 * preselection, must come before setWorkflow.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.monitor;

import com.google.common.collect.Sets;
import com.dormelor.tempo.communication.Packet;
import com.dormelor.tempo.communication.workstationAgent.Configuration;
import com.dormelor.tempo.communication.workstationAgent.WorkstationAgent;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.ExecuteResult;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.TriggerFlowAction;
import com.dormelor.tempo.engine.model.TriggerFlowActionExecuteLog;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.toolbox.model.Platform;
import com.dormelor.tempo.engine.toolbox.model.Script;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.log.Log;
import com.dormelor.tempo.workstation.log.Logger;
import com.dormelor.tempo.workstation.log.TreeViewLogger;
import com.dormelor.tempo.workstation.ui.controllers.IController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.trigger.TriggerFlowActionLinkPolygon;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.trigger.TriggerFlowActionPane;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;
import com.dormelor.tempo.workstation.ui.validators.workFlowExecutorValidator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;
import javafx.util.Callback;
import javafx.util.StringConverter;

import static com.dormelor.tempo.workstation.log.Log.Status.FAIL;
import static com.dormelor.tempo.workstation.log.Log.Status.INFO;
import static com.dormelor.tempo.workstation.log.Log.Status.SUCCESS;

/**
 * Acts as the FXML controller, as an IController, and as the PropertyChangeListener that
 * initialize registers on both the logger and the agent, so every status event arrives in
 * propertyChange.
 */
public class WorkflowExecutionMonitorController implements Initializable, IController, PropertyChangeListener {

    /**
     * The public control fields are filled by FXML injection by field name before initialize runs,
     * so none of them may be used in a constructor.
     */
    public Label txtWorkflowName;
    public AnchorPane workflowCanvas;
    public ScrollPane scrollPaneWorkflow;
    public AnchorPane triggersCanvas;
    public ScrollPane scrollPaneTriggers;
    public Button btnExecuteWorkflow;
    public Button btnPauseWorkflow;
    public Button btnStopWorkflow;
    public TableView<Log> tableViewLog;
    public Button btnExecuteWorkflowFiles;
    public ComboBox<Environment> cmbEnvironmentList;
    public ComboBox<Version> cmbVersionList;
    public ComboBox<String> cmbAutomationToolsList;
    public ProgressBar progressbarWorkflowExec;
    public Label lblFlowActionCount;
    public Label lblProgressPercent;
    public GridPane container;
    public Button btnBackToWorkflow;
    public ToggleButton optTriggers;
    public Tab tabWorkflow;
    public Tab tabTriggerFlow;
    public TabPane tabPaneFlows;

    /**
     * Created in initialize, so addPropertyChangeListener only works after the FXML load; it
     * carries the workflowExecutionMonitorController.* and
     * mainLeftPanelController.selectedWorkflow events to outside listeners.
     */
    protected PropertyChangeSupport propertyChangeSupport;
    public WorkFlow workflow = null;
    public FlowActionPane selectedFlowActionPane = null;
    /**
     * Both maps are keyed by the flow action id's getId() and rebuilt together by
     * updateWorkflowCanvas; status events look up flowActionPanes by the numeric id the server
     * sends, so the two must stay in step.
     */
    public Map<Integer, FlowAction> flowActionMap = new HashMap<>();
    public Map<Integer, FlowActionPane> flowActionPanes = new HashMap<>();


    public TriggerFlowActionPane selectedTriggerFlowActionPane = null;
    /**
     * Trigger-flow counterparts of the two flow action maps, rebuilt together by
     * updateTriggerFlowCanvas and read by TRIGGER_FLOWACTION_STATUS events.
     */
    public Map<Integer, TriggerFlowAction> triggerFlowActionMap = new HashMap<>();
    public Map<Integer, TriggerFlowActionPane> triggerFlowActionPanes = new HashMap<>();
    /**
     * True means the pause button shows the pause icon and the next click sends PAUSE_WORKFLOW;
     * false means the next click sends RESUME_WORKFLOW. Execute and stop both reset it to true.
     */
    private Boolean isPaused = true;
    private ToolBox toolbox;
    private Environment environment;
    /**
     * Each of the three lists backs a combo box and always carries a placeholder entry at index 0,
     * which validateComboBoxes relies on when it treats a size of one as empty.
     */
    public ObservableList<Environment> environmentList;
    public ObservableList<Version> versionList;
    public ObservableList<String> automationToolsList;


    /**
     * The root's value is a Label, which is why both tree cell factories have a Label branch that
     * shows the label's text with no icon.
     */
    private TreeItem<Object> flowActionRoot = new TreeItem(new Label("Flow Actions"));
    /**
     * Built as a side effect of getWorkflowExecutionMachinesTreeView and passed to the summary
     * dialog, so that method has to run before the dialog is shown.
     */
    private Callback<TreeView<Object>, TreeCell<Object>> flowActionCellFactory;

    private TreeItem<Object> triggerFlowActionRoot = new TreeItem(new Label("Trigger Flow Actions"));
    private Callback<TreeView<Object>, TreeCell<Object>> triggerFlowActionCellFactory;

    /**
     * Summary rows of the form {action, machine or message, platform, "True"/"False"}. Because
     * arrays keep identity-based hashing, rows with equal contents are not merged, and
     * btnExecuteWorkflow_Click clears both sets before each summary.
     */
    Set<String []> toolInfoListWorkflow = new HashSet<String []>();
    Set<String []> toolInfoListTriggerFlow = new HashSet<String []>();

    /**
     * Set to null when a new execution is sent and filled by the next matching NEW_DEPLOYMENTLOG
     * or NEW_TRIGGER_DEPLOYMENT event; status handlers write into it, so those events must arrive
     * first.
     */
    private DeploymentLog currentDeploymentLog;

    /**
     * Placeholder text shown first in the tool picker; validateComboBoxes compares the selection
     * with it case-insensitively to detect that no tool was chosen.
     */
    private final String AutomationToolDefaultDropDown = "Execution Tool...";

    WorkstationAgent agent;

    private Logger logger;

    private static Configuration configuration = new Configuration("config.properties", null);


    /**
     * Must be set before setWorkflow unless an AUTOMATION_LIST event has already filled the tool
     * list, because updateAutomationToolsList otherwise reads the toolbox's automation tools.
     */
    public void setToolbox(ToolBox toolbox) {
        this.toolbox = toolbox;
    }

    /**
     * Read only while the environment list is built, so it has to be set before setWorkflow to be
     * preselected in the picker.
     */
    public void setEnvironment(Environment env) {
        this.environment = env;
    }


    /**
     * Entry point after the FXML load: it builds the pickers and both canvases from the workflow,
     * puts the progress bar in its idle state and applies the user's privileges.
     */
    public void setWorkflow(WorkFlow workflow) {
        this.workflow = workflow;
        updateComboBoxes();
        updateWorkflowInformation();

        // A full grey bar marks the idle state; btnExecuteWorkflow_Click switches it to green at
        // zero when a run starts.
        progressbarWorkflowExec.setStyle("-fx-accent: grey;");
        progressbarWorkflowExec.setProgress(1);

        setNewToolTip(btnBackToWorkflow, "Back to Designer");
        setNewToolTip(btnPauseWorkflow, "Pause");
        setNewToolTip(btnStopWorkflow, "Stop");
        // For example, a workflow with 12 flow actions shows "0/12" until status events arrive.
        lblFlowActionCount.setText("0/" + workflow.getFlowActions().size());

        authorizeUser();

    }


    /**
     * The three pickers are independent; each rebuilds its own list and selects its placeholder or
     * preselection.
     */
    private void updateComboBoxes() {
        updateEnvironmentList();
        updateVersionList();
        updateAutomationToolsList();
    }

    /**
     * Each button is hidden, not disabled, unless UserPrivilegeMap grants the named privilege for
     * the workflow's permission, so enable/disable calls elsewhere do not bring a hidden button
     * back.
     */
    private void authorizeUser() {
        btnExecuteWorkflow.setVisible(UserPrivilegeMap.getMapValue("Execute Workflow From Monitor", workflow.getPermission()));
        btnBackToWorkflow.setVisible(UserPrivilegeMap.getMapValue("Go Back To Designer", workflow.getPermission()));
        btnStopWorkflow.setVisible(UserPrivilegeMap.getMapValue("Stop Execution", workflow.getPermission()));
        btnPauseWorkflow.setVisible(UserPrivilegeMap.getMapValue("Pause Execution", workflow.getPermission()));
        btnExecuteWorkflowFiles.setVisible(UserPrivilegeMap.getMapValue("Download Action File", workflow.getPermission()));
        optTriggers.setVisible(UserPrivilegeMap.getMapValue("Execute Triggering Workflow", workflow.getPermission()));
    }


    private void updateEnvironmentList () {
        // Only environments with a non-null permission are offered; an environment without one
        // cannot be picked or executed from here.
        List<Environment> envList = new ArrayList<>();
        for (Environment environment : workflow.getProject().getEnvironments()) {
            if (environment.getPermission() != null) {
                envList.add(environment);
            }
        }

        environmentList = FXCollections.observableArrayList(envList);
        // The placeholder's id of -1 is what the cells use to skip the colour swatch and what
        // validateComboBoxes uses to detect "nothing selected".
        Environment tempEnv = new Environment("Environment...");
        tempEnv.setEnvironmentId(-1);

        cmbEnvironmentList.getItems().clear();
        // Drop-down cells show the name plus a colour swatch; the placeholder gets text only.
        cmbEnvironmentList.setCellFactory(new Callback<ListView<Environment>, ListCell<Environment>>() {
            @Override
            public ListCell<Environment> call(ListView<Environment> param) {
                final ListCell<Environment> cell = new ListCell<Environment>() {
                    {
                        super.setWrapText(true);
                    }

                    @Override
                    public void updateItem(Environment item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            setText(item.getName());
                            if (item.getEnvironmentId() != -1) {
                                SVGPath svg = new SVGPath();
                                // The path draws a closed rectangle 10 units wide and 20 tall,
                                // used as the environment colour swatch.
                                svg.setContent("M 0 0 V 20 H 10 V 0 z");

                                // Paint.valueOf parses the stored colour code; a string it cannot
                                // parse makes it throw IllegalArgumentException while the cell
                                // renders.
                                svg.setFill(Paint.valueOf(item.getColorCode()));
                                setGraphic(svg);
                                setLineSpacing(40f);
                            }
                        } else {
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        });
        // Converts between environments and their names; fromString scans the current
        // environmentList with a case-insensitive name match and returns null when nothing
        // matches.
        cmbEnvironmentList.setConverter(new StringConverter<Environment>() {

            @Override
            public String toString(Environment environment) {
                if (environment == null)
                    return null;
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

        // The button cell shows the selected environment with its swatch, separately from the
        // drop-down cells.
        cmbEnvironmentList.setButtonCell(new IconTextCellClass());

        // Sorting happens before the placeholder is inserted so that the placeholder stays at
        // index 0 regardless of names.
        Comparator<? super Environment> comparatorByEnvName = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
        FXCollections.sort(environmentList, comparatorByEnvName);
        environmentList.add(0, tempEnv);
        cmbEnvironmentList.setItems(environmentList);
        // Preselects the environment given through setEnvironment; without one the placeholder
        // stays selected and execution is refused until the user picks one.
        if (this.environment != null) {
            cmbEnvironmentList.getSelectionModel().select(this.environment);

        } else {
            cmbEnvironmentList.getSelectionModel().select(tempEnv);
        }
    }

    private void updateVersionList() {
        // Versions are listed only when the component has a permission; otherwise the list holds
        // just the placeholder and validateComboBoxes rejects execution.
        cmbVersionList.getItems().clear();
        if (workflow.getComponent().getPermission() != null) {
            versionList = FXCollections.observableArrayList(workflow.getComponent().getVersions());

            cmbVersionList.setCellFactory(new Callback<ListView<Version>, ListCell<Version>>() {
                @Override
                public ListCell<Version> call(ListView<Version> param) {
                    final ListCell<Version> cell = new ListCell<Version>() {
                        {
                            super.setWrapText(true);
                        }

                        @Override
                        public void updateItem(Version item, boolean empty) {
                            super.updateItem(item, empty);
                            if (item != null) {
                                setText(item.getVersion());
                            } else {
                                setText(null);
                            }
                        }
                    };
                    return cell;
                }
            });
            cmbVersionList.setConverter(new StringConverter<Version>() {

                @Override
                public String toString(Version version) {
                    if (version == null)
                        return null;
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


            // Any entry whose text is "Version..." in the first position compares as smaller;
            // every other pair is ordered by compareVersion, newest first.
            Comparator<? super Version> comparatorByVersionNumber = (o1, o2) -> {
                if (!o1.getVersion().equals("Version...")) {
                    return compareVersion(o1.getVersion(), o2.getVersion());
                }
                return -1;
            };
            FXCollections.sort(versionList, comparatorByVersionNumber);
        } else {
            versionList = FXCollections.observableArrayList();
        }
        // Inserted after sorting at index 0 with id -1, so selectFirst lands on it and a version
        // must be picked explicitly.
        Version tempVersion = new Version("Version...", null, null);
        tempVersion.setVersionId(-1);
        versionList.add(0, tempVersion);
        cmbVersionList.setItems(versionList);
        cmbVersionList.getSelectionModel().selectFirst();

    }

    // Orders versions descending; a "*" segment sorts before any other
    public int compareVersion(String version1, String version2) {
        // Segments are split on dots, so "1.10.2" becomes ["1", "10", "2"]; the loop runs to the
        // length of the longer array.
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        for (int i = 0; i < arr1.length || i < arr2.length; i++) {
            // When either string holds a "*" anywhere, numbers are not compared at all: only the
            // first position where one side is exactly "*" decides. "1.*" against "2.0" finds "*"
            // at index 1 and returns -1, so "1.*" sorts first.
            if (version1.contains("*") || version2.contains("*")) {
                if (i < arr1.length && i < arr2.length) {
                    if (arr1[i].equals("*")) {
                        return -1;

                    } else if (arr2[i].equals("*")) {
                        return 1;
                    }

                }

            } else {
                if (i < arr1.length && i < arr2.length) {
                    // A larger number earlier in the list gives descending order: "1.4" against
                    // "1.10" compares 4 with 10 and returns 1, placing "1.10" before "1.4".
                    // Integer.parseInt throws NumberFormatException on any non-numeric segment.
                    if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                        return 1;
                    } else if (Integer.parseInt(arr1[i]) > Integer.parseInt(arr2[i])) {
                        return -1;
                    }

                } else if (i < arr1.length) {
                    if (Integer.parseInt(arr1[i]) != 0) {
                        return -1;
                    }

                } else if (i < arr2.length) {
                    if (Integer.parseInt(arr2[i]) != 0) {
                        return 1;
                    }

                }

            }

        }
        return 0;
    }


    /**
     * Builds the flow action summary tree under flowActionRoot and records summary rows; it
     * returns true when any problem is found, such as no matching machine group, an empty group or
     * a machine whose platform has no script tags.
     */
    public boolean getWorkflowExecutionMachinesTreeView(Set<MachineGroup> machineGroups, String automationTool) {
        // A Label serves as a mutable flag because locals captured by the lambdas below must be
        // effectively final; "1" means at least one problem was found.
        Label count = new Label("0");
        Comparator<? super FlowAction> compareByFlowActionName = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
        flowActionRoot.getChildren().clear();
        flowActionRoot.setExpanded(true);
        ObservableList<FlowAction> flowActionObservableList = FXCollections.observableArrayList();
        // Actions whose tool mapping id starts with "TempoGeneral" before the first dot are left
        // out of the summary entirely, so they never affect the result.
        workflow.getFlowActions().stream().forEach(flowAction1 -> {
            if (!flowAction1.getAction().getTool().getToolMappingId().split("\\.")[0].equals("TempoGeneral"))
                flowActionObservableList.add(flowAction1);
        });
        // Sorted by name case-insensitively so that the tree lists actions alphabetically.
        FXCollections.sort(flowActionObservableList, compareByFlowActionName);
        for (FlowAction flowAction : flowActionObservableList) {
            // Skipped is held as a string; only the exact text "false" includes the action, so any
            // other value, including a different case, leaves it out.
            if (flowAction.getSkipped().equals("false")) {
                Set<MachineGroup> flowActionDeployedIn = flowAction.getAction().getTool().getMachineGroups();
                // Guava's intersection is a view of the groups both selected for the environment
                // and deployed for the action's tool; an empty view means the action has nowhere
                // to run here.
                Set<MachineGroup> intersection = Sets.intersection(machineGroups, flowActionDeployedIn);
                final TreeItem<Object> flowActionTreeItem =
                        new TreeItem<Object>(flowAction, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
                flowActionTreeItem.setExpanded(true);
                flowActionRoot.getChildren().add(flowActionTreeItem);
                if (!intersection.isEmpty()) {
                    intersection.stream().forEach(
                            machineGroup -> {
                                TreeItem<Object> machineGroupTreeItem =
                                        new TreeItem<>(machineGroup, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
                                flowActionTreeItem.getChildren().add(machineGroupTreeItem);
                                if (!machineGroup.getMachines().isEmpty()) {
                                    machineGroup.getMachines().stream().forEach(machine -> {
                                        TreeItem<Object> machineTreeItem =
                                                new TreeItem<>(machine, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));

                                        machineGroupTreeItem.getChildren().add(machineTreeItem);

                                        // Every machine is checked and adds a summary row, even
                                        // after a failure, so the dialog shows the full list
                                        // rather than stopping at the first problem.
                                        if (!checkWorkflowMachineToolScripts(flowAction, machine, automationTool)) {
                                            count.setText("1");
                                        }
                                    });
                                } else {
                                    // An empty group counts as a problem and gets its own "No
                                    // Machines available" row in the same four-column layout as
                                    // the script rows.
                                    count.setText("1");
                                    TreeItem<Object> machineTreeItem =
                                            new TreeItem<>("No Machines available", new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
                                    machineGroupTreeItem.getChildren().add(machineTreeItem);
                                    machineGroupTreeItem.setExpanded(true);
                                    String[] strings = {flowAction.getAction().getName(), "No Machines available", "", "False"};
                                    toolInfoListWorkflow.add(strings);

                                }

                            }
                    );
                } else {
                    // No group in common adds a failure node to the tree but no summary row.
                    count.setText("1");
                    TreeItem<Object> machineGroupTreeItem =
                            new TreeItem<>("No Machine Groups available", new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
                    flowActionTreeItem.getChildren().add(machineGroupTreeItem);
                    flowActionTreeItem.setExpanded(true);
                }
            }
        }
        // Renders each node by the type of value stored in the tree item: flow action, group,
        // machine, a failure message string or the root Label.
        flowActionCellFactory = new Callback<TreeView<Object>, TreeCell<Object>>() {
            @Override
            public TreeCell<Object> call(TreeView<Object> param) {
                TreeCell<Object> cell = new TreeCell<Object>() {

                    @Override
                    public void updateItem(Object item, boolean empty) {

                        super.updateItem(item, empty);
                        // Empty or reused cells must clear both text and graphic, otherwise a
                        // recycled cell would keep a previous node's content.
                        if (item == null) {
                            setText(null);
                            setGraphic(null);
                            return;
                        }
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
        // For example, three actions where one machine lacks script tags return true; the caller
        // passes this flag to the dialog and uses it to decide whether to send the request.
        return count.getText().equals("1");
    }


    /**
     * Same procedure as the workflow summary but for trigger flow actions, writing into
     * triggerFlowActionRoot, triggerFlowActionCellFactory and toolInfoListTriggerFlow.
     */
    public boolean getTriggerFlowExecutionMachinesTreeView(Set<MachineGroup> machineGroups, String automationTool) {
        Label count = new Label("0");
        triggerFlowActionRoot.getChildren().clear();
        triggerFlowActionRoot.setExpanded(true);
        // A LinkedHashSet keeps the workflow's own order, because unlike the flow action summary
        // this tree is not sorted by name.
        Set<TriggerFlowAction> triggerFlowactionSet = new LinkedHashSet<>();

        workflow.getTriggerFlowActions().stream().forEach(triggerFlowAction1 -> {
            if (!triggerFlowAction1.getAction().getTool().getToolMappingId().split("\\.")[0].equals("TempoGeneral"))
                triggerFlowactionSet.add(triggerFlowAction1);
        });

        for (TriggerFlowAction triggerFlowAction : triggerFlowactionSet) {
            if (triggerFlowAction.getSkipped().equals("false")) {
                Set<MachineGroup> triggerFlowActionDeployedIn = triggerFlowAction.getAction().getTool().getMachineGroups();
                Set<MachineGroup> intersection = Sets.intersection(machineGroups, triggerFlowActionDeployedIn);
                final TreeItem<Object> triggerFlowActionTreeItem =
                        new TreeItem<Object>(triggerFlowAction, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
                triggerFlowActionTreeItem.setExpanded(true);
                triggerFlowActionRoot.getChildren().add(triggerFlowActionTreeItem);
                if (!intersection.isEmpty()) {
                    intersection.stream().forEach(
                            machineGroup -> {
                                TreeItem<Object> machineGroupTreeItem =
                                        new TreeItem<>(machineGroup, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
                                triggerFlowActionTreeItem.getChildren().add(machineGroupTreeItem);
                                if (!machineGroup.getMachines().isEmpty()) {
                                    machineGroup.getMachines().stream().forEach(machine -> {
                                        TreeItem<Object> machineTreeItem =
                                                new TreeItem<>(machine, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));

                                        machineGroupTreeItem.getChildren().add(machineTreeItem);

                                        // Each machine is checked against the toolbox the same way
                                        // as for flow actions, and a failed check sets the flag
                                        // while the loop continues.
                                        if (!checkTriggerMachineToolScripts(triggerFlowAction, machine, automationTool)) {
                                            count.setText("1");
                                        }
                                    });
                                } else {
                                    count.setText("1");
                                    TreeItem<Object> machineTreeItem =
                                            new TreeItem<>("No Machines available", new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
                                    machineGroupTreeItem.getChildren().add(machineTreeItem);
                                    machineGroupTreeItem.setExpanded(true);
                                    String[] strings = {triggerFlowAction.getAction().getName(), "No Machines available", "", "False"};
                                    toolInfoListTriggerFlow.add(strings);

                                }


                            }
                    );
                } else {
                    count.setText("1");
                    TreeItem<Object> machineGroupTreeItem =
                            new TreeItem<>("No Machine Groups available", new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
                    triggerFlowActionTreeItem.getChildren().add(machineGroupTreeItem);
                    triggerFlowActionTreeItem.setExpanded(true);
                }
            }
        }
        // Must be built here because btnExecuteWorkflow_Click passes it to the dialog right after
        // this call.
        triggerFlowActionCellFactory = new Callback<TreeView<Object>, TreeCell<Object>>() {
            @Override
            public TreeCell<Object> call(TreeView<Object> param) {
                TreeCell<Object> cell = new TreeCell<Object>() {

                    @Override
                    public void updateItem(Object item, boolean empty) {

                        super.updateItem(item, empty);
                        if (item == null) {
                            setText(null);
                            setGraphic(null);
                            return;
                        }
                        if (item instanceof TriggerFlowAction) {
                            TriggerFlowAction triggerFlowAction = (TriggerFlowAction) item;
                            setText(triggerFlowAction.getName());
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
        // Returns true when the trigger flow has any problem; in trigger mode the caller aborts
        // only when both this and the workflow flag are true.
        return count.getText().equals("1");
    }


    /*
        The following methods check in the toolbox whether the action has script tags
        for the machine's platform with the chosen automation tool.
    */
    private boolean checkWorkflowMachineToolScripts(FlowAction flowAction, Machine machine, String automationTool) {
        // The tool mapping id is expected as "group.tool"; an id without a dot makes the [1] index
        // throw ArrayIndexOutOfBoundsException, and this happens before the WorkFlowStatus
        // shortcut below.
        String toolGroupName = flowAction.getAction().getTool().getToolMappingId().split("\\.")[0];
        String toolName = flowAction.getAction().getTool().getToolMappingId().split("\\.")[1];
        // The workflow-status tool always passes, without a toolbox lookup and without a summary
        // row.
        if (flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            return true;
        }
        // Walks the toolbox from group to tool, action, script for the chosen automation tool, and
        // platform for the machine, all by case-insensitive id. Each get() throws
        // NoSuchElementException when its step finds nothing.
        com.dormelor.tempo.engine.toolbox.model.ToolGroup toolBoxToolGroup = toolbox.getToolGroups().stream().filter(toolGroup1 -> toolGroup1.getToolGroupId().equalsIgnoreCase(toolGroupName)).findFirst().get();
        com.dormelor.tempo.engine.toolbox.model.Tool toolBoxTool = toolBoxToolGroup.getTools().stream().filter(tool -> tool.getToolId().equalsIgnoreCase(toolName)).findFirst().get();
        com.dormelor.tempo.engine.toolbox.model.Action toolBoxAction = toolBoxTool.getToolActions().stream().filter(action -> action.getActionId().equalsIgnoreCase(flowAction.getAction().getName())).findFirst().get();
        Script toolBoxScript = toolBoxAction.getActionScripts().stream().filter(script -> script.getScriptId().equalsIgnoreCase(automationTool)).findFirst().get();
        Platform machinePlatform = toolBoxScript.getPlatformList().stream().filter(platform -> platform.getPlatFormId().equalsIgnoreCase(machine.getPlatform())).findFirst().get();

        // A platform with at least one script tag can run the action; the result and a row marked
        // "True" or "False" go into the workflow summary set.
        if (!machinePlatform.getScriptTags().isEmpty()) {
            String[] strings = {toolBoxAction.getActionId(), machine.getName(), machine.getPlatform(), "True"};
            toolInfoListWorkflow.add(strings);
            return true;
        } else {
            String[] strings = {toolBoxAction.getActionId(), machine.getName(), machine.getPlatform(), "False"};
            toolInfoListWorkflow.add(strings);
            return false;
        }
    }


    /**
     * Mirror of the flow action check that writes its rows into toolInfoListTriggerFlow; the same
     * rules on the mapping id and on missing toolbox entries apply.
     */
    private boolean checkTriggerMachineToolScripts(TriggerFlowAction triggerFlowAction, Machine machine, String automationTool) {
        String toolGroupName = triggerFlowAction.getAction().getTool().getToolMappingId().split("\\.")[0];
        String toolName = triggerFlowAction.getAction().getTool().getToolMappingId().split("\\.")[1];
        if (triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            return true;
        }
        com.dormelor.tempo.engine.toolbox.model.ToolGroup toolBoxToolGroup = toolbox.getToolGroups().stream().filter(toolGroup1 -> toolGroup1.getToolGroupId().equalsIgnoreCase(toolGroupName)).findFirst().get();
        com.dormelor.tempo.engine.toolbox.model.Tool toolBoxTool = toolBoxToolGroup.getTools().stream().filter(tool -> tool.getToolId().equalsIgnoreCase(toolName)).findFirst().get();
        com.dormelor.tempo.engine.toolbox.model.Action toolBoxAction = toolBoxTool.getToolActions().stream().filter(action -> action.getActionId().equalsIgnoreCase(triggerFlowAction.getAction().getName())).findFirst().get();
        Script toolBoxScript = toolBoxAction.getActionScripts().stream().filter(script -> script.getScriptId().equalsIgnoreCase(automationTool)).findFirst().get();
        Platform machinePlatform = toolBoxScript.getPlatformList().stream().filter(platform -> platform.getPlatFormId().equalsIgnoreCase(machine.getPlatform())).findFirst().get();
        if (!machinePlatform.getScriptTags().isEmpty()) {
            String[] strings = {toolBoxAction.getActionId(), machine.getName(), machine.getPlatform(), "True"};
            toolInfoListTriggerFlow.add(strings);
            return true;
        } else {
            String[] strings = {toolBoxAction.getActionId(), machine.getName(), machine.getPlatform(), "False"};
            toolInfoListTriggerFlow.add(strings);
            return false;
        }
    }


    private void updateAutomationToolsList() {
        // The toolbox fills the list once; a list the agent sent (AUTOMATION_LIST) is kept.
        if (automationToolsList == null) {
            automationToolsList = FXCollections.observableArrayList(toolbox.getAutomationTools());
        }
        // The cell factory is set again on each call, which just replaces the previous one.
        cmbAutomationToolsList.getItems().clear();
        cmbAutomationToolsList.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
            @Override
            public ListCell<String> call(ListView<String> param) {
                final ListCell<String> cell = new ListCell<String>() {
                    {
                        super.setWrapText(true);
                    }

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            setText(item);
                        } else {
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        });

        // Sorted case-insensitively before the placeholder is added at index 0, which is then
        // selected so that a tool must be chosen explicitly.
        Comparator<? super String> comparatorByAutomationToolName = (o1, o2) -> o1.compareToIgnoreCase(o2);
        FXCollections.sort(automationToolsList, comparatorByAutomationToolName);
        automationToolsList.add(0, AutomationToolDefaultDropDown);
        cmbAutomationToolsList.setItems(automationToolsList);
        cmbAutomationToolsList.getSelectionModel().select(AutomationToolDefaultDropDown);

    }

    public WorkFlow getWorkflow() {
        return workflow;
    }

    /**
     * Fails before initialize has run because the change support is created there.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }


    /**
     * Runs once after FXML injection: creates the change support, sizes both canvases, wires the
     * logger and agent to this controller and guards the trigger toggle.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        propertyChangeSupport = new PropertyChangeSupport(this);
        // Binding the canvases' preferred size to their scroll panes makes each graph fill its
        // viewport at least.
        workflowCanvas.prefWidthProperty().bind(scrollPaneWorkflow.widthProperty());
        workflowCanvas.prefHeightProperty().bind(scrollPaneWorkflow.heightProperty());

        triggersCanvas.prefWidthProperty().bind(scrollPaneTriggers.widthProperty());
        triggersCanvas.prefHeightProperty().bind(scrollPaneTriggers.heightProperty());


        // The logger writes into the log table; the agent receives the same logger, and this
        // controller listens to both so that their events reach propertyChange.
        logger = new TreeViewLogger(tableViewLog);
        logger.addPropertyChangeListener(this);
        agent = new WorkstationAgent(logger);
        agent.addPropertyChangeListener(this);
        btnPauseWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png"));

        // The toggle is turned back off with an error dialog when the workflow has no trigger flow
        // actions; it reads workflow, so setWorkflow must have run before the user can click it.
        optTriggers.setOnAction(event -> {
            if (workflow.getTriggerFlowActions().isEmpty()) {
                optTriggers.setSelected(false);
                MessageBox.showErrorDialog("Workflow Cannot be Executed with Triggers", "Trigger Workflow has not been designed", "Design the trigger workflow to execute the workflow with triggers");
            }
        });

    }


    /**
     * Returns true only when the agent connects. UnknownHostException and ConnectException are
     * subclasses of IOException, so they have to be caught before it to get their own messages.
     */
    private boolean connect() {
        try {
            agent.connect();
            return true;
        } catch (UnknownHostException e) {
            logger.logNow(new Log(FAIL, "Server Connect", "Host Invalid. Failed to connect to Tempo Server"));
        } catch (ConnectException ce) {
            logger.logNow(new Log(FAIL, "Server Connect", "Connecting to the Tempo Server Failed... May be Tempo server is down or Server IP is Wrong"));
        } catch (IOException e) {
            logger.logNow(new Log(FAIL, "Server Connect", "Connecting to the Server Failed...May be trustore file missing"));
        }
        return false;
    }

    private boolean isConnected() {
        return agent.isConnected();
    }

    /**
     * Notifies the server with NOTIFY_DISCONNECTED and disables pause and stop; it does not
     * re-enable the execute controls, which callers do through enableExecuteButton when a run
     * ends.
     */
    private void disconnect() {
        try {
            agent.sendPacket(new Packet(Packet.COMMAND.NOTIFY_DISCONNECTED, agent.agentName, new String[]{"disconnect"}, "Server"));
            logger.logNow(new Log(SUCCESS, "Server Disconnect", "Disconnected from Tempo Server"));
            btnPauseWorkflow.setDisable(true);
            btnStopWorkflow.setDisable(true);
        } catch (IOException e) {
            logger.logNow(new Log(FAIL, "Server Disconnect", e.getMessage()));
        }
    }


    public FlowActionPane getSelectedFlowActionPane() {
        return selectedFlowActionPane;
    }


    public TriggerFlowActionPane getSelectedTriggerFlowActionPane() {
        return selectedTriggerFlowActionPane;
    }


    public void setSelectedFlowActionPane(FlowActionPane selectedFlowActionPane) {
        this.selectedFlowActionPane = selectedFlowActionPane;
    }

    public void setSelectedTriggerFlowActionPane(TriggerFlowActionPane selectedTriggerFlowActionPane) {
        this.selectedTriggerFlowActionPane = selectedTriggerFlowActionPane;
    }

    /**
     * Fills the name label and rebuilds both canvases from the current workflow; called by
     * setWorkflow.
     */
    private void updateWorkflowInformation() {

        txtWorkflowName.setText(workflow.getName());
        updateWorkflowCanvas();
        updateTriggerFlowCanvas();
    }

    /**
     * Clears the maps and canvas first so that a rebuild never keeps panes of a previously shown
     * workflow.
     */
    protected void updateWorkflowCanvas() {
        flowActionMap.clear();
        workflowCanvas.getChildren().clear();
        flowActionPanes.clear();

        // Panes are created in name order; the maps are HashMaps, so lookups rely on the id keys,
        // not on that order.
        ObservableList<FlowAction> workFlowFlowActionsObservableList = FXCollections.observableArrayList(workflow.getFlowActions());
        Comparator<? super FlowAction> comparatorFlowActionName = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
        FXCollections.sort(workFlowFlowActionsObservableList, comparatorFlowActionName);

        workFlowFlowActionsObservableList.stream().forEach(flowAction -> {
            FlowActionPane flowActionPane = new FlowActionPane(flowAction, this);
            flowActionPanes.put(flowAction.getFlowActionId().getId(), flowActionPane);
            flowActionMap.put(flowAction.getFlowActionId().getId(), flowAction);
        });


        // Each link's endpoints are replaced with the map instances of the same id, so the link,
        // its polygon and the panes all share one FlowAction object. Every endpoint id must match
        // a flow action of the workflow, otherwise the pane lookup returns null and adding to its
        // link lists fails.
        workflow.getLinkFlowActions().stream().forEach(linkFlowAction -> {

            linkFlowAction.setFromFlowAction(flowActionMap.get(linkFlowAction.getFromFlowAction().getFlowActionId().getId()));
            linkFlowAction.setToFlowAction(flowActionMap.get(linkFlowAction.getToFlowAction().getFlowActionId().getId()));
            FlowActionLinkPolygon flowActionLinkPolygon = new FlowActionLinkPolygon(linkFlowAction, this);
            FlowActionPane fromFlowActionPane = searchFlowActionPane(linkFlowAction.getFromFlowAction());
            FlowActionPane toFlowActionPane = searchFlowActionPane(linkFlowAction.getToFlowAction());
            flowActionLinkPolygon.setFromFlowActionPane(fromFlowActionPane);
            flowActionLinkPolygon.setToFlowActionPane(toFlowActionPane);
            fromFlowActionPane.outLinks.add(flowActionLinkPolygon);
            toFlowActionPane.inLinks.add(flowActionLinkPolygon);
        });

    }

    /**
     * Trigger-flow counterpart of updateWorkflowCanvas, with the same clearing, map building and
     * link wiring rules, in the workflow's own order.
     */
    protected void updateTriggerFlowCanvas() {

        triggerFlowActionMap.clear();
        triggersCanvas.getChildren().clear();
        triggerFlowActionPanes.clear();


        workflow.getTriggerFlowActions().stream().forEach(triggerFlowAction -> {
            TriggerFlowActionPane triggerFlowActionPane = new TriggerFlowActionPane(triggerFlowAction, this);
            triggerFlowActionPanes.put(triggerFlowAction.getTriggerFlowActionId().getId(), triggerFlowActionPane);
            triggerFlowActionMap.put(triggerFlowAction.getTriggerFlowActionId().getId(), triggerFlowAction);
        });


        // Trigger links are rewired to the mapped trigger flow actions before their polygon is
        // attached to both panes' inLinks and outLinks.
        workflow.getTriggerLinkFlowActions().stream().forEach(triggerLinkFlowAction -> {

            triggerLinkFlowAction.setFromTriggerFlowAction(triggerFlowActionMap.get(triggerLinkFlowAction.getFromTriggerFlowAction().getTriggerFlowActionId().getId()));
            triggerLinkFlowAction.setToTriggerFlowAction(triggerFlowActionMap.get(triggerLinkFlowAction.getToTriggerFlowAction().getTriggerFlowActionId().getId()));
            TriggerFlowActionLinkPolygon triggerFlowActionLinkPolygon = new TriggerFlowActionLinkPolygon(triggerLinkFlowAction, this);
            TriggerFlowActionPane fromTriggerFlowActionPane = searchTriggerFlowActionPane(triggerLinkFlowAction.getFromTriggerFlowAction());
            TriggerFlowActionPane toTriggerFlowActionPane = searchTriggerFlowActionPane(triggerLinkFlowAction.getToTriggerFlowAction());
            triggerFlowActionLinkPolygon.setFromTriggerFlowActionPane(fromTriggerFlowActionPane);
            triggerFlowActionLinkPolygon.setToTriggerFlowActionPane(toTriggerFlowActionPane);
            fromTriggerFlowActionPane.outLinks.add(triggerFlowActionLinkPolygon);
            toTriggerFlowActionPane.inLinks.add(triggerFlowActionLinkPolygon);
        });

    }

    /**
     * Returns null when no pane exists for the id, so callers must hold an action that came from
     * the current workflow.
     */
    private FlowActionPane searchFlowActionPane(FlowAction flowAction) {
        if (flowActionPanes.containsKey(flowAction.getFlowActionId().getId())) {
            return flowActionPanes.get(flowAction.getFlowActionId().getId());
        }

        return null;
    }


    private TriggerFlowActionPane searchTriggerFlowActionPane(TriggerFlowAction triggerFlowAction) {
        if (triggerFlowActionPanes.containsKey(triggerFlowAction.getTriggerFlowActionId().getId())) {
            return triggerFlowActionPanes.get(triggerFlowAction.getTriggerFlowActionId().getId());
        }
        return null;
    }


    /**
     * Does nothing when the view closes; the agent connection stays as it is.
     */
    @Override
    public void closing() {

    }


    /**
     * Dispatches on the event name, compared case-insensitively. Status events carry a String[] in
     * getNewValue, deployment events carry ids in getOldValue and the DeploymentLog in
     * getNewValue, and AUTOMATION_LIST carries one string.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equalsIgnoreCase("DISCONNECTED")) {
            logger.logNow(new Log(INFO, "Server Disconnect", "Server disconnected"));

        } else if (event.getPropertyName().equalsIgnoreCase("FLOWACTION_STATUS")) { //flowActionId, status
            // content[0] is the flow action id, which must belong to a pane built by
            // updateWorkflowCanvas; content[1] is the status text mapped to an ExecuteResult
            // status below.
            String[] content = (String[]) event.getNewValue();
            System.out.println("FLOWACTION_STATUS : " + content[0] + "," + content[1]);
            FlowActionPane flowActionPane = flowActionPanes.get(Integer.parseInt(content[0]));
            // Each known status stores a new execute log on the flow action, refreshes its icon
            // and upserts the log into currentDeploymentLog. An unknown status creates no log but
            // still reaches the dashboard event, progress update and log line below.
            if (content[1].equals("SUCCESS")) {
                FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog, flowActionPane.getFlowAction().getFlowActionId().getId(), ExecuteResult.STATUS.SUCCESS.toString(), content[1]);
                flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
                flowActionPane.updateIcon();
                updateDeploymentLog(flowActionExecuteLog);
            } else if (content[1].equals("FAIL")) {
                FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog, flowActionPane.getFlowAction().getFlowActionId().getId(), ExecuteResult.STATUS.FAIL.toString(), content[1]);
                flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
                flowActionPane.updateIcon();
                updateDeploymentLog(flowActionExecuteLog);
            } else if (content[1].equals("SKIP")) {
                FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog, flowActionPane.getFlowAction().getFlowActionId().getId(), ExecuteResult.STATUS.SKIP.toString(), content[1]);
                flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
                flowActionPane.updateIcon();
                updateDeploymentLog(flowActionExecuteLog);
            } else if (content[1].equals("FORCE_SKIP")) {
                FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog, flowActionPane.getFlowAction().getFlowActionId().getId(), ExecuteResult.STATUS.FORCE_SKIP.toString(), content[1]);
                flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
                flowActionPane.updateIcon();
                updateDeploymentLog(flowActionExecuteLog);
            } else if (content[1].equals("IN_PROGRESS")) {
                FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog, flowActionPane.getFlowAction().getFlowActionId().getId(), ExecuteResult.STATUS.EXECUTING.toString(), content[1]);
                flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
                flowActionPane.updateIcon();
                updateDeploymentLog(flowActionExecuteLog);
            } else if (content[1].equals("FORCE_STOP")) {
                FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog, flowActionPane.getFlowAction().getFlowActionId().getId(), ExecuteResult.STATUS.FORCE_STOP.toString(), content[1]);
                flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
                flowActionPane.updateIcon();
                updateDeploymentLog(flowActionExecuteLog);
            } else if (content[1].equals("WORKFLOW_STATUS_NODE")) {
                // For a workflow-status node the stored status comes from content[3], so the event
                // must carry at least four values.
                FlowActionExecuteLog flowActionExecuteLog = new FlowActionExecuteLog(currentDeploymentLog, flowActionPane.getFlowAction().getFlowActionId().getId(), content[3], content[1]);
                flowActionPane.getFlowAction().setFlowActionExecuteLog(flowActionExecuteLog);
                flowActionPane.updateIcon();
                updateDeploymentLog(flowActionExecuteLog);
            }


            // The dashboard is told after every flow action status; the trigger branch below only
            // updates the progress bar.
            propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDashboard", null, currentDeploymentLog);
            updateWorkflowProgressBar();
            logger.logNow(new Log(INFO, "FLOWACTION_STATUS", "Flow Action Name:" + flowActionPane.getFlowAction().getName() + "\tStatus:" + content[1]));

        } else if (event.getPropertyName().equalsIgnoreCase("TRIGGER_FLOWACTION_STATUS")) { //triggerFlowActionId, status
            String[] content = (String[]) event.getNewValue();
            System.out.println("TRIGGER_FLOWACTION_STATUS : " + content[0] + "," + content[1]);
            TriggerFlowActionPane triggerFlowActionPane = triggerFlowActionPanes.get(Integer.parseInt(content[0]));
            if (content[1].equals("SUCCESS")) {
                TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(currentDeploymentLog, triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(), ExecuteResult.STATUS.SUCCESS.toString(), content[1]);
                triggerFlowActionPane.getTriggerFlowAction().setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
                triggerFlowActionPane.updateIcon();
                updateDeploymentLog(triggerFlowActionExecuteLog);
            } else if (content[1].equals("FAIL")) {
                TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(currentDeploymentLog, triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(), ExecuteResult.STATUS.FAIL.toString(), content[1]);
                triggerFlowActionPane.getTriggerFlowAction().setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
                triggerFlowActionPane.updateIcon();
                updateDeploymentLog(triggerFlowActionExecuteLog);
            } else if (content[1].equals("SKIP")) {
                TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(currentDeploymentLog, triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(), ExecuteResult.STATUS.SKIP.toString(), content[1]);
                triggerFlowActionPane.getTriggerFlowAction().setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
                triggerFlowActionPane.updateIcon();
                updateDeploymentLog(triggerFlowActionExecuteLog);
            } else if (content[1].equals("FORCE_SKIP")) {
                TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(currentDeploymentLog, triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(), ExecuteResult.STATUS.FORCE_SKIP.toString(), content[1]);
                triggerFlowActionPane.getTriggerFlowAction().setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
                triggerFlowActionPane.updateIcon();
                updateDeploymentLog(triggerFlowActionExecuteLog);
            } else if (content[1].equals("IN_PROGRESS")) {
                TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(currentDeploymentLog, triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(), ExecuteResult.STATUS.EXECUTING.toString(), content[1]);
                triggerFlowActionPane.getTriggerFlowAction().setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
                triggerFlowActionPane.updateIcon();
                updateDeploymentLog(triggerFlowActionExecuteLog);
            } else if (content[1].equals("FORCE_STOP")) {
                TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(currentDeploymentLog, triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(), ExecuteResult.STATUS.FORCE_STOP.toString(), content[1]);
                triggerFlowActionPane.getTriggerFlowAction().setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
                triggerFlowActionPane.updateIcon();
                updateDeploymentLog(triggerFlowActionExecuteLog);
            } else if (content[1].equals("WORKFLOW_STATUS_NODE")) {
                // Unlike the flow action branch, a trigger workflow-status node takes its status
                // from content[2].
                TriggerFlowActionExecuteLog triggerFlowActionExecuteLog = new TriggerFlowActionExecuteLog(currentDeploymentLog, triggerFlowActionPane.getTriggerFlowAction().getTriggerFlowActionId().getId(), content[2], content[1]);
                triggerFlowActionPane.getTriggerFlowAction().setTriggerFlowActionExecuteLog(triggerFlowActionExecuteLog);
                triggerFlowActionPane.updateIcon();
                updateDeploymentLog(triggerFlowActionExecuteLog);
            }

            // Trigger progress is written to the same progress bar and labels as workflow
            // progress, so the display shows whichever flow reported last.
            updateTriggerFlowProgressBar();
            logger.logNow(new Log(INFO, "TRIGGERFLOWACTION_STATUS", "Trigger Flow Action Name:" + triggerFlowActionPane.getTriggerFlowAction().getName() + "\tStatus:" + content[1]));

        } else if (event.getPropertyName().equalsIgnoreCase("WORKFLOW_STATUS")) {
            String[] content = (String[]) event.getNewValue();
            System.out.println("WORKFLOW_STATUS : " + content[0] + "," + content[1]);
            if (content[1].equals("START")) {
                logger.logNow(new Log(INFO, "WORKFLOW_STATUS", "Workflow Name :" + content[0] + "\tStatus:" + content[1]));
            } else {
                logger.logNow(new Log(INFO, "WORKFLOW_STATUS", "Workflow Name :" + content[0] + "\tStatus:" + content[1]));
                currentDeploymentLog.setStatus(content[1]);
                enableExecuteButton();
                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDeploymentLogsList", null, null);
                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDashboard", null, currentDeploymentLog);
                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.removeWorkflowExecutionMonitor", null, this);
                disconnect();
            }
        } else if (event.getPropertyName().equalsIgnoreCase("TRIGGER_WORKFLOW_STATUS")) {
            String[] content = (String[]) event.getNewValue();
            System.out.println("TRIGGER_WORKFLOW_STATUS : " + content[0] + "," + content[1]);
            if (content[1].equals("START")) {
                logger.logNow(new Log(INFO, "TRIGGERFLOW_STATUS", "Workflow Name :" + content[0] + "\tStatus:" + content[1]));
            } else if (content[1].equals("SUCCESS")) {
                logger.logNow(new Log(INFO, "TRIGGERFLOW_STATUS", "Workflow Name :" + content[0] + "\tStatus:" + content[1]));

            } else {
                logger.logNow(new Log(INFO, "TRIGGERFLOW_STATUS", "Workflow Name :" + content[0] + "\tStatus:" + content[1]));
                currentDeploymentLog.setStatus(content[1]);
                enableExecuteButton();
                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDeploymentLogsList", null, null);
                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDashboard", null, currentDeploymentLog);
                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.removeWorkflowExecutionMonitor", null, this);
                disconnect();
            }
        } else if (event.getPropertyName().equalsIgnoreCase("PAUSE_WORKFLOW")) {
            String[] content = (String[]) event.getNewValue();
            logger.logNow(new Log(INFO, "PAUSE_WORKFLOW", "Workflow Name:" + content[0] + "\tStatus:" + content[1]));
            propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDeploymentLogsList", null, null);
            propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDashboard", null, currentDeploymentLog);

        } else if (event.getPropertyName().equalsIgnoreCase("RESUME_WORKFLOW")) {
            String[] content = (String[]) event.getNewValue();
            logger.logNow(new Log(INFO, "RESUME_WORKFLOW", "Workflow Name:" + content[0] + "\tStatus:" + content[1]));
            propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDeploymentLogsList", null, null);
            propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDashboard", null, currentDeploymentLog);

        } else if (event.getPropertyName().equalsIgnoreCase("AUTOMATION_LIST")) {
            String content = (String) event.getNewValue();
            automationToolsList = FXCollections.observableArrayList(content.split("/"));
            updateAutomationToolsList();
        } else if (event.getPropertyName().equalsIgnoreCase("NEW_DEPLOYMENTLOG")) {
            String[] content = (String[]) event.getOldValue();
            System.out.println("NEW_DEPLOYMENTLOG : " + content[0] + "," + content[1]);
            int workflowID = Integer.parseInt(content[0]);
            int environmentID = Integer.parseInt(content[1]);
            DeploymentLog deploymentLog = (DeploymentLog) event.getNewValue();
            if (workflow.getWorkFlowId() == workflowID && environmentID == cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId()) {
                // A log already held for the same workflow and environment is kept, with its
                // stored environment string "id,name" compared by the part before the first comma,
                // for example "7,Staging" gives "7". A new run sets the field to null first, so
                // its log is always adopted.
                if (currentDeploymentLog == null || ( currentDeploymentLog != null && (currentDeploymentLog.getWorkFlow().getWorkFlowId() != workflowID || !currentDeploymentLog.getEnvironment().split(",")[0].equals(environmentID+"")))) {
                    System.out.println("NEW_DEPLOYMENTLOG : currentDeploymentLog = deploymentLog");
                    currentDeploymentLog = deploymentLog;
                    currentDeploymentLog.setWorkFlow(workflow);
                    // The environment is stored as "id,name" and the version as its text, taken
                    // from the current picker selections, which stay locked while a run is active.
                    currentDeploymentLog.setEnvironment(cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId() + "," + cmbEnvironmentList.getSelectionModel().getSelectedItem().getName());
                    currentDeploymentLog.setVersion(cmbVersionList.getSelectionModel().getSelectedItem().getVersion());
                    workflow.getDeploymentLogs().add(currentDeploymentLog);
                }
                // Switches to the workflow tab even when execution was started in trigger mode.
                tabPaneFlows.getSelectionModel().select(tabWorkflow);

                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDeploymentLogsList", null, null);
                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDashboard", null, currentDeploymentLog);
            }
        } else if (event.getPropertyName().equalsIgnoreCase("NEW_TRIGGER_DEPLOYMENT") ) {
            String[] content = (String[]) event.getOldValue();
            System.out.println("NEW_TRIGGER_DEPLOYMENT : " + content[0] + "," + content[1]);
            int workflowID = Integer.parseInt(content[0]);
            int environmentID = Integer.parseInt(content[1]);
            DeploymentLog deploymentLog = (DeploymentLog) event.getNewValue();
            if (workflow.getWorkFlowId() == workflowID && environmentID == cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId()) {
                System.out.println("NEW_TRIGGER_DEPLOYMENT : currentDeploymentLog = deploymentLog");
                currentDeploymentLog = deploymentLog;
                currentDeploymentLog.setWorkFlow(workflow);
                currentDeploymentLog.setEnvironment(cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId() + "," + cmbEnvironmentList.getSelectionModel().getSelectedItem().getName());
                currentDeploymentLog.setVersion(cmbVersionList.getSelectionModel().getSelectedItem().getVersion());
                workflow.getDeploymentLogs().add(currentDeploymentLog);

                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDeploymentLogsList", null, null);
                propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.updateDashboard", null, currentDeploymentLog);
            }
        }

    }

    /**
     * Upsert keyed by flow action id: an existing entry only takes the new status, otherwise the
     * new log is appended; currentDeploymentLog must already be set.
     */
    private void updateDeploymentLog(FlowActionExecuteLog flowActionExecuteLog) {

        Optional<FlowActionExecuteLog> result = currentDeploymentLog.getFlowActionExecuteLogs().stream().filter(flowActionExecuteLog1 -> flowActionExecuteLog1.getFlowActionId() == flowActionExecuteLog.getFlowActionId()).findAny();
        if (result.isPresent()) {
            FlowActionExecuteLog oldFlowActionExecuteLog = result.get();
            oldFlowActionExecuteLog.setStatus(flowActionExecuteLog.getStatus());
        } else {
            currentDeploymentLog.getFlowActionExecuteLogs().add(flowActionExecuteLog);
        }
    }

    /**
     * Same upsert for trigger flow action logs, matching on the trigger flow action id.
     */
    private void updateDeploymentLog(TriggerFlowActionExecuteLog triggerFlowActionExecuteLog){
        Optional<TriggerFlowActionExecuteLog> result = currentDeploymentLog.getTriggerFlowActionExecuteLogs().stream().filter(triggerFlowActionExecuteLog1 -> triggerFlowActionExecuteLog1.getTriggerFlowActionId() == triggerFlowActionExecuteLog.getTriggerFlowActionId()).findAny();
        if (result.isPresent()) {
            TriggerFlowActionExecuteLog oldTriggerFlowActionExecuteLog = result.get();
            oldTriggerFlowActionExecuteLog.setStatus(triggerFlowActionExecuteLog.getStatus());
        } else {
            currentDeploymentLog.getTriggerFlowActionExecuteLogs().add(triggerFlowActionExecuteLog);
        }
    }


    /**
     * Selects the picker entries that match the given environment id, version id and tool name
     * (case-insensitive), then runs the normal execute path; a value with no match leaves the
     * previous selection, which validation may then reject.
     */
    public void startExecution(Environment environment, Version version, String automationTool) {
        cmbEnvironmentList.getItems().stream().forEach((environment1) -> {
            if (environment.getEnvironmentId() == environment1.getEnvironmentId()) {
                cmbEnvironmentList.getSelectionModel().select(environment1);

            }
        });
        cmbVersionList.getItems().stream().forEach((version1) -> {
            if (version.getVersionId() == version1.getVersionId()) {
                cmbVersionList.getSelectionModel().select(version1);
            }
        });
        cmbAutomationToolsList.getItems().stream().forEach((automationTool1) -> {
            if (automationTool1.equalsIgnoreCase(automationTool)) {
                cmbAutomationToolsList.getSelectionModel().select(automationTool1);
            }
        });

        btnExecuteWorkflow_Click();


    }

    /**
     * Full execution path: validate pickers, connect, reset run state, build and show the summary,
     * then send the execute request only if the dialog returns Execute.
     */
    public void btnExecuteWorkflow_Click() {
        // validateComboBoxes returns true when something is missing and has already shown its
        // error, so nothing is connected.
        if (validateComboBoxes()) {
            return;
        }
        if (connect()) {
            btnPauseWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png"));
            setNewToolTip(btnPauseWorkflow, "Pause");
            // A new run always starts in the running state, so the next pause click sends
            // PAUSE_WORKFLOW.
            this.isPaused = true;
            // Previous execute logs are dropped and every pane icon is redrawn, so the graphs show
            // no status from an earlier run.
            for (FlowAction flowAction : workflow.getFlowActions()) {
                flowAction.setFlowActionExecuteLog(null);
            }
            for (TriggerFlowAction triggerFlowAction : workflow.getTriggerFlowActions()) {
                triggerFlowAction.setTriggerFlowActionExecuteLog(null);
            }
            for (Map.Entry<Integer, FlowActionPane> entry : flowActionPanes.entrySet()) {
                entry.getValue().updateIcon();
            }

            for (Map.Entry<Integer, TriggerFlowActionPane> entry : triggerFlowActionPanes.entrySet()) {
                entry.getValue().updateIcon();
            }


            // Machine groups are collected from the flow actions for the selected environment and
            // used for both the workflow and the trigger summary.
            Set<MachineGroup> machineGroupSet = new HashSet<>();
            workflow.getFlowActions().stream().forEach(flowAction -> machineGroupSet.addAll(workFlowExecutorValidator.getWorkflowExecutionMachineGroupSet(flowAction, workflow, cmbEnvironmentList.getSelectionModel().getSelectedItem())));
            String automationTool = cmbAutomationToolsList.getSelectionModel().getSelectedItem();

            // Cleared here because both summary builders only add rows.
            toolInfoListWorkflow.clear();
            toolInfoListTriggerFlow.clear();


            // Both flags start true, so in workflow-only mode the combined check below depends
            // only on the workflow result.
            boolean notExecutableWorkflow = true;
            boolean notExecutableTriggerFlow = true;
            Optional<ButtonType> result = null;
            if (!optTriggers.isSelected()) {
                // showing the execution summary popup with only workflow.
                notExecutableWorkflow = getWorkflowExecutionMachinesTreeView(machineGroupSet, automationTool);
                result = MessageBox.showWorkflowExecutionSummaryTreeView("Flow Action Execution Summary", "", "Content",
                        flowActionRoot, flowActionCellFactory, toolInfoListWorkflow, notExecutableWorkflow, cmbEnvironmentList.getSelectionModel().getSelectedItem().getName(), cmbVersionList.getSelectionModel().getSelectedItem().getVersion(), automationTool);
            } else {
                // showing the execution summary popup with workflow and triggering workflow
                notExecutableWorkflow = getWorkflowExecutionMachinesTreeView(machineGroupSet, automationTool);
                notExecutableTriggerFlow = getTriggerFlowExecutionMachinesTreeView(machineGroupSet, automationTool);
                result = MessageBox.showWorkflowExecutionSummaryTreeView("Flow Action Execution Summary", "", "Content",
                        flowActionRoot, flowActionCellFactory, toolInfoListWorkflow, triggerFlowActionRoot, triggerFlowActionCellFactory, toolInfoListTriggerFlow, (notExecutableWorkflow && notExecutableTriggerFlow), cmbEnvironmentList.getSelectionModel().getSelectedItem().getName(), cmbVersionList.getSelectionModel().getSelectedItem().getVersion(), automationTool);
            }

            // In trigger mode the request is dropped only when both flows have problems: a
            // workflow problem with a clean trigger flow still proceeds if Execute was pressed.
            // Any other dialog button disconnects.
            if ((notExecutableWorkflow && notExecutableTriggerFlow) || !result.get().getText().equals("Execute")) {
                disconnect();
            } else {
                // Connection state is checked again because the summary dialog waits for the user.
                if (isConnected()) {
                    // Locks the pickers so that pause and stop, which read them, send the same ids
                    // as the execute request.
                    disableExecuteButton();
                    int environmentID = cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId();
                    int versionID = cmbVersionList.getSelectionModel().getSelectedItem().getVersionId();
                    progressbarWorkflowExec.setStyle("-fx-accent: green;");
                    progressbarWorkflowExec.setProgress(0);
                    // Cleared so that the next NEW_DEPLOYMENTLOG event is adopted as this run's
                    // log.
                    currentDeploymentLog = null;

                    try {
                        if (!optTriggers.isSelected()) {
                            tabPaneFlows.getSelectionModel().select(tabWorkflow);
                            // The payload order is project id, workflow id, environment id, tool,
                            // version id; pause and stop use a different order.
                            agent.sendPacket(new Packet(Packet.COMMAND.EXECUTE_WORKFLOW, agent.agentName, new String[]{String.valueOf(workflow.getProject().getProjectId()), String.valueOf(workflow.getWorkFlowId()), String.valueOf(environmentID), automationTool, String.valueOf(versionID)}, "Server"));
                            // Listeners learn of the monitor only after the request was sent
                            // without an exception.
                            propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.addWorkflowExecutionMonitor", null, this);
                            logger.logNow(new Log(INFO, "EXECUTE_WORKFLOW", "Execute Request Sent - Project:" + workflow.getProject().getName() + "\t Workflow:" + workflow.getName()));
                        } else {
                            tabPaneFlows.getSelectionModel().select(tabTriggerFlow);
                            agent.sendPacket(new Packet(Packet.COMMAND.EXECUTE_TRIGGER_WORKFLOW, agent.agentName, new String[]{String.valueOf(workflow.getProject().getProjectId()), String.valueOf(workflow.getWorkFlowId()), String.valueOf(environmentID), automationTool, String.valueOf(versionID)}, "Server"));
                            propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.addWorkflowExecutionMonitor", null, this);
                            logger.logNow(new Log(INFO, "EXECUTE_TRIGGER_WORKFLOW", "Execute Request Sent - Project:" + workflow.getProject().getName() + "\t Workflow:" + workflow.getName()));
                        }
                    } catch (SocketException ex) {
                        enableExecuteButton();
                        logger.logNow(new Log(FAIL, "Server Connect", "Connecting to the Tempo Server Failed... May be Tempo server is down or Server IP is Wrong"));
                    } catch (IOException e) {
                        enableExecuteButton();
                        e.printStackTrace();
                    }
                } else {
                    disconnect();
                }
            }

        }
    }

    /**
     * True as soon as one group of the environment has a machine; an environment with no groups
     * returns false.
     */
    private Boolean areMachinesPresentInEnvironment(Environment environment) {

        for (MachineGroup machineGroup : environment.getMachineGroups()) {
            if (!machineGroup.getMachines().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the view into the running state: pause and stop on, every control that starts a run or
     * changes its parameters off.
     */
    private void disableExecuteButton() {
        btnPauseWorkflow.setDisable(false);
        btnStopWorkflow.setDisable(false);
        btnExecuteWorkflow.setDisable(true);
        btnExecuteWorkflowFiles.setDisable(true);
        btnBackToWorkflow.setDisable(true);
        optTriggers.setDisable(true);
        cmbAutomationToolsList.setDisable(true);
        cmbVersionList.setDisable(true);
        cmbEnvironmentList.setDisable(true);
    }

    /**
     * Exact inverse of disableExecuteButton, used when a run ends or its request fails.
     */
    private void enableExecuteButton() {
        btnPauseWorkflow.setDisable(true);
        btnStopWorkflow.setDisable(true);
        btnExecuteWorkflow.setDisable(false);
        btnExecuteWorkflowFiles.setDisable(false);
        btnBackToWorkflow.setDisable(false);
        optTriggers.setDisable(false);
        cmbAutomationToolsList.setDisable(false);
        cmbVersionList.setDisable(false);
        cmbVersionList.setDisable(false);
        cmbEnvironmentList.setDisable(false);
    }

    /**
     * Returns true on the first failed check after showing its error. A size of at most one means
     * only the placeholder is present, and those checks come first so that the selection checks
     * only see real lists.
     */
    private boolean validateComboBoxes() {
        if (cmbEnvironmentList.getItems().size() <= 1) {
            MessageBox.showErrorDialog("Error Message", "Please add atleast 1 environment to the project.");
            return true;
        } else if (cmbVersionList.getItems().size() <= 1) {
            MessageBox.showErrorDialog("Error Message", "Please add atleast 1 version to the component.");
            return true;
        } else if (cmbAutomationToolsList.getItems().size() <= 1) {
            MessageBox.showErrorDialog("Error Message", "Please add atleast 1 execution tool to the project.");
            return true;
        } else if (cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId() == -1) {
            MessageBox.showErrorDialog("Error Message", "Please select an environment from the dropdown list.");
            return true;
        } else if (cmbVersionList.getSelectionModel().getSelectedItem().getVersionId() == -1) {
            MessageBox.showErrorDialog("Error Message", "Please select a version from the dropdown list.");
            return true;
        } else if (cmbAutomationToolsList.getSelectionModel().getSelectedItem().equalsIgnoreCase(AutomationToolDefaultDropDown)) {
            MessageBox.showErrorDialog("Error Message", "Please select an execution tool from the dropdown list.");
            return true;
        } else {
            return false;
        }

    }


    /**
     * Toggles between pause and resume using isPaused. The payload is workflow id, environment id,
     * version id, tool, read from the pickers locked during the run.
     */
    public void btnPauseWorkflow_Click(ActionEvent actionEvent) {
        try {
            String automationTool = cmbAutomationToolsList.getSelectionModel().getSelectedItem();
            int environmentID = cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId();
            int versionID = cmbVersionList.getSelectionModel().getSelectedItem().getVersionId();

            // The icon is changed before sending and the flag after it, so when the send throws,
            // the handler below restores the icon from the unchanged flag.
            if (isPaused) {
                btnPauseWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/action.png"));
                agent.sendPacket(new Packet(Packet.COMMAND.PAUSE_WORKFLOW, agent.agentName, new String[]{String.valueOf(workflow.getWorkFlowId()), String.valueOf(environmentID), String.valueOf(versionID), automationTool}, "Server"));
                logger.logNow(new Log(INFO, "PAUSE_WORKFLOW", "Pause Request Sent - :" + workflow.getName()));
                setNewToolTip(btnPauseWorkflow, "Resume");
                isPaused = false;
                // Every pane is told about the pause so that it can change its icon.
                for (Map.Entry<Integer, FlowActionPane> entry : flowActionPanes.entrySet()) {
                    entry.getValue().pauseUpdateIcon(true);
                }

                for (Map.Entry<Integer, TriggerFlowActionPane> entry : triggerFlowActionPanes.entrySet()) {
                    entry.getValue().pauseUpdateIcon(true);
                }

            } else {
                btnPauseWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png"));
                agent.sendPacket(new Packet(Packet.COMMAND.RESUME_WORKFLOW, agent.agentName, new String[]{String.valueOf(workflow.getWorkFlowId()), String.valueOf(environmentID), String.valueOf(versionID), automationTool}, "Server"));
                logger.logNow(new Log(INFO, "RESUME_WORKFLOW", "Resume Request Sent - :" + workflow.getName()));
                setNewToolTip(btnPauseWorkflow, "Pause");
                isPaused = true;
                for (Map.Entry<Integer, FlowActionPane> entry : flowActionPanes.entrySet()) {
                    entry.getValue().pauseUpdateIcon(false);
                }

                for (Map.Entry<Integer, TriggerFlowActionPane> entry : triggerFlowActionPanes.entrySet()) {
                    entry.getValue().pauseUpdateIcon(false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed send isPaused still holds its old value, so this puts back the icon
            // that matched the state before the click.
            btnPauseWorkflow.setGraphic(new ImageView(isPaused ? "com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png" : "com/dormelor/tempo/workstation/ui/views/images/icons/16/action.png"));
            logger.logNow(new Log(FAIL, "Server Connect", "Connecting to the Tempo Server Failed... May be Tempo server is down or Server IP is Wrong"));
        }
    }

    /**
     * Resets the pause state to running before sending, so a later run starts with the pause icon
     * even if no final status event arrives.
     */
    public void btnStopWorkflow_Click(ActionEvent actionEvent) {
        try {
            String automationTool = cmbAutomationToolsList.getSelectionModel().getSelectedItem();
            int environmentID = cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId();
            int versionID = cmbVersionList.getSelectionModel().getSelectedItem().getVersionId();
            btnPauseWorkflow.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/pause-16.png"));
            setNewToolTip(btnPauseWorkflow, "Pause");
            isPaused = true;
            agent.sendPacket(new Packet(Packet.COMMAND.STOP_WORKFLOW, agent.agentName, new String[]{String.valueOf(workflow.getWorkFlowId()), String.valueOf(environmentID), String.valueOf(versionID), automationTool}, "Server"));
            // The monitor is removed only after STOP is sent, so a failed send keeps it.
            propertyChangeSupport.firePropertyChange("workflowExecutionMonitorController.removeWorkflowExecutionMonitor", null, this);
            logger.logNow(new Log(INFO, "STOP_WORKFLOW", "Stop Request Sent - :" + workflow.getName()));
        } catch (IOException e) {
            e.printStackTrace();
            logger.logNow(new Log(FAIL, "Server Connect", "Connecting to the Tempo Server Failed... May be Tempo server is down or Server IP is Wrong"));
        }

    }


    /**
     * Validates and connects like execution, but sends EXECUTE_WORKFLOW_FILE without a summary,
     * and only when the environment has at least one machine.
     */
    public void btnExecuteWorkflowFiles_Click(ActionEvent actionEvent) {
        if (validateComboBoxes()) {
            return;
        }
        if (connect()) {
            if (areMachinesPresentInEnvironment(cmbEnvironmentList.getSelectionModel().getSelectedItem())) {
                int environmentID = cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId();

                int versionID = cmbVersionList.getSelectionModel().getSelectedItem().getVersionId();
                String automationTool = cmbAutomationToolsList.getSelectionModel().getSelectedItem();

                try {
                    // The payload order here is project id, workflow id, workflow name, tool,
                    // environment id, version id.
                    agent.sendPacket(new Packet(Packet.COMMAND.EXECUTE_WORKFLOW_FILE, agent.agentName, new String[]{String.valueOf(workflow.getProject().getProjectId()), String.valueOf(workflow.getWorkFlowId()), workflow.getName(), automationTool, String.valueOf(environmentID), String.valueOf(versionID)}, "Server"));
                    logger.logNow(new Log(INFO, "EXECUTE_WORKFLOW_FILE", "Execute File Request Sent - :" + workflow.getName()));
                } catch (IOException e) {
                    e.printStackTrace();
                    logger.logNow(new Log(FAIL, "EXECUTE_WORKFLOW_FILE", e.getMessage()));
                }
            } else {
                MessageBox.showErrorDialog("Workflow cannot be executed", "The selected environment doesn't contain any machines");
            }
            // Runs after a sent request, a failed send or the no-machines error alike, since the
            // connection was opened only for this request.
            disconnect();
        }

    }

    /**
     * Counts flow actions whose log has a status other than EXECUTING, so failed and skipped
     * actions count as done. An empty workflow returns without touching the bar, avoiding a
     * division by zero.
     */
    public void updateWorkflowProgressBar() {
        double successCount = 0.0;
        double totalSize = workflow.getFlowActions().size();
        if (totalSize == 0) {
            return;
        }
        for (FlowAction flowAction : workflow.getFlowActions()) {
            if (flowAction.getFlowActionExecuteLog() != null) {
                if (!flowAction.getFlowActionExecuteLog().getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                    successCount++;
                }
            }
        }
        // For example, 3 finished of 8 gives 0.375, shown as "37%" because the cast truncates, and
        // "3/8".
        double successAmount = successCount / totalSize;

        progressbarWorkflowExec.setProgress(successAmount);
        lblProgressPercent.setText((int) (successAmount * 100) + "%");
        lblFlowActionCount.setText(((int) successCount) + "/" + (int) totalSize);
    }

    /**
     * Same calculation over trigger flow actions, writing to the shared progress bar and labels.
     */
    private void updateTriggerFlowProgressBar() {
        double successCount = 0.0;
        double totalSize = workflow.getTriggerFlowActions().size();
        if (totalSize == 0) {
            return;
        }
        for (TriggerFlowAction triggerFlowAction : workflow.getTriggerFlowActions()) {
            if (triggerFlowAction.getTriggerFlowActionExecuteLog() != null) {
                if (!triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equalsIgnoreCase(TriggerFlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                    successCount++;
                }
            }
        }

        double successAmount = successCount / totalSize;
        progressbarWorkflowExec.setProgress(successAmount);
        lblProgressPercent.setText((int) (successAmount * 100) + "%");
        lblFlowActionCount.setText(((int) successCount) + "/" + (int) totalSize);
    }


    /**
     * Asks listeners to show this workflow in the designer, passing the workflow itself.
     */
    public void btnBackToWorkflow_Click(ActionEvent actionEvent) {
        propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedWorkflow", null, workflow);
    }

    /**
     * Each call installs a new tooltip, replacing the previous one, which is how the pause button
     * switches between "Pause" and "Resume".
     */
    private void setNewToolTip(Control controlObj, String tooltipText) {
        Tooltip tooltip = new Tooltip();
        tooltip.setText(tooltipText);
        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/info-white.png"));
        tooltip.setStyle("-fx-font-weight: bold");
        controlObj.setTooltip(tooltip);
    }


    /**
     * Button cell of the environment picker; it shows the selected environment's name with its
     * colour swatch.
     */
    private class IconTextCellClass extends ListCell<Environment> {
        @Override
        protected void updateItem(Environment item, boolean empty) {
            // A fresh swatch is built for each update, and its fill is set only for a real
            // environment.
            SVGPath svg = new SVGPath();
            svg.setContent("M 0 0 V 20 H 10 V 0 z");

            super.updateItem(item, empty);
            if (item != null) {
                setText(item.getName());
                if (item.getEnvironmentId() != -1) {
                    svg.setFill(Paint.valueOf(item.getColorCode()));
                    setGraphic(svg);
                } else {
                    setGraphic(null);
                }

            } else {
                setText(null);
                setGraphic(null);
            }
        }
    }

}
