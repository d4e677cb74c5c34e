/*
 * Drives the environment editor through its controls and dialogs with the helpers inherited from
 * EditorUiTest, then checks the project model from project(). The first and third tests assert on
 * the model, while the second asserts on the name field. Each test builds its own environments,
 * machines and components before acting, and the first test reads the model only after
 * leaveAndReopen(), so it sees just what the editor kept.
 */
package com.dormelor.tempo.workstation.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;

import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

/**
 * The environment editor against the stand-in: what it changes is saved when it is left, a
 * duplicate environment name is refused, and a machine group in use is removed only by Force
 * Remove.
 */
class EnvironmentEditorTest extends EditorUiTest {

    /**
     * One editor session renames the environment, changes its colour, renames a group, adds and
     * removes a second group, and edits the one machine from both lists before leaving.
     */
    @Test
    void renameAndMachineGroupsAreSavedWhenLeft() {
        addEnvironment("Dev", Color.RED);
        openEnvironment("Dev");
        enter(lookup("#txtEnvironmentName").queryAs(TextField.class), "Development");
        // The palette popup takes keys but no robot clicks under Xvfb.
        clickOn("#btnEditEnvironment").type(KeyCode.DOWN, KeyCode.RIGHT, KeyCode.RIGHT).type(KeyCode.SPACE);
        // The colour read right after the pick is only required to differ from red. It is kept so
        // that the check after reopening compares against the same value instead of a fixed code.
        String colour = named(project().getEnvironments(), Environment::getName, "Development").getColorCode();
        assertNotEquals(Color.RED.toString(), colour);
        // The rename below turns the group Web, just made, into Front, which is the one group the
        // final assertions expect.
        addMachineInNewGroup("Web", "web1");
        clickOn("#btnRenameMachineGroup");
        answer(dialog("Rename Machine Group"), "OK", "Front");
        clickOn("#btnAddMachineGroup");
        answer(dialog("Add New Machine Group"), "OK", "Spare");
        // Spare is expanded so that Remove acts on it rather than on Front, which leaves exactly
        // one group.
        expand(pane("#accordionEnvironmentMachines", "Spare"));
        clickOn("#btnRemoveMachineGroup");
        press(dialog("Remove Machine Group"), "Yes");
        // The all-machines list is kept so that the later search check reads this same ListView.
        ListView<?> allMachines = lookup("#lstAllMachines").queryListView();
        clickOn(listCell(allMachines, m -> ((Machine) m).getName(), "web1"));
        // setText runs on the FX thread through interact, and the Save button then writes the IP
        // of the machine selected in the all-machines list.
        interact(() -> lookup("#txtMachineIP").queryAs(TextField.class).setText("127.0.0.9"));
        clickOn("#btnSaveMachine");
        // A machine picked in its group's list is saved by the same button.
        TitledPane front = pane("#accordionEnvironmentMachines", "Front");
        expand(front);
        clickOn(listCell((ListView<?>) front.getContent(), m -> ((Machine) m).getName(), "web1"));
        interact(() -> lookup("#txtMachineUsername").queryAs(TextField.class).setText("deploy"));
        clickOn("#btnSaveMachine");
        // web1 is the only machine and does not match "db", so the list empties. The filter
        // changes only the view, and the model still holds web1 after reopening.
        clickOn("#txtMachineSearch").write("db");
        assertTrue(allMachines.getItems().isEmpty());

        leaveAndReopen();

        Environment environment = named(project().getEnvironments(), Environment::getName, "Development");
        assertEquals(colour, environment.getColorCode());
        // With exactly one group, the first one from the iterator is the one whose name and
        // machine are checked.
        MachineGroup group = environment.getMachineGroups().iterator().next();
        assertEquals(1, environment.getMachineGroups().size());
        assertEquals("Front", group.getName());
        Machine machine = group.getMachines().iterator().next();
        assertEquals("web1", machine.getName());
        assertEquals("127.0.0.9", machine.getIp());
        assertEquals("deploy", machine.getUserName());
    }

    @Test
    void duplicateNameIsRefused() {
        addEnvironment("Dev", Color.RED);
        addEnvironment("Test", Color.BLUE);
        openEnvironment("Test");

        // "dev" differs from the existing "Dev" only in case, so the refusal shows that the name
        // check ignores case.
        enter(lookup("#txtEnvironmentName").queryAs(TextField.class), "dev");

        acknowledge("Error Edit Environment", "Duplicate Environment Name");
        // After the error is dismissed, the field goes back to the old name rather than keeping
        // the refused one.
        assertEquals("Test", lookup("#txtEnvironmentName").queryAs(TextField.class).getText());
    }

    @Test
    void groupInUseIsRemovedOnlyByForceRemove() {
        addEnvironment("Dev", Color.RED);
        openEnvironment("Dev");
        addMachineInNewGroup("Web", "web1");
        addComponent("Shop");
        openComponent("Shop");
        // Allocating Web to the component puts the group in use, so the Remove below brings up the
        // error dialog instead of the plain confirmation.
        dragGroup("Web", "#treeViewAllMachines", "#treeViewAllocatedMachines");
        openEnvironment("Dev");
        expand(pane("#accordionEnvironmentMachines", "Web"));

        clickOn("#btnRemoveMachineGroup");
        press(dialog("Error Remove Machine Group"), "Force Remove");

        // Force Remove drops the group from both the environment and the component that had it
        // allocated.
        assertTrue(named(project().getEnvironments(), Environment::getName, "Dev").getMachineGroups().isEmpty());
        assertTrue(named(project().getComponents(), Component::getName, "Shop").getMachineGroups().isEmpty());
        // The machine left no group, so it is removed after a plain confirmation.
        clickOn(listCell(lookup("#lstAllMachines").queryListView(), m -> ((Machine) m).getName(), "web1"));
        clickOn("#btnRemoveMachine");
        press(dialog("Remove Machine"), "Yes");
        assertTrue(project().getMachines().isEmpty());
    }
}
