package com.dormelor.tempo.workstation.ui;

import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.CascadedWorkFlowService;
import com.dormelor.tempo.engine.service.WorkFlowService;
import com.dormelor.tempo.stub.server.StandInStore;
import com.dormelor.tempo.workstation.ui.controllers.EnvironmentParamController;
import com.dormelor.tempo.workstation.ui.controllers.MachineParamController;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every list of the left panel, through its buttons and dialogs, each change still there
 * after reopening the project.
 */
class LeftPanelTest extends WorkstationUiTest {

    @BeforeEach
    void createAProject() {
        createProject(uniqueName("Panel"));
    }

    @Test
    void environmentsAreAddedRefusedRemovedAndRefreshed() {
        expand(leftPanel().panelEnvironments);
        // A blank name is refused also while the project has no environment yet.
        addEnvironment("   ", Color.RED);
        // After a refusal the environment dialog opens again on its own, so the next call fills it
        // without clicking Add.
        acknowledge("Error Add Environment", "Invalid Environment Name");
        fillEnvironment("Dev", Color.RED);
        // "dev" is refused as the name of an existing environment "Dev", so names are compared
        // ignoring case.
        addEnvironment("dev", Color.BLUE);
        acknowledge("Error Add Environment", "Invalid Environment Name");
        // "QA" in red is refused for its colour because Dev already uses red; the same name in
        // blue is then accepted.
        fillEnvironment("QA", Color.RED);
        acknowledge("Error Add Environment", "Invalid Environment colorcode");
        fillEnvironment("QA", Color.BLUE);
        waitFor(() -> leftPanel().lstEnvironments.getItems().size() == 2);

        select(leftPanel().lstEnvironments.getSelectionModel()::select, environment("QA"));
        clickOn(leftPanel().btnRemoveEnvironment);
        press(dialog("Remove Environment"), "Yes");
        waitFor(() -> leftPanel().lstEnvironments.getItems().size() == 1);
        // The Refresh button is found by its text within the environments pane.
        clickOn(from(leftPanel().panelEnvironments).lookup("Refresh").queryAs(Button.class));
        assertEquals(List.of("Dev"), names(leftPanel().lstEnvironments.getItems(), Environment::getName));

        reopenProject();
        assertEquals(List.of("Dev"), names(leftPanel().lstEnvironments.getItems(), Environment::getName));
        expand(leftPanel().panelEnvironments);
        // Each parameter button swaps the controller of the right panel, which is waited for
        // rather than read at once.
        clickOn(leftPanel().btnEnvironmentParameters);
        waitFor(() -> main().mainRightPanelController.currentController instanceof EnvironmentParamController);
        clickOn(leftPanel().btnMachineParameters);
        waitFor(() -> main().mainRightPanelController.currentController instanceof MachineParamController);
    }

    @Test
    void componentsAreAddedRefusedRemovedAndRefreshed() {
        expand(leftPanel().panelComponents);
        addComponent("Web");
        addComponent("Backend");
        // "web" is refused as a duplicate of "Web", and the component dialog, opened again after
        // the error, is cancelled.
        addComponent("web");
        acknowledge("Error Add Component", "cannot be duplicated");
        press(dialog("Create New Component"), "Cancel");

        select(leftPanel().lstComponents.getSelectionModel()::select, component("Backend"));
        clickOn(leftPanel().btnRemoveComponent);
        press(dialog("Remove Component"), "Yes");
        waitFor(() -> leftPanel().lstComponents.getItems().size() == 1);
        clickOn(leftPanel().btnRefreshComponents);

        reopenProject();
        assertEquals(List.of("Web"), names(leftPanel().lstComponents.getItems(), Component::getName));
    }

