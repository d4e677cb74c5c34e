/*
 * Builds an auto-fill box over the parameter list of a project that has the single environment
 * parameter host. The test types into it as a user would, then checks the offered suggestions and
 * the text after one is chosen.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dormelor.tempo.engine.model.EnvParam;
import com.dormelor.tempo.engine.model.Project;

import java.util.Arrays;

import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

/**
 * Typing a '{' segment in the box offers the matching parameters, and choosing one splices it in.
 */
@ExtendWith(ApplicationExtension.class)
class AutoFillTextBoxTest {

    private AutoFillTextBox<Object> box;

    @Start
    void start(Stage stage) {
        Project project = new Project("Shop", "");
        project.getEnvParams().add(new EnvParam("host", project));
        box = new AutoFillTextBox<>(new TextBoxHelper().getParamList(project, null, null));
        stage.setScene(new Scene(new VBox(box), 300, 200));
        stage.show();
    }

    @Test
    void offersAndSplicesParameter(FxRobot robot) {
        robot.clickOn(box.getTextField()).write("cd {en");

        // Only the segment from the last '{' is matched, so both offers begin with "{en" and the
        // "cd " before it plays no part.
        assertEquals(Arrays.asList("{env.host}", "{env}"), box.getListview().getItems());

        // DOWN moves to the first offer and ENTER takes it, replacing "{en" while keeping "cd " in
        // front.
        robot.type(KeyCode.DOWN).type(KeyCode.ENTER);

        assertEquals("cd {env.host}", box.getText());
    }
}
