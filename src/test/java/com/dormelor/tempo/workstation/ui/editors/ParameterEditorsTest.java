package com.dormelor.tempo.workstation.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dormelor.tempo.engine.model.EnvParam;
import com.dormelor.tempo.engine.model.MachineParam;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

/**
 * The environment and machine parameter editors against the stand-in: a parameter and its value
 * are saved when the editor is left, and a parameter a tool property refers to is not removed.
 */
class ParameterEditorsTest extends EditorUiTest {

    @Test
    void environmentParameterValueIsSavedWhenLeft() {
        addEnvironment("Dev", Color.RED);
        open(leftPanel().btnEnvironmentParameters);
        addParameter("New Environment Parameter", "user");
        editCell(lookup("#tableViewParams").queryAs(TableView.class), 0, "Dev", "deployer");

        leaveAndReopen();

        EnvParam param = named(project().getEnvParams(), EnvParam::getName, "user");
        assertEquals("deployer", param.getEnvParamValues().iterator().next().getValue());
    }

    @Test
    void environmentParameterInUseIsNotRemoved() {
        open(leftPanel().btnEnvironmentParameters);
        addParameter("New Environment Parameter", "user");
        refer("{env.user}");
        open(leftPanel().btnEnvironmentParameters);
        removeParameter("Remove Environment Parameter");

        assertNotNull(named(project().getEnvParams(), EnvParam::getName, "user"));
    }

    @Test
    void machineParameterValueIsSavedWhenLeft() {
        addEnvironment("Dev", Color.RED);
        openEnvironment("Dev");
        addMachineInNewGroup("Web", "web1");
        open(leftPanel().btnMachineParameters);
        addParameter("New Machine Parameter", "port");
        editCell(lookup("#tableViewParams").queryAs(TableView.class), 0, "web1", "8080");

        leaveAndReopen();

        MachineParam param = named(project().getMachineParams(), MachineParam::getName, "port");
        assertEquals("8080", param.getMachineParamValues().iterator().next().getValue());
    }

    @Test
    void machineParameterInUseIsNotRemoved() {
        open(leftPanel().btnMachineParameters);
        addParameter("New Machine Parameter", "home");
        refer("{machine.home}");
        open(leftPanel().btnMachineParameters);
        removeParameter("Remove Machine Parameter");

        assertNotNull(named(project().getMachineParams(), MachineParam::getName, "home"));
    }

    /** Opens a parameter editor by its button in the left panel's Environments pane. */
    private void open(Button parameters) {
        expand(leftPanel().panelEnvironments);
        clickOn(parameters);
        waitFor(() -> lookup("#tableViewParams").tryQuery().isPresent());
    }

    private void addParameter(String dialogTitle, String name) {
        clickOn("#btnAddParam");
        answer(dialog(dialogTitle), "OK", name);
    }

    /** Makes a new tool's property refer to the parameter, through the tool editor. */
    private void refer(String reference) {
        addTool("tomcat", "ApacheTomcat");
        openTool("tomcat");
        setToolProperty("CatalinaHome", "/opt/" + reference);
    }

    /** Selects the only parameter, removes it, confirms, and expects the refusal listing its use. */
    private void removeParameter(String dialogTitle) {
        clickOn(lookup("#tableViewParams .table-row-cell").nth(0).queryAs(Node.class));
        clickOn("#btnRemoveParam");
        press(dialogTitle, "Yes");
        press("Cannot Remove Parameter", "OK");
    }
}
