/*
 * A JavaFX controller for one workflow editor window. It holds a single WorkFlow and rebuilds its
 * views from it: a tool/action tree, two canvases (the main flow and the triggering flow), a
 * parameter table and a schedule table with a cron generator and decoder. FXML calls initialize
 * first, which creates propertyChangeSupport and the canvas and key handlers. setToolbox must come
 * before setWorkflow, because the schedule combo boxes read the toolbox. setWorkflow runs
 * authorizeUser before any rebuild, so the privilege flags are set when panes are created. Shared
 * fields (dragSource, the selected pane and link, the pane lists and id maps) link tree cells,
 * canvases and key handlers. Results go to listeners as "workflowController.*" property change
 * events.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.designer;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.Schedule;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.TriggerFlowAction;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.engine.service.ObjectValidateService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.controllers.IController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox.ValidatedTextField;
import com.dormelor.tempo.workstation.ui.controllers.workflow.designer.trigger.TriggerFlowActionLinkPolygon;
import com.dormelor.tempo.workstation.ui.controllers.workflow.designer.trigger.TriggerFlowActionPane;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;

import it.sauronsoftware.cron4j.SchedulingPattern;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.Point2D;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;
import javafx.scene.text.Font;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * WorkFlow Controller class
 */
public class WorkflowController implements Initializable, IController {

    /**
     * Its text listener and Enter handler, installed in initialize, compare the text against
     * workflow.getName(), so both need a workflow before the user types.
     */
    public ValidatedTextField txtWorkflowName;
    /**
     * Holds the cron text of the schedule being edited. Enter writes it to the selected schedule;
     * generateCronCode fills it, and decodeCronCode reads it back into the generator controls.
     */
    public ValidatedTextField txtSchedule;

    public Accordion accordionPaneWorkflow;
    public Button btnCloseWithoutSaveWorkflow;
    public Button btnExecuteWorkflow;
    public Button btnAddParam, btnRemoveParam;

    /**
     * Each Custom radio is paired with the Every radio of the same cron field in one ToggleGroup
     * (see updateScheduleInformation), so at most one of the pair is selected.
     */
    public RadioButton radioCustomMinute, radioCustomHour, radioCustomDay, radioCustomMonth, radioCustomWeekday;
    /**
     * Filled with 0..59, so a list index equals the minute value; decode selects by the parsed
     * number directly.
     */
    public ListView<Integer> listViewCustomMinute;
    /**
     * Labels from "12 Midnight" to "11 PM", so an index equals the cron hour 0..23.
     * generateCronCode reads selected indices, not these labels.
     */
    public ListView<String> listViewCustomHour;
    /**
     * Filled with 1..31, so a day's index is day - 1; decode subtracts one and generate writes the
     * item values.
     */
    public ListView<Integer> listViewCustomDay;
    /**
     * January is at index 0, so generate writes index + 1 and decode selects month - 1.
     */
    public ListView<String> listViewCustomMonth;
    /**
     * Sunday is at index 0, so an index equals the cron weekday number 0..6 in both directions.
     */
    public ListView<String> listViewCustomWeekday;
    public RadioButton radioEveryMinute, radioEveryHour, radioEveryDay, radioEveryMonth, radioEveryWeekday;
    /**
     * Items are set in updateScheduleInformation; index 0 is the plain "every unit" label. Each
     * label maps to a fixed cron fragment in generateCronCode and back in decodeCronCode.
     */
    public ChoiceBox<String> choiceBoxEveryMinute, choiceBoxEveryHour, choiceBoxEveryDay, choiceBoxEveryMonth, choiceBoxEveryWeekday;

    /**
     * Its selection drives the schedule editor. A selected row puts the editor in Update mode; a
     * cleared selection disables and resets the editor through the listener installed in
     * updateScheduleInformation.
     */
    public TableView<Schedule> tableViewSchedules;
    /**
     * The text of btnAddUpdateScheduleNow, "Add" or "Update", is the editor mode that
     * btnAddUpdateScheduleNow_Click switches on.
     */
    public Button btnAddUpdateScheduleNow, btnCloseScheduleNow, btnAddSchedule, btnRemoveSchedule;
    public GridPane gridPaneScheduleEditor;
    public Tab tabTriggeringFlow, tabSchedular;
    public TabPane tabPaneSchedular;
    public MenuButton menuBtnSaveWorkflow;

    /**
     * One root shared by both tool trees. updateToolsList clears it and refills it on every call,
     * and the trees hide it with setShowRoot(false).
     */
    private TreeItem<Object> treeItemsToolsRoot = new TreeItem<>("Root");

    /**
     * Both canvases have their children cleared on each rebuild, and their preferred size is bound
     * to the enclosing scroll pane in the init methods.
     */
    public AnchorPane workflowCanvas;
    public AnchorPane triggersCanvas;
    public TreeView treeviewToolActions;
    public TreeView treeviewToolActionsTriggers;
    public ScrollPane scrollPaneWorkflow;
    public ScrollPane scrollPaneTriggers;
    public TitledPane titlePaneDesigner;
    public TitledPane titlePaneScheduler;
    public TitledPane titlePaneParameter;
    public ComboBox<Environment> cmbEnvironmentList;
    public ComboBox<Version> cmbVersionList;
    public ComboBox<String> cmbAutomationToolsList;
    public ComboBox<String> cmbJobList;

    //Property Change Listener
    protected PropertyChangeSupport propertyChangeSupport;

    //Attributes.
    private WorkFlow workflow = null;

    /**
     * Set by the panes through the public setters. The designer key handler deletes or moves
     * whatever is held here; null means nothing is selected.
     */
    private FlowActionPane selectedFlowActionPane = null;
    private FlowActionLinkPolygon selectedFlowActionLink = null;

    /**
     * The triggering-flow counterparts of the designer selection fields; they are used only by
     * titlePaneSchedulerKeyPressed.
     */
    private TriggerFlowActionPane selectedTriggerFlowActionPane = null;
    private TriggerFlowActionLinkPolygon selectedTriggerFlowActionLink = null;

    /**
     * Holds the set returned by the workflow's component, with the project's WorkFlowStatus tool
     * added to it by updateToolsList.
     */
    private Set<Tool> tools;
    /**
     * Maps a flow action id to the FlowAction instance in workflow.getFlowActions(). Link
     * endpoints are replaced with these instances so that reference checks in searchFlowActionPane
     * match.
     */
    private Map<Integer, FlowAction> flowActionMap = new HashMap<>();
    private Map<Integer, TriggerFlowAction> triggerFlowActionMap = new HashMap<>();

    /**
     * One pane per flow action on the canvas, rebuilt by updateWorkflowCanvas and appended on each
     * drop. searchFlowActionPane scans it in order.
     */
    public List<FlowActionPane> flowActionPanes = new ArrayList<>();
    public List<TriggerFlowActionPane> triggerFlowActionPanes = new ArrayList<>();
    
    /**
     * The object being dragged. A tree cell stores itself here when a drag starts, and the panes
     * set it when moved. The canvas drop handlers read it to tell a new action from a move, then
     * reset it to null after a completed drop.
     */
    public final ObjectProperty<Object> dragSource
            = new SimpleObjectProperty<>();

    private ToolBox toolbox;

    //Privileges
    private boolean addActionToWorkFlowAllowed = false;
    /**
     * All privilege flags start false, so every operation they guard stays denied until
     * authorizeUser grants it.
     */
    private boolean editFlowActionPropertyAllowed = false;
    private boolean editWorkFlowParameterNameAllowed = false;
    private boolean deleteFlowActionAllowed = false;
    private boolean editFlowActionNameAllowed = false;

    /**
     * The triggering-flow privileges are read in authorizeUser whatever the view privileges are;
     * the canvas drop and key handlers check them.
     */
    private boolean addActionToTriggeringWorkFlowAllowed = false;
    private boolean deleteTriggeringFlowActionAllowed = false;
    private boolean editTriggeringFlowActionNameAllowed = false;
    private boolean editTriggeringFlowActionPropertyAllowed = false;

    /**
     * Case-insensitive name order, used to sort tools and the actions under each tool in the tree.
     */
    Comparator<? super Action> comparatorByActionName = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    Comparator<? super Tool> comparatorByToolName = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    
    /**
     * workflowParamList is the table's own list and leaves out the hidden ActionSkip parameters.
     * Adds and removes must therefore change both this list and workflow.getWorkFlowParams().
     */
    public TableView<WorkFlowParam> tableViewParams;
    public ObservableList<WorkFlowParam> workflowParamList;

    /**
     * Set to true only after a successful save in btnExecuteWorkflow_Click, so closing() does not
     * save the same workflow again. No shown code resets it.
     */
    boolean bypassClosingSaveFunctionality = false;

    /**
     * Each of these lists is rebuilt as a new copy whenever its combo box or table is refreshed.
     * The combo lists get a placeholder entry at index 0.
     */
    public ObservableList<Schedule> scheduleList;
    public ObservableList<Environment> environmentList;
    public ObservableList<Version> versionList;
    public ObservableList<String> automationToolsList;
    
    /**
     * Must be called before setWorkflow, because updateAutomationToolsList reads
     * toolbox.getAutomationTools() during that call.
     */
    public void setToolbox(ToolBox toolbox) {
        this.toolbox = toolbox;
    }

    /**
     * Order matters: authorizeUser first sets the privilege flags and removes hidden panes, then
     * the name, tree, canvases, parameters and schedules are rebuilt with those flags.
     * btnSaveWorkflow_Click calls it again with the saved workflow.
     */
    public void setWorkflow(WorkFlow workflow) {
        this.workflow = workflow;
        authorizeUser();
        updateWorkflowInformation();
        updateWorkFlowParamList();
        updateScheduleInformation();
    }

    /**
     * Each privilege is looked up by name against the workflow's permission through
     * UserPrivilegeMap.getMapValue. Buttons are hidden, and whole accordion panes or scheduler
     * tabs are taken out of the layout when their view privilege is missing.
     */
    private void authorizeUser() {
        txtWorkflowName.setEditable(UserPrivilegeMap.getMapValue("Edit Workflow Name", workflow.getPermission()));
        btnExecuteWorkflow.setVisible(UserPrivilegeMap.getMapValue("Execute Workflow From Designer", workflow.getPermission()));
        menuBtnSaveWorkflow.setVisible(UserPrivilegeMap.getMapValue("Save Workflow", workflow.getPermission()));

        // Without the designer view privilege the pane is removed and the four designer flags keep
        // their previous value, which is false on first use.
        if (!UserPrivilegeMap.getMapValue("View Workflow Designer", workflow.getPermission())) {
            accordionPaneWorkflow.getPanes().remove(titlePaneDesigner);
        } else {
            addActionToWorkFlowAllowed = UserPrivilegeMap.getMapValue("Add Actions To Workflow", workflow.getPermission());
            editFlowActionPropertyAllowed = UserPrivilegeMap.getMapValue("Edit FlowAction Property Values", workflow.getPermission());
            deleteFlowActionAllowed = UserPrivilegeMap.getMapValue("Delete FlowAction from workflow", workflow.getPermission());
            editFlowActionNameAllowed = UserPrivilegeMap.getMapValue("Edit FlowAction Name", workflow.getPermission());
        }

        // Both denied removes the whole scheduler pane. If only one is denied, just that tab is
        // removed and the other stays.
        if (!UserPrivilegeMap.getMapValue("View Scheduler", workflow.getPermission())
                && !UserPrivilegeMap.getMapValue("View Triggering Flow", workflow.getPermission())) {
            accordionPaneWorkflow.getPanes().remove(titlePaneScheduler);
        } else if (!UserPrivilegeMap.getMapValue("View Scheduler", workflow.getPermission())) {
            tabPaneSchedular.getTabs().remove(tabSchedular);
        } else if (!UserPrivilegeMap.getMapValue("View Triggering Flow", workflow.getPermission())) {
            tabPaneSchedular.getTabs().remove(tabTriggeringFlow);
        }

        btnAddSchedule.setVisible(UserPrivilegeMap.getMapValue("Add Scheduler", workflow.getPermission()));
        btnRemoveSchedule.setVisible(UserPrivilegeMap.getMapValue("Remove Scheduler", workflow.getPermission()));
        btnAddUpdateScheduleNow.setVisible(UserPrivilegeMap.getMapValue("Update Scheduler", workflow.getPermission()));
        btnCloseScheduleNow.setVisible(UserPrivilegeMap.getMapValue("Close Scheduler", workflow.getPermission()));

        // These are read even when the triggering tab was removed. The drop and key handlers check
        // them, not the tab's presence.
        addActionToTriggeringWorkFlowAllowed = UserPrivilegeMap.getMapValue("Add Actions To Triggering Workflow", workflow.getPermission());
        deleteTriggeringFlowActionAllowed = UserPrivilegeMap.getMapValue("Delete FlowAction From Triggering Workflow", workflow.getPermission());
        editTriggeringFlowActionNameAllowed = UserPrivilegeMap.getMapValue("Edit Triggering FlowAction Name", workflow.getPermission());
        editTriggeringFlowActionPropertyAllowed = UserPrivilegeMap.getMapValue("Edit Triggering FlowAction Property Value", workflow.getPermission());

        // Parameter buttons and editability are set only when the pane stays. The table's editable
        // flag and the name column's own flag (editWorkFlowParameterNameAllowed) must both be true
        // for a name to be edited.
        if (!UserPrivilegeMap.getMapValue("View Workflow Parameters", workflow.getPermission())) {
            accordionPaneWorkflow.getPanes().remove(titlePaneParameter);
        } else {
            btnAddParam.setVisible(UserPrivilegeMap.getMapValue("Add WorkFlow Parameters", workflow.getPermission()));
            btnRemoveParam.setVisible(UserPrivilegeMap.getMapValue("Remove WorkFlow Parameters", workflow.getPermission()));
            tableViewParams.setEditable(UserPrivilegeMap.getMapValue("Edit WorkFlow Parameter Values", workflow.getPermission()));
            editWorkFlowParameterNameAllowed = UserPrivilegeMap.getMapValue("Edit WorkFlow Parameter Name", workflow.getPermission());
        }
    }

