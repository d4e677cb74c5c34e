/*
 * Builds and shows the workstation's JavaFX modal dialogs through static entry points that block
 * in showAndWait, so they must be called on the JavaFX application thread. Message, confirmation
 * and warning dialogs go through alert, which can place a list, tab pane, tree or table under the
 * content text. Dialogs that ask for values go through form, which reads the controls only when
 * its OK button is pressed. The helpers grid, combo, list, tree and table build the controls.
 * Permission rules convert between a JSON map keyed by 0 and a level name through levelOf and
 * permissionOf. Execution summaries pair a tree with a table and disable Execute when a run cannot
 * go ahead.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Permission;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;
import com.dormelor.tempo.engine.model.TriggerFlowActionExecuteLog;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.CascadedWorkflowExecutionMonitorController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;
import com.dormelor.tempo.workstation.ui.validators.workFlowExecutorValidator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Pair;
import javafx.util.StringConverter;

/**
 * The workstation's modal dialogs. Dialogs answered with a button return that button, whose text
 * callers compare ("Yes", "Force Remove", "Execute"); closing such a dialog gives its No or Cancel
 * button. Dialogs that ask for values return them on OK and nothing on Cancel.
 */
public class MessageBox {

    /**
     * These button types are single shared instances, so a result from the Yes/No dialogs is this
     * very object and may be compared by identity as well as by text.
     */
    private static final ButtonType YES = new ButtonType("Yes", ButtonData.YES);
    private static final ButtonType NO = new ButtonType("No", ButtonData.NO);
    /**
     * OK_DONE places Force Remove in the confirming position, while the Cancel shown next to it is
     * the button that closing the window reports.
     */
    private static final ButtonType FORCE_REMOVE = new ButtonType("Force Remove", ButtonData.OK_DONE);
    /**
     * Serves as the first choice in every permission combo and as what levelOf reports when a
     * category grants nothing; permissionOf turns it back into "{}".
     */
    private static final String NO_PERMISSION = "None";

    public static void showErrorDialog(String title, String header, String content) {
        // No buttons are passed, so the alert keeps the default button of its alert type, and the
        // null extra leaves the content as plain text.
        alert(AlertType.ERROR, title, header, content, null).showAndWait();
    }

    public static void showErrorDialog(String title, String content) {
        showErrorDialog(title, null, content);
    }

    public static void showInformationDialog(String title, String header, String content) {
        alert(AlertType.INFORMATION, title, header, content, null).showAndWait();
    }

    public static void showInformationDialog(String title, String content) {
        showInformationDialog(title, null, content);
    }

    /**
     * An error dialog whose details hold the exception's stack trace.
     */
    public static void showExceptionDialog(String title, String header, String content, Exception ex) {
        StringWriter trace = new StringWriter();
        // printStackTrace writes the whole trace, including any chained causes, into the in-memory
        // writer; a null exception throws NullPointerException here before any dialog appears.
        ex.printStackTrace(new PrintWriter(trace));
        TextArea txtTrace = new TextArea(trace.toString());
        txtTrace.setEditable(false);
        Alert alert = alert(AlertType.ERROR, title, header, content, null);
        // Expandable content stays hidden until the user opens the details, so the trace does not
        // crowd the message.
        alert.getDialogPane().setExpandableContent(txtTrace);
        alert.showAndWait();
    }

    public static Optional<ButtonType> showYesNoDialog(String title, String header, String content) {
        // YES and NO replace the confirmation alert's default OK and Cancel buttons.
        return alert(AlertType.CONFIRMATION, title, header, content, null, YES, NO).showAndWait();
    }

    public static Optional<ButtonType> showYesNoCancelDialog(String title, String header, String content) {
        // With CANCEL present, closing the window reports CANCEL rather than NO, so a caller can
        // tell dismissing the dialog apart from an explicit No.
        return alert(AlertType.CONFIRMATION, title, header, content, null, YES, NO, ButtonType.CANCEL).showAndWait();
    }

    /**
     * Empty text comes back as a present "".
     */
    public static Optional<String> showInputBox(String title, String header, String label, String defaultValue) {
        // fields yields a one-element array here; Cancel gives an empty Optional, which the map
        // passes through unchanged.
        return fields(title, header, false, new String[]{label}, defaultValue).map(values -> values[0]);
    }

