/*
 * JavaFX entry point that loads the main window from FXML, keeps its controller in a static field,
 * then configures and shows the stage. After that it runs the login flow. If login leaves no user,
 * it fires a close request on the stage, so the same close handler runs as when the user closes
 * the window.
 */
package com.dormelor.tempo.workstation.ui;

import com.dormelor.tempo.communication.workstationAgent.Configuration;
import com.dormelor.tempo.workstation.ui.controllers.MainWindowController;
import com.dormelor.tempo.workstation.ui.controllers.loginAuthentication.LoginController;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class MainApplication extends Application {
	
	public static  MainWindowController mainWindowController;

    @Override
    public void start(Stage primaryStage) throws Exception{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("views/main-window.fxml"));
        Parent root = loader.load();
        // The stage is handed to the controller right away, before anything below can use it.
        mainWindowController = loader.getController();
        mainWindowController.primaryStage=primaryStage;
        primaryStage.getIcons().add(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/48/WorkStation.png"));
        primaryStage.setTitle(new com.dormelor.tempo.communication.workstationAgent.Configuration("config.properties", null).getTitle());
        // Sets the initial size to 1300 by 660; only a minimum height of 560 is enforced, below.
        primaryStage.setScene(new Scene(root, 1300, 660));
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
    		@Override
    		public void handle(WindowEvent event) {
    			// Runs both when the user closes the window and for the close request fired after
    			// a failed login.
    			mainWindowController.mainRightPanelController.clear();
    		}
    	});
        primaryStage.setMinHeight(560);
        primaryStage.show();
        
        // login popup from here
        LoginController loginController = LoginController.getInstance();
        // Registered before loginNow so that the window controller receives the property changes
        // raised during login.
        loginController.addPropertyChangeListener(mainWindowController);
        loginController.loginNow();
        
        // Unless a handler consumes it, the fired WINDOW_CLOSE_REQUEST runs the handler above and
        // then closes the stage.
        if(loginController.getLoggedInUser() == null){
        	// LOGIN FAILED - close application
        	primaryStage.fireEvent(
    			    new WindowEvent(
    			    		primaryStage,
    			        WindowEvent.WINDOW_CLOSE_REQUEST
    			    )
    		);
        }
        
    }

    public static void main(String[] args) {
        launch(args);
    }
}