    public WorkFlow getWorkflow() {
        return workflow;
    }

    /**
     * propertyChangeSupport is created in initialize, so listeners can be added only after FXML
     * loading has finished.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Created first because the Enter handler below and every save, execute and close action
        // fire events through it.
        propertyChangeSupport = new PropertyChangeSupport(this);

        Tooltip tooltipWorkflowName = new Tooltip("Enter workflow name here.\nHit ENTER to save.");
        tooltipWorkflowName.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tooltipWorkflowName.setAutoHide(true);
        // Caps the name at 50 characters.
        txtWorkflowName.setCharacterLimit(50);
        txtWorkflowName.setTooltip(tooltipWorkflowName);
        // Turns the text red and pops the tooltip just under the field while the text differs from
        // the stored name. The screen position adds scene and window offsets to the field's scene
        // position: x is the field's middle, y is its bottom minus 10.
        txtWorkflowName.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Also fires when setWorkflow sets the stored name; that text equals the name, so
                // the field goes black.
                if (newValue.equals(workflow.getName())) {
                    txtWorkflowName.setStyle("-fx-text-inner-color: black;");
                    txtWorkflowName.getTooltip().setText("Enter workflow name here.\nHit ENTER to save.");
                } else {
                    txtWorkflowName.setStyle("-fx-text-inner-color: red;");
                    txtWorkflowName.getTooltip().setText("Hit ENTER to save");
                    Point2D p = txtWorkflowName.localToScene(0.0, 0.0);
                    txtWorkflowName.getTooltip().show(txtWorkflowName, p.getX()
                            + txtWorkflowName.getScene().getX() + txtWorkflowName.getScene().getWindow().getX() + txtWorkflowName.getWidth() / 2, p.getY()
                            + txtWorkflowName.getScene().getY() + txtWorkflowName.getScene().getWindow().getY() + txtWorkflowName.getHeight() - 10);
                }
            }
        });
        // On Enter: blank input reverts and reports an error, and an unchanged name does nothing.
        // Otherwise the name is checked for duplicates in the project and for forbidden characters
        // before it is stored.
        txtWorkflowName.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    if (!txtWorkflowName.getText().trim().isEmpty()) {
                        if (workflow.getName().equals(txtWorkflowName.getText())) {
                            return;
                        }
                        // to find whether the name is duplicated
                        boolean foundDuplicate = false;
                        // Compares the trimmed text, case-sensitively, with the name of every
                        // workflow in the project.
                        for (WorkFlow workFlow : workflow.getProject().getWorkFlows()) {
                            if (workFlow.getName().equals(txtWorkflowName.getText().trim())) {
                                foundDuplicate = true;
                                break;
                            }
                        }
                        // workflow name should not contain special characters
                        String patternString = "[//~#%&*:<>?|\\\\-]";
                        Pattern pattern = Pattern.compile(patternString);
                        Matcher matcher = pattern.matcher(txtWorkflowName.getText().trim());
                        boolean matches = matcher.find();
                        // Reverting the text here fires the text listener with the stored name.
                        // The rename below is skipped because matches is true.
                        if (matches) {
                            MessageBox.showErrorDialog("Invalid workflow name", "Workflow name cannot contain " + patternString);
                            txtWorkflowName.setText(workflow.getName());
                        }

                        // The name is stored untrimmed as typed. The event's old value is null, so
                        // PropertyChangeSupport always fires it (it skips only equal non-null
                        // values).
                        if (!foundDuplicate && !matches) {
                            workflow.setName(txtWorkflowName.getText());
                            txtWorkflowName.setStyle("-fx-text-inner-color: black;");
                            txtWorkflowName.getTooltip().hide();
                            propertyChangeSupport.firePropertyChange("workflowController.workflowName", null, workflow);
                        }

                        // A duplicate also reverts the text. The error dialog shows after the
                        // revert.
                        if (foundDuplicate) {
                            txtWorkflowName.setText(workflow.getName());
                            com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showErrorDialog("Error Edit Workflow", "Duplicate Workflow Name", "Workflow name cannot be duplicated.");
                        }
                    } else {
                        // Input that is only spaces counts as empty, because it is trimmed before
                        // the check.
                        txtWorkflowName.setText(workflow.getName());
                        com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showErrorDialog("Error Edit Workflow", "Invalid Workflow Name", "Workflow name cannot be empty.");
                    }
                }
            }
        });
        // Both canvases get their handlers once here; later rebuilds only replace children and
        // panes.
        workflowCanvasInit();
        triggeringFlowCanvasInit();
    }

    public FlowActionPane getSelectedFlowActionPane() {
        return selectedFlowActionPane;
    }

    public void setSelectedFlowActionPane(FlowActionPane selectedFlowActionPane) {
        this.selectedFlowActionPane = selectedFlowActionPane;
    }

    public FlowActionLinkPolygon getSelectedFlowActionLink() {
        return selectedFlowActionLink;
    }

    public void setSelectedFlowActionLink(FlowActionLinkPolygon selectedFlowActionLink) {
        this.selectedFlowActionLink = selectedFlowActionLink;
    }

    public TriggerFlowActionPane getSelectedTriggerFlowActionPane() {
        return selectedTriggerFlowActionPane;
    }

    public void setSelectedTriggerFlowActionPane(TriggerFlowActionPane selectedTriggerFlowActionPane) {
        this.selectedTriggerFlowActionPane = selectedTriggerFlowActionPane;
    }

    public TriggerFlowActionLinkPolygon getSelectedTriggerFlowActionLink() {
        return selectedTriggerFlowActionLink;
    }

    public void setSelectedTriggerFlowActionLink(TriggerFlowActionLinkPolygon selectedTriggerFlowActionLink) {
        this.selectedTriggerFlowActionLink = selectedTriggerFlowActionLink;
    }

    /**
     * Binding the canvas's preferred size to the scroll pane makes the canvas fill the visible
     * area as the window resizes.
     */
    private void workflowCanvasInit() {
        workflowCanvas.prefWidthProperty().bind(scrollPaneWorkflow.widthProperty());
        workflowCanvas.prefHeightProperty().bind(scrollPaneWorkflow.heightProperty());

        // Key presses in the designer pane go to the designer handler while the designer pane is
        // expanded, and to the triggering-flow handler otherwise.
        titlePaneDesigner.setOnKeyPressed((final KeyEvent event) -> {
            if (titlePaneDesigner.isExpanded()) {
                titlePaneDesignerKeyPressed(event);
            } else {
                titlePaneSchedulerKeyPressed(event);
            }
        });
        // The parameter pane routes keys by the same rule, so arrows and Delete still act on the
        // selected designer pane while the designer is expanded.
        titlePaneParameter.setOnKeyPressed((final KeyEvent event) -> {
            if (titlePaneDesigner.isExpanded()) {
                titlePaneDesignerKeyPressed(event);
            } else {
                titlePaneSchedulerKeyPressed(event);
            }
        });
        // Registered for KeyEvent.ANY, so pressed, released and typed events inside the scheduler
        // tabs all reach the triggering-flow handler. Each one is consumed here and goes no
        // further up the scene graph.
        tabPaneSchedular.addEventHandler(KeyEvent.ANY, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                titlePaneSchedulerKeyPressed(event);
                event.consume();
            }
        });

        // The tree cell puts the action name on the dragboard as a string, so only drags that
        // carry a string are accepted as drop targets.
        workflowCanvas.setOnDragOver((final DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (db.hasString()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
        });

        // A drop needs both a string on the dragboard and a dragSource. A tree cell holding an
        // Action creates a new flow action at the drop point; a FlowActionPane source is only
        // moved.
        workflowCanvas.setOnDragDropped((final DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (db.hasString() && dragSource.get() != null) {
                // The add privilege is checked when the drag starts in the tree cell, not here.
                if (dragSource.get() instanceof TreeCell) {
                    TreeCell<Object> dragSourceCell = (TreeCell<Object>) dragSource.get();
                    Object item = dragSourceCell.getItem();
                    if (item instanceof Action) {
                        Action action = (Action) item;
                        // The new FlowAction gets the drop coordinates, the string "false", the
                        // numbers 150.0 and 48.0, and the owning workflow.
                        FlowAction flowAction = new FlowAction(action, action.getName(), event.getX(), event.getY(), "false", 150.0, 48.0, workflow);
                        // Adds to the model first, so the action is saved with the workflow. It is
                        // then given a pane with the current edit flags and registered in the pane
                        // list and id map.
                        workflow.getFlowActions().add(flowAction);
                        FlowActionPane flowActionPane = new FlowActionPane(flowAction, this);
                        flowActionPane.setEditable(editFlowActionPropertyAllowed);
                        flowActionPane.setNameEditable(editFlowActionNameAllowed);
                        flowActionPanes.add(flowActionPane);
                        flowActionPane.setLocation(event.getX(), event.getY());
                        flowActionMap.put(flowAction.getFlowActionId().getId(), flowAction);
                    }
                } else if (dragSource.get() instanceof FlowActionPane) {
                    FlowActionPane flowActionPane = (FlowActionPane) dragSource.get();
                    flowActionPane.setLocation(event.getX(), event.getY());
                }
                // dragSource is cleared after each completed drop, so a later drop cannot reuse an
                // old source.
                event.setDropCompleted(true);
                dragSource.set(null);
            } else {
                // Drops with no string or no recorded source are reported as not completed.
                event.setDropCompleted(false);
            }
        });

        // Also accepts on entry, so the canvas shows as a target from the first moment of the
        // drag.
        workflowCanvas.setOnDragEntered((final DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (db.hasString()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
        });
    }

    /**
     * Delete (with the delete privilege) deletes both the selected pane and the selected link, if
     * both are set. Arrow keys move the selected pane by 1 unit, or 8 with Ctrl. The boolean is
     * true for horizontal moves; negative values move left or up. Without the privilege, Delete
     * falls into the move branch and matches no arrow.
     */
    private void titlePaneDesignerKeyPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.DELETE && deleteFlowActionAllowed) {
            //remove flow action by delete button

            if (selectedFlowActionPane != null) {
                selectedFlowActionPane.delete();
            }
            if (selectedFlowActionLink != null) {
                selectedFlowActionLink.delete();
            }
        } else if (selectedFlowActionPane != null) {
            //move selected flow action by using arrow keys
            if (event.isControlDown() && event.getCode() == KeyCode.LEFT) {
                selectedFlowActionPane.setKeyVariations(-8.0, true);
            } else if (event.getCode() == KeyCode.LEFT) {
                selectedFlowActionPane.setKeyVariations(-1.0, true);
            } else if (event.isControlDown() && event.getCode() == KeyCode.RIGHT) {
                selectedFlowActionPane.setKeyVariations(8.0, true);
            } else if (event.getCode() == KeyCode.RIGHT) {
                selectedFlowActionPane.setKeyVariations(1.0, true);
            } else if (event.isControlDown() && event.getCode() == KeyCode.UP) {
                selectedFlowActionPane.setKeyVariations(-8.0, false);
            } else if (event.getCode() == KeyCode.UP) {
                selectedFlowActionPane.setKeyVariations(-1.0, false);
            } else if (event.isControlDown() && event.getCode() == KeyCode.DOWN) {
                selectedFlowActionPane.setKeyVariations(8.0, false);
            } else if (event.getCode() == KeyCode.DOWN) {
                selectedFlowActionPane.setKeyVariations(1.0, false);
            }
        }
    }

    /**
     * Same rules as the designer handler, applied to the selected triggering pane and link under
     * the triggering delete privilege.
     */
    private void titlePaneSchedulerKeyPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.DELETE && deleteTriggeringFlowActionAllowed) {
            //remove flow action by delete button

            if (selectedTriggerFlowActionPane != null) {
                selectedTriggerFlowActionPane.delete();
            }
            if (selectedTriggerFlowActionLink != null) {
                selectedTriggerFlowActionLink.delete();
            }
        } else if (selectedTriggerFlowActionPane != null) {
            //move selected flow action by using arrow keys
            if (event.isControlDown() && event.getCode() == KeyCode.LEFT) {
                selectedTriggerFlowActionPane.setKeyVariations(-8.0, true);
            } else if (event.getCode() == KeyCode.LEFT) {
                selectedTriggerFlowActionPane.setKeyVariations(-1.0, true);
            } else if (event.isControlDown() && event.getCode() == KeyCode.RIGHT) {
                selectedTriggerFlowActionPane.setKeyVariations(8.0, true);
            } else if (event.getCode() == KeyCode.RIGHT) {
                selectedTriggerFlowActionPane.setKeyVariations(1.0, true);
            } else if (event.isControlDown() && event.getCode() == KeyCode.UP) {
                selectedTriggerFlowActionPane.setKeyVariations(-8.0, false);
            } else if (event.getCode() == KeyCode.UP) {
                selectedTriggerFlowActionPane.setKeyVariations(-1.0, false);
            } else if (event.isControlDown() && event.getCode() == KeyCode.DOWN) {
                selectedTriggerFlowActionPane.setKeyVariations(8.0, false);
            } else if (event.getCode() == KeyCode.DOWN) {
                selectedTriggerFlowActionPane.setKeyVariations(1.0, false);
            }
        }
    }

    /**
     * Setting the name first fires the text listener with the stored name, leaving the field
     * black. The tree is filled before the canvases, and the designer pane ends up expanded.
     */
    private void updateWorkflowInformation() {
        txtWorkflowName.setText(workflow.getName());
        updateToolsList();
        updateWorkflowCanvas();
        updateTriggersCanvas();
        accordionPaneWorkflow.setExpandedPane(titlePaneDesigner);
    }

    /**
     * Builds a two-level tree: tools sorted by name, each with its actions sorted by name as
     * children. The cell factory renders actions as small draggable blocks, and the triggers tree
     * reuses the same root and factory.
     */
    @SuppressWarnings("unchecked")
    private void updateToolsList() {
        // The root is shared and reused across calls, so its old children are cleared first.
        treeItemsToolsRoot.getChildren().clear();
        treeItemsToolsRoot.setExpanded(true);

        tools = workflow.getComponent().getTools();

        // added the workflowstatus tool
        workflow.getProject().getTools().forEach((tool) -> {
            if (tool.getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
                tools.add(tool);
            }
        });

        // Sorts a copy of the set, since a Set has no order of its own.
        ObservableList<Tool> ToolList = FXCollections.observableArrayList(tools);
        FXCollections.sort(ToolList, comparatorByToolName);
        ToolList.stream().forEach((Tool tool) -> {
            TreeItem<Object> treeItemTool = new TreeItem<>(tool, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/tool.png"));
            treeItemTool.setExpanded(true);
            treeItemsToolsRoot.getChildren().add(treeItemTool);
            ObservableList<Action> actionList = FXCollections.observableArrayList(tool.getActions());
            FXCollections.sort(actionList, comparatorByActionName);
            actionList.stream().forEach((action) -> {
                treeItemTool.getChildren().add(new TreeItem<>(action));
            });
        });

        treeviewToolActions.setRoot(treeItemsToolsRoot);
        treeviewToolActions.setShowRoot(false);

        // Each cell builds its anchor pane, background, icon and label on first use and keeps
        // them. A reused cell only changes the label text. Tool rows show plain text with a new
        // icon each update, and null items clear the cell.
        treeviewToolActions.setCellFactory((Callback<TreeView<Object>, TreeCell<Object>>) (TreeView<Object> lv) -> {
            final TreeCell<Object> cell = new TreeCell<Object>() {
                private AnchorPane pane;
                private ImageView background;
                private ImageView icon;
                private Label lblActionName, lblToolName;

                @Override
                public void updateItem(Object item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item == null) {
                        setText(null);
                        setGraphic(null);
                    } else if (item instanceof Action) {
                        Action t = (Action) item;
                        if (pane == null) {
                            pane = new AnchorPane();
                        }
                        if (background == null) {
                            // The background is 150 by 24; the icon is placed at (15, 4) and the
                            // label at (35, 4), 100 wide, so text sits to the right of the icon.
                            background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/24/full.png");
                            background.setLayoutX(0);
                            background.setLayoutY(0);
                            background.setFitHeight(24);
                            background.setFitWidth(150);
                            pane.getChildren().addAll(background);
                        }
                        if (icon == null) {
                            icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png");
                            icon.setLayoutX(15);
                            icon.setLayoutY(4);
                            pane.getChildren().addAll(icon);
                        }
                        if (lblActionName == null) {
                            lblActionName = new Label(t.getName());
                            lblActionName.setLayoutX(35);
                            lblActionName.setLayoutY(4);
                            lblActionName.setTextFill(new Color(0.01, 0.01, 0.01, 1));
                            lblActionName.setPrefWidth(100);
                            lblActionName.setFont(Font.font(10));
                            pane.getChildren().addAll(lblActionName);
                        } else {
                            lblActionName.setText(t.getName());
                        }
                        setText(null);
                        setGraphic(pane);
                    } else if (item instanceof Tool) {
                        Tool t = (Tool) item;
                        setText(t.getName());
                        setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/tool.png"));
                    }
                }
            };
            // Drags start only from non-empty Action cells and only with the add privilege. The
            // action name goes on the dragboard as text to satisfy the canvases' hasString checks.
            // The cell itself goes into dragSource so the drop handler can read the Action.
            cell.setOnDragDetected((final MouseEvent event) -> {
                if (!cell.isEmpty() && cell.getItem() instanceof Action && addActionToWorkFlowAllowed) {
                    Dragboard db = cell.startDragAndDrop(TransferMode.ANY);
                    ClipboardContent cc = new ClipboardContent();
                    cc.putString(cell.getItem() instanceof Tool ? ((Tool) cell.getItem()).getName() : ((Action) cell.getItem()).getName());
                    db.setContent(cc);
                    dragSource.set(cell);
                }
            });
            return cell;
        });

        // The triggers tree shares the same TreeItems and cell factory. A drag from it therefore
        // needs addActionToWorkFlowAllowed to start, and the triggers canvas also checks
        // addActionToTriggeringWorkFlowAllowed before adding.
        treeviewToolActionsTriggers.setRoot(treeItemsToolsRoot);
        treeviewToolActionsTriggers.setShowRoot(false);
        treeviewToolActionsTriggers.setCellFactory(treeviewToolActions.getCellFactory());
    }

    /**
     * Creates a list of {@link FlowActionPane} and
     * {@link FlowActionLinkPolygon} for {@link #workflowCanvas}
     */
    void updateWorkflowCanvas() {

        // The map, canvas children and pane list are all reset so the rebuild starts from the
        // model alone.
        flowActionMap.clear();
        workflowCanvas.getChildren().clear();
        flowActionPanes.clear();

        // First pass: one pane and one map entry per flow action. All panes must exist before
        // links can be attached to them.
        workflow.getFlowActions().stream().forEach((flowAction) -> {
            FlowActionPane flowActionPane = new FlowActionPane(flowAction, this);
            flowActionPane.setEditable(editFlowActionPropertyAllowed);
            flowActionPane.setNameEditable(editFlowActionNameAllowed);
            flowActionPanes.add(flowActionPane);
            flowActionMap.put(flowAction.getFlowActionId().getId(), flowAction);
        });

        // Second pass: each link's endpoints are swapped for the map's instances with the same id,
        // then the link polygon is hooked into the from pane's outLinks and the to pane's inLinks.
        // Each endpoint id must belong to a flow action of this workflow; otherwise the map
        // returns null and the pane search fails on it.
        workflow.getLinkFlowActions().stream().forEach((linkFlowAction) -> {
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
     * Matches on the identity of the FlowActionId object (==), not on an equal id value. This
     * works for links because the endpoints were just replaced with the instances the panes hold.
     * Returns null when no pane matches.
     */
    private FlowActionPane searchFlowActionPane(FlowAction flowAction) {
        FlowActionPane result = null;
        for (int i = 0; i < flowActionPanes.size(); i++) {
            if (flowActionPanes.get(i).getFlowAction().getFlowActionId() == flowAction.getFlowActionId()) {
                return flowActionPanes.get(i);
            }
        }
        return null;
    }

    /**
     * The table gets its own sorted copy of the parameters. Parameters whose names start with
     * "{Tempo.ActionSkip." are removed from that copy only and stay in the workflow. Columns are
     * rebuilt on each call.
     */
    public void updateWorkFlowParamList() {
        workflowParamList = FXCollections.observableArrayList(workflow.getWorkFlowParams());

        //hide action skip parameters from the table
        workflow.getWorkFlowParams().stream().filter((p) -> (p.getName().startsWith("{Tempo.ActionSkip."))).forEach((workflowParam) -> {
            workflowParamList.remove(workflowParam);
        });

        // Cleared because the method runs again on every setWorkflow, and the columns would
        // otherwise be added twice.
        tableViewParams.getColumns().clear();

        TableColumn<WorkFlowParam, String> paramNameColumn = new TableColumn<>("Param Name");
        paramNameColumn.setId("1");
        paramNameColumn.setPrefWidth(130);
        paramNameColumn.setCellFactory(TextFieldTableCell.<WorkFlowParam>forTableColumn());
        // The value is a new property each time, not bound to the parameter. Model changes appear
        // only once the table redraws, which is why refreshTableView is used.
        paramNameColumn.setCellValueFactory(new Callback<CellDataFeatures<WorkFlowParam, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<WorkFlowParam, String> param) {
                return new SimpleStringProperty(param.getValue().getName());
            }
        });

        // Accepts a name that is non-null, non-empty and free of braces, and that no other row
        // uses ignoring case (the edited row itself is skipped). Before renaming, every "workflow"
        // scoped reference to the old name in the project's action, flow action and tool
        // properties is updated. The table is then redrawn in every case.
        paramNameColumn.setOnEditCommit(new EventHandler<CellEditEvent<WorkFlowParam, String>>() {
            @Override
            public void handle(CellEditEvent<WorkFlowParam, String> event) {
                boolean foundDuplicate = false;
                if (event.getNewValue() != null && !event.getNewValue().isEmpty() && !event.getNewValue().contains("{") && !event.getNewValue().contains("}")) {

                    WorkFlowParam workflowParam = event.getRowValue();
                    for (WorkFlowParam param : workflowParamList) {
                        if (param.getName().equalsIgnoreCase(event.getNewValue().trim())) {
                            // Skipping the edited row lets a user change only the case of a name,
                            // for example "user" to "User", without a duplicate error.
                            if (param != workflowParam) {
                                foundDuplicate = true;
                                break;
                            }
                        }
                    }
                    if (!foundDuplicate) {
                        ObjectValidateService objectValidateService = new ObjectValidateService();
                        objectValidateService.updateActionPropertyParam(workflow.getProject(),
                                event.getOldValue(), "workflow", event.getNewValue());
                        objectValidateService.updateFlowActionPropertyParam(workflow.getProject(),
                                event.getOldValue(), "workflow", event.getNewValue());
                        objectValidateService.updateToolPropertyParam(workflow.getProject(),
                                event.getOldValue(), "workflow", event.getNewValue());
                        // The rename comes after the references are updated, because those calls
                        // look up the old name.
                        workflowParam.setName(event.getNewValue());
                    } else {
                        MessageBox.showErrorDialog("Edit Workflow Parameter", "Duplicate Workflow Parameter Name", "Parameter name cannot be duplicated.");
                    }
                } else {
                    MessageBox.showErrorDialog("Edit Workflow Parameter", "Invalid Workflow Parameter Name", "Parameter name cannot be empty and cannot contain '{', '}'.");

                }

                // A rejected edit leaves the typed text in the cell; redrawing shows the unchanged
                // model name again.
                refreshTableView(event);

            }
        });

        // The name column also needs its own flag, because the table's editable flag from
        // authorizeUser covers both columns.
        paramNameColumn.setEditable(editWorkFlowParameterNameAllowed);
        tableViewParams.getColumns().add(paramNameColumn);

        TableColumn<WorkFlowParam, String> paramCompColumn = new TableColumn<>("Param Value");
        paramCompColumn.setId("2");
        paramCompColumn.setPrefWidth(130);
        paramCompColumn.setCellFactory(TextFieldTableCell.<WorkFlowParam>forTableColumn());
        paramCompColumn.setCellValueFactory(new Callback<CellDataFeatures<WorkFlowParam, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<WorkFlowParam, String> param) {
                return new SimpleStringProperty(param.getValue().getValue());
            }
        });

        // Values are written straight to the parameter with no checks; empty values are allowed.
        paramCompColumn.setOnEditCommit(new EventHandler<CellEditEvent<WorkFlowParam, String>>() {
            @Override
            public void handle(CellEditEvent<WorkFlowParam, String> event) {
                event.getRowValue().setValue(event.getNewValue());
            }
        });

        tableViewParams.getColumns().add(paramCompColumn);

        Comparator<? super WorkFlowParam> comparatorByParamName = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
        FXCollections.sort(workflowParamList, comparatorByParamName);
        tableViewParams.setItems(workflowParamList);
    }

    /**
     * Cancelling the input box gives an empty Optional and nothing happens. A blank name, or one
     * with a brace, shows an error. A duplicate is found by a trimmed, case-insensitive match
     * against the visible list. Hidden ActionSkip names start with "{", and new names cannot
     * contain one, so they can never collide.
     */
    public void btnAddParam_Click(ActionEvent actionEvent) {
        Optional<String> result = MessageBox.showInputBox("New Workflow Parameter", "Ex: username, password, checkoutDir",
                "Parameter Name:", "NewParam");

        boolean foundDuplicate = false;
        if (result.isPresent() && !result.get().trim().isEmpty() && !result.get().contains("{") && !result.get().contains("}")) {
            WorkFlowParam workflowParam = new WorkFlowParam(result.get(), "", workflow);
            for (WorkFlowParam param : workflowParamList) {
                if (param.getName().trim().equalsIgnoreCase(result.get().trim())) {
                    foundDuplicate = true;
                    break;
                }
            }
            if (!foundDuplicate) {
                // The new parameter is added to both the table list and the workflow, keeping the
                // two in step. Its value starts as an empty string.
                workflowParamList.add(workflowParam);
                workflow.getWorkFlowParams().add(workflowParam);
            } else {
                MessageBox.showErrorDialog("New Workflow Parameter", "Duplicate Workflow Parameter Name", "Parameter name cannot be duplicated.");
            }
        } else if (result.isPresent()) {
            MessageBox.showErrorDialog("New Workflow Parameter", "Invalid Workflow Parameter Name", "Parameter name cannot be empty and cannot contain '{', '}'.");
        }
    }

    /**
     * Removes the selected parameter after a Yes. If any action, flow action or tool property in
     * the project still refers to it, a dialog lists those places instead and nothing is removed.
     * Errors from the lookup are shown in an exception dialog.
     */
    public void btnRemoveParam_Click(ActionEvent actionEvent) {
        WorkFlowParam workflowParam = tableViewParams.getSelectionModel().getSelectedItem();

        if (workflowParam != null) {
            // Long names are cut for the dialog: a 25-character name shows its first 20 characters
            // followed by "...".
            String workflowParamName = (workflowParam.getName().length() > 20) ? workflowParam.getName().substring(0, 20) + "..." : workflowParam.getName();

            Optional<ButtonType> result = com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showYesNoDialog("Remove Workflow Parameter",
                    "Are you sure you want to remove " + workflowParamName + "?", "This action cannot be undone.\nAre you sure you want to delete "
                    + workflowParamName + "?\nNote : It may have used to configure workflows and tools.");
            // Any button text other than "Yes" leaves the parameter in place.
            if (result.get().getText().equals("Yes")) {
                try {
                    ObjectValidateService objValService = ObjectValidateService.getInstance();
                    String paramName = workflowParam.getName();
                    //check whether the workflow parameter is used anywhere
                    if (objValService.validateActionProperty(workflow.getProject(), paramName, "workflow").isEmpty()
                            && objValService.validateFlowActionProperty(workflow.getProject(), paramName, "workflow").isEmpty()
                            && objValService.validateToolProperty(workflow.getProject(), paramName, "workflow").isEmpty()) {
                        // Removed from both the table list and the workflow, the same pair that
                        // btnAddParam_Click adds to.
                        workflowParamList.remove(workflowParam);
                        workflow.getWorkFlowParams().remove(workflowParam);
                    } else {
                        com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showVariableDeleteDialog("Cannot Remove Parameter", "The Workflow parameter " + paramName + " is being used in these locations",
                                objValService.validateFlowActionProperty(workflow.getProject(), paramName, "workflow"),
                                objValService.validateToolProperty(workflow.getProject(), paramName, "workflow"),
                                objValService.validateActionProperty(workflow.getProject(), paramName, "workflow"));
                    }
                } catch (Exception ex) {
                    MessageBox.showExceptionDialog("Remove Workflow Parameter", "Failed to process action", ex.getMessage(), ex);
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Workflow Parameter", null, "Please select a parameter to remove.");
        }
    }

    /**
     * @see IController#closing()
     */
    @Override
    public void closing() {
        //saving is skipped once the workflow has been saved for execution
        if (!bypassClosingSaveFunctionality) {

            // Closing saves unless execute has already saved. A save failure is reported and
            // closing continues.
            try {
                // Listeners get the controller's workflow as the old value and the service's
                // result as the new value.
                WorkFlow newWorkflow = WorkFlowService.getInstance().update(workflow);
                propertyChangeSupport.firePropertyChange("workflowController.workflowSaved", workflow, newWorkflow);
            } catch (TempoEngineException e) {
                e.printStackTrace();
                MessageBox.showExceptionDialog("Save Workflow", "Failed to save workflow", e.getMessage(), e);
            }
        }
    }

    /**
     * Needs at least one flow action whose skipped string is "false", ignoring case. For example,
     * three actions all marked "true" show the error instead. Only after a successful save does
     * closing skip its own save. On failure the flag stays false and closing still saves.
     */
    public void btnExecuteWorkflow_Click(ActionEvent actionEvent) {
        Boolean check = false; 
         for (FlowAction action : workflow.getFlowActions()) {
                if (action.getSkipped().equalsIgnoreCase("false")) {
                check =  true;
                break;
                }
        }
        if (!workflow.getFlowActions().isEmpty() && check) {
            try {
                //the workflow is saved here, so skip saving again on closing
                WorkFlow newWorkflow = WorkFlowService.getInstance().update(workflow);
                bypassClosingSaveFunctionality = true;
                // The saved event goes out before the execute event, and both carry the object
                // returned by the service.
                propertyChangeSupport.firePropertyChange("workflowController.workflowSaved", workflow, newWorkflow);
                propertyChangeSupport.firePropertyChange("workflowController.executeWorkflow", null, newWorkflow);
            } catch (TempoEngineException e) {
                e.printStackTrace();
                MessageBox.showExceptionDialog("Save Workflow", "Failed to save workflow", e.getMessage(), e);
            }
        } else {
            MessageBox.showErrorDialog("Cannot Execute Workflow", "Cannot execute an empty workflow." + " \n "
                    + "Please draw a workflow to execute.");
        }
    }

    /**
     * Hides and shows the first column so the table lays its cells out again and reads the values
     * anew from the model. The column values come from unbound properties.
     */
    private void refreshTableView(CellEditEvent<?, ?> event) {
        ((TableColumn) event.getTableView().getColumns().get(0)).setVisible(false);
        ((TableColumn) event.getTableView().getColumns().get(0)).setVisible(true);
    }

    /**
     * Only a Yes acts. The stored workflow is loaded again by id and project, given this
     * controller's permission, and handed to listeners as the new value. A load failure is only
     * printed.
     */
    public void btnCloseWorkFlowWithoutSave_Click(ActionEvent actionEvent) {
        try {
            java.util.Optional<ButtonType> result = MessageBox.showYesNoCancelDialog("Close Without Saving", "Warning!!",
                    "Are you sure you want to close without saving?");
            if (result.get().getText().equals("Yes")) {
                WorkFlow oldWorkFlow = WorkFlowService.getInstance().get(workflow.getWorkFlowId(), workflow.getProject());
                oldWorkFlow.setPermission(workflow.getPermission());
                propertyChangeSupport.firePropertyChange("workflowController.closeWithoutSave", workflow, oldWorkFlow);
            }
        } catch (TempoEngineException e) {
            e.printStackTrace();
        }

    }

    /**
     * After saving, the whole window is rebuilt from the returned workflow through setWorkflow, so
     * the canvases, parameters and schedules show the saved objects.
     */
    public void btnSaveWorkflow_Click(ActionEvent actionEvent) {
        try {
            WorkFlow newWorkflow = WorkFlowService.getInstance().update(workflow);
            propertyChangeSupport.firePropertyChange("workflowController.workflowSaved", workflow, newWorkflow);
            setWorkflow(newWorkflow);
        } catch (TempoEngineException e) {
            e.printStackTrace();
            MessageBox.showExceptionDialog("Save Workflow", "Failed to save workflow", e.getMessage(), e);
        }
    }

    /**
     * Sets up the cron generator. Each field's Every and Custom radios share one group, and the
     * choice boxes and lists are filled. It then installs the listeners on the schedule text and
     * the schedule table, loads the schedule table and the four combo boxes.
     */
    @SuppressWarnings("unchecked")
    private void updateScheduleInformation() {
        //Group the radio buttons
        ToggleGroup radioGroupMinute = new ToggleGroup();
        ToggleGroup radioGroupHour = new ToggleGroup();
        ToggleGroup radioGroupDay = new ToggleGroup();
        ToggleGroup radioGroupMonth = new ToggleGroup();
        ToggleGroup radioGroupWeekday = new ToggleGroup();

        radioEveryMinute.setToggleGroup(radioGroupMinute);
        radioEveryHour.setToggleGroup(radioGroupHour);
        radioEveryDay.setToggleGroup(radioGroupDay);
        radioEveryMonth.setToggleGroup(radioGroupMonth);
        radioEveryWeekday.setToggleGroup(radioGroupWeekday);

        radioCustomMinute.setToggleGroup(radioGroupMinute);
        radioCustomHour.setToggleGroup(radioGroupHour);
        radioCustomDay.setToggleGroup(radioGroupDay);
        radioCustomMonth.setToggleGroup(radioGroupMonth);
        radioCustomWeekday.setToggleGroup(radioGroupWeekday);

        // Index 0 of each box is the plain "every unit" label. clearSchedule and the initial setup
        // select it.
        choiceBoxEveryMinute.getItems().setAll("Minute", "Even Minutes", "Odd Minutes", "5 Minutes", "10 Minutes", "15 Minutes", "30 Minutes");
        choiceBoxEveryHour.getItems().setAll("Hour", "Even Hours", "Odd Hours", "3 Hours", "4 Hours", "6 Hours", "12 Hours");
        choiceBoxEveryDay.getItems().setAll("Day", "Even Days", "Odd Days", "5 Days", "7 Days", "10 Days", "15 Days");
        choiceBoxEveryMonth.getItems().setAll("Month", "Even Months", "Odd Months", "3 Months", "4 Months", "6 Months");
        choiceBoxEveryWeekday.getItems().setAll("Weekday", "Monday-Friday", "Weekend Days");
        choiceBoxEveryMinute.getSelectionModel().select(0);
        choiceBoxEveryHour.getSelectionModel().select(0);
        choiceBoxEveryDay.getSelectionModel().select(0);
        choiceBoxEveryMonth.getSelectionModel().select(0);
        choiceBoxEveryWeekday.getSelectionModel().select(0);

        listViewCustomMinute.getItems().clear();
        for (int i = 0; i < 60; i++) {
            listViewCustomMinute.getItems().add(i);
        }
        listViewCustomHour.getItems().setAll("12 Midnight", "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM",
                "12 Noon", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM");
        listViewCustomDay.getItems().clear();
        for (int i = 1; i <= 31; i++) {
            listViewCustomDay.getItems().add(i);
        }
        listViewCustomMonth.getItems().setAll("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December");
        listViewCustomWeekday.getItems().setAll("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");

        // Multiple selection lets a Custom field become a comma list such as "0,15,30".
        listViewCustomMinute.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        listViewCustomHour.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        listViewCustomDay.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        listViewCustomMonth.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        listViewCustomWeekday.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        Tooltip tooltipSchedule = new Tooltip("Enter schedule cron code here or use cron code generator.\nHit ENTER to save.");
        tooltipSchedule.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tooltipSchedule.setAutoHide(true);
        txtSchedule.setTooltip(tooltipSchedule);
        // Caps the cron text at 255 characters.
        txtSchedule.setCharacterLimit(255);
        // Red with a popped tooltip while the text differs from the selected schedule's cron text.
        // With no selection, for example while adding, the text always stays black.
        txtSchedule.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    Schedule selectedSchedule = tableViewSchedules.getSelectionModel().getSelectedItem();
                    if (selectedSchedule == null || newValue.equals(selectedSchedule.getSchedule())) {
                        txtSchedule.setStyle("-fx-text-inner-color: black;");
                        txtSchedule.getTooltip().setText("Enter schedule cron code here or use cron code generator.\nHit ENTER to save.");
                    } else {
                        txtSchedule.setStyle("-fx-text-inner-color: red;");
                        txtSchedule.getTooltip().setText("Hit ENTER to save");
                        Point2D p = txtSchedule.localToScene(0.0, 0.0);
                        txtSchedule.getTooltip().show(txtSchedule, p.getX()
                                + txtSchedule.getScene().getX() + txtSchedule.getScene().getWindow().getX() + txtSchedule.getWidth() / 2, p.getY()
                                + txtSchedule.getScene().getY() + txtSchedule.getScene().getWindow().getY() + txtSchedule.getHeight() - 10);
                    }
                }
            }
        });
        // Enter writes the trimmed text straight into the selected schedule, without the checks of
        // validateSchedule. With no selection, as in Add mode, Enter does nothing.
        txtSchedule.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER && tableViewSchedules.getSelectionModel().getSelectedItem() != null) {
                    tableViewSchedules.getSelectionModel().getSelectedItem().setSchedule(txtSchedule.getText().trim());
                    txtSchedule.setStyle("-fx-text-inner-color: black;");
                    txtSchedule.getTooltip().hide();
                }
            }
        });

        // A selected schedule fills the editor (text and four combos), switches it to Update mode
        // and enables Remove. decodeCronCode must come after setText, because it parses the
        // field's text. A cleared selection disables the editor and resets all controls.
        tableViewSchedules.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Schedule>() {
            @Override
            public void changed(ObservableValue<? extends Schedule> observable, Schedule oldValue, Schedule newValue) {
                if (newValue != null) {
                    txtSchedule.setText(newValue.getSchedule());
                    cmbEnvironmentList.getSelectionModel().select(newValue.getEnvironment());
                    cmbVersionList.getSelectionModel().select(newValue.getVersion());
                    cmbAutomationToolsList.getSelectionModel().select(newValue.getToolType());
                    cmbJobList.getSelectionModel().select(newValue.getJob());

                    gridPaneScheduleEditor.setDisable(false);
                    tableViewSchedules.setDisable(false);
                    btnAddUpdateScheduleNow.setText("Update");
                    btnRemoveSchedule.setDisable(false);
                    decodeCronCode();
                } else {
                    gridPaneScheduleEditor.setDisable(true);
                    tableViewSchedules.setDisable(false); 
                    btnRemoveSchedule.setDisable(true);
                    clearSchedule();
                }
            }
        });

        // The schedule table is built before the combos. Clearing its selection does not fire the
        // listener when nothing was selected yet.
        updateScheduleList();
        updateComboBoxes();
    }

    /**
     * Deselects both radios of every field, so generateCronCode reports missing information until
     * the user picks one. It also returns each combo to its index 0 placeholder, which
     * validateSchedule rejects.
     */
    private void clearSchedule() {
        radioEveryMinute.setSelected(false); 
        radioEveryHour.setSelected(false);
        radioEveryDay.setSelected(false);
        radioEveryMonth.setSelected(false);
        radioEveryWeekday.setSelected(false);

        choiceBoxEveryMinute.getSelectionModel().select(0);
        choiceBoxEveryHour.getSelectionModel().select(0);
        choiceBoxEveryDay.getSelectionModel().select(0);
        choiceBoxEveryMonth.getSelectionModel().select(0);
        choiceBoxEveryWeekday.getSelectionModel().select(0);

        radioCustomMinute.setSelected(false);
        radioCustomHour.setSelected(false);
        radioCustomDay.setSelected(false);
        radioCustomMonth.setSelected(false);
        radioCustomWeekday.setSelected(false);

        listViewCustomMinute.getSelectionModel().clearSelection();
        listViewCustomHour.getSelectionModel().clearSelection();
        listViewCustomDay.getSelectionModel().clearSelection();
        listViewCustomMonth.getSelectionModel().clearSelection();
        listViewCustomWeekday.getSelectionModel().clearSelection();

        cmbEnvironmentList.getSelectionModel().select(0);
        cmbVersionList.getSelectionModel().select(0);
        cmbAutomationToolsList.getSelectionModel().select(0);
        cmbJobList.getSelectionModel().select(0);
        txtSchedule.setText("");

    }

    /**
     * Splits the text on single spaces into up to five fields: minute, hour, day, month and
     * weekday. A known fragment selects the field's Every radio and its label; a comma list
     * selects list entries. For example, "0,30 9 * * 1-5" selects minutes 0 and 30, the "9 AM"
     * hour, every day and month, and "Monday-Friday". Parse errors are printed and that entry is
     * skipped.
     */
    private void decodeCronCode() {
        // Selections left from a previous schedule are cleared first, because custom lists only
        // add selections.
        listViewCustomMinute.getSelectionModel().clearSelection();
        listViewCustomHour.getSelectionModel().clearSelection();
        listViewCustomDay.getSelectionModel().clearSelection();
        listViewCustomMonth.getSelectionModel().clearSelection();
        listViewCustomWeekday.getSelectionModel().clearSelection();

        // Empty text still gives one empty field. It fails to parse, but the Custom radio is
        // already selected before the parse.
        String[] code = txtSchedule.getText().trim().split("\\ ");
        if (code.length >= 1) {
            //minute section
            String minute = code[0];
            switch (minute) {
                case "*":
                    //Every minute,
                    radioEveryMinute.setSelected(true);
                    radioCustomMinute.setSelected(false);
                    choiceBoxEveryMinute.getSelectionModel().select("Minute");
                    break;
                case "*/2":
                    //Even Minutes,
                    radioEveryMinute.setSelected(true);
                    radioCustomMinute.setSelected(false);
                    choiceBoxEveryMinute.getSelectionModel().select("Even Minutes");
                    break;
                case "1-59/2":
                    //Odd Minutes
                    radioEveryMinute.setSelected(true);
                    radioCustomMinute.setSelected(false);
                    choiceBoxEveryMinute.getSelectionModel().select("Odd Minutes");
                    break;
                case "*/5":
                    //Every 5 Minutes,
                    radioEveryMinute.setSelected(true);
                    radioCustomMinute.setSelected(false);
                    choiceBoxEveryMinute.getSelectionModel().select("5 Minutes");
                    break;
                case "*/10":
                    //Every 10 Minutes,
                    radioEveryMinute.setSelected(true);
                    radioCustomMinute.setSelected(false);
                    choiceBoxEveryMinute.getSelectionModel().select("10 Minutes");
                    break;
                case "*/15":
                    //Every 15 Minutes,
                    radioEveryMinute.setSelected(true);
                    radioCustomMinute.setSelected(false);
                    choiceBoxEveryMinute.getSelectionModel().select("15 Minutes");
                    break;
                case "*/30":
                    //Every 30 Minutes,
                    radioEveryMinute.setSelected(true);
                    radioCustomMinute.setSelected(false);
                    choiceBoxEveryMinute.getSelectionModel().select("30 Minutes");
                    break;
                default:
                    if (minute.startsWith("*/")) {
                        //Every n minute
                        String m = minute.substring(2);
                        try {
                            radioEveryMinute.setSelected(true);
                            radioCustomMinute.setSelected(false);
                            int i = Integer.parseInt(m);
                            choiceBoxEveryMinute.getSelectionModel().select(i + " Minute");
                        } catch (Exception ex) {
                            System.out.println("Can't decode schedule minute info : " + m);

                        }
                    } else {
                        //Custom 
                        String[] m = minute.split(",");
                        for (int i = 0; i < m.length; i++) {
                            try {
                                radioEveryMinute.setSelected(false);
                                radioCustomMinute.setSelected(true);
                                int j = Integer.parseInt(m[i]);
                                listViewCustomMinute.getSelectionModel().select(j);
                            } catch (Exception ex) {
                                System.out.println("Can't decode schedule minute info :" + m[i]);
                            }
                        }
                    }
            }
        }

        if (code.length >= 2) {
            //Hour section
            String hour = code[1];
            switch (hour) {
                case "*":
                    //Every Hour,
                    radioEveryHour.setSelected(true);
                    radioCustomHour.setSelected(false);
                    choiceBoxEveryHour.getSelectionModel().select("Hour");
                    break;
                case "*/2":
                    //Even Hours,
                    radioEveryHour.setSelected(true);
                    radioCustomHour.setSelected(false);
                    choiceBoxEveryHour.getSelectionModel().select("Even Hours");
                    break;
                case "1-23/2":
                    //Odd Hours
                    radioEveryHour.setSelected(true);
                    radioCustomHour.setSelected(false);
                    choiceBoxEveryHour.getSelectionModel().select("Odd Hours");
                    break;
                case "*/3":
                    //Every 3 Hours,
                    radioEveryHour.setSelected(true);
                    radioCustomHour.setSelected(false);
                    choiceBoxEveryHour.getSelectionModel().select("3 Hours");
                    break;
                case "*/4":
                    //Every 4 Hours,
                    radioEveryHour.setSelected(true);
                    radioCustomHour.setSelected(false);
                    choiceBoxEveryHour.getSelectionModel().select("4 Hours");
                    break;
                case "*/6":
                    //Every 6 Hours,
                    radioEveryHour.setSelected(true);
                    radioCustomHour.setSelected(false);
                    choiceBoxEveryHour.getSelectionModel().select("6 Hours");
                    break;
                case "*/12":
                    //Every 12 Hours
                    radioEveryHour.setSelected(true);
                    radioCustomHour.setSelected(false);
                    choiceBoxEveryHour.getSelectionModel().select("12 Hours");
                    break;
                default:
                    if (hour.startsWith("*/")) {
                        //Every n Hour
                        String m = hour.substring(2);
                        try {
                            radioEveryHour.setSelected(true);
                            radioCustomHour.setSelected(false);
                            int i = Integer.parseInt(m);
                            choiceBoxEveryHour.getSelectionModel().select(i + " Hour");
                        } catch (Exception ex) {
                            System.out.println("Can't decode schedule hour info : " + m);

                        }
                    } else {
                        //Custom hour
                        String[] m = hour.split(",");
                        for (int i = 0; i < m.length; i++) {
                            try {
                                radioEveryHour.setSelected(false);
                                radioCustomHour.setSelected(true);
                                int j = Integer.parseInt(m[i]);
                                listViewCustomHour.getSelectionModel().select(j);
                            } catch (Exception ex) {
                                System.out.println("Can't decode schedule hour info :" + m[i]);
                            }
                        }
                    }
            }
        }

        if (code.length >= 3) {
            //day section
            String day = code[2];
            switch (day) {
                case "*":
                    //Every day,
                    radioEveryDay.setSelected(true);
                    radioCustomDay.setSelected(false);
                    choiceBoxEveryDay.getSelectionModel().select("Day");
                    break;
                case "*/2":
                    //Even Days,
                    radioEveryDay.setSelected(true);
                    radioCustomDay.setSelected(false);
                    choiceBoxEveryDay.getSelectionModel().select("Even Days");
                    break;
                case "1-31/2":
                    //Odd Days
                    radioEveryDay.setSelected(true);
                    radioCustomDay.setSelected(false);
                    choiceBoxEveryDay.getSelectionModel().select("Odd Days");
                    break;
                case "*/5":
                    //Every 5 Days,
                    radioEveryDay.setSelected(true);
                    radioCustomDay.setSelected(false);
                    choiceBoxEveryDay.getSelectionModel().select("5 Days");
                    break;
                case "*/7":
                    //Every 7 Days,
                    radioEveryDay.setSelected(true);
                    radioCustomDay.setSelected(false);
                    choiceBoxEveryDay.getSelectionModel().select("7 Days");
                    break;
                case "*/10":
                    //Every 10 Days,
                    radioEveryDay.setSelected(true);
                    radioCustomDay.setSelected(false);
                    choiceBoxEveryDay.getSelectionModel().select("10 Days");
                    break;
                case "*/15":
                    //Every 15 Days,
                    radioEveryDay.setSelected(true);
                    radioCustomDay.setSelected(false);
                    choiceBoxEveryDay.getSelectionModel().select("15 Days");
                    break;
                case "*/30":
                    //Every 30 Days,
                    radioEveryDay.setSelected(true);
                    radioCustomDay.setSelected(false);
                    choiceBoxEveryDay.getSelectionModel().select("30 Days");
                    break;
                default:
                    if (day.startsWith("*/")) {
                        //Every n Days
                        String m = day.substring(2);
                        try {
                            radioEveryDay.setSelected(true);
                            radioCustomDay.setSelected(false);
                            int i = Integer.parseInt(m);
                            choiceBoxEveryDay.getSelectionModel().select(i + " Day");
                        } catch (Exception ex) {
                            System.out.println("Can't decode schedule day info : " + m);

                        }
                    } else {
                        //get Custom days
                        String[] m = day.split(",");
                        for (int i = 0; i < m.length; i++) {
                            try {
                                radioEveryDay.setSelected(false);
                                radioCustomDay.setSelected(true);
                                int j = Integer.parseInt(m[i]);
                                // The day list starts at 1, so "15" selects index 14, the entry
                                // 15.
                                listViewCustomDay.getSelectionModel().select(j - 1);
                            } catch (Exception ex) {
                                System.out.println("Can't decode schedule day info :" + m[i]);
                            }
                        }
                    }
            }
        }

        if (code.length >= 4) {
            //Month section
            String month = code[3];
            switch (month) {
                case "*":
                    //Every month,
                    radioEveryMonth.setSelected(true);
                    radioCustomMonth.setSelected(false);
                    choiceBoxEveryMonth.getSelectionModel().select("Month");
                    break;
                case "*/2":
                    //Even Months,
                    radioEveryMonth.setSelected(true);
                    radioCustomMonth.setSelected(false);
                    choiceBoxEveryMonth.getSelectionModel().select("Even Months");
                    break;
                case "1-11/2":
                    //Odd Months
                    radioEveryMonth.setSelected(true);
                    radioCustomMonth.setSelected(false);
                    choiceBoxEveryMonth.getSelectionModel().select("Odd Months");
                    break;
                case "*/3":
                    //Every 3 Months,
                    radioEveryMonth.setSelected(true);
                    radioCustomMonth.setSelected(false);
                    choiceBoxEveryMonth.getSelectionModel().select("3 Months");
                    break;
                case "*/4":
                    //Every 4 Months,
                    radioEveryMonth.setSelected(true);
                    radioCustomMonth.setSelected(false);
                    choiceBoxEveryMonth.getSelectionModel().select("4 Months");
                    break;
                case "*/6":
                    //Every 6 Months
                    radioEveryMonth.setSelected(true);
                    radioCustomMonth.setSelected(false);
                    choiceBoxEveryMonth.getSelectionModel().select("6 Months");
                    break;
                default:
                    if (month.startsWith("*/")) {
                        //Every n months
                        String m = month.substring(2);
                        try {
                            radioEveryMonth.setSelected(true);
                            radioCustomMonth.setSelected(false);
                            int i = Integer.parseInt(m);
                            choiceBoxEveryMonth.getSelectionModel().select(i - 1);
                        } catch (Exception ex) {
                            System.out.println("Can't decode schedule month info : " + m);

                        }
                    } else {
                        //get Custom months
                        String[] m = month.split(",");
                        for (int i = 0; i < m.length; i++) {
                            try {
                                radioEveryMonth.setSelected(false);
                                radioCustomMonth.setSelected(true);

                                int j = Integer.parseInt(m[i]);
                                // A month number selects index month - 1, so "3" selects "March".
                                listViewCustomMonth.getSelectionModel().select(j - 1);
                            } catch (Exception ex) {
                                System.out.println("Can't decode schedule month info :" + m[i]);
                            }
                        }
                    }
            }
        }

        if (code.length >= 5) {
            //Weekday section
            String weekday = code[4];
            switch (weekday) {
                case "*":
                    //Every Weekday,
                    radioEveryWeekday.setSelected(true);
                    radioCustomWeekday.setSelected(false);
                    choiceBoxEveryWeekday.getSelectionModel().select("Weekday");
                    break;
                // "1-5" and "0,6" are matched exactly before the comma-list path, so "0,6" shows
                // as "Weekend Days" rather than custom Sunday and Saturday.
                case "1-5":
                    //Mon - Fri
                    radioEveryWeekday.setSelected(true);
                    radioCustomWeekday.setSelected(false);
                    choiceBoxEveryWeekday.getSelectionModel().select("Monday-Friday");
                    break;
                case "0,6":
                    //Weekend
                    radioEveryWeekday.setSelected(true);
                    radioCustomWeekday.setSelected(false);
                    choiceBoxEveryWeekday.getSelectionModel().select("Weekend Days");
                    break;
                default:
                    if (weekday.startsWith("*/")) {
                        //Every n weekdays
                        String m = weekday.substring(2);
                        try {
                            radioEveryWeekday.setSelected(true);
                            radioCustomWeekday.setSelected(false);
                            int i = Integer.parseInt(m);
                            choiceBoxEveryWeekday.getSelectionModel().select(String.valueOf(i));
                        } catch (Exception ex) {
                            System.out.println("Can't decode schedule Weekday info : " + m);
                        }
                    } else {
                        //get custom weekdays
                        String[] m = weekday.split(",");
                        for (int i = 0; i < m.length; i++) {
                            try {
                                radioEveryWeekday.setSelected(false);
                                radioCustomWeekday.setSelected(true);
                                int j = Integer.parseInt(m[i]);
                                // The weekday number is the list index: 0 selects Sunday and 6
                                // selects Saturday.
                                listViewCustomWeekday.getSelectionModel().select(j);
                            } catch (Exception ex) {
                                System.out.println("Can't decode schedule Weekday info :" + m[i]);
                            }
                        }
                    }
            }
        }
    }

    private void generateCronCode() {
        String minute = "";
        String hour = "";
        String day = "";
        String month = "";
        String weekday = "";
        //minute section
        if (radioEveryMinute.isSelected()) {
            switch (choiceBoxEveryMinute.getSelectionModel().getSelectedItem()) {
                case "Minute":
                    //Every minute
                    minute = "*";
                    break;
                case "Even Minutes":
                    //Even Minutes
                    minute = "*/2";
                    break;
                case "Odd Minutes":
                    //Odd Minutes
                    minute = "1-59/2";
                    break;
                case "5 Minutes":
                    //Every 5 Minutes
                    minute = "*/5";
                    break;
                case "10 Minutes":
                    //Every 10 Minutes
                    minute = "*/10";
                    break;
                case "15 Minutes":
                    //Every 15 Minutes
                    minute = "*/15";
                    break;
                case "30 Minutes":
                    //Every 30 Minutes
                    minute = "*/30";
                    break;
                default:
                    //Every n Minutes
                    try {
                        int i = Integer.parseInt(choiceBoxEveryMinute.getSelectionModel().getSelectedItem());
                        if (i > 0 && i < 60) {
                            minute = "*/" + i;
                        } else {
                            MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in minute field");
                            return;
                        }
                    } catch (Exception ex) {
                        MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in minute field");
                        return;
                    }
            }
        } else if (radioCustomMinute.isSelected()) {
            //Custom
            if (listViewCustomMinute.getSelectionModel().getSelectedItems().isEmpty()) {
                MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in minute field");
                return;
            } else {
                // Minute items are the minute values, so selected items are used directly.
                Iterator<Integer> it = listViewCustomMinute.getSelectionModel().getSelectedItems().iterator();
                while (it.hasNext()) {
                    minute += it.next() + ",";
                }
                if (minute == "") {
                    MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in minute field");
                    return;
                } else if (minute.endsWith(",")) {
                    // The loop leaves a trailing comma: "5,45," becomes "5,45".
                    minute = minute.substring(0, minute.length() - 1);
                }
            }
        } else {
            MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in minute field");
            return;
        }

        //Hour section
        if (radioEveryHour.isSelected()) {
            switch (choiceBoxEveryHour.getSelectionModel().getSelectedItem()) {
                case "Hour":
                    //Every hour
                    hour = "*";
                    break;
                case "Even Hours":
                    //Even Hours
                    hour = "*/2";
                    break;
                case "Odd Hours":
                    //Odd Hours
                    hour = "1-23/2";
                    break;
                case "3 Hours":
                    //Every 3 Hours
                    hour = "*/3";
                    break;
                case "4 Hours":
                    //Every 4 Hours
                    hour = "*/4";
                    break;
                case "6 Hours":
                    //Every 6 Hours
                    hour = "*/6";
                    break;
                case "12 Hours":
                    //Every 12 Hours
                    hour = "*/12";
                    break;
                default:
                    //Every n Hours
                    try {
                        int i = Integer.parseInt(choiceBoxEveryHour.getSelectionModel().getSelectedItem());
                        if (i > 0 && i < 24) {
                            hour = "*/" + i;
                        } else {
                            MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in hour field");
                            return;
                        }
                    } catch (Exception ex) {
                        MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in hour field");
                        return;
                    }
            }
        } else if (radioCustomHour.isSelected()) {
            //Custom
            if (listViewCustomHour.getSelectionModel().getSelectedItems().isEmpty()) {
                MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in hour field");
                return;
            } else {
                // Hour items are text labels, so the selected indices, which equal the hours, are
                // written instead.
                Iterator<Integer> it = listViewCustomHour.getSelectionModel().getSelectedIndices().iterator();
                while (it.hasNext()) {
                    hour += it.next() + ",";
                }
                if (hour == "") {
                    MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in hour field");
                    return;
                } else if (hour.endsWith(",")) {
                    hour = hour.substring(0, hour.length() - 1);
                }
            }

        } else {
            MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in hour field");
            return;
        }

        //Day section
        if (radioEveryDay.isSelected()) {
            switch (choiceBoxEveryDay.getSelectionModel().getSelectedItem()) {
                case "Day":
                    //Every day
                    day = "*";
                    break;
                case "Even Days":
                    //Even Days
                    day = "*/2";
                    break;
                case "Odd Days":
                    //Odd Days
                    day = "1-31/2";
                    break;
                case "5 Days":
                    //Every 5 Days
                    day = "*/5";
                    break;
                case "7 Days":
                    //Every 7 Days
                    day = "*/7";
                    break;
                case "10 Days":
                    //Every 10 Days
                    day = "*/10";
                    break;
                case "15 Days":
                    //Every 15 Days
                    day = "*/15";
                    break;
                default:
                    //Every n Days
                    try {
                        int i = Integer.parseInt(choiceBoxEveryDay.getSelectionModel().getSelectedItem());
                        if (i > 0 && i < 30) {
                            day = "*/" + i;
                        } else {
                            MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in month field");
                            return;
                        }
                    } catch (Exception ex) {
                        MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in month field");
                        return;
                    }
            }
        } else if (radioCustomDay.isSelected()) {
            //Custom
            if (listViewCustomDay.getSelectionModel().getSelectedItems().isEmpty()) {
                MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in day field");
                return;
            } else {
                // Day items are the day numbers 1..31, so selected items are written as they are.
                Iterator<Integer> it = listViewCustomDay.getSelectionModel().getSelectedItems().iterator();
                while (it.hasNext()) {
                    day += it.next() + ",";
                }
                if (day == "") {
                    MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in day field");
                    return;
                } else if (day.endsWith(",")) {
                    day = day.substring(0, day.length() - 1);
                }
            }

        } else {
            MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in day field");
            return;
        }

        //Month section
        if (radioEveryMonth.isSelected()) {
            switch (choiceBoxEveryMonth.getSelectionModel().getSelectedItem()) {
                case "Month":
                    //Every Month
                    month = "*";
                    break;
                case "Even Months":
                    //Even Months
                    month = "*/2";
                    break;
                case "Odd Months":
                    //Odd Months
                    month = "1-11/2";
                    break;
                case "3 Months":
                    //Every 3 Months
                    month = "*/3";
                    break;
                case "4 Months":
                    //Every 4 Months
                    month = "*/4";
                    break;
                case "6 Months":
                    //Every 6 Months
                    month = "*/6";
                    break;
                default:
                    //Every n Months
                    try {
                        int i = Integer.parseInt(choiceBoxEveryMonth.getSelectionModel().getSelectedItem());
                        if (i > 0 && i <= 12) {
                            month = "*/" + i;
                        } else {
                            MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in month field");
                            return;
                        }
                    } catch (Exception ex) {
                        MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in month field");
                        return;
                    }
            }
        } else if (radioCustomMonth.isSelected()) {
            //Custom
            if (listViewCustomMonth.getSelectionModel().getSelectedItems().isEmpty()) {
                MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in month field");
                return;
            } else {
                // Month indices start at 0, so one is added: January (index 0) is written as 1.
                Iterator<Integer> it = listViewCustomMonth.getSelectionModel().getSelectedIndices().iterator();
                while (it.hasNext()) {
                    month += (it.next() + 1) + ",";
                }
                if (month == "") {
                    MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in month field");
                    return;
                } else if (month.endsWith(",")) {
                    month = month.substring(0, month.length() - 1);
                }
            }

        } else {
            MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in month field");
            return;
        }

        //Weekday section
        if (radioEveryWeekday.isSelected()) {
            switch (choiceBoxEveryWeekday.getSelectionModel().getSelectedItem()) {
                case "Weekday":
                    //Every Weekday
                    weekday = "*";
                    break;
                case "Monday-Friday":
                    //Mon - Fri
                    weekday = "1-5";
                    break;
                case "Weekend Days":
                    //Weekend
                    weekday = "0,6";
                    break;
                default:
                    //Every n Weekdays
                    try {
                        int i = Integer.parseInt(choiceBoxEveryWeekday.getSelectionModel().getSelectedItem());
                        if (i >= 0 && i < 7) {
                            weekday = "*/" + i;
                        } else {
                            MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in weekday field");
                            return;
                        }
                    } catch (Exception ex) {
                        MessageBox.showErrorDialog("Invalid Scheduling Information", null, "Please enter valid information in weekday field");
                        return;
                    }
            }
        } else if (radioCustomWeekday.isSelected()) {
            //Custom
            if (listViewCustomWeekday.getSelectionModel().getSelectedItems().isEmpty()) {
                MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in weekday field");
                return;
            } else {
                // Weekday indices equal the cron numbers, with Sunday as 0.
                Iterator<Integer> it = listViewCustomWeekday.getSelectionModel().getSelectedIndices().iterator();
                while (it.hasNext()) {
                    weekday += it.next() + ",";
                }
                if (weekday == "") {
                    MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in weekday field");
                    return;
                } else if (weekday.endsWith(",")) {
                    weekday = weekday.substring(0, weekday.length() - 1);
                }
            }

        } else {
            MessageBox.showErrorDialog("Insufficient Scheduling Information", null, "Please choose at least one entry in weekday field");
            return;
        }

        // Joined with single spaces, the separator decodeCronCode splits on. Nothing is stored
        // yet: the text listener turns the field red if it differs, and the user must press Enter
        // or use Add/Update.
        txtSchedule.setText(minute + " " + hour + " " + day + " " + month + " " + weekday);
        txtSchedule.requestFocus();
    }

    /**
     * Rebuilds the schedule table from a sorted copy of the workflow's schedules, with five
     * read-only text columns. The selection is cleared at the end, which puts the editor back to
     * its disabled state through the selection listener.
     */
    @SuppressWarnings("unchecked")
    public void updateScheduleList() {

        scheduleList = FXCollections.observableArrayList(workflow.getSchedules());
        // Ascending by schedule id, computed by subtracting the ids.
        Comparator<? super Schedule> comparatorByScheduleID = (o1, o2) -> (o1.getScheduleId() - o2.getScheduleId());
        FXCollections.sort(scheduleList, comparatorByScheduleID);

        TableColumn<Schedule, String> environmentColumn = new TableColumn<>("Environment");
        environmentColumn.setPrefWidth(140);
        environmentColumn.setCellValueFactory(new Callback<CellDataFeatures<Schedule, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Schedule, String> param) {
                // Reads the schedule's environment and version objects, so each schedule shown
                // must have both.
                return new SimpleStringProperty(param.getValue().getEnvironment().getName());
            }
        });

        TableColumn<Schedule, String> versionColumn = new TableColumn<>("Version");
        versionColumn.setPrefWidth(140);
        versionColumn.setCellValueFactory(new Callback<CellDataFeatures<Schedule, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Schedule, String> param) {
                return new SimpleStringProperty(param.getValue().getVersion().getVersion());
            }
        });

        TableColumn<Schedule, String> toolColumn = new TableColumn<>("Tool");
        toolColumn.setPrefWidth(140);
        toolColumn.setCellValueFactory(new Callback<CellDataFeatures<Schedule, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Schedule, String> param) {
                return new SimpleStringProperty(param.getValue().getToolType());
            }
        });

        TableColumn<Schedule, String> cronScheduleColumn = new TableColumn<>("Cron Schedule");
        cronScheduleColumn.setPrefWidth(140);
        cronScheduleColumn.setCellValueFactory(new Callback<CellDataFeatures<Schedule, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Schedule, String> param) {
                return new SimpleStringProperty(param.getValue().getSchedule());
            }
        });

        TableColumn<Schedule, String> jobColumn = new TableColumn<>("Job");
        jobColumn.setPrefWidth(140);
        jobColumn.setCellValueFactory(new Callback<CellDataFeatures<Schedule, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Schedule, String> param) {
                return new SimpleStringProperty(param.getValue().getJob());
            }
        });

        // Columns are cleared first because this runs on every setWorkflow.
        tableViewSchedules.getColumns().clear();
        tableViewSchedules.getColumns().addAll(environmentColumn, versionColumn, toolColumn, cronScheduleColumn, jobColumn);

        tableViewSchedules.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tableViewSchedules.setItems(scheduleList);
        tableViewSchedules.getSelectionModel().clearSelection();
    }

    public void btnGenerateSchedule_Click(ActionEvent actionEvent) {
        generateCronCode();
    }

    /**
     * Clearing the selection fires the listener, which disables and resets the editor. The editor
     * is enabled again afterwards, and the table is disabled so the selection cannot switch the
     * mode while adding. The "Add" text sets the mode, and the Add button stays disabled until the
     * add finishes or the editor is closed.
     */
    public void btnAddSchedule_Click(ActionEvent actionEvent) {
        tableViewSchedules.getSelectionModel().clearSelection();
        tableViewSchedules.setDisable(true);
        gridPaneScheduleEditor.setDisable(false);
        btnAddUpdateScheduleNow.setText("Add");
        btnAddSchedule.setDisable(true);
        clearSchedule();
    }

    /**
     * After a Yes, removes the schedule from the workflow and from the table list. Clearing the
     * selection then resets the editor.
     */
    public void btnRemoveSchedule_Click(ActionEvent actionEvent) {
        if (tableViewSchedules.getSelectionModel().getSelectedItem() != null) {
            Schedule selectedSchedule = tableViewSchedules.getSelectionModel().getSelectedItem();
            Optional<ButtonType> result = com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showYesNoDialog("Remove Schedule", "Are you sure?",
                    "This action cannot be undone and if the schedule is in executing state, it will be interrupted. \nAre you sure you want to delete this schedule?");
            if (result.get().getText().equalsIgnoreCase("Yes")) {
                workflow.getSchedules().remove(selectedSchedule);
                scheduleList.remove(selectedSchedule);
                tableViewSchedules.getSelectionModel().clearSelection();
            }
        } else {
            com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showErrorDialog("Remove Schedule", null, "Please select a schedule to remove.");
        }
    }

    /**
     * Each of the first three lists must hold more than its placeholder, and none of the four
     * combos may have its placeholder selected. The text must pass cron4j's
     * SchedulingPattern.validate. No other schedule may match on all five of environment id,
     * version id, tool, job and trimmed cron text.
     */
    private boolean validateSchedule() {

        // A size of 1 means only the placeholder is present. The job list is not checked this way,
        // since it always holds three entries.
        if (cmbEnvironmentList.getItems().size() <= 1) {
            MessageBox.showErrorDialog("Error Message", "Please add atleast 1 environment to the project.");
            return false;
        } else if (cmbVersionList.getItems().size() <= 1) {
            MessageBox.showErrorDialog("Error Message", "Please add atleast 1 version to the component.");
            return false;
        } else if (cmbAutomationToolsList.getItems().size() <= 1) {
            MessageBox.showErrorDialog("Error Message", "Please add atleast 1 execution tool to the project.");
            return false;
        } else if (cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId() == -1) {
            MessageBox.showErrorDialog("Error Message", "Please select an environment from the dropdown list.");
            return false;
        } else if (cmbVersionList.getSelectionModel().getSelectedItem().getVersionId() == -1) {
            MessageBox.showErrorDialog("Error Message", "Please select a version from the dropdown list.");
            return false;
        } else if (cmbAutomationToolsList.getSelectionModel().getSelectedItem().equalsIgnoreCase("Execution Tool...")) {
            MessageBox.showErrorDialog("Error Message", "Please select an execution tool from the dropdown list.");
            return false;
        } else if (cmbJobList.getSelectionModel().getSelectedItem().equalsIgnoreCase("Job...")) {
            MessageBox.showErrorDialog("Error Message", "Please select a job from the dropdown list.");
            return false;
        } else if (SchedulingPattern.validate(txtSchedule.getText().trim()) == false) {
            MessageBox.showErrorDialog("Error Message", "Invalid cron schedule. Please select scheduling options and click on "
                    + "'Generate' button to create the cron schedule.");
            return false;
        }

        // Runs over all of the workflow's schedules, skipping the one being edited in Update
        // mode.
        Iterator<Schedule> it = workflow.getSchedules().iterator();
        while (it.hasNext()) {
            Schedule schedule = it.next();
            // In Update mode the schedule being edited is skipped by identity. In Add mode the
            // selection is null, so every schedule is compared.
            if (schedule == tableViewSchedules.getSelectionModel().getSelectedItem()) {
                continue;
            }
            if (schedule.getEnvironment().getEnvironmentId() == cmbEnvironmentList.getSelectionModel().getSelectedItem().getEnvironmentId()
                    && schedule.getVersion().getVersionId() == cmbVersionList.getSelectionModel().getSelectedItem().getVersionId()
                    && schedule.getToolType().equals(cmbAutomationToolsList.getSelectionModel().getSelectedItem())
                    && schedule.getJob().equals(cmbJobList.getSelectionModel().getSelectedItem())
                    && schedule.getSchedule().equals(txtSchedule.getText().trim())) {
                MessageBox.showErrorDialog("Error Message", "Schedule is already exist.");
                return false;
            }
        }
        return true;
    }

    /**
     * Switches on the button text. Add builds a new Schedule from the editor (with an empty last
     * argument) and adds it to both the workflow and the table list, then closes the editor.
     * Update asks for confirmation and changes the selected schedule in place.
     */
    public void btnAddUpdateScheduleNow_Click(ActionEvent actionEvent) {
        if (btnAddUpdateScheduleNow.getText().equals("Add")) {
            if (validateSchedule()) {
                Schedule schedule = new Schedule(txtSchedule.getText(), cmbEnvironmentList.getSelectionModel().getSelectedItem(),
                        cmbVersionList.getSelectionModel().getSelectedItem(),
                        cmbAutomationToolsList.getSelectionModel().getSelectedItem(),
                        cmbJobList.getSelectionModel().getSelectedItem(), "");

                workflow.getSchedules().add(schedule);
                scheduleList.add(schedule);
                gridPaneScheduleEditor.setDisable(true);
                tableViewSchedules.setDisable(false);
                tableViewSchedules.getSelectionModel().clearSelection();
                btnAddSchedule.setDisable(false); 
            }
        } else if (btnAddUpdateScheduleNow.getText().equals("Update")) {
            if (validateSchedule()) {
                Optional<ButtonType> result = com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showYesNoDialog("Update Schedule", "Are you sure?",
                        "If the schedule is in executing state, it will be interrupted. \nAre you sure you want to update?");
                if (result.get().getText().equalsIgnoreCase("Yes")) {
                    Schedule schedule = tableViewSchedules.getSelectionModel().getSelectedItem();
                    schedule.setEnvironment(cmbEnvironmentList.getSelectionModel().getSelectedItem());
                    schedule.setVersion(cmbVersionList.getSelectionModel().getSelectedItem());
                    schedule.setToolType(cmbAutomationToolsList.getSelectionModel().getSelectedItem());
                    schedule.setJob(cmbJobList.getSelectionModel().getSelectedItem());
                    schedule.setSchedule(txtSchedule.getText());
                    // Setting the same object back at its index fires a replace change, so the
                    // table redraws the row from the changed schedule.
                    scheduleList.set(tableViewSchedules.getSelectionModel().getSelectedIndex(), schedule);
                    tableViewSchedules.getSelectionModel().clearSelection();
                } 
            }
        }
    }

    /**
     * Leaves the editor by any path. It disables the editor, re-enables the table and the Add
     * button, and resets all controls.
     */
    public void btnCloseScheduleNow_Click(ActionEvent actionEvent) {
        gridPaneScheduleEditor.setDisable(true);
        tableViewSchedules.setDisable(false);
        tableViewSchedules.getSelectionModel().clearSelection();
        btnAddSchedule.setDisable(false); 
        clearSchedule();
    }

    /**
     * Each list is rebuilt from scratch, and each ends with its placeholder selected.
     */
    private void updateComboBoxes() {
        updateEnvironmentList();
        updateVersionList();
        updateAutomationToolsList();
        updateJobList();
    }

    /**
     * "Job..." is the placeholder validateSchedule rejects; the other two entries are the enum
     * names.
     */
    private void updateJobList() {
        cmbJobList.getItems().clear();
        cmbJobList.getItems().addAll("Job...", Schedule.JOBTYPE.Execute_Triggers.toString(), Schedule.JOBTYPE.Execute_Workflow.toString());
    }

    /**
     * Copies the project's environments, sorts them by name, then inserts a placeholder with id -1
     * at index 0 after sorting so it stays first and selected. Drop-down rows show a colour bar
     * built from each environment's colour code; the placeholder has none.
     */
    private void updateEnvironmentList() {
        environmentList = FXCollections.observableArrayList(workflow.getProject().getEnvironments());
        Environment tempEnv = new Environment("Environment...");
        tempEnv.setEnvironmentId(-1);
        cmbEnvironmentList.getItems().clear();
        cmbEnvironmentList.setCellFactory(new Callback<ListView<Environment>, ListCell<Environment>>() {
            public ListCell<Environment> call(ListView<Environment> param) {
                final ListCell<Environment> cell = new ListCell<Environment>() {
                    {
                        super.setWrapText(true);
                    }

                    @Override
                    public void updateItem(Environment item, boolean empty) {
                        super.updateItem(item, empty);
                        setGraphic(null);
                        if (item != null) {
                            setText(item.getName());

                            if (item.getEnvironmentId() != -1) {
                                SVGPath svg = new SVGPath();
                                // An SVG path for a rectangle 10 wide and 20 tall, filled with the
                                // colour parsed by Paint.valueOf from the environment's colour
                                // code.
                                svg.setContent("M 0 0 V 20 H 10 V 0 z");
                                svg.setFill(Paint.valueOf(item.getColorCode()));
                                setGraphic(svg);
                                setLineSpacing(40.0);
                            }
                        } else {
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        });

        // Generate the cell for the environment combobox
        cmbEnvironmentList.setButtonCell(new IconTextCellClass());
        // Sort the environment
        Comparator<? super Environment> comparatorByEnvName = (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
        FXCollections.sort(environmentList, comparatorByEnvName);

        environmentList.add(0, tempEnv);
        cmbEnvironmentList.setItems(environmentList);
        cmbEnvironmentList.getSelectionModel().select(tempEnv);

    }

    /**
     * Draws the closed combo box's face: the name, plus the colour bar unless the item is the id
     * -1 placeholder. Empty cells show nothing.
     */
    private class IconTextCellClass extends ListCell<Environment> {

        @Override
        protected void updateItem(Environment item, boolean empty) {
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

    /**
     * Copies the component's versions, sorts them with compareVersion (highest first), then
     * inserts a placeholder with id -1 at index 0 and selects it. The converter maps a Version to
     * its text and back by a case-insensitive search of versionList, giving the first match or
     * null.
     */
    private void updateVersionList() {
        versionList = FXCollections.observableArrayList(workflow.getComponent().getVersions());
        Version tempVersion = new Version("Version...", null, null);
        tempVersion.setVersionId(-1);
        cmbVersionList.getItems().clear();
        cmbVersionList.setCellFactory(new Callback<ListView<Version>, ListCell<Version>>() {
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
                if (version == null) {
                    return null;
                } else {
                    return version.getVersion();
                }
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

        // Sort the version
        Comparator<? super Version> comparatorByVersionNumber = (o1, o2) -> {
            if (!o1.getVersion().equals("Version...")) {
                return compareVersion(o1.getVersion(), o2.getVersion()); // Compare the versions
            } else {
                return -1;
            }
        };
        FXCollections.sort(versionList, comparatorByVersionNumber);

        versionList.add(0, tempVersion);
        cmbVersionList.setItems(versionList);
        cmbVersionList.getSelectionModel().selectFirst();
    }

    /**
     * Returns 1 when version1 is lower, so sorting with it puts higher versions first: "1.2"
     * against "1.10" returns 1, placing "1.10" before "1.2". Missing parts count as zero, so "1.0"
     * equals "1", while "1.0.1" against "1" returns -1. If either string contains "*", only a "*"
     * part at a shared position decides, and it sorts first. Without a "*", parts must be integers
     * or parseInt throws NumberFormatException.
     */
    public int compareVersion(String version1, String version2) {

        // Split the first version string considering the  char '.' as a delimiter
        String[] arr1 = version1.split("\\.");
        // Split the second version string considering the  char '.' as a delimiter
        String[] arr2 = version2.split("\\.");

        // Compare each part of the 1st version with 2nd version
        for (int i = 0; i < arr1.length || i < arr2.length; i++) {
            // If either version has a '*' wildcard
            if (version1.contains("*") || version2.contains("*")) {
                // Checks whether both versions have a part at this position
                if (i < arr1.length && i < arr2.length) {
                    // A '*' part sorts before any other part
                    if (arr1[i].equals("*")) {
                        return -1;
                    } else if (arr2[i].equals("*")) {
                        return 1;
                    }
                }
            } else {
                // Checks whether both versions have a part at this position
                if (i < arr1.length && i < arr2.length) {
                    // first version part < second version part
                    if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                        return 1;
                    } // second version part < first version part
                    else if (Integer.parseInt(arr1[i]) > Integer.parseInt(arr2[i])) {
                        return -1;
                    }
                } // second version part < first version part
                else if (i < arr1.length) {
                    if (Integer.parseInt(arr1[i]) != 0) {
                        return -1;
                    }
                } // first version part < second version part
                else if (i < arr2.length) {
                    if (Integer.parseInt(arr2[i]) != 0) {
                        return 1;
                    }
                }
            }
        }
        // Reached when every shared part is equal and any extra parts are zero, or, with a
        // wildcard, when no shared position holds a "*".
        return 0;
    }

    /**
     * Needs setToolbox to have been called. The tool names are sorted case-insensitively, and the
     * "Execution Tool..." placeholder is put first and selected; validateSchedule rejects it by
     * that text.
     */
    private void updateAutomationToolsList() {
        automationToolsList = FXCollections.observableArrayList(toolbox.getAutomationTools());
        cmbAutomationToolsList.getItems().clear();

        cmbAutomationToolsList.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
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
        Comparator<? super String> comparatorByAutomationToolName = (o1, o2) -> o1.compareToIgnoreCase(o2);
        // Sort the list of automation tools
        FXCollections.sort(automationToolsList, comparatorByAutomationToolName);

        automationToolsList.add(0, "Execution Tool...");
        cmbAutomationToolsList.setItems(automationToolsList);
        cmbAutomationToolsList.getSelectionModel().select("Execution Tool...");

    }

    /**
     * Sets up the triggering canvas the same way as the designer canvas: size bound to its scroll
     * pane, drag acceptance, and a drop handler that adds or moves trigger flow actions.
     */
    private void triggeringFlowCanvasInit() {
        triggersCanvas.prefWidthProperty().bind(scrollPaneTriggers.widthProperty());
        triggersCanvas.prefHeightProperty().bind(scrollPaneTriggers.heightProperty());

        // Key presses in the scheduler pane follow the same rule: designer expanded goes to the
        // designer handler, otherwise to the triggering handler.
        titlePaneScheduler.setOnKeyPressed((final KeyEvent event) -> {
            if (titlePaneDesigner.isExpanded()) {
                titlePaneDesignerKeyPressed(event);
            } else {
                titlePaneSchedulerKeyPressed(event);
            }
        });

        triggersCanvas.setOnDragOver((final DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (db.hasString()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
        });

        // A tree-cell drop adds a trigger flow action only when
        // addActionToTriggeringWorkFlowAllowed is true. Without it the drop is still marked
        // complete and dragSource is cleared, but nothing is added.
        triggersCanvas.setOnDragDropped((final DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (db.hasString() && dragSource.get() != null) {
                if (dragSource.get() instanceof TreeCell) {
                    TreeCell<Object> dragSourceCell = (TreeCell<Object>) dragSource.get();
                    Object item = dragSourceCell.getItem();
                    if (item instanceof Action && addActionToTriggeringWorkFlowAllowed) {
                        Action action = (Action) item;
                        // Built with the same argument pattern as a designer drop: drop point,
                        // "false", 150.0 and 48.0, and the workflow.
                        TriggerFlowAction triggerFlowAction = new TriggerFlowAction(action, action.getName(), event.getX(), event.getY(), "false", 150.0, 48.0, workflow);
                        workflow.getTriggerFlowActions().add(triggerFlowAction);
                        TriggerFlowActionPane triggerFlowActionPane = new TriggerFlowActionPane(triggerFlowAction, this);
                        triggerFlowActionPane.setEditable(editTriggeringFlowActionPropertyAllowed);
                        triggerFlowActionPane.setNameEditable(editTriggeringFlowActionNameAllowed);
                        triggerFlowActionPanes.add(triggerFlowActionPane);
                        triggerFlowActionPane.setLocation(event.getX(), event.getY());
                        triggerFlowActionMap.put(triggerFlowAction.getTriggerFlowActionId().getId(), triggerFlowAction);
                    }
                } else if (dragSource.get() instanceof TriggerFlowActionPane) {
                    // Moving an existing trigger pane only changes its location.
                    TriggerFlowActionPane triggerFlowActionPane = (TriggerFlowActionPane) dragSource.get();
                    triggerFlowActionPane.setLocation(event.getX(), event.getY());
                }
                event.setDropCompleted(true);
                dragSource.set(null);
            } else {
                event.setDropCompleted(false);
            }
        });

        triggersCanvas.setOnDragEntered((final DragEvent event) -> {
            Dragboard db = event.getDragboard();
            if (db.hasString()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
        });
    }

    /**
     * Mirrors updateWorkflowCanvas for the triggering flow: it resets the map, canvas and pane
     * list, builds one pane per trigger flow action, then attaches the links.
     */
    void updateTriggersCanvas() {

        triggerFlowActionMap.clear();
        triggersCanvas.getChildren().clear();
        triggerFlowActionPanes.clear();

        workflow.getTriggerFlowActions().stream().forEach((triggerFlowAction) -> {
            TriggerFlowActionPane triggerFlowActionPane = new TriggerFlowActionPane(triggerFlowAction, this);
            triggerFlowActionPane.setEditable(editTriggeringFlowActionPropertyAllowed);
            triggerFlowActionPane.setNameEditable(editTriggeringFlowActionNameAllowed);
            triggerFlowActionPanes.add(triggerFlowActionPane);
            triggerFlowActionMap.put(triggerFlowAction.getTriggerFlowActionId().getId(), triggerFlowAction);
        });
        // Endpoints are swapped for the map's instances by id before the panes are searched, so
        // the identity match in searchTriggerFlowActionPane succeeds. Every endpoint must belong
        // to this workflow's trigger flow actions.
        workflow.getTriggerLinkFlowActions().stream().forEach((triggerLinkFlowAction) -> {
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
     * Matches the TriggerFlowActionId object by identity (==), and returns null when no pane holds
     * that object.
     */
    private TriggerFlowActionPane searchTriggerFlowActionPane(TriggerFlowAction triggerFlowAction) {
        TriggerFlowActionPane result = null;
        for (int i = 0; i < triggerFlowActionPanes.size(); i++) {
            if (triggerFlowActionPanes.get(i).getTriggerFlowAction().getTriggerFlowActionId() == triggerFlowAction.getTriggerFlowActionId()) {
                return triggerFlowActionPanes.get(i);
            }
        }
        return null;
    }
}
