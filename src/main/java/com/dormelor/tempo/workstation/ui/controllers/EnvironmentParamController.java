/*
 * Shows a project's environment parameters in a table and edits them in memory. The table has one
 * name column, plus one column for each environment that has a permission set, which holds that
 * parameter's value for that environment. setProject builds the columns and applies the user's
 * rights, so it needs the injected table and buttons and runs after initialize. Renaming a
 * parameter also rewrites references to it through ObjectValidateService. Adding and removing a
 * parameter update both the project's set and the table's copy of it. closing() sends the set to
 * EnvParamService for saving.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.EnvParam;
import com.dormelor.tempo.engine.model.EnvParamValue;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.EnvParamService;
import com.dormelor.tempo.engine.service.ObjectValidateService;
import com.dormelor.tempo.engine.service.ToolService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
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

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;
import javafx.util.Callback;

public class EnvironmentParamController implements Initializable, IController {

    /**
     * The add and remove buttons are visible only when the project's "Environment" permission is
     * true.
     */
    public Button btnAddParam;
    public Button btnRemoveParam;
    public TableView<EnvParam> tableViewParams;
    /**
     * Created in initialize, so addPropertyChangeListener works only after initialize has run.
     */
    protected PropertyChangeSupport propertyChangeSupport;
    private Project project;
    /**
     * Observable copy of the project's parameter set, used as the table's items; add and remove
     * must change both this list and the project's set, because they are separate collections.
     */
    public ObservableList<EnvParam> envParamList;

    // ----------------------------------------
    // Public Methods
    // ----------------------------------------
    public void setProject(Project project) {
        // The project must be set first, because both calls below read it.
        this.project = project;

        updateEnvParamList();
        // Runs after the columns are rebuilt, because it sets the editability of column 0, which
        // is the new name column.
        authorizeUser();
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    // ----------------------------------------
    // Private Methods
    // ----------------------------------------
    private void authorizeUser() {
        // The one "Environment" flag drives button visibility and name editing together.
        this.btnAddParam.setVisible(project.getPermissionMap().get("Environment"));
        this.btnRemoveParam.setVisible(project.getPermissionMap().get("Environment"));
        this.tableViewParams.getColumns().get(0).setEditable(project.getPermissionMap().get("Environment"));
    }

    public void updateEnvParamList() {
        // Making the table editable lets each column's own flag decide whether its cells can be
        // edited.
        this.tableViewParams.setEditable(true);
        this.envParamList = FXCollections.observableArrayList(project.getEnvParams());

        // Cleared so that repeated calls rebuild the columns instead of appending duplicates.
        this.tableViewParams.getColumns().clear();
        final TableColumn<EnvParam, String> paramNameColumn = new TableColumn("Param Name");
        paramNameColumn.setPrefWidth(130);
        paramNameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        paramNameColumn.setEditable(project.getPermissionMap().get("Environment"));
        paramNameColumn.setCellValueFactory(
                new Callback<TableColumn.CellDataFeatures<EnvParam, String>, ObservableValue<String>>() {
                    @Override
                    public ObservableValue<String> call(TableColumn.CellDataFeatures<EnvParam, String> param) {
                        // A new property holds only a snapshot of the name, so edits do not flow
                        // back through it; the commit handler sets the name on the model and then
                        // redraws.
                        return new SimpleStringProperty(param.getValue().getName());
                    }
                });

        paramNameColumn.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<EnvParam, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<EnvParam, String> event) {
                        boolean foundDuplicate = false;
                        // Names must be non-blank and free of braces, because references take the
                        // form "{env.name}".
                        if (event.getNewValue() != null && !event.getNewValue().trim().isEmpty()
                                && !event.getNewValue().contains("{") && !event.getNewValue().contains("}")) {

                            EnvParam envParam = event.getRowValue();
                            // The duplicate check is case-insensitive on the trimmed name and
                            // skips the edited row by id, so renaming "Path" to "path" is allowed
                            // but renaming it to another row's "PATH" is not.
                            for (EnvParam param : envParamList) {
                                if (param.getName().equalsIgnoreCase(event.getNewValue().trim())) {
                                    if (param.getEnvParamId() != envParam.getEnvParamId()) {
                                        foundDuplicate = true;
                                        break;
                                    }
                                }
                            }
                            if (!foundDuplicate) {
                                // References are rewritten from the old name before the model is
                                // renamed, because getOldValue still holds the name being
                                // replaced.
                                ObjectValidateService objectValidateService = new ObjectValidateService();
                                objectValidateService.updateActionPropertyParam(project, event.getOldValue(), "env",
                                        event.getNewValue().trim());
                                objectValidateService.updateFlowActionPropertyParam(project, event.getOldValue(), "env",
                                        event.getNewValue().trim());
                                objectValidateService.updateToolPropertyParam(project, event.getOldValue(), "env",
                                        event.getNewValue().trim());
                                envParam.setName(event.getNewValue().trim());
                            } else {
                                MessageBox.showErrorDialog("Edit Component Parameter",
                                        "Duplicate Component Parameter Name",
                                        "Parameter name cannot be duplicated.");
                            }
                        } else {
                            MessageBox.showErrorDialog("Edit Component Parameter",
                                    "Invalid Component Parameter Name",
                                    "Parameter name cannot be empty and cannot contain '{', '}'.");
                        }
                        // Redraws in every branch, so a rejected edit shows the model's unchanged
                        // name again.
                        refreshTableView(event);
                    }
                });
        this.tableViewParams.getColumns().add(paramNameColumn);

        // A sorted copy puts the environment columns in case-insensitive name order, for example
        // "dev", "Prod", "QA".
        List<Environment> envLst = new ArrayList<>(project.getEnvironments());
        Collections.sort(envLst, new Comparator<Environment>() {
            @Override
            public int compare(Environment o1, Environment o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        envLst.stream().forEach(environment -> {
            // Environments with no permission get no column at all.
            if (environment.getPermission() != null) {
                final TableColumn<EnvParam, String> paramEnvColumn = new TableColumn(environment.getName());
                SVGPath svg = new SVGPath();
                // Draws a 10 by 20 rectangle that is filled with the environment's colour as the
                // header swatch.
                svg.setContent("M 0 0 V 20 H 10 V 0 z");
                svg.setFill(Paint.valueOf(environment.getColorCode()));
                paramEnvColumn.setGraphic(svg);
                // The environment id is stored as column text and parsed back to an int in the
                // commit handler.
                paramEnvColumn.setId(environment.getEnvironmentId() + "");
                paramEnvColumn.setPrefWidth(130);
                // Whether cells can be edited depends on this environment's "Edit Environment
                // Parameter Values" privilege.
                paramEnvColumn.setEditable(
                        UserPrivilegeMap.getMapValue("Edit Environment Parameter Values", environment.getPermission()));
                paramEnvColumn.setCellFactory(TextFieldTableCell.forTableColumn());
                paramEnvColumn.setCellValueFactory(
                        new Callback<TableColumn.CellDataFeatures<EnvParam, String>, ObservableValue<String>>() {
                            @Override
                            public ObservableValue<String> call(TableColumn.CellDataFeatures<EnvParam, String> param) {
                                // The first value whose environment id matches is shown; if the
                                // parameter has none for this environment, the cell shows an empty
                                // string.
                                for (EnvParamValue envParamValue : param.getValue().getEnvParamValues()) {
                                    if (envParamValue.getEnvParamValueId().getEnvironment()
                                            .getEnvironmentId() == environment.getEnvironmentId()) {
                                        return new SimpleStringProperty(envParamValue.getValue());
                                    }
                                }

                                return new SimpleStringProperty("");
                            }
                        });

                paramEnvColumn.setOnEditCommit(
                        new EventHandler<TableColumn.CellEditEvent<EnvParam, String>>() {
                            @Override
                            public void handle(TableColumn.CellEditEvent<EnvParam, String> event) {
                                // The row is found through the table position and the table's
                                // items, which is the same row the cell belongs to.
                                EnvParam envParam = event.getTableView().getItems()
                                        .get(event.getTablePosition().getRow());
                                int envID = Integer.parseInt(event.getTableColumn().getId());

                                EnvParamValue envParamValue = null;
                                for (EnvParamValue epv : envParam.getEnvParamValues()) {
                                    if (epv.getEnvParamValueId().getEnvironment().getEnvironmentId() == envID) {
                                        envParamValue = epv;
                                        break;
                                    }
                                }

                                // The first edit for an environment creates the value entry and
                                // attaches it to the parameter.
                                if (envParamValue == null) {
                                    envParamValue = new EnvParamValue(project, environment, envParam);
                                    envParam.getEnvParamValues().add(envParamValue);

                                }

                                // A blank edit removes the entry, so a blank edit on an empty cell
                                // creates an entry and removes it again. Non-blank values are
                                // stored untrimmed, unlike names.
                                if (event.getNewValue() != null && !event.getNewValue().trim().isEmpty()) {
                                    envParamValue.setValue(event.getNewValue());
                                } else {
                                    envParam.getEnvParamValues().remove(envParamValue);
                                }

                                refreshTableView(event);
                            }
                        });

                this.tableViewParams.getColumns().add(paramEnvColumn);
            }
        });

        // Each rebuild installs the fresh copy made above as the table's items.
        this.tableViewParams.setItems(this.envParamList);

    }

    @SuppressWarnings("unused")
    private void updatePropertyLists(String oldEnvParamValue, String newEnvParamValue) {
        String paraType = "env";
        String newValue = "{" + paraType + "." + newEnvParamValue + "}";
        String oldValue = "{" + paraType + "." + oldEnvParamValue + "}";

        boolean changeFound = false;
        for (WorkFlow workflow : this.project.getWorkFlows()) {
            // Reset for each workflow, so only workflows with a replacement are saved, and each is
            // saved as soon as it has been scanned.
            changeFound = false;
            for (FlowAction flowAction : workflow.getFlowActions()) {
                for (FlowActionProperty flowActionProperty : flowAction.getFlowActionProperties()) {
                    if (flowActionProperty.getNewValue().contains(oldValue)) {
                        String oldPropertyValue = flowActionProperty.getNewValue();
                        flowActionProperty.setNewValue(oldPropertyValue.replace(oldValue, newValue));
                        changeFound = true;
                    }
                }
            }

            if (changeFound) {
                try {
                    WorkFlowService.getInstance().update(workflow);
                } catch (TempoEngineException e) {
                    // A failed save is only printed, and the loop goes on to the next workflow.
                    e.printStackTrace();
                }
            }
        }

        List<Tool> modifiedTools = new ArrayList<>();
        for (Tool tool : this.project.getTools()) {
            // Tool properties and the properties of the tool's actions share one flag, so a change
            // in either one marks the whole tool for saving.
            changeFound = false;
            for (ToolProperty toolProperty : tool.getToolProperties()) {
                if (toolProperty.getValue().contains(oldValue)) {
                    String toolPropertyValue = toolProperty.getValue();
                    toolProperty.setValue(toolPropertyValue.replace(oldValue, newValue));
                    changeFound = true;
                }
            }
            for (Action action : tool.getActions()) {
                for (ActionProperty actionProperty : action.getActionProperties()) {
                    if (actionProperty.getValue().contains(oldValue)) {
                        String actionPropertyValue = actionProperty.getValue();
                        actionProperty.setValue(actionPropertyValue.replace(oldValue, newValue));
                        changeFound = true;
                    }
                }
            }
            if (changeFound) {
                modifiedTools.add(tool);
            }
        }

        if (modifiedTools.size() > 0) {
            for (Tool tool : modifiedTools) {
                try {
                    // Each modified tool is saved on its own; a failure is printed and the
                    // remaining tools are still saved.
                    ToolService.getInstance().update(tool);
                } catch (TempoEngineException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // ----------------------------------------
    // Events
    // ----------------------------------------

    // handles adding new environment param
    public void btnAddParam_Click(ActionEvent actionEvent) {
        // Offers "NewParam" as the default name; an empty result means the dialog was cancelled.
        Optional<String> result = MessageBox.showInputBox("New Environment Parameter",
                "Ex: username, password, checkoutDir", "Parameter Name:", "NewParam");
        boolean foundDuplicate = false;
        // Uses the same rules as renaming: not blank and no braces.
        if (result.isPresent() && !result.get().trim().isEmpty() && !result.get().contains("{")
                && !result.get().contains("}")) {
            // Built before the duplicate check, and dropped if the name is taken.
            EnvParam envParam = new EnvParam(result.get().trim(), this.project);

            // Case-insensitive against all existing names; there is no id to exclude, because the
            // parameter is new.
            for (EnvParam param : envParamList) {
                if (param.getName().equalsIgnoreCase(result.get().trim())) {
                    foundDuplicate = true;
                    break;
                }
            }
            if (!foundDuplicate) {
                // Added to both collections; it is saved only when closing() runs.
                project.getEnvParams().add(envParam);
                envParamList.add(envParam);
            } else {
                MessageBox.showErrorDialog("New Environment Parameter", "Duplicate Environment Parameter Name",
                        "Parameter name cannot be duplicated.");
            }

        } else if (result.isPresent()) {
            MessageBox.showErrorDialog("New Environment Parameter", "Invalid Environment Parameter Name",
                    "Parameter name cannot be empty and cannot contain '{', '}'.");
        }
    }

    public void btnRemoveParam_Click(ActionEvent actionEvent) {
        EnvParam envParam = this.tableViewParams.getSelectionModel().getSelectedItem();
        if (envParam != null) {
            String envParamName = envParam.getName().trim();
            // The name is shortened to 32 characters plus "..." for the dialog text only; the
            // lookups below use the full name.
            if (envParamName.length() > 32) {
                envParamName = envParamName.substring(0, 32);
                envParamName = envParamName.concat("...");
            }
            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Environment Parameter",
                    "Are you sure you want to remove " + envParamName + "?",
                    "This action cannot be undone.\nAre you sure you want to delete " + envParamName
                            + "?\nNote : It may have used to configure workflows and tools.");
            // Only a "Yes" answer proceeds.
            if (result.get().getText().equals("Yes")) {
                try {
                    ObjectValidateService objValService = ObjectValidateService.getInstance();
                    String paramName = envParam.getName();

                    // Removal goes ahead only if no action, flow action or tool property
                    // references the parameter; otherwise the same lookups run again to fill the
                    // dialog with the places that use it.
                    if (objValService.validateActionProperty(this.project, paramName, "env").isEmpty()
                            && objValService.validateFlowActionProperty(this.project, paramName, "env").isEmpty()
                            && objValService.validateToolProperty(this.project, paramName, "env").isEmpty()) {
                        this.project.getEnvParams().remove(envParam);
                        this.envParamList.remove(envParam);
                    } else {
                        MessageBox.showVariableDeleteDialog("Cannot Remove Parameter",
                                "The Environment parameter " + envParam.getName() + " is being used in these locations",
                                objValService.validateFlowActionProperty(this.project, paramName, "env"),
                                objValService.validateToolProperty(this.project, paramName, "env"),
                                objValService.validateActionProperty(this.project, paramName, "env"));
                    }
                } catch (Exception ex) {
                    // Any failure during the lookups or the removal is shown in an exception
                    // dialog instead of being thrown.
                    MessageBox.showExceptionDialog("Remove Environment Parameter", "Failed to process action",
                            ex.getMessage(), ex);
                }

            }
        } else {
            // With nothing selected, only an error dialog is shown.
            MessageBox.showErrorDialog("Remove Environment Parameter", null, "Please select a parameter to remove.");
        }
    }

    /**
     * The parameter set changed by the add, remove and edit handlers reaches EnvParamService only
     * here.
     */
    @Override
    public void closing() {
        try {
            // Saves the project's params. The returned set replaces the project's set. On failure
            // the error is reported in a dialog and the unsaved set is kept.
            Set<EnvParam> envParams = EnvParamService.getInstance().updateEnvParams(this.project.getEnvParams(),
                    this.project);
            this.project.setEnvParams(envParams);
        } catch (TempoEngineException e) {
            // The stack trace is printed as well as shown in the dialog.
            e.printStackTrace();
            MessageBox.showExceptionDialog("Save Environment Parameters", "Failed to save environment parameters",
                    e.getMessage(), e);
        }
    }

    // hides and shows the first column to force the table to redraw
    private void refreshTableView(TableColumn.CellEditEvent<?, ?> event) {
        // Column 0 is the name column; hiding it and showing it again makes the table rebuild its
        // cells, which then re-read their value factories.
        event.getTableView().getColumns().get(0).setVisible(false);
        event.getTableView().getColumns().get(0).setVisible(true);
    }
}
