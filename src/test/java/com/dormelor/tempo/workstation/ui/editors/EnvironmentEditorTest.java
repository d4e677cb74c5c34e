package com.dormelor.tempo.workstation.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;

import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

/**
 * The environment editor against the stand-in: what it changes is saved when it is left, and a
 * duplicate environment name is refused.
 */
class EnvironmentEditorTest extends EditorUiTest {

    @Test
    void renameAndMachineGroupsAreSavedWhenLeft() {
        addEnvironment("Dev", Color.RED);
        openEnvironment("Dev");
        enter(lookup("#txtEnvironmentName").queryAs(TextField.class), "Development");
        addMachineInNewGroup("Web", "web1");

        leaveAndReopen();

        Environment environment = named(project().getEnvironments(), Environment::getName, "Development");
        MachineGroup group = named(environment.getMachineGroups(), MachineGroup::getName, "Web");
        assertEquals("web1", group.getMachines().stream().map(Machine::getName).findFirst().orElse(null));
    }

    @Test
    void duplicateNameIsRefused() {
        addEnvironment("Dev", Color.RED);
        addEnvironment("Test", Color.BLUE);
        openEnvironment("Test");

        enter(lookup("#txtEnvironmentName").queryAs(TextField.class), "dev");

        acknowledge("Error Edit Environment", "Duplicate Environment Name");
        assertEquals("Test", lookup("#txtEnvironmentName").queryAs(TextField.class).getText());
    }
}
