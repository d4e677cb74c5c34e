package com.dormelor.tempo.workstation.ui.cascaded;

import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowProperty;
import com.dormelor.tempo.engine.model.LinkFlowWorkFlow;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.engine.service.CascadedWorkFlowService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer.FlowWorkFlowPane;
import com.dormelor.tempo.workstation.ui.flows.FlowUiTest;

import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

/**
 * Base of the cascaded workflow tests: a fresh project whose component "Web" (version 1.0) has the
 * workflows "Release" (action Deploy, parameter host=localhost) and "Smoke" (action Stop), run by
 * the tool "Tomcat" on the Linux machine "web1" of the group "Servers" of the environment "Dev";
 * the empty cascaded workflow "Nightly"; and the cascaded workflow "Train": Release (Dev, Shell,
 * 1.0, host=shop.example) then, on success, Smoke (Dev, Shell, 1.0), and the node "Cleanup" (a
 * Smoke run with no environment, tool type or version). It is set up through the engine services,
 * as the editors save it, and then opened afresh.
 */
abstract class CascadedUiTest extends FlowUiTest {

    @Override
    protected void addToProject() throws Exception {
        // Runs go at full speed unless a test slows them down to act on them.
        System.setProperty("tempo.standIn.pace", "0");
        release.getFlowActions().add(new FlowAction(action(tomcat, "Deploy"), "Deploy", 100, 100, "false", 150, 48, release));
        release.getWorkFlowParams().add(new WorkFlowParam("host", "localhost", release));
        release = WorkFlowService.getInstance().update(release);
        WorkFlow smoke = WorkFlowService.getInstance().insert(new WorkFlow("Smoke", "", component));
        smoke.getFlowActions().add(new FlowAction(action(tomcat, "Stop"), "Stop", 100, 100, "false", 150, 48, smoke));
        smoke = WorkFlowService.getInstance().update(smoke);
        // As the left panel does, so that the cascaded workflows' nodes find their workflows.
        project.getWorkFlows().add(release);
        project.getWorkFlows().add(smoke);
        CascadedWorkFlowService.getInstance().insert(new CascadedWorkFlow("Nightly", project));
        CascadedWorkFlow train = CascadedWorkFlowService.getInstance().insert(new CascadedWorkFlow("Train", project));
        FlowWorkFlow first = new FlowWorkFlow("Release", train, 40, 40, "false", 150, 48, release, dev, "Shell", version);
        first.getFlowWorkFlowProperties().add(new FlowWorkFlowProperty(first, release.getWorkFlowParams().iterator().next(), "shop.example"));
        FlowWorkFlow second = new FlowWorkFlow("Smoke", train, 300, 40, "false", 150, 48, smoke, dev, "Shell", version);
        train.getFlowWorkFlows().add(first);
        train.getFlowWorkFlows().add(second);
        train.getFlowWorkFlows().add(new FlowWorkFlow("Cleanup", train, 300, 200, "false", 150, 48, smoke, null, null, null));
        train.getLinkFlowWorkFlow().add(new LinkFlowWorkFlow(train, first, second, "SUCCESS"));
        CascadedWorkFlowService.getInstance().update(train);
    }

    /** The cascaded workflow of the open project with this name. */
    protected CascadedWorkFlow cascadedWorkflow(String name) {
        return leftPanel().getCurrentProject().getCascadedWorkFlows().stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
    }

    protected Pane canvas() {
        return lookup("#cascadedWorkflowCanvas").queryAs(Pane.class);
    }

    /** The designer's node for this flow. */
    protected FlowWorkFlowPane node(String name) {
        return (FlowWorkFlowPane) canvas().getChildren().stream()
                .filter(n -> n instanceof FlowWorkFlowPane && name.equals(((FlowWorkFlowPane) n).getFlowWorkFlow().getName()))
                .findFirst().orElseThrow();
    }

    /** Selects the cascaded workflow in the left panel, which opens its designer (or its running monitor). */
    protected void openCascadedWorkflow(String name) {
        expand(leftPanel().panelCascadedWorkFlows);
        clickOn(listCell(leftPanel().lstCascadedWorkFlows, item -> name.equals(((CascadedWorkFlow) item).getName())));
    }

    /** The node's status icon, the one 16-pixel icon among its children. */
    protected static ImageView icon(Node pane) {
        return (ImageView) ((Parent) pane).getChildrenUnmodifiable().stream().filter(n -> n instanceof ImageView && n.isVisible()
                && ((ImageView) n).getImage().getUrl().contains("/icons/16/")).findFirst().orElseThrow();
    }

    /** Opens the designer of "Train", skips its node "Cleanup" and presses Execute, which opens the monitor. */
    protected void openTrainMonitorWithCleanupSkipped() {
        openCascadedWorkflow("Train");
        waitFor(() -> lookup("#treeViewComponentWorkFlows").tryQuery().isPresent());
        doubleClickOn(icon(node("Cleanup")));
        clickOn("#btnExecuteWorkflow");
        waitFor(() -> lookup("#btnExecuteCascadedWorkflow").tryQuery().isPresent());
    }

    /** The cell of the list showing an item that matches. */
    protected Node listCell(ListView<?> list, Predicate<Object> item) {
        waitFor(() -> from(list).lookup(".list-cell").match(c -> ((ListCell<?>) c).getItem() != null
                && item.test(((ListCell<?>) c).getItem())).tryQuery().isPresent());
        return from(list).lookup(".list-cell").match(c -> ((ListCell<?>) c).getItem() != null && item.test(((ListCell<?>) c).getItem())).query();
    }
}
