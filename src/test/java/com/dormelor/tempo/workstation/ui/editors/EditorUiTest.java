package com.dormelor.tempo.workstation.ui.editors;

import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;
import com.dormelor.tempo.workstation.ui.WorkstationUiTest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the right-panel editor tests: a fresh project per test, and the steps by which a user
 * adds items in the left panel, opens an editor, edits its fields and leaves it.
 */
abstract class EditorUiTest extends WorkstationUiTest {

    @BeforeEach
    void newProject() {
        createProject(uniqueName("Editors"));
    }

    /** The project the left panel holds now; a new object after reopening. */
    protected Project project() {
        return leftPanel().getCurrentProject();
    }

    /** Leaves the editor through the toolbar's Close Panel, which saves it, then reopens the project. */
    protected void leaveAndReopen() {
        clickOn(toolbar().btnCloseRightPanel);
        waitFor(() -> main().mainRightPanelController.container.getChildren().size() == 1);
        // Reopened by way of another project: the left panel's project menu does not always open
        // here, and the toolbar reloads a project only when another one was open.
        String name = project().getName();
        createProject(uniqueName("Other"));
        openProject(name);
    }

    protected void addEnvironment(String name, Color colour) {
        expand(leftPanel().panelEnvironments);
        clickOn(leftPanel().btnAddEnvironment);
        DialogPane dialog = dialog("Create New Environment");
        interact(() -> {
            from(dialog).lookup(".text-field").queryAs(TextField.class).setText(name);
            from(dialog).lookup(".color-picker").queryAs(ColorPicker.class).setValue(colour);
        });
        press(dialog, "OK");
        waitFor(() -> named(project().getEnvironments(), Environment::getName, name) != null);
    }

    protected void openEnvironment(String name) {
        expand(leftPanel().panelEnvironments);
        clickOn(listCell(leftPanel().lstEnvironments, Environment::getName, name));
        waitFor(() -> lookup("#txtEnvironmentName").tryQuery().isPresent());
    }

    protected void addComponent(String name) {
        expand(leftPanel().panelComponents);
        clickOn(leftPanel().btnAddComponent);
        answer(dialog("Create New Component"), "OK", name);
        waitFor(() -> named(project().getComponents(), Component::getName, name) != null);
    }

    protected void openComponent(String name) {
        expand(leftPanel().panelComponents);
        clickOn(listCell(leftPanel().lstComponents, Component::getName, name));
        waitFor(() -> lookup("#txtComponentName").tryQuery().isPresent());
    }

    /** Adds a tool of the toolbox tool with this id (e.g. ApacheTomcat) through the left panel. */
    protected void addTool(String name, String toolId) {
        expand(leftPanel().panelTools);
        clickOn(leftPanel().btnAddTool);
        DialogPane dialog = dialog("Add New Tool");
        interact(() -> {
            from(dialog).lookup(".text-field").queryAs(TextField.class).setText(name);
            TreeView<Object> toolbox = from(dialog).lookup(".tree-view").queryAs(TreeView.class);
            for (TreeItem<Object> group : toolbox.getRoot().getChildren()) {
                for (TreeItem<Object> tool : group.getChildren()) {
                    if (toolId.equals(((com.dormelor.tempo.engine.toolbox.model.Tool) tool.getValue()).getToolId())) {
                        toolbox.getSelectionModel().select(tool);
                    }
                }
            }
        });
        press(dialog, "OK");
        waitFor(() -> named(project().getTools(), Tool::getName, name) != null);
    }

    protected void openTool(String name) {
        expand(leftPanel().panelTools);
        clickOn(from(leftPanel().tableViewTools).lookup(".table-cell")
                .match(cell -> name.equals(((TableCell<?, ?>) cell).getText())).queryAs(Node.class));
        waitFor(() -> lookup("#txtToolName").tryQuery().isPresent());
    }

