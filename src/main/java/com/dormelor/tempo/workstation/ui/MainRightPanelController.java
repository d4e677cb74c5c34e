/*
 * Swaps the content of a right-hand grid between views, each loaded from an FXML file under views/
 * together with its controller. The usual path for a show method is to return early when the same
 * item is already displayed, and otherwise to call clear() so the previous controller gets
 * closing() and its pane is removed. It then loads the FXML, records the controller in
 * currentController, hands it the main window listener and the model objects, hides the
 * placeholder at child index 0 and adds the new pane at cell (0,0). Most show methods queue this
 * work on the JavaFX application thread with Platform.runLater, while showCascadedWorkFlow and the
 * two showActive methods run at once on the caller's thread. currentController is the shared state
 * that the duplicate checks, clear() and updateDashboard all read.
 */
package com.dormelor.tempo.workstation.ui;

import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.workstation.ui.controllers.ComponentController;
import com.dormelor.tempo.workstation.ui.controllers.DashboardController;
import com.dormelor.tempo.workstation.ui.controllers.EnvironmentController;
import com.dormelor.tempo.workstation.ui.controllers.EnvironmentParamController;
import com.dormelor.tempo.workstation.ui.controllers.IController;
import com.dormelor.tempo.workstation.ui.controllers.MachineParamController;
import com.dormelor.tempo.workstation.ui.controllers.ToolController;
import com.dormelor.tempo.workstation.ui.controllers.UserAccountController;
import com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer.CascadedWorkFlowController;
import com.dormelor.tempo.workstation.ui.controllers.deploymentLogs.DeploymentLogsController;
import com.dormelor.tempo.workstation.ui.controllers.workflow.designer.WorkflowController;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.WorkflowExecutionMonitorController;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 *
 */
public class MainRightPanelController implements Initializable {

    /**
     * Holds the placeholder at child index 0 and, while a view is shown, that view's pane after
     * it; clear() and every show method call get(0), so the placeholder must stay in the grid.
     */
    public GridPane container;
    public ImageView imgInfo;
    public Button btnClose;
    /**
     * Controller of the view now on screen, or null when only the placeholder is visible; most
     * show methods set it and clear() and clearNoSave() reset it.
     */
    IController currentController = null;
		/**
		 * Main window listener that each view controller receives as it is loaded.
		 */
		private PropertyChangeListener mainWindowPropertyChangeListner;
		
    public PropertyChangeListener getMainWindowPropertyChangeListner() {
				return mainWindowPropertyChangeListner;
		}

		
		/**
		 * The listener is read at load time, so set it before calling any show method; a new value
		 * reaches only views loaded afterwards.
		 */
		public void setMainWindowPropertyChangeListner( PropertyChangeListener mainWindowPropertyChangeListner ) {
				this.mainWindowPropertyChangeListner = mainWindowPropertyChangeListner;
		}

    /**
     * Nothing to prepare at load time, because every view is built on demand by the show methods.
     */
    @Override
    public void initialize( URL url, ResourceBundle rb ) {

    }

