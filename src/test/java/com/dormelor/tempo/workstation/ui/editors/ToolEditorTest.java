package com.dormelor.tempo.workstation.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

/**
 * The tool editor against the stand-in: tool properties and action properties of each type the
 * toolbox's ApacheTomcat has, an action found by the search, and an allocated machine group are
 * kept after the editor is left; a group is deallocated by dragging it back; a name taken within
 * the tool type is refused.
 */
class ToolEditorTest extends EditorUiTest {

    @Test
    void propertiesAndAllocationAreSavedWhenLeft() {
        addEnvironment("Dev", Color.RED);
        openEnvironment("Dev");
        clickOn("#btnAddMachineGroup");
        answer(dialog("Add New Machine Group"), "OK", "Web");
        addTool("tomcat", "ApacheTomcat");
        openTool("tomcat");
        // Each cell is shown again with a property of another type, as when the list scrolls.
        interact(() -> FXCollections.reverse(lookup("#lstToolProperties").queryListView().getItems()));
        // FOLDER, PASSWORD, INT (letters are refused) and LIST.
        setToolProperty("CatalinaHome", "/srv/tomcat");
        clickOn(from(property("#lstToolProperties", "ManagerPassword")).lookup(".password-field").queryAs(PasswordField.class))
                .write("s3cret").type(KeyCode.ENTER);
        TextField port = from(property("#lstToolProperties", "Port")).lookup(".text-field").queryAs(TextField.class);
        clickOn(port);
        interact(() -> port.setText(""));
        write("80a81").type(KeyCode.ENTER);
        clickOn(from(property("#lstToolProperties", "Hosts")).lookup(".button").queryAs(Button.class));
        answer(dialog("Add New Value"), "Add", "example.org");
        // FILE, STRING, SELECT and SELECTIVE LIST, on the action the search finds.
        expand(pane("#accordionToolStack", "Action Configuration"));
        clickOn("#txtActionSearch").write("dep");
        ListView<?> actions = lookup("#lstActions").queryListView();
        waitFor(() -> actions.getItems().size() == 1);
        clickOn(listCell(actions, a -> ((Action) a).getName(), "Deploy"));
        interact(() -> FXCollections.reverse(lookup("#lstActionProperties").queryListView().getItems()));
        enter(from(property("#lstActionProperties", "WarFile")).lookup(".text-field").queryAs(TextField.class), "/tmp/shop.war");
        enter(from(property("#lstActionProperties", "ContextPath")).lookup(".text-field").queryAs(TextField.class), "/shop");
        // The choice popup is a menu, which loses its grab at once under Xvfb; it is chosen as a pick does.
        ChoiceBox<String> restart = from(property("#lstActionProperties", "Restart")).lookup(".choice-box").queryAs(ChoiceBox.class);
        interact(() -> restart.getSelectionModel().select("Yes"));
        clickOn(from(property("#lstActionProperties", "Applications")).lookup(".button").queryAs(Button.class));
        DialogPane option = dialog("Add Selective List Option Value");
        // '|', '[' and ']' would break the stored name[flag] form, so the field drops them.
        interact(() -> from(option).lookup(".text-field").queryAs(TextField.class).setText("a|p[i]"));
        clickOn(from(option).lookup(".check-box").queryAs(CheckBox.class));
        press(option, "OK");
        expand(pane("#accordionToolStack", "Machine Allocation"));
        dragGroup("Web", "#treeViewAllMachines", "#treeViewAllocatedMachines");

        leaveAndReopen();

        Tool tool = named(project().getTools(), Tool::getName, "tomcat");
        assertEquals("/srv/tomcat", toolProperty(tool, "CatalinaHome"));
        assertEquals("s3cret", toolProperty(tool, "ManagerPassword"));
        assertEquals("8081", toolProperty(tool, "Port"));
        assertEquals("localhost|example.org|", toolProperty(tool, "Hosts"));
        Action deploy = named(tool.getActions(), Action::getName, "Deploy");
        assertEquals("/tmp/shop.war", actionProperty(deploy, "WarFile"));
        assertEquals("/shop", actionProperty(deploy, "ContextPath"));
        assertEquals("Yes", actionProperty(deploy, "Restart"));
        assertEquals("web[true]|admin[false]|api[true]", actionProperty(deploy, "Applications"));
        assertEquals("Web", tool.getMachineGroups().stream().map(MachineGroup::getName).findFirst().orElse(null));

        openTool("tomcat");
        expand(pane("#accordionToolStack", "Machine Allocation"));
        dragGroup("Web", "#treeViewAllocatedMachines", "#treeViewAllMachines");
        assertTrue(tool.getMachineGroups().isEmpty());
    }

    @Test
    void nameTakenWithinTheTypeIsRefused() {
        addTool("web", "ApacheTomcat");
        addTool("app", "ApacheTomcat");
        openTool("app");

        enter(lookup("#txtToolName").queryAs(TextField.class), "web");

        acknowledge("Error Edit Tool", "Duplicate Tool Name");
        assertEquals("app", lookup("#txtToolName").queryAs(TextField.class).getText());
    }

    /** The list cell of the tool or action property with this name. */
    private Node property(String list, String name) {
        return listCell(lookup(list).queryListView(),
                p -> p instanceof ToolProperty ? ((ToolProperty) p).getName() : ((ActionProperty) p).getName(), name);
    }

    private static String toolProperty(Tool tool, String name) {
        return named(tool.getToolProperties(), ToolProperty::getName, name).getValue();
    }

    private static String actionProperty(Action action, String name) {
        return named(action.getActionProperties(), ActionProperty::getName, name).getValue();
    }
}
