/*
 * Drives the environment editing view: it shows one environment's name and color, its machine
 * groups as accordion panes, and every machine of the environment's project, and writes edits back
 * to those model objects. setToolBox must be called before setEnvironment, which applies the
 * user's privileges, fills the view and loads the platform list. initialize, run by FXMLLoader
 * when the view is loaded, wires the listeners that keep the machine detail fields, the default
 * home directory and the name feedback in step. Machines join or leave groups by drag and drop,
 * and a shared property holds the dragged cell for every list's drop handler to read. Machine
 * inserts, updates and deletes and forced group deletes call engine services at once, while
 * closing saves the whole environment and reports the result to property change listeners.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.MachineParamValue;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.service.EnvironmentService;
import com.dormelor.tempo.engine.service.MachineGroupService;
import com.dormelor.tempo.engine.service.MachineService;
import com.dormelor.tempo.engine.service.ObjectValidateService;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox.ValidatedTextField;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

/**
 * FXML Controller class
 */
public class EnvironmentController implements Initializable, IController {

    /**
     * FXMLLoader fills these public fields from the view's fx:id attributes before initialize
     * runs, so none of them can be used in a constructor.
     */
    public ValidatedTextField txtEnvironmentName;
    public Label labelConfigure;
    public Button btnAddMachineGroup;
    public Button btnRemoveMachineGroup;
    public Button btnRenameMachineGroup;
    public ColorPicker btnEditEnvironment;
    public Accordion accordionEnvironmentMachines;
    public Button btnAddMachine;
    public Button btnRemoveMachine;
    public TextField txtMachineSearch;
    public ListView<Machine> lstAllMachines;
    /**
     * Backing list for lstAllMachines, copied from the project's machines in
     * updateAllMachinesList. The search filter shows a separate filtered list, while adding,
     * saving and removing machines always work on this one.
     */
    public ObservableList<Machine> allMachinesList;
    /**
     * initialize replaces this with a new ToggleGroup and puts both radio buttons in it, so
     * credential mode and key mode exclude each other.
     */
    public ToggleGroup group;
    public GridPane credentialGridPane;
    public RadioButton credentialRadioButton;
    public RadioButton keyRadioButton;
    public ValidatedTextField txtMachineName;
    public ValidatedTextField txtMachineIP;
    public ValidatedTextField txtMachineUsername;
    public PasswordField txtMachinePassword;
    public ValidatedTextField txtMachineHomeDir;
    public Label lblMachineUpdateStatus;
    
    public Button btnSaveMachine;
    public Pane paneEnvColor;
    /**
     * Created in initialize. Listeners receive environmentController.environmentName after a
     * rename or a color change, and environmentController.environmentSaved from closing.
     */
    protected PropertyChangeSupport propertyChangeSupport;

    /**
     * The environment being edited, set by setEnvironment. Most handlers read it without a null
     * check, so setEnvironment must have run before any of them fires.
     */
    private Environment environment = null;
    private ToolBox toolBox = null;

    /**
     * Platform names from the tool box, refilled on each setEnvironment and also passed to the new
     * machine dialog.
     */
    public ObservableList<String> platformsList;
    public ComboBox<String> cmbPlatformList;
    private final String platformsDefaultDropDown = "Platforms...";

    /**
     * The list cell a drag started from, shared by the all-machines list and every group list.
     * Drop handlers take the machine from this cell, not from the dragboard string, and set it
     * back to null after a drop they complete.
     */
    private final ObjectProperty<ListCell<Machine>> dragSource = new SimpleObjectProperty<>();

    /**
     * Privilege flags checked when a drag is detected: the first lets drags start from the
     * all-machines list, the second from a group's list. Both stay false until authorizeUser runs.
     */
    boolean addMachineToMachineGroupAllowed = false;
    boolean removeMachineFromMachineGroupAllowed = false;

    /**
     * The order matters: privileges are applied first, then the fields and lists are filled, then
     * the platform list is loaded from the tool box. The tool box must already be set through
     * setToolBox, or getPlatformList throws a NullPointerException.
     */
    public void setEnvironment(Environment environment) {
        this.environment = environment;
        authorizeUser();
        updateEnvironmentInformation();
        updatePlatformsList();
    }

    public void setToolBox(ToolBox toolBox) {
        this.toolBox = toolBox;
    }

    /**
     * Clears the combo box items and installs a fresh observable list, so the combo mirrors the
     * tool box as of the last setEnvironment.
     */
    private void updatePlatformsList() {
        platformsList = this.getPlatformList();
        cmbPlatformList.getItems().clear();
        cmbPlatformList.setItems(platformsList);
    }