    @Test
    void toolsAreAddedFromTheToolboxAndRemovedOnlyWhenUnused() throws Exception {
        expand(leftPanel().panelTools);
        // "Grouped" is answered after picking the group item and "Tomcat" after picking the tool
        // item. Only one tool is listed, with the mapping id built as group and tool joined by a
        // dot.
        addTool("Grouped", "Application");
        addTool("Tomcat", "ApacheTomcat");
        waitFor(() -> leftPanel().tableViewTools.getItems().size() == 1);
        assertEquals("Application.ApacheTomcat", leftPanel().tableViewTools.getItems().get(0).getToolMappingId());

        // A workflow that uses one of the tool's actions, as the designer saves it.
        expand(leftPanel().panelComponents);
        addComponent("Web");
        expand(leftPanel().panelWorkflows);
        addWorkflow("Deploy", null);
        WorkFlow deploy = workflow("Deploy");
        // The tool's first action is put into Deploy as a flow action and saved through the
        // service, then the project is reopened so the panel's project has it.
        Action action = leftPanel().tableViewTools.getItems().get(0).getActions().iterator().next();
        deploy.getFlowActions().add(new FlowAction(action, action.getName(), 10, 10, "false", 40, 40, deploy));
        WorkFlowService.getInstance().update(deploy);
        reopenProject();

        expand(leftPanel().panelTools);
        select(leftPanel().tableViewTools.getSelectionModel()::select, tool("Tomcat"));
        clickOn(leftPanel().btnRemoveTool);
        press(dialog("Remove Tool"), "Yes");
        // Removal is refused, and the error names the workflow that uses the tool.
        acknowledge("Error Remove Tool", "Deploy");

        expand(leftPanel().panelWorkflows);
        // Once the only workflow using the tool is gone, the same removal goes through.
        removeWorkflow("Deploy");
        expand(leftPanel().panelTools);
        select(leftPanel().tableViewTools.getSelectionModel()::select, tool("Tomcat"));
        clickOn(leftPanel().btnRemoveTool);
        press(dialog("Remove Tool"), "Yes");
        waitFor(() -> leftPanel().tableViewTools.getItems().isEmpty());
        clickOn(leftPanel().btnRefreshTools);

        reopenProject();
        assertTrue(leftPanel().tableViewTools.getItems().isEmpty());
    }

    @Test
    void workflowsAreAddedOrCopiedRemovedAndRefreshed() {
        expand(leftPanel().panelComponents);
        addComponent("Web");
        expand(leftPanel().panelWorkflows);
        addWorkflow("Deploy", null);
        // A workflow made as a copy of Deploy takes Deploy's component.
        addWorkflow("Redeploy", "Deploy");
        waitFor(() -> leftPanel().tableViewWorkflows.getItems().size() == 2);
        assertEquals("Web", workflow("Redeploy").getComponent().getName());

        removeWorkflow("Deploy");
        clickOn(leftPanel().btnRefreshWorkflows);

        reopenProject();
        assertEquals(List.of("Redeploy"), names(leftPanel().tableViewWorkflows.getItems(), WorkFlow::getName));
    }

    @Test
    void cascadedWorkflowsAreAddedRemovedAndRefreshed() {
        expand(leftPanel().panelCascadedWorkFlows);
        addCascadedWorkflow("Release");
        addCascadedWorkflow("Hotfix");

        select(leftPanel().lstCascadedWorkFlows.getSelectionModel()::select, cascadedWorkflow("Hotfix"));
        clickOn(leftPanel().btnRemoveCascadedWorkFlow);
        press(dialog("Remove Cascaded WorkFlow"), "Yes");
        waitFor(() -> leftPanel().lstCascadedWorkFlows.getItems().size() == 1);
        clickOn(leftPanel().btnRefreshCascadedWorkFlow);

        reopenProject();
        assertEquals(List.of("Release"), names(leftPanel().lstCascadedWorkFlows.getItems(), CascadedWorkFlow::getName));
    }

