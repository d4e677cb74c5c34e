/*
 * Loads workflow-designer.fxml on its own in a TestFX stage and drives the schedule editor
 * directly through the fields of its WorkflowController. The controller is given an in-memory
 * project, component, version "1.0", environment "Dev" and a toolbox whose only automation tool is
 * "Ansible". Before each test the scheduler pane is opened and a new schedule is started. The cron
 * tests set radio buttons, choices or list selections, press Generate and read txtSchedule. The
 * refusal tests check the error dialog text and that the workflow's schedules are unchanged.
 */
package com.dormelor.tempo.workstation.ui.flows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Permission;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.MainRightPanelController;
import com.dormelor.tempo.workstation.ui.controllers.workflow.designer.WorkflowController;

import java.util.Arrays;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.RadioButton;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

/**
 * The workflow designer's scheduler on its own: the cron generator's branches and the refusals of
 * an invalid or duplicate schedule. The designer view is loaded with an in-memory workflow; no
 * server is involved, since schedules only change the workflow until it is saved.
 */
@ExtendWith(ApplicationExtension.class)
class ScheduleEditorTest extends FxRobot {

    /**
     * Kept to reach the editor's controls directly, which the tests do instead of clicking each
     * one.
     */
    private WorkflowController designer;
    /**
     * Kept so tests can check the schedules the editor adds to it.
     */
    private WorkFlow workflow;

    @Start
    void start(Stage stage) throws Exception {
        Project project = new Project("Shop", "");
        Component component = new Component("Web", project);
        Version version = new Version("1.0", "", component);
        version.setVersionId(2);
        component.getVersions().add(version);
        project.getEnvironments().add(new Environment(3, "Dev", false, "#3366cc"));
        workflow = new WorkFlow("Deploy", "", component);
        workflow.setPermission(new Permission(true, false, false, false, false, false));
        ToolBox toolBox = new ToolBox();
        toolBox.setAutomationTools(Arrays.asList("Ansible"));

        // The view path resolves relative to MainRightPanelController's package.
        FXMLLoader loader = new FXMLLoader(MainRightPanelController.class.getResource("views/workflow-designer.fxml"));
        Parent view = loader.load();
        designer = loader.getController();
        designer.setToolbox(toolBox);
        designer.setWorkflow(workflow);
        stage.setScene(new Scene(view, 1200, 900));
        stage.show();
    }

    @BeforeEach
    void openEditor() {
        clickOn("Scheduler and Triggering Flow");
        // Lets the pane's opening settle before a click inside it, as WorkstationUiTest.expand does.
        sleep(600);
        clickOn("#btnAddSchedule");
    }

    @Test
    void presetsGiveTheirCronFields() {
        // The controls are changed inside interact so that this happens on the FX thread.
        interact(() -> {
            every(designer.radioEveryMinute, designer.choiceBoxEveryMinute, "15 Minutes");
            every(designer.radioEveryHour, designer.choiceBoxEveryHour, "Odd Hours");
            every(designer.radioEveryDay, designer.choiceBoxEveryDay, "Day");
            every(designer.radioEveryMonth, designer.choiceBoxEveryMonth, "6 Months");
            every(designer.radioEveryWeekday, designer.choiceBoxEveryWeekday, "Monday-Friday");
        });
        clickOn("Generate");
        assertEquals("*/15 1-23/2 * */6 1-5", designer.txtSchedule.getText());
    }

    @Test
    void customListsGiveTheChosenValues() {
        interact(() -> {
            designer.radioCustomMinute.setSelected(true);
            // selectIndices picks list positions, not values. Minutes and hours start at 0, so
            // positions 0 and 30 give 0,30 and 0 and 13 give 0,13. Days and months start at 1, so
            // 0 and 14 give 1,15 and 0 and 2 give 1,3. Weekdays 0 and 6 give 0,6.
            designer.listViewCustomMinute.getSelectionModel().selectIndices(0, 30);
            designer.radioCustomHour.setSelected(true);
            designer.listViewCustomHour.getSelectionModel().selectIndices(0, 13);
            designer.radioCustomDay.setSelected(true);
            designer.listViewCustomDay.getSelectionModel().selectIndices(0, 14);
            designer.radioCustomMonth.setSelected(true);
            designer.listViewCustomMonth.getSelectionModel().selectIndices(0, 2);
            designer.radioCustomWeekday.setSelected(true);
            designer.listViewCustomWeekday.getSelectionModel().selectIndices(0, 6);
        });
        clickOn("Generate");
        assertEquals("0,30 0,13 1,15 1,3 0,6", designer.txtSchedule.getText());
        // Save sets the workflow again, which must not add the lists' entries a second time.
        interact(() -> designer.setWorkflow(workflow));
        // The hour list still holds its 24 entries, 0 to 23, after the workflow is set a second
        // time.
        assertEquals(24, designer.listViewCustomHour.getItems().size());
    }

