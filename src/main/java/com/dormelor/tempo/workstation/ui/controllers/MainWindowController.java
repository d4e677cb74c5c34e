/*
 * Acts as the hub between the main window's toolbar, left panel and right panel, which never call
 * each other directly. Each child controller fires a PropertyChangeEvent, and propertyChange
 * matches its name against a chain of event names, then calls the matching methods on the other
 * panels. Event payloads travel in the new value and, for some events, the old value; they are
 * cast to whatever type that event carries. The logged-in user is cached here and copied into the
 * toolbar and left panel whenever it changes.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.UserService;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.CascadedWorkflowExecutionMonitorController;
import com.dormelor.tempo.workstation.ui.MainRightPanelController;
import com.dormelor.tempo.workstation.ui.controllers.loginAuthentication.LoginController;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.WorkflowExecutionMonitorController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class MainWindowController implements Initializable, PropertyChangeListener {

    public ToolBar mainToolbar;
    @FXML
    public com.dormelor.tempo.workstation.ui.MainToolbarController mainToolbarController;
    public GridPane mainLeftPanel;
    @FXML
    public MainLeftPanelController mainLeftPanelController;
    public GridPane mainRightPanel;
    @FXML
    public MainRightPanelController mainRightPanelController;
    /**
     * Assigned from outside after loading; it is used only by the logout branch to ask the window
     * to close, so it must be set before that event can fire.
     */
    public Stage primaryStage;

    /**
     * Stays null until the loggedInUser event arrives; the updateUser and showProfile branches
     * call getUserName on it, so they rely on a login having happened first.
     */
    private User user = null;

    /**
     * Registers this object as the single listener for all three child controllers; the right
     * panel takes it through its own setter rather than addPropertyChangeListener.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        mainToolbarController.addPropertyChangeListener(this);
        mainLeftPanelController.addPropertyChangeListener(this);
        mainRightPanelController.setMainWindowPropertyChangeListner(this);
    }

    /**
     * Names are compared with equalsIgnoreCase in chain order, so the first match wins and case
     * does not matter. Payloads are cast without checks, so a value of the wrong type fails with a
     * ClassCastException. Names that match nothing only print a message to standard output.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {

        if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.selectedProjectID")) {
            // The new value is the selected project id as an Integer, which is unboxed for the
            // call.
            mainLeftPanelController.updateProjectInfomation((Integer) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.closeSelectedProjectID")) {
            // Passes the same -1 that the closeProject branch writes into the toolbar's selected
            // project id.
            mainLeftPanelController.updateProjectInfomation(-1);
        } else if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.btnCloseRightPanel")) {
            // This close button differs from the next one in calling clear rather than
            // clearNoSave, and only this one also drops the left panel selections.
            mainRightPanelController.clear();
            mainLeftPanelController.clearSelections();
        } else if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.btnCloseWithOutSavingRightPanel")) {
            mainRightPanelController.clearNoSave();
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.projectName")) {
            // no action for this event
        } else if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.reloadProject")) {
            // A reload syncs the toolbar and left panel to the given id, then throws away the
            // right panel's content without saving. This keeps the right panel from holding
            // objects from the project as it was before the reload.
            mainToolbarController.setSelectedProjectID((Integer) event.getNewValue());
            mainLeftPanelController.updateProjectInfomation((Integer) event.getNewValue());
            mainRightPanelController.clearNoSave();
        } else if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.closeProject")) {
            mainToolbarController.setSelectedProjectID(-1);
            mainLeftPanelController.clearSelections();
        } else if (event.getPropertyName().equalsIgnoreCase("loginController.loggedInUser")) {
            if (LoginController.getInstance().getLoggedInUser() != null) {
                // The user name is shown on the toolbar's user menu button, and the same object is
                // then handed to both panels.
                mainToolbarController.splitMenuBtnUser.setText(LoginController.getInstance().getLoggedInUser().getUserName());
                user = LoginController.getInstance().getLoggedInUser();
                mainToolbarController.user = user;
                mainLeftPanelController.user = user;

                // Runs after the toolbar's user field is assigned, so the project list is built
                // with the user who just logged in.
                mainToolbarController.updateProjectList();
            }
        } else if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.updateUser")) {
            try {
                // On failure the old user object is kept and the error is shown in a dialog.
                this.user = UserService.getInstance().get(this.user.getUserName());
                this.mainToolbarController.user = this.user;
                this.mainLeftPanelController.user = this.user;
            } catch (TempoEngineException e) {
                e.printStackTrace();
                MessageBox.showExceptionDialog("TempoEngine Exception", "", "", e);
            }
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.selectedEnvironment")) {
            // The editor gets the left panel's current ToolBox along with the environment.
            mainRightPanelController.showEnvironment((Environment) event.getNewValue(), mainLeftPanelController.getToolBox());
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.environmentParameters")) {
            mainRightPanelController.showEnvironmentParameters((Project) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.machineParameters")) {
            mainRightPanelController.showMachineParameters((Project) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("environmentController.environmentName")) {
            // Clearing and then restoring the items makes the list rebuild its cells so the new
            // name shows. Replacing the items also drops the selection, so the renamed environment
            // is selected again.
            mainLeftPanelController.lstEnvironments.setItems(null);
            mainLeftPanelController.lstEnvironments.setItems(mainLeftPanelController.environmentList);
            mainLeftPanelController.lstEnvironments.getSelectionModel().select((Environment) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("environmentController.environmentSaved")) {
            // The old value is the environment before saving and the new value is the saved one,
            // letting the left panel swap one for the other in the project.
            mainLeftPanelController.updateProjectWithSavedEnvironment((Environment) event.getOldValue(), (Environment) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.selectedComponent")) {
            mainRightPanelController.showComponent((Component) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("componentController.componentName")) {
            // Uses the same clear-and-restore refresh as the environment rename above, this time
            // for the component list.
            mainLeftPanelController.lstComponents.setItems(null);
            mainLeftPanelController.lstComponents.setItems(mainLeftPanelController.componentList);
            mainLeftPanelController.lstComponents.getSelectionModel().select((Component) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("componentController.componentSaved")) {
            mainLeftPanelController.updateProjectWithSavedComponent((Component) event.getOldValue(), (Component) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.selectedTool")) {
            mainRightPanelController.showTool((Tool) event.getNewValue());

        } else if (event.getPropertyName().equalsIgnoreCase("toolController.toolName")) {
        	// toggling the column visibility forces the table to redraw the renamed entry
        	((TableColumn)mainLeftPanelController.tableViewTools.getColumns().get(0)).setVisible(false);
        	((TableColumn)mainLeftPanelController.tableViewTools.getColumns().get(0)).setVisible(true);

        } else if (event.getPropertyName().equalsIgnoreCase("toolController.toolSaved")) {
            mainLeftPanelController.updateProjectWithSavedTool((Tool) event.getOldValue(), (Tool) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.selectedWorkflow")) {
        	
        	// Before opening the editor, checks whether the left panel holds a running monitor for
        	// this workflow. Such monitors are registered by the addWorkflowExecutionMonitor
        	// branch.
        	WorkFlow workFlow = (WorkFlow) event.getNewValue();
        	WorkflowExecutionMonitorController workflowExecutionMonitorController = this.mainLeftPanelController.getActiveWorkflowExecutionMonitorController(workFlow);
        	
        	if(workflowExecutionMonitorController != null){
        		// Selects the workflow in the left panel and shows its live monitor instead of a
        		// new editor.
        		mainLeftPanelController.setSelectedWorkflow(workFlow);
				mainRightPanelController.showActiveWorkflowExecutionMonitor(workflowExecutionMonitorController);
				
        	}else{
        		mainRightPanelController.showWorkflow((WorkFlow) event.getNewValue(), mainLeftPanelController.getToolBox());
        	}
            
        } else if (event.getPropertyName().equalsIgnoreCase("workflowController.workflowName")) {
        	
        	((TableColumn)mainLeftPanelController.tableViewWorkflows.getColumns().get(0)).setVisible(false);
        	((TableColumn)mainLeftPanelController.tableViewWorkflows.getColumns().get(0)).setVisible(true);
            
        } else if (event.getPropertyName().equalsIgnoreCase("workflowController.cascadedWorkflowName")) {
            // Uses the same clear-and-restore refresh as above, so a renamed cascaded workflow
            // shows and stays selected.
            mainLeftPanelController.lstCascadedWorkFlows.setItems(null);
            mainLeftPanelController.lstCascadedWorkFlows.setItems(mainLeftPanelController.cascadedWorkFlowObservableList);
            mainLeftPanelController.lstCascadedWorkFlows.getSelectionModel().select((CascadedWorkFlow) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("workflowController.workflowSaved")) {
            mainLeftPanelController.updateProjectWithSavedWorkflow((WorkFlow) event.getOldValue(), (WorkFlow) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("workflowController.executeWorkflow")) {
            // This event carries two payloads: the workflow in the new value and the target
            // Environment in the old value.
            mainRightPanelController.showWorkflowExecutionMonitor((WorkFlow) event.getNewValue(), mainLeftPanelController.getToolBox(), (Environment) event.getOldValue());
        } else if (event.getPropertyName().equalsIgnoreCase("workflowController.closeWithoutSave")) {
            // Closing without saving still hands the old and new workflow to the left panel's
            // update method. It then empties the right panel without saving and clears the left
            // selections.
            mainLeftPanelController.updateProjectWithSavedWorkflow((WorkFlow) event.getOldValue(), (WorkFlow) event.getNewValue());
            mainRightPanelController.clearNoSave();
            mainLeftPanelController.clearSelections();
        } else if (event.getPropertyName().equalsIgnoreCase("mainRightPanelController.clear")) {
            mainRightPanelController.clear();
        } else if (event.getPropertyName().equalsIgnoreCase("mainRightPanelController.clearNoSave")) {
            mainRightPanelController.clearNoSave();
        } else if (event.getPropertyName().equalsIgnoreCase("tip")) {
            // no action for this event
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.selectedDeploymentLog")) {
            mainRightPanelController.showDeploymentLog((DeploymentLog) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.btnDashboard")) {
            ToolBox toolBox = mainLeftPanelController.getToolBox();

            mainRightPanelController.showDashboard(mainLeftPanelController.getCurrentProject(), toolBox);
        } else if (event.getPropertyName().equalsIgnoreCase("workflowExecutionMonitorController.updateDashboard")) {
            // The left panel's log list is refreshed before the dashboard receives the new log.
            DeploymentLog deploymentLog = (DeploymentLog) event.getNewValue();
            mainLeftPanelController.refreshCurrentProjectDeploymentLogs();
            mainRightPanelController.updateDashboard(deploymentLog);
        } else if (event.getPropertyName().equalsIgnoreCase("dashboardController.lblMoreInfo_Click")) {
            // The deployment logs are refreshed first, and only then is the dashboard's log looked
            // up. The lookup maps it to the left panel's own matching instance, which is then
            // selected and shown.
            mainLeftPanelController.btnRefreshDeploymentLog_Click(null);
            DeploymentLog deploymentLog = this.mainLeftPanelController.getCorrespondingDeploymentLog((DeploymentLog) event.getNewValue());
            this.mainLeftPanelController.setSelectedDeploymentLog(deploymentLog);
            mainRightPanelController.showDeploymentLog(deploymentLog);
        } else if (event.getPropertyName().equalsIgnoreCase("workflowExecutionMonitorController.addWorkflowExecutionMonitor")) {
        	 // Adds the monitor to the left panel's registry of running monitors, which the
        	 // selectedWorkflow branch searches.
        	 mainLeftPanelController.addActiveWorklowExecutionMonitor((WorkflowExecutionMonitorController) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("workflowExecutionMonitorController.removeWorkflowExecutionMonitor")) {
        	mainLeftPanelController.removeWorkflowExecutionMonitor((WorkflowExecutionMonitorController) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("dashboardController.executeWorkflow")) {
            // Only selects the workflow in the left panel; whatever that triggers comes back here
            // as a new event.
            this.mainLeftPanelController.setSelectedWorkflow((WorkFlow) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("mainToolbarController.showProfile")) {
            try {
                // If the reload fails, the dialog is shown and the details below are drawn from
                // the user object cached before.
                this.user = UserService.getInstance().get(this.user.getUserName());
            } catch (TempoEngineException e) {
                MessageBox.showExceptionDialog("TempoEngine Exception", "", "", e);
            }
            this.mainRightPanelController.showUserDetails(this.user);
        } else if (event.getPropertyName().equalsIgnoreCase("workflowExecutionMonitorController.updateWorkflows")) {
            // no action for this event
        } else if (event.getPropertyName().equalsIgnoreCase("workflowExecutionMonitorController.updateDeploymentLogsList")) {
            // Reloads the project's deployment logs before rebuilding the list that shows them.
            mainLeftPanelController.refreshCurrentProjectDeploymentLogs();
            mainLeftPanelController.updateDeploymentLogsList();
        } else if (event.getPropertyName().equalsIgnoreCase("MainToolBar.loggedOutClicked")) {

            // Logout freezes the left panel and shows the login again through the shared
            // LoginController instance.
            mainLeftPanelController.freezeWindow();

            LoginController loginController = LoginController.getInstance();
            loginController.loginNow();

            if (loginController.getLoggedInUser() == null) {
                // If no user is logged in after the login prompt, a close request is sent to the
                // main window as if the user had closed it.
                primaryStage.fireEvent(new WindowEvent(primaryStage, WindowEvent.WINDOW_CLOSE_REQUEST));
            }
            // The environments are refreshed after the login attempt, whatever its outcome.
            mainLeftPanelController.btnRefreshEnvironments_Click();
        } else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.selectedCascadedWorkFlow")) {
        	
        	CascadedWorkFlow cascadedWorkFlow = (CascadedWorkFlow) event.getNewValue();
        	// Checks for a running monitor for this cascaded workflow, which the
        	// addCascadedWorkflowExecutionMonitor branch registers. Unlike the plain workflow
        	// case, the left panel selection is not set here.
        	CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController = this.mainLeftPanelController.getActiveCascadedWorkFlowExecutionMonitorController(cascadedWorkFlow);
        	
        	if(cascadedWorkflowExecutionMonitorController != null){
        		mainRightPanelController.showActiveCascadedWorkflowExecutionMonitor(cascadedWorkflowExecutionMonitorController);
        	}else{
        		mainRightPanelController.showCascadedWorkFlow((CascadedWorkFlow) event.getNewValue(), mainLeftPanelController.getToolBox());
        	}
        	
        } else if (event.getPropertyName().equalsIgnoreCase("cascadedWorkFlowController.cascadedWorkFlowSaved")) {
            mainLeftPanelController.updateProjectWithSavedCascadedWorkFlows((CascadedWorkFlow) event.getOldValue(), (CascadedWorkFlow) event.getNewValue());
        } else if (event.getPropertyName().equalsIgnoreCase("cascadedWorkFlowController.closeWithoutSave")) {
            // Uses the same close-without-save pattern as workflows, but the left panel selections
            // are kept.
            mainLeftPanelController.updateProjectWithSavedCascadedWorkFlows((CascadedWorkFlow) event.getOldValue(), (CascadedWorkFlow) event.getNewValue());
            mainRightPanelController.clearNoSave();
        } else if (event.getPropertyName().equalsIgnoreCase("cascadedWorkFlowController.executeCascadedWorkFlow")) {
            // Starts a cascaded run monitor with the left panel's ToolBox; no environment is
            // passed in this event.
            mainRightPanelController.showCascadedWorkflowExecutionMonitor((CascadedWorkFlow) event.getNewValue(), mainLeftPanelController.getToolBox());
		} else if (event.getPropertyName().equalsIgnoreCase("cascadedWorkflowExecutionMonitorController.addCascadedWorkflowExecutionMonitor")) {
			// Adds to or removes from the left panel's registry of running cascaded monitors,
			// which the selectedCascadedWorkFlow branch searches.
			this.mainLeftPanelController.addActiveCascadedWorkFlowExecutionMonitor((CascadedWorkflowExecutionMonitorController) event.getNewValue());
		} else if (event.getPropertyName().equalsIgnoreCase("cascadedWorkflowExecutionMonitorController.removeCascadedWorkflowExecutionMonitor")) {
			this.mainLeftPanelController.removeCascadedWorkFlowExecutionMonitor((CascadedWorkflowExecutionMonitorController) event.getNewValue());
		} else if (event.getPropertyName().equalsIgnoreCase("mainLeftPanelController.selectedCascadedDeploymentLog")) {
			mainRightPanelController.showCascadedDeploymentLog((CascadedDeploymentLog)event.getNewValue(), mainLeftPanelController.getToolBox());
		} else if (event.getPropertyName().equalsIgnoreCase("cascadedWorkflowExecutionMonitorController.updateCascadedDeploymentLogsList")) {
			// The project's cascaded logs are updated before the list is rebuilt, in the same
			// order as for plain deployment logs.
			this.mainLeftPanelController.updateCurrentProjectCascadedDeploymentLogs();
			this.mainLeftPanelController.updateCascadedDeploymentLogList();
		} else {
            // Unknown event names are only reported here; no panel changes.
            System.out.println("No Fire Event Matching Found");
        }
    }

}
