/*
 * Drives the main toolbar: a split menu listing the user's projects plus a "New Project..." entry,
 * navigation buttons and a button that closes the right panel. Selections and clicks become
 * PropertyChangeEvents for the listeners registered through addPropertyChangeListener, which do
 * the actual view work. initialize must run before any listener is added or any project is
 * selected, and user must be set before updateProjectList is called.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.service.ProjectService;
import com.dormelor.tempo.engine.service.UserService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MainToolbarController implements Initializable {


    public SplitMenuButton splitMenuProject;
    public Button btnDashboard;
    public Button btnDeployments;
    public Button btnMonitor;
    public Label lblUsername;
    public Button btnCloseRightPanel;

    public Button btn_profile;

    public User user = null;

    protected PropertyChangeSupport propertyChangeSupport;

    /**
     * -1 marks that no project has been chosen yet.
     */
    private int selectedProjectID = -1;

    public int getSelectedProjectID() {
        return selectedProjectID;
    }

    public void setSelectedProjectID(int selectedProjectID) {
        int old = this.selectedProjectID;
        this.selectedProjectID = selectedProjectID;

        // Selecting a project enables the navigation buttons and closes the right panel by calling
        // that button's click handler directly.
        btnDashboard.setDisable(false);
        btnDeployments.setDisable(false);
        btnMonitor.setDisable(false);
        btnCloseRightPanel_Click(null);

        // PropertyChangeSupport suppresses events whose old and new values are equal and non-null,
        // so choosing the already selected project again (for example, id 4 to id 4) notifies no
        // one. The tip event has a null old value, so it is always sent.
        propertyChangeSupport.firePropertyChange("mainToolbarController.selectedProjectID", old, selectedProjectID);
        propertyChangeSupport.firePropertyChange("tip", null, "Use the left panel to configure your project.");
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        propertyChangeSupport = new PropertyChangeSupport(this);

        btnCloseRightPanel.setOnMouseEntered(event -> {
            btnCloseRightPanel.setStyle("-fx-background-color: default;");
        });

        btnCloseRightPanel.setOnMouseExited(event -> {
            btnCloseRightPanel.setStyle("-fx-background-color: transparent;");
        });
    }

    public void updateProjectList() {
        Set<Project> projects = UserService.getInstance().getProjects(user);
        splitMenuProject.getItems().clear();

        projects.stream().forEach(
                (project -> {
                    MenuItem menuItem = new MenuItem(project.getName());
                    // The project id is stored as the item's id in text form and parsed back when
                    // the item is picked.
                    menuItem.setId(project.getProjectId() + "");
                    menuItem.setOnAction(event -> {
                        splitMenuProject.setText(((MenuItem) event.getTarget()).getText());
                        setSelectedProjectID(Integer.parseInt(((MenuItem) event.getTarget()).getId()));
                    });
                    menuItem.setGraphic(new ImageView(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/32/project.png")));
                    splitMenuProject.getItems().add(menuItem);
                })
        );

        // The separator and "New Project..." entry are appended after the projects, so they always
        // come last in the menu.
        SeparatorMenuItem smi = new SeparatorMenuItem();
        splitMenuProject.getItems().add(smi);

        MenuItem menuItem = new MenuItem("New Project...");

        menuItem.setOnAction(event -> {
            Optional<String> result = MessageBox.showInputBox("Create New Project", "Ex: Akura, ERA", "New Project Name:", "NewProject");

            // Only an empty name is rejected; the name is not trimmed, and a cancelled dialog does
            // nothing.
            if (result.isPresent() && !result.get().isEmpty()) {
                try {
                    Project project = new Project(result.get(), "");
                    // The project returned by the service replaces the local one, and the returned
                    // project's id is the one selected below.
                    project = ProjectService.getInstance().addByUser(project, user.getUserName());
                    // Listeners are told to reload the user before the menu is rebuilt and the new
                    // project selected.
                    propertyChangeSupport.firePropertyChange("mainToolbarController.updateUser", null, null);
                    updateProjectList();
                    splitMenuProject.setText(project.getName());
                    setSelectedProjectID(project.getProjectId());
                } catch (Exception ex) {
                    MessageBox.showExceptionDialog("Error Create Project", "Failed to process action",
                            ex.getMessage(), ex);
                }
            } else if (result.isPresent()) {
                MessageBox.showErrorDialog("Error Create Project","Invalid Project name","Project name cannot be empty.");
            }
        });

        menuItem.setGraphic(new ImageView(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/32/project.png")));
        splitMenuProject.getItems().add(menuItem);
    }

    public void changeProjectMenuItemName(Project project) {

        List<MenuItem> projectsMenuItemList = splitMenuProject.getItems();
        for (MenuItem menuItem : projectsMenuItemList) {
            // Items are matched by the id set in updateProjectList. The separator and "New
            // Project..." item carry no id, so they never match.
            if ((project.getProjectId() + "").equals(menuItem.getId())) {
                menuItem.setText(project.getName());
                break;
            }
        }
    }

    public void btnCloseRightPanel_Click(ActionEvent actionEvent) {
        // Both values are null, so PropertyChangeSupport never treats them as equal and always
        // delivers the event; the same holds for the other two button events below.
        propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
    }

    public void btnDashboard_mouseClicked(Event event) {
        propertyChangeSupport.firePropertyChange("mainToolbarController.btnDashboard", null, null);
    }

    public void btn_userProfileClicked(Event event) {
        propertyChangeSupport.firePropertyChange("mainToolbarController.showProfile", null, null);
    }
}