    @Test
    void everyNHoursWritesTheHourField() {
        interact(() -> {
            every(designer.radioEveryMinute, designer.choiceBoxEveryMinute, "Minute");
            every(designer.radioEveryHour, designer.choiceBoxEveryHour, "5");
            every(designer.radioEveryDay, designer.choiceBoxEveryDay, "Day");
            every(designer.radioEveryMonth, designer.choiceBoxEveryMonth, "Month");
            every(designer.radioEveryWeekday, designer.choiceBoxEveryWeekday, "Weekday");
        });
        clickOn("Generate");
        // A plain "Minute", "Day", "Month" or "Weekday" choice writes * in its field, so only the
        // hour field differs.
        assertEquals("* */5 * * *", designer.txtSchedule.getText());
    }

    @Test
    void aFieldWithoutChoiceIsRefused() {
        // No radio button is chosen, so generating is refused at the minute field and the text
        // stays empty.
        clickOn("Generate");
        refused("Please choose at least one entry in minute field");
        assertEquals("", designer.txtSchedule.getText());
    }

    @Test
    void anInvalidExpressionIsRefused() {
        // Free text that is not a cron expression is refused when added, and no schedule is
        // stored.
        fillSchedule("every day at noon");
        clickOn("#btnAddUpdateScheduleNow");
        refused("Invalid cron schedule");
        assertTrue(workflow.getSchedules().isEmpty());
    }

    @Test
    void aDuplicateScheduleIsRefused() {
        fillSchedule("0 12 * * 1-5");
        clickOn("#btnAddUpdateScheduleNow");
        assertEquals(1, workflow.getSchedules().size());

        // A second, identical schedule on the same choices is refused, and the count stays at 1.
        clickOn("#btnAddSchedule");
        fillSchedule("0 12 * * 1-5");
        clickOn("#btnAddUpdateScheduleNow");
        refused("Schedule is already exist.");
        assertEquals(1, workflow.getSchedules().size());

        // The schedule being edited is no duplicate of itself, also once ENTER has written its text.
        clickOn("#btnCloseScheduleNow");
        // Selecting the stored schedule in the table loads it into the editor for updating.
        interact(() -> designer.tableViewSchedules.getSelectionModel().select(0));
        interact(() -> designer.txtSchedule.setText("30 12 * * 1-5"));
        // ENTER commits the typed text before the update, which must still not count as a
        // duplicate of the schedule itself.
        clickOn(designer.txtSchedule).type(KeyCode.ENTER);
        clickOn("#btnAddUpdateScheduleNow");
        // The update asks for confirmation, and Yes replaces the text of the one stored schedule.
        clickOn("Yes");
        assertEquals("30 12 * * 1-5", workflow.getSchedules().iterator().next().getSchedule());
    }

    private static void every(RadioButton radio, ChoiceBox<String> choice, String item) {
        // The radio is chosen first, and then the preset in its choice box.
        radio.setSelected(true);
        choice.getSelectionModel().select(item);
    }

    /** Chooses the first environment, version and tool and the Execute_Workflow job, with this cron text. */
    private void fillSchedule(String cron) {
        interact(() -> {
            // Index 1 is taken in each combo box.
            designer.cmbEnvironmentList.getSelectionModel().select(1);
            designer.cmbVersionList.getSelectionModel().select(1);
            designer.cmbAutomationToolsList.getSelectionModel().select(1);
            // The job is chosen by its name rather than its position.
            designer.cmbJobList.getSelectionModel().select("Execute_Workflow");
            designer.txtSchedule.setText(cron);
        });
    }

    /** Checks the error dialog that is showing and closes it. */
    private void refused(String text) {
        // Takes the first dialog pane in the scene, which is the error that is showing.
        DialogPane dialog = lookup(".dialog-pane").queryAs(DialogPane.class);
        assertTrue(dialog.getContentText().contains(text), dialog.getContentText());
        // Closing the dialog leaves the editor free for the test's next clicks.
        clickOn("OK");
    }
}
