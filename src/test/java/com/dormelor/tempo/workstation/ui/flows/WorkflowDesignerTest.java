/*
 * Drives the workflow designer through the TestFX robot: before each test the Release workflow is
 * opened, and each test then drags tools onto a canvas, links panes, or fills parameters and
 * schedules. Most tests save through the menu, reopen the project and assert on the workflow model
 * read back, not on the screen. The private helpers find canvas children by type or by label text
 * and wrap drops, menu items and cell edits so that later robot clicks register.
 */
package com.dormelor.tempo.workstation.ui.flows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.Schedule;
import com.dormelor.tempo.engine.model.TriggerLinkFlowAction;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.workstation.ui.controllers.workflow.designer.FlowActionPane;

import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Polygon;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.robot.Motion;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The workflow designer opened from the left panel, against the stand-in. Each job ends
 * in a save (or a close without saving) and is checked on the workflow read afresh.
 */
class WorkflowDesignerTest extends FlowUiTest {

    @BeforeEach
    void openDesigner() {
        openWorkflow("Release");
    }

    @Test
    void actionsAreDroppedLinkedAndSaved() {
        addAction("#workflowCanvas", "Deploy", -200, -100);
        addAction("#workflowCanvas", "Stop", 100, -100);
        // Linking is a drag of one pane onto another; the new link adds an arrow polygon and a
        // gear label to the canvas.
        link(pane("Deploy"), pane("Stop"));
        // The link's gear offers Success, Fail and Free for the selected link.
        clickOn(arrow());
        choose(gear().getContextMenu(), "Fail");

        save();

        WorkFlow saved = workflow("Release");
        assertEquals(2, saved.getFlowActions().size());
        LinkFlowAction link = saved.getLinkFlowActions().iterator().next();
        assertEquals("Deploy", link.getFromFlowAction().getName());
        assertEquals("Stop", link.getToFlowAction().getName());
        // The link type is stored in upper case, although the gear menu shows "Fail".
        assertEquals("FAIL", link.getType());
    }

    @Test
    void aStatusNodeIsNotLinkedToAStatusNode() {
        addAction("#workflowCanvas", "Success", -200, -100);
        addAction("#workflowCanvas", "Fail", 100, -100);
        // Two status-node panes, which the designer refuses to link.
        drag(pane("Success")).dropTo(pane("Fail"));

        // The refusal comes as a dialog that must be dismissed before the canvas can take more
        // clicks; it is matched by its title and part of its text.
        acknowledge("Cannot cannot status nodes with status nodes", "cannot be linked with another workflow status node");
        // Every drawn link adds a Polygon to the canvas, so finding none shows that no link was
        // made.
        assertTrue(lookup("#workflowCanvas").queryAs(Pane.class).getChildren().stream().noneMatch(n -> n instanceof Polygon));
    }

    @Test
    void actionsAndLinksAreMovedAndDeleted() {
        addAction("#workflowCanvas", "Deploy", -250, -100);
        addAction("#workflowCanvas", "Stop", 0, -100);
        addAction("#workflowCanvas", "Success", 250, -100);
        link(pane("Deploy"), pane("Stop"));
        link(pane("Stop"), pane("Success"));
        // The position is read from the model before the drag, so the saved position can be
        // compared against it.
        double x = pane("Stop").getFlowAction().getLocationX();
        double y = pane("Stop").getFlowAction().getLocationY();
        drag(pane("Stop")).moveBy(0, 150).drop();
        // Without this click on the canvas, the click on the arrow that follows may not register
        // after the drop.
        afterDrop("#workflowCanvas");
        // Stop's first outgoing link goes to Success; selecting its arrow and pressing DELETE
        // removes that link.
        clickOn(pane("Stop").outLinks.get(0).getArrow());
        type(KeyCode.DELETE);
        clickOn(pane("Deploy"));
        // Deleting Deploy must also remove its link to Stop, since the saved workflow is expected
        // to have no links.
        type(KeyCode.DELETE);

        save();

        WorkFlow saved = workflow("Release");
        // The names are sorted before joining, so the check does not depend on the order of the
        // saved set.
        assertEquals("Stop,Success", saved.getFlowActions().stream().map(FlowAction::getName).sorted().collect(Collectors.joining(",")));
        assertTrue(saved.getLinkFlowActions().isEmpty());
        FlowAction stop = saved.getFlowActions().stream().filter(a -> a.getName().equals("Stop")).findFirst().orElseThrow();
        // Moved down by about the 150 it was dragged; the drag starts a few pixels after the press.
        assertEquals(x, stop.getLocationX(), 10.0);
        assertEquals(y + 150, stop.getLocationY(), 10.0);
    }

