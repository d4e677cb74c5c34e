package com.dormelor.tempo.workstation.ui;

import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.service.ProjectService;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Creating, opening, removing, renaming, reloading and closing projects.
 */
class ProjectTest extends WorkstationUiTest {

    @Test
    void createsAProjectAndRefusesAnEmptyOrInvalidName() {
        clickOn(toolbar().btnNew);
        answer(dialog("Create New Project"), "OK", "");
        // An empty name is refused with its own error title, separate from the invalid-characters
        // one.
        acknowledge("Error Create Project", "Project name cannot be empty.");

        String name = uniqueName("Made");
        clickOn(toolbar().btnNew);
        answer(dialog("Create New Project"), "OK", "Bad!Name");
        acknowledge("Error Creating Project", "invalid characters");
        // The prompt opens again after the refusal.
        answer(dialog("Create New Project"), "OK", name);
        waitFor(() -> name.equals(leftPanel().txtProjectName.getText()));
        // The Dashboard button is enabled once a project is open.
        assertFalse(toolbar().btnDashboard.isDisabled());
    }

    @Test
    void openProjectWindowListsSearchesAndOpens() {
        String first = uniqueName("Alpha");
        String second = uniqueName("Beta");
        createProject(first);
        createProject(second);

        clickOn(toolbar().btnOpen);
        projectRow(first);
        projectRow(second);
        // "zzz" matches no project and empties the table; eraseText(3) removes those three letters
        // before the lower-cased name is typed, so search ignores case.
        clickOn("#txtFeildSearch").write("zzz");
        waitFor(() -> projectTable().getItems() != null && projectTable().getItems().isEmpty());
        eraseText(3).write(first.toLowerCase());
        waitFor(() -> projectTable().getItems().size() == 1);
        clickOn(projectRow(first));
        clickOn("Open");
        waitFor(() -> first.equals(leftPanel().txtProjectName.getText()));
        // Opening a project closes the Open Project window.
        assertFalse(lookup("#tblProject").tryQuery().isPresent());
    }

    @Test
    void deletesOrArchivesAProjectInTheOpenProjectWindow() {
        String deleted = uniqueName("Deleted");
        String archived = uniqueName("Archived");
        createProject(deleted);
        createProject(archived);

        clickOn(toolbar().btnOpen);
        remove(deleted, "Delete");
        acknowledge("Success", "Deleted Successfully");
        remove(archived, "Archive");
        acknowledge("Archive Project", "Successfully Archived");
        // The archived project was the open one.
        waitFor(() -> toolbar().getSelectedProjectID() == -1 && leftPanel().txtProjectName.isDisabled());
        // The Open Project window is hidden on the JavaFX thread before it is opened again to list
        // what remains.
        interact(() -> projectTable().getScene().getWindow().hide());

        clickOn(toolbar().btnOpen);
        waitFor(() -> lookup("#tblProject").tryQuery().isPresent());
        // Rows of the table are PermissionRules, and neither removed project is among them.
        assertTrue(projectTable().getItems().stream().noneMatch(rule -> {
            String name = ((PermissionRule) rule).getProject().getName();
            return name.equals(deleted) || name.equals(archived);
        }));
    }

    @Test
    void renameAndDescriptionAreKeptAfterReopening() {
        String name = uniqueName("Named");
        String renamed = uniqueName("Renamed");
        createProject(name);

        clickOn(leftPanel().txtProjectName);
        interact(() -> leftPanel().txtProjectName.setText(renamed));
        // ENTER commits each edit; closing and opening the project by its new name shows both were
        // saved.
        type(KeyCode.ENTER);
        clickOn(leftPanel().txtProjectDescription);
        interact(() -> leftPanel().txtProjectDescription.setText("What it deploys"));
        type(KeyCode.ENTER);

        closeProject();
        openProject(renamed);
        assertEquals("What it deploys", leftPanel().txtProjectDescription.getText());
    }

    @Test
    void reloadsAndClosesTheProjectAndClosesTheRightPanel() throws Exception {
        String name = uniqueName("Reloaded");
        createProject(name);
        // Changed on the server behind the workstation's back.
        ProjectService.getInstance().updateDescription(toolbar().getSelectedProjectID(), "Changed elsewhere");

        projectMenu("Reload");
        waitFor(() -> "Changed elsewhere".equals(leftPanel().txtProjectDescription.getText()));

        userMenu("Settings");
        waitFor(() -> main().mainRightPanelController.container.getChildren().size() == 2);
        clickOn(toolbar().btnCloseRightPanel);
        // The close button removes the settings screen, leaving the container with one child.
        waitFor(() -> main().mainRightPanelController.container.getChildren().size() == 1);

        closeProject();
        assertTrue(toolbar().btnDashboard.isDisabled());
        assertEquals("", leftPanel().txtProjectName.getText());
    }

    private TableView<?> projectTable() {
        return lookup("#tblProject").queryAs(TableView.class);
    }

    /** Picks the project in the open Open Project window and answers Remove with this choice. */
    private void remove(String name, String choice) {
        clickOn(projectRow(name));
        clickOn("#btnRemove");
        DialogPane confirmation = dialog("Confirmation");
        // The Confirmation dialog's combo box carries the choice between Delete and Archive; OK
        // then applies it.
        interact(() -> from(confirmation).lookup(".combo-box").queryAs(ComboBox.class).setValue(choice));
        press(confirmation, "OK");
    }
}
