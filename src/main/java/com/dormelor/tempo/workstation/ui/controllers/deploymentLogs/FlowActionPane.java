/*
 * Draws one flow action of a deployment log as a 150 by 48 node on the controller's workflow
 * canvas. The node shows the action's name, its tool, an icon for its execution status, and a gear
 * that opens a list of the action's properties. The constructor finds the action's execute log in
 * the controller's current deployment log, builds the child nodes in initComponents, wires the
 * mouse handlers, sets the status icon and adds the pane to the canvas. The log status and two
 * flags, isSelected and propertyViewVisibility, decide the background image, and each change to
 * either flag repaints through setBackgroudImage. Selection is shared with
 * DeploymentLogsController, which keeps the selected pane.
 */
package com.dormelor.tempo.workstation.ui.controllers.deploymentLogs;

import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.ExecuteResult;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;

public class FlowActionPane extends AnchorPane{

    /**
     * The action being drawn. Its location, name, skip flag, tool and properties feed
     * initComponents, and its name also gates the status backgrounds.
     */
    private FlowAction flowAction;
    /**
     * This action's entry in the current deployment log. It stays null when no entry carries the
     * action's id; the icon then shows the plain flow image and no status background can match.
     */
    private FlowActionExecuteLog flowActionExecuteLog;
    private DeploymentLogsController deploymentLogsController;
    private ImageView background;
    private ImageView icon;
    private Label lblActionName;
    private Label lblToolName;
    /**
     * Gear button that toggles the properties list; its opacity is driven by the two fade
     * transitions below.
     */
    private ImageView btnProperties;
    private FadeTransition btnSettingsFadeIn;
    private FadeTransition btnSettingsFadeOut;
    /**
     * Hidden with zero size while collapsed; placed below the header at 129 by 101 while expanded.
     */
    private ListView<FlowActionPropertyWrapper> propertiesListView;
    private ObservableList<FlowActionPropertyWrapper> propertiesList;
    /**
     * True while this pane is the controller's selected pane; it changes only through setSelected.
     */
    private boolean isSelected;
    /**
     * True while the properties list is open and the pane is 150 high instead of 48; only the
     * gear's click handler flips it.
     */
    private boolean propertyViewVisibility = false;
    private Tooltip tooltip; 
    
    
    /**
     * Collapsed size of the pane and of its background image; the expanded state adds 102 to the
     * height.
     */
    public static final double DEFAULT_WIDTH = 150.0;
    public static final double DEFAULT_HEIGHT = 48.0;

    /**
     * Start at the pane's centre, 75 by 24; nothing in this class changes them.
     */
    public double mouseClickX = DEFAULT_WIDTH/2;
    public double mouseClickY = DEFAULT_HEIGHT/2;

