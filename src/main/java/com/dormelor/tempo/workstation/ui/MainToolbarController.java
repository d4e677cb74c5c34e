/*
 * Runs the main toolbar: it fills the user split-menu with Settings and Log out, turns the project
 * buttons on or off from the selected project id, and creates or opens projects. It tells the rest
 * of the UI what happened only through named PropertyChangeSupport events. initialize must run
 * before any other method, because it creates the propertyChangeSupport that every handler and
 * setter fires through. selectedProjectID is shared state: -1 means no project.
 * setSelectedProjectID and logout write it, and btnCloseRightPanel_Click reads it to choose which
 * close event to fire. The user field must be set before btnNew_Click or btnOpen_Click, since both
 * call user.getUserName().
 */
package com.dormelor.tempo.workstation.ui;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.service.ProjectService;
import com.dormelor.tempo.engine.service.ToolService;
import com.dormelor.tempo.engine.service.UserService;
import com.dormelor.tempo.workstation.ui.controllers.OpenWindowController;
import com.dormelor.tempo.workstation.ui.controllers.loginAuthentication.LoginController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MainToolbarController implements Initializable {

	public Button btnDashboard, btnDeployments, btnMonitor, btnCloseRightPanel, btn_profile;

    /**
     * Stays null until assigned from outside; btnOpen_Click replaces it with a copy loaded again
     * from UserService.
     */
    public User user = null;
	public Button btnOpen, btnNew;
	public SplitMenuButton splitMenuBtnUser;
	public ImageView userImageView;

	protected PropertyChangeSupport propertyChangeSupport;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Created here rather than in a constructor, so addPropertyChangeListener called before
		// initialize would throw a NullPointerException.
		propertyChangeSupport = new PropertyChangeSupport(this);

		MenuItem userDetailsMenu = new MenuItem("  Settings");
		userDetailsMenu.setGraphic(new ImageView(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/24/settings.png")));
        userDetailsMenu.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Old and new values are both null, and PropertyChangeSupport only suppresses
                // events whose values are equal and non-null, so this event always reaches
                // listeners.
                propertyChangeSupport.firePropertyChange("mainToolbarController.showProfile", null, null);
            }
        });
		SeparatorMenuItem separatorMenuItem = new SeparatorMenuItem();
		MenuItem logoutMenu = new MenuItem("  Log out");
        logoutMenu.setGraphic(new ImageView(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/24/close.png")));

		logoutMenu.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {

				Optional<ButtonType> result = MessageBox.showYesNoDialog("Logout", "Confirmation",
						"Are you sure you want to log out?");

				// Closing the dialog without choosing gives an empty Optional, and nothing
				// happens.
				if(result.isPresent())
				{
					// Only a button whose text is "Yes", in any letter case, logs out.
					if(result.get().getText().equalsIgnoreCase("Yes"))
					{
						LoginController.getInstance().clearUser(null);
						splitMenuBtnUser.setText("User");
						// The close event is fired directly rather than through
						// btnCloseRightPanel_Click. The id is then set back to -1 on the field
						// itself, so the project buttons keep their current disabled state and no
						// selectedProjectID event is fired.
						propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
						propertyChangeSupport.firePropertyChange("MainToolBar.loggedOutClicked", null, null);
						selectedProjectID = -1;
					}
				}
			}
		});

		splitMenuBtnUser.getItems().addAll(userDetailsMenu, separatorMenuItem, logoutMenu);

		// Both buttons start hidden; setSelectedProjectID still toggles their disabled state.
		btnDeployments.setVisible(false);
		btnMonitor.setVisible(false);
	}

	private int selectedProjectID = -1;

	public int getSelectedProjectID() {
		return selectedProjectID;
	}

	/**
	 * Any id of 0 or more enables the three project buttons, and a negative id disables them.
	 * Example: going from -1 to 5 enables them, then btnCloseRightPanel_Click sees the new id 5
	 * and fires "btnCloseRightPanel", then an event with old -1 and new 5 fires, then the tip. If
	 * the same id is set again, no selectedProjectID event fires, because the equal values are
	 * suppressed, but the tip still fires.
	 */
	public void setSelectedProjectID(int selectedProjectID) {
		int old = this.selectedProjectID;
		this.selectedProjectID = selectedProjectID;

        if (selectedProjectID >=0) {
            btnDashboard.setDisable(false);
            btnDeployments.setDisable(false);
            btnMonitor.setDisable(false);
        }
        else
        {
            btnDashboard.setDisable(true);
            btnDeployments.setDisable(true);
            btnMonitor.setDisable(true);
        }

        //Close Right panel up on open or creating a new project
        btnCloseRightPanel_Click(null);
		propertyChangeSupport.firePropertyChange("mainToolbarController.selectedProjectID", old, selectedProjectID);
        propertyChangeSupport.firePropertyChange("tip", null, "Use the left panel to configure your project.");
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void updateProjectList()
    {
        UserService.getInstance().getProjects(user);
    }

    public void btnNew_Click(ActionEvent actionEvent) {


        // Cancel gives an empty Optional and does nothing; confirming an empty name shows the
        // empty-name error in the else branch.
        Optional<String> result = MessageBox.showInputBox("Create New Project", "Ex: Akura, ERA", "New Project Name:", "NewProject");
        if (result.isPresent() && !result.get().isEmpty()) {

            try {

                // A rejected name shows an error and calls this method again, so the user is asked
                // again until they cancel or enter a valid name; each retry adds a nested call.
                if (ProjectService.getInstance().validateProjectName(result.get())) {

                    Project project = new Project(result.get(), "");
                    // The project returned by addByUser replaces the local one, and its
                    // getProjectId becomes the selection below.
                    project = ProjectService.getInstance().addByUser(project, user.getUserName());
                    // Every project created here gets a WorkFlowStatus tool inserted along with
                    // it.
                    Tool generalTools = new Tool("WorkFlowStatus", "TempoGeneral.WorkFlowStatus", project);
                    ToolService.getInstance().bulkInsert(generalTools);
                    // Listeners get updateUser first and then the project list is refreshed; the
                    // selection change comes last.
                    propertyChangeSupport.firePropertyChange("mainToolbarController.updateUser", null, null);
                    updateProjectList();
                    setSelectedProjectID(project.getProjectId());

                } else {
                    MessageBox.showErrorDialog("Error Creating Project", "Invalid Project Name", "The Project name '" + result.get() + "' already exists or either contains invalid characters. Please give another name");
                    btnNew_Click(new ActionEvent());
                }
            } catch (Exception ex) {
                // Any exception from validation, saving or the tool insert ends here. Steps that
                // already finished are not undone.
                MessageBox.showExceptionDialog("Error Create Project", "Failed to process action", ex.getMessage(), ex);
            }
        } else {
            if (result.isPresent())
                MessageBox.showErrorDialog("Error Create Project", "Invalid Project name", "Project name cannot be empty.");
        }

    }

    public void btnOpen_Click(ActionEvent actionEvent) {

        try {
            // The relative path is resolved against this class's package.
            final FXMLLoader loader = new FXMLLoader(getClass().getResource("views/openProject-window.fxml"));
            Parent parent = (Parent) loader.load();

            OpenWindowController openWindowController = ((OpenWindowController) loader.getController());

            // Reload the user so its project data is current
            user = UserService.getInstance().get(user.getUserName());

            openWindowController.setUser(user);
            openWindowController.loadTable();
            // The dialog gets this toolbar so it can reach it after a project is chosen.
            openWindowController.setMainToolbarController(this);

            Stage stage = new Stage();
            // Application-modal blocks input to the other windows, but show() returns at once, so
            // setStage runs while the dialog is already open.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UTILITY);
            stage.setScene(new Scene(parent));

            stage.setTitle("Open Project");
            stage.show();

            openWindowController.setStage(stage);

        } catch (IOException e) {
            e.printStackTrace();
            MessageBox.showExceptionDialog("Error Open Project", "Failed to process action", e.getMessage(), e);
        } catch (TempoEngineException e) {
            e.printStackTrace();
            MessageBox.showExceptionDialog("Error Open Project", "Failed to process action", e.getMessage(), e);
        }
    }

    public void btnCloseRightPanel_Click(ActionEvent actionEvent)
	{
        // Only exactly -1 counts as no project here; another negative id would fire the normal
        // close event.
        if(selectedProjectID==-1)
            propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseWithOutSavingRightPanel", null, null);
        else
            propertyChangeSupport.firePropertyChange("mainToolbarController.btnCloseRightPanel", null, null);
	}

    public void btnDashboard_mouseClicked(Event event) {
        propertyChangeSupport.firePropertyChange("mainToolbarController.btnDashboard", null, null);
    }
}