    @Test
    void actionsAreGivenPropertiesSkippedAndNamed() {
        addAction("#workflowCanvas", "Deploy", 0, -100);
        FlowActionPane deploy = pane("Deploy");
        // Inline: the gear opens the property list, where ENTER commits a value.
        clickOn(image(deploy, "settings10.png"));
        // The ContextPath entry in the gear's list holds its own text field, found by the property
        // label in the cell's graphic.
        TextField path = from(propertyCell(deploy, "ContextPath")).lookup(".text-field").queryAs(TextField.class);
        clickOn(path);
        // The text is set on the FX thread rather than typed, and ENTER then commits it in the
        // focused field.
        interact(() -> path.setText("/shop"));
        type(KeyCode.ENTER);
        // Dialog: a double-click on the tool label shows every property.
        doubleClickOn(label(deploy, "Tomcat.Deploy"));
        // The first choice box in the dialog is expected to be the Restart property, as the later
        // assertion on Restart shows.
        ChoiceBox<String> restart = from(dialog("Show Action Properties")).lookup(".choice-box").queryAs(ChoiceBox.class);
        interact(() -> restart.setValue("Yes"));
        press("Show Action Properties", "Close");
        // Double-clicking the flow icon toggles the action to skipped, which is saved as the
        // string "true".
        doubleClickOn(image(deploy, "icons/16/flow.png"));
        doubleClickOn(label(deploy, "Deploy"));
        // The pane holds more than one text field, so only the one made visible by the
        // double-click is taken.
        TextField name = from(deploy).lookup(".text-field").match(Node::isVisible).queryAs(TextField.class);
        interact(() -> name.setText("deploy web app"));
        clickOn(name).type(KeyCode.ENTER);

        save();

        FlowAction saved = workflow("Release").getFlowActions().iterator().next();
        assertEquals("/shop", property(saved, "ContextPath"));
        assertEquals("Yes", property(saved, "Restart"));
        assertEquals("true", saved.getSkipped());
        // The entered "deploy web app" is saved in camel case, which is the name the test expects
        // back.
        assertEquals("deployWebApp", saved.getName());
    }

    @Test
    void parametersAreAddedRenamedAndRemoved() {
        // The parameter pane must be expanded first, or its buttons cannot be clicked.
        expand(lookup("#titlePaneParameter").queryAs(TitledPane.class));
        clickOn("#btnAddParam");
        answer(dialog("New Workflow Parameter"), "OK", "host");
        clickOn("#btnAddParam");
        answer(dialog("New Workflow Parameter"), "OK", "port");
        TableView<WorkFlowParam> params = lookup("#tableViewParams").queryAs(TableView.class);
        editCell(params, "host", "Param Name", "server");
        // The row is now found by its new name, so this edit also shows that the rename from host
        // to server took hold.
        editCell(params, "server", "Param Value", "shop.example");
        // The port row is selected directly through the selection model, not by a click.
        interact(() -> params.getSelectionModel().select(params.getItems().stream()
                .filter(p -> p.getName().equals("port")).findFirst().orElseThrow()));
        clickOn("#btnRemoveParam");
        press("Remove Workflow Parameter", "Yes");

        save();

        // Only the renamed parameter with its value remains, because port was removed.
        assertEquals("server=shop.example", workflow("Release").getWorkFlowParams().stream()
                .map(p -> p.getName() + "=" + p.getValue()).collect(Collectors.joining(",")));
    }

    @Test
    void closingWithoutSavingKeepsWhatWasSaved() {
        addAction("#workflowCanvas", "Deploy", -200, -100);
        // The first save holds only Deploy; Stop is added after it and is never saved.
        menu("#menuBtnSaveWorkflow", "Save");
        addAction("#workflowCanvas", "Stop", 100, -100);
        menu("#menuBtnSaveWorkflow", "Close Without Save");
        press("Close Without Saving", "Yes");
        // The designer has closed once its name field can no longer be found.
        waitFor(() -> lookup("#txtWorkflowName").tryQuery().isEmpty());

        reopenProject();
        assertEquals("Deploy", workflow("Release").getFlowActions().stream().map(FlowAction::getName).collect(Collectors.joining(",")));
        openWorkflow("Release");
        // This throws unless a Deploy pane was rebuilt from the saved workflow.
        pane("Deploy");
        // A single child means the canvas holds only Deploy, with no Stop pane and no link nodes.
        assertEquals(1, lookup("#workflowCanvas").queryAs(Pane.class).getChildren().size());
    }

