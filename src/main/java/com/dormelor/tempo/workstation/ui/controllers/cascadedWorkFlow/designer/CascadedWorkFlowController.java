/*
 * Drives a designer for a cascaded workflow: a tree of the project's components and their
 * workflows on one side, and a canvas where workflows dropped from the tree become flow nodes
 * joined by links. setToolBox must come before setCascadedWorkFlow, because rebuilding the canvas
 * reads the toolbox's automation tools. setCascadedWorkFlow first reads the user's privileges into
 * flags, then rebuilds the name field, tree and canvas from the model, so the panes it builds pick
 * up those flags. Save, close-without-save, execute, rename and closing go out as
 * PropertyChangeSupport events, so listeners can only be added once initialize has created the
 * support object.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.CascadedWorkFlowService;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.controllers.IController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox.ValidatedTextField;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.Point2D;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class CascadedWorkFlowController implements Initializable, IController {

    /**
     * These public controls are all used in initialize, so they must already be set when it runs;
     * the designer cannot start without any of them.
     */
    public TreeView treeViewComponentWorkFlows;
    public AnchorPane cascadedWorkflowCanvas;
    public ScrollPane scrollPaneCascadedWorkflow;
    public Accordion accordionPaneCascadedWorkflow;
    public TitledPane titlePaneDesigner;
    public ValidatedTextField txtCascadedWorkflowName;
    public Button btnExecuteWorkflow;
    public MenuButton menuBtnSaveCascadedWorkflow;
    private PropertyChangeSupport propertyChangeSupport;
    /**
     * Set from outside through its setter and read by the Delete key handler; it can be non-null
     * together with the selected link, and then both are deleted.
     */
    private FlowWorkFlowPane selectedFlowWorkFlowPane;
    private FlowWorkFlowLinkPolygon selectedFlowWorkFlowLink;
    /**
     * Holds the object being dragged: a tree cell when a workflow is dragged from the tree, or a
     * FlowWorkFlowPane when an existing node is moved. The drop handler branches on its type and
     * clears it after a successful drop.
     */
    public final ObjectProperty<Object> dragSource = new SimpleObjectProperty<Object>();

    /**
     * Hidden root (setShowRoot(false)); its children are the component nodes, each holding that
     * component's workflows.
     */
    private TreeItem<Object> treeItemsWorkFlowsRoot = new TreeItem<>("Root");
    private CascadedWorkFlow cascadedWorkFlow;
    private ToolBox toolBox;
    /**
     * Maps each flow's numeric id to the FlowWorkFlow instance on the canvas, so link endpoints
     * can be swapped for those same instances when links are rebuilt.
     */
    private Map<Integer, FlowWorkFlow> flowWorkFlowMap = new HashMap<>();
    /**
     * One pane per flow on the canvas; searchFlowWorkFlowPane scans it to find the pane at each
     * end of a link.
     */
    public List<FlowWorkFlowPane> flowWorkFlowPanes = new ArrayList<>();

    /**
     * All four flags stay false until authorizeUser runs, so before a workflow is set nothing can
     * be dragged in, edited or deleted.
     */
    private boolean addWorkflowToCascadedWorkFlowAllowed = false;
    private boolean editFlowWorkflowPropertyAllowed = false;
    private boolean deleteFlowWorkflowAllowed = false;
    private boolean editFlowWorkflowNameAllowed = false;

    /**
     * Set by execute so that a later closing() skips its own save; only reset when execute's save
     * fails.
     */
    boolean bypassClosingSaveFunctionality = false;

    public CascadedWorkFlow getCascadedWorkFlow() {
        return cascadedWorkFlow;
    }

    public FlowWorkFlowPane getSelectedFlowWorkFlowPane() {
        return selectedFlowWorkFlowPane;
    }

    public void setSelectedFlowWorkFlowPane(FlowWorkFlowPane selectedFlowWorkFlowPane) {
        this.selectedFlowWorkFlowPane = selectedFlowWorkFlowPane;
    }

    /**
     * Privileges are read before the rebuild because the panes built in
     * updateCascadedWorkflowCanvas take their editability from the flags. Also called after a
     * successful save with the object the service returns, which rebuilds the whole view from it.
     */
    public void setCascadedWorkFlow(CascadedWorkFlow cascadedWorkFlow) {
        this.cascadedWorkFlow = cascadedWorkFlow;

        authorizeUser();

        updateCascadedWorkFlowInformation();
    }

    public FlowWorkFlowLinkPolygon getSelectedFlowWorkFlowLink() {
        return selectedFlowWorkFlowLink;
    }

    public void setSelectedFlowWorkFlowLink(FlowWorkFlowLinkPolygon selectedFlowWorkFlowLink) {
        this.selectedFlowWorkFlowLink = selectedFlowWorkFlowLink;
    }

    /**
     * Each privilege is looked up by its label together with this workflow's permission value.
     * Three controls are set directly; the four flags only take effect when panes are built or a
     * drag or Delete key is handled, so existing panes keep their old editability until the canvas
     * is rebuilt.
     */
    private void authorizeUser() {

        txtCascadedWorkflowName.setEditable(UserPrivilegeMap.getMapValue("Edit Cascaded Workflow Name", cascadedWorkFlow.getPermission()));
        btnExecuteWorkflow.setVisible(UserPrivilegeMap.getMapValue("Execute Cascaded Workflow From Designer", cascadedWorkFlow.getPermission()));
        menuBtnSaveCascadedWorkflow.setVisible(UserPrivilegeMap.getMapValue("Save & Close Without Save Cascaded Workflow", cascadedWorkFlow.getPermission()));
        addWorkflowToCascadedWorkFlowAllowed = UserPrivilegeMap.getMapValue("Add Workflow To Cascaded Workflow", cascadedWorkFlow.getPermission());
        editFlowWorkflowPropertyAllowed = UserPrivilegeMap.getMapValue("Edit FlowWorkflow Property Values", cascadedWorkFlow.getPermission());
        deleteFlowWorkflowAllowed = UserPrivilegeMap.getMapValue("Delete Workflow From Cascaded Workflow", cascadedWorkFlow.getPermission());
        editFlowWorkflowNameAllowed = UserPrivilegeMap.getMapValue("Edit FlowWorkflow Name", cascadedWorkFlow.getPermission());
    }

    /**
     * Asks for confirmation and acts only when the chosen button's text is "Yes". The stored copy
     * is reloaded through the service by id and project, given the current permission, and sent as
     * the new value with the edited copy as the old value; swapping them in is left to the
     * listeners. Service errors are only printed.
     */
    public void btnCloseCascadedWorkFlowWithoutSave_Click(ActionEvent actionEvent)
    {
        try {
            Optional<ButtonType> result = MessageBox.showYesNoCancelDialog("Close Without Saving", "Warning!!", "Are you sure you want to close without saving?");

            if(result.get().getText().equals("Yes")) {
                CascadedWorkFlow oldCascadedWorkFlow = CascadedWorkFlowService.getInstance().get(cascadedWorkFlow.getCascadedWorkFlowId(),cascadedWorkFlow.getProject());
                oldCascadedWorkFlow.setPermission(cascadedWorkFlow.getPermission());

                propertyChangeSupport.firePropertyChange("cascadedWorkFlowController.closeWithoutSave", cascadedWorkFlow, oldCascadedWorkFlow);
            }
        } catch (TempoEngineException e) {
            e.printStackTrace();
        }
    }
    /**
     * PropertyChangeSupport sends nothing when the old and new values are equal and non-null, so
     * if the returned object equals the edited one the saved event is suppressed. On failure the
     * edited object stays in place and an error dialog is shown.
     */
    public void btnSaveCascadeWorkFlow_Click(ActionEvent actionEvent) {
        try {
            CascadedWorkFlow newCascadedWorkFlow = CascadedWorkFlowService.getInstance().update(cascadedWorkFlow);

            propertyChangeSupport.firePropertyChange("cascadedWorkFlowController.cascadedWorkFlowSaved", cascadedWorkFlow, newCascadedWorkFlow);

            setCascadedWorkFlow(newCascadedWorkFlow);
        } catch (TempoEngineException e) {
           e.printStackTrace();
           MessageBox.showErrorDialog("Cannot Save Cascaded Workflow", "The cascaded workflow could not be saved.");
        }
    }

    /**
     * Two passes over the flows: the first needs at least one flow whose skipped string equals
     * "false" ignoring case, the second rejects any such unskipped flow that lacks a version, tool
     * type or environment. Skipped flows may leave those unset. For example, flows marked "true",
     * "FALSE", "true" pass the first pass through the second flow, and only that flow is checked
     * for the three values.
     */
    public void btnExecuteCascadedWorkflow_Click(ActionEvent actionEvent) {

        Boolean check = false;

        for (FlowWorkFlow flow: cascadedWorkFlow.getFlowWorkFlows()) {
            if(flow.getSkipped().equalsIgnoreCase("false")) {
                check = true;
                break;
            }
        }

        // An empty flow list already leaves check false, so both cases end in the empty-workflow
        // message below.
        if (!cascadedWorkFlow.getFlowWorkFlows().isEmpty() && check) {

            Boolean checkSkip = false;
            for (FlowWorkFlow chflow : cascadedWorkFlow.getFlowWorkFlows()) {
                if ((chflow.getVersion() == null || chflow.getToolType() == null || chflow.getEnvironment() == null) && chflow.getSkipped().equalsIgnoreCase("false")) {
                    MessageBox.showErrorDialog("Cannot Execute Cascaded Workflow", "Please select environment, toolType and version for all flowWorkFlows to execute.");
                    checkSkip = true;
                    break;
                }
            }

            if(!checkSkip) {
                try {
                    // Set before saving, so that closing() does not run a second update while
                    // execution saves and announces the workflow; cleared again if that save fails.
                    bypassClosingSaveFunctionality = true;
                    CascadedWorkFlow newCascadedWorkFlow = CascadedWorkFlowService.getInstance().update(cascadedWorkFlow);

                    propertyChangeSupport.firePropertyChange("cascadedWorkFlowController.cascadedWorkFlowSaved", cascadedWorkFlow, newCascadedWorkFlow);

                    // A null old value means this event is always sent, after the saved event. The
                    // controller keeps its current object rather than the one the service
                    // returned.
                    propertyChangeSupport.firePropertyChange("cascadedWorkFlowController.executeCascadedWorkFlow", null, newCascadedWorkFlow);
                } catch (TempoEngineException e) {
                    e.printStackTrace();
                    bypassClosingSaveFunctionality = false;
                    MessageBox.showErrorDialog("Cannot Execute Cascaded Workflow", "The cascaded workflow could not be saved.");
                }
            }
        } else {
            MessageBox.showErrorDialog("Cannot Execute Cascaded Workflow", "Cannot execute an empty Cascaded Workflow. \n Please draw a Cascaded Workflow to execute.");
        }
    }

    /*
    * To-do - add parameter functionality has not been implemented.
    *
    * */

    public void btnAddParam_Click(ActionEvent actionEvent) {

    }

    public void btnRemoveParam_Click(ActionEvent actionEvent) {

    }

    /**
     * Rebuilds the tree from scratch: only components and workflows with a non-null permission are
     * shown, gathered into sets so duplicates under equals appear once. Each workflow is placed
     * under the component whose id matches, workflows are sorted by name ignoring case, and then
     * components are sorted the same way. The cell factory is installed again on every call.
     */
    public void updateWorkFlowList() {
        Set<Component> componentSet = new HashSet<>();
        Set<WorkFlow> workFlowSet = new HashSet<>();

        for (Component component : cascadedWorkFlow.getProject().getComponents()) {
            if (component.getPermission() != null) {
                componentSet.add(component);
            }
        }

        for (WorkFlow workFlow : cascadedWorkFlow.getProject().getWorkFlows()) {
            if (workFlow.getPermission() != null) {
                workFlowSet.add(workFlow);
            }
        }

        treeItemsWorkFlowsRoot.getChildren().clear();
        treeItemsWorkFlowsRoot.setExpanded(true);

        componentSet.stream().forEach(component -> {

            TreeItem<Object> treeItemWorkFlow = new TreeItem<>(component, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/component.png"));
            treeItemWorkFlow.setExpanded(true);
            treeItemsWorkFlowsRoot.getChildren().add(treeItemWorkFlow);

            workFlowSet.stream().forEach(workFlow -> {
                if (workFlow.getComponent().getComponentId() == component.getComponentId()) {
                    treeItemWorkFlow.getChildren().add(new TreeItem<Object>(workFlow));
                }

            });

            // Every child here is a WorkFlow, so the fallback of 0 only keeps the comparator
            // total.
            treeItemWorkFlow.getChildren().sort(new Comparator<TreeItem<Object>>() {
                @Override
                public int compare(TreeItem<Object> o1, TreeItem<Object> o2) {
                    if (o1.getValue() instanceof WorkFlow && o2.getValue() instanceof WorkFlow) {
                        return ((WorkFlow) o1.getValue()).getName().compareToIgnoreCase(((WorkFlow) o2.getValue()).getName());
                    } else {
                        return 0;
                    }
                }
            });
        });

        treeItemsWorkFlowsRoot.getChildren().sort(new Comparator<TreeItem<Object>>() {
            @Override
            public int compare(TreeItem<Object> o1, TreeItem<Object> o2) {
                if (o1.getValue() instanceof Component && o2.getValue() instanceof Component) {
                    return ((Component) o1.getValue()).getName().compareToIgnoreCase(((Component) o2.getValue()).getName());
                } else {
                    return 0;
                }
            }
        });

        treeViewComponentWorkFlows.setCellFactory(lv -> {

            // Each cell creates its pane, background, icon and label once and reuses them when it
            // shows another workflow; only the label text is updated. Component rows use plain
            // text and a new 24-pixel icon each time, which replaces the workflow graphic when a
            // cell is reused.
            TreeCell<Object> cell = new TreeCell<Object>() {
                private AnchorPane pane;
                private ImageView background;
                private ImageView icon;
                private Label lblActionName;
                private Label lblToolName;

                @Override
                public void updateItem(Object item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty rows arrive with a null item, so clearing both text and graphic stops
                    // a reused cell from showing a stale row.
                    if (item == null) {
                        setText(null);
                        setGraphic(null);
                    } else {
                        if (item instanceof WorkFlow) {
                            WorkFlow t = (WorkFlow) item;
                            // Create cell layout
                            if (pane == null) {
                                pane = new AnchorPane();
                            }
                            if (background == null) {
                                background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/24/full.png");
                                background.setLayoutX(0);
                                background.setLayoutY(0);
                                background.setFitHeight(24);
                                background.setFitWidth(150);
                                pane.getChildren().addAll(background);
                            }

                            if (icon == null) {
                                icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/workflow.png");
                                icon.setLayoutX(15);
                                icon.setLayoutY(4);
                                pane.getChildren().addAll(icon);
                            }


                            if (lblActionName == null) {
                                lblActionName = new Label(t.getName());
                                lblActionName.setLayoutX(35);
                                lblActionName.setLayoutY(4);
                                lblActionName.setTextFill(new Color(0.01, 0.01, 0.01, 1.0));
                                lblActionName.setPrefWidth(100);
                                lblActionName.setFont(Font.font(10));
                                pane.getChildren().addAll(lblActionName);
                            } else {
                                lblActionName.setText(t.getName());
                            }
                            setText(null);
                            setGraphic(pane);

                        } else if (item instanceof Component) {
                            Component t = (Component) item;
                            setText(t.getName());
                            setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/component.png"));
                        }
                    }
                }
            };

            cell.setOnDragDetected(event -> {
                // Only workflow rows can be dragged, and only with the add privilege. The
                // dragboard carries the name just to satisfy the canvas's string check; the actual
                // WorkFlow is taken from the cell stored in dragSource.
                if (!cell.isEmpty() && cell.getItem() instanceof WorkFlow && addWorkflowToCascadedWorkFlowAllowed) {
                    Dragboard db = cell.startDragAndDrop(TransferMode.ANY);
                    ClipboardContent cc = new ClipboardContent();
                    cc.putString(((WorkFlow) cell.getItem()).getName());
                    db.setContent(cc);
                    dragSource.set(cell);
                }
            });

            return cell;
        });

        treeViewComponentWorkFlows.setRoot(treeItemsWorkFlowsRoot);
    }

    public void setToolBox(ToolBox toolBox) {
        this.toolBox = toolBox;
    }

    /**
     * Setting the text fires the name listener, which turns the text black because it now matches
     * the model's name.
     */
    private void updateCascadedWorkFlowInformation() {
        txtCascadedWorkflowName.setText(cascadedWorkFlow.getName());

        updateWorkFlowList();
        updateCascadedWorkflowCanvas();
    }

    public void initialize(URL location, ResourceBundle resources) {

        // Created first, because every event in this class goes through it and listeners can only
        // be registered after initialize.
        propertyChangeSupport = new PropertyChangeSupport(this);

        treeViewComponentWorkFlows.setShowRoot(false);

        Tooltip tooltipWorkflowName = new Tooltip("Enter workflow name here.\nHit ENTER to save.");
        tooltipWorkflowName.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tooltipWorkflowName.setAutoHide(true);
        txtCascadedWorkflowName.setCharacterLimit(50);
        txtCascadedWorkflowName.setTooltip(tooltipWorkflowName);

        // Binding the canvas's preferred size to the scroll pane keeps the drop area at least as
        // large as the visible viewport.
        cascadedWorkflowCanvas.prefWidthProperty().bind(scrollPaneCascadedWorkflow.widthProperty());
        cascadedWorkflowCanvas.prefHeightProperty().bind(scrollPaneCascadedWorkflow.heightProperty());

        // Compares each edit with the model's current name: a match restores black text and the
        // default tooltip, a difference turns the text red and shows a hint. Needs
        // cascadedWorkFlow set, since it reads its name on every change.
        txtCascadedWorkflowName.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
                if (newValue.equals(cascadedWorkFlow.getName())) {
                    txtCascadedWorkflowName.setStyle("-fx-text-inner-color: black;");
                    txtCascadedWorkflowName.getTooltip().setText("Enter workflow name here.\nHit ENTER to save.");
                } else {
                    txtCascadedWorkflowName.setStyle("-fx-text-inner-color: red;");
                    txtCascadedWorkflowName.getTooltip().setText("Hit ENTER to save");

                    // Adds the node's scene position, the scene's offset in the window and the
                    // window's screen position to get screen coordinates; the hint sits at the
                    // field's horizontal middle and 10 pixels above its bottom edge.
                    Point2D p = txtCascadedWorkflowName.localToScene(0.0, 0.0);

                    txtCascadedWorkflowName.getTooltip().show(
                            txtCascadedWorkflowName,
                            p.getX() + txtCascadedWorkflowName.getScene().getX() + txtCascadedWorkflowName.getScene().getWindow().getX() + (txtCascadedWorkflowName.getWidth() / 2),
                            p.getY() + txtCascadedWorkflowName.getScene().getY() + txtCascadedWorkflowName.getScene().getWindow().getY() + txtCascadedWorkflowName.getHeight() - 10);
                }

            }
        });
        // Enter is the only way a rename is committed. Blank text (after trimming) is reverted
        // with an error; unchanged text does nothing; otherwise the trimmed text is checked
        // against the project's cascaded workflow names and against the forbidden characters.
        txtCascadedWorkflowName.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {

                    if (!txtCascadedWorkflowName.getText().trim().isEmpty()) {
                        if (!cascadedWorkFlow.getName().equals(txtCascadedWorkflowName.getText())) {
                            boolean foundDuplicate = false;

                            for (CascadedWorkFlow cascadedWF : cascadedWorkFlow.getProject().getCascadedWorkFlows()) {
                                if (cascadedWF.getName().equals(txtCascadedWorkflowName.getText().trim())) {
                                    foundDuplicate = true;
                                    break;
                                }
                            }

                            // A character class, so one occurrence of any listed character fails
                            // the name; for example "Build-Deploy" fails on the hyphen and "Build
                            // Deploy" passes.
                            String patternString = "[//~#%&*:<>?|-]";
                            Pattern pattern = Pattern.compile(patternString);
                            Matcher matcher = pattern.matcher(txtCascadedWorkflowName.getText().trim());
                            boolean matches = matcher.find();

                            if (matches) {
                                MessageBox.showErrorDialog("Invalid Cascaded Workflow Name", "Cascaded workflow name cannot contain " + patternString);
                                txtCascadedWorkflowName.setText(cascadedWorkFlow.getName());
                            }

                            // Text that has both a forbidden character and a duplicate name is
                            // reverted twice and shows two dialogs, one per check.
                            if (!foundDuplicate && !matches) {

                                cascadedWorkFlow.setName(txtCascadedWorkflowName.getText());
                                txtCascadedWorkflowName.setStyle("-fx-text-inner-color: black;");
                                txtCascadedWorkflowName.getTooltip().hide();

                                // Send work flow name changed event here..
                                propertyChangeSupport.firePropertyChange("workflowController.cascadedWorkflowName", null, cascadedWorkFlow);
                            }

                            if (foundDuplicate) {
                                txtCascadedWorkflowName.setText(cascadedWorkFlow.getName());
                                com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showErrorDialog("Error Edit Workflow","Duplicate Cascaded Workflow Name", "Cascaded workflow name cannot be duplicated.");
                            }

                        }
                    } else {
                        txtCascadedWorkflowName.setText(cascadedWorkFlow.getName());
                        com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showErrorDialog("Error Edit Workflow", "Invalid Cascaded Workflow Name", "Cascaded workflow name cannot be empty.");
                    }
                }
            }
        });

        cascadedWorkflowCanvasInit();
    }

    private void cascadedWorkflowCanvasInit(){

        // Key events only reach this handler when they come from inside the titled pane, and
        // Delete acts only with the delete privilege.
        titlePaneDesigner.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.DELETE && deleteFlowWorkflowAllowed) {
                if (selectedFlowWorkFlowPane != null) {
                    selectedFlowWorkFlowPane.delete();
                }
                if (selectedFlowWorkFlowLink != null) {
                    selectedFlowWorkFlowLink.delete();
                }
            }
        });

        // Any string content is accepted while hovering; the real check that the drag started in
        // this designer happens on drop through dragSource.
        cascadedWorkflowCanvas.setOnDragOver(event -> {
            Dragboard db = event.getDragboard();
            if (db.hasString()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
        });

        cascadedWorkflowCanvas.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            // Text dragged in from outside leaves dragSource null, so the drop is marked
            // incomplete and nothing is created.
            if (db.hasString() && dragSource.get() != null) {

                if (dragSource.get() instanceof TreeCell) {

                    TreeCell<Object> dragSourceCell = (TreeCell<Object>) dragSource.get();
                    Object item = dragSourceCell.getItem();

                    if (item instanceof WorkFlow) {
                        WorkFlow workFlow = (WorkFlow) item;

                        // Uses the drop point as position, "false" as skipped so the flow takes
                        // part in execution, a 150 by 48 size and null for the last three
                        // arguments. The new flow exists only in memory until the workflow is
                        // saved.
                        FlowWorkFlow flowWorkFlow = new FlowWorkFlow(
                                workFlow.getName(),
                                cascadedWorkFlow,
                                event.getX(),
                                event.getY(),
                                "false",
                                150.0,
                                48.0,
                                workFlow,
                                null, null, null);

                        cascadedWorkFlow.getFlowWorkFlows().add(flowWorkFlow);

                        FlowWorkFlowPane flowWorkFlowPane = new FlowWorkFlowPane(flowWorkFlow, this, true, toolBox.getAutomationTools());
                        flowWorkFlowPane.setEditable(editFlowWorkflowPropertyAllowed);
                        flowWorkFlowPane.setNameEditable(editFlowWorkflowNameAllowed);
                        flowWorkFlowPanes.add(flowWorkFlowPane);
                        flowWorkFlowPane.setLocation(event.getX(), event.getY());
                        // Registers the flow by id so later link wiring on this canvas can find it
                        // without a rebuild.
                        flowWorkFlowMap.put(flowWorkFlow.getFlowWorkFlowId().getId(), flowWorkFlow);
                    }
                } else if (dragSource.get() instanceof FlowWorkFlowPane) {

                    // Moving an existing node only changes its location; the model list and id map
                    // are left as they are.
                    FlowWorkFlowPane flowWorkFlowPane = (FlowWorkFlowPane) dragSource.get();
                    flowWorkFlowPane.setLocation(event.getX(), event.getY());
                }
                event.setDropCompleted(true);
                dragSource.set(null);
            } else {
                event.setDropCompleted(false);
            }
        });

        cascadedWorkflowCanvas.setOnDragEntered(event -> {
            Dragboard db = event.getDragboard();
            if (db.hasString()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
        });
    }

    /**
     * Clears the map, canvas and pane list before rebuilding, so calling it again does not leave
     * duplicate panes. Panes are built before links because links look up both end panes from the
     * list.
     */
    void updateCascadedWorkflowCanvas() {
        flowWorkFlowMap.clear();
        cascadedWorkflowCanvas.getChildren().clear();
        flowWorkFlowPanes.clear();

        cascadedWorkFlow.getFlowWorkFlows().stream().forEach(flowWorkFlow -> {
            FlowWorkFlowPane flowWorkFlowPane = new FlowWorkFlowPane(flowWorkFlow, this, true, toolBox.getAutomationTools());
            flowWorkFlowPane.setEditable(editFlowWorkflowPropertyAllowed);
            flowWorkFlowPane.setNameEditable(editFlowWorkflowNameAllowed);
            flowWorkFlowPanes.add(flowWorkFlowPane);
            flowWorkFlowMap.put(flowWorkFlow.getFlowWorkFlowId().getId(), flowWorkFlow);

        });

        cascadedWorkFlow.getLinkFlowWorkFlow().stream().forEach(linkFlowWorkFlow -> {


            // Swaps each link's endpoints for the instances in the map, so the id objects at both
            // ends are the same ones the panes hold. Every endpoint id must belong to a listed
            // flow, otherwise the map returns null and the next call fails.
            linkFlowWorkFlow.setFromFlowWorkFlow(flowWorkFlowMap.get(linkFlowWorkFlow.getFromFlowWorkFlow().getFlowWorkFlowId().getId()));
            linkFlowWorkFlow.setToFlowWorkFlow(flowWorkFlowMap.get(linkFlowWorkFlow.getToFlowWorkFlow().getFlowWorkFlowId().getId()));

            FlowWorkFlowLinkPolygon flowWorkFlowLinkPolygon = new FlowWorkFlowLinkPolygon(linkFlowWorkFlow, this);

            FlowWorkFlowPane fromFlowWorkFlowPane = searchFlowWorkFlowPane(linkFlowWorkFlow.getFromFlowWorkFlow());
            FlowWorkFlowPane toFlowWorkFlowPane = searchFlowWorkFlowPane(linkFlowWorkFlow.getToFlowWorkFlow());

            flowWorkFlowLinkPolygon.setFromFlowWorkFlowPane(fromFlowWorkFlowPane);
            flowWorkFlowLinkPolygon.setToFlowWorkFlowPane(toFlowWorkFlowPane);

            // The link is registered on both panes, outgoing at its source and incoming at its
            // target, so either pane can reach it.
            fromFlowWorkFlowPane.outLinks.add(flowWorkFlowLinkPolygon);
            toFlowWorkFlowPane.inLinks.add(flowWorkFlowLinkPolygon);

        });
    }

    /**
     * Linear scan returning the first pane whose flow has the very same id object (compared with
     * ==, not equals). This matches only because updateCascadedWorkflowCanvas has just replaced
     * the link endpoints with the panes' own flow instances; with no match it returns null.
     */
    private FlowWorkFlowPane searchFlowWorkFlowPane(FlowWorkFlow flowWorkFlow) {
        FlowWorkFlowPane result = null;

        for (int i = 0; i < flowWorkFlowPanes.size(); i++) {
            if (flowWorkFlowPanes.get(i).getFlowWorkFlow().getFlowWorkFlowId() == flowWorkFlow.getFlowWorkFlowId()) {
                return flowWorkFlowPanes.get(i);
            }
        }

        return null;
    }

    /**
     * Throws if called before initialize, since the support object is created there.
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Closing saves and announces the result unless execution has already saved. Failures are
     * printed and shown in a dialog.
     */
    @Override
    public void closing() {
        // Once execute has set the flag, every later closing of this controller skips the save,
        // not just the next one.
        if (!bypassClosingSaveFunctionality) {
            try {
                // The returned object is only passed to listeners; unlike the save button, closing
                // does not rebuild the view from it.
                CascadedWorkFlow newCascadedWorkFlow = CascadedWorkFlowService.getInstance().update(cascadedWorkFlow);

                propertyChangeSupport.firePropertyChange("cascadedWorkFlowController.cascadedWorkFlowSaved", cascadedWorkFlow, newCascadedWorkFlow);
            } catch (TempoEngineException e) {
                e.printStackTrace();
                MessageBox.showExceptionDialog("Save Cascaded Workflow", "Failed to save cascaded workflow", e.getMessage(), e);
            }
        }
    }
}