    public void showEnvironment( final Environment environment, final ToolBox toolBox ) {
        // Queued on the JavaFX application thread, so callers on any thread may use this; the view
        // changes after this method has returned.
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    //if the selected environment is already shown don't reload it
                    if ( currentController != null ) {
                        if ( currentController instanceof EnvironmentController ) {
                            // Same environment id as the open view means nothing changes:
                            // returning before clear() keeps the open view and skips its closing()
                            // call.
                            if ( ( ( EnvironmentController ) currentController ).getEnvironment().getEnvironmentId() == environment.getEnvironmentId() ) {
                                return;
                            }
                        }
                    }

                    // Closes the previous view before loading; if loading then fails, the
                    // placeholder stays visible and currentController stays null.
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/environment.fxml" ) );
                    Parent environmentPane = ( Parent ) loader.load();
                    EnvironmentController environmentController = ( EnvironmentController ) loader.getController();
                    // Recorded straight after loading, so the next show call or clear() will close
                    // this controller.
                    currentController = environmentController;
										
		                /* linking the environment controller with the main window listener */
										environmentController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
																				
                    // Listener and toolbox are supplied before setEnvironment, so both are already
                    // in place whenever setEnvironment runs.
                    environmentController.setToolBox( toolBox );
                    environmentController.setEnvironment( environment );
                    // Hides the placeholder instead of removing it; clear() makes it visible again
                    // and removes everything after index 0.
                    container.getChildren().get( 0 ).setVisible( false );
                    // The new pane shares cell (0,0) with the hidden placeholder.
                    container.add( environmentPane, 0, 0 );
                }
                catch ( IOException ex ) {
                    // A missing or unreadable FXML file is only printed, which leaves the panel
                    // cleared.
                    ex.printStackTrace();
                }
            }

        } );
    }

    /**
     * No duplicate check here: each call closes the current view and reloads the parameter view,
     * even for the project already shown.
     */
    public void showEnvironmentParameters( final Project project ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/environment-param.fxml" ) );
                    Parent envParamPane = ( Parent ) loader.load();
                    EnvironmentParamController environmentParamController = ( EnvironmentParamController ) loader.getController();
										
                    currentController = environmentParamController;
										
										environmentParamController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );										
                    environmentParamController.setProject( project );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( envParamPane, 0, 0 );
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }

        } );
    }
		
		 /**
		  * Works like showEnvironmentParameters with the machine parameter view, and also reloads
		  * on every call.
		  */
		 public void showMachineParameters( final Project project ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/machine-param.fxml" ) );
                    Parent machineParamPane = ( Parent ) loader.load();
                    MachineParamController machineParamController = ( MachineParamController ) loader.getController();
                   
                    currentController = machineParamController; 
										machineParamController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    
									  machineParamController.setProject( project );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( machineParamPane, 0, 0 );
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }

        } );
    }
		

    public void showComponent( final Component component ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    //if the selected component is already shown don't reload it
                    if ( currentController != null ) {
                        if ( currentController instanceof ComponentController ) {
                            // Reload is skipped only when a component view is current and shows
                            // the same component id; any other view is closed by clear().
                            if ( ( ( ComponentController ) currentController ).getComponent().getComponentId() == component.getComponentId() ) {
                                return;
                            }
                        }
                    }

                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/component.fxml" ) );
                    Parent componentPane = ( Parent ) loader.load();
                    ComponentController componentController = ( ComponentController ) loader.getController();
                    currentController = componentController;
										componentController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    componentController.setComponent( component );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( componentPane, 0, 0 );
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }

        } );
    }

    public void showTool( final Tool tool ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    //if the selected tool is already shown don't reload it
                    if ( currentController != null ) {
                        if ( currentController instanceof ToolController ) {
                            // Only a tool view showing the same tool id stops the reload.
                            if ( ( ( ToolController ) currentController ).getTool().getToolId() == tool.getToolId() ) {
                                return;
                            }
                        }
                    }

                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/tool.fxml" ) );
                    Parent toolPane = ( Parent ) loader.load();
                    ToolController toolController = ( ToolController ) loader.getController();
                    currentController = toolController;
										toolController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    toolController.setTool( tool );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( toolPane, 0, 0 );
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        } );
    }

    public void showWorkflow( final WorkFlow workFlow, final ToolBox toolBox ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    //if the selected workflow is already shown don't reload it
                    if ( currentController != null ) {
                        if ( currentController instanceof WorkflowController ) {
                            // An open designer for the same workflow id is kept as it is.
                            if ( ( ( WorkflowController ) currentController ).getWorkflow().getWorkFlowId() == workFlow.getWorkFlowId() ) {
                                return;
                            }
                        }
                    }	
		
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/workflow-designer.fxml" ) );
                    Parent workflowPane = ( Parent ) loader.load();
                    WorkflowController workflowController = ( WorkflowController ) loader.getController();
                    currentController = workflowController;
									  workflowController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    // The toolbox is set before the workflow, so setWorkflow runs on a controller
                    // that already has it.
                    workflowController.setToolbox( toolBox );
                    workflowController.setWorkflow( workFlow );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( workflowPane, 0, 0 );
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * No duplicate check: every call builds a fresh monitor, even for a workflow that is already
     * being monitored.
     */
    public void showWorkflowExecutionMonitor( final WorkFlow workFlow, final ToolBox toolBox, final Environment environment ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/workflow-execution-monitor.fxml" ) );
                    Parent workflowPane = ( Parent ) loader.load();
                    WorkflowExecutionMonitorController workflowExecutionMonitorController = ( WorkflowExecutionMonitorController ) loader.getController();
                    currentController = workflowExecutionMonitorController;
										workflowExecutionMonitorController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    workflowExecutionMonitorController.setToolbox( toolBox );
                    // Environment and toolbox are both given before setWorkflow, which comes last.
                    workflowExecutionMonitorController.setEnvironment( environment );
                    workflowExecutionMonitorController.setWorkflow( workFlow );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( workflowPane, 0, 0 );

                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * Reattaches a monitor controller that already exists instead of loading FXML, reusing its
     * container node as it is. It runs on the caller's thread, so with a live scene the caller
     * must already be on the JavaFX application thread.
     */
    public void showActiveWorkflowExecutionMonitor( WorkflowExecutionMonitorController workflowExecutionMonitorController ) {
        // Removes the old pane from the grid before this one is added; if the given monitor is
        // itself the current controller, its closing() is called here before it is shown again.
        clear();
        Parent workflowPane = workflowExecutionMonitorController.container;
        currentController = workflowExecutionMonitorController;
        container.getChildren().get( 0 ).setVisible( false );
        container.add( workflowPane, 0, 0 );
    }

    /**
     * Does the same as showActiveWorkflowExecutionMonitor for a cascaded monitor, showing its
     * existing container node again without reloading.
     */
    public void showActiveCascadedWorkflowExecutionMonitor( CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController ) {
        clear();
        Parent cascadedWorkflowPane = cascadedWorkflowExecutionMonitorController.container;
        currentController = cascadedWorkflowExecutionMonitorController;
        container.getChildren().get( 0 ).setVisible( false );
        container.add( cascadedWorkflowPane, 0, 0 );
    }

    /**
     * Returns the panel to its placeholder and runs on the caller's thread; the show methods call
     * it from inside their own runLater tasks.
     */
    public void clear() {
        //calling closing method 
        if ( currentController != null ) {
            // The field is nulled right after closing(), so a second clear() in a row does not
            // close the same controller again.
            currentController.closing();
            currentController = null;
        }
        // remove(from, to) deletes indexes 1 up to size minus one; with only the placeholder
        // present, remove(1, 1) removes nothing, but with no children at all this range is invalid
        // and the call throws.
        container.getChildren().remove( 1, container.getChildren().size() );
        container.getChildren().get( 0 ).setVisible( true );
    }

    /**
     * Performs the same reset as clear() but never calls closing(), so the dropped controller does
     * none of its closing work.
     */
    public void clearNoSave() {
        if ( currentController != null ) {
            currentController = null;
        }
        container.getChildren().remove( 1, container.getChildren().size() );
        container.getChildren().get( 0 ).setVisible( true );
    }

    public void showDeploymentLog( final DeploymentLog deploymentLog ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    //if the selected deployment log is already shown don't reload it
                    if ( currentController != null ) {
                        if ( currentController instanceof DeploymentLogsController ) {
                            // Deployment logs are matched by their log id.
                            if ( ( ( DeploymentLogsController ) currentController ).getCurrentDeploymentLog().getDeploymentLogID() == deploymentLog.getDeploymentLogID() ) {
                                return;
                            }
                        }
                    }
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/deployment-logs.fxml" ) );
                    Parent deploymentLogPane = ( Parent ) loader.load();
                    DeploymentLogsController deploymentLogsController = ( DeploymentLogsController ) loader.getController();
                    currentController = deploymentLogsController;
										deploymentLogsController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    deploymentLogsController.setCurrentDeploymentLog( deploymentLog );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( deploymentLogPane, 0, 0 );

                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * Always reloads, without checking whether a dashboard is already shown.
     */
    public void showDashboard( final Project project, final ToolBox toolBox ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/dashboard.fxml" ) );
                    Parent dashboardPane = ( Parent ) loader.load();
                    DashboardController dashboardController = ( DashboardController ) loader.getController();
                    currentController = dashboardController;
										dashboardController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    dashboardController.setToolBox( toolBox );
                    dashboardController.setProject( project );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( dashboardPane, 0, 0 );
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }

        } );
    }

    /**
     * Forwards a deployment log only when the dashboard is the current view; otherwise the log is
     * ignored. Unlike the show methods it is not queued with runLater, so it runs on the caller's
     * thread.
     */
    public void updateDashboard( DeploymentLog deploymentLog ) {
        if ( currentController != null ) {
            if ( currentController instanceof DashboardController ) {
                //get the dashboard controller and refresh it
                ( ( DashboardController ) currentController ).updateDashboard( deploymentLog );
            }
        }
    }

    /**
     * Loads the account view for the user, and no main window listener is attached to this
     * controller.
     */
    public void showUserDetails( final User user ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/user-acccount-and-privilleges.fxml" ) );
                    Parent userDetailsPane = ( Parent ) loader.load();
                    UserAccountController userAccountController = ( UserAccountController ) loader.getController();
                    currentController = userAccountController;
                    userAccountController.setUser( user );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( userDetailsPane, 0, 0 );
                }
                catch ( IOException ex ) {
                    ex.printStackTrace();
                }
            }

        } );
    }

    /**
     * Runs synchronously on the caller's thread, unlike most show methods, so with a live scene it
     * must be called on the JavaFX application thread.
     */
    public void showCascadedWorkFlow( CascadedWorkFlow cascadedWorkFlow, ToolBox toolBox ) {
        try {
            //if the selected cascaded workflow is already shown don't reload it
            if ( currentController != null ) {
                if ( currentController instanceof CascadedWorkFlowController ) {
                    // The open cascaded designer is kept when its cascaded workflow id equals the
                    // requested one.
                    if ( ( ( CascadedWorkFlowController ) currentController ).getCascadedWorkFlow().getCascadedWorkFlowId()
                            == ( cascadedWorkFlow ).getCascadedWorkFlowId() ) {
                        return;

                    }

                }
            }

            clear();
            FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/cascadedWorkflow-designer.fxml" ) );
            Parent deploymentLogPane = ( Parent ) loader.load();
            CascadedWorkFlowController cascadedWorkFlowController = ( CascadedWorkFlowController ) loader.getController();
            currentController = cascadedWorkFlowController;
						cascadedWorkFlowController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
						cascadedWorkFlowController.setToolBox( toolBox );
            cascadedWorkFlowController.setCascadedWorkFlow( cascadedWorkFlow );
            container.getChildren().get( 0 ).setVisible( false );
            container.add( deploymentLogPane, 0, 0 );
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a new cascaded monitor on each call, with no duplicate check.
     */
    public void showCascadedWorkflowExecutionMonitor( final CascadedWorkFlow cascadedWorkFlow, final ToolBox toolbox ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                try {
                    clear();
                    FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/cascadedWorkflow-execution-monitor.fxml" ) );
                    Parent cascadedWorkFlowPane = ( Parent ) loader.load();
                    CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController = ( CascadedWorkflowExecutionMonitorController ) loader.getController();
                    currentController = cascadedWorkflowExecutionMonitorController;
										cascadedWorkflowExecutionMonitorController.addPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    cascadedWorkflowExecutionMonitorController.setToolbox( toolbox );
                    cascadedWorkflowExecutionMonitorController.setCascadedWorkFlow( cascadedWorkFlow );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( cascadedWorkFlowPane, 0, 0 );

                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * The loaded controller is never stored in currentController, which clear() has just set to
     * null. A later clear() therefore calls no closing() on it, and every call reloads the view.
     */
    public void showCascadedDeploymentLog( final CascadedDeploymentLog cascadedDeploymentLog, final ToolBox toolBox ) {
        Platform.runLater( new Runnable() {

            @Override
            public void run() {
                clear();
                // The loader is built outside the try block, and only load() inside it can throw
                // IOException.
                FXMLLoader loader = new FXMLLoader( getClass().getResource( "views/cascaded-deployment-logs.fxml" ) );
                try {
                    Parent cascadedDeploymentLogPane = ( Parent ) loader.load();
                    CascadedDeploymentLogsController cascadedDeploymentLogsController
                            = ( CascadedDeploymentLogsController ) loader.getController();
                    cascadedDeploymentLogsController.setToolBox( toolBox );
                    cascadedDeploymentLogsController.setCurrentCascadedDeploymentLog( cascadedDeploymentLog );
										// The listener goes through a setter on this controller
										// rather than addPropertyChangeListener, and it is passed
										// after the log has been set.
										cascadedDeploymentLogsController.setMainWindowPropertyChangeListener( getMainWindowPropertyChangeListner() );
                    container.getChildren().get( 0 ).setVisible( false );
                    container.add( cascadedDeploymentLogPane, 0, 0 );
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        } );
    }
}
