/*
 * Drives the user account screen end to end in the running workstation, which the base class
 * empties and logs into as admin before each test. Each test opens the screen through
 * openSettings, which waits for a new UserAccountController to become the right panel's current
 * controller. It then works the controller's public controls and the dialogs they open, and checks
 * what they show. A change counts as stored only once it survives logging out and in, or a freshly
 * opened screen. users and userRules reduce the project user list to sorted strings and to its one
 * editable rule combo, so checks don't depend on row order.
 */
package com.dormelor.tempo.workstation.ui;

import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.service.PermissionRuleService;
import com.dormelor.tempo.engine.service.UserService;
import com.dormelor.tempo.workstation.ui.controllers.UserAccountController;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The user account and privileges screen opened from the user menu's Settings.
 */
class UserAccountTest extends WorkstationUiTest {

    @Test
    void showsOwnDetailsAndPrivilegesPerProject() {
        // The project name is built from letters and the clock, so it clashes with no project an
        // earlier test created.
        String name = uniqueName("Mine");
        createProject(name);

        UserAccountController account = openSettings();
        // The label joins full name and user name with two spaces; the seeded admin's full name is
        // Tempo Administrator.
        assertEquals("Tempo Administrator  (admin)", account.lbl_user_name.getText());
        // The creator of a project holds its Admin rule, so that rule shows up against the new
        // project in the privileges table.
        assertTrue(account.tbl_myPrivileges.getItems().stream()
                .anyMatch(rule -> rule.getProject().getName().equals(name) && rule.getName().equals("Admin")));
    }

    @Test
    void editedProfileIsKeptAfterLoggingInAgain() {
        UserAccountController account = openSettings();
        clickOn(account.btn_editDetails);
        // The dialog's fields are filled in order as first name, last name and mail; the mail
        // label must change without reopening the screen.
        answer(dialog("Update user details"), "OK", "Ada", "Lovelace", "ada@example.org");
        acknowledge("Update successful", "updated successfully");
        assertEquals("ada@example.org", account.lbl_user_mail.getText());

        // A fresh login reads the user from the server again, so the name and mail below prove the
        // update was stored and not only shown.
        logOutAndIn("admin", "admin");
        // openSettings returns the new controller; the old reference belongs to the screen shown
        // before logging out.
        account = openSettings();
        assertEquals("Ada Lovelace  (admin)", account.lbl_user_name.getText());
        assertEquals("ada@example.org", account.lbl_user_mail.getText());
    }

    @Test
    void changesThePasswordAndRefusesAWrongOrUnconfirmedOne() throws Exception {
        // Works as the seeded non-admin user, so the admin login used by the other tests is left
        // alone.
        logOutAndIn("user", "user");
        try {
            UserAccountController account = openSettings();
            clickOn(account.btn_changePassword);
            // The fields are current, new and confirmed password, tried in order: wrong current
            // password, unmatched confirmation, then a valid change.
            answer(dialog("Change Password"), "OK", "wrong", "secret", "secret");
            acknowledge("Password change unsuccessful", "check the current password");
            clickOn(account.btn_changePassword);
            answer(dialog("Change Password"), "OK", "user", "secret", "other");
            acknowledge("Password change unsuccessful", "do not match");
            clickOn(account.btn_changePassword);
            answer(dialog("Change Password"), "OK", "user", "secret", "secret");
            acknowledge("Password change successful", "changed successfully");

            // The old password must now fail; enterLogin doesn't wait, so the wait is on the login
            // dialog's message, and the dialog stays open for the next try.
            logOut();
            enterLogin("user", "user");
            waitFor(() -> "Wrong user name or password.".equals(lookup("#lblMessage").queryAs(Label.class).getText()));
            logIn("user", "secret");
        } finally {
            // Runs even when a step fails and sets the password back to user, which other tests
            // log in with.
            UserService.getInstance().updatePassword("user", "secret", "user");
        }
    }