    /**
     * Returns first name, last name and email.
     */
    public static Optional<String[]> showMultipleInputBox(String title, String header, String firstName, String lastName, String email) {
        // The array is in label order, and a null starting value is shown as an empty field.
        return fields(title, header, false, new String[]{"First name:", "Last name:", "Email:"}, firstName, lastName, email);
    }

    /**
     * Returns the current password, the new one and its confirmation.
     */
    public static Optional<String[]> changePassword(String title, String header, String currentPassword, String newPassword) {
        // secret is true, so all three fields are password fields; the confirmation always starts
        // empty.
        return fields(title, header, true, new String[]{"Current password:", "New password:", "Confirm password:"}, currentPassword, newPassword, "");
    }

    public static Optional<String> showChoiceDialog(String title, String header, String content, ObservableList<String> choices, String defaultChoice) {
        // Returns the selected choice on OK and an empty Optional on Cancel.
        ChoiceDialog<String> dialog = new ChoiceDialog<>(defaultChoice, choices);
        dialog.setTitle(title);
        dialog.setHeaderText(header);
        dialog.setContentText(content);
        return dialog.showAndWait();
    }

    /**
     * A value box that offers the given "{...}" parameters; the OK button reads as mode ("Add" or
     * "Edit").
     */
    public static Optional<String> showListValueAddDialog(String title, String header, String label, String value, String mode, ObservableList paramList) {
        // The parameter list goes to AutoFillTextBox as a raw ObservableList; the result is the
        // text the box holds when OK is pressed.
        AutoFillTextBox<Object> txtValue = new AutoFillTextBox<>(paramList);
        txtValue.getTextField().setText(value);
        return form(title, header, grid(label, txtValue), mode, txtValue::getText);
    }

    public static Optional<Pair<String, Boolean>> showCheckBoxListAddDialog(String title, String header, String label, String checkLabel) {
        TextField txtValue = new TextField();
        // A selective list is stored as name[flag] joined by '|', so a name cannot hold '|', '[' or ']'.
        txtValue.setTextFormatter(new TextFormatter<>(change -> {
            // The filter runs on every edit, pasting included: pasting a|b[c] inserts abc.
            change.setText(change.getText().replaceAll("[|\\[\\]]", ""));
            return change;
        }));
        CheckBox chkSelected = new CheckBox(checkLabel);
        // The pair holds the filtered name and whether the box was ticked.
        return form(title, header, grid(label, txtValue, "", chkSelected), "OK", () -> new Pair<>(txtValue.getText(), chkSelected.isSelected()));
    }

    public static Optional<Pair<String, String>> showInputBoxAndTextArea(String title, String header, String label1, String value1, String label2, String value2, boolean firstEditable) {
        TextField txtValue = new TextField(value1);
        // When firstEditable is false the first value is shown but cannot change, and it comes
        // back as given.
        txtValue.setEditable(firstEditable);
        TextArea txtText = new TextArea(value2);
        txtText.setWrapText(true);
        return form(title, header, grid(label1, txtValue, label2, txtText), "OK", () -> new Pair<>(txtValue.getText(), txtText.getText()));
    }

    /**
     * Writes the entered details into the given machine and returns it.
     */
    public static Optional<Machine> addNewMachine(String title, String header, String content, ObservableList<String> platforms, Machine machine) {
        // The controls start from the machine's current values; the machine itself changes only if
        // OK is pressed, because the supplier below runs only then, so Cancel leaves it as it was.
        TextField txtName = new TextField(machine.getName());
        TextField txtIp = new TextField(machine.getIp());
        ComboBox<String> cmbPlatform = combo(platforms, platform -> platform);
        cmbPlatform.setValue(machine.getPlatform());
        TextField txtHomeDir = new TextField(machine.getHomeDir());
        CheckBox chkHasKey = new CheckBox("Has key");
        chkHasKey.setSelected(machine.isHasKey());
        TextField txtUserName = new TextField(machine.getUserName());
        PasswordField txtPassword = new PasswordField();
        // The stored password is prefilled, so leaving the field alone returns it unchanged.
        txtPassword.setText(machine.getPassword());
        return form(title, header, grid("Name:", txtName, "IP address:", txtIp, "Platform:", cmbPlatform, "Home directory:", txtHomeDir,
                "", chkHasKey, "User name:", txtUserName, "Password:", txtPassword), "OK", () -> {
            machine.setName(txtName.getText());
            machine.setIp(txtIp.getText());
            machine.setPlatform(cmbPlatform.getValue());
            machine.setHomeDir(txtHomeDir.getText());
            machine.setHasKey(chkHasKey.isSelected());
            machine.setUserName(txtUserName.getText());
            machine.setPassword(txtPassword.getText());
            return machine;
        });
    }

