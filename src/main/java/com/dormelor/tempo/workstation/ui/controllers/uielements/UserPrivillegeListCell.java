/*
 * Shows a project user in a list row with the user name and a combo of the project's permission
 * rules, and saves a new selection through PermissionRuleService. The combo is created once per
 * cell and filled by setPrivillege from the project of the first row shown. Each update builds a
 * new grid, selects the row's current rule, and replaces the selection listener so that only the
 * row now shown reacts to changes. The combo is disabled when the constructor flag is true, and
 * always on the row whose user name matches the constructor's user.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.service.PermissionRuleService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.UserAccountController;
import com.dormelor.tempo.workstation.ui.controllers.UserAccountController.InnerUser;

import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

public class UserPrivillegeListCell extends ListCell<UserAccountController.InnerUser> {

    /**
     * The user given to the constructor; the row with the same user name gets a locked combo.
     */
    private User user;
    private ComboBox<PermissionRule> privillege;
    private GridPane gPane;
    private InnerUser innerUser;
    /** The rule listener of the row shown now; a reused cell drops the one of its previous row. */
    private ChangeListener<PermissionRule> ruleListener;
    /**
     * When true, every row's combo is disabled.
     */
    private Boolean disableCombo = false;
    PermissionRuleService permissionRuleService = PermissionRuleService.getInstance();
    UserAccountController userAccountController = new UserAccountController();

    public UserPrivillegeListCell(Boolean disableCombo, User user) {
        this.disableCombo = disableCombo;
        this.user = user;
    }

    /**
     * Adds every permission rule of the row's project to the combo items. A second call would add
     * them again, so it runs only when the combo is first created.
     */
    public void setPrivillege(InnerUser innerUser) {
        Project project = innerUser.getProject();
        Set<PermissionRule> projectPermissionRules = project.getPermissionRules();
        projectPermissionRules.forEach((permissionRule) -> {
            privillege.getItems().add(permissionRule);
        });
        // Shows each rule by its name. fromString ignores the text and returns the current
        // selection.
        privillege.setConverter(new StringConverter<PermissionRule>() {
            @Override
            public String toString(PermissionRule rule) {
                return rule.getName();
            }

            @Override
            public PermissionRule fromString(String string) {
                return privillege.getSelectionModel().getSelectedItem();
            }
        });
    }

    @Override
    protected void updateItem(InnerUser innerUser, boolean empty) {
        super.updateItem(innerUser, empty);
        if (innerUser == null) {
            setText(null);
            setGraphic(null);
            return;
        }
        // The combo is created and filled once and kept for the life of the cell, whose rows
        // are all of one project.
        if (privillege == null) {
            privillege = new ComboBox<PermissionRule>();
            setPrivillege(innerUser);
        }
        // The previous row's listener is removed before the setValue below, so changing the value
        // for the new row is not sent to the service as a user's choice.
        if (ruleListener != null) {
            privillege.getSelectionModel().selectedItemProperty().removeListener(ruleListener);
        }

        // A non-null item can still arrive with the empty flag, and the else branch then clears
        // the cell.
        if (!empty) {
            gPane = new GridPane();

            // Column 0 is a fixed 200 px for the name, column 1 takes the extra width, and column
            // 2 is a fixed 30 px.
            ColumnConstraints col1 = new ColumnConstraints();
            col1.setMinWidth(200);
            col1.setPrefWidth(200);
            col1.setMaxWidth(200);
            col1.setHgrow(Priority.NEVER);

            ColumnConstraints col2 = new ColumnConstraints();
            col2.setHgrow(Priority.ALWAYS);

            ColumnConstraints col3 = new ColumnConstraints();
            col3.setMinWidth(30);
            col3.setPrefWidth(30);
            col3.setMaxWidth(30);
            col3.setHgrow(Priority.NEVER);

            gPane.getColumnConstraints().addAll(col1, col2, col3);

            gPane.setHgap(5);
            gPane.setHgap(5);
            gPane.add(new Label(innerUser.getUser().getUserName()), 0, 0);
            // Set before the new listener is attached, so this does not call the service.
            privillege.setValue(innerUser.getPermissionRule());
            privillege.setDisable(disableCombo);

            // Compared by user name; a match disables the combo whatever the flag says.
            if (user.getUserName().equals(innerUser.getUser().getUserName())) {
                privillege.setDisable(true);
            }

            this.innerUser = innerUser;
            gPane.add(privillege, 3, 0);
            setGraphic(gPane);

            // On a selection change, the old and new rule IDs and the user name go to the service,
            // and the row then holds the new rule.
            // A TempoEngineException is shown in a dialog, and the combo returns to the old value.
            privillege.getSelectionModel().selectedItemProperty()
                    .addListener(ruleListener = new ChangeListener<PermissionRule>() {
                        @Override
                        public void changed(
                                ObservableValue<? extends PermissionRule> observable,
                                PermissionRule oldValue, PermissionRule newValue) {
                            try {
                                // Uses the innerUser of this updateItem call, so the listener
                                // updates the row it was created for.
                                permissionRuleService.updateUserPermission(oldValue.getPermissionRuleId(), newValue.getPermissionRuleId(), innerUser.getUser().getUserName());
                                innerUser.setPermissionRule(newValue);
                            } catch (TempoEngineException exp) {
                                MessageBox.showExceptionDialog("Tempo Engine Exception",
                                        "User list cannot be retrieved", exp.getMessage(), exp);
                                // The listener is detached while the old value is restored, so the
                                // revert does not call the service again, and is then attached
                                // again.
                                privillege.getSelectionModel().selectedItemProperty().removeListener(this);
                                privillege.setValue(oldValue);
                                privillege.getSelectionModel().selectedItemProperty().addListener(this);
                            }
                        }
                    });

        } else {
            setText(null);
            setGraphic(null);
        }
    }
}
