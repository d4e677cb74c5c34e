package com.dormelor.tempo.workstation.ui;

import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.service.DBService;
import com.dormelor.tempo.stub.server.TempoServerStandIn;
import com.dormelor.tempo.workstation.ui.controllers.MainLeftPanelController;
import com.dormelor.tempo.workstation.ui.controllers.MainWindowController;
import com.dormelor.tempo.workstation.ui.controllers.loginAuthentication.LoginController;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Base of the workstation UI tests: starts the Tempo server stand-in in this JVM, empties it before
 * each test, starts the real MainApplication on a fresh stage for each test and logs in through the
 * real login dialog as admin/admin. Offers small helpers to drive dialogs and the toolbar with the TestFX robot. Run
 * under a display, e.g. {@code xvfb-run -a mvn test}.
 */
public abstract class WorkstationUiTest extends FxRobot {

    /** The main window of the running workstation. */
    protected Stage stage;

    @BeforeAll
    static void startServerAndToolkit() throws Exception {
        TempoServerStandIn.start();
        FxToolkit.registerPrimaryStage();
        // The program closes its window on a cancelled login; the toolkit must outlive it.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void startWorkstation() throws Exception {
        // Each test starts from the seeded users alone, so earlier tests' projects slow no login.
        DBService.getInstance().cleanDB();
        launch();
        if (logInAtStart()) {
            logIn("admin", "admin");
        }
    }

    @AfterEach
    void closeWorkstation() throws Exception {
        FxToolkit.cleanupStages();
    }

    /** Tests of the login itself return false and log in by hand. */
    protected boolean logInAtStart() {
        return true;
    }

