/*
 * Exercises the component editor through the left and right panels as a user would, with a fresh
 * project for each test from the base class. One test makes a series of edits, leaves the editor,
 * reopens the project and reads the saved model back. Another checks that a malformed version
 * number is refused. The third allocates a machine group to a component and shows that dragging it
 * back needs a Yes before the group is removed.
 */
package com.dormelor.tempo.workstation.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.CompParam;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.VersionParam;

import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

/**
 * The component editor against the stand-in: its name, versions, version and component
 * parameters are kept after the editor is left, a bad version number is refused, and a machine
 * group that a workflow of the component uses is deallocated only after a confirmation.
 */
class ComponentEditorTest extends EditorUiTest {

    @Test
    void nameVersionAndParameterAreSavedWhenLeft() {
        addComponent("Web");
        openComponent("Web");
        // ENTER commits the new name; the model is only read back after reopening, at the end of
        // the test.
        enter(lookup("#txtComponentName").queryAs(TextField.class), "Shop");
        expand(pane("#accordianCompConfig", "Versions"));
        clickOn("#btnAddVersion");
        // Two versions are added so that removing one later still leaves 1.0.2, with its
        // description, as the only version.
        answer(dialog("New Version"), "OK", "1.0.2");
        clickOn("#btnAddVersion");
        answer(dialog("New Version"), "OK", "2.0");
        // The row is clicked before each version button so that the button acts on this version.
        clickOn(version("1.0.2"));
        clickOn("#btnEditVersion");
        DialogPane edit = dialog("Edit Version");
        interact(() -> from(edit).lookup(".text-area").queryAs(TextArea.class).setText("First release"));
        press(edit, "OK");
        clickOn(version("1.0.2"));
        clickOn("#btnAddVersionParam");
        answer(dialog("Add Version Parameter"), "OK", "build");
        // The new parameter is row 0, the only row, since the component had no version parameters
        // before.
        editCell(lookup("#tableViewVersionParameters").queryAs(TableView.class), 0, "Param Value", "42");
        clickOn(version("2.0"));
        // Removing 2.0 leaves one version, which the size check after reopening counts on.
        clickOn("#btnRemoveVersion");
        press(dialog("Remove Version"), "Yes");
        expand(pane("#accordianCompConfig", "Component Parameters"));
        clickOn("#btnAddParam");
        answer(dialog("New Component Parameter"), "OK", "port");
        editCell(lookup("#tableViewParams").queryAs(TableView.class), 0, "Param Value", "8080");

        // Saves by closing the panel, then reloads the project, so the checks below read fresh
        // model objects and not the ones edited in place.
        leaveAndReopen();

        Component component = named(project().getComponents(), Component::getName, "Shop");
        assertEquals(1, component.getVersions().size());
        Version version = component.getVersions().iterator().next();
        assertEquals("1.0.2", version.getVersion());
        assertEquals("First release", version.getDescription());
        VersionParam build = named(component.getVersionParams(), VersionParam::getName, "build");
        // Only one value was entered for build, so the first value is the 42 typed into row 0.
        assertEquals("42", build.getVersionParamValues().iterator().next().getValue());
        assertEquals("8080", named(component.getCompParams(), CompParam::getName, "port").getValue());
    }

    @Test
    void badVersionNumberIsRefused() {
        addComponent("Web");
        openComponent("Web");
        expand(pane("#accordianCompConfig", "Versions"));
        clickOn("#btnAddVersion");
        answer(dialog("New Version"), "OK", "1.2.x");

        // After the error is acknowledged, the versions table must still be empty.
        acknowledge("Error Add Version", "Invalid Version Number");
        assertTrue(lookup("#versionTableView").queryAs(TableView.class).getItems().isEmpty());
    }

    @Test
    void groupUsedByAWorkflowIsDeallocatedOnlyWhenConfirmed() {
        addEnvironment("Dev", Color.RED);
        openEnvironment("Dev");
        clickOn("#btnAddMachineGroup");
        answer(dialog("Add New Machine Group"), "OK", "Web");
        addComponent("Shop");
        expand(leftPanel().panelWorkflows);
        clickOn(leftPanel().btnAddWorkflow);
        answer(dialog("Create New Workflow"), "OK", "Deploy");
        // Waits until the workflow exists before the component editor opens, so the deallocation
        // below meets a group in use.
        waitFor(() -> project().getWorkFlows().size() == 1);
        openComponent("Shop");
        dragGroup("Web", "#treeViewAllMachines", "#treeViewAllocatedMachines");
        Component shop = named(project().getComponents(), Component::getName, "Shop");
        // Read from the live project without reopening, so the drag must have updated the
        // component object in place.
        assertEquals(1, shop.getMachineGroups().size());

        dragGroup("Web", "#treeViewAllocatedMachines", "#treeViewAllMachines");
        // No must leave the allocation as it was; the drag is then repeated and Yes removes the
        // group.
        press(dialog("Deallocate Machine Group"), "No");
        assertEquals(1, shop.getMachineGroups().size());
        dragGroup("Web", "#treeViewAllocatedMachines", "#treeViewAllMachines");
        press(dialog("Deallocate Machine Group"), "Yes");
        assertTrue(shop.getMachineGroups().isEmpty());
    }

    /** The row cell of this version number in the versions table. */
    private Node version(String number) {
        // Matches any cell of the table whose text equals the number; query returns the first
        // match, which is clicked to select that version's row.
        return lookup("#versionTableView .table-cell").match(cell -> number.equals(((TableCell<?, ?>) cell).getText())).query();
    }
}