    @Test
    void anAdminListsAddsChangesAndRemovesProjectUsersButNotThemselves() throws Exception {
        String name = uniqueName("Shared");
        createProject(name);
        UserAccountController account = openSettings();
        clickOn("Project Users");
        pick(account.cmbo_projectList, name);
        // At first the creator is the only member, listed under Admin.
        assertEquals(List.of("Admin:admin"), users(account));

        clickOn(account.btn_newUser);
        DialogPane dialog = dialog("Add New User");
        // On the FX thread, the dialog's two combo boxes are told apart by the type of their first
        // item, users or rules, so their layout order doesn't matter.
        interact(() -> {
            List<ComboBox> boxes = List.copyOf(from(dialog).lookup(".combo-box").queryAllAs(ComboBox.class));
            ComboBox<User> userBox = boxes.stream().filter(box -> box.getItems().get(0) instanceof User).findFirst().get();
            ComboBox<PermissionRule> ruleBox = boxes.stream().filter(box -> box.getItems().get(0) instanceof PermissionRule).findFirst().get();
            userBox.setValue(userBox.getItems().stream().filter(user -> user.getUserName().equals("user")).findFirst().get());
            ruleBox.setValue(ruleBox.getItems().stream().filter(rule -> rule.getName().equals("Read")).findFirst().get());
        });
        press(dialog, "OK");
        acknowledge("Add new user", "has been added");
        // Polls until the new member is listed under Read, rather than checking at once.
        waitFor(() -> users(account).contains("Read:user"));

        // The user's row offers the project's rules, each once however often it is redrawn.
        interact(() -> {
            ComboBox<PermissionRule> rules = userRules(account);
            rules.setValue(rules.getItems().stream().filter(rule -> rule.getName().equals("Change")).findFirst().get());
            // Two redraws in a row: if each redraw added the rules again, the sorted names below
            // would hold duplicates.
            account.lst_current_users.refresh();
        });
        interact(account.lst_current_users::refresh);
        assertEquals(List.of("Admin", "Approver", "Change", "Executor", "Full Control", "Read"),
                userRules(account).getItems().stream().map(PermissionRule::getName).sorted().collect(Collectors.toList()));
        // Setting the row's combo changes the member's rule in the list's own items.
        assertEquals(List.of("Admin:admin", "Change:user"), users(account));

        interact(() -> account.lst_current_users.getSelectionModel().select(0));
        // The first row is expected to be the admin's own, which must not be removable.
        assertTrue(account.btn_removeUser.isDisabled());
        // Removed under the rule it was changed to, without reopening the screen.
        interact(() -> account.lst_current_users.getSelectionModel().select(1));
        clickOn(account.btn_removeUser);
        press(dialog("Removal of user"), "Yes");
        acknowledge("Remove user", "removed successfully");
        assertEquals(List.of("Admin:admin"), users(account));
        // A new screen reads the members from the server, so the removal must have been stored.
        UserAccountController reopened = openSettings();
        clickOn("Project Users");
        pick(reopened.cmbo_projectList, name);
        assertEquals(List.of("Admin:admin"), users(reopened));
    }

    @Test
    void onlyAnAdminOfTheProjectMayAddOrRemoveUsers() throws Exception {
        String name = uniqueName("Guarded");
        createProject(name);
        // Grants user the new project's Read rule through the service, without the UI, so the test
        // only covers what a member without Admin sees.
        PermissionRule read = PermissionRuleService.getInstance().getPermissionsByProjectId(toolbar().getSelectedProjectID())
                .stream().filter(rule -> rule.getName().equals("Read")).findFirst().get();
        PermissionRuleService.getInstance().addUserPermission(read.getPermissionRuleId(), "user");

        logOutAndIn("user", "user");
        UserAccountController account = openSettings();
        clickOn("Project Users");
        pick(account.cmbo_projectList, name);
        // Both buttons stay disabled before and after a row is selected.
        assertTrue(account.btn_newUser.isDisabled());
        assertTrue(account.btn_removeUser.isDisabled());
        interact(() -> account.lst_current_users.getSelectionModel().select(0));
        assertTrue(account.btn_removeUser.isDisabled());
    }