    @Test
    void whatACascadedWorkflowUsesIsBlockedOrForceRemoved() throws Exception {
        expand(leftPanel().panelComponents);
        addComponent("Web");
        expand(leftPanel().panelWorkflows);
        addWorkflow("Deploy", null);
        expand(leftPanel().panelEnvironments);
        addEnvironment("Prod", Color.RED);
        expand(leftPanel().panelCascadedWorkFlows);
        addCascadedWorkflow("Release");
        // The cascaded workflow runs Deploy on Prod, as its designer saves it.
        CascadedWorkFlow release = cascadedWorkflow("Release");
        // The step runs Deploy on Prod with no version, saved through the service, since the panel
        // gives no screen for steps.
        release.getFlowWorkFlows().add(new FlowWorkFlow("Deploy", release, 10, 10, "false", 40, 40,
                workflow("Deploy"), environment("Prod"), "Shell", null));
        CascadedWorkFlowService.getInstance().update(release);
        reopenProject();

        expand(leftPanel().panelWorkflows);
        select(leftPanel().tableViewWorkflows.getSelectionModel()::select, workflow("Deploy"));
        clickOn(leftPanel().btnRemoveWorkflow);
        // A workflow used by a cascaded workflow cannot be removed; the dialog only offers OK and
        // the list keeps it.
        press(dialog("Cannot Remove Workflow"), "OK");
        assertEquals(1, leftPanel().tableViewWorkflows.getItems().size());

        expand(leftPanel().panelEnvironments);
        select(leftPanel().lstEnvironments.getSelectionModel()::select, environment("Prod"));
        clickOn(leftPanel().btnRemoveEnvironment);
        // For an environment in use, a second Remove Environment dialog follows the first, and
        // Force Remove removes it anyway.
        press("Remove Environment", "Yes");
        press("Remove Environment", "Force Remove");
        waitFor(() -> leftPanel().lstEnvironments.getItems().isEmpty());

        reopenProject();
        assertTrue(leftPanel().lstEnvironments.getItems().isEmpty());
    }

    @Test
    void deploymentLogListsRefreshAndFilter() {
        expand(leftPanel().panelComponents);
        addComponent("Web");
        expand(leftPanel().panelWorkflows);
        addWorkflow("Deploy", null);
        expand(leftPanel().panelCascadedWorkFlows);
        addCascadedWorkflow("Release");
        assertTrue(leftPanel().lstDeploymentLog.getItems().isEmpty());
        assertTrue(leftPanel().lstCascadedDeploymentLogs.getItems().isEmpty());
        // Logs that runs left on the server since the project was opened.
        DeploymentLog log = new DeploymentLog();
        log.setStatus("SUCCESS");
        log.setStartTime(new Date());
        log.setEndTime(new Date());
        log.setEnvironment("0,Prod");
        log.setVersion("1.0");
        StandInStore.get().addDeploymentLog(workflow("Deploy").getWorkFlowId(), log);
        StandInStore.get().addCascadedDeploymentLog(cascadedWorkflow("Release").getCascadedWorkFlowId(),
                new CascadedDeploymentLog(0, null, "SUCCESS", new Date(), new Date()));

        expand(leftPanel().panelDeploymentLogs);
        clickOn(leftPanel().btnRefreshDeploymentLog);
        assertEquals(1, leftPanel().lstDeploymentLog.getItems().size());
        // names() sorts, so this checks which entries the filter holds, not their order: the "All
        // Components" entry plus Web.
        assertEquals(List.of("All Components", "Web"), names(leftPanel().cmbo_filterComponent.getItems(), Component::getName));
        // Picking the second entry of the filter still leaves the one log listed.
        interact(() -> leftPanel().cmbo_filterComponent.getSelectionModel().select(1));
        assertEquals(1, leftPanel().lstDeploymentLog.getItems().size());

        expand(leftPanel().panelCascadedDeploymentLogs);
        clickOn(leftPanel().btnRefreshCascadedDeploymentLog);
        assertEquals(1, leftPanel().lstCascadedDeploymentLogs.getItems().size());
        assertEquals(List.of("All Cascaded WorkFlows", "Release"),
                names(leftPanel().cmb_filterCascadedWorkFlow.getItems(), CascadedWorkFlow::getName));
    }

    /**
     * The selection model's select method is passed as a Consumer and run through interact on the
     * JavaFX thread.
     */
    private <T> void select(java.util.function.Consumer<T> selection, T item) {
        interact(() -> selection.accept(item));
    }

