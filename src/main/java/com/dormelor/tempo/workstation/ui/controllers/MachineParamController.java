/*
 * Shows a project's machine parameters in an editable table, with one row per parameter, a name
 * column and one value column per machine in the project's environments. It lets the user add,
 * rename, edit and remove parameters. setProject is the entry point: it rebuilds the table from
 * the project and then applies permissions, so the FXML fields must be injected and initialize
 * must have run first. Edits change the project's in-memory objects directly, and the service that
 * saves machine parameters is called only from closing. Renames and removals go through
 * ObjectValidateService so that actions, flow actions and tools that refer to a parameter name
 * stay consistent.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineParam;
import com.dormelor.tempo.engine.model.MachineParamValue;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.service.MachineParamService;
import com.dormelor.tempo.engine.service.ObjectValidateService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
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
import javafx.util.Callback;

public class MachineParamController implements Initializable, IController {

    public Button btnAddParam;
    public Button btnRemoveParam;
    public TableView<MachineParam> tableViewParams;

    protected PropertyChangeSupport propertyChangeSupport;
    private Project project;
    public ObservableList<MachineParam> machineParamList;

    public void setProject(Project project) {
        this.project = project;
        updateMachineParamList();
        authorizeUser();
    }

    private void authorizeUser() {
        // Each of the three calls unboxes the "Environment" entry of the permission map, so that
        // entry must be present; a missing key gives null and a NullPointerException on unboxing.
        btnAddParam.setVisible(project.getPermissionMap().get("Environment"));
        btnRemoveParam.setVisible(project.getPermissionMap().get("Environment"));
        // Column 0 is the name column only because updateMachineParamList has just rebuilt the
        // columns with it first. When this flag is false, names stay read-only while the value
        // columns keep their per-machine editability.
        tableViewParams.getColumns().get(0).setEditable(project.getPermissionMap().get("Environment"));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Keyed by machine id, so a machine reached through two groups yields one column. HashMap
     * iteration order, not environment order, decides the order of the value columns.
     */
    public Map<Integer, Machine> machinesMap = new HashMap<Integer, Machine>();

    public void updateMachineParamList() {
        tableViewParams.setEditable(true);
        // A copy of the project's set as an observable list. The table shows this list, so adding
        // or removing a parameter must change both it and project.getMachineParams().
        machineParamList = FXCollections.observableArrayList(project.getMachineParams());
        // Every call drops and recreates all columns and their edit handlers, so calling it again
        // after the project's machines change is how the table picks them up.
        tableViewParams.getColumns().clear();

        //-- The first column shows the parameter names
        final TableColumn<MachineParam, String> paramNameColumn = new TableColumn<>("Param Name");
        paramNameColumn.setPrefWidth(130);
        paramNameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        paramNameColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<MachineParam, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<MachineParam, String> param) {
                // A fresh unbound property is built for each cell, so committed text never reaches
                // the model by itself; the commit handlers below write to the model and then
                // refresh.
                return new SimpleStringProperty(param.getValue().getName());
            }
        });
        paramNameColumn.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<MachineParam, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<MachineParam, String> event) {
                boolean foundDuplicate = false;

                // Null, blank or brace-containing names are rejected, the same rule that
                // btnAddParam_Click applies to new names.
                if (event.getNewValue() == null || event.getNewValue().trim().isEmpty() || event.getNewValue().contains("{") || event.getNewValue().contains("}")) {
                    MessageBox.showErrorDialog("Edit Machine Parameter", "Invalid Machine Parameter Name", "Parameter name cannot be empty and cannot contain '{', '}'.");
                } else {
                    MachineParam machineParam = event.getRowValue();

                    for (MachineParam param : machineParamList) {
                        // The comparison ignores case and the new value's leading or trailing
                        // spaces, and skips the edited row by identity. Renaming "user" to " User
                        // " on the same row passes, while renaming another row to "USER" is
                        // refused.
                        if (param.getName().equalsIgnoreCase(event.getNewValue().trim()) && param != machineParam) {
                            foundDuplicate = true;
                            break;
                        }
                    }
                    if (!foundDuplicate) {
                        ObjectValidateService objectValidateService = new ObjectValidateService();
                        // References of type "machine" in actions, flow actions and tools are
                        // rewritten from the old name to the trimmed new one before the parameter
                        // itself is renamed.
                        objectValidateService.updateActionPropertyParam(project, event.getOldValue(), "machine",
                                event.getNewValue().trim());
                        objectValidateService.updateFlowActionPropertyParam(project, event.getOldValue(),
                                "machine", event.getNewValue().trim());
                        objectValidateService.updateToolPropertyParam(project, event.getOldValue(),
                                "machine", event.getNewValue().trim());
                        machineParam.setName(event.getNewValue().trim());
                    } else {
                        MessageBox.showErrorDialog("Edit Machine Parameter", "Duplicate Machine Parameter Name", "Parameter name cannot be duplicated.");
                    }
                }
                // Runs on rejected edits too, so a refused name disappears from the cell and the
                // stored name shows again.
                refreshTableView(event);
            }
        });


        tableViewParams.getColumns().add(paramNameColumn);

        // -- Create a map of machine IDs and Objects
        machinesMap.clear();

        project.getEnvironments().stream().forEach(
                environment -> {
                    // Environments without a permission object are skipped entirely, so their
                    // machines get no column.
                    if (environment.getPermission() != null) {
                        environment.getMachineGroups().stream().forEach(
                                machineGroup -> {
                                    machineGroup.getMachines().stream().forEach(
                                            machine -> {
                                                // A machine is switched to allowed when its
                                                // environment grants admin, full control or change;
                                                // this code never switches it back to disallowed.
                                                if (!machine.isPermissionAllowed() && (environment.getPermission().isAdmin() || environment.getPermission().isFullControl() ||
                                                        environment.getPermission().isChange())) {
                                                    machine.setPermissionAllowed(true);
                                                }
                                                machinesMap.put(machine.getMachineId(), machine);
                                            }
                                    );
                                }
                        );
                    }
                }
        );


        // -- Add a column for each machine to show its values
        machinesMap.values().stream().forEach(
                machine -> {
                    final TableColumn<MachineParam, String> paramMachineColumn = new TableColumn<>(machine.getName());
                    // The machine id is stored as the column id in text form and parsed back with
                    // Integer.parseInt in the commit handler to find the machine again.
                    paramMachineColumn.setId(machine.getMachineId() + "");
                    paramMachineColumn.setPrefWidth(130);
                    paramMachineColumn.setEditable(machine.isPermissionAllowed());
                    paramMachineColumn.setCellFactory(TextFieldTableCell.forTableColumn());
                    paramMachineColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<MachineParam, String>, ObservableValue<String>>() {
                        @Override
                        public ObservableValue<String> call(TableColumn.CellDataFeatures<MachineParam, String> param) {
                            // Shows the first value whose machine matches this column, or an empty
                            // string when the parameter has no value for that machine.
                            for (MachineParamValue machineParamValue : param.getValue().getMachineParamValues()) {
                                if (machineParamValue.getMachineParamValueId().getMachine().getMachineId() == machine.getMachineId()) {
                                    return new SimpleStringProperty(machineParamValue.getValue());
                                }
                            }
                            return new SimpleStringProperty("");
                        }
                    });

                    paramMachineColumn.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<MachineParam, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<MachineParam, String> event) {
                            // The row is read from the table's items at the edited position, and
                            // those items are machineParamList, set at the end of this method.
                            MachineParam machineParam = event.getTableView().getItems().get(event.getTablePosition().getRow());

                            int machineID = Integer.parseInt(event.getTableColumn().getId());
                            MachineParamValue machineParamValue = null;

                            for (MachineParamValue mpv : machineParam.getMachineParamValues()) {
                                if (mpv.getMachineParamValueId().getMachine().getMachineId() == machineID) {
                                    machineParamValue = mpv;
                                    break;
                                }
                            }

                            // A missing value object is created and attached before the blank
                            // check, so a blank commit on an empty cell adds it and then removes
                            // it again, leaving nothing changed.
                            if (machineParamValue == null) {
                                machineParamValue = new MachineParamValue(project, machine, machineParam);
                                machineParam.getMachineParamValues().add(machineParamValue);
                            }
                            // A non-blank value is stored untrimmed, while a blank or null one
                            // removes the machine's value entry. For example, clearing the cell
                            // for machine 7 drops its MachineParamValue, and the cell then shows
                            // "".
                            if (event.getNewValue() != null && !event.getNewValue().trim().isEmpty()) {
                                machineParamValue.setValue(event.getNewValue());
                            } else {
                                machineParam.getMachineParamValues().remove(machineParamValue);
                            }
                            refreshTableView(event);
                        }
                    });
                    tableViewParams.getColumns().add(paramMachineColumn);
                }
        );

        // Items are set only after all columns exist.
        tableViewParams.setItems(machineParamList);
    }

    public void btnAddParam_Click(ActionEvent actionEvent) {
        // An empty Optional means the dialog was cancelled; it fails both checks below, so nothing
        // happens and no message is shown.
        Optional<String> result = MessageBox.showInputBox("New Machine Parameter", "Ex: username, password, checkoutDir", "Parameter Name:", "NewParam");
        boolean foundDuplicate = false;

        if (result.isPresent() && !result.get().trim().isEmpty() && !result.get().contains("{") && !result.get().contains("}")) {
            for (MachineParam param : machineParamList) {
                // Unlike the rename check, both sides are trimmed here before the case-insensitive
                // comparison.
                if (param.getName().trim().equalsIgnoreCase(result.get().trim())) {
                    foundDuplicate = true;
                    break;
                }
            }

            if (!foundDuplicate) {
                // The trimmed name is used. The parameter goes into both the project's set and the
                // table's list so that the two stay in step.
                MachineParam machineParam = new MachineParam(result.get().trim(), project);
                project.getMachineParams().add(machineParam);
                machineParamList.add(machineParam);
            } else {
                MessageBox.showErrorDialog("New Machine Parameter", "Duplicate Machine Parameter Name", "Parameter name cannot be duplicated.");
            }
        } else if (result.isPresent()) {
            MessageBox.showErrorDialog("New Machine Parameter", "Invalid Machine Parameter Name", "Parameter name cannot be empty and cannot contain '{', '}'.");
        }
    }

    public void btnRemoveParam_Click(ActionEvent actionEvent) {
        MachineParam machineParam = tableViewParams.getSelectionModel().getSelectedItem();

        if (machineParam != null) {

            Optional<ButtonType> result = MessageBox.showYesNoDialog("Remove Machine Parameter",
                    "Are you sure you want to remove " + machineParam.getName() +"?",
                    "This action cannot be undone.\nAre you sure you want to delete " + machineParam.getName()
                            +"?\nNote : It may have used to configure workflows and tools.");

            // The choice is recognised by the button's text being exactly "Yes".
            if (result.get().getText().equals("Yes")) {
                try {
                    ObjectValidateService objValService = ObjectValidateService.getInstance();
                    String paramName = machineParam.getName();
                    // Removal is allowed only when no action, flow action or tool of type
                    // "machine" refers to the name. Otherwise the three lookups run again to list
                    // where the name is used.
                    if (objValService.validateActionProperty(project, paramName, "machine").isEmpty() &&
                            objValService.validateFlowActionProperty(project, paramName, "machine").isEmpty() &&
                            objValService.validateToolProperty(project, paramName, "machine").isEmpty()){
                        project.getMachineParams().remove(machineParam);
                        machineParamList.remove(machineParam);
                    } else {
                        MessageBox.showVariableDeleteDialog("Cannot Remove Parameter", "The Machine parameter " + paramName
                                        + " is being used in these locations",
                                objValService.validateFlowActionProperty(project, paramName, "machine"),
                                objValService.validateToolProperty(project, paramName, "machine"),
                                objValService.validateActionProperty(project, paramName, "machine"));
                    }
                }catch (Exception ex){
                    // Any exception from the lookups or the removal is shown to the user rather
                    // than propagated.
                    MessageBox.showExceptionDialog("Remove Machine Parameter","Failed to process action",ex.getMessage(),ex);
                }
            }
        } else {
            MessageBox.showErrorDialog("Remove Machine Parameter", null, "Please select a parameter to remove.");
        }
    }

    @Override
    public void closing() {
        // Machine parameter edits made in this controller reach MachineParamService only here,
        // when the view closes.
        try {
            // The project's set is replaced by the one the service returns. On
            // TempoEngineException the in-memory set stays as edited and the error is shown to
            // the user.
            Set<MachineParam> machineParams = MachineParamService.getInstance().updateMachineParams(project.getMachineParams(), project);
            project.setMachineParams(machineParams);
        } catch (TempoEngineException e) {
            e.printStackTrace();
            MessageBox.showExceptionDialog("Save Machine Parameters", "Failed to save machine parameters", e.getMessage(), e);
        }
    }

    // Toggling the first column's visibility forces the table to redraw its cells
    private void refreshTableView(TableColumn.CellEditEvent<?,?> event){
        // Column 0 is the name column, which updateMachineParamList always adds first.
        event.getTableView().getColumns().get(0).setVisible(false);
        event.getTableView().getColumns().get(0).setVisible(true);
    }
}
