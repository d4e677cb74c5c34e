/*
 * Backs the editor for one component: renaming it, allocating machine groups by dragging between
 * two trees, managing its versions with per-version parameter values, and editing component
 * parameters. The FXML loader calls initialize first, which creates the property change support
 * and the name field handlers. setComponent must come next: it sets currentComponent, applies the
 * user's privileges and fills every view from the model. The handlers after that change the
 * in-memory Component directly and report renames through property change events. closing persists
 * the component through ComponentService. The shared state is currentComponent, selectedVersion,
 * the observable lists bound to the tables, and dragSource, which links a drag in one tree to a
 * drop in the other.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.CompParam;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.VersionParam;
import com.dormelor.tempo.engine.model.VersionParamValue;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.ComponentService;
import com.dormelor.tempo.engine.service.ObjectValidateService;
import com.dormelor.tempo.engine.service.VersionService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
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
import javafx.geometry.Pos;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;
import javafx.util.Callback;
import javafx.util.Pair;

/**
 * Component controller class.
 */
public class ComponentController implements Initializable, IController {

    /**
     * Controls that this controller reads and configures. initialize and every update method use
     * them without null checks, so they must all be set before initialize runs.
     */
    public ValidatedTextField txtComponentName;
    public TreeView treeViewAllocatedMachines;
    public TreeView treeViewAllMachines;
    public TitledPane titlePaneMachineAllocation;
    public Accordion accordianCompConfig;
    public ListView<Version> lstVersions;
    public TableView<Version> versionTableView;
    public TableView<VersionParam> tableViewVersionParameters;
    public Button btnAddVersion;
    public Button btnRemoveVersion;
    public Button btnAddVersionParam;
    public Button btnRemoveVersionParam;
    public Button btnAddParam;
    public Button btnRemoveParam;
    public Button btnEditVersion;

    // Main tree view variables.
    private TreeItem<Object> treeItemsAllMachinesRoot = new TreeItem<>("Root");
    /**
     * Hidden roots for the two machine trees. The same TreeItem objects are kept for the life of
     * the controller, and each refresh clears and rebuilds their children, so the tree views keep
     * pointing at the same root.
     */
    private TreeItem<Object> treeItemsAllocatedMachinesRoot = new TreeItem<>("Root");

    // Property change event variables.
    protected PropertyChangeSupport propertyChangeSupport;

    // Component data variables.
    private Component currentComponent = null;

    // Drag and drop parameters.
    private final ObjectProperty<TreeCell<Object>> dragSource = new SimpleObjectProperty<>();

    // Privilege variables.
    private boolean allocateMachineGroupToComponentAllowed = false;
    /**
     * Privilege flags filled by authorizeUser from the component's permission. The two allocation
     * flags are checked each time a drag starts. The two name flags are read only while the
     * parameter name columns are being built.
     */
    private boolean deallocateMachineGroupFromComponentAllowed = false;
    private boolean editVersionParameterNameEnabled = false;
    private boolean editComponentParameterNameEnabled = false;

    /**
     * Backs versionTableView. updateVersionTable replaces it with a fresh sorted list on every
     * call, so any reference held elsewhere goes stale after a rebuild.
     */
    public ObservableList<Version> versionList;
    /**
     * The version last picked by a mouse press in the version table. The parameter value column
     * shows and stores values for this version, and the add and remove version parameter buttons
     * only act while it is non-null.
     */
    public Version selectedVersion = null;
    /**
     * Holds the rows shown in tableViewVersionParameters. It starts empty in initVersionParamList
     * and is replaced with all of the component's version parameters when a version is pressed.
     * The name edit handler checks for duplicates against this list.
     */
    public ObservableList<VersionParam> versionParamList;
    public TableView<CompParam> tableViewParams;
    /**
     * A separate list copied from the component's parameters. Every add or remove must therefore
     * update both this list and currentComponent.getCompParams().
     */
    public ObservableList<CompParam> compParamList;

    /**
     * Set component function.
     *
     * @param currentComponent Component.
     */
    public void setComponent(Component currentComponent) {
        // Required call order: initialize, then setComponent. The name field listener and every
        // update method dereference currentComponent, so the component must be set before any of
        // them run.
        this.currentComponent = currentComponent;
        // Privileges are applied before the views are built, because initVersionParamList and
        // updateCompParamList read the name-edit flags when they create their columns. If the
        // order were swapped, the name columns would be built with both flags still false.
        authorizeUser();
        updateComponentInformation();
    }

    /**
     * Return component function.
     *
     * @return Component.
     */
    public Component getComponent() {
        return currentComponent;
    }

