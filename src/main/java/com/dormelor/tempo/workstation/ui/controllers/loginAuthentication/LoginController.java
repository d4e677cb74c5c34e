package com.dormelor.tempo.workstation.ui.controllers.loginAuthentication;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.service.UserService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Holds the logged-in user of the workstation and asks for a login in a modal dialog. Listeners
 * hear "loginController.loggedInUser" after a login succeeded.
 */
public class LoginController {

    private static LoginController instance;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private User loggedInUser;

    private LoginController() {
    }

    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public User getLoggedInUser() {
        return loggedInUser;
    }

    /**
     * Sets the logged-in user to the given one; logging out passes null.
     */
    public void clearUser(User user) {
        this.loggedInUser = user;
    }

    /**
     * Shows the login dialog and returns once the user has logged in or cancelled. A refused login
     * keeps the dialog open with a message.
     */
    public void loginNow() {
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle("Tempo Workstation");
        dialog.setHeaderText("Log in to Tempo");
        ButtonType login = new ButtonType("Login", ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(login, ButtonType.CANCEL);

        TextField txtUserName = new TextField();
        txtUserName.setId("txtUserName");
        PasswordField txtPassword = new PasswordField();
        txtPassword.setId("txtPassword");
        Label lblMessage = new Label();
        lblMessage.setId("lblMessage");
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.addRow(0, new Label("User name:"), txtUserName);
        grid.addRow(1, new Label("Password:"), txtPassword);
        grid.add(lblMessage, 0, 2, 2, 1);
        dialog.getDialogPane().setContent(grid);

        Node btnLogin = dialog.getDialogPane().lookupButton(login);
        btnLogin.setId("btnLogin");
        dialog.getDialogPane().lookupButton(ButtonType.CANCEL).setId("btnCancel");
        // A refused login consumes the click, so the dialog stays open.
        btnLogin.addEventFilter(ActionEvent.ACTION, event -> {
            try {
                UserService userService = UserService.getInstance();
                User user = userService.get(txtUserName.getText(), userService.getEncordedPassword(txtPassword.getText()));
                if (user != null) {
                    loggedInUser = user;
                    return;
                }
                lblMessage.setText("Wrong user name or password.");
            } catch (TempoEngineException ex) {
                lblMessage.setText("Login failed: " + ex.getMessage());
            }
            event.consume();
        });
        dialog.setOnShown(event -> txtUserName.requestFocus());

        if (dialog.showAndWait().filter(login::equals).isPresent()) {
            propertyChangeSupport.firePropertyChange("loginController.loggedInUser", null, loggedInUser);
        }
    }
}
