package com.dormelor.tempo.workstation.ui.cascaded;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.LinkFlowWorkFlow;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer.FlowWorkFlowPane;

import java.util.stream.Collectors;

import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;

import org.junit.jupiter.api.Test;
import org.testfx.robot.Motion;

/**
 * The cascaded workflow designer opened from the left panel, against the
 * stand-in. What is saved, and what a close without saving drops, is checked on the cascaded
 * workflow read afresh.
 */
class CascadedDesignerTest extends CascadedUiTest {

    @Test
    void workflowsAreDroppedLinkedSetRenamedAndSaved() {
        openCascadedWorkflow("Nightly");
        waitFor(() -> lookup("#cascadedWorkflowCanvas").tryQuery().isPresent());
        addWorkflow("Release", -200, -100);
        addWorkflow("Smoke", 100, -100);
        drag(node("Release")).dropTo(node("Smoke"));
        afterDrop(canvas());
        // The same link again, or one back, would repeat or close the path: neither is made.
        drag(node("Release")).dropTo(node("Smoke"));
        afterDrop(canvas());
        drag(node("Smoke")).dropTo(node("Release"));
        afterDrop(canvas());

        // Inline: the gear opens the node's list of settings and parameters.
        FlowWorkFlowPane release = node("Release");
        clickOn(release.getChildren().stream().filter(n -> n instanceof ImageView && ((ImageView) n).getImage().getUrl().endsWith("settings10.png"))
                .findFirst().orElseThrow());
        choose(row(release, FlowWorkFlowPane.PARAMTYPE.ENVIRONMENT), "Dev");
        choose(row(release, FlowWorkFlowPane.PARAMTYPE.TOOLTYPE), "Shell");
        choose(row(release, FlowWorkFlowPane.PARAMTYPE.VERSION), "1.0");
        clickOn(from(row(release, FlowWorkFlowPane.PARAMTYPE.TRIGGER)).lookup(".check-box").queryAs(CheckBox.class));
        // Dialog: a double-click on the component label shows every setting and parameter.
        doubleClickOn(label(release, "Web.Release"));
        DialogPane properties = dialog("Show WorkFlow Properties");
        TextField host = from(row(properties, FlowWorkFlowPane.PARAMTYPE.WORKFLOWPARAM)).lookup(".text-field").queryAs(TextField.class);
        clickOn(host);
        interact(() -> host.setText("shop.example"));
        type(KeyCode.ENTER);
        press("Show WorkFlow Properties", "Close");
        doubleClickOn(label(node("Smoke"), "Web.Smoke"));
        properties = dialog("Show WorkFlow Properties");
        choose(row(properties, FlowWorkFlowPane.PARAMTYPE.ENVIRONMENT), "Dev");
        choose(row(properties, FlowWorkFlowPane.PARAMTYPE.TOOLTYPE), "Ant");
        choose(row(properties, FlowWorkFlowPane.PARAMTYPE.VERSION), "1.0");
        press("Show WorkFlow Properties", "Close");
        // The node's name: a double-click on it, the text and ENTER.
        doubleClickOn(label(node("Smoke"), "Smoke"));
        TextField name = from(node("Smoke")).lookup(".text-field").match(Node::isVisible).queryAs(TextField.class);
        interact(() -> name.setText("smoke test"));
        clickOn(name).type(KeyCode.ENTER);
        TextField cascadedName = lookup("#txtCascadedWorkflowName").queryAs(TextField.class);
        interact(() -> cascadedName.setText("Nightly Run"));
        clickOn(cascadedName).type(KeyCode.ENTER);
        menu("#menuBtnSaveCascadedWorkflow", "Save");

        // A further workflow dropped and then closed without saving is not kept.
        addWorkflow("Release", 0, 100);
        menu("#menuBtnSaveCascadedWorkflow", "Close Without Save");
        press("Close Without Saving", "Yes");
        waitFor(() -> lookup("#cascadedWorkflowCanvas").tryQuery().isEmpty());

        reopenProject();
        CascadedWorkFlow saved = cascadedWorkflow("Nightly Run");
        assertEquals("Release,smokeTest", saved.getFlowWorkFlows().stream().map(FlowWorkFlow::getName).sorted().collect(Collectors.joining(",")));
        assertEquals(1, saved.getLinkFlowWorkFlow().size());
        LinkFlowWorkFlow link = saved.getLinkFlowWorkFlow().iterator().next();
        assertEquals("Release>smokeTest:SUCCESS", link.getFromFlowWorkFlow().getName() + ">" + link.getToFlowWorkFlow().getName() + ":" + link.getType());
        FlowWorkFlow flow = saved.getFlowWorkFlows().stream().filter(f -> f.getName().equals("Release")).findFirst().orElseThrow();
        assertEquals("Dev Shell 1.0 true", flow.getEnvironment().getName() + " " + flow.getToolType() + " " + flow.getVersion().getVersion()
                + " " + flow.getTriggered());
        FlowWorkFlow smoke = saved.getFlowWorkFlows().stream().filter(f -> f.getName().equals("smokeTest")).findFirst().orElseThrow();
        assertEquals("Dev Ant 1.0 null", smoke.getEnvironment().getName() + " " + smoke.getToolType() + " " + smoke.getVersion().getVersion()
                + " " + smoke.getTriggered());
        assertEquals("host=shop.example", flow.getFlowWorkFlowProperties().stream()
                .map(p -> p.getWorkFlowParam().getName() + "=" + p.getNewValue()).collect(Collectors.joining(",")));
    }