    /**
     * Add property change listener function.
     *
     * @param listener Property change listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Only works after initialize has created propertyChangeSupport; a call before that throws
        // a NullPointerException.
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Initialize function.
     *
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Created first so the name field's ENTER handler can fire events. A listener registered
        // through addPropertyChangeListener before this line would have nowhere to go.
        propertyChangeSupport = new PropertyChangeSupport(this);

        // Set tooltip for text field.

        Tooltip tooltipComponentName = new Tooltip("Enter component name here.\nHit ENTER to save.");
        tooltipComponentName.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/information.png"));
        tooltipComponentName.setAutoHide(true);
        txtComponentName.setTooltip(tooltipComponentName);
        txtComponentName.setPromptText("Component Name");
        txtComponentName.setCharacterLimit(50);
        // Runs on every text change, including the setText calls from updateComponentInformation
        // and from the error paths. It compares against currentComponent, so that field must be
        // set before any text is put into the field.
        txtComponentName.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // Exact, case-sensitive comparison with the stored name. Text that matches is
                // shown in black; any other text turns red and pops up the save hint.
                if (newValue.equals(currentComponent.getName())) {
                    txtComponentName.setStyle("-fx-text-inner-color: black;");
                    txtComponentName.getTooltip().setText("Enter component name here.\nHit ENTER to save.");
                } else {
                    txtComponentName.setStyle("-fx-text-inner-color: red;");
                    txtComponentName.getTooltip().setText("Hit ENTER to save");

                    // Converts the field's top-left corner to scene coordinates. The offsets added
                    // below turn that into screen coordinates for Tooltip.show.
                    Point2D p = txtComponentName.localToScene(0.0, 0.0);
                    txtComponentName.setTooltip(tooltipComponentName);
                    // Screen x is scene x plus the scene's offset in its window, plus the window's
                    // x, plus half the field's width. Screen y is scene y plus the scene offset,
                    // plus the window's y, plus the field's height, minus 10. For example, with
                    // the field at scene (20,40), scene offset (0,22), window at (100,200), width
                    // 200 and height 30, the tooltip shows at (220,282).
                    txtComponentName.getTooltip().show(txtComponentName, p.getX()
                            + txtComponentName.getScene().getX() + txtComponentName.getScene()
                                    .getWindow().getX() + txtComponentName.getWidth() / 2,
                            p.getY() + txtComponentName.getScene().getY()
                                    + txtComponentName.getScene().getWindow().getY()
                                    + txtComponentName.getHeight() - 10);
                }
            }
        });

        // The name is only committed on ENTER; typing alone changes nothing in the model.
        txtComponentName.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {

                if (event.getCode() == KeyCode.ENTER) {

                    // A name that is blank after trimming is rejected. An accepted name is stored
                    // exactly as typed, including any spaces at either end.
                    if (!txtComponentName.getText().trim().isEmpty()) {

                        // An unchanged name returns early without firing an event. This also means
                        // the duplicate loop below can never match the component itself.
                        if (currentComponent.getName().equals(txtComponentName.getText())) {

                            return;
                        }

                        boolean foundDuplicate = false;

                        // Checks for duplicates across every component in the project with an
                        // exact, case-sensitive match, so "Build" and "build" may both exist.
                        for (Component component : currentComponent.getProject().getComponents()) {

                            if (component.getName().equals(txtComponentName.getText())) {

                                foundDuplicate = true;
                                break;
                            }
                        }

                        if (!foundDuplicate) {

                            // Commits the rename and hides the hint. The old value is null, and
                            // PropertyChangeSupport only skips firing when old and new are equal
                            // and non-null, so this event always reaches the listeners.
                            currentComponent.setName(txtComponentName.getText());
                            txtComponentName.setStyle("-fx-text-inner-color: black;");
                            txtComponentName.getTooltip().hide();
                            propertyChangeSupport.firePropertyChange("componentController.componentName", null, currentComponent);

                        } else {

                            // Puts the stored name back into the field. The text listener sees a
                            // match and turns the text black again before the error dialog opens.
                            txtComponentName.setText(currentComponent.getName());

                            MessageBox.showErrorDialog(
                                    "Error Edit Component", "Duplicate Component Name", "Component name cannot be duplicated.");
                        }
                    } else {

                        // An empty name is reverted the same way as a duplicate, by restoring the
                        // stored name before the error is shown.
                        txtComponentName.setText(currentComponent.getName());

                        MessageBox.showErrorDialog(
                                "Error Edit Component", "Invalid Component Name", "Component name cannot be empty.");
                    }
                }
            }
        });

    }

    /**
     * Authorize privileges.
     *
     */
    private void authorizeUser() {

        // Each privilege is looked up by its display label against the component's permission.
        // Buttons without the privilege are hidden rather than disabled, and the name field
        // becomes read-only.
        txtComponentName.setEditable(UserPrivilegeMap.getMapValue(
                "Rename Component Name", currentComponent.getPermission()));

        btnAddVersion.setVisible(UserPrivilegeMap.getMapValue(
                "Add Version", currentComponent.getPermission()));
        btnRemoveVersion.setVisible(UserPrivilegeMap.getMapValue(
                "Remove Version", currentComponent.getPermission()));

        btnAddVersionParam.setVisible(UserPrivilegeMap.getMapValue(
                "Add Version Parameters", currentComponent.getPermission()));
        btnRemoveVersionParam.setVisible(UserPrivilegeMap.getMapValue(
                "Remove Version Parameters", currentComponent.getPermission()));
        // Controls whether any cell of the version parameter table can be edited. Name edits also
        // need editVersionParameterNameEnabled, which is set on the column.
        tableViewVersionParameters.setEditable(UserPrivilegeMap.getMapValue(
                "Edit Version Parameter Values", currentComponent.getPermission()));
        // Only stored here. initVersionParamList applies it to the name column when it builds its
        // columns.
        editVersionParameterNameEnabled = UserPrivilegeMap.getMapValue(
                "Edit Version Parameter Name", currentComponent.getPermission());

        btnAddParam.setVisible(UserPrivilegeMap.getMapValue(
                "Add Component Parameter", currentComponent.getPermission()));
        btnRemoveParam.setVisible(UserPrivilegeMap.getMapValue(
                "Remove Component Parameter", currentComponent.getPermission()));
        tableViewParams.setEditable(UserPrivilegeMap.getMapValue(
                "Edit Component Parameter Values", currentComponent.getPermission()));
        editComponentParameterNameEnabled = UserPrivilegeMap.getMapValue(
                "Edit Component Parameter Name", currentComponent.getPermission());

        // Checked in the drag-detected handlers of the two trees. Without these flags, no drag
        // starts, so no allocation or deallocation can happen.
        allocateMachineGroupToComponentAllowed = UserPrivilegeMap.getMapValue(
                "Allocate Machine Groups For Components", currentComponent.getPermission());
        deallocateMachineGroupFromComponentAllowed = UserPrivilegeMap.getMapValue(
                "Deallocate Machine Groups From Components", currentComponent.getPermission());
    }

    /**
     * Initializes machine allocation content function.
     *
     */
    private void updateComponentInformation() {

        // Set component name to text field.
        txtComponentName.setText(currentComponent.getName());

        // Initialize machine allocation tab.
        updateAllMachinesList();
        // Fills the allocated tree and installs its cell factory and drag handlers.
        // updateAllMachinesList, called just before, does the same for the tree of all machines.
        updateAllocatedMachinesList();

        // Initialize component tab.
        updateVersionTable();
        // updateVersionTable also resets the version parameter table to an empty list. Parameter
        // rows appear only after a version is pressed.
        updateCompParamList();

        // Expand the machine allocation pane.
        accordianCompConfig.setExpandedPane(titlePaneMachineAllocation);
    }

