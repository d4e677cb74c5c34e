/*
 * Provides the JavaFX controller for a single tool's editing view: it shows the tool's name, type,
 * properties and actions, and two machine trees per environment (every machine group, and the
 * groups allocated to the tool). The view must be wired and initialize must run before setTool.
 * setTool loads the tool, fills every list and tree through updateToolInformation, then applies
 * the user's privileges from the tool's permission value. Allocation is done by dragging a machine
 * group from the all-machines tree onto the allocated tree, and deallocation by dragging the other
 * way. The shared dragSource field carries the dragged cell between the two trees. Renames and the
 * save on closing are reported to listeners through PropertyChangeSupport events.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.ObjectValidateService;
import com.dormelor.tempo.engine.service.ToolService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.ActionPropertyImageListCell;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.ToolActionImageListCell;
import com.dormelor.tempo.workstation.ui.controllers.uielements.ToolPropertyImageListCell;
import com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox.ValidatedTextField;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.Accordion;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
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
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;

public class ToolController implements Initializable, IController {

    public ValidatedTextField txtToolName;
    public TextField txtToolType;
    public TextField txtActionSearch;
    public TreeView treeViewAllocatedMachines;
    public TreeView treeViewAllMachines;
    public Accordion accordionToolStack;
    public TitledPane titlePanelActionConfig;

    /**
     * Hidden placeholder roots: each tree sets showRoot to false, and each rebuild clears and
     * refills these same items rather than creating new roots.
     */
    private TreeItem<Object> treeItemsAllMachinesRoot = new TreeItem<Object>("Root");
    private TreeItem<Object> treeItemsAllocatedMachinesRoot = new TreeItem<Object>("Root");
    public ListView<ToolProperty> lstToolProperties;
    public ListView<Action> lstActions;
    public ListView<ActionProperty> lstActionProperties;
    /**
     * Created in initialize, so addPropertyChangeListener and any event firing must come after
     * initialize or they fail with a NullPointerException.
     */
    protected PropertyChangeSupport propertyChangeSupport;
    private Tool tool = null;
    private Project currentProject = null;
    /**
     * Holds the cell where a drag began, so the drop handler in the other tree can read the
     * dragged MachineGroup from it; it is reset to null after each accepted drop.
     */
    private final ObjectProperty<TreeCell<Object>> dragSource = new SimpleObjectProperty<>();
    /**
     * These four flags stay false until authorizeUser sets them, so before then no drag starts and
     * the list cells are built without edit rights.
     */
    private boolean addMachineGroupToToolAllowed = false;
    private boolean removeMachineGroupFromToolAllowed = false;
    private boolean toolPropertyEditEnabled = false;
    private boolean toolActionPropertyEditEnabled = false;

    /**
     * All three comparators order by name with case ignored, so "alpha" sorts before "Beta"; a
     * null name throws a NullPointerException during sorting.
     */
    Comparator<? super ActionProperty> comparatorByActionPropertyName = (Comparator<ActionProperty>)
            (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    public ObservableList<ToolProperty> toolPropertyList;
    Comparator<? super ToolProperty> compareByToolPropertyName = (Comparator<ToolProperty>)
            (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    public ObservableList<Action> toolActionList;
    Comparator<? super Action> compareByToolActionName = (Comparator<Action>)
            (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());

    /**
     * Sets the project from the tool, then fills the view before applying privileges; a null tool
     * fails on the first dereference.
     */
    public void setTool(Tool tool) {
        this.tool = tool;
        this.currentProject = tool.getProject();
        updateToolInformation();
        authorizeUser();
    }

    /**
     * Authorize user permissions for this tool.
     */
    private void authorizeUser() {
        // Each privilege is looked up by its fixed display string against the tool's permission
        // value, and the result drives either a control directly or a flag read later by drag
        // handlers and cell factories.
        txtToolName.setEditable(UserPrivilegeMap.getMapValue("Rename Tool Name", tool.getPermission()));
        addMachineGroupToToolAllowed = UserPrivilegeMap.getMapValue("Allocate Machines For Tool Deployments", tool.getPermission());
        removeMachineGroupFromToolAllowed = UserPrivilegeMap.getMapValue("Deallocate Machines From Tool Deployment", tool.getPermission());
        toolPropertyEditEnabled = UserPrivilegeMap.getMapValue("Edit Tool Property Values", tool.getPermission());
        toolActionPropertyEditEnabled = UserPrivilegeMap.getMapValue("Edit Action Property Values", tool.getPermission());
        // Without the "Search Actions" privilege the search field is hidden, not disabled.
        txtActionSearch.setVisible(UserPrivilegeMap.getMapValue("Search Actions", tool.getPermission()));
    }

    /**
     * Return current tool.
     */
    public Tool getTool() {
        return tool;
    }

    /**
     * Add a listener for property changes fired by this controller.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners receive the "toolController.toolName" event after a rename and
        // "toolController.toolSaved" after closing saves the tool.
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The tooltip built here is captured by the name-change listener below and re-attached
        // whenever the typed name differs from the saved one.
        propertyChangeSupport = new PropertyChangeSupport(this);
        Tooltip tooltipToolName = new Tooltip("Enter tool name here.\nHit ENTER to save.");
        tooltipToolName.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tooltipToolName.setAutoHide(true);
        txtToolName.setTooltip(tooltipToolName);
        txtToolName.setPromptText("Tool Name");

        //------------------------------------------------------------------------------------------------
        // Filtering the Actions ListView by the search text
        //------------------------------------------------------------------------------------------------
        txtActionSearch.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Selection and the property list are cleared first, so properties of an action
                // that the filter may hide are never left on screen.
                lstActions.getSelectionModel().clearSelection();
                lstActionProperties.setItems(null);
                String textToSearch = txtActionSearch.getText();
                // An empty or whitespace-only query restores the full action list taken directly
                // from the tool, rather than the sorted toolActionList.
                if (textToSearch == null ||
                        textToSearch.trim().isEmpty()) {
                    lstActions.setItems(FXCollections.observableArrayList(tool.getActions()));
                } else {
                    // Matching is a case-insensitive substring test over toolActionList, so the
                    // results keep its sorted order; for example "dep" matches both "Deploy" and
                    // "Undeploy".
                    List<Action> searchResults = toolActionList.stream()
                            .filter(p -> p.getName().toLowerCase().contains(textToSearch.toLowerCase()))
                            .collect(Collectors.toList());
                    // When nothing matches, the items are set to null and the placeholder label
                    // tells the user that the search found nothing.
                    if (searchResults == null ||
                            searchResults.isEmpty()) {
                        lstActions.setItems(null);
                        lstActions.setPlaceholder(new Label("No search results."));
                    } else {
                        lstActions.setItems(FXCollections.observableArrayList(searchResults));
                    }
                }
            }
        });
        txtToolName.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Red text marks a name that differs from the saved one and has not yet been
                // confirmed with ENTER; typing the saved name back restores black text.
                if (newValue.equals(tool.getName())) {
                    txtToolName.setStyle("-fx-text-inner-color: black;");
                    txtToolName.getTooltip().setText("Enter tool name here.\nHit ENTER to save.");
                } else {
                    txtToolName.setStyle("-fx-text-inner-color: red;");
                    txtToolName.getTooltip().setText("Hit ENTER to save");
                    // The tooltip position is converted to screen coordinates by adding the
                    // field's scene offset, the scene's offset inside the window and the window's
                    // screen position. It is centred horizontally on the field and placed 10
                    // pixels above its bottom edge.
                    Point2D p = txtToolName.localToScene(0.0, 0.0);
                    txtToolName.setTooltip(tooltipToolName);
                    txtToolName.getTooltip().show(txtToolName,
                            p.getX() + txtToolName.getScene().getX() + txtToolName.getScene().getWindow().getX() + txtToolName.getWidth() / 2,
                            p.getY() + txtToolName.getScene().getY() + txtToolName.getScene().getWindow().getY() + txtToolName.getHeight() - 10);
                }

            }
        });
        txtToolName.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {

                    // Blank input, including whitespace only, is rejected: the field reverts to
                    // the saved name and an error dialog is shown.
                    if (!txtToolName.getText().trim().isEmpty()) {
                        // Pressing ENTER on an unchanged name does nothing and fires no event.
                        if (tool.getName().equals(txtToolName.getText())) {
                            return;
                        } else {
                            // The loop variable shadows the tool field, so the field is reached
                            // through ToolController.this.tool inside the loop; after the loop,
                            // tool refers to the field again.
                            boolean foundDuplicate = false;
                            for (Tool tool : currentProject.getTools()) {
                                // A name counts as a duplicate only when another tool in the
                                // project has exactly the same name (case-sensitive) and the same
                                // mapping id (case-insensitive). For example, "Web" clashes with
                                // "Web" of the same type but not with "web". The edited tool
                                // cannot match itself here, because its saved name already differs
                                // from the text.
                                if (tool.getName().equals(txtToolName.getText()) &&
                                        tool.getToolMappingId().equalsIgnoreCase(ToolController.this.tool.getToolMappingId())) {
                                    foundDuplicate = true;
                                    break;
                                }
                            }
                            if (!foundDuplicate) {
                                tool.setName(txtToolName.getText());
                                txtToolName.setStyle("-fx-text-inner-color: black;");
                                txtToolName.getTooltip().hide();
                                // Because the old value is null, PropertyChangeSupport always
                                // delivers this event; the new value is the renamed tool.
                                propertyChangeSupport.firePropertyChange("toolController.toolName", null, tool);
                            } else {
                                // On a duplicate the text reverts first, so the change listener
                                // turns it black again before the dialog appears.
                                txtToolName.setText(tool.getName());
                                MessageBox.showErrorDialog(
                                        "Error Edit Tool",
                                        "Duplicate Tool Name",
                                        "Tool name cannot be duplicated in the same tool type.");
                            }
                        }
                    } else {
                        txtToolName.setText(tool.getName());
                        MessageBox.showErrorDialog(
                                "Error Edit Tool",
                                "Invalid Tool Name",
                                "Tool name cannot be empty.");
                    }
                }
            }
        });
        // A null selection, for example after the search clears it, leaves the property list
        // unchanged; the search handler has already emptied it.
        lstActions.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Action>() {
            @Override
            public void changed(ObservableValue<? extends Action> observable, Action oldValue, Action newValue) {
                if (newValue != null) {
                    lstActionProperties.setItems(null);
                    // The cell factory is replaced on every selection, so new cells read the
                    // current toolActionPropertyEditEnabled value and the tool's project.
                    lstActionProperties.setCellFactory(null);
                    lstActionProperties
                            .setCellFactory(listView -> {
                                return new ActionPropertyImageListCell(
                                        new ActionProperty(),
                                        tool.getProject(),
                                        toolActionPropertyEditEnabled);
                            });
                    // The list is a sorted copy, so its order never changes the action's own
                    // property collection.
                    ObservableList<ActionProperty> list = FXCollections
                            .observableArrayList(newValue.getActionProperties());
                    FXCollections.sort(list, comparatorByActionPropertyName);
                    lstActionProperties.setItems(list);
                }
            }
        });
    }

    /**
     * Fills every part of the view from the current tool, opening the action configuration pane,
     * and finally replaces the initial tooltip with one that shows the full tool name, wrapped at
     * 300 pixels.
     */
    private void updateToolInformation() {
        txtToolName.setText(tool.getName());
        txtToolType.setText(tool.getToolMappingId());
        updateToolProperties();
        updateToolActions();
        updateAllMachinesList();
        updateAllocatedMachinesList();
        accordionToolStack.setExpandedPane(titlePanelActionConfig);
        Tooltip tooltipToolName = new Tooltip(tool.getName());
        tooltipToolName.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tooltipToolName.setWrapText(true);
        tooltipToolName.setWidth(300);
        tooltipToolName.setMaxWidth(300);
        tooltipToolName.setAutoHide(true);
        txtToolName.setTooltip(tooltipToolName);
    }


    /**
     * Rebuilds toolPropertyList as a new sorted copy of the tool's properties on each call; the
     * cell factory reads toolPropertyEditEnabled when cells are created.
     */
    public void updateToolProperties() {
        //------------------------------------------------------------------------------------------------
        // Setting items to ToolProperties ListView
        //------------------------------------------------------------------------------------------------
        toolPropertyList = FXCollections.observableArrayList(tool.getToolProperties());
        lstToolProperties
                .setCellFactory(listView -> new ToolPropertyImageListCell(
                        new ToolProperty(),
                        toolPropertyEditEnabled));
        FXCollections.sort(toolPropertyList, compareByToolPropertyName);
        lstToolProperties
                .setItems(toolPropertyList);
    }

    /**
     * Rebuilds toolActionList, which is also the source that the search filter scans, so it must
     * be called before the user searches.
     */
    public void updateToolActions() {
        //------------------------------------------------------------------------------------------------
        // Setting items to ToolActions ListView
        //------------------------------------------------------------------------------------------------
        toolActionList = FXCollections.observableArrayList(tool.getActions());
        // Sets each action's back-reference to the tool that this view edits.
        toolActionList.stream().forEach(action -> action.setTool(tool));
        lstActions
                .setCellFactory(listView -> new ToolActionImageListCell(
                        new Action()));
        FXCollections.sort(toolActionList, compareByToolActionName);
        lstActions
                .setItems(toolActionList);
    }

    /**
     * Rebuilds the allocated tree in place; drop handlers call it after each allocation or
     * deallocation so the tree shows the tool's current machine groups.
     */
    private void displayUpdateAllocatedList() {
        /**
         *This method is used to call after allocate or deallocate a Machine to a Tool
         */
        treeItemsAllocatedMachinesRoot.getChildren().clear();
        treeItemsAllocatedMachinesRoot.setExpanded(true);

        // Every project environment gets a node, even one with no allocated groups. Environments,
        // groups and machines are each sorted by name with case ignored.
        ArrayList<Environment> envLst = new ArrayList<>(tool.getProject().getEnvironments());
        Collections.sort(envLst, new Comparator<Environment>() {
            @Override
            public int compare(Environment o1, Environment o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        ArrayList<MachineGroup> machineGroupList = new ArrayList<>(tool.getMachineGroups());
        Collections.sort(machineGroupList, new Comparator<MachineGroup>() {
            @Override
            public int compare(MachineGroup o1, MachineGroup o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        envLst.stream().forEach((environment) -> {
            TreeItem<Object> environmentTreeItem = new TreeItem<Object>(environment, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/environment.png"));
            environmentTreeItem.setExpanded(true);
            treeItemsAllocatedMachinesRoot.getChildren().add(environmentTreeItem);
            machineGroupList.stream().forEach((MachineGroup machineGroup) -> {
                // A group is placed under an environment by comparing environment ids. For
                // example, with environments "Prod" and "Dev", a group "Web" in Prod shows only
                // under the second node, "Prod".
                if (machineGroup.getEnvironment().getEnvironmentId() == environment.getEnvironmentId()) {
                    TreeItem<Object> machineGroupTreeItem = new TreeItem<Object>(machineGroup, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
                    environmentTreeItem.getChildren().add(machineGroupTreeItem);
                    machineGroupTreeItem.setExpanded(true);
                    ArrayList<Machine> machineList = new ArrayList<>(machineGroup.getMachines());
                    Collections.sort(machineList, new Comparator<Machine>() {
                        @Override
                        public int compare(Machine o1, Machine o2) {
                            return o1.getName().compareToIgnoreCase(o2.getName());
                        }
                    });
                    machineList.stream().forEach((machine) -> {
                        machineGroupTreeItem.getChildren().add(new TreeItem<Object>(machine, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png")));
                    });
                }
            });
        });
    }

    /**
     * Builds the allocated tree once and installs its cell factory. The cells here start
     * deallocation drags and accept allocation drops coming from the all-machines tree.
     */
    private void updateAllocatedMachinesList() {
        /**
         * This method is used to display all allocated environments,machineGroups and machines with it's images
         */
        treeItemsAllocatedMachinesRoot.getChildren().clear();
        treeItemsAllocatedMachinesRoot.setExpanded(true);
        try {
            displayUpdateAllocatedList();
            treeViewAllocatedMachines.setRoot(treeItemsAllocatedMachinesRoot);
            treeViewAllocatedMachines.setShowRoot(false);

            // Each cell renders by item type. The MachineGroup and Machine branches replace text
            // and graphic, and a null item clears both.
            treeViewAllocatedMachines.setCellFactory(lv -> {
                TreeCell<Object> cell = new TreeCell<Object>() {

                    private GridPane grid;
                    private ImageView image;
                    private SVGPath svg;

                    @Override
                    public void updateItem(Object item, boolean empty) {
                        super.updateItem(item, empty);

                        if (item == null) {
                            setText(null);
                            setGraphic(null);
                        }
                        if (item instanceof Environment) {
                            Environment environment = (Environment) item;
                            image = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/environment.png");
                            svg = new SVGPath();
                            svg.setContent("M 0 0 V 25 H 10 V 0 z");
                            svg.setStrokeWidth(2);
                            // The environment's color code is parsed by Paint.valueOf and fills a
                            // 10 by 25 bar, shown beside the environment icon in a two-column
                            // grid.
                            Paint p = Paint.valueOf(environment.getColorCode());
                            svg.setFill(p);
                            grid = new GridPane();
                            grid.setHgap(5);
                            grid.setVgap(5);

                            grid.add(image, 1, 0);
                            grid.add(svg, 0, 0);
                            setText(environment.getName());
                            setAlignment(Pos.CENTER_LEFT);
                            setGraphic(grid);

                        } else if (item instanceof MachineGroup) {
                            MachineGroup machineGroup = (MachineGroup) item;
                            setText(machineGroup.getName());
                            setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));

                        }
                        if (item instanceof Machine) {
                            Machine machine = (Machine) item;
                            setText(machine.getName());
                            setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));

                        }

                    }
                };

                cell.setOnDragDetected(event -> {
                    if (removeMachineGroupFromToolAllowed) {
                        // Only machine-group cells can be dragged, and only with the deallocate
                        // privilege; environments and machines never start a drag.
                        if (!cell.isEmpty() && cell.getItem() instanceof MachineGroup) {
                            Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);
                            ClipboardContent cc = new ClipboardContent();
                            // Given the check above, the MachineGroup branch is the one taken, so
                            // the dragboard string is the group's name; drop handlers only test
                            // that some string is present.
                            cc.putString(cell.getItem() instanceof Environment ? ((Environment) cell.getItem()).getName()
                                    : cell.getItem() instanceof MachineGroup ? ((MachineGroup) cell.getItem()).getName()
                                    : ((Machine) cell.getItem()).getName());
                            db.setContent(cc);
                            // The cell itself is stored, because the dragboard holds only a name
                            // and the drop needs the MachineGroup object.
                            dragSource.set(cell);
                        }
                    }
                });

                // COPY is accepted here to match the COPY drag that the all-machines tree starts,
                // so only allocation drags can land on this tree.
                cell.setOnDragOver(event -> {

                    Dragboard db = event.getDragboard();
                    if (db.hasString()) {
                        event.acceptTransferModes(TransferMode.COPY);
                    }
                });

                cell.setOnDragDropped(event -> {
                    Dragboard db = event.getDragboard();
                    // Drops need both a string on the dragboard and a stored source cell;
                    // otherwise the drop is reported as not completed.
                    if (db.hasString() && dragSource.get() != null) {
                        @SuppressWarnings("unchecked")
                        TreeCell<Object> dragSourceCell = dragSource.get();
                        Object item = dragSourceCell.getItem();
                        if (item instanceof MachineGroup) {
                            MachineGroup machineGroup = (MachineGroup) item;
                            // Allocation is skipped when the group is already on the tool, so
                            // dragging the same group twice adds nothing. The link is kept on both
                            // sides by also adding the tool to the group's tool list.
                            if (!tool.getMachineGroups().contains(machineGroup)) {
                                tool.getMachineGroups().add(machineGroup);
                                if (!machineGroup.getTools().contains(tool)) {
                                    machineGroup.getTools().add(tool);
                                }
                                displayUpdateAllocatedList();
                            }
                        }
                        // The drop is reported complete and dragSource cleared even when nothing
                        // was added.
                        event.setDropCompleted(true);
                        dragSource.set(null);
                    } else {
                        event.setDropCompleted(false);
                    }
                });

                cell.setOnDragEntered(event -> {
                    Dragboard db = event.getDragboard();
                    if (db.hasString()) {
                        event.acceptTransferModes(TransferMode.COPY);
                    }
                });
                return cell;

            });
        } catch (Exception e) {
            // Any exception while building the tree or installing the cell factory is shown as a
            // backend error dialog instead of being thrown.
            MessageBox.showExceptionDialog("Tempo Backend",
                    "Backend Service not available.", "Failed : ToolService.getMachinesByToolId(toolID)", e);
        }
    }

    /**
     * Displays all machines in each environment and allows dragging the machine groups to Tool Deployments
     * section.
     */
    private void updateAllMachinesList() {

        // Lists every machine group of every environment, whether or not it is allocated; this
        // tree is rebuilt only through setTool.
        treeItemsAllMachinesRoot.getChildren().clear();
        treeItemsAllMachinesRoot.setExpanded(true);

        ArrayList<Environment> envLst = new ArrayList<>(tool.getProject().getEnvironments());
        Collections.sort(envLst, new Comparator<Environment>() {
            @Override
            public int compare(Environment o1, Environment o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        envLst.stream().forEach((environment) -> {
            TreeItem<Object> environmentTreeItem = new TreeItem<Object>(environment, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/environment.png"));
            environmentTreeItem.setExpanded(true);
            treeItemsAllMachinesRoot.getChildren().add(environmentTreeItem);
            // Groups here come from the environment itself rather than from the tool, which is
            // what lets unallocated groups be dragged.
            ArrayList<MachineGroup> machineGroupList = new ArrayList<>(environment.getMachineGroups());
            Collections.sort(machineGroupList, new Comparator<MachineGroup>() {
                @Override
                public int compare(MachineGroup o1, MachineGroup o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            machineGroupList.stream().forEach((machineGroup) -> {
                TreeItem<Object> machineGroupTreeItem = new TreeItem<Object>(machineGroup, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
                environmentTreeItem.getChildren().add(machineGroupTreeItem);
                machineGroupTreeItem.setExpanded(true);
                ArrayList<Machine> machineList = new ArrayList<>(machineGroup.getMachines());
                Collections.sort(machineList, new Comparator<Machine>() {
                    @Override
                    public int compare(Machine o1, Machine o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
                machineList.stream().forEach((machine) -> {
                    machineGroupTreeItem.getChildren().add(new TreeItem<Object>(machine, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png")));
                });
            });
        });


        treeViewAllMachines.setRoot(treeItemsAllMachinesRoot);
        treeViewAllMachines.setShowRoot(false);

        // Cells in this tree start allocation drags and accept deallocation drops from the
        // allocated tree.
        treeViewAllMachines.setCellFactory(lv -> {
            TreeCell<Object> cell = new TreeCell<Object>() {

                private GridPane grid;
                private ImageView image;
                private SVGPath svg;

                @Override
                public void updateItem(Object item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item == null) {
                        setText(null);
                        setGraphic(null);
                    }
                    if (item instanceof Environment) {
                        Environment environment = (Environment) item;
                        image = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/environment.png");
                        svg = new SVGPath();
                        svg.setContent("M 0 0 V 25 H 10 V 0 z");
                        svg.setStrokeWidth(2);
                        Paint p = Paint.valueOf(environment.getColorCode());
                        svg.setFill(p);
                        grid = new GridPane();
                        grid.setHgap(5);
                        grid.setVgap(5);
                        grid.add(image, 1, 0);
                        grid.add(svg, 0, 0);
                        setText(environment.getName());
                        setAlignment(Pos.CENTER_LEFT);
                        setGraphic(grid);

                    } else if (item instanceof MachineGroup) {
                        MachineGroup machineGroup = (MachineGroup) item;
                        setText(machineGroup.getName());
                        setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
                    } else if (item instanceof Machine) {
                        Machine machine = (Machine) item;
                        setText(machine.getName());
                        setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));

                    }

                }
            };

            cell.setOnDragDetected(event -> {
                if (addMachineGroupToToolAllowed) {
                    if (!cell.isEmpty() && cell.getItem() instanceof MachineGroup) {
                        // COPY is used so that only the allocated tree, which accepts COPY, takes
                        // this drag.
                        Dragboard db = cell.startDragAndDrop(TransferMode.COPY);
                        ClipboardContent cc = new ClipboardContent();
                        cc.putString(cell.getItem() instanceof Environment ? ((Environment) cell.getItem()).getName()
                                : cell.getItem() instanceof MachineGroup ? ((MachineGroup) cell.getItem()).getName()
                                : ((Machine) cell.getItem()).getName());
                        db.setContent(cc);
                        dragSource.set(cell);
                    }
                }
            });

            // Accepting only MOVE means drags started in this same tree, which use COPY, are not
            // accepted here.
            cell.setOnDragOver(event -> {

                Dragboard db = event.getDragboard();
                if (db.hasString()) {
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            });

            cell.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasString() && dragSource.get() != null) {
                    @SuppressWarnings("unchecked")
                    TreeCell<Object> dragSourceCell = dragSource.get();
                    Object item = dragSourceCell.getItem();
                    if (item instanceof MachineGroup) {
                        MachineGroup machineGroup = (MachineGroup) item;
                        //Do tasks on deallocate this machinegroup from Tool
                        Set<WorkFlow> usedWorkflowSet = ObjectValidateService.getInstance().validateToolDeletion(tool);
                        if (usedWorkflowSet.size() != 0) {
                            Optional<ButtonType> result =
                                    MessageBox.validateDeallocateMachineGroup("Deallocate Machine Group",
                                            "Deallocate the machine group " + machineGroup.getName() + "?",
                                            "The machine group is being used in the following workflows." +
                                                    "\nAre you sure you want to deallocate ?",
                                            usedWorkflowSet);
                            // Deallocation goes ahead only when the chosen button's text is
                            // exactly "Yes"; any other button leaves the allocation as it is.
                            if (result.get().getText().equals("Yes")) {
                                tool.getMachineGroups().remove(machineGroup);
                                if (machineGroup.getTools().contains(tool)) {
                                    machineGroup.getTools().remove(tool);
                                }
                                //call to a method which is created to display updated details
                                displayUpdateAllocatedList();
                            }
                        } else {
                            // With no workflows found, the group is removed from the tool and the
                            // tool from the group without asking.
                            tool.getMachineGroups().remove(machineGroup);
                            if (machineGroup.getTools().contains(tool)) {
                                machineGroup.getTools().remove(tool);
                            }
                            //call to a method which is created to display updated details
                            displayUpdateAllocatedList();


                        }
                    }
                    // As in the allocated tree, a drop with a string and a source cell is always
                    // reported complete, even when the group was kept.
                    event.setDropCompleted(true);
                    dragSource.set(null);
                } else {
                    event.setDropCompleted(false);
                }
            });

            cell.setOnDragEntered(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasString()) {
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            });
            return cell;

        });
    }


    @Override
    public void closing() {

        // The saved tool comes back as a separate object and is sent to listeners as the new
        // value; the controller's tool field keeps its old reference.
        try {
            // Saves the tool when the view closes. On failure an error dialog is shown and no
            // saved event is fired.
            Tool newTool = ToolService.getInstance().update(tool);
            propertyChangeSupport.firePropertyChange(
                    "toolController.toolSaved",
                    tool,
                    newTool);
        } catch (TempoEngineException e) {
            e.printStackTrace();
            MessageBox.showExceptionDialog("Tempo Backend",
                    "Failed to save tool.", "Failed : ToolService.update(tool)", e);
        }

    }

    /**
     * Asks the service to bulk-update the tool by its id, prints the returned log to standard
     * output, and then adds this tool to the current project's tool collection. On a
     * TempoEngineException, the stack trace is printed and an error dialog is shown.
     */
    public void btnRefreshTool_Click(ActionEvent actionEvent) {
        try {
            String toolUpdateLog = ToolService.getInstance().bulkUpdate(tool.getToolId());
            System.out.println(toolUpdateLog);
            // Adding the tool to the current project again.
            currentProject.getTools().add(tool);
        } catch (TempoEngineException exp) {
            exp.printStackTrace();
            MessageBox.showExceptionDialog("Tempo Backend",
                    "Failed to refresh tool.", "Failed : ToolService.bulkUpdate(toolID)", exp);
        }
    }
}
