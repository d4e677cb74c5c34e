package com.dormelor.tempo.workstation.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.CompParam;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Version;

import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/**
 * The component editor against the stand-in: its name, a new version and a component parameter
 * are kept after the editor is left, and a bad version number is refused.
 */
class ComponentEditorTest extends EditorUiTest {

    @Test
    void nameVersionAndParameterAreSavedWhenLeft() {
        addComponent("Web");
        openComponent("Web");
        enter(lookup("#txtComponentName").queryAs(TextField.class), "Shop");
        expand(pane("#accordianCompConfig", "Versions"));
        clickOn("#btnAddVersion");
        answer(dialog("New Version"), "OK", "1.0.2");
        expand(pane("#accordianCompConfig", "Component Parameters"));
        clickOn("#btnAddParam");
        answer(dialog("New Component Parameter"), "OK", "port");
        editCell(lookup("#tableViewParams").queryAs(TableView.class), 0, "Param Value", "8080");

        leaveAndReopen();

        Component component = named(project().getComponents(), Component::getName, "Shop");
        assertEquals("1.0.2", component.getVersions().iterator().next().getVersion());
        assertEquals("8080", named(component.getCompParams(), CompParam::getName, "port").getValue());
    }

    @Test
    void badVersionNumberIsRefused() {
        addComponent("Web");
        openComponent("Web");
        expand(pane("#accordianCompConfig", "Versions"));
        clickOn("#btnAddVersion");
        answer(dialog("New Version"), "OK", "1.2.x");

        acknowledge("Error Add Version", "Invalid Version Number");
        assertTrue(lookup("#versionTableView").queryAs(TableView.class).getItems().isEmpty());
    }
}
