package com.dormelor.tempo.workstation.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/**
 * The tool editor against the stand-in: a tool property and an action property found by the
 * action search are kept after the editor is left, and a name taken within the tool type is
 * refused.
 */
class ToolEditorTest extends EditorUiTest {

    @Test
    void propertiesAreSavedWhenLeft() {
        addTool("tomcat", "ApacheTomcat");
        openTool("tomcat");
        setToolProperty("CatalinaHome", "/srv/tomcat");
        expand(pane("#accordionToolStack", "Action Configuration"));
        clickOn("#txtActionSearch").write("dep");
        ListView<?> actions = lookup("#lstActions").queryListView();
        waitFor(() -> actions.getItems().size() == 1);
        clickOn(listCell(actions, a -> ((Action) a).getName(), "Deploy"));
        Node contextPath = listCell(lookup("#lstActionProperties").queryListView(), p -> ((ActionProperty) p).getName(), "ContextPath");
        enter(from(contextPath).lookup(".text-field").queryAs(TextField.class), "/shop");

        leaveAndReopen();

        Tool tool = named(project().getTools(), Tool::getName, "tomcat");
        assertEquals("/srv/tomcat", named(tool.getToolProperties(), ToolProperty::getName, "CatalinaHome").getValue());
        Action deploy = named(tool.getActions(), Action::getName, "Deploy");
        assertEquals("/shop", named(deploy.getActionProperties(), ActionProperty::getName, "ContextPath").getValue());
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
}