    /** Starts MainApplication as a fresh program does and waits for its login dialog. */
    protected void launch() throws Exception {
        // A new program has no logged-in user yet; the singleton outlives earlier tests in this JVM.
        LoginController.getInstance().clearUser(null);
        stage = WaitForAsyncUtils.asyncFx(() -> new Stage()).get();
        // start() blocks in the login dialog, so it is not awaited here.
        Platform.runLater(() -> {
            try {
                new MainApplication().start(stage);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitFor(() -> lookup("#txtUserName").tryQuery().isPresent());
    }

    /** Fills the open login dialog and presses Login; waits for the main window to take the user. */
    protected void logIn(String userName, String password) {
        enterLogin(userName, password);
        waitFor(() -> userName.equals(main().mainToolbarController.splitMenuBtnUser.getText()));
    }

    /** Fills the open login dialog and presses Login, without waiting for the outcome. */
    protected void enterLogin(String userName, String password) {
        interact(() -> {
            lookup("#txtUserName").queryAs(TextField.class).setText(userName);
            lookup("#txtPassword").queryAs(TextField.class).setText(password);
        });
        clickOn("#btnLogin");
    }

    protected MainWindowController main() {
        return MainApplication.mainWindowController;
    }

    protected MainToolbarController toolbar() {
        return main().mainToolbarController;
    }

    protected MainLeftPanelController leftPanel() {
        return main().mainLeftPanelController;
    }

    /** Chooses this item of the toolbar's user menu (Settings, Log out). */
    protected void userMenu(String item) {
        choose(toolbar().splitMenuBtnUser.getItems(), item);
    }

    /** Chooses this item of the left panel's project menu (Reload, Close). */
    protected void projectMenu(String item) {
        choose(leftPanel().btnProjectSetting.getContextMenu().getItems(), item);
    }

    /**
     * Fires the menu item as a click on it does; menu popups take no robot clicks under Xvfb.
     * Not awaited, since the item may open a modal dialog.
     */
    private void choose(List<MenuItem> items, String text) {
        MenuItem item = items.stream().filter(i -> i.getText() != null && text.equals(i.getText().trim())).findFirst().orElseThrow();
        Platform.runLater(item::fire);
        WaitForAsyncUtils.waitForFxEvents();
    }

    /** Expands the left panel's pane, as a click on its title does, and waits for it to open. */
    protected void expand(TitledPane pane) {
        if (!pane.isExpanded()) {
            clickOn(pane.lookup(".title"));
            waitFor(pane::isExpanded);
            // Lets the accordion's animation settle before its buttons are clicked.
            sleep(600);
        }
    }

    /** Creates a project through the toolbar's New button; the workstation then opens it. */
    protected void createProject(String name) {
        clickOn(toolbar().btnNew);
        answer(dialog("Create New Project"), "OK", name);
        waitFor(() -> name.equals(leftPanel().txtProjectName.getText()));
    }

    /** Opens a project through the toolbar's Open Project window. */
    protected void openProject(String name) {
        clickOn(toolbar().btnOpen);
        clickOn(projectRow(name));
        clickOn("Open");
        waitFor(() -> name.equals(leftPanel().txtProjectName.getText()));
    }

    /** Closes the open project through the left panel's project menu. */
    protected void closeProject() {
        projectMenu("Close");
        waitFor(() -> leftPanel().txtProjectName.isDisabled());
    }

    /** Closes and opens the current project again, so that it is read afresh from the server. */
    protected void reopenProject() {
        String name = leftPanel().getCurrentProject().getName();
        closeProject();
        openProject(name);
    }

    /** The table cell showing this project name in the open Open Project window. */
    protected Node projectRow(String name) {
        waitFor(() -> lookup("#tblProject").tryQuery().isPresent());
        TableView<PermissionRule> table = lookup("#tblProject").queryAs(TableView.class);
        interact(() -> table.scrollTo(table.getItems().stream().filter(rule -> rule.getProject().getName().equals(name))
                .findFirst().orElseThrow()));
        return from(table).lookup(".table-cell").match(cell -> name.equals(((TableCell<?, ?>) cell).getText())).query();
    }

    /** A name unique in this run, of letters only so that every name check accepts it. */
    protected static String uniqueName(String prefix) {
        StringBuilder name = new StringBuilder(prefix);
        for (char c : Long.toString(System.nanoTime()).toCharArray()) {
            name.append((char) ('a' + c - '0'));
        }
        return name.toString();
    }

    /** Waits for a showing dialog with this title and returns its pane. */
    protected DialogPane dialog(String title) {
        waitFor(() -> findDialog(title).isPresent());
        return findDialog(title).get();
    }

    private Optional<DialogPane> findDialog(String title) {
        return WaitForAsyncUtils.waitForAsyncFx(5000, () -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w instanceof Stage && title.equals(((Stage) w).getTitle()))
                .filter(w -> w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst());
    }

    /** Fills the dialog's text fields in order with the values and presses the button with this text. */
    protected void answer(DialogPane dialog, String button, String... values) {
        List<TextField> fields = new ArrayList<>(from(dialog).lookup(".text-field").queryAllAs(TextField.class));
        interact(() -> {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
        press(dialog, button);
    }

    /** Presses the dialog button with this text. */
    protected void press(DialogPane dialog, String button) {
        clickOn(from(dialog).lookup(".button").match(b -> button.equals(((Labeled) b).getText())).queryAs(Button.class));
    }

    /** Waits for a dialog with this title that offers this button, and presses it. */
    protected void press(String title, String button) {
        waitFor(() -> findDialog(title).filter(pane -> from(pane).lookup(".button")
                .match(b -> button.equals(((Labeled) b).getText())).tryQuery().isPresent()).isPresent());
        press(dialog(title), button);
    }

    /** Waits for the error or information dialog with this title, checks its text and closes it. */
    protected void acknowledge(String title, String text) {
        DialogPane pane = dialog(title);
        String shown = pane.getHeaderText() + " " + pane.getContentText();
        assertTrue(shown.contains(text), shown);
        press(pane, "OK");
    }

    /** Waits up to thirty seconds for the condition, checked on the FX thread. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> WaitForAsyncUtils.waitForAsyncFx(5000, condition));
        } catch (Exception e) {
            throw new AssertionError("Timed out waiting for the workstation", e);
        }
        WaitForAsyncUtils.waitForFxEvents();
    }
}