    /**
     * Returns {name, workflow to copy, component of a new workflow}; choosing one of the last two
     * clears the other.
     */
    public static Optional<Object[]> showInputAndChoiceDialog(String title, String header, String defaultName, String label1, String label2,
            ObservableList<Component> components, Object unused, ObservableList<WorkFlow> workFlows) {
        TextField txtName = new TextField(defaultName);
        ComboBox<Component> cmbComponent = combo(components, Component::getName);
        ComboBox<WorkFlow> cmbCopyOf = combo(workFlows, WorkFlow::getName);
        // Each listener clears the other combo only for a non-null selection; the null it sets
        // fires the other listener, which then does nothing, so the pair cannot loop.
        cmbComponent.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                cmbCopyOf.setValue(null);
            }
        });
        cmbCopyOf.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                cmbComponent.setValue(null);
            }
        });
        // Preselects the first component, so the dialog starts in new-workflow mode; with no
        // components nothing is selected and both choices stay null.
        cmbComponent.getSelectionModel().selectFirst();
        return form(title, header, grid(label1, txtName, label2, cmbComponent, "Copy of workflow:", cmbCopyOf), "OK",
                () -> new Object[]{txtName.getText(), cmbCopyOf.getValue(), cmbComponent.getValue()});
    }

    /**
     * Returns {name, colour code}, the colour as Color.toString gives it.
     */
    public static Optional<Object[]> showInputAndChoiceEnvironmentDialog(String title, String header, String defaultName, String label1, String label2,
            Object unused1, Object unused2, ObservableList<WorkFlow> workFlows) {
        TextField txtName = new TextField(defaultName);
        // A new ColorPicker starts at white, which Color.toString returns as 0xffffffff, so OK
        // without picking gives that code.
        ColorPicker colorPicker = new ColorPicker();
        return form(title, header, grid(label1, txtName, label2, colorPicker), "OK",
                () -> new Object[]{txtName.getText(), colorPicker.getValue().toString()});
    }

    /**
     * Returns the typed name and the chosen tree item.
     */
    public static Optional<Pair<String, TreeItem<Object>>> showInputAndTreeViewDialog(String title, String header, String defaultName, String label1, String label2,
            TreeItem<Object> root, Callback<TreeView<Object>, TreeCell<Object>> cellFactory, boolean showRoot, ImageView graphic) {
        TextField txtName = new TextField(defaultName);
        TreeView<Object> treeView = tree(root, cellFactory);
        // The root's own item shows only when showRoot is true, although its children are listed
        // either way.
        treeView.setShowRoot(showRoot);
        return form(title, header, grid(label1, txtName, label2, treeView), "OK",
                () -> new Pair<>(txtName.getText(), treeView.getSelectionModel().getSelectedItem()), graphic);
    }

    /**
     * Offers the given users and the project's permission rules.
     */
    public static Optional<Pair<User, PermissionRule>> showUsersAndChoiceDialog(String title, String header, String content, Set<User> users, Project project) {
        // A Set of users appears in the combo in that set's iteration order.
        ComboBox<User> cmbUser = combo(users, User::getUserName);
        ComboBox<PermissionRule> cmbRule = combo(project.getPermissionRules(), PermissionRule::getName);
        return form(title, header, grid("User:", cmbUser, "Permission rule:", cmbRule), "OK",
                () -> cmbUser.getValue() == null || cmbRule.getValue() == null ? null : new Pair<>(cmbUser.getValue(), cmbRule.getValue()));
    }

    /**
     * Edits a rule's name, description and the permission granted on all items of each category.
     * OK gives a new rule with the given rule's id and project; a category left as it was keeps
     * the given value, any other is a JSON map {0: Permission}, "{}" for none. Cancel gives the
     * given rule back, or an empty one when the rule is new, so that callers see a cancel.
     */
    public static PermissionRule addCustomPermissionRule(String title, PermissionRule initial) {
        // getters, setters and categories are parallel by index, so a new category must be added
        // at the same position in all three.
        List<Function<PermissionRule, String>> getters = Arrays.asList(PermissionRule::getEnvironment, PermissionRule::getComponent,
                PermissionRule::getTool, PermissionRule::getWorkFlow, PermissionRule::getCascadedWorkFlow);
        List<BiConsumer<PermissionRule, String>> setters = Arrays.asList(PermissionRule::setEnvironment, PermissionRule::setComponent,
                PermissionRule::setTool, PermissionRule::setWorkFlow, PermissionRule::setCascadedWorkFlow);
        String[] categories = {"Environments:", "Components:", "Tools:", "Workflows:", "Cascaded workflows:"};
        List<String> levels = new ArrayList<>(Collections.singletonList(NO_PERMISSION));
        // Levels appear as None followed by every LEVEL value except ADMIN, in enum order.
        Stream.of(PermissionRule.LEVEL.values()).filter(level -> level != PermissionRule.LEVEL.ADMIN).forEach(level -> levels.add(level.toString()));

        TextField txtName = new TextField(initial.getName());
        TextField txtDescription = new TextField(initial.getDescription());
        GridPane grid = grid("Name:", txtName, "Description:", txtDescription);
        List<ComboBox<String>> cmbLevels = new ArrayList<>();
        for (int i = 0; i < categories.length; i++) {
            ComboBox<String> cmbLevel = combo(levels, level -> level);
            // Each combo opens at the level the rule's current JSON grants on all items, None when
            // that JSON is null or grants nothing there.
            cmbLevel.setValue(levelOf(getters.get(i).apply(initial)));
            cmbLevels.add(cmbLevel);
            // Rows 0 and 1 hold name and description, so category i goes on row i + 2.
            grid.addRow(i + 2, new Label(categories[i]), cmbLevel);
        }
        Optional<PermissionRule> result = form(title, null, grid, "OK", () -> {
            PermissionRule rule = new PermissionRule();
            rule.setPermissionRuleId(initial.getPermissionRuleId());
            rule.setProject(initial.getProject());
            // A rule with no admin flag is saved as "false" rather than null.
            rule.setAdmin(initial.getAdmin() == null ? "false" : initial.getAdmin());
            rule.setName(txtName.getText());
            rule.setDescription(txtDescription.getText());
            for (int i = 0; i < categories.length; i++) {
                String oldValue = getters.get(i).apply(initial);
                String level = cmbLevels.get(i).getValue();
                // Keeping the old JSON when its level is unchanged preserves entries under keys
                // other than 0; choosing another level replaces the map with a single key-0 entry,
                // dropping those entries. A null category left at None comes back as "{}", not
                // null.
                setters.get(i).accept(rule, oldValue != null && level.equals(levelOf(oldValue)) ? oldValue : permissionOf(level));
            }
            return rule;
        });
        if (result.isPresent()) {
            return result.get();
        }
        // An id of 0 marks a rule that was never saved.
        if (initial.getPermissionRuleId() != 0) {
            return initial;
        }
        PermissionRule empty = new PermissionRule();
        empty.setName("");
        empty.setDescription("");
        return empty;
    }

    /**
     * The level a category's JSON grants on all items, None when it grants nothing there.
     */
    private static String levelOf(String json) {
        // The anonymous TypeToken subclass preserves the generic map type, so Gson turns the JSON
        // key "0" into Integer 0; malformed JSON makes Gson throw, and JSON null yields a null
        // map.
        Map<Integer, Permission> permissions = json == null ? null : new Gson().fromJson(json, new TypeToken<Map<Integer, Permission>>() {
        }.getType());
        Permission all = permissions == null ? null : permissions.get(0);
        if (all == null) {
            return NO_PERMISSION;
        }
        // The checks run strongest first, so a permission with both change and read set reports
        // CHANGE, and one with no flag set falls through to None.
        PermissionRule.LEVEL level = all.isFullControl() ? PermissionRule.LEVEL.FULL_CONTROL : all.isChange() ? PermissionRule.LEVEL.CHANGE
                : all.isRead() ? PermissionRule.LEVEL.READ : all.isExecutor() ? PermissionRule.LEVEL.EXECUTOR
                : all.isApprover() ? PermissionRule.LEVEL.APPROVER : null;
        return level == null ? NO_PERMISSION : level.toString();
    }

    private static String permissionOf(String level) {
        // None becomes an empty JSON object, granting nothing.
        if (level.equals(NO_PERMISSION)) {
            return "{}";
        }
        // The first argument is always false, and at most one of the five comparisons is true,
        // matching the chosen level.
        Permission permission = new Permission(false, level.equals(PermissionRule.LEVEL.FULL_CONTROL.toString()),
                level.equals(PermissionRule.LEVEL.CHANGE.toString()), level.equals(PermissionRule.LEVEL.READ.toString()),
                level.equals(PermissionRule.LEVEL.EXECUTOR.toString()), level.equals(PermissionRule.LEVEL.APPROVER.toString()));
        // The result is a one-entry JSON object under key "0", the form levelOf reads back.
        return new Gson().toJson(Collections.singletonMap(0, permission));
    }

    public static void showVariableDeleteDialog(String title, String header, Set<FlowActionProperty> flowActionProperties,
            Set<ToolProperty> toolProperties, Set<ActionProperty> actionProperties) {
        // Flow-action lines come first, then tool lines, then action lines; within each group the
        // order follows the set's iteration, and a null content adds no label above the list.
        alert(AlertType.ERROR, title, header, null, list(Stream.of(
                flowActionProperties.stream().map(property -> "Workflow " + property.getFlowAction().getWorkFlow().getName() + ", flow action "
                        + property.getFlowAction().getName() + ": " + property.getActionProperty().getName()),
                toolProperties.stream().map(property -> "Tool " + property.getTool().getName() + ": " + property.getName()),
                actionProperties.stream().map(property -> "Action " + property.getAction().getName() + ": " + property.getName()))
                .flatMap(lines -> lines))).showAndWait();
    }

    public static void showWorkflowValidation(String title, String header, Set<CascadedWorkFlow> cascadedWorkFlows) {
        alert(AlertType.ERROR, title, header, null, list(cascadedWorkFlows.stream().map(CascadedWorkFlow::getName))).showAndWait();
    }

    public static Optional<ButtonType> validateDeallocateMachineGroup(String title, String header, String content, Set<WorkFlow> workFlows) {
        // Lists the workflows that still use the machine group, answered with the shared YES or
        // NO.
        return alert(AlertType.CONFIRMATION, title, header, content, list(workFlows.stream().map(WorkFlow::getName)), YES, NO).showAndWait();
    }

    public static Optional<ButtonType> showMachineDialog(String title, String header, Set<MachineGroup> machineGroups) {
        // Lists the machine groups that hold the machine; Force Remove or Cancel is returned.
        return alert(AlertType.WARNING, title, header, null, list(machineGroups.stream().map(MachineGroup::getName)), FORCE_REMOVE, ButtonType.CANCEL).showAndWait();
    }

    public static Optional<ButtonType> showMachineGroupDeleteDialog(String title, String header, Set<Tool> tools, Set<Component> components) {
        return alert(AlertType.WARNING, title, header, null, list(Stream.concat(tools.stream().map(tool -> "Tool: " + tool.getName()),
                components.stream().map(component -> "Component: " + component.getName()))), FORCE_REMOVE, ButtonType.CANCEL).showAndWait();
    }

    public static Optional<ButtonType> showEnvironmentDeleteDialog(String title, String header, Set<String> machineGroupNames,
            Map<String, Set<Component>> components, Map<String, Set<Tool>> tools, boolean haveSchedule, boolean haveFlowWorkFlow) {
        // Each group becomes one line, with empty name lists when a map has no entry for it; for
        // example a group G1 with components A and B and no tools gives "G1: components A, B;
        // tools ".
        Stream<String> lines = machineGroupNames.stream().map(name -> name + ": components " + names(components.get(name), Component::getName)
                + "; tools " + names(tools.get(name), Tool::getName));
        if (haveSchedule) {
            // The schedule and cascaded-workflow notes follow all group lines, in that order.
            lines = Stream.concat(lines, Stream.of("The environment has schedules."));
        }
        if (haveFlowWorkFlow) {
            lines = Stream.concat(lines, Stream.of("The environment is used in cascaded workflows."));
        }
        return alert(AlertType.WARNING, title, header, null, list(lines), FORCE_REMOVE, ButtonType.CANCEL).showAndWait();
    }

    private static <T> String names(Collection<T> items, Function<T, String> name) {
        // Both a null and an empty collection give an empty string.
        return items == null ? "" : items.stream().map(name).collect(Collectors.joining(", "));
    }

    /**
     * The flow action's status and description, with a tab per machine.
     */
    public static void showActionExecutionDetails(String flowActionName, FlowActionExecuteLog log) {
        TabPane tabPane = new TabPane();
        if (log != null) {
            // One tab per machine log; with a null log the tab pane stays empty, but it is still
            // shown below the text.
            log.getActionExecuteLogs().forEach(machineLog -> tabPane.getTabs().add(new ActionExecuteLogImageTab(machineLog)));
        }
        // A null log gives the header Not executed and no content text.
        alert(AlertType.INFORMATION, flowActionName, log == null ? "Not executed" : "Status: " + log.getStatus(),
                log == null ? null : log.getDescription(), tabPane).showAndWait();
    }

    public static void showTriggerFlowActionExecutionDetails(String triggerFlowActionName, TriggerFlowActionExecuteLog log) {
        TabPane tabPane = new TabPane();
        if (log != null) {
            // Same layout as the flow-action details, built from the trigger's per-machine logs.
            log.getTriggerActionExecuteLogs().forEach(machineLog -> tabPane.getTabs().add(new TriggerActionExecuteLogImageTab(machineLog)));
        }
        alert(AlertType.INFORMATION, triggerFlowActionName, log == null ? "Not executed" : "Status: " + log.getStatus(),
                log == null ? null : log.getDescription(), tabPane).showAndWait();
    }

    /**
     * The machines each flow action runs on, and whether each has scripts. "Execute" is disabled
     * when the workflow cannot be executed.
     */
    public static Optional<ButtonType> showWorkflowExecutionSummaryTreeView(String title, String header, String content, TreeItem<Object> root,
            Callback<TreeView<Object>, TreeCell<Object>> cellFactory, Set<String[]> toolInfo, boolean notExecutable, String envName, String version,
            String automationTool) {
        // The header shown is the run line built from environment, version and tool, and the tree
        // sits above the tool table.
        return executionSummary(title, runHeader(envName, version, automationTool), notExecutable, summary(root, cellFactory, toolInfo));
    }

    public static Optional<ButtonType> showWorkflowExecutionSummaryTreeView(String title, String header, String content, TreeItem<Object> root,
            Callback<TreeView<Object>, TreeCell<Object>> cellFactory, Set<String[]> toolInfo, TreeItem<Object> triggerRoot,
            Callback<TreeView<Object>, TreeCell<Object>> triggerCellFactory, Set<String[]> triggerToolInfo, boolean notExecutable, String envName,
            String version, String automationTool) {
        TabPane tabPane = new TabPane(new Tab("Workflow", summary(root, cellFactory, toolInfo)),
                new Tab("Trigger Flow", summary(triggerRoot, triggerCellFactory, triggerToolInfo)));
        // Both tabs are permanent, so the user cannot close either summary.
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        return executionSummary(title, runHeader(envName, version, automationTool), notExecutable, tabPane);
    }

    /**
     * One branch per flow workflow (and its triggered flow), built by the cascaded monitor's tree
     * builders, with the problems they found. "Execute" is disabled while a flow workflow that is
     * not skipped has a problem.
     */
    public static Optional<ButtonType> triggeredShowFlowWorkflowExecutionSummaryTreeView(String title, Set<FlowWorkFlow> flowWorkFlows,
            Callback<TreeView<Object>, TreeCell<Object>> cellFactory, ToolBox toolBox) {
        // The monitor controller is created here only to use its tree builders; each call returns
        // the tree, its tool rows and its problems.
        CascadedWorkflowExecutionMonitorController builder = new CascadedWorkflowExecutionMonitorController();
        TreeItem<Object> root = new TreeItem<>(new Label("Cascaded Workflow"));
        root.setExpanded(true);
        Set<Object[]> problems = new HashSet<>();
        Set<String[]> toolInfo = new HashSet<>();
        for (FlowWorkFlow flowWorkFlow : flowWorkFlows) {
            // Skipped flow workflows may have no environment.
            if (flowWorkFlow.getEnvironment() == null) {
                continue;
            }
            WorkFlow workFlow = flowWorkFlow.getWorkFlow();
            Set<MachineGroup> machineGroups = new HashSet<>();
            // Collects the machine groups of every flow action in the chosen environment into one
            // set, so a group shared by several actions is passed once.
            workFlow.getFlowActions().forEach(flowAction -> machineGroups.addAll(
                    workFlowExecutorValidator.getWorkflowExecutionMachineGroupSet(flowAction, workFlow, flowWorkFlow.getEnvironment())));
            branch(root, workFlow.getName(), builder.getWorkflowExecutionMachinesTreeView(flowWorkFlow, machineGroups,
                    flowWorkFlow.getToolType(), toolBox), problems, toolInfo);
            // Comparing "true" against the flag also treats a null flag as not triggered.
            if ("true".equals(flowWorkFlow.getTriggered())) {
                branch(root, workFlow.getName() + " (Triggered Flow)", builder.getTriggerWorkflowExecutionMachinesTreeView(flowWorkFlow,
                        machineGroups, flowWorkFlow.getToolType(), toolBox), problems, toolInfo);
            }
        }
        // Column 3 of a problem row is the flag that blocks execution; the table below shows only
        // columns 0 to 2.
        boolean notExecutable = problems.stream().anyMatch(problem -> Boolean.TRUE.equals(problem[3]));
        return executionSummary(title, null, notExecutable,
                new VBox(8, summary(root, cellFactory, toolInfo), table(problems, "Workflow", "Action", "Problem")));
    }

    /**
     * Moves the built tree under a new branch of root, since the builder reuses its root.
     */
    private static void branch(TreeItem<Object> root, String name, Pair<Pair<Set<String[]>, TreeItem>, Set<Object[]>> built,
            Set<Object[]> problems, Set<String[]> toolInfo) {
        TreeItem<Object> builtRoot = built.getKey().getValue();
        // Children are copied before the clear, because clearing the live list would otherwise
        // empty the copy, and a tree item cannot stay under two parents.
        List<TreeItem<Object>> children = new ArrayList<>(builtRoot.getChildren());
        builtRoot.getChildren().clear();
        TreeItem<Object> branch = new TreeItem<>(new Label(name));
        branch.setExpanded(true);
        branch.getChildren().setAll(children);
        root.getChildren().add(branch);
        // Rows are arrays, whose equality is identity, so rows from different branches are all
        // kept even when their contents match.
        problems.addAll(built.getValue());
        toolInfo.addAll(built.getKey().getKey());
    }

    private static String runHeader(String envName, String version, String automationTool) {
        // For example env1, 3 and T give "Environment: env1    Version: 3    Tool: T".
        return "Environment: " + envName + "    Version: " + version + "    Tool: " + automationTool;
    }

    private static Node summary(TreeItem<Object> root, Callback<TreeView<Object>, TreeCell<Object>> cellFactory, Set<String[]> toolInfo) {
        // Each tool row must hold at least four entries, one per column.
        return new VBox(8, tree(root, cellFactory), table(toolInfo, "Action", "Machine", "Platform", "Scripts"));
    }

    private static Optional<ButtonType> executionSummary(String title, String header, boolean notExecutable, Node content) {
        // A fresh Execute button per call, so the lookup below finds exactly this dialog's button.
        ButtonType execute = new ButtonType("Execute", ButtonData.OK_DONE);
        // A run that cannot go ahead gets a warning and an explanation; otherwise the content text
        // is empty.
        Alert alert = alert(notExecutable ? AlertType.WARNING : AlertType.CONFIRMATION, title, header,
                notExecutable ? "Some actions cannot be executed." : "", content, execute, ButtonType.CANCEL);
        // Disabling Execute leaves Cancel or closing as the only ways out, so a blocked run can
        // only return CANCEL.
        alert.getDialogPane().lookupButton(execute).setDisable(notExecutable);
        return alert.showAndWait();
    }

    /**
     * A modal alert; extra, if any, is shown under the content text.
     */
    private static Alert alert(AlertType type, String title, String header, String content, Node extra, ButtonType... buttons) {
        // Buttons given here replace the defaults of the alert type; with none given the defaults
        // stay.
        Alert alert = new Alert(type, content, buttons);
        alert.setTitle(title);
        alert.setHeaderText(header);
        // Resizable so long lists and traces can be enlarged.
        alert.setResizable(true);
        if (extra != null) {
            VBox box = new VBox(8, extra);
            if (content != null) {
                // Setting custom content hides the content text, so it is added back as a label
                // above the extra node.
                box.getChildren().add(0, new Label(content));
            }
            alert.getDialogPane().setContent(box);
        }
        return alert;
    }

    /**
     * A modal dialog with an OK button reading okText and Cancel; OK gives what result supplies.
     */
    private static <R> Optional<R> form(String title, String header, Node content, String okText, Supplier<R> result, Node... graphic) {
        Dialog<R> dialog = new Dialog<>();
        dialog.setTitle(title);
        dialog.setHeaderText(header);
        dialog.setResizable(true);
        if (graphic.length > 0) {
            dialog.setGraphic(graphic[0]);
        }
        // The OK button is created per call and matched by identity in the converter, so Cancel,
        // closing the window, or a null from the supplier all give an empty Optional.
        ButtonType ok = new ButtonType(okText, ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(ok, ButtonType.CANCEL);
        dialog.getDialogPane().setContent(content);
        // The supplier runs while the dialog is closing on OK, so it reads the controls' final
        // values.
        dialog.setResultConverter(button -> button == ok ? result.get() : null);
        return dialog.showAndWait();
    }

    private static Optional<String[]> fields(String title, String header, boolean secret, String[] labels, String... values) {
        TextField[] textFields = new TextField[labels.length];
        GridPane grid = grid();
        for (int i = 0; i < labels.length; i++) {
            textFields[i] = secret ? new PasswordField() : new TextField();
            // values must have at least as many entries as labels; a null value starts as an empty
            // field.
            textFields[i].setText(values[i] == null ? "" : values[i]);
            grid.addRow(i, new Label(labels[i]), textFields[i]);
        }
        // The array keeps label order.
        return form(title, header, grid, "OK", () -> Stream.of(textFields).map(TextField::getText).toArray(String[]::new));
    }

    /**
     * Rows of a label text and a node.
     */
    private static GridPane grid(Object... labelsAndNodes) {
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        for (int i = 0; i < labelsAndNodes.length; i += 2) {
            // Arguments pair up as a label string then a node, so six arguments give rows 0 to 2;
            // an odd count throws ArrayIndexOutOfBoundsException and a non-String label throws
            // ClassCastException. Called with no arguments it returns an empty grid for the caller
            // to fill.
            grid.addRow(i / 2, new Label((String) labelsAndNodes[i]), (Node) labelsAndNodes[i + 1]);
        }
        return grid;
    }

    private static <T> ComboBox<T> combo(Collection<T> items, Function<T, String> text) {
        // Items are copied into a new list, so later changes to the source collection do not reach
        // the combo.
        ComboBox<T> comboBox = new ComboBox<>(FXCollections.observableArrayList(items));
        comboBox.setConverter(new StringConverter<T>() {
            @Override
            public String toString(T item) {
                // A null value, such as a cleared selection, shows as an empty string instead of
                // calling text.
                return item == null ? "" : text.apply(item);
            }

            @Override
            public T fromString(String string) {
                // The combos are not editable, so typed text is never turned back into an item.
                return null;
            }
        });
        return comboBox;
    }

    private static ListView<String> list(Stream<String> lines) {
        // Collects the lines into an observable list in stream order.
        ListView<String> listView = new ListView<>(lines.collect(Collectors.toCollection(FXCollections::observableArrayList)));
        // A fixed preferred height keeps long lists from stretching the dialog.
        listView.setPrefHeight(160);
        return listView;
    }

    private static TreeView<Object> tree(TreeItem<Object> root, Callback<TreeView<Object>, TreeCell<Object>> cellFactory) {
        TreeView<Object> treeView = new TreeView<>(root);
        // The caller's cell factory decides how each item's value is drawn.
        treeView.setCellFactory(cellFactory);
        return treeView;
    }

    private static TableView<Object[]> table(Collection<? extends Object[]> rows, String... headers) {
        TableView<Object[]> tableView = new TableView<>(FXCollections.observableArrayList(rows));
        for (int i = 0; i < headers.length; i++) {
            // The loop variable is copied into an effectively final local so the cell lambda can
            // capture it.
            int index = i;
            TableColumn<Object[], Object> column = new TableColumn<>(headers[i]);
            // Each column shows the entry at its index in the row array; a shorter row throws
            // ArrayIndexOutOfBoundsException when its cell is drawn.
            column.setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(cell.getValue()[index]));
            tableView.getColumns().add(column);
        }
        tableView.setPrefHeight(160);
        return tableView;
    }
}
