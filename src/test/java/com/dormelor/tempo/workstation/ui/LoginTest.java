/*
 * Runs the workstation with the automatic login turned off, so each test starts at the login
 * screen. The tests check three things. A wrong password shows an error and leaves no logged-in
 * user, and Cancel closes the stage. Settings from the user menu opens the user screen in the
 * right panel, while logging out and in as another user leaves the panel with a single child
 * again.
 */
package com.dormelor.tempo.workstation.ui;

import com.dormelor.tempo.workstation.ui.controllers.loginAuthentication.LoginController;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Logging in at start, the user menu's Settings, logging out and in again.
 */
class LoginTest extends WorkstationUiTest {

    /**
     * Turned off here so the login window is the first thing shown.
     */
    @Override
    protected boolean logInAtStart() {
        return false;
    }

    @Test
    void refusesAWrongPasswordThenLogsIn() {
        enterLogin("admin", "wrong");
        waitFor(() -> "Wrong user name or password.".equals(lookup("#lblMessage").queryAs(Label.class).getText()));
        assertNull(LoginController.getInstance().getLoggedInUser());

        logIn("admin", "admin");
        assertTrue(stage.isShowing());
    }

    @Test
    void cancellingTheLoginClosesTheProgram() {
        clickOn("#btnCancel");
        waitFor(() -> !stage.isShowing());
    }

    @Test
    void settingsOpensTheUserScreenAndLogOutAsksForANewLogin() {
        logIn("admin", "admin");

        userMenu("Settings");
        waitFor(() -> lookup("#lbl_user_name").tryQuery().isPresent());
        assertTrue(lookup("#lbl_user_name").queryAs(Label.class).getText().endsWith("(admin)"));
        // With the settings screen open the right panel's container holds two children; after
        // logging in again it is back to one.
        assertEquals(2, main().mainRightPanelController.container.getChildren().size());

        userMenu("Log out");
        press(dialog("Logout"), "Yes");
        logIn("user", "user");
        assertEquals("user", LoginController.getInstance().getLoggedInUser().getUserName());
        assertEquals(1, main().mainRightPanelController.container.getChildren().size());
    }
}