    /**
     * In the open environment editor: adds the machine group and a machine by their dialogs, then
     * drags the machine from the all-machines list into the group.
     */
    protected void addMachineInNewGroup(String group, String machine) {
        clickOn("#btnAddMachineGroup");
        answer(dialog("Add New Machine Group"), "OK", group);
        clickOn("#btnAddMachine");
        DialogPane dialog = dialog("Add New Machine");
        interact(() -> {
            // Rows: name, IP, platform, home directory, has key, user name, password.
            GridPane fields = (GridPane) dialog.getContent();
            ((TextField) fields.getChildren().get(1)).setText(machine);
            ((TextField) fields.getChildren().get(3)).setText("127.0.0.1");
            ((ComboBox<String>) fields.getChildren().get(5)).setValue("Linux");
            ((TextField) fields.getChildren().get(7)).setText("/home/tempo/Tempo/SSHServer");
            ((TextField) fields.getChildren().get(11)).setText("tempo");
            ((TextField) fields.getChildren().get(13)).setText("secret");
        });
        press(dialog, "OK");
        ListView<?> allMachines = lookup("#lstAllMachines").queryListView();
        waitFor(() -> allMachines.getItems().size() > 0);
        TitledPane groupPane = pane("#accordionEnvironmentMachines", group);
        expand(groupPane);
        drag(listCell(allMachines, m -> ((com.dormelor.tempo.engine.model.Machine) m).getName(), machine))
                .dropTo(groupPane.getContent());
        ListView<?> groupMachines = (ListView<?>) groupPane.getContent();
        waitFor(() -> groupMachines.getItems().size() == 1);
    }

    /** In the open tool editor: types the value into the tool property's field and presses ENTER. */
    protected void setToolProperty(String property, String value) {
        expand(pane("#accordionToolStack", "Tool Properties"));
        Node cell = listCell(lookup("#lstToolProperties").queryListView(), p -> ((ToolProperty) p).getName(), property);
        enter(from(cell).lookup(".text-field").queryAs(TextField.class), value);
    }

    /** Clicks the field, replaces its text and presses ENTER, as the editors' name fields expect. */
    protected void enter(TextField field, String text) {
        clickOn(field);
        interact(() -> field.setText(text));
        type(KeyCode.ENTER);
    }

    /** Edits a table cell by double-click, the new text and ENTER. */
    protected void editCell(TableView<?> table, int row, String column, String text) {
        TableCell<?, ?> cell = from(table).lookup(".table-cell").match(c -> ((TableCell<?, ?>) c).getIndex() == row
                && column.equals(((TableCell<?, ?>) c).getTableColumn().getText())).query();
        doubleClickOn(cell);
        waitFor(() -> cell.getGraphic() instanceof TextField);
        interact(() -> ((TextField) cell.getGraphic()).setText(text));
        type(KeyCode.ENTER);
    }

    /** The pane with this title in the accordion with this fx:id selector. */
    protected TitledPane pane(String accordion, String title) {
        return lookup(accordion + " .titled-pane").match(pane -> title.equals(((TitledPane) pane).getText())).query();
    }

    /**
     * In the open component or tool editor: drags the machine group's row from one tree to the
     * empty rows below the other tree's items, as allocating (all to allocated) and deallocating
     * (allocated to all) are done.
     */
    protected void dragGroup(String group, String fromTree, String toTree) {
        Node row = lookup(fromTree + " .tree-cell").match(cell -> group.equals(((TreeCell<?>) cell).getText())).query();
        List<Node> empty = new ArrayList<>(lookup(toTree + " .tree-cell").match(cell -> ((TreeCell<?>) cell).isEmpty()).queryAll());
        drag(row).dropTo(empty.get(empty.size() - 1));
    }

    protected <T> Node listCell(ListView<?> list, Function<T, String> name, String value) {
        return from(list).lookup(".list-cell").match(cell -> ((ListCell<?>) cell).getListView() == list
                && ((ListCell<?>) cell).getItem() != null
                && value.equals(name.apply((T) ((ListCell<?>) cell).getItem()))).query();
    }

    protected static <T> T named(Collection<T> items, Function<T, String> name, String value) {
        return items.stream().filter(item -> value.equals(name.apply(item))).findFirst().orElse(null);
    }
}