    /**
     * Link polygons attached to this pane, split by direction; this class only creates the lists.
     */
    public List<FlowActionLinkPolygon> inLinks = new ArrayList<FlowActionLinkPolygon>();
    public List<FlowActionLinkPolygon> outLinks = new ArrayList<FlowActionLinkPolygon>();
    
    
    /**
     * Order matters here: the log lookup reads flowAction and the controller, and the handlers
     * need the child nodes that initComponents creates.
     */
    public FlowActionPane(FlowAction flowAction, DeploymentLogsController deploymentLogsController) {
    	
    	// Set first, because the log lookup, setSelected and the final canvas insertion all go
    	// through the controller.
    	this.deploymentLogsController = deploymentLogsController;
        
        tooltip = new Tooltip("Double-click to view more info.");
        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/info-white.png"));
        tooltip.setStyle("-fx-font-weight: bold");
        // Installed on the whole pane, so hovering any child node shows the double-click hint.
        Tooltip.install(this, tooltip);
    	
        setFlowAction(flowAction);
        // Runs before initComponents, so the first background painted there already sees the log
        // status.
        setFlowActionExecuteLog();
       
        // Must precede the gear handler below, which dereferences btnProperties immediately and
        // would fail on null.
        initComponents();        
        
        this.setOnMouseClicked(event -> {
                // Every click selects, including the first click of a double click. Clicking the
                // selected pane again deselects it and then reselects it in the same call.
                setSelected(true);
            if(event.getClickCount() == 2) {
                // The log passed here is null when the deployment log holds no entry for this
                // action.
                MessageBox.showActionExecutionDetails(flowAction.getName(),flowActionExecuteLog);
            }
        });
        
        this.setOnMouseEntered(event -> {
            // playFromStart restarts from the transition's from-value, so the gear jumps to 0
            // opacity and fades in over 1.5 seconds. Until the pointer first leaves the pane, the
            // gear keeps its default full opacity.
            btnSettingsFadeIn.playFromStart();
        });
        
        this.setOnMouseExited(event -> {
            btnSettingsFadeOut.playFromStart();
        });
        
        btnProperties.setOnMouseClicked(event -> {
            // Collapses: the pane and background return to 48 high, and the list shrinks to zero
            // size and is hidden, so it takes no room and gets no clicks.
            if(propertyViewVisibility) {
                propertyViewVisibility = false;
                background.setFitHeight(DEFAULT_HEIGHT);
                this.setMaxHeight(DEFAULT_HEIGHT);
                this.setHeight(DEFAULT_HEIGHT);
                
                propertiesListView.setLayoutX(0.0);
                propertiesListView.setLayoutY(0.0);
                propertiesListView.setPrefHeight(0.0);
                propertiesListView.setPrefWidth(0.0);
                propertiesListView.setVisible(false);
            } else {
                propertyViewVisibility = true;
                // Expands to 48 + 102 = 150 high. The list then sits at x 11, y 48, so it ends at
                // 11 + 129 = 140 across and 48 + 101 = 149 down, inside the 150 by 150 pane.
                this.setMaxHeight(DEFAULT_HEIGHT+102);
                this.setHeight(DEFAULT_HEIGHT+102);
                background.setFitHeight(DEFAULT_HEIGHT+102);
                
                propertiesListView.setLayoutX(11.0);
                propertiesListView.setLayoutY(DEFAULT_HEIGHT);
                propertiesListView.setPrefHeight(101.0);
                propertiesListView.setPrefWidth(129.0);
                propertiesListView.setVisible(true);
            }
            
            // Repaints after the flag flips, so the large or the normal variant of the current
            // image is chosen.
            setBackgroudImage();
        });
        
        // Replaces the skip or cascade icon set in initComponents. That icon is kept only when a
        // log exists whose status matches no branch of updateIcon.
        updateIcon();
        
        // Added last, so the canvas receives a fully built node.
        deploymentLogsController.workflowCanvas.getChildren().add(this);
    }
    
    /**
     * Scans the current deployment log's entries for one whose flow action id equals this action's
     * id. The break keeps the first match when several share an id. With no match the field keeps
     * its value, which is null at construction; only the constructor calls this.
     */
    private void setFlowActionExecuteLog() {
        
        for(FlowActionExecuteLog flowActionExecuteLog: deploymentLogsController.getCurrentDeploymentLog().getFlowActionExecuteLogs()) {
            if(flowActionExecuteLog.getFlowActionId() == flowAction.getFlowActionId().getId()) {
                this.flowActionExecuteLog = flowActionExecuteLog;
                break;
            }
        }
    }
    
    

	public FlowAction getFlowAction() {
		return flowAction;
	}

	/**
	 * Only swaps the reference. The labels and icon refresh only when initComponents runs again,
	 * and the execute log found in the constructor is not looked up again.
	 */
	public void setFlowAction(FlowAction flowAction) {
		this.flowAction = flowAction;
	}

    
    /**
     * Returns the list backing the properties ListView, so changes to it show in the view.
     */
    public ObservableList<FlowActionPropertyWrapper> getPropertiesList() {
        return propertiesList;
    }
    