    private void addEnvironment(String name, Color colour) {
        clickOn(leftPanel().btnAddEnvironment);
        fillEnvironment(name, colour);
    }

    /** Answers the open environment dialog. */
    private void fillEnvironment(String name, Color colour) {
        DialogPane dialog = dialog("Create New Environment");
        // The colour is set before answer, because answer presses OK.
        interact(() -> from(dialog).lookup(".color-picker").queryAs(ColorPicker.class).setValue(colour));
        answer(dialog, "OK", name);
    }

    private void addComponent(String name) {
        clickOn(leftPanel().btnAddComponent);
        answer(dialog("Create New Component"), "OK", name);
    }

    /** Adds a tool of the toolbox item shown with this text, a tool or a group. */
    private void addTool(String name, String toolboxItem) {
        clickOn(leftPanel().btnAddTool);
        DialogPane dialog = dialog("Add New Tool");
        // The toolbox tree cell is matched by its shown text and clicked to select it.
        clickOn(from(dialog).lookup(".tree-cell").match(cell -> toolboxItem.equals(((javafx.scene.control.TreeCell<?>) cell).getText()))
                .queryAs(javafx.scene.control.TreeCell.class));
        answer(dialog, "OK", name);
    }

    /** Adds a workflow for the first component, or a copy of the named workflow. */
    @SuppressWarnings("unchecked")
    private void addWorkflow(String name, String copyOf) {
        clickOn(leftPanel().btnAddWorkflow);
        DialogPane dialog = dialog("Create New Workflow");
        if (copyOf != null) {
            // The copy choice is the combo box of the dialog whose items include a WorkFlow.
            ComboBox<WorkFlow> copy = from(dialog).lookup(".combo-box")
                    .match(box -> ((ComboBox<?>) box).getItems().stream().anyMatch(item -> item instanceof WorkFlow)).queryAs(ComboBox.class);
            interact(() -> copy.setValue(workflow(copyOf)));
        }
        answer(dialog, "OK", name);
        waitFor(() -> leftPanel().tableViewWorkflows.getItems().stream().anyMatch(w -> w.getName().equals(name)));
    }

    private void removeWorkflow(String name) {
        select(leftPanel().tableViewWorkflows.getSelectionModel()::select, workflow(name));
        clickOn(leftPanel().btnRemoveWorkflow);
        press(dialog("Remove Workflow"), "Yes");
        waitFor(() -> leftPanel().tableViewWorkflows.getItems().stream().noneMatch(w -> w.getName().equals(name)));
    }

    private void addCascadedWorkflow(String name) {
        clickOn(leftPanel().btnAddCascadedWorkFlow);
        answer(dialog("Create New Cascaded Workflow"), "OK", name);
        waitFor(() -> leftPanel().lstCascadedWorkFlows.getItems().stream().anyMatch(c -> c.getName().equals(name)));
    }

    /**
     * The project the panel holds now; after reopenProject it is a new instance, so the lookups
     * below always return the objects the panel uses.
     */
    private Project project() {
        return leftPanel().getCurrentProject();
    }

    private Environment environment(String name) {
        return named(project().getEnvironments(), Environment::getName, name);
    }

    private Component component(String name) {
        return named(project().getComponents(), Component::getName, name);
    }

    private Tool tool(String name) {
        return named(project().getTools(), Tool::getName, name);
    }

    private WorkFlow workflow(String name) {
        return named(project().getWorkFlows(), WorkFlow::getName, name);
    }

    private CascadedWorkFlow cascadedWorkflow(String name) {
        return named(project().getCascadedWorkFlows(), CascadedWorkFlow::getName, name);
    }

    /**
     * Throws NoSuchElementException when no item has the wanted name.
     */
    private static <T> T named(Collection<T> items, Function<T, String> name, String wanted) {
        return items.stream().filter(item -> wanted.equals(name.apply(item))).findFirst().orElseThrow();
    }

    /**
     * Sorted, so the checks do not depend on the order a list shows its items in.
     */
    private static <T> List<String> names(Collection<T> items, Function<T, String> name) {
        return items.stream().map(name).sorted().collect(Collectors.toList());
    }
}