    /**
     * Prepare update machine allocation function.
     *
     */
    private void displayUpdateAllocatedList() {

        // Rebuilds only the allocated tree's items, so the drop handlers can refresh it without
        // reinstalling the cell factory. Every level is expanded.
        treeItemsAllocatedMachinesRoot.getChildren().clear();
        treeItemsAllocatedMachinesRoot.setExpanded(true);

        // All environments list.
        ArrayList<Environment> envLst = new ArrayList<>(currentComponent.getProject().getEnvironments());
        // Environments are sorted by name, ignoring case, on a copy, so the project's own
        // collection is never reordered.
        Collections.sort(envLst, new Comparator<Environment>() {

            @Override
            public int compare(Environment o1, Environment o2) {

                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        // All machine group list.
        ArrayList<MachineGroup> machineGroupList = new ArrayList<>(currentComponent.getMachineGroups());
        // Only groups already allocated to this component are listed, sorted by name ignoring
        // case.
        Collections.sort(machineGroupList, new Comparator<MachineGroup>() {

            @Override
            public int compare(MachineGroup o1, MachineGroup o2) {

                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        // Every project environment gets a node, even one with no allocated groups. Groups go
        // under the environment whose id matches their own environment's id.
        envLst.stream().forEach((environment) -> {

            TreeItem<Object> environmentTreeItem = new TreeItem<>(environment, new ImageView(
                    "com/dormelor/tempo/workstation/ui/views/images/icons/16/environment.png"));
            environmentTreeItem.setExpanded(true);
            treeItemsAllocatedMachinesRoot.getChildren().add(environmentTreeItem);

            machineGroupList.stream().forEach((machineGroup) -> {

                if (machineGroup.getEnvironment().getEnvironmentId() == environment.getEnvironmentId()) {

                    TreeItem<Object> machineGroupTreeItem = new TreeItem<>(machineGroup, new ImageView(
                            "com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
                    environmentTreeItem.getChildren().add(machineGroupTreeItem);
                    machineGroupTreeItem.setExpanded(true);

                    // Machines are sorted by name, ignoring case, under their group.
                    ArrayList<Machine> machineList = new ArrayList<>(machineGroup.getMachines());
                    Collections.sort(machineList, new Comparator<Machine>() {

                        @Override
                        public int compare(Machine o1, Machine o2) {

                            return o1.getName().compareToIgnoreCase(o2.getName());
                        }
                    });

                    machineList.stream().forEach((machine) -> {

                        machineGroupTreeItem.getChildren().add(new TreeItem<Object>(machine, new ImageView(
                                "com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png")));
                    });
                }
            });
        });
    }

    /**
     * Update all selected machine and machine group list function.
     *
     */
    private void updateAllocatedMachinesList() {

        // Builds the items first, then attaches the shared root and hides it, so environments show
        // as the top level.
        displayUpdateAllocatedList();

        treeViewAllocatedMachines.setRoot(treeItemsAllocatedMachinesRoot);
        treeViewAllocatedMachines.setShowRoot(false);

        // Each cell renders its item by type. Environments get a colour bar plus an icon, groups
        // and machines get their own icons, and each cell carries the drag handlers for
        // deallocation.
        treeViewAllocatedMachines.setCellFactory(lv -> {

            TreeCell<Object> cell = new TreeCell<Object>() {

                private GridPane grid;
                private ImageView image;
                private SVGPath svg;

                @Override
                public void updateItem(Object item, boolean empty) {

                    super.updateItem(item, empty);

                    // A null item clears the cell. The checks below then fail because instanceof
                    // is false for null, so nothing is drawn again.
                    if (item == null) {

                        setText(null);
                        setGraphic(null);
                    }

                    if (item instanceof Environment) {

                        Environment environment = (Environment) item;

                        image = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/environment.png");

                        svg = new SVGPath();
                        // This path draws a 10 by 25 rectangle that serves as the environment's
                        // colour bar.
                        svg.setContent("M 0 0 V 25 H 10 V 0 z");
                        svg.setStrokeWidth(2.0);
                        // The colour code must be a string that Paint.valueOf can parse; otherwise
                        // it throws, and the cell fails to render.
                        Paint p = Paint.valueOf(environment.getColorCode());
                        svg.setFill(p);

                        grid = new GridPane();
                        grid.setHgap(5);
                        grid.setVgap(5);
                        // The grid puts the colour bar in column 0 and the icon in column 1, with
                        // 5 pixels between them.
                        grid.add(image, 1, 0);
                        grid.add(svg, 0, 0);

                        setText(environment.getName());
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

            // A drag starting in the allocated tree means deallocation. It starts only with the
            // deallocate privilege, only from a machine group, and in MOVE mode.
            cell.setOnDragDetected(event -> {

                if (deallocateMachineGroupFromComponentAllowed) {

                    if (!cell.isEmpty() && cell.getItem() instanceof MachineGroup) {

                        Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);
                        ClipboardContent cc = new ClipboardContent();
                        // Only machine groups pass the check above, so the string on the dragboard
                        // is always the group's name. The drop handlers only check that a string
                        // is present; the actual item is taken from dragSource.
                        cc.putString((cell.getItem() instanceof Environment
                                ? ((Environment) cell.getItem()).getName() : cell.getItem() instanceof MachineGroup
                                        ? ((MachineGroup) cell.getItem()).getName() : ((Machine) cell.getItem()).getName()));
                        db.setContent(cc);
                        // Records the source cell in the field both trees share. The drop handler
                        // in the other tree reads the dragged item from it.
                        dragSource.set(cell);
                    } else if (!cell.isEmpty() && cell.getItem() instanceof Machine) {

                    }

                }
            });

            // Only COPY is accepted here, and only drags from the all-machines tree start in COPY.
            // A MOVE drag started in this same tree is therefore never accepted, and the drop
            // handler does not run for it.
            cell.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasString()) {
                    event.acceptTransferModes(TransferMode.COPY);
                }
            });

            cell.setOnDragDropped(event -> {

                Dragboard db = event.getDragboard();
                // A drop is processed only when a drag began in one of the trees, so dragSource is
                // set. Other drops are marked as failed.
                if (db.hasString() && dragSource.get() != null) {

                    TreeCell<Object> dragSourceCell = dragSource.get();
                    Object item = dragSourceCell.getItem();

                    Environment environment;
                    MachineGroup machineGroup;

                    if (item instanceof Environment) {

                        environment = (Environment) item;

                    } else if (item instanceof MachineGroup) {

                        machineGroup = (MachineGroup) item;
                        environment = machineGroup.getEnvironment();

                        machineGroup.setEnvironment(environment);

                        // The contains check stops a group from being allocated twice. Both sides
                        // of the link are updated: the component's groups and the group's
                        // components.
                        if (!currentComponent.getMachineGroups().contains(machineGroup)) {

                            currentComponent.getMachineGroups().add(machineGroup);

                            if (!machineGroup.getComponents().contains(currentComponent)) {
                                machineGroup.getComponents().add(currentComponent);
                            }

                            // Only the allocated tree is rebuilt; the tree of all machines never
                            // changes when groups are allocated.
                            displayUpdateAllocatedList();
                        }
                    } else if (item instanceof Machine) {

                    }

                    // Clearing dragSource after a completed drop keeps a later foreign drop from
                    // reusing this cell.
                    event.setDropCompleted(true);
                    dragSource.set(null);
                } else {

                    // Marks the drop as failed and leaves the model unchanged.
                    event.setDropCompleted(false);
                }
            });

            // Uses the same COPY-only rule as drag-over, so the tree only signals drags it can
            // accept.
            cell.setOnDragEntered(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasString()) {
                    event.acceptTransferModes(TransferMode.COPY);
                }
            });

            return cell;
        });
    }

    /**
     * Update all machines list function.
     *
     */
    private void updateAllMachinesList() {

        // Lists every environment with all of its groups and machines, whatever their allocation,
        // sorted by name ignoring case at each level.
        treeItemsAllMachinesRoot.getChildren().clear();
        treeItemsAllMachinesRoot.setExpanded(true);

        // All environments list.
        ArrayList<Environment> envLst = new ArrayList<>(currentComponent.getProject().getEnvironments());
        Collections.sort(envLst, new Comparator<Environment>() {

            @Override
            public int compare(Environment o1, Environment o2) {

                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        envLst.stream().forEach((environment) -> {

            TreeItem<Object> environmentTreeItem = new TreeItem<>(environment, new ImageView(
                    "com/dormelor/tempo/workstation/ui/views/images/icons/16/environment.png"));
            environmentTreeItem.setExpanded(true);
            treeItemsAllMachinesRoot.getChildren().add(environmentTreeItem);

            // Groups come from the environment itself here, unlike the allocated tree, which takes
            // them from the component.
            ArrayList<MachineGroup> machineGroupList = new ArrayList<>(environment.getMachineGroups());
            Collections.sort(machineGroupList, new Comparator<MachineGroup>() {

                @Override
                public int compare(MachineGroup o1, MachineGroup o2) {

                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            machineGroupList.stream().forEach((machineGroup) -> {

                TreeItem<Object> machineGroupTreeItem = new TreeItem<>(machineGroup, new ImageView(
                        "com/dormelor/tempo/workstation/ui/views/images/icons/16/computer-group.png"));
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

                    machineGroupTreeItem.getChildren().add(new TreeItem<Object>(machine, new ImageView(
                            "com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png")));
                });
            });
        });

        // The root is attached after it is filled and then hidden, so environments show as the top
        // level.
        treeViewAllMachines.setRoot(treeItemsAllMachinesRoot);
        treeViewAllMachines.setShowRoot(false);

        // Renders cells in the same way as the allocated tree. These handlers, however, start
        // allocations and accept deallocations.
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
                        svg.setStrokeWidth(2.0);
                        Paint p = Paint.valueOf(environment.getColorCode());
                        svg.setFill(p);

                        grid = new GridPane();
                        grid.setHgap(5);
                        grid.setVgap(5);
                        grid.add(image, 1, 0);
                        grid.add(svg, 0, 0);

                        setText(environment.getName());
                        // This tree's environment cells also align their content center-left,
                        // which the allocated tree does not set.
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

            // A drag starting here means allocation. It needs the allocate privilege and a machine
            // group, and it uses COPY mode so that only the allocated tree will accept it.
            cell.setOnDragDetected(event -> {

                if (allocateMachineGroupToComponentAllowed) {

                    if (!cell.isEmpty() && cell.getItem() instanceof MachineGroup) {

                        Dragboard db = cell.startDragAndDrop(TransferMode.COPY);
                        ClipboardContent cc = new ClipboardContent();
                        cc.putString((cell.getItem() instanceof Environment
                                ? ((Environment) cell.getItem()).getName() : cell.getItem() instanceof MachineGroup
                                        ? ((MachineGroup) cell.getItem()).getName() : ((Machine) cell.getItem()).getName()));
                        db.setContent(cc);
                        dragSource.set(cell);
                    }
                }
            });

            // Accepts only MOVE, the mode used by drags from the allocated tree. A group dragged
            // within this tree is therefore not dropped here.
            cell.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasString()) {
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            });

            cell.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasString() && dragSource.get() != null) {

                    TreeCell<Object> dragSourceCell = dragSource.get();
                    Object item = dragSourceCell.getItem();

                    // Only machine groups are handled; any other dragged item still marks the drop
                    // as completed without changing anything.
                    if (item instanceof MachineGroup) {

                        MachineGroup machineGroup = (MachineGroup) item;

                        // Workflows that use this component.
                        Set<WorkFlow> usedWorkflowSet = ObjectValidateService.getInstance().getWorkFlowsOfComponent(currentComponent);
                        // If any workflow uses this component, the user must confirm the
                        // deallocation first. With no such workflows, the group is removed without
                        // asking.
                        if (usedWorkflowSet.size() != 0) {

                            Optional<ButtonType> result = MessageBox.validateDeallocateMachineGroup(
                                    "Deallocate Machine Group", "Deallocate the machine group " + machineGroup.getName() + "?",
                                    "The machine group is being used in the following workflows.\nAre you sure you want to deallocate ?", usedWorkflowSet);

                            // Only the button labelled "Yes" goes ahead. Any other choice leaves
                            // the allocation as it is, although the drop is still marked as
                            // completed below.
                            if (result.get().getText().equals("Yes")) {

                                // Removes both sides of the link, mirroring the allocation drop,
                                // and then rebuilds the allocated tree.
                                currentComponent.getMachineGroups().remove(machineGroup);

                                if (machineGroup.getComponents().contains(currentComponent)) {

                                    machineGroup.getComponents().remove(currentComponent);
                                }

                                displayUpdateAllocatedList();
                            }
                        } else {

                            // With no workflows using the component, this removes both sides of
                            // the link directly, without a dialog.
                            currentComponent.getMachineGroups().remove(machineGroup);

                            if (machineGroup.getComponents().contains(currentComponent)) {

                                machineGroup.getComponents().remove(currentComponent);
                            }

                            displayUpdateAllocatedList();
                        }
                    }

                    // Completing the drop and clearing dragSource happen whether or not the user
                    // confirmed.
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

    /**
     * Update version table view function.
     *
     */
    public void updateVersionTable() {

        // Get all versions, sort and add to list.
        ArrayList<Version> versionArrayList = new ArrayList<>(currentComponent.getVersions());
        // Sorts by the version string, case-insensitively and character by character, not by
        // numeric value. For example, "1.10" sorts before "1.9" because '1' comes before '9'.
        Collections.sort(versionArrayList, new Comparator<Version>() {

            @Override
            public int compare(Version o1, Version o2) {
                return o1.getVersion().compareToIgnoreCase(o2.getVersion());
            }
        });

        // Add to observable list.
        versionList = FXCollections.observableArrayList(versionArrayList);

        // Set not editable.
        versionTableView.setEditable(false);

        // Setup version name column.
        versionTableView.getColumns().clear();
        // All columns are cleared and rebuilt on each call, so repeated refreshes never stack
        // duplicate columns.
        TableColumn<Version, String> versionColumn = new TableColumn<>("Version No");
        versionColumn.setPrefWidth(140);
        versionColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        // Cell values are built once from the Version objects and are not bound to them, so a
        // model change shows only after a rebuild or a refresh.
        versionColumn.setCellValueFactory((CellDataFeatures<Version, String> cellData)
                -> new SimpleStringProperty(cellData.getValue().getVersion()));
        versionColumn.setStyle("-fx-alignment: CENTER;");

        versionTableView.getColumns().add(versionColumn);

        // Setup version description column.
        TableColumn<Version, String> descColumn = new TableColumn<>("Version Description");
        // Description cells show a tooltip with the full text, wrapped at 300 pixels, so long
        // descriptions can be read even when the column is narrow.
        descColumn.setCellFactory(new Callback<TableColumn<Version, String>, TableCell<Version, String>>() {

            @Override
            public TableCell<Version, String> call(TableColumn<Version, String> param) {

                TextFieldTableCell<Version, String> textFieldTableCell = new TextFieldTableCell<Version, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {

                        super.updateItem(item, empty);

                        // Empty rows return after the superclass has updated the cell, so no
                        // tooltip is created for them.
                        if (empty) {

                            return;
                        }

                        setText(item);
                        Tooltip tooltip = new Tooltip(item);
                        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/info-white.png"));
                        tooltip.setStyle("-fx-font-weight: bold");
                        tooltip.setWrapText(true);
                        tooltip.setWidth(300);
                        tooltip.setMaxWidth(300.00);

                        setTooltip(tooltip);
                    }
                };

                return textFieldTableCell;
            }
        });

        descColumn.setPrefWidth(300);
        descColumn.setCellValueFactory((TableColumn.CellDataFeatures<Version, String> param) -> new SimpleStringProperty(param.getValue().getDescription()));
        versionTableView.getColumns().add(descColumn);

        versionTableView.setItems(versionList);

        // Init version parameter table view.
        initVersionParamList();

        // Show the version parameters of the selected version.
        versionTableView.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                // The selection is read on mouse press, so a selection changed with the keyboard
                // does not load parameters or enable the edit button.
                selectedVersion = versionTableView.getSelectionModel().getSelectedItem();

                if (selectedVersion != null) {

                    // Loads every version parameter of the component. The names are shared by all
                    // versions, and the value column picks each row's value for selectedVersion.
                    versionParamList = FXCollections.observableArrayList(currentComponent.getVersionParams());
                    tableViewVersionParameters.setItems(versionParamList);
                    // Hiding and then showing the first column makes the table redraw its cells.
                    // The value column then re-reads each row's value for the newly selected
                    // version.
                    tableViewVersionParameters.getColumns().get(0).setVisible(false);
                    tableViewVersionParameters.getColumns().get(0).setVisible(true);

                    btnEditVersion.setDisable(false);
                }
            }
        });

        // Disable the edit version button when nothing is selected.
        versionTableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Version>() {

            @Override
            public void changed(ObservableValue<? extends Version> observable, Version oldValue,
                    Version newValue) {

                // This listener only disables the edit button. It is enabled again only by a mouse
                // press that leaves a version selected.
                if (newValue == null) {
                    btnEditVersion.setDisable(true);
                }
            }
        });
    }

    /**
     * Add version button event handler.
     *
     * @param actionEvent Event.
     */
    public void btnAddVersion_Click(ActionEvent actionEvent) {

        // The result pairs the version number (key) with the description (value). An empty
        // Optional means the dialog was cancelled, and nothing happens.
        Optional<Pair<String, String>> result = MessageBox.showInputBoxAndTextArea(
                "New Version", "Ex: 1.0.0.0", "Version No :",
                "1.0.0.0", "Description :", "Version Description", true);

        // A number that is blank after trimming goes to the else-if branch and shows an error.
        // Both fields are trimmed before use.
        if (result.isPresent() && !result.get().getKey().trim().isEmpty()) {

            try {

                String versionName = result.get().getKey().trim();
                String versionDesc = result.get().getValue().trim();

                // Duplicate check.
                boolean foundDuplicate = false;
                // Duplicate versions are compared ignoring case against the component's full set
                // of versions, not the displayed list.
                for (Version version : currentComponent.getVersions()) {

                    if (version.getVersion().equalsIgnoreCase(versionName)) {

                        foundDuplicate = true;
                        break;
                    }
                }

                if (!foundDuplicate) {

                    String regx = "^\\d+(\\.\\d+)*$";
                    String regx1 = "^(\\d+\\.+)*+\\*$";
                    String regx2 = "^\\d+\\.+\\d+\\.+\\*+\\.+\\*$";
                    String regx3 = "^\\d+(\\.+\\*)*$";
                    String regx4 = "^\\*+(\\.+\\*)*$";

                    // The name must match at least one pattern; "1.a" matches none and is
                    // rejected.
                    if (!versionName.matches(regx) && !versionName.matches(regx1) && !versionName.matches(regx2)
                            && !versionName.matches(regx3) && !versionName.matches(regx4)) {

                        MessageBox.showErrorDialog(
                                "Error Add Version", "Invalid Version Number",
                                "Version number can only contain numbers, periods"
                                        + " and astricks.Astricks must be used in a proper manner.");
                        return;
                    }

                    // Splitting on dots counts the parts. For example, "1.2.3.4.5" gives 5 parts
                    // and passes, while "1.2.3.4.5.6" gives 6 and is rejected.
                    if (versionName.contains(".") && (versionName.split("\\.").length > 5)) {

                        MessageBox.showErrorDialog(
                                "Error Add Version", "Invalid Version Number",
                                "Version number can only contain five values and"
                                        + " four periods as maximum characters");

                        return;
                    }

                    Version version = new Version(versionName, versionDesc, currentComponent);
                    // The version is persisted first, and the instance returned by insert is the
                    // one added to the model and the table. If insert throws, neither is changed,
                    // and the exception dialog is shown.
                    version = VersionService.getInstance().insert(version);
                    currentComponent.getVersions().add(version);
                    versionList.add(version);
                } else {

                    MessageBox.showErrorDialog(
                            "Error Add Version", "Duplicate Version Name", "Version name cannot be duplicated.");
                }
            } catch (TempoEngineException e) {

                MessageBox.showExceptionDialog(
                        "Error Add Version", "Failed to process action", e.getMessage(), e);
            }

        } else if (result.isPresent()) {

            MessageBox.showErrorDialog(
                    "Error New Version", "Invalid Version Details", "Version number and description cannot be empty.");
        }
    }

    /**
     * Remove version button event handler.
     *
     * @param actionEvent Event.
     */
    public void btnRemoveVersion_Click(ActionEvent actionEvent) {

        // Without a selected row, only an error is shown.
        if (versionTableView.getSelectionModel().getSelectedItem() != null) {

            // Show yes no dialog box.
            Optional<ButtonType> result = MessageBox.showYesNoDialog(
                    "Remove Version", "Are you sure?",
                    "Are you sure you want to delete "
                    + versionTableView.getSelectionModel().getSelectedItem().getVersion() + "?");

            // Yes option selected action.
            if (result.get().getText().equals("Yes")) {

                // Removes the version from the component and the table, and empties the parameter
                // table, because its values belonged to this version.
                Version version = versionTableView.getSelectionModel().getSelectedItem();
                currentComponent.getVersions().remove(version);
                versionList.remove(version);
                tableViewVersionParameters.setItems(FXCollections.observableArrayList());

                // One buffer is reused for every parameter. It is cleared per parameter, and the
                // matches are removed only after iteration, so the collection being streamed is
                // not changed during the loop.
                List<VersionParamValue> removeVersionParamValues = new ArrayList<>();
                currentComponent.getVersionParams().stream().forEach((versionParam) -> {

                    removeVersionParamValues.clear();
                    versionParam.getVersionParamValues().stream().forEach((versionParamValue) -> {

                        // Values are matched to the removed version by version id. Values
                        // belonging to other versions are kept.
                        if (versionParamValue.getVersionParamValueId().getVersion().getVersionId() == version.getVersionId()) {

                            removeVersionParamValues.add(versionParamValue);
                        }
                    });

                    versionParam.getVersionParamValues().removeAll(removeVersionParamValues);
                });

                // No version stays selected after the removal, so editing is disabled.
                btnEditVersion.setDisable(true);
            }

        } else {

            MessageBox.showErrorDialog("Remove Version", null, "Please select a version to remove.");
        }
    }

    /**
     * Initialize version parameters list function.
     *
     */
    public void initVersionParamList() {

        // Init as a new list.
        versionParamList = FXCollections.observableArrayList(new ArrayList<>());

        // Rebuilds both columns and starts with an empty list. Rows appear only after a version is
        // pressed in the version table.
        tableViewVersionParameters.getColumns().clear();
        TableColumn<VersionParam, String> paramNameColumn = new TableColumn<>("Param Name");
        paramNameColumn.setPrefWidth(130);
        paramNameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        paramNameColumn.setCellValueFactory(new Callback<CellDataFeatures<VersionParam, String>, ObservableValue<String>>() {

            @Override
            public ObservableValue<String> call(CellDataFeatures<VersionParam, String> param) {

                return new SimpleStringProperty(param.getValue().getName());
            }
        });

        // Name edits are validated and checked for duplicates. The new name is then pushed into
        // the actions, flow actions and tools that refer to the old name, and only after that is
        // the parameter renamed.
        paramNameColumn.setOnEditCommit(new EventHandler<CellEditEvent<VersionParam, String>>() {

            @Override
            public void handle(CellEditEvent<VersionParam, String> event) {

                boolean foundDuplicate = false;

                // A name is rejected if it is null, blank after trimming, or contains '{' or '}'.
                if (event.getNewValue() == null || event.getNewValue().trim().isEmpty() || event.getNewValue().contains("{") || event.getNewValue().contains("}")) {

                    MessageBox.showErrorDialog(
                            "Edit Version Parameter", "Invalid Version Parameter Name", "Parameter name cannot be empty and cannot contain '{', '}'.");

                } else {

                    VersionParam versionParam = event.getRowValue();

                    // Duplicate check.
                    for (VersionParam param : versionParamList) {

                        // Duplicates are compared after trimming and ignoring case, among the rows
                        // currently shown. The identity check skips the row being edited, so
                        // re-saving the same name is allowed.
                        if (param.getName().trim().equalsIgnoreCase(event.getNewValue().trim()) && param != versionParam) {

                            foundDuplicate = true;
                            break;
                        }

                    }

                    // If no duplicate name found.
                    if (!foundDuplicate) {

                        String newVersionParamName = event.getNewValue().trim();

                        // Names are cut to at most 255 characters; a trimmed name of 300
                        // characters keeps its first 255.
                        if (newVersionParamName.length() > 255) {

                            newVersionParamName = newVersionParamName.substring(0, 255);
                        }

                        // References are rewritten from the old name to the new one within the
                        // "version" scope, across actions, flow actions and tools, before the
                        // parameter itself is renamed.
                        ObjectValidateService objectValidateService = new ObjectValidateService();
                        objectValidateService.updateActionPropertyParam(
                                currentComponent.getProject(), event.getOldValue(), "version", newVersionParamName);

                        objectValidateService.updateFlowActionPropertyParam(
                                currentComponent.getProject(), event.getOldValue(), "version", newVersionParamName);

                        objectValidateService.updateToolPropertyParam(
                                currentComponent.getProject(), event.getOldValue(), "version", newVersionParamName);

                        versionParam.setName(newVersionParamName);
                    } else {

                        MessageBox.showErrorDialog(
                                "Edit Version Parameter", "Duplicate Version Parameter Name", "Parameter name cannot be duplicated.");
                    }
                }

                // Refresh table view.
                refreshTableView(event);
            }
        });
        // Set once, when the column is built, from the flag that authorizeUser filled in. A
        // privilege change therefore takes effect only after this method runs again.
        paramNameColumn.setEditable(editVersionParameterNameEnabled);

        tableViewVersionParameters.getColumns().add(paramNameColumn);

        TableColumn<VersionParam, String> paramValueColumn = new TableColumn<>("Param Value");
        paramValueColumn.setPrefWidth(350);
        paramValueColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        paramValueColumn.setCellValueFactory(new Callback<CellDataFeatures<VersionParam, String>, ObservableValue<String>>() {

            @Override
            public ObservableValue<String> call(CellDataFeatures<VersionParam, String> param) {

                // Finds the value whose version is the same object as selectedVersion. A row with
                // no value for that version, or with no selected version, shows an empty string.
                for (VersionParamValue versionParamValue : param.getValue().getVersionParamValues()) {

                    if (selectedVersion != null && versionParamValue.getVersionParamValueId().getVersion() == selectedVersion) {

                        return new SimpleStringProperty(versionParamValue.getValue());
                    }
                }

                return new SimpleStringProperty("");
            }
        });

        // A commit updates the value for the selected version if one exists; otherwise it adds a
        // new one.
        paramValueColumn.setOnEditCommit(new EventHandler<CellEditEvent<VersionParam, String>>() {

            @Override
            public void handle(CellEditEvent<VersionParam, String> event) {

                boolean foundVersionParamValue = false;

                VersionParam versionParam = event.getRowValue();
                // Created before the search but added only when the search finds no value for the
                // selected version.
                VersionParamValue versionParamValue = new VersionParamValue(
                        currentComponent, selectedVersion, versionParam, event.getNewValue());

                for (VersionParamValue versionparamvalue : versionParam.getVersionParamValues()) {

                    // The loop does not break, so every value tied to the same version object is
                    // overwritten.
                    if (selectedVersion != null && versionparamvalue.getVersionParamValueId().getVersion() == selectedVersion) {

                        versionparamvalue.setValue(event.getNewValue());
                        foundVersionParamValue = true;
                    }
                }

                // The first value stored for a version is added here. This is what makes the value
                // column non-empty for that version from then on.
                if (!foundVersionParamValue) {

                    versionParam.getVersionParamValues().add(versionParamValue);
                }

                // Refresh table view.
                refreshTableView(event);
            }
        });

        tableViewVersionParameters.getColumns().add(paramValueColumn);
        tableViewVersionParameters.setItems(versionParamList);
    }

    /**
     * Add version parameter button event handler.
     *
     * @param actionEvent Event.
     */
    public void btnAddVersionParam_Click(ActionEvent actionEvent) {

        // Parameters can be added only while a version is selected; otherwise an information
        // message is shown.
        if (selectedVersion != null) {

            Optional<String> result = MessageBox.showInputBox(
                    "Add Version Parameter", "Ex: username, password, checkoutDir", "Parameter Name:", "NewParam");

            // Duplicate check.
            boolean foundDuplicate = false;

            // Names must be non-blank and contain no braces. The duplicate check trims both names,
            // but the name stored is the untrimmed text.
            if (result.isPresent() && !result.get().trim().isEmpty() && !result.get().contains("{") && !result.get().contains("}")) {

                // Checks the component's full set of version parameters, so a name already used by
                // another version counts as a duplicate.
                for (VersionParam param : currentComponent.getVersionParams()) {

                    if (param.getName().trim().equalsIgnoreCase(result.get().trim())) {

                        foundDuplicate = true;
                        break;
                    }
                }

                if (!foundDuplicate) {

                    // The new parameter goes into both the model and the displayed list. It has no
                    // values until one is entered for a version.
                    VersionParam versionParam = new VersionParam(result.get(), currentComponent);
                    currentComponent.getVersionParams().add(versionParam);
                    versionParamList.add(versionParam);

                } else {

                    MessageBox.showErrorDialog(
                            "Add Version Parameter", "Duplicate Version Parameter Name", "Parameter name cannot be duplicated.");
                }
            } else {

                // An empty result means the dialog was cancelled, and nothing is shown.
                if (result.isPresent()) {

                    MessageBox.showErrorDialog(
                            "Add Version Parameter", "Invalid Version Parameter Name", "Parameter name cannot be empty and cannot contain '{', '}'.");
                }
            }
        } else {

            MessageBox.showInformationDialog(
                    "Add Version Parameter", "Please select a version before adding a version parameter.");
        }
    }

    /**
     * Remove version parameter button event handler.
     *
     * @param actionEvent Event.
     */
    public void btnRemoveVersionParam_Click(ActionEvent actionEvent) {

        // With no selected version, the button does nothing and shows no message.
        if (selectedVersion != null) {

            VersionParam versionParam = tableViewVersionParameters.getSelectionModel().getSelectedItem();

            if (versionParam != null) {

                Optional<ButtonType> result = MessageBox.showYesNoDialog(
                        "Remove Version Parameter", "Are you sure you want to remove " + versionParam.getName() + "?",
                        "This action cannot be undone.\nAre you sure you want to delete " + versionParam.getName() + "?"
                        + "\nNote : It may have used to configure workflows and tools.");

                if (result.get().getText().equals("Yes")) {

                    try {

                        ObjectValidateService objValService = ObjectValidateService.getInstance();
                        String paramName = versionParam.getName();

                        // Removal is allowed only if no action, flow action or tool uses the name
                        // in the "version" scope.
                        if (objValService.validateActionProperty(
                                currentComponent.getProject(), paramName, "version").isEmpty()
                                && objValService.validateFlowActionProperty(
                                        currentComponent.getProject(), paramName, "version").isEmpty()
                                && objValService.validateToolProperty(
                                        currentComponent.getProject(), paramName, "version").isEmpty()) {

                            currentComponent.getVersionParams().remove(versionParam);
                            versionParamList.remove(versionParam);

                        } else {

                            // The three lookups run again here to list the places that use the
                            // parameter in the dialog; nothing is removed.
                            MessageBox.showVariableDeleteDialog(
                                    "Cannot Remove Parameter",
                                    "The version parameter " + paramName + " is being used in these locations",
                                    objValService.validateFlowActionProperty(currentComponent.getProject(), paramName, "version"),
                                    objValService.validateToolProperty(currentComponent.getProject(), paramName, "version"),
                                    objValService.validateActionProperty(currentComponent.getProject(), paramName, "version"));
                        }
                    } catch (Exception ex) {

                        // Any failure during the checks or the removal is caught and shown; the
                        // parameter may then remain.
                        MessageBox.showExceptionDialog(
                                "Remove Version Parameter", "Failed to process action", ex.getMessage(), ex);
                    }
                }
            } else {

                MessageBox.showErrorDialog(
                        "Remove Version Parameter", null, "Please select a parameter to remove.");
            }
        }
    }

    /**
     * Edit version button on click event handler.
     *
     * @param actionEvent Event.
     */
    public void btnEditVersion_click(ActionEvent actionEvent) {

        // Does nothing unless a version was picked with a mouse press.
        if (selectedVersion != null) {

            Optional<Pair<String, String>> result = MessageBox.showInputBoxAndTextArea("Edit Version", "Ex: 1.0.0.0", "Version No :",
                    selectedVersion.getVersion(), "Description :", selectedVersion.getDescription(), false);

            if (result.isPresent()) {

                // Only the description from the dialog is applied. The version number returned in
                // the key is not stored.
                String versionDesc = result.get().getValue();
                selectedVersion.setDescription(versionDesc);
                versionList.remove(selectedVersion);
                versionList.add(selectedVersion);
                versionTableView.setItems(versionList);
                Collections.sort(versionList, new Comparator<Version>() {

                    @Override
                    public int compare(Version o1, Version o2) {

                        return o1.getVersion().compareToIgnoreCase(o2.getVersion());
                    }
                });

                // Rebuilds the table from the component's versions, which carry the new
                // description because selectedVersion is the same object. It also resets the
                // parameter table to empty.
                updateVersionTable();
            }
        }
    }

    /**
     * Initialize component parameters list.
     *
     */
    public void updateCompParamList() {

        // A copy of the component's parameters; the add and remove handlers must update both
        // lists.
        compParamList = FXCollections.observableArrayList(currentComponent.getCompParams());
        tableViewParams.getColumns().clear();
        TableColumn<CompParam, String> paramNameColumn = new TableColumn<>("Param Name");
        // Columns get the ids "1" and "2", and the whole column set is rebuilt on every call.
        paramNameColumn.setId("1");
        paramNameColumn.setPrefWidth(130);
        paramNameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        paramNameColumn.setCellValueFactory(new Callback<CellDataFeatures<CompParam, String>, ObservableValue<String>>() {

            @Override
            public ObservableValue<String> call(CellDataFeatures<CompParam, String> param) {

                return new SimpleStringProperty(param.getValue().getName());
            }
        });

        // Applies the same name rules as version parameters, in the "comp" scope. The trimmed name
        // is stored, and unlike version parameter names it is not cut to 255 characters.
        paramNameColumn.setOnEditCommit(new EventHandler<CellEditEvent<CompParam, String>>() {

            @Override
            public void handle(CellEditEvent<CompParam, String> event) {

                boolean foundDuplicate = false;

                if (event.getNewValue() == null || event.getNewValue().trim().isEmpty() || event.getNewValue().contains("{") || event.getNewValue().contains("}")) {

                    MessageBox.showErrorDialog(
                            "Edit Component Parameter", "Invalid Component Parameter Name", "Parameter name cannot be empty and cannot contain '{', '}'.");

                } else {

                    CompParam compParam = event.getRowValue();

                    // Duplicate check.
                    for (CompParam comp : compParamList) {

                        // Compares after trimming and ignoring case. The identity check skips the
                        // row being edited.
                        if (comp.getName().trim().equalsIgnoreCase(event.getNewValue().trim()) && comp != compParam) {

                            foundDuplicate = true;
                            break;
                        }
                    }

                    if (!foundDuplicate) {

                        // References in actions, flow actions and tools are rewritten from the old
                        // name to the trimmed new name before the parameter is renamed.
                        ObjectValidateService objectValidateService = new ObjectValidateService();
                        objectValidateService.updateActionPropertyParam(currentComponent.getProject(), event.getOldValue(), "comp", event.getNewValue()
                                .trim());

                        objectValidateService.updateFlowActionPropertyParam(currentComponent.getProject(), event.getOldValue(), "comp", event.getNewValue()
                                .trim());

                        objectValidateService.updateToolPropertyParam(currentComponent.getProject(), event.getOldValue(), "comp", event.getNewValue()
                                .trim());

                        compParam.setName(event.getNewValue().trim());
                    } else {

                        MessageBox.showErrorDialog(
                                "Edit Component Parameter", "Duplicate Component Parameter Name", "Parameter name cannot be duplicated.");
                    }
                }

                // Refresh table view.
                refreshTableView(event);
            }

        });

        // Evaluated when the column is built, from the flag filled by authorizeUser.
        paramNameColumn.setEditable(editComponentParameterNameEnabled);

        tableViewParams.getColumns().add(paramNameColumn);

        TableColumn<CompParam, String> paramCompColumn = new TableColumn<>("Param Value");
        paramCompColumn.setId("2");
        paramCompColumn.setPrefWidth(130);
        paramCompColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        paramCompColumn.setCellValueFactory(new Callback<CellDataFeatures<CompParam, String>, ObservableValue<String>>() {

            @Override
            public ObservableValue<String> call(CellDataFeatures<CompParam, String> param) {

                return new SimpleStringProperty(param.getValue().getValue());
            }
        });

        // Values are stored as typed, with no checks and no refresh.
        paramCompColumn.setOnEditCommit(new EventHandler<CellEditEvent<CompParam, String>>() {

            @Override
            public void handle(CellEditEvent<CompParam, String> event) {

                CompParam compParam = event.getRowValue();
                compParam.setValue(event.getNewValue());
            }

        });

        tableViewParams.getColumns().add(paramCompColumn);
        // Binds the table to compParamList, so rows added or removed there appear at once.
        tableViewParams.setItems(compParamList);
    }

    /**
     * Add parameter button on click action handler.
     *
     * @param actionEvent Event.
     */
    public void btnAddParam_Click(ActionEvent actionEvent) {

        Optional<String> result = MessageBox.showInputBox(
                "New Component Parameter", "Ex: username, password, checkoutDir", "Parameter Name:", "NewParam");

        // Duplicate check.
        boolean foundDuplicate = false;

        // Names must be non-blank and free of braces. The name is stored untrimmed, but duplicates
        // are compared after trimming and ignoring case.
        if (result.isPresent() && !result.get().trim().isEmpty() && !result.get().contains("{") && !result.get().contains("}")) {

            // Checks the displayed list, which holds the same parameters as the component.
            for (CompParam comp : compParamList) {

                if (comp.getName().trim().equalsIgnoreCase(result.get().trim())) {

                    foundDuplicate = true;
                    break;
                }
            }

            if (!foundDuplicate) {

                // A new parameter starts with an empty value and is added to both the displayed
                // list and the component.
                CompParam compParam = new CompParam(result.get(), "", currentComponent);
                compParamList.add(compParam);
                currentComponent.getCompParams().add(compParam);

            } else {

                MessageBox.showErrorDialog(
                        "New Component Parameter", "Duplicate Component Parameter Name", "Parameter name cannot be duplicated.");
            }
        } else {

            if (result.isPresent()) {

                MessageBox.showErrorDialog(
                        "New Component Parameter", "Invalid Component Parameter Name", "Parameter name cannot be empty and cannot contain '{', '}'.");
            }
        }
    }

    /**
     * Remove parameter button on click action handler.
     *
     * @param actionEvent Event.
     */
    public void btnRemoveParam_Click(ActionEvent actionEvent) {

        CompParam compParam = tableViewParams.getSelectionModel().getSelectedItem();

        if (compParam != null) {

            // A trimmed name longer than 32 characters is shortened for the dialog only. For
            // example, a 40-character name shows as its first 32 characters followed by "...".
            String compParamName = compParam.getName().trim();

            // Shorten long names for the dialog.
            if (compParamName.length() > 32) {

                compParamName = compParamName.substring(0, 32);
                compParamName = compParamName.concat("...");
            }

            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Component Parameter",
                    "Are you sure you want to remove " + compParamName + "?",
                    "This action cannot be undone.\nAre you sure you want to delete " + compParamName + "?"
                    + "\nNote : It may have used to configure workflows and tools.");

            if (result.get().getText().equals("Yes")) {

                try {

                    // The usage checks use the full stored name, not the shortened one shown in
                    // the dialog.
                    ObjectValidateService objValService = ObjectValidateService.getInstance();
                    String paramName = compParam.getName();

                    if (objValService.validateActionProperty(
                            currentComponent.getProject(), paramName, "comp").isEmpty()
                            && objValService.validateFlowActionProperty(
                                    currentComponent.getProject(), paramName, "comp").isEmpty()
                            && objValService.validateToolProperty(
                                    currentComponent.getProject(), paramName, "comp").isEmpty()) {

                        // Removal is allowed only when all three "comp" scope checks find no use
                        // of the name.
                        compParamList.remove(compParam);
                        currentComponent.getCompParams().remove(compParam);

                    } else {

                        // Shows where the parameter is used; the parameter is kept.
                        MessageBox.showVariableDeleteDialog(
                                "Cannot Remove Parameter",
                                "The component parameter " + paramName + " is being used in these locations",
                                objValService.validateFlowActionProperty(currentComponent.getProject(), paramName, "comp"),
                                objValService.validateToolProperty(currentComponent.getProject(), paramName, "comp"),
                                objValService.validateActionProperty(currentComponent.getProject(), paramName, "comp"));
                    }
                } catch (Exception ex) {

                    MessageBox.showExceptionDialog(
                            "Remove Component Parameter", "Failed to process action", ex.getMessage(), ex);
                }
            }
        } else {

            MessageBox.showErrorDialog(
                    "Remove Component Parameter", null, "Please select a parameter to remove.");
        }
    }

    /**
     * Closing component tab.
     *
     */
    @Override
    public void closing() {

        // Saves when the tab closes. On success, listeners receive the in-memory component as the
        // old value and the instance returned by the service as the new value.
        try {

            Component newComp = ComponentService.getInstance().update(currentComponent);
            propertyChangeSupport.firePropertyChange("componentController.componentSaved", currentComponent, newComp);

        } catch (TempoEngineException e) {
            // On failure the error is printed and shown, and no saved event is fired.
            e.printStackTrace();
            MessageBox.showExceptionDialog(
                    "Error Save Component", "Failed to save component", e.getMessage(), e);
        }
    }

    /**
     * Hiding and then showing the first column of the edited table makes it redraw its cells from
     * the model. After a rejected edit, the cell shows the stored value again instead of the typed
     * text.
     */
    private void refreshTableView(TableColumn.CellEditEvent<?, ?> event) {

        ((TableColumn) event.getTableView().getColumns().get(0)).setVisible(false);
        ((TableColumn) event.getTableView().getColumns().get(0)).setVisible(true);
    }

}
