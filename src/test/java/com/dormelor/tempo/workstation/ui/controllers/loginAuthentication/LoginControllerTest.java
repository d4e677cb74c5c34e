package com.dormelor.tempo.workstation.ui.controllers.loginAuthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelor.tempo.stub.server.TempoServerStandIn;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Logging in through the login dialog against the stand-in for the Tempo server.
 */
@ExtendWith(ApplicationExtension.class)
class LoginControllerTest {

    /**
     * Filled by the listener added before each test; JUnit makes a new test instance per test by
     * default, so each test starts with an empty list.
     */
    private final List<PropertyChangeEvent> events = new ArrayList<>();
    private LoginController loginController;

    @BeforeAll
    static void startServer() {
        TempoServerStandIn.start();
    }

    @Start
    void start(Stage stage) {
        stage.setScene(new Scene(new StackPane(), 200, 100));
        stage.show();
    }

    @BeforeEach
    void openDialog() {
        loginController = LoginController.getInstance();
        // Each test starts with no logged-in user, so the null checks in the wrong-password test
        // hold whichever test ran first.
        loginController.clearUser(null);
        loginController.addPropertyChangeListener(events::add);
        // Run on the FX application thread, where scene work must happen; the wait drains pending
        // FX events so the dialog's fields exist before the robot looks them up.
        Platform.runLater(loginController::loginNow);
        WaitForAsyncUtils.waitForFxEvents();
    }

    @Test
    void rightPasswordLogsInAndFires(FxRobot robot) {
        robot.clickOn("#txtUserName").write("admin").clickOn("#txtPassword").write("admin").clickOn("#btnLogin");

        assertEquals("admin", loginController.getLoggedInUser().getUserName());
        assertEquals("loginController.loggedInUser", events.get(events.size() - 1).getPropertyName());
        // The user-name field can no longer be found, which shows the dialog closed after a
        // successful login.
        assertTrue(robot.lookup("#txtUserName").tryQuery().isEmpty());
    }

    @Test
    void wrongPasswordIsRefusedAndDialogStays(FxRobot robot) {
        robot.clickOn("#txtUserName").write("admin").clickOn("#txtPassword").write("wrong").clickOn("#btnLogin");

        assertNull(loginController.getLoggedInUser());
        assertTrue(robot.lookup("#lblMessage").queryAs(Label.class).getText().startsWith("Wrong"));
        assertTrue(events.isEmpty());
        robot.clickOn("#btnCancel");
        assertNull(loginController.getLoggedInUser());
    }
}