    /** Drags the workflow of the component tree onto the canvas, this far from its centre. */
    private void addWorkflow(String workflow, double x, double y) {
        long before = canvas().getChildren().stream().filter(n -> n instanceof FlowWorkFlowPane).count();
        drag(from(lookup("#treeViewComponentWorkFlows").queryAs(Node.class)).lookup(workflow).queryAs(Node.class))
                .moveTo(canvas()).moveBy(x, y).drop();
        waitFor(() -> canvas().getChildren().stream().filter(n -> n instanceof FlowWorkFlowPane).count() == before + 1);
        afterDrop(canvas());
    }

    /** The row of this kind in the node's settings list (inline or in the dialog), scrolled into view. */
    private ListCell<?> row(Parent parent, FlowWorkFlowPane.PARAMTYPE type) {
        ListView<FlowWorkFlowPane.FlowWorkFlowParameterWrapper> list = from(parent).lookup(".list-view").match(Node::isVisible).queryAs(ListView.class);
        interact(() -> list.scrollTo(list.getItems().stream().filter(item -> item.parameterType == type).findFirst().orElseThrow()));
        return (ListCell<?>) from(list).lookup(".list-cell").match(c -> ((ListCell<?>) c).getItem() instanceof FlowWorkFlowPane.FlowWorkFlowParameterWrapper
                && ((FlowWorkFlowPane.FlowWorkFlowParameterWrapper) ((ListCell<?>) c).getItem()).parameterType == type).query();
    }

    /** Chooses the entry shown with this text in the row's combo box. */
    private void choose(ListCell<?> row, String text) {
        ComboBox<Object> combo = from(row).lookup(".combo-box").queryAs(ComboBox.class);
        interact(() -> combo.getSelectionModel().select(combo.getItems().stream()
                .filter(item -> text.equals(item instanceof Environment ? ((Environment) item).getName()
                        : item instanceof Version ? ((Version) item).getVersion() : item)).findFirst().orElseThrow()));
    }

    private static Label label(Parent pane, String text) {
        return (Label) pane.getChildrenUnmodifiable().stream().filter(n -> n instanceof Label && text.equals(((Label) n).getText()))
                .findFirst().orElseThrow();
    }

    /**
     * Clicks an empty corner of the node after a drag and drop: under Xvfb a new dialog takes no
     * robot clicks until the main window has taken one after the drop.
     */
    private void afterDrop(Node canvas) {
        moveTo(canvas, Pos.TOP_LEFT, new Point2D(5, 5), Motion.DIRECT).clickOn(MouseButton.PRIMARY);
    }
}