    @Test
    void schedulesAreAddedUpdatedRemovedAndSaved() {
        expand(lookup("#titlePaneScheduler").queryAs(TitledPane.class));
        // Built with the cron editor: every minute of every hour, day, month and weekday.
        clickOn("#btnAddSchedule");
        for (String field : new String[] {"Minute", "Hour", "Day", "Month", "Weekday"}) {
            clickOn("#radioEvery" + field);
        }
        // With every field set to "every", the generated expression is "* * * * *", the cell that
        // is looked up later.
        clickOn("Generate");
        // Passing null keeps the expression the editor just generated.
        addSchedule(null);
        clickOn("#btnAddSchedule");
        addSchedule("0 18 * * *");
        // Selecting a schedule row loads it into the editor, so the update below replaces that
        // schedule rather than adding a new one.
        clickOn(scheduleCell("* * * * *"));
        interact(() -> lookup("#txtSchedule").queryAs(TextField.class).setText("30 12 * * 1-5"));
        // The changed text is red, with a tooltip asking for ENTER.
        clickOn("#txtSchedule").type(KeyCode.ENTER);
        clickOn("#btnAddUpdateScheduleNow");
        press("Update Schedule", "Yes");
        clickOn(scheduleCell("0 18 * * *"));
        clickOn("#btnRemoveSchedule");
        press("Remove Schedule", "Yes");

        save();

        // After the update and the removal, one schedule should remain, carrying the edited cron
        // text and the selections made by addSchedule.
        Schedule saved = workflow("Release").getSchedules().iterator().next();
        assertEquals(1, workflow("Release").getSchedules().size());
        assertEquals("30 12 * * 1-5", saved.getSchedule());
        assertEquals("Dev", saved.getEnvironment().getName());
        assertEquals("1.0", saved.getVersion().getVersion());
        assertEquals("Shell", saved.getToolType());
        assertEquals("Execute_Workflow", saved.getJob());
    }

    @Test
    void theTriggerFlowIsDesignedAndSavedWithTheWorkflow() {
        expand(lookup("#titlePaneScheduler").queryAs(TitledPane.class));
        // The trigger canvas and its own tools tree are reached through the Triggering Flow
        // control inside the scheduler pane.
        clickOn("Triggering Flow");
        addAction("#triggersCanvas", "Deploy", -200, -100);
        addAction("#triggersCanvas", "Success", 100, -100);
        link(triggerPane("Deploy"), triggerPane("Success"));

        save();

        WorkFlow saved = workflow("Release");
        // Trigger actions are stored apart from flow actions, so the main flow stays empty.
        assertTrue(saved.getFlowActions().isEmpty());
        assertEquals(2, saved.getTriggerFlowActions().size());
        TriggerLinkFlowAction link = saved.getTriggerLinkFlowActions().iterator().next();
        assertEquals("Deploy", link.getFromTriggerFlowAction().getName());
        assertEquals("Success", link.getToTriggerFlowAction().getName());
    }

    /** Saves through the Save menu and reads the project afresh from the server. */
    private void save() {
        menu("#menuBtnSaveWorkflow", "Save");
        reopenProject();
    }

    /** Drags the action of the tools tree onto the canvas, this far from its centre. */
    private void addAction(String canvas, String action, double x, double y) {
        // Any canvas other than the workflow canvas is taken to be the trigger canvas, with its
        // own tools tree.
        String tree = canvas.equals("#workflowCanvas") ? "#treeviewToolActions" : "#treeviewToolActionsTriggers";
        // The drop point is offset from the canvas centre; for example, (-200, -100) lands 200 px
        // left of and 100 px above the centre.
        drag(from(lookup(tree).queryAs(Node.class)).lookup(action).queryAs(Node.class))
                .moveTo(lookup(canvas).queryAs(Node.class)).moveBy(x, y).drop();
        // The drop is finished once some canvas child holds a label with the action's name, i.e.
        // its pane has been built.
        waitFor(() -> lookup(canvas).queryAs(Pane.class).getChildren().stream().anyMatch(n -> label(n, action) != null));
        afterDrop(canvas);
    }

    /** Links two panes by dropping the first on the second. */
    private void link(Node from, Node to) {
        drag(from).dropTo(to);
        // The parent's id tells which canvas gets the follow-up click, so the from node must
        // already sit on one of the two canvases.
        afterDrop(from.getParent().getId().equals("workflowCanvas") ? "#workflowCanvas" : "#triggersCanvas");
    }

    /**
     * Clicks an empty corner of the canvas after a drag and drop: under Xvfb a new dialog takes no
     * robot clicks until the main window has taken one after the drop.
     */
    private void afterDrop(String canvas) {
        // A point 10 px in from the top-left corner is used, away from the panes placed around the
        // centre.
        moveTo(lookup(canvas).queryAs(Node.class), Pos.TOP_LEFT, new Point2D(10, 10), Motion.DIRECT).clickOn(MouseButton.PRIMARY);
    }

    private FlowActionPane pane(String name) {
        // Panes are matched on their model's name rather than on a label, and the lookup fails the
        // test when none matches.
        return (FlowActionPane) lookup("#workflowCanvas").queryAs(Pane.class).getChildren().stream()
                .filter(n -> n instanceof FlowActionPane && name.equals(((FlowActionPane) n).getFlowAction().getName()))
                .findFirst().orElseThrow();
    }

