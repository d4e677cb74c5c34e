/*
 * Drives the left side panel for one open project: a name and description editor plus accordion
 * panes that list environments, components, tools, workflows, deployment logs, cascaded workflows
 * and cascaded deployment logs. setCurrentProject takes a Project, rebuilds each pane from its
 * collections while leaving out entries whose permission is null, and then authorizeUser shows or
 * hides the edit buttons from the project's permission map. The add, remove and refresh handlers
 * call the engine services and then change both the on-screen ObservableList and the matching
 * collection on the shared Project, which keeps the two in step. Other controllers learn about
 * selections, deletions and requests through named events on a PropertyChangeSupport. That support
 * is only created in initialize, so listeners can be registered only after FXML loading has run
 * initialize.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.communication.workstationAgent.Configuration;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.EnvParamValue;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Schedule;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.CascadedDeploymentLogService;
import com.dormelor.tempo.engine.service.CascadedWorkFlowService;
import com.dormelor.tempo.engine.service.ComponentService;
import com.dormelor.tempo.engine.service.DeploymentLogService;
import com.dormelor.tempo.engine.service.EnvironmentService;
import com.dormelor.tempo.engine.service.ObjectValidateService;
import com.dormelor.tempo.engine.service.ProjectService;
import com.dormelor.tempo.engine.service.ToolService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.engine.toolbox.model.ToolGroup;
import com.dormelor.tempo.engine.toolbox.service.ToolBoxService;
import com.dormelor.tempo.workstation.ui.CascadedWorkflowExecutionMonitorController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.CascadedDeploymentLogImageListCell;
import com.dormelor.tempo.workstation.ui.controllers.uielements.CascadedWorkFlowImageListCell;
import com.dormelor.tempo.workstation.ui.controllers.uielements.ComponentImageListCell;
import com.dormelor.tempo.workstation.ui.controllers.uielements.DeploymentLogImageListCell;
import com.dormelor.tempo.workstation.ui.controllers.uielements.EnvironmentImageListCell;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox.ValidatedTextField;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.WorkflowExecutionMonitorController;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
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

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import javafx.util.Pair;
import javafx.util.StringConverter;

public class MainLeftPanelController implements Initializable {

    /**
     * The public control fields that follow are injected by the FXML loader by fx:id. None of them
     * can be used before initialize runs.
     */
    public GridPane container;
    public ValidatedTextField txtProjectName;
    public TextField txtProjectDescription;
    public TitledPane panelEnvironments;
    public ListView<Environment> lstEnvironments;
    public Button btnAddEnvironment;
    public Button btnRemoveEnvironment;
    public TitledPane panelComponents;
    public ListView<Component> lstComponents;
    public Button btnAddComponent;
    public Button btnRemoveComponent;
    public TitledPane panelTools;
    public TableView<Tool> tableViewTools;
    public Button btnAddTool;
    public Button btnRemoveTool;
    public TitledPane panelWorkflows;
    public Button btnAddWorkflow;
    public Button btnRemoveWorkflow;
    public Button btnParameters;
    public Button btnVersions;
    public TableView<WorkFlow> tableViewWorkflows;
    public TitledPane panelDeploymentLogs;
    public Accordion accordionLeftPanel;
    /**
     * Passed together with the project id to ProjectService.get in setCurrentProject(int). It
     * stays null unless some outside code assigns it.
     */
    public User user = null;
    public Button btnEnvironmentParameters;
    public Button btnMachineParameters;


    public Button btnRefreshComponents;
    public Button btnRefreshTools;
    public Button btnRefreshWorkflows;
    public Button btnRemoveDeploymentLog;
    public Button btnRefreshDeploymentLog;
    public ListView<CascadedWorkFlow> lstCascadedWorkFlows;
    public Button btnAddCascadedWorkFlow;
    public Button btnRemoveCascadedWorkFlow;
    public Button btnRefreshCascadedWorkFlow;

    public TitledPane panelCascadedWorkFlows;
    /**
     * Shared by every instance of the controller. It is built from the file name
     * "config.properties", and initialize reads it only to decide whether the cascaded workflows
     * pane stays in the accordion.
     */
    private static Configuration configuration = new Configuration("config.properties",null);
    public TitledPane panelCascadedDeploymentLogs;
    public ListView<CascadedDeploymentLog> lstCascadedDeploymentLogs;
    public Button btnRemoveCascadedDeploymentLog;
    public Button btnRefreshCascadedDeploymentLog;
    public ComboBox<CascadedWorkFlow> cmb_filterCascadedWorkFlow;

    /**
     * A Label that acts as a button. initialize gives it a context menu with Reload and Close, and
     * a click handler that opens that menu.
     */
    public Label btnProjectSetting;

    //Setting up property change listener and support
    protected PropertyChangeSupport propertyChangeSupport;

    //Adding PropertyChangeListener instance to MainLeftPanelController instance.
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Calling this before initialize throws NullPointerException, because the support object
        // does not exist yet. The listener receives every event name fired here, so it must filter
        // by property name.
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Runs once, after the fields are injected. It wires the per-pane selection listeners, the
     * project name and description editors, the pane expansion listeners and the project context
     * menu, and it ends by putting the panel into its no-project state.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // creating a PropertyChangeSupport tool to manage the property change listeners
        this.propertyChangeSupport = new PropertyChangeSupport(this);

        txtProjectName.setCharacterLimit(50d);
        txtProjectName.setPromptText("Project Name");

        // Every selection listener in this method follows the same rule. A null new value, which
        // means the selection was cleared, is ignored. An event fires only when the new item's id
        // differs from the old one. The old value is passed as null, which makes
        // PropertyChangeSupport deliver the event in every case, because it skips an event only
        // when both values are non-null and equal.
        lstEnvironments.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<Environment>() {
                    public void changed(ObservableValue<? extends Environment> observable,
                                        Environment oldValue, Environment newValue) {
                        synchronized (this) {
                            if (newValue != null) {
                                if (oldValue == null || (oldValue != null && oldValue.getEnvironmentId() != newValue.getEnvironmentId())) {
                                    propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedEnvironment", null, newValue);
                                    // This narrows what authorizeUser set for the whole category.
                                    // The remove button stays visible only if UserPrivilegeMap
                                    // grants "Remove Environment" for this environment's own
                                    // permission, so the button can change as the user moves
                                    // between environments.
                                    btnRemoveEnvironment.setVisible(UserPrivilegeMap.getMapValue("Remove Environment", newValue.getPermission()));
                                }
                            }
                        }
                    }
                });
        lstComponents.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<Component>() {
                    public void changed(ObservableValue<? extends Component> observable,
                                        Component oldValue, Component newValue) {
                        if (newValue != null) {
                            if (oldValue == null || (oldValue != null && oldValue.getComponentId() != newValue.getComponentId())) {
                                propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedComponent", null, newValue);
                                // The privilege name is "Remove Components" (plural). The key must
                                // match UserPrivilegeMap's entry exactly, or the lookup does not
                                // grant it.
                                btnRemoveComponent.setVisible(UserPrivilegeMap.getMapValue("Remove Components", newValue.getPermission()));
                            }
                        }
                    }
                });
        tableViewTools.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<Tool>() {
                    public void changed(ObservableValue<? extends Tool> observable,
                                        Tool oldValue, Tool newValue) {
                        if (newValue != null) {
                            if (oldValue == null || (oldValue != null && oldValue.getToolId() != newValue.getToolId())) {
                                propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedTool", null, newValue);
                                // Tools are shown in a TableView rather than a ListView, but the
                                // selection and privilege logic is the same as for the lists.
                                btnRemoveTool.setVisible(UserPrivilegeMap.getMapValue("Remove Tool", newValue.getPermission()));
                            }
                        }
                    }
                });
        tableViewWorkflows.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<WorkFlow>() {
                    public void changed(ObservableValue<? extends WorkFlow> observable,
                                        WorkFlow oldValue, WorkFlow newValue) {
                        if (newValue != null) {
                            if (oldValue == null || (oldValue != null && oldValue.getWorkFlowId() != newValue.getWorkFlowId())) {
                                propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedWorkflow", null, newValue);
                                btnRemoveWorkflow.setVisible(UserPrivilegeMap.getMapValue("Remove Workflow", newValue.getPermission()));
                            }
                        }
                    }
                });
        lstDeploymentLog.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<DeploymentLog>() {
                    public void changed(ObservableValue<? extends DeploymentLog> observable,
                                        DeploymentLog oldValue, DeploymentLog newValue) {
                        if (newValue != null) {
                            if (oldValue == null || (oldValue != null && oldValue.getDeploymentLogID() != newValue.getDeploymentLogID())) {
                                propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedDeploymentLog", null, newValue);

                                // A deployment log is checked against its workflow's permission.
                                // Every log in the list must therefore have a non-null workflow,
                                // or this line throws.
                                btnRemoveDeploymentLog.setVisible(UserPrivilegeMap.getMapValue("Remove Deployments Logs", newValue.getWorkFlow().getPermission()));
                            }
                        }
                    }
                });
        // Runs on every keystroke and on each setText call. The null check lets the field be
        // cleared while no project is open, as updateProjectInfomation(-1) does during initialize.
        txtProjectName.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // change the text input box color to red while the text differs from the saved project name
                if (currentProject != null) {
                    if (newValue.equals(currentProject.getName()))
                        txtProjectName.setStyle("-fx-text-inner-color: black;");
                    else
                        txtProjectName.setStyle("-fx-text-inner-color: red;");
                }
            }
        });
        // Only Enter commits a name. Until then the text listener above keeps the field red, and
        // leaving the field without pressing Enter saves nothing.
        txtProjectName.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    // The emptiness test uses the trimmed text, so a field that holds only spaces
                    // goes to the empty-name branch at the bottom.
                    if (!txtProjectName.getText().trim().isEmpty()) {
                        //Here we should change the name of the project in the backend repository
                        try {
                            String oldProjectName = currentProject.getName();
                            String newProjectName = txtProjectName.getText().trim();
                            if (!newProjectName.equals(oldProjectName)) {
                                // The format check runs before any backend call. A name such as
                                // "Build--2" is therefore rejected locally, and the field is
                                // restored to the old name.
                                if (isValidProjectName(newProjectName)) {
                                    // The duplicate lookup is skipped when the new name differs
                                    // from the old one only in letter case. Renaming "build" to
                                    // "Build" is therefore not blocked by the project's own name.
                                    // A false result from validateProjectName is treated as a name
                                    // that is already taken.
                                    if (!newProjectName.equalsIgnoreCase(oldProjectName) && !ProjectService.getInstance().validateProjectName(newProjectName)) {
                                        //Duplicate projectname
                                        MessageBox.showErrorDialog("Error Creating Project", "Duplicate Project Name", "The Project name '" + txtProjectName.getText() + "' already exists. " +
                                                "Please give another name");
                                        // Restoring the old text makes the text listener see a
                                        // match with the saved name, which turns the field black
                                        // again.
                                        txtProjectName.setText(oldProjectName);
                                    } else {
                                        try {
                                            // The model is renamed before the service call because
                                            // updateName is given currentProject.getName(). If the
                                            // call fails, the catch below puts the old name back
                                            // on the model.
                                            currentProject.setName(newProjectName);
                                            ProjectService.getInstance().updateName(currentProject.getProjectId(), currentProject.getName());
                                            txtProjectName.setStyle("-fx-text-inner-color: black;");
                                            // This assumes setCurrentProject has already given the
                                            // field a tooltip. That is true whenever a project has
                                            // been loaded, because setCurrentProject always sets
                                            // one.
                                            txtProjectName.getTooltip().setText(currentProject.getName());
                                            txtProjectName.getTooltip().setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                                        } catch (TempoEngineException e) {
                                            // Only the model and the tooltip are rolled back. The
                                            // field keeps the rejected text, and the text listener
                                            // shows it in red.
                                            currentProject.setName(oldProjectName);
                                            txtProjectName.getTooltip().setText(currentProject.getName());
                                            MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : projectService.update(project)", e);
                                        }
                                    }
                                } else {
                                    //Invalid projectname
                                    MessageBox.showErrorDialog("Error edit project name", "Invalid Project name", "Project name cannot have special characters.");
                                    txtProjectName.setText(oldProjectName);
                                }
                            } else {
                                // This is reached when the trimmed text equals the saved name. For
                                // example, " Build " for a project named "Build" is reset to
                                // "Build" and marked as saved, with no backend call.
                                txtProjectName.setText(newProjectName);
                                txtProjectName.setStyle("-fx-text-inner-color: black;");
                            }
                        } catch (TempoEngineException e) {
                            MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : projectService.validateProjectName(name)", e);
                        }
                    } else {
                        //Empty projectname
                        MessageBox.showErrorDialog("Error", "Invalid Project Name", "Project name cannot be empty");
                        // Puts the saved name back after the empty-name error, so the field never
                        // keeps an empty name.
                        txtProjectName.setText(currentProject.getName());
                    }
                }
            }
        });

        // Unlike the name listener, this one reads currentProject without a null check. It relies
        // on the description text changing only while a project is loaded; setting "" on an
        // already empty field fires no change.
        txtProjectDescription.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // change the text input box color to red while the text differs from the saved description
                if (newValue.equals(currentProject.getDescription())) {
                    txtProjectDescription.setStyle("-fx-text-inner-color: black;");
                } else {
                    txtProjectDescription.setStyle("-fx-text-inner-color: red;");
                }
            }
        });
        // Any text is accepted on Enter, including an empty one. There is no format or duplicate
        // check for descriptions.
        txtProjectDescription.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    // The old description is kept so the catch below can restore the model and the
                    // tooltip if the backend update fails.
                    String oldDescription = currentProject.getDescription();
                    try {
                        currentProject.setDescription(txtProjectDescription.getText());
                        ProjectService.getInstance().updateDescription(currentProject.getProjectId(), currentProject.getDescription());
                        txtProjectDescription.setStyle("-fx-text-inner-color: black;");
                        txtProjectDescription.getTooltip().setText(currentProject.getDescription());
                    } catch (TempoEngineException e) {
                        currentProject.setDescription(oldDescription);
                        txtProjectDescription.getTooltip().setText(currentProject.getDescription());
                        MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : projectService.update(project)", e);
                    }
                }
            }
        });

        // Same pattern as the other selection listeners, with cascaded workflow ids compared and
        // the "selectedCascadedWorkFlow" event fired.
        lstCascadedWorkFlows.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CascadedWorkFlow>() {
            @Override
            public void changed(ObservableValue<? extends CascadedWorkFlow> observable, CascadedWorkFlow oldValue, CascadedWorkFlow newValue) {
                if(newValue != null) {
                    if (oldValue == null || (oldValue != null && oldValue.getCascadedWorkFlowId() != newValue.getCascadedWorkFlowId())) {
                        propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedCascadedWorkFlow", null, newValue);

                        // The remove button's visibility comes from the "Remove Deployments Logs"
                        // privilege name, looked up with the cascaded workflow's own permission.
                        btnRemoveCascadedWorkFlow.setVisible(UserPrivilegeMap.getMapValue("Remove Deployments Logs", newValue.getPermission()));
                    }
                }
            }
        });

        // Clearing selected tool if any when panel is expanded
        panelTools.expandedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Clearing the selection on expand means a later click on the row that was
                // selected before counts as a new selection. The old value is then null, so the
                // selected event fires again. Collapsing the pane leaves the selection as it is.
                if (panelTools.isExpanded()) {
                    tableViewTools.getSelectionModel().clearSelection();
                }
            }
        });
        //Hiding cascaded workflow panel when the setting is set to false in config file.

        if((configuration.getDisplayCascadedWorkflows()!=null) && (configuration.getDisplayCascadedWorkflows().equalsIgnoreCase("false"))){
            // A setting of "false", in any letter case, removes the pane from the accordion. A
            // missing setting or any other value keeps it. The pane's listeners stay attached, and
            // updateProjectInfomation still enables and collapses it.
            if(accordionLeftPanel.getPanes().contains(panelCascadedWorkFlows))
                accordionLeftPanel.getPanes().remove(panelCascadedWorkFlows);
        }
        // Clearing selected workflow if any when panel is expanded
        panelWorkflows.expandedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Clears the workflow selection on expand, for the same re-announce reason as the
                // tools pane.
                if (panelWorkflows.isExpanded()) {
                    tableViewWorkflows.getSelectionModel().clearSelection();
                }
            }
        });
        //Clearing selected deployment log if any when panel is expanded
        panelDeploymentLogs.expandedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Clears the deployment log selection on expand, so a log that was selected before
                // fires its selection event again when clicked.
                if (panelDeploymentLogs.isExpanded()) {
                    lstDeploymentLog.getSelectionModel().clearSelection();
                }
            }
        });
        //Clearing selected cascaded workflow if any when panel is expanded
        panelCascadedWorkFlows.expandedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Clears the cascaded workflow selection on expand, for the same reason as the
                // other panes.
                if (panelCascadedWorkFlows.isExpanded()) {
                    lstCascadedWorkFlows.getSelectionModel().clearSelection();
                }
            }
        });
        //Clearing selected cascaded deployment log if any when panel is expanded
        panelCascadedDeploymentLogs.expandedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Clears the cascaded log selection on expand, for the same reason as the other
                // panes.
                if (panelCascadedDeploymentLogs.isExpanded()) {
                    lstCascadedDeploymentLogs.getSelectionModel().clearSelection();
                }
            }
        });
        lstCascadedDeploymentLogs.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CascadedDeploymentLog>() {
            @Override
            public void changed(ObservableValue<? extends CascadedDeploymentLog> observable, CascadedDeploymentLog oldValue, CascadedDeploymentLog newValue) {
                if(newValue != null) {
                    if(oldValue == null || (oldValue != null && oldValue.getCascadedDeploymentLogId() != newValue.getCascadedDeploymentLogId())) {
                        propertyChangeSupport.firePropertyChange("mainLeftPanelController.selectedCascadedDeploymentLog", null, newValue);
                        // A cascaded log is checked against its cascaded workflow's permission.
                        // Every listed log therefore needs a non-null cascaded workflow.
                        btnRemoveCascadedDeploymentLog.setVisible(UserPrivilegeMap.getMapValue("Remove Cascaded Deployments Logs", newValue.getCascadedWorkFlow().getPermission()));
                    }
                }
            }
        });

        MenuItem mnuReload = new MenuItem("Reload");
        MenuItem mnuClose = new MenuItem("Close");
        mnuReload.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/reload.png"));
        mnuClose.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/close.png"));
        mnuReload.setStyle("-fx-text-fill: blue;");
        mnuClose.setStyle("-fx-text-fill: red;");
        // Reload sends the open project's id under "mainToolbarController.reloadProject". Close
        // sends "mainToolbarController.closeProject" with no values. currentProject is read at
        // click time, and the label is disabled while no project is open.
        mnuReload.setOnAction(event -> propertyChangeSupport.firePropertyChange("mainToolbarController.reloadProject", null, currentProject.getProjectId()));
        mnuClose.setOnAction(event -> propertyChangeSupport.firePropertyChange("mainToolbarController.closeProject", null, null));

        // Setting the context menu on the label also opens it on right-click.
        projectContextMenu = new ContextMenu(mnuReload, mnuClose);
        btnProjectSetting.setContextMenu(projectContextMenu);
        btnProjectSetting.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Any mouse button opens the menu at the pointer, shifted 70 pixels to the left of
                // it.
                projectContextMenu.show(btnProjectSetting, event.getScreenX() - 70, event.getScreenY());
            }
        });
        // Any negative id takes the disabling branch, so the panel starts with every field and
        // pane disabled and empty.
        updateProjectInfomation(-1);
    }

    /*
     * Project currently opened in the left panel.
     */
    private Project currentProject = null;
    /**
     * Built once in initialize and reused for every project that is opened.
     */
    private ContextMenu projectContextMenu;

    /**
     * Returns null while no project is open. Callers must check before they read from it.
     */
    public Project getCurrentProject() {
        return currentProject;
    }

    /**
     * Replaces the open project and rebuilds every pane from it; null clears the two text fields
     * and empties the lists. The toolbox is refreshed before the tool list, and authorizeUser runs
     * last, so button visibility reflects the new project. This does not change which panes are
     * enabled; updateProjectInfomation does that.
     */
    public void setCurrentProject(Project currentProject) {
        this.currentProject = currentProject;
        if (currentProject != null) {
            txtProjectName.setText(currentProject.getName());
            txtProjectName.setStyle("-fx-text-inner-color: black;");
            // Tooltips are 400 pixels wide and wrap, so a long name or description is shown in
            // full on hover.
            txtProjectName.setTooltip(generateToolTip(currentProject.getName(), 400));

            txtProjectDescription.setText(currentProject.getDescription());
            txtProjectDescription.setStyle("-fx-text-inner-color: black;");
            txtProjectDescription.setTooltip(generateToolTip(currentProject.getDescription(), 400));
        } else {
            txtProjectName.setText("");
            txtProjectDescription.setText("");
        }
        updateEnvironmentList();
        updateComponentList();
        updateToolBox();
        updateToolList();
        updateWorkflowList();
        updateDeploymentLogsList();
        updateCascadedWorkFlowList();
        updateCascadedDeploymentLogList();

        // The JavaFX table skin treats this properties key as a request to recreate its cells.
        // Putting it here makes the tool rows redraw after the table has been rebuilt for the new
        // project.
        tableViewTools.getProperties().put("tableRecreateKey", Boolean.TRUE);
        authorizeUser();
    }

    /**
     * Makes the name and description fields editable, and shows the add and remove buttons, from
     * the project's permission map. The keys read are "Project", "Environment", "Component",
     * "Tool", "WorkFlow" and "CascadedWorkFlow". Each key must be present: a missing key yields
     * null, which cannot unbox into these boolean setters. With no project open, the buttons keep
     * their previous state.
     */
    private void authorizeUser() {
        if (currentProject != null) {
            currentProject.getPermissionRule();
            txtProjectName.setEditable(currentProject.getPermissionMap().get("Project"));
            txtProjectDescription.setEditable(currentProject.getPermissionMap().get("Project"));
            btnAddEnvironment.setVisible(currentProject.getPermissionMap().get("Environment"));
            btnRemoveEnvironment.setVisible(currentProject.getPermissionMap().get("Environment"));
            btnAddComponent.setVisible(currentProject.getPermissionMap().get("Component"));
            btnRemoveComponent.setVisible(currentProject.getPermissionMap().get("Component"));
            btnAddTool.setVisible(currentProject.getPermissionMap().get("Tool"));
            btnRemoveTool.setVisible(currentProject.getPermissionMap().get("Tool"));
            btnAddWorkflow.setVisible(currentProject.getPermissionMap().get("WorkFlow"));
            btnRemoveWorkflow.setVisible(currentProject.getPermissionMap().get("WorkFlow"));
            btnAddCascadedWorkFlow.setVisible(currentProject.getPermissionMap().get("CascadedWorkFlow"));
            btnRemoveCascadedWorkFlow.setVisible(currentProject.getPermissionMap().get("CascadedWorkFlow"));

        }

    }

    /**
     * On a backend failure an error dialog is shown, and the previous project and lists stay as
     * they were.
     */
    public void setCurrentProject(int projectID) {
        try {
            setCurrentProject(ProjectService.getInstance().get(projectID, user));
        } catch (TempoEngineException e) {
            MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : projectService.get(projectID)", e);
        }
    }

    /**
     * A negative id means no project. That branch clears and disables everything but leaves
     * currentProject and the lists untouched. A non-negative id loads the project first and then
     * enables every pane, collapsing each one so no pane is open on the newly loaded project.
     */
    public void updateProjectInfomation(int projectID) {
        if (projectID < 0) {
            txtProjectName.setDisable(true);
            txtProjectName.setText("");
            btnProjectSetting.setDisable(true);
            txtProjectDescription.setDisable(true);
            txtProjectDescription.setText("");
            panelEnvironments.setDisable(true);
            panelEnvironments.setExpanded(false);
            panelComponents.setDisable(true);
            panelComponents.setExpanded(false);
            panelTools.setDisable(true);
            panelTools.setExpanded(false);
            panelWorkflows.setDisable(true);
            panelWorkflows.setExpanded(false);
            panelDeploymentLogs.setDisable(true);
            panelDeploymentLogs.setExpanded(false);
            panelCascadedWorkFlows.setDisable(true);
            panelCascadedWorkFlows.setExpanded(false);
            panelCascadedDeploymentLogs.setDisable(true);
            panelCascadedDeploymentLogs.setExpanded(false);
        } else {
            setCurrentProject(projectID);
            txtProjectName.setDisable(false);
            btnProjectSetting.setDisable(false);
            txtProjectDescription.setDisable(false);
            panelDeploymentLogs.setDisable(false);
            panelDeploymentLogs.setExpanded(false);
            panelWorkflows.setDisable(false);
            panelWorkflows.setExpanded(false);
            panelTools.setDisable(false);
            panelTools.setExpanded(false);
            panelComponents.setDisable(false);
            panelComponents.setExpanded(false);
            panelEnvironments.setDisable(false);
            panelEnvironments.setExpanded(false);
            panelCascadedWorkFlows.setDisable(false);
            panelCascadedWorkFlows.setExpanded(false);
            panelCascadedDeploymentLogs.setDisable(false);
            panelCascadedDeploymentLogs.setExpanded(false);
        }
    }

    /**
     * Applies the same disabling as the negative branch of updateProjectInfomation. It does not
     * clear currentProject or any list, so a later updateProjectInfomation call with a valid id
     * brings the panel back.
     */
    public void freezeWindow() {
        txtProjectName.setDisable(true);
        txtProjectName.setText("");
        btnProjectSetting.setDisable(true);
        txtProjectDescription.setDisable(true);
        txtProjectDescription.setText("");
        panelEnvironments.setDisable(true);
        panelEnvironments.setExpanded(false);
        panelComponents.setDisable(true);
        panelComponents.setExpanded(false);
        panelTools.setDisable(true);
        panelTools.setExpanded(false);
        panelWorkflows.setDisable(true);
        panelWorkflows.setExpanded(false);
        panelDeploymentLogs.setDisable(true);
        panelDeploymentLogs.setExpanded(false);
        panelCascadedWorkFlows.setDisable(true);
        panelCascadedWorkFlows.setExpanded(false);
        panelCascadedDeploymentLogs.setDisable(true);
        panelCascadedDeploymentLogs.setExpanded(false);
    }

    /**
     * This handler is empty. Name changes are handled by the text listener and the Enter key
     * handler set in initialize.
     */
    @FXML
    public void txtProjectName_Change() {
    }

    /**
     * This handler is empty. Description editing is handled by the listener and the key handler in
     * initialize.
     */
    @FXML
    public void txtProjectDescription_Change() {
    }

    /**
     * Accepts runs of letters and digits separated by a single space, apostrophe or hyphen, as
     * ProjectService.validateProjectName accepts. "O'Neil Build 2" matches, while "Build--2" does not.
     */
    private boolean isValidProjectName(String projectName) {
        // The whole string must match; a partial match is not enough. A name with a leading or
        // trailing space fails, which is why the caller trims first.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]+([ '-][a-zA-Z0-9]+)*");
        Matcher matcher = pattern.matcher(projectName);
        if (matcher.matches()) return true;
        return false;
    }

    //----------------------------------------- Environments list handling start -----------------------------------------
    public ObservableList<Environment> environmentList;

    /**
     * Returns null while no project is open. The returned object is the list that backs
     * lstEnvironments, so any change to it shows on screen.
     */
    public ObservableList<Environment> getEnvironmentList() {
        return environmentList;
    }

    /*
     * This function will update environment list in left panel from the current project. If the project is null then it will clear the
     * list in left panel
     */
    public void updateEnvironmentList() {
        // Environments with a null permission are left out of the pane, but they stay in the
        // project's own collection.
        if (currentProject != null) {
            ArrayList<Environment> envLst = new ArrayList<>();
            for (Environment environment : currentProject.getEnvironments()) {
                if (environment.getPermission() != null) {
                    environment.getMachineGroups().stream().forEach((machineGroup) -> {
                        machineGroup.getMachines().stream().forEach((machine) -> {
                            // Inside each listed environment, a machine that is not yet allowed
                            // becomes allowed when the environment's permission is admin, full
                            // control or change. A weaker permission leaves the machine flags as
                            // they are. The flag is written on the shared machine objects, so it
                            // stays set for every later reader.
                            if (!machine.isPermissionAllowed() && (environment.getPermission().isAdmin() || environment.getPermission().isFullControl() || environment.getPermission().isChange())) {
                                machine.setPermissionAllowed(true);
                            }
                        });
                    });
                    envLst.add(environment);
                }
            }
            // The names are compared without regard to case, so "build", "Prod" and "qa" sort in
            // that order.
            Collections.sort(envLst, new Comparator<Environment>() {
                @Override
                public int compare(Environment o1, Environment o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            // A new list object is made on every refresh. Anything that kept the old
            // environmentList keeps a list that is no longer on screen.
            environmentList = FXCollections.observableArrayList(envLst);
            // Environment list cell factory for custom VBox.
            lstEnvironments.setItems(environmentList);
            // Each call to the factory builds a cell, giving it a blank Environment.
            lstEnvironments.setCellFactory(listView -> new EnvironmentImageListCell(new Environment()));
        } else {
            environmentList = null;
            // This empties the list the ListView still holds, which is the previous
            // environmentList object, after the field has already been set to null.
            lstEnvironments.getItems().clear();
        }
    }


    /*
     * The function will pop up a dialog for user to select/input a new environment name.
     */
    @FXML
    public void btnAddEnvironment_Click() {
        // The dialog returns a two-element array: index 0 is the name and index 1 is the colour
        // code. workflowtList is passed along with them.
        Optional<Object[]> result = MessageBox.showInputAndChoiceEnvironmentDialog("Create New Environment",
                "Ex: Build, QA, UAT, Production.", "New Environment", "New Environment Name:", "color", null, null, workflowtList);

        // A cancelled dialog gives an empty Optional and nothing happens. A name of only spaces
        // passes this raw-text check and is caught after trimming below.
        if (result.isPresent() && (!(result.get())[0].toString().isEmpty())) {
            //Duplicate name validation for environment.
            try {
                String environmentName = result.get()[0].toString().trim();
                String colorcode = result.get()[1].toString().trim();
                // Both flags start as true for empty input. An empty name or colour is therefore
                // rejected even when the project has no environments and the loop below never
                // runs.
                boolean foundDuplicateName = environmentName.isEmpty();
                boolean foundDuplicateColor = colorcode.isEmpty();
                // Names and colour codes are compared without regard to case. For example, with
                // "QA" already using "#ff0000", entering "qa" with "#00ff00" sets only the name
                // flag and shows the name error.
                for (Environment environment : environmentList) {
                    if (environmentName.isEmpty())
                        foundDuplicateName = true;
                    if (environment.getName().equalsIgnoreCase(environmentName))
                        foundDuplicateName = true;
                    if (colorcode.isEmpty())
                        foundDuplicateColor = true;
                    if (environment.getColorCode().toString().equalsIgnoreCase(colorcode))
                        foundDuplicateColor = true;
                    // The loop stops at the first clash. When one flag is already set, the other
                    // flag may therefore miss a later clash, which changes which of the three
                    // error dialogs is shown.
                    if (foundDuplicateName | foundDuplicateColor) {
                        break;
                    }
                }
                if (!foundDuplicateName && !foundDuplicateColor) {
                    // The stored name is trimmed, but the colour is cast straight from the raw
                    // array element, so it keeps any surrounding spaces.
                    Environment environment = new Environment(result.get()[0].toString().trim(), currentProject);
                    environment.setColorCode((String) result.get()[1]);
                    // The service returns the saved environment, which replaces the local object
                    // before it is added to the project and the list, so both hold the backend's
                    // instance.
                    environment = EnvironmentService.getInstance().insert(environment);
                    currentProject.getEnvironments().add(environment);
                    environmentList.add(environment);
                } else if (foundDuplicateName && !foundDuplicateColor) {
                    MessageBox.showErrorDialog("Error Add Environment", "Invalid Environment Name", "Environment name is either empty or being duplicated.");
                    // Retrying calls this method again, which reopens the dialog. The cycle ends
                    // only when the user enters valid values or cancels, and each retry adds a
                    // stack frame.
                    btnAddEnvironment_Click();
                } else if (!foundDuplicateName && foundDuplicateColor) {
                    MessageBox.showErrorDialog("Error Add Environment", "Invalid Environment colorcode", "Environment colorcode is either empty or being duplicated.");
                    btnAddEnvironment_Click();
                } else {
                    MessageBox.showErrorDialog("Error Add Environment", "Invalid Environment Name and colorcode", "Environment name and colorcode is either empty or being duplicated.");
                    btnAddEnvironment_Click();
                }
            } catch (Exception ex) {
                // Any exception, including one from the backend insert, ends in this dialog, and
                // nothing is added to either list.
                MessageBox.showExceptionDialog("Error Add Environment", "Failed to process action", ex.getMessage(), ex);
            }
        } else if (result.isPresent()) {
            MessageBox.showErrorDialog("Error New Environment", "Invalid environment name and colorcode", "Environment name and colorcode cannot be empty.");
        }
    }

    /*
     * The function will do the validation required when trying to remove an environment and
     * then remove the environment from the project opened in the left side panel.
     * If machine groups of the environment are still in use, the user is offered a forced removal.
     */
    @FXML
    public void btnRemoveEnvironment_Click() {
        if (lstEnvironments.getSelectionModel().getSelectedItem() != null) {
            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Environment", "Are you sure?",
                    "This action cannot be undone.\nAre you sure you want to delete " + lstEnvironments.getSelectionModel().getSelectedItem().getName() + "?");
            // The answer is matched on the button text "Yes". get() assumes the dialog always
            // returns a button.
            if (result.get().getText().equalsIgnoreCase("Yes")) {
                try {
                    Environment environment = lstEnvironments.getSelectionModel().getSelectedItem();
                    // A true result allows a plain delete. A false result means the environment is
                    // still referenced, and the code builds a usage report that offers a forced
                    // removal.
                    if (ObjectValidateService.getInstance().validateEnvironmentDeletion(environment)) {
                        /*
                         * The clearNOSave message is fired. Here if any right panel controllers listening to this event can do there cleanup.
                         */
                        propertyChangeSupport.firePropertyChange("mainRightPanelController.clearNoSave", null, environment);
                        // The service answers with text. Only "true", in any letter case, counts
                        // as success; any other reply leaves the local state untouched and shows
                        // an error.
                        String dbResult = EnvironmentService.getInstance().delete(environment.getEnvironmentId());
                        if (dbResult.equalsIgnoreCase("true")) {
                            currentProject.getEnvironments().remove(environment);
                            environmentList.remove(environment);
                            // One list is reused for each parameter. Matching values are collected
                            // first and then removed with removeAll, because removing them while
                            // the stream walks the same list would throw
                            // ConcurrentModificationException.
                            List<EnvParamValue> removeValue = new ArrayList<>();
                            // remove environment related env param values from local cache when deleteing an environment
                            currentProject.getEnvParams().stream().forEach(envParam -> {
                                removeValue.clear();
                                envParam.getEnvParamValues().stream().forEach(envParamValue -> {
                                    // A parameter value belongs to an environment through the
                                    // environment held in its id object, and it is matched here by
                                    // environment id.
                                    if (envParamValue.getEnvParamValueId().getEnvironment().getEnvironmentId() == environment.getEnvironmentId())
                                        removeValue.add(envParamValue);
                                });
                                envParam.getEnvParamValues().removeAll(removeValue);
                            });
                        } else {
                            MessageBox.showErrorDialog("Error Remove Environment", null, "Failed to process action");
                        }
                    } else {
                        // machineGroupSet names only the groups that are used by some component or
                        // tool. componentMap and toolMap get an entry for every group, which may
                        // hold an empty set, keyed by group name.
                        Set<String> machineGroupSet = new HashSet<>();
                        Map<String, Set<Component>> componentMap = new HashMap<>();
                        Map<String, Set<Tool>> toolMap = new HashMap<>();
                        boolean haveSchedule = false;
                        boolean haveFlowWorkFlow = false;
                        // haveSchedule is set if any schedule of any workflow in the environment's
                        // project points at this environment.
                        for (WorkFlow workFlow : environment.getProject().getWorkFlows()) {
                            for (Schedule schedule : workFlow.getSchedules()) {
                                if (schedule.getEnvironment().getEnvironmentId() == environment.getEnvironmentId()) {
                                    haveSchedule = true;
                                }
                            }
                        }
                        // haveFlowWorkFlow is set if any step of any cascaded workflow uses this
                        // environment.
                        for (CascadedWorkFlow cascadedWorkFlow : environment.getProject().getCascadedWorkFlows()) {
                            for (FlowWorkFlow flowWorkFlow : cascadedWorkFlow.getFlowWorkFlows()) {
                                if (flowWorkFlow.getEnvironment().getEnvironmentId() == environment.getEnvironmentId()) {
                                    haveFlowWorkFlow = true;
                                }
                            }
                        }
                        // Two machine groups with the same name share one map key. The second
                        // group's sets then replace the first group's sets in the report.
                        environment.getMachineGroups().stream().forEach((machineGroup -> {
                            Set<Component> componentSet = new HashSet<>();
                            Set<Tool> toolSet = new HashSet<>();
                            currentProject.getComponents().stream().forEach(component -> {
                                if (component.getMachineGroups().contains(machineGroup)) {
                                    machineGroupSet.add(machineGroup.getName());
                                    componentSet.add(component);
                                }
                            });
                            currentProject.getTools().stream().forEach(tool -> {
                                if (tool.getMachineGroups().contains(machineGroup)) {
                                    machineGroupSet.add(machineGroup.getName());
                                    toolSet.add(tool);
                                }
                            });
                            componentMap.put(machineGroup.getName(), componentSet);
                            toolMap.put(machineGroup.getName(), toolSet);
                        }));
                        Optional<ButtonType> forceDeleteResult = MessageBox.showEnvironmentDeleteDialog("Remove Environment",
                                "Cannot remove environment: " + environment.getName() + " Following machine groups are used in the project."
                                , machineGroupSet, componentMap, toolMap, haveSchedule, haveFlowWorkFlow);
                        // removing all the machine groups and environment in cascaded data set
                        if (forceDeleteResult.get().getText().equalsIgnoreCase("Force Remove")) {
                            // With "Force Remove", every machine group of this environment is
                            // first detached from the project's components and tools in the local
                            // model. Only then is the backend asked to force the delete.
                            environment.getMachineGroups().stream().forEach(machineGroup -> {
                                currentProject.getComponents().stream().forEach(component -> {
                                    if (component.getMachineGroups().contains(machineGroup)) {
                                        component.getMachineGroups().remove(machineGroup);
                                    }
                                });
                                currentProject.getTools().stream().forEach(tool -> {
                                    if (tool.getMachineGroups().contains(machineGroup)) {
                                        tool.getMachineGroups().remove(machineGroup);
                                    }
                                });
                            });
                            // Right panels are told to drop their unsaved state for this
                            // environment before the forced delete, as in the plain path.
                            propertyChangeSupport.firePropertyChange("mainRightPanelController.clearNoSave", null, environment);
                            String dbResult = EnvironmentService.getInstance().forceDelete(environment.getEnvironmentId());
                            if (dbResult.equalsIgnoreCase("true")) {
                                currentProject.getEnvironments().remove(environment);
                                environmentList.remove(environment);
                                List<EnvParamValue> removeValue = new ArrayList<>();
                                // remove environment related env param values from local cache when deleteing an environment
                                currentProject.getEnvParams().stream().forEach(envParam -> {
                                    removeValue.clear();
                                    envParam.getEnvParamValues().stream().forEach(envParamValue -> {
                                        if (envParamValue.getEnvParamValueId().getEnvironment().getEnvironmentId() == environment.getEnvironmentId())
                                            removeValue.add(envParamValue);
                                    });
                                    envParam.getEnvParamValues().removeAll(removeValue);
                                });
                                // After a successful forced delete, the schedules aimed at this
                                // environment are removed from every workflow, collected first for
                                // the same ConcurrentModificationException reason as above.
                                List<Schedule> removeSchedule = new ArrayList<>();
                                // remove environment and schedule from workflow.
                                currentProject.getWorkFlows().stream().forEach(workflow -> {
                                    removeSchedule.clear();
                                    workflow.getSchedules().stream()
                                            .filter(schedule -> schedule.getEnvironment().getEnvironmentId() == environment.getEnvironmentId())
                                            .forEach(schedule -> removeSchedule.add(schedule));
                                    workflow.getSchedules().removeAll(removeSchedule);
                                });
                                // Cascaded workflow steps that used this environment are kept, but
                                // their environment is set to null, so they no longer point at the
                                // deleted environment.
                                currentProject.getCascadedWorkFlows().stream().forEach(cascadedWorkflow -> {
                                    cascadedWorkflow.getFlowWorkFlows().stream()
                                            .filter(flowWorkFlow -> flowWorkFlow.getEnvironment().getEnvironmentId() == environment.getEnvironmentId())
                                            .forEach(flowWorkflow -> flowWorkflow.setEnvironment(null));
                                });
                            } else {
                                MessageBox.showErrorDialog("Error Remove Environment", null, "Failed to process action");
                            }

                        }
                    }
                } catch (Exception ex) {
                    MessageBox.showExceptionDialog("Error Remove Environment", "Failed to process action", ex.getMessage(), ex);
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Environment", null, "Please select an environment to remove.");
        }
    }

    /**
     * Asks the other controllers to close every right panel first. A project id of -1 skips the
     * backend call, but the selection is still cleared.
     */
    public void btnRefreshEnvironments_Click() {
        try {
            // trigger to close all the right panels when click refresh button
            propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
            // request the environments(machine groups with project) based on the current project and refresh the environment list
            if (currentProject != null) {
                if (currentProject.getProjectId() != -1) {
                    currentProject.setEnvironments(EnvironmentService.getInstance().getEnvironmentsByProject(currentProject));
                    updateEnvironmentList();
                }
            }
            lstEnvironments.getSelectionModel().clearSelection();
        } catch (TempoEngineException e) {
            MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : EnvironmentService.getEnvironmentsByProject(projectID)", e);
        }
    }

    /*
     Here a old instance of the Environment object is replaced with a saved and versioned Environment object.
     Can this be done when calling updateEnvironmentList() function?
     */
    public void updateProjectWithSavedEnvironment(Environment oldEnv, Environment newEnv) {
        // When the old object is the selected one, the selection is cleared first, so nothing is
        // left selected on the object being replaced.
        if (lstEnvironments.getSelectionModel().getSelectedItem() == oldEnv) {
            lstEnvironments.getSelectionModel().select(-1);
        }
        // The saved copy takes the old object's position in the pane, so the on-screen order is
        // kept. In the project's collection it is appended at the end instead. A missing old
        // object is reported in an error dialog before the replacement.
        int index = environmentList.indexOf(oldEnv);
        if (index < 0) {
            MessageBox.showErrorDialog("Error", "Index < 0", "updateProjectWithSavedEnvironment");
        }
        environmentList.set(index, newEnv);
        currentProject.getEnvironments().remove(oldEnv);
        currentProject.getEnvironments().add(newEnv);
    }

    public void btnEnvironmentParameters_Click(ActionEvent actionEvent) {
        // Only fires an event with the open project. A listener of
        // "mainLeftPanelController.environmentParameters" decides what to show.
        propertyChangeSupport.firePropertyChange("mainLeftPanelController.environmentParameters", null, currentProject);
    }

    public void btnMachineParameters_Click(ActionEvent actionEvent) {
        // Fires "mainLeftPanelController.machineParameters" with the open project for a listener
        // to act on.
        propertyChangeSupport.firePropertyChange("mainLeftPanelController.machineParameters", null, currentProject);
    }

    //----------------------------------------- Environments list handling end -----------------------------------------

    //----------------------------------------- Components list handling start -----------------------------------------
    public ObservableList<Component> componentList;
    /**
     * Sorts components by name without regard to case. updateComponentList applies it before
     * handing the list to the view.
     */
    Comparator<? super Component> compareByComponentName = (o1, o2) ->
            o1.getName().compareToIgnoreCase(o2.getName());

    /*
     * This function will update component list in left panel from the current project. If the project is null then it will clear the
     * list in left panel
     */
    public void updateComponentList() {
        // Components with a null permission are hidden from the pane but stay in the project's
        // collection. Each refresh makes a new sorted list object.
        if (currentProject != null) {
            List<Component> compoList = new ArrayList<>();
            for (Component component : currentProject.getComponents()) {
                if (component.getPermission() != null) {
                    compoList.add(component);
                }
            }
            componentList = FXCollections.observableArrayList(compoList);
            lstComponents.setCellFactory(listView -> new ComponentImageListCell(new Component()));
            FXCollections.sort(componentList, compareByComponentName);
            lstComponents.setItems(componentList);
        } else {
            componentList = null;
            lstComponents.getItems().clear();
        }
    }

    /*
     * The function will pop up a dialog for user to select/input a new component name.
     */
    @FXML
    public void btnAddComponent_Click() {
        Optional<String> result = MessageBox.showInputBox("Create New Component", "Ex: Dashboard, Backend, Analyser",
                "New Component Name:", "NewComponent");
        // An empty raw result shows the error in the last branch. A result of only spaces passes
        // here and is caught by the trimmed check below.
        if (result.isPresent() && (!result.get().isEmpty())) {
            try {
                String componentName = result.get().trim();
                boolean foundDuplicate = false;
                // Duplicates are found by a case-insensitive name match against the listed
                // components only. Components hidden for having a null permission are not
                // compared.
                for (Component component : componentList) {
                    if (component.getName().equalsIgnoreCase(componentName)) {
                        foundDuplicate = true;
                        break;
                    }
                }
                if (componentName.isEmpty())
                    foundDuplicate = true;
                if (!foundDuplicate) {
                    // The component is created from the raw dialog text, not the trimmed name. "
                    // Web " is therefore stored with its spaces, while the duplicate check
                    // compared "Web".
                    Component component = new Component(result.get(), currentProject);
                    component = ComponentService.getInstance().insert(component);
                    currentProject.getComponents().add(component);
                    componentList.add(component);
                } else {
                    MessageBox.showErrorDialog("Error Add Component", "Invalid Component Name", "Component name cannot be duplicated or empty.");
                    // Reopens the dialog by recursion until the user enters a valid name or
                    // cancels.
                    btnAddComponent_Click();
                }
            } catch (Exception ex) {
                MessageBox.showExceptionDialog("Error Add Component", "Failed to process action", ex.getMessage(), ex);
            }
        } else if (result.isPresent()) {
            MessageBox.showErrorDialog("Error New Component", "Invalid Component name", "Component name cannot be empty.");
        }
    }

    /*
     * The function will do the validation required when trying to remove a component and
     * then remove the component from the project opened in the left side panel.
     * If the component is already attached to a workflow, then cancel the deletion of component.
     */
    @FXML
    public void btnRemoveComponent_Click() {
        if (lstComponents.getSelectionModel().getSelectedItem() != null) {
            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Component", "Are you sure?",
                    "This action cannot be undone.\nAre you sure you want to delete " + lstComponents.getSelectionModel().getSelectedItem().getName() + "?");
            if (result.get().getText().equalsIgnoreCase("Yes")) {
                try {
                    Component component = lstComponents.getSelectionModel().getSelectedItem();
                    // A false result means the component is in use. The delete is refused and the
                    // user is told it is used in a workflow.
                    if (ObjectValidateService.getInstance().validateComponentDeletion(component)) {
                        /*
                         * The clearNOSave message is fired. Here if any right panel controllers listening to this event can do there cleanup.
                         */
                        propertyChangeSupport.firePropertyChange("mainRightPanelController.clearNoSave", null, component);
                        // Only the reply "true" removes the component from the pane and from the
                        // project.
                        String dbResult = ComponentService.getInstance().delete(component.getComponentId());
                        if (dbResult.equalsIgnoreCase("true")) {
                            componentList.remove(component);
                            currentProject.getComponents().remove(component);
                        } else
                            MessageBox.showErrorDialog("Error Remove Component", null, "Failed to process action");
                    } else {
                        MessageBox.showErrorDialog("Error Remove Component", "Cannot remove the component: " + component.getName(), "Component is used in a workflow.");
                    }
                } catch (Exception ex) {
                    MessageBox.showExceptionDialog("Error Remove Component", "Failed to process action", ex.getMessage(), ex);
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Component", null, "Please select a component to remove.");
        }
    }

    /**
     * Reads currentProject without a null check, so it assumes a project is open.
     */
    public void btnRefreshComponents_Click() {
        try {
            // trigger to close all the right panels when click refresh button
            propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
            // request the components based on the current project and refresh the components list
            currentProject.setComponents(ComponentService.getInstance().getComponentByProjectId(currentProject));
            updateComponentList();
            lstComponents.getSelectionModel().clearSelection();
        } catch (TempoEngineException e) {
            MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : ComponentService.getComponentByProjectId(projectID)", e);
        }
    }

    /*
     Here a old instance of the Component object is replaced with a saved and versioned Component object.
     Can this be done when calling updateComponentList() function?
     */
    public void updateProjectWithSavedComponent(Component oldComp, Component newComp) {
        // Same swap as for environments: the list position is kept, and in the project's
        // collection the new copy is appended at the end.
        if (lstComponents.getSelectionModel().getSelectedItem() == oldComp) {
            lstComponents.getSelectionModel().select(-1);
        }
        int index = componentList.indexOf(oldComp);
        if (index < 0) {
            MessageBox.showErrorDialog("Error", "Index < 0", "updateProjectWithSavedComponent");
        }
        componentList.set(index, newComp);
        currentProject.getComponents().remove(oldComp);
        currentProject.getComponents().add(newComp);
    }

    //----------------------------------------- Components list handling end -----------------------------------------

    //----------------------------------------- ToolBox list handling start -----------------------------------------
    private ToolBox toolBox;
    /**
     * This single root is kept across refreshes; only its children are rebuilt. The same TreeItem
     * is handed to the add-tool dialog.
     */
    private TreeItem<Object> toolboxRoot = new TreeItem<>("ToolBox");
    /**
     * Stays null until updateToolBox succeeds with a project open. btnAddTool_Click passes it to
     * the dialog as is.
     */
    private Callback<TreeView<Object>, TreeCell<Object>> toolboxCellFactory;

    public ToolBox getToolBox() {
        return toolBox;
    }

    /**
     * Fetches the toolbox and rebuilds the tree under toolboxRoot as sorted groups with their
     * tools. It also rebuilds the cell factory. With no project open, it only drops the toolbox
     * reference, and the tree keeps its old children.
     */
    public void updateToolBox() {
        if (currentProject != null) {
            try {
                toolBox = ToolBoxService.getInstance().get();
                for (ToolGroup toolGroup : toolBox.getToolGroups()) {
                    // The group with id "TempoGeneral" is taken out of the fetched toolbox, so it
                    // cannot be picked in the add-tool dialog.
                    if (toolGroup.getToolGroupId().equals("TempoGeneral")) {
                        toolBox.getToolGroups().remove(toolGroup);
                        // The loop breaks right after removing the group, because going on through
                        // a for-each over a list that was just changed would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                toolboxRoot.getChildren().clear();
                toolboxRoot.setExpanded(true);
                // Only the copy is sorted, by group id without regard to case. The toolbox's own
                // group order stays as the service returned it.
                ObservableList<ToolGroup> toolGroupObservableList = FXCollections.observableArrayList(toolBox.getToolGroups());
                Comparator<? super ToolGroup> comparatorByToolGroupName = (o1, o2) ->
                        o1.getToolGroupId().compareToIgnoreCase(o2.getToolGroupId());
                FXCollections.sort(toolGroupObservableList, comparatorByToolGroupName);

                toolGroupObservableList.stream().forEach(toolGroup -> {
                    TreeItem<Object> toolGroupTreeItem = new TreeItem<Object>(toolGroup, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/tools.png"));
                    toolGroupTreeItem.setExpanded(true);
                    toolboxRoot.getChildren().add(toolGroupTreeItem);
                    // This is the toolbox's Tool type, not the project Tool imported at the top.
                    // The tools inside a group keep the order the group gives them.
                    List<com.dormelor.tempo.engine.toolbox.model.Tool> tools = toolGroup.getTools();
                    tools.stream().forEach(tool -> {
                        TreeItem<Object> machineGroupTreeItem = new TreeItem<Object>(tool, new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/tool.png"));
                        toolGroupTreeItem.getChildren().add(machineGroupTreeItem);
                    });
                });

                // A fresh factory is built on each refresh. It renders groups by id, toolbox tools
                // by tool id, and anything else, such as the root string "ToolBox", through
                // toString.
                toolboxCellFactory = new Callback<TreeView<Object>, TreeCell<Object>>() {
                    @Override
                    public TreeCell<Object> call(TreeView<Object> param) {
                        TreeCell<Object> cell = new TreeCell<Object>() {
                            @Override
                            public void updateItem(Object item, boolean empty) {
                                super.updateItem(item, empty);
                                // Cells are reused, so an empty or null item must clear both the
                                // text and the icon, or the cell would keep a previous row's
                                // content.
                                if (item == null) {
                                    setText(null);
                                    setGraphic(null);
                                    return;
                                }
                                if (item instanceof ToolGroup) {
                                    ToolGroup toolGroup = (ToolGroup) item;
                                    setText(toolGroup.getToolGroupId());
                                    setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/tools.png"));
                                } else if (item instanceof com.dormelor.tempo.engine.toolbox.model.Tool) {
                                    com.dormelor.tempo.engine.toolbox.model.Tool tool = (com.dormelor.tempo.engine.toolbox.model.Tool) item;
                                    setText(tool.getToolId());
                                    setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/tool.png"));
                                } else {
                                    setText(item.toString());
                                    setGraphic(null);
                                }
                            }
                        };

                        return cell;
                    }
                };
            } catch (TempoEngineException e) {
                MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : ToolBoxService.get()", e);
            }
        } else {
            // Leaves toolboxRoot and toolboxCellFactory as they were. Only the toolbox reference
            // is cleared.
            toolBox = null;
        }
    }
    //----------------------------------------- ToolBox list handling end -----------------------------------------

    //----------------------------------------- Tools list handling start -----------------------------------------
    public ObservableList<Tool> toolList;

    /*
     * This function will update tool list in left panel from the current project. If the project is null then it will clear the
     * list in left panel
     */
    public void updateToolList() {
        // A tool is listed only if its permission is set and its mapping id is not
        // "TempoGeneral.WorkFlowStatus". That id follows the "group.tool" form built in
        // btnAddTool_Click.
        if (currentProject != null) {
            List<Tool> tools = new ArrayList<>();
            for (Tool tool : currentProject.getTools()) {
                if (!tool.getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
                    if (tool.getPermission() != null) {
                        tools.add(tool);
                    }
                }
            }
            // Each refresh makes a new list object. Code that kept the old toolList no longer
            // affects the table.
            toolList = FXCollections.observableArrayList(tools);

            // The columns are rebuilt on every refresh, and the old ones are cleared below, so
            // repeated refreshes do not stack duplicate columns.
            TableColumn<Tool, String> toolNameColumn = new TableColumn<Tool, String>("Tool Name");
            toolNameColumn.setCellFactory(new Callback<TableColumn<Tool, String>, TableCell<Tool, String>>() {
                @Override
                public TableCell<Tool, String> call(TableColumn<Tool, String> param) {
                    TextFieldTableCell<Tool, String> textFieldTableCell = new TextFieldTableCell<Tool, String>() {
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            // The early return comes after super.updateItem, which blanks an empty
                            // cell's text. An empty cell therefore gets no new tooltip.
                            if (empty) return;
                            setText(item);
                            // Each non-empty cell gets its own 300-pixel wrapping tooltip with the
                            // full tool name, so a name cut off by the 220-pixel column can still
                            // be read.
                            Tooltip tooltip = new Tooltip(item);
                            tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/info-white.png"));
                            tooltip.setStyle("-fx-font-weight: bold");

                            tooltip.setWrapText(true);
                            tooltip.setWidth(300);
                            tooltip.setMaxWidth(300);
                            setTooltip(tooltip);
                        }
                    };
                    return textFieldTableCell;
                }
            });
            toolNameColumn.setPrefWidth(220);
            toolNameColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Tool, String>, ObservableValue<String>>() {
                public ObservableValue<String> call(TableColumn.CellDataFeatures<Tool, String> param) {
                    return new SimpleStringProperty(param.getValue().getName());
                }
            });

            TableColumn<Tool, String> toolTypeColumn = new TableColumn<Tool, String>("Type");
            toolTypeColumn.setPrefWidth(150);
            toolTypeColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Tool, String>, ObservableValue<String>>() {
                public ObservableValue<String> call(TableColumn.CellDataFeatures<Tool, String> param) {
                    // The Type column shows the mapping id as stored, for example "Group.ToolId".
                    return new SimpleStringProperty(param.getValue().getToolMappingId());
                }
            });
            // Columns are cleared and added again. Sorting then happens before setItems, so the
            // table shows tools ordered by name without regard to case.
            tableViewTools.getColumns().clear();
            tableViewTools.getColumns().addAll(toolNameColumn, toolTypeColumn);

            Comparator<? super Tool> comparatorByToolName = (o1, o2) ->
                    o1.getName().compareToIgnoreCase(o2.getName());
            FXCollections.sort(toolList, comparatorByToolName);
            tableViewTools.setItems(toolList);
            tableViewTools.getSelectionModel().clearSelection();
        } else {
            toolList = null;
            tableViewTools.getItems().clear();
        }
    }

    /*
     * The function will pop up a dialog for user to select/input a new tool name.
     */
    @FXML
    public void btnAddTool_Click() {
        // The dialog returns the typed name paired with the chosen tree item, which may be a
        // group, a tool or the root.
        Optional<Pair<String, TreeItem<Object>>> result = MessageBox.showInputAndTreeViewDialog("Add New Tool", "Ex: MySQL, TFS, ApacheTomcat",
                null, "New Tool Name:", "Type:", toolboxRoot, toolboxCellFactory, false,
                new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/32/tools.png"));

        result.ifPresent(stringTreeItemPair -> {
            // An empty name or no chosen item ends the handler without any message.
            if ((!stringTreeItemPair.getKey().isEmpty()) && (stringTreeItemPair.getValue() != null)) {
                // Only a tool leaf is accepted. Choosing a group or the root silently does
                // nothing.
                if (stringTreeItemPair.getValue().getValue() instanceof com.dormelor.tempo.engine.toolbox.model.Tool) {
                    TreeItem<Object> treeItem = stringTreeItemPair.getValue();
                    com.dormelor.tempo.engine.toolbox.model.Tool tool = (com.dormelor.tempo.engine.toolbox.model.Tool) treeItem.getValue();
                    ToolGroup toolGroup = (ToolGroup) treeItem.getParent().getValue();
                    // The mapping id joins the parent group's id and the tool id with a dot. For
                    // example, group "G" and tool "T" give "G.T". The tool name is the raw dialog
                    // text.
                    Tool tool_db = new Tool(stringTreeItemPair.getKey(), toolGroup.getToolGroupId() + "." + tool.getToolId(), currentProject);
                    boolean foundDuplicate = false;
                    for (Tool tool1 : toolList) {
                        // A duplicate needs both the same name, compared without regard to case
                        // and with the new name trimmed, and the same mapping id. "DB" may
                        // therefore exist once as "G.A" and once as "G.B".
                        if (tool1.getName().equalsIgnoreCase(tool_db.getName().trim()) && tool1.getToolMappingId().equalsIgnoreCase(tool_db.getToolMappingId())) {
                            foundDuplicate = true;
                            break;
                        }
                    }

                    if (!foundDuplicate) {
                        try {
                            // bulkInsert returns the saved tool, or null. Null is shown as a
                            // backend configuration problem, and nothing is added.
                            tool_db = ToolService.getInstance().bulkInsert(tool_db);
                            if (tool_db != null) {
                                toolList.add(tool_db);
                                currentProject.getTools().add(tool_db);
                            } else {
                                MessageBox.showErrorDialog("Add New Tool", "Failed", "Please contact administrator. (Problem with the backend tool configurations)");
                            }
                        } catch (TempoEngineException ex) {
                            MessageBox.showExceptionDialog("Error Add New Tool", "Failed to process action", ex.getMessage(), ex);
                        }
                    } else {
                        MessageBox.showErrorDialog("Error Add Tool", "Duplicate Tool Name", "Tool name cannot be duplicated in the same tool type.");
                    }
                }
            }
        });
    }

    /*
     * The function will do the validation required when trying to remove a tool and
     * then remove the tool from the project opened in the left side panel.
     * If the tool is used in a workflow, then cancel the deletion of the tool.
     */
    @FXML
    public void btnRemoveTool_Click() {
        if (tableViewTools.getSelectionModel().getSelectedItem() != null) {
            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Tool", "Are you sure?",
                    "This action cannot be undone.\nAre you sure you want to delete " + tableViewTools.getSelectionModel().getSelectedItem().getName() + "?");
            if (result.get().getText().equalsIgnoreCase("Yes")) {
                try {
                    Tool tool = tableViewTools.getSelectionModel().getSelectedItem();
                    // The service returns the workflows that use the tool. An empty set means the
                    // tool is free to delete.
                    Set<WorkFlow> workFlowSet = ObjectValidateService.getInstance().validateToolDeletion(tool);
                    if (workFlowSet != null && workFlowSet.isEmpty()) {
                        /*
                         * The clearNOSave message is fired. Here if any right panel controllers listening to this event can do there cleanup.
                         */
                        propertyChangeSupport.firePropertyChange("mainRightPanelController.clearNoSave", null, tool);
                        // Only the reply "true" removes the tool from the table, from the project
                        // and from its machine groups.
                        String dbResult = ToolService.getInstance().delete(tool.getToolId());
                        if (dbResult.equalsIgnoreCase("true")) {
                            toolList.remove(tool);
                            currentProject.getTools().remove(tool);
                            //Removing the tool from saved machine group objects as well.
                            tool.getMachineGroups().stream().forEach(machineGroup -> machineGroup.getTools().remove(tool));
                        } else {
                            MessageBox.showErrorDialog("Error Remove Tool", null, "Failed to process action");
                        }
                    } else {
                        // The error lists the blocking workflows one per line, numbered from 1,
                        // for example "\t1. Deploy\n\t2. Restore\n".
                        String workflowNames = "";
                        int i = 1;
                        for (WorkFlow workFlow : workFlowSet) {
                            workflowNames += "\t" + i + ". " + workFlow.getName() + "\n";
                            i++;
                        }
                        MessageBox.showErrorDialog("Error Remove Tool", "Cannot remove the Tool: " + tool.getName(),
                                "Tool is used in the following workflow(s):\n" + workflowNames);
                    }
                } catch (Exception ex) {
                    MessageBox.showExceptionDialog("Error Remove Tool", "Failed to process action", ex.getMessage(), ex);
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Tool", null, "Please select a tool to remove.");
        }
    }

    /**
     * Reads currentProject without a null check. It closes the right panels, reloads the project's
     * tools and rebuilds the toolbox before the tool list.
     */
    public void btnRefreshTools_Click() {
        try {
            // trigger to close all the right panels when click refresh button
            propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
            // request the tools based on the current project
            currentProject.setTools(ToolService.getInstance().getByProject(currentProject));
            // update tool box first then tool list
            updateToolBox();
            updateToolList();
            tableViewTools.getSelectionModel().clearSelection();
        } catch (TempoEngineException e) {
            MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : ToolService.getByProject(projectID)", e);
        }
    }

    /*
        Here a old instance of the Tool object is replaced with a saved and versioned Tool object.
        Can this be done when calling updateToolList() function?
    */
    public void updateProjectWithSavedTool(Tool oldTool, Tool newTool) {
        // When the old tool is selected, the selection is cleared before the saved copy takes its
        // table position. In the project's collection the copy is appended at the end.
        if (tableViewTools.getSelectionModel().getSelectedItem() == oldTool) {
            tableViewTools.getSelectionModel().select(-1);
        }
        int index = toolList.indexOf(oldTool);
        if (index < 0) {
            MessageBox.showErrorDialog("Error", "Index < 0", "updateProjectWithSavedTool");
        }
        toolList.set(index, newTool);
        currentProject.getTools().remove(oldTool);
        currentProject.getTools().add(newTool);
    }

    //----------------------------------------- Tools list handling end -----------------------------------------

    //----------------------------------------- Workflows table handling start -----------------------------------------
    public ObservableList<WorkFlow> workflowtList;
    /**
     * workflowtList holds every workflow of the project, sorted by name, and is given to the add
     * dialogs and used for duplicate checks. workflowtableList holds only workflows with a
     * permission, in project order, and backs the table.
     */
    public ObservableList<WorkFlow> workflowtableList;
    /**
     * Execution monitors that are currently open. btnRemoveWorkflow_Click refuses to delete a
     * workflow that has one.
     */
    private Set<WorkflowExecutionMonitorController> workflowExecutionMonitorControllerSet = new HashSet<>();

    public void addActiveWorklowExecutionMonitor(WorkflowExecutionMonitorController workflowExecutionMonitorController) {
        // Registered monitors stay in the set until removeWorkflowExecutionMonitor is called for
        // them.
        workflowExecutionMonitorControllerSet.add(workflowExecutionMonitorController);
    }

    public void removeWorkflowExecutionMonitor(WorkflowExecutionMonitorController workflowExecutionMonitorController) {
        workflowExecutionMonitorControllerSet.remove(workflowExecutionMonitorController);
        // Clearing the selection after a monitor closes lets a click on the same workflow fire its
        // selection event again.
        tableViewWorkflows.getSelectionModel().clearSelection();
    }

    /**
     * Matches by workflow id, not by object, so a reloaded copy of the workflow still finds its
     * monitor. It returns null when none is open.
     */
    public WorkflowExecutionMonitorController getActiveWorkflowExecutionMonitorController(WorkFlow workFlow) {
        for (WorkflowExecutionMonitorController workflowExecutionMonitorController1 : workflowExecutionMonitorControllerSet) {
            if (workflowExecutionMonitorController1.getWorkflow().getWorkFlowId() == workFlow.getWorkFlowId()) {
                return workflowExecutionMonitorController1;
            }
        }
        return null;
    }

    public void setSelectedWorkflow(WorkFlow workflow) {
        WorkFlow workflowIntheList = null;
        // The loop runs over the whole table. If two rows share the id, the last one wins.
        for (WorkFlow workFlow : tableViewWorkflows.getItems()) {
            if (workFlow.getWorkFlowId() == workflow.getWorkFlowId()) {
                workflowIntheList = workFlow;
            }
        }
        if (workflowIntheList != null) {
            // Expanding the pane runs its expansion listener, which clears the table selection,
            // before the new selection is made.
            accordionLeftPanel.setExpandedPane(panelWorkflows);
            int index = tableViewWorkflows.getItems().indexOf(workflowIntheList);
            if (index >= 0) {
                // Scroll, select and focus are queued with Platform.runLater, so they run on the
                // JavaFX thread after the current event has been handled.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        tableViewWorkflows.scrollTo(index);
                        tableViewWorkflows.getSelectionModel().select(index);
                        tableViewWorkflows.getFocusModel().focus(index);
                    }
                });
            }
        }
    }

    /*
     * This function will update workflow table in left panel from the current project. If the project is null then it will clear the
     * table in left panel
     */
    public void updateWorkflowList() {
        if (currentProject != null) {
            // This full list is built before the filtered one and includes workflows whose
            // permission is null.
            workflowtList = FXCollections.observableArrayList(currentProject.getWorkFlows());
            List<WorkFlow> wfList = new ArrayList<>();
            for (WorkFlow workFlow : currentProject.getWorkFlows()) {
                if (workFlow.getPermission() != null) {
                    wfList.add(workFlow);
                }
            }
            workflowtableList = FXCollections.observableArrayList(wfList);
            Comparator<? super WorkFlow> comparatorByWorkFlowName = (o1, o2) ->
                    o1.getName().compareToIgnoreCase(o2.getName());
            // Only the full list is sorted. The table list keeps the order of the project's
            // collection.
            FXCollections.sort(workflowtList, comparatorByWorkFlowName);

            TableColumn<WorkFlow, String> workflowNameColumn = new TableColumn<WorkFlow, String>("Workflow Name");
            workflowNameColumn.setPrefWidth(220);
            workflowNameColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<WorkFlow, String>, ObservableValue<String>>() {
                public ObservableValue<String> call(TableColumn.CellDataFeatures<WorkFlow, String> param) {
                    return new SimpleStringProperty(param.getValue().getName());
                }
            });

            TableColumn<WorkFlow, String> componentNameColumn = new TableColumn<WorkFlow, String>("Component");
            componentNameColumn.setPrefWidth(160);
            componentNameColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<WorkFlow, String>, ObservableValue<String>>() {
                public ObservableValue<String> call(TableColumn.CellDataFeatures<WorkFlow, String> param) {
                    // If reading the component name throws, for example when a workflow has no
                    // component, the stack trace is printed and the cell shows an empty string.
                    try {
                        return new SimpleStringProperty(param.getValue().getComponent().getName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return new SimpleStringProperty("");
                }
            });

            // The old columns are removed before the new ones are added, so repeated refreshes
            // keep exactly two columns.
            tableViewWorkflows.getColumns().clear();
            tableViewWorkflows.setItems(workflowtableList);
            tableViewWorkflows.getColumns().addAll(workflowNameColumn, componentNameColumn);
            tableViewWorkflows.getSelectionModel().clearSelection();
        } else {
            workflowtableList = null;
            tableViewWorkflows.getItems().clear();
        }
    }

    /*
     * The function will pop up a dialog for user to select/input a new workflow name.
     */
    @FXML
    public void btnAddWorkflow_Click() {
        // The dialog returns an array: index 0 is the name, index 1 is a workflow to copy, and
        // index 2 is the component for a new workflow.
        Optional<Object[]> result = MessageBox.showInputAndChoiceDialog("Create New Workflow",
                "Ex: Deploy, Restore, Init", null, "New Workflow Name:", "Component:", componentList, null, workflowtList);
        if (result.isPresent()) {
            //validation
            Boolean duplicate = false;

            // As a regex this is a character class. Any one of / ~ # % & * : < > ? | \ or -
            // anywhere in the trimmed name rejects it; for example, "Deploy-QA" is refused because
            // of the hyphen.
            String patternString = "[//~#%&*:<>?|\\\\-]";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher((result.get()[0].toString().trim()));
            boolean matches = matcher.find();
            if (!matches) {
                for (WorkFlow workflow1 : workflowtList) {
                    try {
                        // The duplicate test is an exact, case-sensitive comparison of trimmed
                        // names against every workflow, including the hidden ones. An exception
                        // while comparing is swallowed, and that workflow is skipped.
                        if (workflow1.getName().trim().equals((result.get()[0].toString().trim()))) {
                            duplicate = true;
                            MessageBox.showErrorDialog("Duplicate workflow name", "Please enter a different workflow name");
                        }
                    } catch (Exception exp) {
                    }
                }
            } else {
                MessageBox.showErrorDialog("Invalid workflow name", "Workflow name cannot contain " + patternString);
                duplicate = true;
            }
            if (!duplicate) {
                try {
                    // With no source workflow, a new workflow is created with the chosen
                    // component. With no component, the source workflow is copied. If both are
                    // set, nothing is created.
                    if ((result.isPresent()) && ((result.get()[1]) == null)) {
                        String name = result.get()[0].toString().trim();
                        Component component = (Component) (result.get()[2]);
                        WorkFlow workFlow = new WorkFlow(name, "", component);
                        workFlow = WorkFlowService.getInstance().insert(workFlow);
                        // The component object from the dialog is set again on the workflow
                        // returned by the insert.
                        workFlow.setComponent((Component) result.get()[2]);
                        workflowtList.add(workFlow);
                        workflowtableList.add(workFlow);
                        currentProject.getWorkFlows().add(workFlow);
                    } else if ((result.isPresent()) && ((result.get()[2]) == null)) {
                        // The copy path uses the untrimmed name, unlike the new-workflow path
                        // above.
                        String name = result.get()[0].toString();
                        WorkFlow workFlow = WorkFlowService.getInstance().addCopyWorkFlow((WorkFlow) (result.get()[1]), name);

                        workflowtList.add(workFlow);
                        workflowtableList.add(workFlow);
                        currentProject.getWorkFlows().add(workFlow);
                    }
                } catch (TempoEngineException exp) {
                    MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : Cannot add a new workflow", exp);
                }
            }
        }
    }

    /*
     * The function will do the validation required when trying to remove a workflow and
     * then remove the workflow from the project opened in the left side panel.
     * If the workflow is already attached to a cascaded workflow, then cancel the deletion of workflow.
     */
    @FXML
    public void btnRemoveWorkflow_Click() {
        // Workflow use inside cascaded workflows is checked before the confirmation dialog.
        Set<CascadedWorkFlow> cascadedWorkFlows = new HashSet<>();
        if (tableViewWorkflows.getSelectionModel().getSelectedItem() != null) {
            // Lambdas can only use effectively final locals, so a Label's text serves as a mutable
            // flag: "0" means free and "1" means used.
            Label cannotRemove = new Label("0");
            currentProject.getCascadedWorkFlows().stream().forEach(cascadedWorkFlow -> {
                cascadedWorkFlow.getFlowWorkFlows().stream().forEach(flowWorkFlow -> {
                    // The match is on workflow name, not id. Any cascaded step whose workflow has
                    // the same name blocks the delete.
                    if (flowWorkFlow.getWorkFlow().getName().equals(tableViewWorkflows.getSelectionModel().getSelectedItem().getName())) {
                        cannotRemove.setText("1");
                        cascadedWorkFlows.add(cascadedWorkFlow);
                    }
                });
            });
            if (cannotRemove.getText().equals("1")) {
                MessageBox.showWorkflowValidation("Cannot Remove Workflow", "The Workflow is being used in the following Cascade Workflows", cascadedWorkFlows);
            } else {
                Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Workflow", "Are you sure?",
                        "This action cannot be undone.\nAre you sure you want to delete " + tableViewWorkflows.getSelectionModel().getSelectedItem().getName() + "?");
                if (result.get().getText().equalsIgnoreCase("Yes")) {
                    // A workflow with an open execution monitor cannot be removed.
                    if (getActiveWorkflowExecutionMonitorController(tableViewWorkflows.getSelectionModel().getSelectedItem()) == null) {
                        try {
                            WorkFlow workflow = tableViewWorkflows.getSelectionModel().getSelectedItem();
                            /*
                             * The clearNOSave message is fired. Here if any right panel controllers listening to this event can do there cleanup.
                             */
                            propertyChangeSupport.firePropertyChange("mainRightPanelController.clearNoSave", null, workflow);
                            String dbResult = WorkFlowService.getInstance().delete(workflow.getWorkFlowId());
                            if (dbResult.equalsIgnoreCase("true")) {
                                workflowtList.remove(workflow);
                                workflowtableList.remove(workflow);
                                currentProject.getWorkFlows().remove(workflow);
                                // Deployment logs are gathered from the project's workflows, so
                                // the log pane is rebuilt once the workflow is gone.
                                updateDeploymentLogsList();
                            } else
                                MessageBox.showErrorDialog("Error Remove Workflow", null, "Failed to process action");
                        } catch (Exception ex) {
                            MessageBox.showExceptionDialog("Error Remove Workflow", "Failed to process action", ex.getMessage(), ex);
                        }
                    } else {
                        com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showErrorDialog("Remove Workflow", "The selected workflow cannot be removed because currently it is being executed.");
                    }
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Workflow", null, "Please select a workflow to remove.");
        }
    }

    /**
     * Reloads the workflows, then rebuilds both the workflow table and the deployment log list,
     * since the logs come from the workflows.
     */
    public void btnRefreshWorkflows_Click() {
        try {
            // trigger to close all the right panels when click refresh button
            propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
            // request the workflows based on the current project
            currentProject.setWorkFlows(WorkFlowService.getInstance().getAllByProject(currentProject));
            updateWorkflowList();
            updateDeploymentLogsList();
            tableViewWorkflows.getSelectionModel().clearSelection();
            lstDeploymentLog.getSelectionModel().clearSelection();
        } catch (TempoEngineException e) {
            MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : ToolService.getByProject(projectID)", e);
        }
    }

    /*
     Here a old instance of the WorkFlow object is replaced with a saved and versioned WorkFlow object.
     Can this be done when calling updateWorkflowList() function?
     */
    public void updateProjectWithSavedWorkflow(WorkFlow oldWorkflow, WorkFlow newWorkflow) {
        // The project's collection and the table list get the new copy. workflowtList keeps the
        // old instance. The index is used without a range check.
        if (tableViewWorkflows.getSelectionModel().getSelectedItem() == oldWorkflow) {
            tableViewWorkflows.getSelectionModel().select(-1);
        }
        currentProject.getWorkFlows().remove(oldWorkflow);
        currentProject.getWorkFlows().add(newWorkflow);
        int index = workflowtableList.indexOf(oldWorkflow);
        workflowtableList.set(index, newWorkflow);
    }

    /**
     * Same reload as btnRefreshWorkflows_Click, but it closes no right panel and only prints a
     * stack trace on failure.
     */
    public void refreshWorkflows() {
        try {
            currentProject.setWorkFlows(WorkFlowService.getInstance().getAllByProject(currentProject));
            updateWorkflowList();
            updateDeploymentLogsList();
            tableViewWorkflows.getSelectionModel().clearSelection();
            lstDeploymentLog.getSelectionModel().clearSelection();
        } catch (TempoEngineException e) {
            e.printStackTrace();
        }
    }
    //----------------------------------------- Workflows table handling end -----------------------------------------

    //----------------------------------------- DeploymentLogs list handling start ---------------------------------------
    public ListView<DeploymentLog> lstDeploymentLog;
    /**
     * The full list, sorted newest first. The ListView may instead show a filtered copy made by
     * the component filter.
     */
    public ObservableList<DeploymentLog> deploymentLogsList;
    private DeploymentLog deploymentLog;

    /**
     * Created here rather than waiting for injection. updateDeploymentLogsList fills it with "All
     * Components" followed by each component that has logs.
     */
    public ComboBox<Component> cmbo_filterComponent = new ComboBox<>();
    /**
     * Lets updateDeploymentLogsList add the combo listener only once, although the method runs on
     * every refresh.
     */
    private boolean filterComponentListenerAdded = false;


    /*
     * This function will update deployment list in left panel from the current project. If the project is null then it will clear the
     * list in left panel
     */
    public void updateDeploymentLogsList() {
        // Collects the logs of every workflow that has a permission, sorts them newest first,
        // shows them, and rebuilds the component filter combo with its selection set back to "All
        // Components".
        if (currentProject != null) {
            deploymentLogsList = FXCollections.observableArrayList();
            List<WorkFlow> wkList = new ArrayList<>();
            for (WorkFlow workFlow : currentProject.getWorkFlows()) {
                if (workFlow.getPermission() != null) {
                    wkList.add(workFlow);
                }
            }
            wkList.stream().forEach(workflow -> {
                workflow.getDeploymentLogs().stream().forEach(deploymentLog -> {
                    deploymentLogsList.add(deploymentLog);
                });
            });
            if (deploymentLogsList != null && !deploymentLogsList.isEmpty()) {
                Collections.sort(deploymentLogsList, new Comparator<DeploymentLog>() {
                    @Override
                    public int compare(DeploymentLog o1, DeploymentLog o2) {
                        // The comparison is reversed, so later start times come first. For
                        // example, logs that started at 5 and at 9 are listed 9, then 5.
                        return o2.getStartTime().compareTo(o1.getStartTime());
                    }
                });
            }
            lstDeploymentLog.setItems(deploymentLogsList);
            lstDeploymentLog.setCellFactory(listView -> new DeploymentLogImageListCell(new DeploymentLog()));
            cmbo_filterComponent.getItems().clear();
            // A placeholder component named "All Components", with no project, sits at index 0.
            // The listener recognises it only by that name.
            cmbo_filterComponent.getItems().add(0, new Component("All Components", null));
            deploymentLogsList.stream().forEach(deploymentLog -> {
                // Each component is added once, through the list's contains check, which uses
                // Component.equals.
                if (!cmbo_filterComponent.getItems().contains(deploymentLog.getWorkFlow().getComponent())) {
                    cmbo_filterComponent.getItems().add(deploymentLog.getWorkFlow().getComponent());
                }
            });
            cmbo_filterComponent.getSelectionModel().select(0);
            cmbo_filterComponent.setConverter(new StringConverter<Component>() {
                @Override
                public String toString(Component object) {
                    return object.getName();
                }

                @Override
                public Component fromString(String string) {
                    // The combo is not meant for typed input, so converting text back just returns
                    // the current selection.
                    return cmbo_filterComponent.getSelectionModel().getSelectedItem();
                }
            });
            if (!filterComponentListenerAdded) {
            filterComponentListenerAdded = true;
            // The listener reads the deploymentLogsList field when an event fires. It therefore
            // filters whichever list the latest refresh built, not the list from the refresh that
            // added it.
            cmbo_filterComponent.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Component>() {
                @Override
                public void changed(ObservableValue<? extends Component> observable, Component oldValue, Component newValue) {
                    if (newValue != null) {
                        if (newValue.getName().equals("All Components")) {
                            lstDeploymentLog.setItems(deploymentLogsList);
                        } else {
                            ObservableList<DeploymentLog> filteredDepoymentLogList = FXCollections.observableArrayList();
                            deploymentLogsList.stream().forEach(deploymentLog -> {
                                // The filter matches by component name. The result is a new list,
                                // so removing an item from the screen list does not change the
                                // full list.
                                if (deploymentLog.getWorkFlow().getComponent().getName().equals(newValue.getName())) {
                                    filteredDepoymentLogList.add(deploymentLog);
                                }
                            });
                            lstDeploymentLog.setItems(filteredDepoymentLogList);
                        }
                    }
                }
            });
            }
            lstDeploymentLog.getSelectionModel().clearSelection();
        } else {
            deploymentLogsList = null;
            lstDeploymentLog.getItems().clear();
        }
    }

    /*
     * The function will remove the selected deployment log from the project opened in the left side panel.
     */
    @FXML
    public void btnRemoveDeploymentLog_Click(ActionEvent actionEvent) {
        if (lstDeploymentLog.getSelectionModel().getSelectedItem() != null) {
            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Deployment Log", "Are you sure?",
                    "This action cannot be undone.\nAre you sure you want to delete the selected deployment logImage?");
            if (result.get().getText().equalsIgnoreCase("Yes")) {
                try {
                    DeploymentLog deploymentLog = lstDeploymentLog.getSelectionModel().getSelectedItem();
                    /*
                     * The clearNOSave message is fired. Here if any right panel controllers listening to this event can do there cleanup.
                     */
                    propertyChangeSupport.firePropertyChange("mainRightPanelController.clearNoSave", null, deploymentLog);
                    // Only the reply "true" removes the log locally.
                    String dbResult = DeploymentLogService.getInstance().delete(deploymentLog.getDeploymentLogID());
                    if (dbResult.equalsIgnoreCase("true")) {
                        // The log is removed from whichever list is on screen, which may be the
                        // filtered one, from the full list and from its workflow.
                        lstDeploymentLog.getItems().remove(deploymentLog);
                        deploymentLogsList.remove(deploymentLog);
                        deploymentLog.getWorkFlow().getDeploymentLogs().remove(deploymentLog);
                    } else {
                        MessageBox.showErrorDialog("Error Remove Deployment Log", null, "Failed to process action");
                    }
                } catch (Exception ex) {
                    MessageBox.showExceptionDialog("Error Remove Deployment Log", "Failed to process action", ex.getMessage(), ex);
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Deployment Log", null, "Please select a deployment logImage to remove.");
        }
    }

    /*
     * Reloads the deployment logs of the current project's workflows.
     */
    @FXML
    public void btnRefreshDeploymentLog_Click(ActionEvent actionEvent) {
        // trigger to close all the right panels when click refresh button
        propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
        // request the deploymentlogs based on the current project
        refreshCurrentProjectDeploymentLogs();
        // Rebuilding after the reload also resets the component filter to "All Components".
        updateDeploymentLogsList();
    }

    /*
     * Return the corresponding deploymentlog equivical for the old instance using the deploymentlogID.
     */
    public DeploymentLog getCorrespondingDeploymentLog(DeploymentLog oldDeploymentLog) {
        // Matches by log id. For example, an old instance with id 42 returns the reloaded instance
        // with id 42 from the full list. It returns null when no log has that id.
        for (DeploymentLog deploymentLog : deploymentLogsList) {
            if (oldDeploymentLog.getDeploymentLogID() == deploymentLog.getDeploymentLogID())
                return deploymentLog;
        }
        return null;
    }

    /*
     * Generating tooltips for ProjectName, ProjectDescription text fields.
     */
    private Tooltip generateToolTip(String text, double width) {
        // Used for the project name and description fields, each given a width of 400 in
        // setCurrentProject.
        Tooltip tooltip = new Tooltip(text);
        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        tooltip.setStyle("-fx-font-weight: bold");
        tooltip.setWrapText(true);
        tooltip.setWidth(width);
        tooltip.setMaxWidth(width);
        return tooltip;
    }

    public void setSelectedDeploymentLog(DeploymentLog deploymentLog) {
        // Expanding the pane clears the current log selection through its expansion listener.
        accordionLeftPanel.setExpandedPane(panelDeploymentLogs);
        // Looks the log up in the ListView's current items, which may be the filtered list. A log
        // that is not shown there gets no selection.
        int index = lstDeploymentLog.getItems().indexOf(deploymentLog);
        if (index >= 0) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    lstDeploymentLog.scrollTo(index);
                    lstDeploymentLog.getSelectionModel().select(index);
                    lstDeploymentLog.getFocusModel().focus(index);
                }
            });
        }
    }

    /**
     * Reads currentProject without a null check. A failed fetch for one workflow is printed and
     * skipped, and that workflow keeps its previous logs.
     */
    public void refreshCurrentProjectDeploymentLogs() {
        currentProject.getWorkFlows().stream().forEach(workflow -> {
            try {
                workflow.setDeploymentLogs(DeploymentLogService.getInstance().getByWorkFlow(workflow));
            } catch (TempoEngineException e) {
                System.out.println("Printing StackTrace : DeploymentLogService.getInstance().getByWorkFlow(workflow)");
                e.printStackTrace();
            }
        });
    }


    //----------------------------------------- DeploymentLogs list handling end -----------------------------------------

    //------------------------------------ Cascaded WorkFlow List handling start ---------------------------------------------
    ObservableList<CascadedWorkFlow> cascadedWorkFlowObservableList;
    /**
     * Sorts cascaded workflows by name without regard to case. updateCascadedWorkFlowList applies
     * it before showing them.
     */
    Comparator<? super CascadedWorkFlow> compareByCascadedWorkFlowName = (o1, o2) ->
            o1.getName().compareToIgnoreCase(o2.getName());

    /**
     * Open cascaded execution monitors. getActiveCascadedWorkFlowExecutionMonitorController looks
     * them up by id.
     */
    private Set<CascadedWorkflowExecutionMonitorController> cascadedWorkflowExecutionMonitorControllerSet = new HashSet<>();

    /**
     * Lists cascaded workflows that have a permission, sorted by name, in a new list object on
     * each call. With no project open it empties the current list.
     */
    public void updateCascadedWorkFlowList() {
        if (currentProject != null) {
            List<CascadedWorkFlow> cascadedWorkFlowList = new ArrayList<>();
            for (CascadedWorkFlow cascadedWorkFlow : currentProject.getCascadedWorkFlows()) {
                if (cascadedWorkFlow.getPermission() != null) {
                    cascadedWorkFlowList.add(cascadedWorkFlow);
                }
            }
            cascadedWorkFlowObservableList = FXCollections.observableArrayList(cascadedWorkFlowList);
            FXCollections.sort(cascadedWorkFlowObservableList, compareByCascadedWorkFlowName);
            lstCascadedWorkFlows.setItems(cascadedWorkFlowObservableList);
            lstCascadedWorkFlows.setCellFactory(listView -> new CascadedWorkFlowImageListCell(new CascadedWorkFlow()));

        } else {
            cascadedWorkFlowObservableList = null;
            lstCascadedWorkFlows.getItems().clear();
        }
    }

    public void btnAddCascadedWorkFlow_Click() {
        Optional<String> result = MessageBox.showInputBox("Create New Cascaded Workflow", "Ex: Dev Deployment",
                "New Cascaded Workflow:", "NewCascadedWorkflow");
        if (result.isPresent() && (!result.get().isEmpty())) {
            try {
                String cascadedWorkFlowName = result.get().trim();
                boolean foundDuplicate = false;
                boolean foundSpecial = false;
                Boolean duplicate = false;
                String patternString = "[//~#%&*:<>?|\\\\-]";
                Pattern pattern = Pattern.compile(patternString);
                // The pattern is applied to the Optional's string form rather than to
                // result.get(). That form wraps the name as "Optional[...]", and the wrapper holds
                // none of the rejected characters.
                Matcher matcher = pattern.matcher((result.toString().trim()));
                boolean matches = matcher.find();
                if (matches) {
                    foundSpecial = true;
                }
                // Names are compared without regard to case, and only against the listed cascaded
                // workflows.
                for (CascadedWorkFlow cascadedWorkFlow : cascadedWorkFlowObservableList) {
                    if (cascadedWorkFlow.getName().equalsIgnoreCase(cascadedWorkFlowName)) {
                        foundDuplicate = true;
                        break;
                    }
                }
                if (cascadedWorkFlowName.isEmpty())
                    foundDuplicate = true;
                if (!foundDuplicate && !foundSpecial) {
                    // The raw dialog text becomes the name, while the duplicate check used the
                    // trimmed text.
                    CascadedWorkFlow cascadedWorkFlow = new CascadedWorkFlow(result.get(), currentProject);
                    cascadedWorkFlow = CascadedWorkFlowService.getInstance().insert(cascadedWorkFlow);
                    currentProject.getCascadedWorkFlows().add(cascadedWorkFlow);
                    cascadedWorkFlowObservableList.add(cascadedWorkFlow);
                } else if (foundDuplicate) {
                    MessageBox.showErrorDialog("Error Add Cascaded WorkFlow", "Invalid Cascaded WorkFlow Name", "Cascaded WorkFlow name cannot be duplicated or empty.");
                    // Reopens the dialog by recursion until a valid name is entered or the dialog
                    // is cancelled.
                    btnAddCascadedWorkFlow_Click();
                } else {
                    MessageBox.showErrorDialog("Invalid workflow name",
                            "Workflow name cannot contain " + patternString
                    );
                    btnAddCascadedWorkFlow_Click();
                }
            } catch (Exception ex) {
                MessageBox.showExceptionDialog("Error Add Cascaded WorkFlow", "Failed to process action", ex.getMessage(), ex);
            }
        } else if (result.isPresent()) {
            MessageBox.showErrorDialog("Error New Cascaded WorkFlow", "Invalid Cascaded WorkFlow name", "Cascaded WorkFlow name cannot be empty.");
        }
    }

    public void btnRemoveCascadedWorkFlow_Click(ActionEvent event) {
        if (lstCascadedWorkFlows.getSelectionModel().getSelectedItem() != null) {
            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Cascaded WorkFlow", "Are you sure?",
                    "This action cannot be undone.\nAre you sure you want to delete " + lstCascadedWorkFlows.getSelectionModel().getSelectedItem().getName() + "?");
            if (result.get().getText().equalsIgnoreCase("Yes")) {
                try {
                    CascadedWorkFlow cascadedWorkFlow = lstCascadedWorkFlows.getSelectionModel().getSelectedItem();
                    // Right panels can drop unsaved state for this cascaded workflow before the
                    // backend delete. This path does not check for an open execution monitor.
                    propertyChangeSupport.firePropertyChange("mainRightPanelController.clearNoSave", null, cascadedWorkFlow);
                    // Only the reply "true" removes it from the pane and from the project.
                    String dbResult = CascadedWorkFlowService.getInstance().delete(cascadedWorkFlow.getCascadedWorkFlowId());
                    if (dbResult.equalsIgnoreCase("true")) {
                        cascadedWorkFlowObservableList.remove(cascadedWorkFlow);
                        currentProject.getCascadedWorkFlows().remove(cascadedWorkFlow);
                    } else
                        MessageBox.showErrorDialog("Error Remove Cascaded WorkFlow", null, "Failed to process action");
                } catch (Exception ex) {
                    MessageBox.showExceptionDialog("Error Remove Cascaded WorkFlow", "Failed to process action", ex.getMessage(), ex);
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Cascaded WorkFlow", null, "Please select a Cascaded WorkFlow to remove.");
        }
    }

    /**
     * Reads currentProject without a null check, and rebuilds only the cascaded workflow pane, not
     * the cascaded log pane.
     */
    public void btnRefreshCascadedWorkflow_Click(ActionEvent event) {
        try {
            // trigger to close all the right panels when click refresh button
            propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
            // request the cascaded workflows based on the current project and refresh the cascaded workflow list
            currentProject.setCascadedWorkFlows(CascadedWorkFlowService.getInstance().getAllByProject(currentProject));
            updateCascadedWorkFlowList();
            lstCascadedWorkFlows.getSelectionModel().clearSelection();
        } catch (TempoEngineException e) {
            MessageBox.showExceptionDialog("Tempo Backend", "Backend Service not available.", "Failed : ComponentService.getComponentByProjectId(projectID)", e);
        }
    }

    /*
     Here a old instance of the CascadedWorkFlow object is replaced with a saved and versioned CascadedWorkFlow object.
     Can this be done when calling updateCascadedWorkFlowList() function?
     */
    public void updateProjectWithSavedCascadedWorkFlows(CascadedWorkFlow oldCascadedWorkFlow, CascadedWorkFlow newCascadedWorkFlow) {
        // Same swap as for the other types: the list position is kept, and the new copy is
        // appended at the end of the project's collection.
        if (lstCascadedWorkFlows.getSelectionModel().getSelectedItem() == oldCascadedWorkFlow) {
            lstCascadedWorkFlows.getSelectionModel().select(-1);
        }
        int index = cascadedWorkFlowObservableList.indexOf(oldCascadedWorkFlow);
        if (index < 0) {
            MessageBox.showErrorDialog("Error", "Index < 0", "updateProjectWithSavedCascadedWorkFlows");
        }
        cascadedWorkFlowObservableList.set(index, newCascadedWorkFlow);
        currentProject.getCascadedWorkFlows().remove(oldCascadedWorkFlow);
        currentProject.getCascadedWorkFlows().add(newCascadedWorkFlow);
    }

    public void addActiveCascadedWorkFlowExecutionMonitor(CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController) {
        cascadedWorkflowExecutionMonitorControllerSet.add(cascadedWorkflowExecutionMonitorController);
    }

    public void removeCascadedWorkFlowExecutionMonitor(CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController) {
        // Clearing the selection lets a click on the same cascaded workflow fire its event again
        // after its monitor closes.
        cascadedWorkflowExecutionMonitorControllerSet.remove(cascadedWorkflowExecutionMonitorController);
        lstCascadedWorkFlows.getSelectionModel().clearSelection();
    }

    /**
     * Matches by cascaded workflow id and returns null when no monitor is open for it.
     */
    public CascadedWorkflowExecutionMonitorController getActiveCascadedWorkFlowExecutionMonitorController(CascadedWorkFlow cascadedWorkFlow) {
        for (CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController : cascadedWorkflowExecutionMonitorControllerSet) {
            if (cascadedWorkflowExecutionMonitorController.getCascadedWorkFlow().getCascadedWorkFlowId() == cascadedWorkFlow.getCascadedWorkFlowId())
                return cascadedWorkflowExecutionMonitorController;
        }
        return null;
    }

    //------------------------------------ Cascaded WorkFlow list handling end ---------------------------------------------

    public void clearSelections() {
        // An Accordion keeps at most one pane expanded, so at most one branch applies. A pane with
        // an empty list is skipped, and the checks go on down the chain.
        if (panelEnvironments.isExpanded() && (!lstEnvironments.getItems().isEmpty())) {
            lstEnvironments.getSelectionModel().clearSelection();
        } else if (panelComponents.isExpanded() && (!lstComponents.getItems().isEmpty())) {
            lstComponents.getSelectionModel().clearSelection();
        } else if (panelTools.isExpanded() && (!tableViewTools.getItems().isEmpty())) {
            tableViewTools.getSelectionModel().clearSelection();
        } else if (panelWorkflows.isExpanded() && (!tableViewWorkflows.getItems().isEmpty())) {
            tableViewWorkflows.getSelectionModel().clearSelection();
        } else if (panelDeploymentLogs.isExpanded() && (!lstDeploymentLog.getItems().isEmpty())) {
            lstDeploymentLog.getSelectionModel().clearSelection();
        } else if (panelCascadedWorkFlows.isExpanded() && (!lstCascadedWorkFlows.getItems().isEmpty())) {
            lstCascadedWorkFlows.getSelectionModel().clearSelection();
        } else if (panelCascadedDeploymentLogs.isExpanded() && (!lstCascadedDeploymentLogs.getItems().isEmpty())) {
            lstCascadedDeploymentLogs.getSelectionModel().clearSelection();
        }
    }


    //--------------------------------- Cascaded Deployment Logs related functions start ------------------------------------

    ObservableList<CascadedDeploymentLog> cascadedDeploymentLogObservableList;
    /**
     * Items for the cascaded workflow filter combo, rebuilt on every refresh with the "All
     * Cascaded WorkFlows" placeholder at index 0.
     */
    ObservableList<CascadedWorkFlow> cascadedWorkFlowsCmbList;
    /**
     * Lets the combo listener be attached only once, however many refreshes run.
     */
    private boolean filterCascadedWorkFlowListenerAdded = false;

    /**
     * Gathers the logs of permitted cascaded workflows newest first, shows them, and rebuilds the
     * filter combo from the cascaded workflows that have logs. It then selects the placeholder,
     * which shows the full list again.
     */
    public void updateCascadedDeploymentLogList() {
        if (currentProject != null) {
            cascadedDeploymentLogObservableList = FXCollections.observableArrayList();
            cascadedWorkFlowsCmbList = FXCollections.observableArrayList();
            cascadedDeploymentLogObservableList.clear();
            List<CascadedWorkFlow> cascadedWorkFlowList = new ArrayList<>();
            for (CascadedWorkFlow cascadedWorkFlow : currentProject.getCascadedWorkFlows()) {
                if (cascadedWorkFlow.getPermission() != null) {
                    cascadedWorkFlowList.add(cascadedWorkFlow);
                }
            }
            cascadedWorkFlowList.stream().forEach(cascadedWorkFlow -> {
                // Cascaded workflows without logs add nothing and do not appear in the filter
                // combo.
                if (cascadedWorkFlow.getCascadedDeploymentLogs().size() > 0) {
                    cascadedWorkFlow.getCascadedDeploymentLogs().stream().forEach(cascadedDeploymentLog -> {
                        cascadedDeploymentLogObservableList.add(cascadedDeploymentLog);
                    });
                }
            });
            if (cascadedDeploymentLogObservableList != null && !cascadedDeploymentLogObservableList.isEmpty()) {
                Collections.sort(cascadedDeploymentLogObservableList, new Comparator<CascadedDeploymentLog>() {
                    @Override
                    public int compare(CascadedDeploymentLog o1, CascadedDeploymentLog o2) {
                        // The comparison is reversed, so the latest start time is listed first, as
                        // in the deployment log pane.
                        return o2.getStartTime().compareTo(o1.getStartTime());
                    }
                });
            }

            lstCascadedDeploymentLogs.setItems(cascadedDeploymentLogObservableList);
            lstCascadedDeploymentLogs.setCellFactory(listView -> new CascadedDeploymentLogImageListCell(new CascadedDeploymentLog()));

            lstCascadedDeploymentLogs.getSelectionModel().clearSelection();

            cmb_filterCascadedWorkFlow.getItems().clear();
            cascadedWorkFlowsCmbList.add(0, new CascadedWorkFlow("All Cascaded WorkFlows", null));
            cascadedDeploymentLogObservableList.stream().forEach(cascadedDeploymentLog -> {
                // Each cascaded workflow is added once, and only if its permission is set.
                if (!cascadedWorkFlowsCmbList.contains(cascadedDeploymentLog.getCascadedWorkFlow())
                        && cascadedDeploymentLog.getCascadedWorkFlow().getPermission() != null) {
                    cascadedWorkFlowsCmbList.add(cascadedDeploymentLog.getCascadedWorkFlow());
                }
            });

            cmb_filterCascadedWorkFlow.setConverter(new StringConverter<CascadedWorkFlow>() {
                @Override
                public String toString(CascadedWorkFlow object) {
                    return object.getName();
                }

                @Override
                public CascadedWorkFlow fromString(String string) {
                    // Looks the item up by name. A name that matches no item makes get() throw
                    // NoSuchElementException.
                    return cascadedWorkFlowsCmbList.stream().filter(p -> p.getName().equals(string)).findFirst().get();
                }
            });

            if (!filterCascadedWorkFlowListenerAdded) {
            filterCascadedWorkFlowListenerAdded = true;
            // The listener reads the field cascadedDeploymentLogObservableList at event time, so
            // it filters the list from the most recent refresh.
            cmb_filterCascadedWorkFlow.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CascadedWorkFlow>() {
                @Override
                public void changed(ObservableValue<? extends CascadedWorkFlow> observable, CascadedWorkFlow oldValue, CascadedWorkFlow newValue) {
                    if (newValue != null) {
                        if (newValue.getName().equals("All Cascaded WorkFlows")) {
                            lstCascadedDeploymentLogs.setItems(cascadedDeploymentLogObservableList);
                        } else {
                            ObservableList<CascadedDeploymentLog> filteredCascadedDeploymentLog = FXCollections.observableArrayList();
                            cascadedDeploymentLogObservableList.stream().forEach(cascadedDeplymentLog -> {
                                // The filter matches by cascaded workflow name, into a new list
                                // each time.
                                if (cascadedDeplymentLog.getCascadedWorkFlow().getName().equals(newValue.getName())) {
                                    filteredCascadedDeploymentLog.add(cascadedDeplymentLog);
                                }
                            });
                            lstCascadedDeploymentLogs.setItems(filteredCascadedDeploymentLog);
                        }
                    }
                }
            });
            }
            // Items are set before selecting index 0. That selection change fires the listener,
            // which puts the full log list back in the ListView.
            cmb_filterCascadedWorkFlow.setItems(cascadedWorkFlowsCmbList);
            cmb_filterCascadedWorkFlow.getSelectionModel().select(0);
        } else {
            cascadedDeploymentLogObservableList = null;
            lstCascadedDeploymentLogs.getItems().clear();
        }
    }

    public void btnRemoveCascadedDeploymentLog_Click(ActionEvent event) {
        // With nothing selected, the click does nothing and shows no message, unlike the other
        // remove handlers.
        CascadedDeploymentLog cascadedDeploymentLog = lstCascadedDeploymentLogs.getSelectionModel().getSelectedItem();
        if (cascadedDeploymentLog != null) {
            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Cascaded Deployment Log", "Are you sure?",
                    "This action cannot be undone.\nAre you sure you want to delete the selected cascaded deployment logImage?");
            if (result.get().getText().equalsIgnoreCase("Yes")) {
                try {
                    propertyChangeSupport.firePropertyChange("mainRightPanelController.clearNoSave", null, cascadedDeploymentLog);
                    // Only the reply "true" removes the log from the screen list, the full list
                    // and its cascaded workflow.
                    String dbResult = CascadedDeploymentLogService.getInstance().delete(cascadedDeploymentLog.getCascadedDeploymentLogId());
                    if (dbResult.equalsIgnoreCase("true")) {
                        // Removed from the list on screen, which may be the filtered one, and from
                        // the full list that the filter starts from.
                        lstCascadedDeploymentLogs.getItems().remove(cascadedDeploymentLog);
                        cascadedDeploymentLogObservableList.remove(cascadedDeploymentLog);
                        cascadedDeploymentLog.getCascadedWorkFlow().getCascadedDeploymentLogs().remove(cascadedDeploymentLog);
                    } else
                        MessageBox.showErrorDialog("Error Remove Cascaded Deployment Log", null, "Failed to process action");
                } catch (Exception ex) {
                    MessageBox.showExceptionDialog("Error Remove Cascaded Deployment Log", "Failed to process action", ex.getMessage(), ex);
                }
            }
        }
    }

    public void btnRefreshCascadedDeploymentLog_Click(ActionEvent event) {
        // Closes the right panels, reloads the logs of every cascaded workflow, and rebuilds the
        // pane, which also resets the filter.
        propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
        updateCurrentProjectCascadedDeploymentLogs();
        updateCascadedDeploymentLogList();
    }

    public void updateCurrentProjectCascadedDeploymentLogs() {
        // Reads currentProject without a null check. A failed fetch for one cascaded workflow is
        // printed, and that workflow keeps its previous logs.
        currentProject.getCascadedWorkFlows().stream().forEach(cascadedWorkFlow -> {
            try {
                cascadedWorkFlow.setCascadedDeploymentLogs(CascadedDeploymentLogService.getInstance().getByCascadedWorkFlow(cascadedWorkFlow));
            } catch (TempoEngineException e) {
                e.printStackTrace();
            }
        });
    }

    //--------------------------------- Cascaded Deployment Logs related functions end -------------------------------------

}