    @Test
    void customRulesAreAddedEditedAndRemovedButNotTheAdminRule() {
        String name = uniqueName("Ruled");
        createProject(name);
        UserAccountController account = openSettings();
        clickOn("Permission Rules");
        pick(account.combo_projectList2, name);

        clickOn(account.btn_addCustomRules);
        DialogPane add = dialog("Add Custom Rule");
        // The dialog's one combo is set to Read before its two text fields take name and
        // description.
        interact(() -> from(add).lookup(".combo-box").queryAs(ComboBox.class).setValue("Read"));
        answer(add, "OK", "Testers", "Reads environments");
        acknowledge("Permission Rule", "Successfully added");

        selectRule(account, "Testers");
        clickOn(account.btn_editCustomRules);
        // The name is kept and only the description changes.
        answer(dialog("Edit Custom Rule"), "OK", "Testers", "Reads everything");
        acknowledge("Editing Permission Rule", "Successfully Edited");
        // Shown at once; Edit opens with the new values and refuses the name of another rule.
        selectRule(account, "Testers");
        assertEquals("Reads everything", account.lst_CustomRules.getSelectionModel().getSelectedItem().getDescription());
        clickOn(account.btn_editCustomRules);
        DialogPane edit = dialog("Edit Custom Rule");
        // The second text field holds the description, so Edit has read the changed rule.
        assertEquals("Reads everything", from(edit).lookup(".text-field").nth(1).queryAs(TextField.class).getText());
        // Only the name is set: "read" differs from the existing Read only in case, and is still
        // refused as a duplicate.
        answer(edit, "OK", "read");
        acknowledge("Error Add Permission Rule", "being duplicated");
        // The edit dialog stays open after the error, so Cancel is pressed once that dialog offers
        // it.
        press("Edit Custom Rule", "Cancel");
        // Neither the refused name nor the cancel changed the list: the six rules of a new project
        // plus Testers.
        assertEquals(List.of("Admin", "Approver", "Change", "Executor", "Full Control", "Read", "Testers"),
                account.lst_CustomRules.getItems().stream().map(PermissionRule::getName).sorted().collect(Collectors.toList()));

        selectRule(account, "Admin");
        clickOn(account.btn_editCustomRules);
        // For Admin, Edit and Remove show an error instead of a dialog.
        acknowledge("Edit Permission Rule", "Cant Edit 'Admin'");
        clickOn(account.btn_removeCustomRules);
        acknowledge("Remove Permission Rule", "Cant Remove 'Admin'");

        // A new screen shows the description as stored on the server.
        UserAccountController reopened = openSettings();
        clickOn("Permission Rules");
        pick(reopened.combo_projectList2, name);
        selectRule(reopened, "Testers");
        assertEquals("Reads everything", reopened.lst_CustomRules.getSelectionModel().getSelectedItem().getDescription());
        clickOn(reopened.btn_removeCustomRules);
        press(dialog("Remove Permission Rule"), "Yes");
        acknowledge("Removing Permission Rule", "Successfully Removed");
        assertTrue(reopened.lst_CustomRules.getItems().stream().noneMatch(rule -> rule.getName().equals("Testers")));
    }

    /** Opens the user screen through the user menu's Settings. */
    private UserAccountController openSettings() {
        // The wait below asks for a different controller, so an account screen already shown
        // doesn't satisfy it.
        Object before = main().mainRightPanelController.currentController;
        userMenu("Settings");
        waitFor(() -> main().mainRightPanelController.currentController instanceof UserAccountController
                && main().mainRightPanelController.currentController != before);
        return (UserAccountController) main().mainRightPanelController.currentController;
    }

    private void logOut() {
        userMenu("Log out");
        press(dialog("Logout"), "Yes");
        // Logout has finished once the login dialog's user name field is showing.
        waitFor(() -> lookup("#txtUserName").tryQuery().isPresent());
    }

    private void logOutAndIn(String userName, String password) {
        logOut();
        logIn(userName, password);
    }

    private void pick(ComboBox<Project> projects, String name) {
        // get() fails the test at once when no project in the combo has this name.
        interact(() -> projects.setValue(projects.getItems().stream().filter(p -> p.getName().equals(name)).findFirst().get()));
    }

    private void selectRule(UserAccountController account, String rule) {
        interact(() -> account.lst_CustomRules.getSelectionModel().select(
                account.lst_CustomRules.getItems().stream().filter(r -> r.getName().equals(rule)).findFirst().get()));
    }

    /** The rule combo of the one row that may be changed. */
    private ComboBox<PermissionRule> userRules(UserAccountController account) {
        // The admin's own row has a disabled combo, so the first enabled combo is taken as the
        // added user's row.
        return from(account.lst_current_users).lookup(".combo-box").match(box -> !box.isDisabled()).queryAs(ComboBox.class);
    }

    /** The listed users as "rule:user", sorted. */
    private List<String> users(UserAccountController account) {
        // Sorting makes the check ignore list order: rows Change:user and Admin:admin compare as
        // [Admin:admin, Change:user].
        return account.lst_current_users.getItems().stream()
                .map(u -> u.getPermissionRule().getName() + ":" + u.getUser().getUserName()).sorted().collect(Collectors.toList());
    }
}