    private Node triggerPane(String name) {
        // Trigger panes are not cast to a pane type; they are found only through a child label
        // with the name.
        return lookup("#triggersCanvas").queryAs(Pane.class).getChildren().stream()
                .filter(n -> label(n, name) != null).findFirst().orElseThrow();
    }

    /** The arrow of the only link on the canvas. */
    private Polygon arrow() {
        // The first Polygon is returned, so with more than one link this picks whichever arrow
        // comes first in child order.
        return (Polygon) lookup("#workflowCanvas").queryAs(Pane.class).getChildren().stream()
                .filter(n -> n instanceof Polygon).findFirst().orElseThrow();
    }

    /** The gear of the only link on the canvas. */
    private Label gear() {
        return (Label) lookup("#workflowCanvas").queryAs(Pane.class).getChildren().stream()
                .filter(n -> n instanceof Label).findFirst().orElseThrow();
    }

    /** Fires the menu item as a click on it does; menu popups take no robot clicks under Xvfb. */
    private void choose(ContextMenu menu, String item) {
        // The item is fired on the FX thread, and the wait lets its events finish before the test
        // goes on.
        Platform.runLater(() -> menu.getItems().stream().filter(i -> item.equals(i.getText())).findFirst().orElseThrow().fire());
        WaitForAsyncUtils.waitForFxEvents();
    }

    /** The label among the node's children showing this text, or null. */
    private static Label label(Node node, String text) {
        // Only direct children are searched; a node that is not a Parent gives null, so the result
        // also serves as a yes/no test.
        return node instanceof Parent ? (Label) ((Parent) node).getChildrenUnmodifiable().stream()
                .filter(n -> n instanceof Label && text.equals(((Label) n).getText())).findFirst().orElse(null) : null;
    }

    private static Node image(Parent pane, String url) {
        // Icons are matched by the end of their image URL; the lookup throws when none matches.
        return pane.getChildrenUnmodifiable().stream().filter(n -> n instanceof ImageView
                && ((ImageView) n).getImage().getUrl().endsWith(url)).findFirst().orElseThrow();
    }

    private Node propertyCell(FlowActionPane pane, String property) {
        // A list cell is matched when its graphic holds a label with the property name; the first
        // such cell is returned.
        return from(pane).lookup(".list-cell").match(c -> label(((ListCell<?>) c).getGraphic(), property) != null).query();
    }

    private static String property(FlowAction flowAction, String name) {
        // Gives the new value of the first property with this name, or null when the action has
        // none.
        return flowAction.getFlowActionProperties().stream().filter(p -> name.equals(p.getActionProperty().getName()))
                .map(FlowActionProperty::getNewValue).findFirst().orElse(null);
    }

    /** Edits the cell of the row whose parameter has this name, by double-click, the text and ENTER. */
    private void editCell(TableView<WorkFlowParam> table, String row, String column, String text) {
        TableCell<?, ?> cell = from(table).lookup(".table-cell").match(c -> {
            TableCell<?, ?> tc = (TableCell<?, ?>) c;
            // Empty rows have no row or no item, so they are excluded before the name is read.
            return tc.getTableRow() != null && tc.getTableRow().getItem() != null
                    && row.equals(((WorkFlowParam) tc.getTableRow().getItem()).getName())
                    && column.equals(tc.getTableColumn().getText());
        }).query();
        doubleClickOn(cell);
        // The cell is in edit mode once its graphic has become a text field.
        waitFor(() -> cell.getGraphic() instanceof TextField);
        interact(() -> ((TextField) cell.getGraphic()).setText(text));
        type(KeyCode.ENTER);
    }

    /** Adds the open editor's schedule, or this one if given, for Dev, 1.0, Shell and Execute_Workflow. */
    private void addSchedule(String cron) {
        interact(() -> {
            // Index 1, the second entry of the environment and version lists, is chosen; the
            // schedule test expects Dev and 1.0 from it.
            lookup("#cmbEnvironmentList").queryComboBox().getSelectionModel().select(1);
            lookup("#cmbVersionList").queryComboBox().getSelectionModel().select(1);
            lookup("#cmbAutomationToolsList").queryComboBox().getSelectionModel().select("Shell");
            lookup("#cmbJobList").queryComboBox().getSelectionModel().select("Execute_Workflow");
            // Without a cron, the expression already shown in the editor is kept.
            if (cron != null) {
                lookup("#txtSchedule").queryAs(TextField.class).setText(cron);
            }
        });
        clickOn("#btnAddUpdateScheduleNow");
    }

    private Node scheduleCell(String cron) {
        return from(lookup("#tableViewSchedules").queryAs(Node.class)).lookup(".table-cell")
                .match(c -> cron.equals(((TableCell<?, ?>) c).getText())).query();
    }
}