    /**
     * Wraps the tool box's platforms in a new observable list on every call.
     */
    public ObservableList<String> getPlatformList() {
        return FXCollections.observableArrayList(toolBox.getPlatforms());
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Listeners can be added only after initialize has created propertyChangeSupport.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Created before any handler that fires property change events is wired below.
        propertyChangeSupport = new PropertyChangeSupport(this);

        group = new ToggleGroup();

        //Creating the tooltip for the Environment name
        Tooltip tooltipEnvironmentName = new Tooltip("Enter environment name here.\nHit ENTER to save.");
        tooltipEnvironmentName.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/information.png"));
        tooltipEnvironmentName.setAutoHide(true);

        //Making the text box a fixed length using a custom UI element ValidatedTextField
        txtEnvironmentName.setTooltip(tooltipEnvironmentName);
        // Caps the environment name at 50 characters.
        txtEnvironmentName.setCharacterLimit(50);

        credentialRadioButton.setToggleGroup(group);
        keyRadioButton.setToggleGroup(group);
        // Credential mode is the starting choice; the toggle listener at the end of initialize
        // enables the username and password fields only while it is selected.
        credentialRadioButton.setSelected(true);

        //Change the text color to black or red by matching values       
        txtEnvironmentName.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Compares the typed text, untrimmed, with the saved name: equal text is shown
                // black, anything else red with a tooltip asking for ENTER. Because nothing is
                // trimmed, a trailing space alone marks the field as changed. The listener also
                // fires on setText calls made by code, such as when setEnvironment fills the
                // field, which then shows black.
                if (newValue.equals(environment.getName())) {
                    txtEnvironmentName.setStyle("-fx-text-inner-color: black;");
                    txtEnvironmentName.getTooltip().setText("Enter environment name here.\nHit ENTER to save.");
                } else {
                    //If the value is not the same as the primary data value - make the color red.
                    txtEnvironmentName.setStyle("-fx-text-inner-color: red;");
                    txtEnvironmentName.getTooltip().setText("Hit ENTER to save");
                    // Converts the field's top-left corner to screen coordinates by adding the
                    // scene's offset inside its window and the window's screen position, then
                    // shows the tooltip at the field's horizontal middle and 10 pixels above its
                    // bottom edge. Example: field at scene (100, 40), scene offset (0, 22), window
                    // at (300, 200), width 200 and height 30 gives (500, 282).
                    Point2D p = txtEnvironmentName.localToScene(0.0, 0.0);
                    txtEnvironmentName.getTooltip()
                            .show(txtEnvironmentName, p.getX() + txtEnvironmentName.getScene().getX()
                                    + txtEnvironmentName.getScene().getWindow().getX() + txtEnvironmentName.getWidth() / 2,
                                    p.getY() + txtEnvironmentName.getScene().getY()
                                    + txtEnvironmentName.getScene().getWindow().getY() + txtEnvironmentName.getHeight() - 10);
                }
            }
        });

        //On ENTER, save the environment name unless it is empty or duplicated
        txtEnvironmentName.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Only ENTER saves; other keys just edit the text, which stays red until ENTER or
                // a reset.
                if (event.getCode() == KeyCode.ENTER) {
                    // A blank name is refused and the field is reset to the saved name, which the
                    // text listener turns black again.
                    if (txtEnvironmentName.getText().trim().isEmpty()) {
                        txtEnvironmentName.setText(environment.getName());
                        MessageBox.showErrorDialog("Error Edit Environment", "Invalid Environment Name", "Environment name cannot be empty.");
                    } else {
                        // A name that is unchanged after trimming needs neither a save nor an
                        // event.
                        if (environment.getName().equals(txtEnvironmentName.getText().trim())) {
                            return;
                        }

                        boolean foundDuplicate = false;
                        // The project's list includes this environment, which is skipped, so a new
                        // name that differs from the current one only in letter case is allowed.
                        for (Environment environment1 : environment.getProject().getEnvironments()) {
                            if (environment1 != environment && environment1.getName().equalsIgnoreCase(txtEnvironmentName.getText().trim())) {
                                foundDuplicate = true;
                                break;
                            }
                        }
                        if (!foundDuplicate) {
                            // The model stores the trimmed name.
                            environment.setName(txtEnvironmentName.getText().trim());
                            // Color codes are stored in the Color.toString form written by the
                            // color picker handler, 0x and eight hex digits for red, green, blue
                            // and alpha, so characters 2 to 7 give a CSS color without alpha;
                            // 0x336699ff gives #336699.
                            String val = environment.getColorCode().substring(2, 8);
                            paneEnvColor.setStyle("-fx-background-color: #" + val + ";");
                            txtEnvironmentName.getTooltip().hide();
                            // With a null old value PropertyChangeSupport always delivers the
                            // event, carrying the renamed environment as the new value.
                            propertyChangeSupport.firePropertyChange("environmentController.environmentName", null, environment);
                        } else {
                            // A name used by another environment, in any letter case, is refused
                            // and the field goes back to the saved name.
                            txtEnvironmentName.setText(environment.getName());
                            MessageBox.showErrorDialog("Error Edit Environment", "Duplicate Environment Name", "Environment name cannot be duplicated.");
                        }
                    }
                }
            }
        });

        //Enable the remove and rename machine group buttons only while a machine group is expanded
        accordionEnvironmentMachines.expandedPaneProperty().addListener(new ChangeListener<TitledPane>() {

            @Override
            public void changed(ObservableValue<? extends TitledPane> observable, TitledPane oldValue, TitledPane newValue) {
                // Add stays enabled in both cases; remove and rename act on the expanded pane, so
                // they are enabled only while one is expanded.
                if (newValue == null) {
                    btnAddMachineGroup.setDisable(false);
                    btnRemoveMachineGroup.setDisable(true);
                    btnRenameMachineGroup.setDisable(true);
                } else {
                    btnAddMachineGroup.setDisable(false);
                    btnRemoveMachineGroup.setDisable(false);
                    btnRenameMachineGroup.setDisable(false);
                }
            }
        });

        // Each change to the search text filters the all-machines list again.
        txtMachineSearch.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                allMachinesSearchFilter(oldValue, newValue);
            }
        });

        //To display the selected Machine details
        lstAllMachines.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                Machine machine = lstAllMachines.getSelectionModel().getSelectedItem();
                if (machine != null) {
                    enableMachineInformation();
                    // The username and password are set before the platform, and the home
                    // directory last. Setting the username can rewrite the home directory through
                    // the username listener, and setting the platform fires the selection
                    // listener, which replaces it with a default; the final setText puts back the
                    // machine's stored directory.
                    txtMachineName.setText(machine.getName());
                    txtMachineIP.setText(machine.getIp());
                    txtMachineUsername.setText(machine.getUserName());
                    txtMachinePassword.setText(machine.getPassword());
                    cmbPlatformList.setValue(machine.getPlatform());
                    txtMachineHomeDir.setText(machine.getHomeDir());
                    
                    // A machine with an empty username or password is shown in key mode; changing
                    // the radio button fires the toggle listener, which disables or enables the
                    // credential fields.
                    if(machine.getUserName().isEmpty() || machine.getPassword().isEmpty()){
                        keyRadioButton.setSelected(true);
                    }else{
                        credentialRadioButton.setSelected(true);
                    }
                }
            }
        });

        //To change the Tempo default location according to the Machine home directory when the textfield for username is changed
        txtMachineUsername.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // Keeps the username part of a home directory in step with the username field, for
            // Linux paths under /home/ and Mac paths under /users/, both matched in any letter
            // case. Other paths, an empty home directory and an unselected platform are left
            // alone.
            if (cmbPlatformList.getSelectionModel().getSelectedItem() != null) {
                if (!txtMachineHomeDir.getText().trim().isEmpty()) {
                    // limit is the number of pieces the path is split into: four when the old
                    // username should already be in the path (empty, root folder, username, rest),
                    // three when the old username was empty (empty, root folder, rest).
                    int limit = 4;
                    if (!newValue.isEmpty()) {
                        // The new username gets a leading slash so it can be placed between the
                        // root folder and the rest; an empty username adds nothing.
                        newValue = "/" + newValue.trim();
                    }
                    if (oldValue.isEmpty()) {
                        limit = 3;
                    }

                    String[] splitTxt = null;
                    String tempoDir = txtMachineHomeDir.getText().trim();

                    if (cmbPlatformList.getSelectionModel().getSelectedItem().equalsIgnoreCase("Linux")) {
                        if (tempoDir.length() > 6 && tempoDir.substring(0, 6).equalsIgnoreCase("/home/")) {
                            // Example: /home/bob/Tempo/SSHServer split with limit 4 gives "",
                            // home, bob and Tempo/SSHServer.
                            splitTxt = tempoDir.split("/", (limit));
                        }
                    } else if (cmbPlatformList.getSelectionModel().getSelectedItem().equalsIgnoreCase("Mac")) {
                        if (tempoDir.length() > 7 && tempoDir.substring(0, 7).equalsIgnoreCase("/users/")) {
                            splitTxt = tempoDir.split("/", (limit));
                        }
                    }
                    if (splitTxt != null) {
                        // The path is rewritten only when the username slot matches the old
                        // username, ignoring case, or the old username was empty. Continuing the
                        // example, changing bob to bo gives /home/bo/Tempo/SSHServer. With an
                        // empty old username, /home/Tempo/SSHServer splits with limit 3 into "",
                        // home and Tempo/SSHServer, and typing a gives /home/a/Tempo/SSHServer.
                        // When the split yields fewer pieces than limit, no trailing part is
                        // appended.
                        if (oldValue.isEmpty() || oldValue.trim().equalsIgnoreCase(splitTxt[limit - 2])) {  
                            txtMachineHomeDir.setText("/" + splitTxt[1] + newValue + (splitTxt.length == limit ? "/" + splitTxt[limit - 1] : ""));
                        }
                    }
                }
            }
        });

        txtMachinePassword.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                String content = newValue;
                // Once the trimmed password reaches 255 characters, the field is set to its
                // trimmed first 255 characters; a 300 character paste keeps the first 255. setText
                // fires this listener again, but that pass yields the same text, so no further
                // change follows.
                if (newValue.trim().length() >= 255) {
                    content = content.trim().substring(0, 255);
                    txtMachinePassword.setText(content);
                }
            }
        });
        
        // When the platform popup closes with an empty home directory, the default directory is
        // written again. This also covers picking the same platform again, when the selection
        // listener below does not fire.
        cmbPlatformList.showingProperty().addListener( (ChangeListener<Boolean>) (obs, wasShowing, isShowing) -> {
           if (! isShowing && txtMachineHomeDir.getText().trim().isEmpty()){
               setDefaultTempoDirectory(cmbPlatformList.getSelectionModel().getSelectedItem());
            }
        });
        
        // Every platform change replaces the home directory with that platform's default,
        // including changes made by cmbPlatformList.setValue when a machine is clicked;
        // setDefaultTempoDirectory ignores a null selection.
        cmbPlatformList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                setDefaultTempoDirectory(newValue);
            }
        });
        
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> ov, Toggle old_toggle,
                    Toggle new_toggle) {
                // Reads the group's current toggle rather than new_toggle; the credential fields
                // are enabled only in credential mode.
                if (group.getSelectedToggle() == credentialRadioButton) {
                    txtMachineUsername.setDisable(false);
                    txtMachinePassword.setDisable(false);
                } else {
                    txtMachineUsername.setDisable(true);
                    txtMachinePassword.setDisable(true);
                }
            }
        });
    }

    /**
     * This method used to authorize environment privilege
     */
    private void authorizeUser() {
        // The visibility or editability of each control comes from UserPrivilegeMap.getMapValue
        // for a privilege name and the environment's permission. Edit Machine Details governs the
        // save button, the name, IP, username and password fields and the platform combo; the home
        // directory field is not part of it.
        btnAddMachine
                .setVisible(UserPrivilegeMap.getMapValue("Add Machines", environment.getPermission()));
        btnRemoveMachine.setVisible(
                UserPrivilegeMap.getMapValue("Remove Machines", environment.getPermission()));
        txtMachineSearch
                .setVisible(UserPrivilegeMap.getMapValue("Search Machines", environment.getPermission()));
        btnSaveMachine.setVisible(
                UserPrivilegeMap.getMapValue("Edit Machine Details", environment.getPermission())
        );

        txtMachineIP.setEditable(
                UserPrivilegeMap.getMapValue("Edit Machine Details", environment.getPermission())
        );
        txtMachineName.setEditable(
                UserPrivilegeMap.getMapValue("Edit Machine Details", environment.getPermission())
        );
        txtMachineUsername.setEditable(
                UserPrivilegeMap.getMapValue("Edit Machine Details", environment.getPermission())
        );
        txtMachinePassword.setEditable(
                UserPrivilegeMap.getMapValue("Edit Machine Details", environment.getPermission())
        );
        cmbPlatformList.setDisable(
                !UserPrivilegeMap.getMapValue("Edit Machine Details", environment.getPermission())
        );

        txtEnvironmentName.setEditable(
                UserPrivilegeMap.getMapValue("Rename Environment Name", environment.getPermission())
        );
        btnAddMachineGroup.setVisible(
                UserPrivilegeMap.getMapValue("Add New Machine Group", environment.getPermission())
        );
        btnRemoveMachineGroup.setVisible(
                UserPrivilegeMap.getMapValue("Remove Machine Group", environment.getPermission())
        );
        btnRenameMachineGroup.setVisible(
                UserPrivilegeMap.getMapValue("Rename Machine Group", environment.getPermission())
        );

        // The two drag flags are stored rather than applied to a control, and are read when a drag
        // is detected.
        addMachineToMachineGroupAllowed = UserPrivilegeMap.getMapValue("Add Machines To Machine Group",
                environment.getPermission());
        removeMachineFromMachineGroupAllowed = UserPrivilegeMap.getMapValue("Remove Machines From Machine Groups",
                environment.getPermission());
    }

    /**
     * Fills the name field, the color pane and the picker, rebuilds the group panes and the
     * all-machines list, and leaves the detail controls disabled until a machine is clicked.
     */
    private void updateEnvironmentInformation() {
        txtEnvironmentName.setText(environment.getName());
        String val = environment.getColorCode().substring(2, 8);
        paneEnvColor.setStyle("-fx-background-color: #" + val + ";");
        Tooltip tooltip = new Tooltip("select the color to change the environment color");
        btnEditEnvironment.setTooltip(tooltip);
        // Color.valueOf parses the stored code, so the picker starts at the environment's color.
        btnEditEnvironment.setValue(Color.valueOf(environment.getColorCode()));

        updateEnvironmentMachinesList();

        updateAllMachinesList();

        disableMachineInformation();
    }

    /**
     * Rebuilds one pane per machine group in the environment's order, with none expanded; an
     * environment without groups disables the accordion.
     */
    private void updateEnvironmentMachinesList() {
        accordionEnvironmentMachines.getPanes().clear();
        environment.getMachineGroups().stream().forEach((machineGroup) -> {
            MachineGroupTitlePane machineGroupTitlePane
                    = new MachineGroupTitlePane(machineGroup);
            accordionEnvironmentMachines.getPanes().add(machineGroupTitlePane);
        });

        if (accordionEnvironmentMachines.getPanes().size() == 0) {
            accordionEnvironmentMachines.setDisable(true);
        } else {
            accordionEnvironmentMachines.setDisable(false);
        }
    }

    /**
     * Works like updateEnvironmentMachinesList but keeps the open group open: the expanded pane is
     * read before the panes are cleared, and the new pane built for the same group object,
     * compared by identity, is expanded again.
     */
    private void refreshEnvironmentMachineGroupList() {
        MachineGroupTitlePane oldmachineGroupTitlePane = (MachineGroupTitlePane) accordionEnvironmentMachines.getExpandedPane();
        accordionEnvironmentMachines.getPanes().clear();
        environment.getMachineGroups().stream().forEach((machineGroup) -> {
            MachineGroupTitlePane machineGroupTitlePane
                    = new MachineGroupTitlePane(machineGroup);
            accordionEnvironmentMachines.getPanes().add(machineGroupTitlePane);
            if (oldmachineGroupTitlePane != null && oldmachineGroupTitlePane.machineGroup != null
                    && oldmachineGroupTitlePane.machineGroup == machineGroup) {
                accordionEnvironmentMachines.setExpandedPane(machineGroupTitlePane);
            }
        });

        if (accordionEnvironmentMachines.getPanes().size() == 0) {
            accordionEnvironmentMachines.setDisable(true);
        } else {
            accordionEnvironmentMachines.setDisable(false);
        }
    }

    /**
     * Saves the detail fields into the machine selected in the all-machines list; a machine
     * clicked in a group list is selected there as well. With no selection the click does nothing.
     */
    public void btnSaveMachine_Click(ActionEvent actionEvent) {
        Machine machine = lstAllMachines.getSelectionModel().getSelectedItem();
        if (machine != null) {
            // Name, IP, platform and home directory are mandatory here; the credentials are
            // checked further down according to the radio button.
            if (!txtMachineName.getText().trim().isEmpty()
                    && !txtMachineIP.getText().trim().isEmpty()
                    && cmbPlatformList.getSelectionModel().getSelectedItem() != null
                    && (!txtMachineHomeDir.getText().trim().isEmpty())) {
                boolean foundDuplicate = false;
                // The duplicate search runs only when the name changes in more than letter case,
                // and covers every machine of the project. Renaming web1 to WEB1 skips it, while
                // renaming web1 to db1 is refused when db1 exists.
                if (!machine.getName().equalsIgnoreCase(txtMachineName.getText().trim())) {
                    for (Machine machine1 : environment.getProject().getMachines()) {
                        if (machine1.getName().equalsIgnoreCase(txtMachineName.getText().trim())) {
                            foundDuplicate = true;
                            break;
                        }
                    }
                }
                if (!foundDuplicate) {
                    // Credential mode needs a non-blank username and password; key mode stores
                    // empty credentials and clears those fields; credential mode with a blank
                    // value falls through to the mandatory fields error.
                    if (credentialRadioButton.isSelected() && 
                            (!txtMachineUsername.getText().trim().isEmpty() && !txtMachinePassword.getText().trim().isEmpty() )) {      
                        // Only the name is stored trimmed; IP, username, password and home
                        // directory are stored as typed. The model changes before the service
                        // call, so after a failed update the machine in memory keeps the new
                        // values.
                        machine.setName(txtMachineName.getText().trim());
                        machine.setIp(txtMachineIP.getText());
                        machine.setPlatform(cmbPlatformList.getSelectionModel().getSelectedItem());
                        machine.setUserName(txtMachineUsername.getText());
                        machine.setPassword(txtMachinePassword.getText());
                        machine.setHomeDir(txtMachineHomeDir.getText());
                        // The fade is built before the service call so the success and failure
                        // branches both play it.
                        FadeTransition updatedMsgFade = initilizeUpadateMachineFade();

                        try {
                            MachineService.getInstance().update(machine);
                            // Setting the items to null and back makes the list rebuild its cells
                            // so the new name shows, and it also drops any active search filter.
                            // The selection is cleared and set again on the machine, and the group
                            // panes are rebuilt so their cells show the new values too.
                            lstAllMachines.setItems(null);
                            lstAllMachines.setItems(allMachinesList);
                            lstAllMachines.getSelectionModel().clearSelection();
                            lstAllMachines.getSelectionModel().select(machine);
                            lblMachineUpdateStatus.setText("Successfully Updated");
                            lblMachineUpdateStatus.setTextFill(Color.GREEN);
                            updatedMsgFade.playFromStart();
                            refreshEnvironmentMachineGroupList();
                        } catch (TempoEngineException e) {
                            // On failure the trace is printed, an exception dialog is shown, and
                            // the label reads Update Failed in red before fading.
                            e.printStackTrace();
                            MessageBox.showExceptionDialog("Error Machine Update", "Failed Process Action",
                                    e.getMessage(), e);
                            lblMachineUpdateStatus.setText("Update Failed");
                            lblMachineUpdateStatus.setTextFill(Color.RED);
                            updatedMsgFade.playFromStart();
                        }
                    } else if (keyRadioButton.isSelected()) {
                        machine.setName(txtMachineName.getText().trim());
                        machine.setIp(txtMachineIP.getText());
                        machine.setPlatform(cmbPlatformList.getSelectionModel().getSelectedItem());
                        // Key mode keeps no credentials, so both the model and the fields are
                        // emptied before the update.
                        machine.setUserName("");
                        machine.setPassword("");
                        machine.setHomeDir(txtMachineHomeDir.getText());
                        txtMachineUsername.setText("");
                        txtMachinePassword.setText("");
                        FadeTransition updatedMsgFade = initilizeUpadateMachineFade();

                        try {
                            MachineService.getInstance().update(machine);
                            lstAllMachines.setItems(null);
                            lstAllMachines.setItems(allMachinesList);
                            lstAllMachines.getSelectionModel().clearSelection();
                            lstAllMachines.getSelectionModel().select(machine);
                            lblMachineUpdateStatus.setText("Successfully Updated");
                            lblMachineUpdateStatus.setTextFill(Color.GREEN);
                            updatedMsgFade.playFromStart();
                            refreshEnvironmentMachineGroupList();
                        } catch (TempoEngineException e) {
                            e.printStackTrace();
                            MessageBox.showExceptionDialog("Error Machine Update", "Failed Process Action",
                                    e.getMessage(), e);
                            lblMachineUpdateStatus.setText("Update Failed");
                            lblMachineUpdateStatus.setTextFill(Color.RED);
                            updatedMsgFade.playFromStart();
                        }

                    } else {
                        MessageBox.showErrorDialog("Error Edit Machine", "Invalid machine details",
                                "Please fill all the mandatory fields. Machine details were not saved.");
                    }
                } else {
                    // On a duplicate name the field goes back to the stored name and nothing is
                    // saved.
                    txtMachineName.setText(machine.getName());
                    MessageBox.showErrorDialog("Error Edit Machine", "Duplicate Machine Name",
                            "Machine name cannot be duplicated. Machine details were not saved.");
                }
            } else {
                MessageBox.showErrorDialog("Error Edit Machine", "Invalid Machine details",
                        "Please fill all the mandatory fields. Machine details were not saved.");
            }
        }
    }

    /**
     * Runs on the color picker's first action; the handler installed below takes over every later
     * one.
     */
    public void btnEditEnvironment_Click(ActionEvent actionEvent) {

        // Draws random values below 256 cubed until the hex string has exactly six digits, that is
        // until the value is at least 0x100000; a draw of 0x0abcde gives abcde and is drawn again.
        Integer num = (int) (Math.random() * (256 * 256 * 256));
        String str = Integer.toHexString(num);
        boolean isExceed = true;
        while (isExceed) {
            if (str.length() == 6) {
                break;
            }
            num = (int) (Math.random() * (256 * 256 * 256));
            str = Integer.toHexString(num);
        }

        btnEditEnvironment.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // The picker's value in Color.toString form is compared, ignoring case, with each
                // environment's stored code. The current environment is included, so choosing its
                // present color again is reported as a duplicate.
                String colorcode = btnEditEnvironment.getValue().toString().trim();

                boolean foundDuplicateColor = false;
                for (Environment environment1 : environment.getProject().getEnvironments()) {
                    if (environment1.getColorCode().toString().equalsIgnoreCase(colorcode)) {
                        foundDuplicateColor = true;
                    }
                    if (foundDuplicateColor) {
                        break;
                    }
                }
                if (!foundDuplicateColor) {
                    // Stores the Color.toString form, which the pane style code cuts down to six
                    // hex digits.
                    environment.setColorCode(btnEditEnvironment.getValue().toString());
                    String val = environment.getColorCode().substring(2, 8);
                    paneEnvColor.setStyle("-fx-background-color: #" + val + ";");
                    txtEnvironmentName.getTooltip().hide();
                    // Fires the same environmentName event as a rename, so listeners learn of
                    // color changes through it.
                    propertyChangeSupport.firePropertyChange("environmentController.environmentName", null, environment);
                } else if (foundDuplicateColor) {
                    MessageBox.showErrorDialog("Error Add Environment", "Invalid Environment colorcode", "Environment colorcode is either empty or being duplicated.");
                } else {
                    MessageBox.showErrorDialog("Error Add Environment", "Invalid Environment Name and colorcode", "Environment name and colorcode is either empty or being duplicated.");
                }
            }
        });
        // The handler installed above replaces this method as the picker's action handler, and
        // also takes this first selection, so every choice gets the same duplicate check.
        btnEditEnvironment.getOnAction().handle(actionEvent);
    }

    /**
     * Copies the project's machines into allMachinesList and installs a cell factory whose cells
     * show an icon and the machine name and serve as drag sources and drop targets.
     */
    private void updateAllMachinesList() {
        List<Machine> machines = null;
        machines = new ArrayList(environment.getProject().getMachines());

        allMachinesList = FXCollections.observableArrayList(machines);
        lstAllMachines.setItems(allMachinesList);
        lstAllMachines.setCellFactory(lv -> {
            ListCell<Machine> cell = new ListCell<Machine>() {
                private HBox hBox;
                private ImageView image;
                private Label label;
                private Machine object;

                // Each cell builds its icon, label and box once and reuses them, so later calls
                // only update the label text. A null item clears the text and graphic so a reused
                // cell shows nothing.
                @Override
                public void updateItem(Machine item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item == null) {
                        setText(null);
                        setGraphic(null);
                        return;
                    }
                    if (image == null) {
                        image = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png");
                    }
                    if (label == null) {
                        label = new Label(item.getName());
                    }
                    label.setText(item.getName());
                    if (hBox == null) {
                        hBox = new HBox();
                        hBox.setAlignment(Pos.CENTER_LEFT);
                        hBox.getChildren().addAll(image, label);
                        hBox.setSpacing(10);
                    }
                    setText(null);
                    setGraphic(hBox);
                }
            };

            // A drag starts only with the add-to-group privilege and from a filled cell. The
            // dragboard carries the machine's name, which drop targets only test for presence; the
            // machine itself is taken from dragSource.
            cell.setOnDragDetected(event -> {
                if (addMachineToMachineGroupAllowed) {
                    if (!cell.isEmpty()) {
                        Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);
                        ClipboardContent cc = new ClipboardContent();
                        cc.putString(cell.getItem().getName());
                        db.setContent(cc);
                        dragSource.set(cell);
                    }
                }
            });

            // Any drag that carries a string is accepted as a move over these cells.
            cell.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasString()) {
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            });

            cell.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                // A drop with no recorded source cell, such as text dragged in from elsewhere, is
                // refused.
                if (db.hasString() && dragSource.get() != null) {

                    ListCell<Machine> dragSourceCell = dragSource.get();

                    Machine machine = dragSourceCell.getItem();

                    // A drop on this list of a machine dragged from a group list removes it from the
                    // expanded group. A temporary
                    // group holding only this machine is passed to validateMachineRemoval, and its
                    // result decides whether the removal happens. When it passes, an expanded pane
                    // is required, since the group is read from it.
                    MachineGroup newMachineGroup = new MachineGroup(null, null);
                    newMachineGroup.getMachines().add(machine);
                    MachineGroupTitlePane machineGroupTitlePane = ((MachineGroupTitlePane) accordionEnvironmentMachines.getExpandedPane());

                    // The source list is checked first, so a machine dragged within the
                    // all-machines list never reaches the validation service and nothing changes,
                    // though the drop is still marked complete.
                    if (dragSourceCell.getListView() != lstAllMachines
                            && ObjectValidateService.getInstance().validateMachineRemoval(newMachineGroup, environment)) {
                        machineGroupTitlePane.machineGroup.getMachines().remove(machine);
                        machineGroupTitlePane.machinesObservableList.remove(machine);
                        // Both sides of the link are cleared: the group's machine list and the
                        // pane's copy, then the machine's own group list.
                        if (machine.getMachineGroups().contains(machineGroupTitlePane.machineGroup)) {
                            machine.getMachineGroups().remove(machineGroupTitlePane.machineGroup);
                        }
                    }

                    event.setDropCompleted(true);
                    dragSource.set(null);
                } else {
                    event.setDropCompleted(false);
                }
            });
            return cell;
        });
    }

    /**
     * Cancelling the input box does nothing; a blank name shows an error.
     */
    public void btnAddMachineGroup_Click(ActionEvent actionEvent) {
        Optional<String> result = MessageBox.showInputBox("Add New Machine Group", "Ex: Developer Machines, Servers", "New Machine Group Name:",
                "New Machine Group");
        if (result.isPresent() && !result.get().trim().isEmpty()) {
            boolean foundDuplicate = false;
            // Names are compared ignoring case and only against this environment's groups.
            for (MachineGroup machineGroup : environment.getMachineGroups()) {
                if (machineGroup.getName().equalsIgnoreCase(result.get().trim())) {
                    foundDuplicate = true;
                    break;
                }
            }
            if (!foundDuplicate) {
                MachineGroup machineGroup = new MachineGroup(result.get().trim(), environment);
                MachineGroupTitlePane machineGroupTitlePane
                        = new MachineGroupTitlePane(machineGroup);
                // The accordion is enabled again because it is disabled while the environment has
                // no groups. The group joins the environment's list in memory; no service is
                // called here.
                accordionEnvironmentMachines.getPanes().add(machineGroupTitlePane);
                accordionEnvironmentMachines.setDisable(false);
                environment.getMachineGroups().add(machineGroup);
            } else {
                MessageBox.showErrorDialog("Error New Machine Group", "Duplicate Machine Group Name", "Machine group name cannot be duplicated.");
            }
        } else if (result.isPresent()) {
            MessageBox.showErrorDialog("Error New Machine Group", "Invalid machine group name", "Machine group name cannot be empty.");
        }
    }

    /**
     * Acts on the expanded pane's group. When validateMachineRemoval accepts it, a Yes answer
     * detaches the group in memory; otherwise a dialog shows what uses the group, and Force Remove
     * deletes it through MachineGroupService.
     */
    public void btnRemoveMachineGroup_Click(ActionEvent actionEvent) {
        if (accordionEnvironmentMachines.getExpandedPane() != null) {
            MachineGroup machineGroup
                    = ((MachineGroupTitlePane) accordionEnvironmentMachines.getExpandedPane()).machineGroup;
            if (ObjectValidateService.getInstance().validateMachineRemoval(machineGroup, environment)) {
                Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Machine Group", "Are you sure?",
                        "This action cannot be undone.\nAre you sure you want to delete " + machineGroup.getName() + "?");
                if (result.get().getText().equals("Yes")) {
                    try {
                        // Detaches the group from the environment, removes its pane and removes
                        // the group from each member machine's group list; the accordion is
                        // disabled when no panes remain.
                        environment.getMachineGroups().remove(machineGroup);
                        accordionEnvironmentMachines.getPanes().remove(accordionEnvironmentMachines.getExpandedPane());
                        for (Machine machine : machineGroup.getMachines()) {
                            machine.getMachineGroups().remove(machineGroup);
                        }
                        if (accordionEnvironmentMachines.getPanes().size() == 0) {
                            accordionEnvironmentMachines.setDisable(true);
                        } else {
                            accordionEnvironmentMachines.setDisable(false);
                        }
                    } catch (Exception ex) {
                        MessageBox.showExceptionDialog("Error Remove Machine Group",
                                "Failed to process action", ex.getMessage(), ex);
                    }
                }
            } else {
                // Collects, for the dialog, the components and tools whose machine group lists
                // contain this group.
                Set<Component> componentSet = new HashSet<>();
                Set<Tool> toolSet = new HashSet<>();
                environment.getProject().getComponents().stream().forEach((component) -> {
                    if (component.getMachineGroups().contains(machineGroup)) {
                        componentSet.add(component);
                    }
                });
                environment.getProject().getTools().stream().forEach((tool) -> {
                    if (tool.getMachineGroups().contains(machineGroup)) {
                        toolSet.add(tool);
                    }
                });
                Optional<ButtonType> result = MessageBox.showMachineGroupDeleteDialog("Error Remove Machine Group",
                        "Cannot remove machine group: " + machineGroup.getName() + " is used in the following sections", toolSet,
                        componentSet);
                if (result.get().getText().equalsIgnoreCase("Force Remove")) {
                    try {
                        String dbResult = MachineGroupService.getInstance()
                                .delete(machineGroup.getMachineGroupId());
                        // The service reports success as the string true, compared ignoring case;
                        // any other answer leaves the model unchanged and shows an error.
                        if (dbResult.equalsIgnoreCase("true")) {
                            environment.getMachineGroups().remove(machineGroup);
                            // Each member machine loses its link to this group.
                            for (Machine machine : machineGroup.getMachines()) {
                                machine.getMachineGroups().remove(machineGroup);
                            }
                            // References from components and tools are cleared through the group's
                            // own environment and project.
                            machineGroup.getEnvironment().getProject().getComponents().stream().forEach((component) -> {
                                if (component.getMachineGroups().contains(machineGroup)) {
                                    component.getMachineGroups().remove(machineGroup);
                                }
                            });
                            machineGroup.getEnvironment().getProject().getTools().stream().forEach((tool) -> {
                                if (tool.getMachineGroups().contains(machineGroup)) {
                                    tool.getMachineGroups().remove(machineGroup);
                                }
                            });
                            accordionEnvironmentMachines.getPanes().remove(accordionEnvironmentMachines.getExpandedPane());
                            if (accordionEnvironmentMachines.getPanes().size() == 0) {
                                accordionEnvironmentMachines.setDisable(true);
                            } else {
                                accordionEnvironmentMachines.setDisable(false);
                            }
                        } else {
                            MessageBox.showErrorDialog("Error Force Remove Machine",
                                    null, "Failed to process action");
                        }
                    } catch (TempoEngineException e) {
                        MessageBox.showExceptionDialog("Error Remove Machine Group",
                                "Failed to process action", e.getMessage(), e);
                    }
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Machine Group", null, "Please select a machine group to remove.");
        }
    }

    /**
     * Removes the group from the machine group list of every component and tool in the project.
     */
    private void removeToolsAndComponents(MachineGroup machineGroup) {
        for (Component component : environment.getProject().getComponents()) {
            component.getMachineGroups().remove(machineGroup);
        }
        for (Tool tool : environment.getProject().getTools()) {
            tool.getMachineGroups().remove(machineGroup);
        }
    }

    public void btnAddMachine_Click(ActionEvent actionEvent) {
        Machine machine = new Machine("", false, "", "", "", "");
        machine.setIp("");
        machine.setHomeDir("");
        Optional<Machine> result;
        // The selection and the detail fields are cleared first, so no earlier machine stays on
        // display while the dialog is open.
        lstAllMachines.getSelectionModel().clearSelection();
        clearMachineInformation();

        // Opens the new machine dialog in a loop, passing it the last returned machine. Validation
        // errors and missing credentials keep the loop going; it ends on cancel or after an insert
        // attempt, whether that succeeded or failed.
        while (true) {
            result = MessageBox.addNewMachine("Add New Machine", "Ex: CSV-INSIGHT, CD-DDEZOYSA", "New Machine", platformsList, machine);

            if (!result.isPresent()) {
                break;
            }

            machine = result.get();

            // Name, IP, platform and home directory are required; a null platform is caught before
            // isEmpty is called on it.
            if (machine.getName().isEmpty() || machine.getIp().isEmpty() || machine.getPlatform() == null || machine.getPlatform().isEmpty() || machine.getHomeDir().isEmpty()) {
                MessageBox.showErrorDialog("Error New Machine", "Invalid machine details", "Please fill all the mandatory fields.");
            } else {
                boolean foundDuplicate = false;
                // Machine names must be unique across the project, ignoring case.
                for (Machine envMachine : environment.getProject().getMachines()) {
                    if (envMachine.getName().equalsIgnoreCase(machine.getName())) {
                        foundDuplicate = true;
                        break;
                    }
                }
                if (!foundDuplicate) {
                    // Without a key both username and password are required; with a key neither is
                    // checked.
                    if ((machine.isHasKey() == false) && !machine.getUserName().isEmpty() && !machine.getPassword().isEmpty()) {
                        try {
                            // The machine returned by insert replaces the local one before it
                            // joins the project and the list, so later edits act on the returned
                            // object.
                            machine = MachineService.getInstance().insert(machine, environment.getProject());
                            environment.getProject().getMachines().add(machine);

                            allMachinesList.add(machine);
                            lstAllMachines.getSelectionModel().select(machine);
                        } catch (Exception ex) {
                            MessageBox.showExceptionDialog("Error Add New Machine",
                                    "Failed to process action", ex.getMessage(), ex);
                        }
                        // The loop ends here even when insert throws, after the exception dialog.
                        break;
                    } else if (machine.isHasKey()) {
                        try {
                            machine = MachineService.getInstance().insert(machine, environment.getProject());
                            environment.getProject().getMachines().add(machine);

                            allMachinesList.add(machine);
                            lstAllMachines.getSelectionModel().select(machine);
                        } catch (Exception ex) {
                            MessageBox.showExceptionDialog("Error Add New Machine",
                                    "Failed to process action", ex.getMessage(), ex);
                        }
                        break;
                    } else {
                        // Missing credentials show an error and the dialog opens again.
                        MessageBox.showErrorDialog("Error New Machine", "Invalid machine details", "Please fill all the mandatory fields.");
                    }
                } else {
                    MessageBox.showErrorDialog("Error Add New Machine", "Duplicate Machine Name", "Machine name cannot be duplicated.");
                }
            }
        }
    }

    /**
     * Finds every group, across all environments of the project, that holds the selected machine.
     * With none, a Yes answer deletes the machine through MachineService and removes it from the
     * project, the list and the parameter values; otherwise a dialog lists the groups, and Force
     * Remove deletes it and also removes it from each group.
     */
    public void btnRemoveMachine_Click(ActionEvent actionEvent) {
        if (lstAllMachines.getSelectionModel().getSelectedItem() != null) {
            Machine machine = lstAllMachines.getSelectionModel().getSelectedItem();

            try {
                Set<MachineGroup> machineGroupSet = new HashSet<>();
                environment.getProject().getEnvironments().stream().forEach((environment1) -> {
                    environment1.getMachineGroups().stream().forEach((machineGroup) -> {
                        if (machineGroup.getMachines().contains(machine)) {
                            machineGroupSet.add(machineGroup);
                        }
                    });
                });

                if (machineGroupSet.size() == 0) {
                    Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Machine", "Are you sure?",
                            "This action cannot be undone.\nAre you sure you want to delete " + machine.getName() + "?");

                    if (result.get().getText().equals("Yes")) {
                        MachineService.getInstance().forceDelete(machine.getMachineId());
                        allMachinesList.remove(machine);
                        environment.getProject().getMachines().remove(machine);
                        List<MachineParamValue> removeValues = new ArrayList<>();
                        // For each machine parameter, the values whose key refers to this
                        // machine's id are collected and then removed together, so the list is not
                        // changed while it is being streamed; removeValues is cleared for each
                        // parameter.
                        environment.getProject().getMachineParams().stream().forEach((machineParam) -> {
                            removeValues.clear();
                            machineParam.getMachineParamValues().stream().forEach((machineParamValue) -> {
                                if (machineParamValue.getMachineParamValueId().getMachine().getMachineId() == machine.getMachineId()) {
                                    removeValues.add(machineParamValue);
                                }
                            });
                            machineParam.getMachineParamValues().removeAll(removeValues);
                        });
                        clearMachineInformation();
                    }
                } else {
                    Optional<ButtonType> result = MessageBox.showMachineDialog("Delete Machine",
                            machine.getName() + " is being used in the following machine groups.", machineGroupSet);

                    if (result.get().getText().equalsIgnoreCase("Force Remove")) {
                        try {
                            // Only a result of true, ignoring case, leads to clearing the
                            // references in memory.
                            String dbResult = MachineService.getInstance().forceDelete(machine.getMachineId());

                            if (dbResult.equalsIgnoreCase("true")) {
                                machine.getProject().getEnvironments()
                                        .stream().forEach(environment -> {
                                            // The lambda's environment parameter is each
                                            // environment of the machine's project, not the field.
                                            // Inside each group the machine is removed from the
                                            // group, the project's machines, the parameter values
                                            // and allMachinesList.
                                            for (MachineGroup machineGroup : environment.getMachineGroups()) {
                                                machineGroup.getMachines().remove(machine);
                                                environment.getProject().getMachines().remove(machine);
                                                List<MachineParamValue> removeValues = new ArrayList<>();
                                                environment.getProject().getMachineParams().stream().forEach((machineParam) -> {
                                                    removeValues.clear();
                                                    machineParam.getMachineParamValues().stream().forEach((machineParamValue) -> {
                                                        if (machineParamValue.getMachineParamValueId().getMachine().getMachineId() == machine.getMachineId()) {
                                                            removeValues.add(machineParamValue);
                                                        }
                                                    });
                                                    machineParam.getMachineParamValues().removeAll(removeValues);
                                                });
                                                allMachinesList.remove(machine);
                                            }
                                        });
                                // Group panes hold their own copies of the machine lists, so they
                                // are rebuilt to drop the machine from view.
                                updateEnvironmentMachinesList();
                                clearMachineInformation();
                            } else {
                                MessageBox.showErrorDialog("Error Force Remove Machine", null,
                                        "Failed to process action");
                            }
                        } catch (TempoEngineException e) {
                            MessageBox.showExceptionDialog("Error Remove Machine Group",
                                    "Failed to process action", e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures outside the force path, including a failed first forceDelete, end here
                // with a trace and an exception dialog.
                ex.printStackTrace();
                MessageBox.showExceptionDialog("Error Remove Machine",
                        "Failed to process action", ex.getMessage(), ex);
            }
        } else {
            MessageBox.showErrorDialog("Remove Machine", null, "Please select a machine to remove.");
        }
    }

    /**
     * Renames the expanded pane's group; an unchanged name returns at once, a blank one is
     * refused, and no pane expanded shows an error.
     */
    public void btnRenameMachineGroup_Click(ActionEvent actionEvent) {
        if (accordionEnvironmentMachines.getExpandedPane() != null) {
            MachineGroup machineGroup
                    = ((MachineGroupTitlePane) accordionEnvironmentMachines.getExpandedPane()).machineGroup;
            Optional<String> result = MessageBox.showInputBox("Rename Machine Group", "Machine Group", "Machine Group Name : ",
                    machineGroup.getName());

            if (result.isPresent() && !result.get().trim().isEmpty()) {
                if (result.get().trim().equals(machineGroup.getName())) {
                    return;
                }
                boolean foundDuplicate = false;

                // The duplicate check runs on a copy without this group, so a change of letter
                // case only, such as servers to Servers, is allowed.
                ObservableList<MachineGroup> machineGroupObservableList = FXCollections.observableArrayList(environment.getMachineGroups());
                machineGroupObservableList.remove(machineGroup);

                for (MachineGroup machineGroup1 : machineGroupObservableList) {
                    if (machineGroup1.getName().equalsIgnoreCase(result.get().trim())) {
                        foundDuplicate = true;
                        break;
                    }
                }
                if (!foundDuplicate) {
                    String oldName = machineGroup.getName();
                    machineGroup.setName(result.get().trim());
                    // Only the pane title is updated; the pane keeps its group and machine list.
                    accordionEnvironmentMachines.getExpandedPane().setText(machineGroup.getName());
                } else {
                    MessageBox.showErrorDialog("Error New Machine Group", "Duplicate Machine Group Name", "Machine group name cannot be duplicated.");
                }
            } else if (result.isPresent()) {
                MessageBox.showErrorDialog("Error Rename Machine Group", "Invalid Machine Group Name", "Machine group name cannot be empty.");
            }
        } else {
            MessageBox.showErrorDialog("Remove Machine Group", null, "Please select a machine group to rename.");
        }
    }

    //To filter the all machines list by the text typed in the search box
    public void allMachinesSearchFilter(String oldVal, String newVal) {
        // An empty search shows allMachinesList itself again. Otherwise a new list holds the
        // machines whose upper-cased name contains the upper-cased text, so db matches PROD-DB1.
        // Machines added while a filter is active appear only after the search text changes.
        if (newVal.isEmpty()) {
            lstAllMachines.setItems(allMachinesList);
            return;
        } else {
            String value = newVal.toUpperCase();
            ObservableList<Machine> subentries = FXCollections.observableArrayList();
            for (Machine entry : allMachinesList) {
                if (entry.getName().toUpperCase().contains(value)) {
                    subentries.add(entry);
                }
            }
            lstAllMachines.setItems(subentries);
        }
    }

    //To clear the machine name, ip etc.. from the machine details fields
    private void clearMachineInformation() {
        txtMachineName.setText("");
        txtMachineIP.setText("");
        txtMachineUsername.setText("");
        txtMachinePassword.setText("");
        txtMachineHomeDir.setText("");

        // Platform.runLater queues the clearing to run after the current event handling; the
        // resulting null selection is ignored by setDefaultTempoDirectory.
        Platform.runLater(() -> {
            cmbPlatformList.getSelectionModel().clearSelection();
        });

        disableMachineInformation();
    }

    //To disable the machine information data set which add on UI Components
    private void disableMachineInformation() {
        // Every detail control, the radio buttons and the save button included, stays disabled
        // until a machine is clicked again.
        btnSaveMachine.setDisable(true);
        txtMachineName.setDisable(true);
        txtMachineIP.setDisable(true);
        txtMachineUsername.setDisable(true);
        txtMachinePassword.setDisable(true);
        txtMachineHomeDir.setDisable(true);
        cmbPlatformList.setDisable(true);
        credentialRadioButton.setDisable(true);
        keyRadioButton.setDisable(true);
    }

    //To enable the machine information data set which add on UI Components
    private void enableMachineInformation() {
        btnSaveMachine.setDisable(false);
        txtMachineName.setDisable(false);
        txtMachineIP.setDisable(false);
        // Username and password follow the current radio choice; the toggle listener adjusts them
        // again if the clicked machine changes that choice.
        txtMachineUsername.setDisable(!credentialRadioButton.isSelected());
        txtMachinePassword.setDisable(!credentialRadioButton.isSelected());
        txtMachineHomeDir.setDisable(false);
        cmbPlatformList.setDisable(false);
        credentialRadioButton.setDisable(false);
        keyRadioButton.setDisable(false);
    }

    //To execute set time for the result display as transparent label    
    private FadeTransition initilizeUpadateMachineFade() {
        // Each call makes a new two-second fade of the status label from full opacity to 0.3,
        // played once, after which the label text is cleared. playFromStart sets the opacity back
        // to 1.0 before each run.
        FadeTransition upadateMachineFade = new FadeTransition(javafx.util.Duration.millis(2000));
        upadateMachineFade.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                lblMachineUpdateStatus.setText("");
            }
        });
        upadateMachineFade.setNode(lblMachineUpdateStatus);
        upadateMachineFade.setFromValue(1.0);
        upadateMachineFade.setToValue(0.3);
        upadateMachineFade.setCycleCount(1);
        upadateMachineFade.setAutoReverse(false);

        return upadateMachineFade;
    }

    //To identify the path for the Tempo installation
    private void setDefaultTempoDirectory(String selectedPlatform) {
        // The field is cleared first, so a platform without a default leaves it empty. Windows
        // always gets C:\Tempo\SSHServer; other platforms get /tmp while the username is blank;
        // with username bob, Linux gives /home/bob/Tempo/SSHServer and Mac
        // /Users/bob/Tempo/SSHServer. Platform names are compared ignoring case.
        if (selectedPlatform != null) {
            txtMachineHomeDir.setText("");
            String path = null;
            if (selectedPlatform.equalsIgnoreCase("Windows")) {
                path = "C:\\Tempo\\SSHServer";
            } else if (txtMachineUsername.getText().trim().isEmpty()) {
                path = "/tmp";
            } else if (selectedPlatform.equalsIgnoreCase("Linux")) {
                path = "/home/" + txtMachineUsername.getText().trim() + "/Tempo/SSHServer";
            } else if (selectedPlatform.equalsIgnoreCase("Mac")) {
                path = "/Users/" + txtMachineUsername.getText().trim() + "/Tempo/SSHServer";
            }
            if (path != null) {
                txtMachineHomeDir.setText(path);
                // Focus moves to the home directory field after a default is written.
                txtMachineHomeDir.requestFocus();
            }

        }
    }

    @Override
    public void closing() {
        try {
            // Saves the whole environment when the view closes. PropertyChangeSupport drops the
            // event when the old and new values are equal and non-null, so nothing is sent if
            // update returns this same environment or an equal one. On failure, the trace is
            // printed, an error dialog is shown and no event is fired.
            Environment newEnv = EnvironmentService.getInstance().update(environment);
            propertyChangeSupport.firePropertyChange("environmentController.environmentSaved", environment, newEnv);
        } catch (TempoEngineException e) {
            e.printStackTrace();
            MessageBox.showExceptionDialog("Save Environment", "Failed to save environment", e.getMessage(), e);
        }
    }

    /**
     * One accordion pane per machine group, holding the group and its own observable copy of the
     * group's machine list, which backs the pane's list view. Drops on the list or on its
     * empty-list placeholder add the dragged machine to both the group and the copy and add the
     * group to the machine's group list.
     */
    private class MachineGroupTitlePane extends TitledPane {

        public MachineGroup machineGroup;
        private ObservableList<Machine> machinesObservableList;

        public MachineGroupTitlePane(MachineGroup machineGroup) {
            this.machineGroup = machineGroup;
            // A copy, so changes to the group's list reach the view only through the drop
            // handlers, which update both, or by rebuilding the panes.
            machinesObservableList = FXCollections.observableArrayList(new ArrayList(machineGroup.getMachines()));
            TitledPane titledPane = this;
            titledPane.setText(machineGroup.getName());
            titledPane.setGraphic(new ImageView(
                    "com/dormelor/tempo/workstation/ui/views/images/icons/32/computer-group.png"));
            ListView<Machine> lstMachines = new ListView(); //For listing machines in the Machine Group

            titledPane.setContent(lstMachines);
            //Sets the message to be displayed when no machines have been added to a machine group.

            BorderPane placeholder = new BorderPane();

            // An empty list has no cells, so the placeholder carries its own drag handlers to
            // accept the first machine.
            Label placeholderMessage = new Label("Use drag and drop to assign machines");
            placeholder.setCenter(placeholderMessage);
            placeholder.autosize();

            placeholder.setOnDragOver(new EventHandler<DragEvent>() {

                @Override
                public void handle(DragEvent event) {
                    Dragboard db = event.getDragboard();
                    if (db.hasString()) {
                        event.acceptTransferModes(TransferMode.MOVE);
                    }
                }
            });

            placeholder.setOnDragDropped(new EventHandler<DragEvent>() {

                @Override
                public void handle(DragEvent event) {
                    Dragboard db = event.getDragboard();
                    if (db.hasString() && dragSource.get() != null) {

                        ListCell<Machine> dragSourceCell = dragSource.get();

                        Machine machine = dragSourceCell.getItem();

                        // Adding is skipped when the group already holds the machine, so repeated
                        // drops make no duplicates; the machine's link back to the group is
                        // checked separately.
                        if (!machineGroup.getMachines().contains(machine)) {
                            machineGroup.getMachines().add(machine);
                            machinesObservableList.add(machine);
                        }

                        if (!machine.getMachineGroups().contains(machineGroup)) {
                            machine.getMachineGroups().add(machineGroup);
                        }

                        event.setDropCompleted(true);
                        dragSource.set(null);
                    } else {
                        event.setDropCompleted(false);
                    }
                }
            });

            placeholder.setOnDragEntered(new EventHandler<DragEvent>() {

                @Override
                public void handle(DragEvent event) {
                    Dragboard db = event.getDragboard();
                    if (db.hasString()) {
                        event.acceptTransferModes(TransferMode.MOVE);
                    }
                }
            });

            lstMachines.setPlaceholder(placeholder);

            lstMachines.setItems(machinesObservableList);

            lstMachines.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    Machine machine = lstMachines.getSelectionModel().getSelectedItem();
                    if (machine != null) {
                        enableMachineInformation();
                        // Save reads the selection of the all-machines list, so the machine picked
                        // here is selected there as well.
                        lstAllMachines.getSelectionModel().select(machine);
                        txtMachineName.setText(machine.getName());
                        txtMachineIP.setText(machine.getIp());
                        txtMachineUsername.setText(machine.getUserName());
                        txtMachinePassword.setText(machine.getPassword());
                        // As in the all-machines click handler, the home directory is set after
                        // the platform so the stored value replaces the default written by the
                        // selection listener.
                        cmbPlatformList.setValue(machine.getPlatform());
                        txtMachineHomeDir.setText(machine.getHomeDir());

                        if (machine.getUserName().isEmpty() || machine.getPassword().isEmpty()) {
                            keyRadioButton.setSelected(true);
                        } else {
                            credentialRadioButton.setSelected(true);
                        }
                    }
                }
            });

            lstMachines.setCellFactory(lv -> {
                ListCell<Machine> cell = new ListCell<Machine>() {
                    private HBox hBox;
                    private ImageView image;
                    private Label label;
                    private Machine object;

                    @Override
                    public void updateItem(Machine item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item == null) {
                            setText(null);
                            setGraphic(null);
                            return;
                        }

                        if (image == null) {
                            image = new ImageView(
                                    "com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png");
                        }
                        if (label == null) {
                            label = new Label(item.getName());
                        }
                        label.setText(item.getName());
                        if (hBox == null) {
                            hBox = new HBox();
                            hBox.setAlignment(Pos.CENTER_LEFT);
                            hBox.getChildren().addAll(image, label);
                            hBox.setSpacing(10);
                        }
                        setText(null);
                        setGraphic(hBox);
                    }
                };

                // Drags from a group list need the remove-from-group privilege. Dropping such a
                // machine on the all-machines list removes it from the expanded group, while
                // dropping it back on its own list changes nothing because the group already holds
                // it.
                cell.setOnDragDetected(event -> {
                    if (removeMachineFromMachineGroupAllowed) {
                        if (!cell.isEmpty()) {
                            Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);
                            ClipboardContent cc = new ClipboardContent();
                            cc.putString(cell.getItem().getName());
                            db.setContent(cc);
                            dragSource.set(cell);
                        }
                    }
                });

                cell.setOnDragOver(event -> {
                    Dragboard db = event.getDragboard();
                    if (db.hasString()) {
                        event.acceptTransferModes(TransferMode.MOVE);
                    }
                });

                // Drops on filled cells do the same as drops on the placeholder.
                cell.setOnDragDropped(event -> {
                    Dragboard db = event.getDragboard();
                    if (db.hasString() && dragSource.get() != null) {

                        ListCell<Machine> dragSourceCell = dragSource.get();

                        Machine machine = dragSourceCell.getItem();

                        if (!machineGroup.getMachines().contains(machine)) {
                            machineGroup.getMachines().add(machine);
                            machinesObservableList.add(machine);
                        }

                        if (!machine.getMachineGroups().contains(machineGroup)) {
                            machine.getMachineGroups().add(machineGroup);
                        }

                        event.setDropCompleted(true);
                        dragSource.set(null);
                    } else {
                        event.setDropCompleted(false);
                    }
                });

                // Drag entered accepts string drags just as drag over does.
                cell.setOnDragEntered(new EventHandler<DragEvent>() {

                    @Override
                    public void handle(DragEvent event) {
                        Dragboard db = event.getDragboard();
                        if (db.hasString()) {
                            event.acceptTransferModes(TransferMode.MOVE);
                        }
                    }
                });
                return cell;
            });
        }
    }
}