    /**
     * Picks the background from the log status, the action name and the two flags, building a new
     * Image from a classpath path on each call. A missing log is treated as the empty status,
     * which matches none of the status branches.
     */
    public void setBackgroudImage() {
        
        // An action the run has not reached yet has no log, and so no status here.
        String status = flowActionExecuteLog == null ? "" : flowActionExecuteLog.getStatus();
        // Status backgrounds need the name to be exactly "Fail", "Success" or "Warning"
        // (case-sensitive) and the status to be that kind's plain, force-skip, force-stop or skip
        // workflow status (case-insensitive). Each pairing picks the normal or the large image by
        // propertyViewVisibility and ignores isSelected, so these nodes never show the selection
        // background.
        if(flowAction.getName().equals("Fail") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
            
        } else if(flowAction.getName().equals("Fail") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
        } else if(flowAction.getName().equals("Success") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
        } else if(flowAction.getName().equals("Success") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
        }  else if(flowAction.getName().equals("Warning") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())){
                
                background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
        }else if(flowAction.getName().equals("Warning") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
        } else if(flowAction.getName().equals("Fail") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
        } else if(flowAction.getName().equals("Fail") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
        } else if(flowAction.getName().equals("Success") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
        } else if(flowAction.getName().equals("Success") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
        } else if(flowAction.getName().equals("Warning") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())){
                
                background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
        }else if(flowAction.getName().equals("Warning") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
        } else if(flowAction.getName().equals("Fail") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
        } else if(flowAction.getName().equals("Fail") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
        } else if(flowAction.getName().equals("Success") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
        } else if(flowAction.getName().equals("Success") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
        } else if(flowAction.getName().equals("Warning") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())){
                
                background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
        }else if(flowAction.getName().equals("Warning") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
        } else if(flowAction.getName().equals("Fail") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
        } else if(flowAction.getName().equals("Fail") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
        } else if(flowAction.getName().equals("Success") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
        } else if(flowAction.getName().equals("Success") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
        } else if(flowAction.getName().equals("Warning") && !propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())){
                
                background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
        }else if(flowAction.getName().equals("Warning") && propertyViewVisibility
                && status.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
        } else if(!isSelected && !propertyViewVisibility){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png"));
        } else if(isSelected && !propertyViewVisibility){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-select.png"));
        } else if(!isSelected && propertyViewVisibility){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large.png"));
        } else if(isSelected && propertyViewVisibility){
            
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-select.png"));
        }
    }
    
    /**
     * Maps the log status to the 16 pixel icon, falling back to the plain flow icon when there is
     * no log. A status matching no branch leaves the current icon in place.
     */
    public void updateIcon() {
        if(flowActionExecuteLog == null) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
        } else if(flowActionExecuteLog.getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
        } else if(flowActionExecuteLog.getStatus().equals(ExecuteResult.STATUS.FAIL.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
        } else if(flowActionExecuteLog.getStatus().equals(ExecuteResult.STATUS.SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
        } else if(flowActionExecuteLog.getStatus().equals(ExecuteResult.STATUS.EXECUTING.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/waiting.png"));
        } else if(flowActionExecuteLog.getStatus().equals(ExecuteResult.STATUS.FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
        } else if(flowActionExecuteLog.getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
        } else if(flowActionExecuteLog.getStatus().equals(ExecuteResult.STATUS.PAUSE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-pause.png"));
        } else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
        } else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/fail-node.png"));
        } else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/warning-node.png"));
        } else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
        } else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
        }else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
        }else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
        }else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
        }else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
        }else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
        } else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
        }else if(flowActionExecuteLog.getStatus().equalsIgnoreCase(FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
        } 
    }

    public boolean isSelected() {
        return isSelected;
    }
    
    /**
     * Keeps at most one pane selected by routing selection through the controller, then repaints
     * the background.
     */
    public void setSelected(boolean isSelected) {
        if(isSelected) {
            // Deselects the previous pane first; that call clears the controller's reference,
            // which the next line then sets to this pane. When the previous pane is this one, it
            // is briefly deselected and then reselected.
            if(deploymentLogsController.getSelectedFlowActionPane() != null) deploymentLogsController.getSelectedFlowActionPane().setSelected(false);
            deploymentLogsController.setSelectedFlowActionPane(this);

            // Moves the pane to the end of its parent's children, so it draws above panes it
            // overlaps.
            this.toFront();
            this.isSelected = true;
        } else {
            // Clears the controller's selection whichever pane it held, so calling this on an
            // unselected pane also drops the reference to the selected one.
            deploymentLogsController.setSelectedFlowActionPane(null);
            this.isSelected = false;
        }
        
        setBackgroudImage();
    }
    
    /**
     * Builds the child nodes on the first call and refreshes them on later calls. Background,
     * gear, tool label and properties list are created only while null. The icon is always
     * replaced, and the name label is only retitled. The pane is placed at the action's stored
     * canvas location.
     */
    public void initComponents() {
        this.setLayoutX(flowAction.getLocationX());
        this.setLayoutY(flowAction.getLocationY());

        if(background == null) {
            //Construct default node
            background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png");
            background.setLayoutX(0);
            background.setLayoutY(0);
            background.setFitHeight(DEFAULT_HEIGHT);
            background.setFitWidth(DEFAULT_WIDTH);

            this.getChildren().addAll(background);
        }
        
        // The skip flag is the string "false"; any other value, including "FALSE", selects the
        // skip-flow icon. The previous icon is removed so a repeat call does not stack them.
        this.getChildren().remove(icon);
        if(flowAction.getSkipped().equals("false")){
            icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/cascaded-workflow.png");
        }else{
            icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-flow.png");
        }
        icon.setLayoutX(15);
        icon.setLayoutY(9);
        // On a repeat call, the new icon is appended after all other children and so draws above
        // them.
        this.getChildren().addAll(icon);
        
        if(lblActionName == null) {
            //Construct default node
            lblActionName = new Label(flowAction.getName());
            lblActionName.setLayoutX(35.0);
            lblActionName.setLayoutY(9.0);
            lblActionName.setPrefWidth(100.0);
            // Near-black action name at 10 points, 100 wide, beside the icon.
            lblActionName.setTextFill(Color.color(0.01, 0.01, 0.01));
            lblActionName.setFont(Font.font(10));

            this.getChildren().addAll(lblActionName);
        } else {
            lblActionName.setText(flowAction.getName());
        }
        
        if(btnProperties == null) {
            //Construct default node
            btnProperties = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png");
            btnProperties.setLayoutX(123.0);
            btnProperties.setLayoutY(12.0);
            btnProperties.setFitHeight(10.0);
            btnProperties.setFitWidth(10.0);

            this.getChildren().addAll(btnProperties);
            
            // Two one-shot fades on the gear, 1.5 seconds each: one from opacity 0 to 1, the other
            // from 1 to 0. They are played by the mouse-enter and mouse-exit handlers.
            btnSettingsFadeIn = new FadeTransition(Duration.millis(1500));
            btnSettingsFadeIn.setNode(btnProperties);
            btnSettingsFadeIn.setFromValue(0.0);
            btnSettingsFadeIn.setToValue(1.0);
            btnSettingsFadeIn.setCycleCount(1);
            btnSettingsFadeIn.setAutoReverse(false);
            
            btnSettingsFadeOut = new FadeTransition(Duration.millis(1500));
            btnSettingsFadeOut.setNode(btnProperties);
            btnSettingsFadeOut.setFromValue(1.0);
            btnSettingsFadeOut.setToValue(0.0);
            btnSettingsFadeOut.setCycleCount(1);
            btnSettingsFadeOut.setAutoReverse(false);
        }
        
        if(lblToolName == null) {
            //Construct default node
            lblToolName = new Label();
            // Without a tool, the label shows only the action name. Otherwise it shows tool and
            // action joined by a dot; for example, tool "git" and action "clone" give "git.clone".
            // The label is right-aligned and grey.
            if(flowAction.getAction().getTool() == null && flowAction.getAction() != null) {
                lblToolName.setText(flowAction.getAction().getName());
            } else if(flowAction.getAction() != null) {
                lblToolName.setText(flowAction.getAction().getTool().getName()+"."+flowAction.getAction().getName());
            }
            lblToolName.setLayoutX(27.0);
            lblToolName.setLayoutY(32.0);
            lblToolName.setPrefHeight(15.0);
            lblToolName.setPrefWidth(110.0);
            lblToolName.setAlignment(Pos.CENTER_RIGHT);
            lblToolName.setTextFill(Color.color(0.5, 0.5, 0.5));
            lblToolName.setFont(Font.font(10));
            
            this.getChildren().addAll(lblToolName);
        } else if(flowAction.getAction() != null) {
            lblToolName.setText(flowAction.getAction().getTool().getName()+"."+flowAction.getAction().getName());
        }
        
        // Built only once, so later calls to initComponents do not rebuild the property rows.
        if(propertiesListView == null) {
            propertiesListView = new ListView<FlowActionPane.FlowActionPropertyWrapper>();
            
            if(propertiesList == null) {
                propertiesList = FXCollections.observableArrayList(new ArrayList<FlowActionPane.FlowActionPropertyWrapper>());
            }
            
            propertiesList.clear();
            Set<ActionProperty> actionProperties = flowAction.getAction().getActionProperties();
            Set<FlowActionProperty> flowActionProperties = flowAction.getFlowActionProperties();
            
            
            // One row per property defined on the action, in the set's iteration order. Each row
            // is paired with the flow action's matching value, which is null when the flow action
            // has no entry for that property.
            actionProperties.stream().forEach(actionProperty -> {
                FlowActionProperty flowActionProperty = getFlowActionPropertyByActionProperty(flowActionProperties,actionProperty);
                propertiesList.add(new FlowActionPropertyWrapper(flowAction, flowActionProperty, actionProperty));
            });
            
            propertiesListView.setItems(propertiesList);
            
            // Every cell gets its own FlowActionPropertyImageListCell, built with an empty
            // wrapper.
            propertiesListView.setCellFactory(listView -> new FlowActionPropertyImageListCell(new FlowActionPropertyWrapper(null, null, null)));
            
            //Construct default node
            propertiesListView.setLayoutX(0.0);
            propertiesListView.setLayoutY(0.0);
            propertiesListView.setPrefHeight(0.0);
            propertiesListView.setPrefWidth(0.0);
            // Starts hidden with zero size, the same state the gear's collapse branch restores, so
            // the initial false flag matches what is drawn.
            propertiesListView.setVisible(false);
            
            this.getChildren().addAll(propertiesListView);
        }
        
        // Resets the pane to the collapsed 150 by 48 size.
        this.setHeight(DEFAULT_HEIGHT); 
        this.setWidth(DEFAULT_WIDTH);
        
        // First paint, done after the log lookup and with both flags still false at construction.
        setBackgroudImage();
    }
    
    /**
     * Linear scan returning the first flow action property whose action property id equals the
     * given one's, or null when none does.
     */
    private FlowActionProperty getFlowActionPropertyByActionProperty(Set<FlowActionProperty> flowActionProperties, 
            ActionProperty actionProperty) {
        
        for(Iterator<FlowActionProperty> it = flowActionProperties.iterator(); it.hasNext(); ) {
            FlowActionProperty current = it.next();
            if(actionProperty.getActionPropertyId() == current.getActionProperty().getActionPropertyId()) return current;
        }

        return null;
    }
    
    /**
     * Row item for the properties list, holding the flow action, the action property, and the flow
     * action's value for it. flowActionProperty is null for properties the flow action has not
     * set.
     */
    public class FlowActionPropertyWrapper {
        public FlowActionProperty flowActionProperty;
        public ActionProperty actionProperty;
        public FlowAction flowAction;
        
        public FlowActionPropertyWrapper(FlowAction flowAction, FlowActionProperty flowActionProperty, ActionProperty actionProperty) {
            this.flowAction = flowAction;
            this.flowActionProperty = flowActionProperty;
            this.actionProperty = actionProperty;
        }
    }
}
