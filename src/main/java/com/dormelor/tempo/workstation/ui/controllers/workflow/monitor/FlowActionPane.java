/*
 * Draws one flow action as a box on the execution monitor's workflow canvas. The box holds a
 * background image, a status icon, the action and tool names, a settings button that fades in on
 * hover and opens a properties list, and a thin strip of coloured cells, one per project
 * environment. The constructor builds the children through initComponents, wires the mouse
 * handlers and adds the pane to the controller's workflowCanvas. Selection is shared with the
 * controller, which holds the single selected pane. The monitor's status is shown through
 * updateIcon or pauseUpdateIcon, and the inLinks and outLinks lists drive moving, deleting and
 * reachability checks.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.monitor;

import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.ExecuteResult;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.WorkFlowParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;

/**
 * Extends AnchorPane and places every child at fixed layout coordinates inside a 150 by 48 header,
 * which grows to 150 high when the properties list is open.
 */
public class FlowActionPane extends AnchorPane {

	// attributes
	/** the default width of the flow */
	public final static double DEFAULT_WIDTH = 150d;

	/** the default height of the flow */
	public final static double DEFAULT_HEIGHT = 48d;

	/** the execution monitor controller. */
	private WorkflowExecutionMonitorController workflowExecutionMonitorController;

	/** the flow action contained in this pane. */
	private FlowAction flowAction;

	/** the background image to display the flow action. */
	private ImageView background;

	/** the icon image to display the action status. */
	private ImageView icon;

	/** the label to display the name of the flow action. */
	private Label lblActionName;

	/** the label to display the name of the action tool. */
	private Label lblToolName;

	/** the button to display the properties of the flow action. */
	private ImageView btnProperties;

	/** the animation for showing the properties button. */
	private FadeTransition btnSettingsFadeIn;

	/** the animation for hiding the properties buttons. */
	private FadeTransition btnSettingsFadeOut;

	/** the list view to display the properties of the flow action. */
	private ListView<FlowActionPropertyWrapper> propertiesListView;

	/** the list for the properties of the flow action. */
	private ObservableList<FlowActionPropertyWrapper> propertiesList;

	/** stores the x location for the click on the flow. */
	public double mouseClickX = 75;

	/** stores the y location for the click on the flow. */
	public double mouseClickY = 24;

	/** stores the ingoing links of this flow action. */
	public List<FlowActionLinkPolygon> inLinks = new ArrayList<FlowActionLinkPolygon>();

	/** stores the outgoing links of this flow action. */
	public List<FlowActionLinkPolygon> outLinks = new ArrayList<FlowActionLinkPolygon>();

	/** stores if this flow action is selected. */
	private boolean isSelected;

	/** stores if the properties of the flow is visible. */
	private boolean propertyViewVisibility = false;

	/** the grid pane to display the environments */
	private GridPane envSkipGridPane;

	/**
	 * Gets the flow action of the flow action pane.
	 * 
	 * @return the flow action of the pane
	 */
	public FlowAction getFlowAction() {
		return flowAction;
	}

	/**
	 * Sets the flow action of the flow action pane.
	 * 
	 * @param flowAction
	 *            the flow action to set
	 */
	public void setFlowAction(FlowAction flowAction) {
		this.flowAction = flowAction;
	}

	/**
	 * Gets the list of flow action properties.
	 * 
	 * @return the properties list
	 */
	public ObservableList<FlowActionPropertyWrapper> getPropertiesList() {
		// Returns the same observable list that backs the properties ListView, so changes to it
		// show in the view. It is filled once, when initComponents first creates the list view.
		return propertiesList;
	}

	// initialization
	/**
	 * Instantiates a new flow action pane.
	 * 
	 * @param flowAction
	 *            the flow action to initialize the pane
	 * @param workflowExecutionMonitorController
	 *            the monitor controller
	 */
	public FlowActionPane(FlowAction flowAction, WorkflowExecutionMonitorController workflowExecutionMonitorController) {

		// initializing references
		this.workflowExecutionMonitorController = workflowExecutionMonitorController;
		// Must run before initComponents, which reads the action's location, name, skipped flag,
		// action, tool and environments from this field.
		setFlowAction(flowAction);

		// rendering components
		initComponents();

		// mouse event actions
		setOnMouseClicked(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent arg0) {
				// Clicking anywhere on the box selects it. setSelected(true) also deselects
				// whichever pane the controller held before.
				setSelected(true);
			}
		});
		setOnMouseEntered(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// playFromStart restarts from opacity 0 even if the fade-out is only half done, so
				// quickly moving in and out makes the button jump rather than reverse smoothly.
				btnSettingsFadeIn.playFromStart();
			}
		});
		setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				btnSettingsFadeOut.playFromStart();
			}
		});

		// action state property visible action
		btnProperties.setOnMouseClicked(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// The settings button toggles between two layouts: collapsed at DEFAULT_HEIGHT
				// (48) with the list hidden, and expanded to 150 with the list shown below the
				// header.
				if (propertyViewVisibility) {
					// hide action properties
					propertyViewVisibility = false;
					// Collapsing also sets the list's position and preferred size back to zero,
					// the same state initComponents gives it, so it takes no room while hidden.
					background.setFitHeight(DEFAULT_HEIGHT);
					setMaxHeight(DEFAULT_HEIGHT);
					setHeight(DEFAULT_HEIGHT);
					propertiesListView.setLayoutX(0);
					propertiesListView.setLayoutY(0);
					propertiesListView.setPrefHeight(0);
					propertiesListView.setPrefWidth(0);
					propertiesListView.setVisible(false);
				} else {
					// show action properties
					propertyViewVisibility = true;
					// The expanded sizes fit the 150 by 150 box: the list starts at y 48, just
					// under the header, and is 101 high, so it ends at 149; x 11 plus width 129
					// ends at 140.
					setMaxHeight(150);
					setHeight(150);
					background.setFitHeight(150);
					propertiesListView.setLayoutX(11);
					propertiesListView.setLayoutY(48);
					propertiesListView.setPrefHeight(101);
					propertiesListView.setPrefWidth(129);
					propertiesListView.setVisible(true);
				}
				// The background image depends on propertyViewVisibility, so it has to be chosen
				// again after every toggle.
				setBackgroudImage();
			}
		});

		// add flow action pane to the workflow canvas.
		workflowExecutionMonitorController.workflowCanvas.getChildren().add(this);
		// set background image
		setBackgroudImage();
	}

	// UI interactions and controls

	/**
	 * Sets the action pane as selected.
	 * 
	 * @param isSelected
	 *            the selection state
	 */
	public void setSelected(boolean isSelected) {
		if (isSelected) {
			// Calling setSelected(false) on the old pane clears the controller's selection before
			// this pane is stored. If this pane was already selected it is deselected and then
			// selected again, ending in the same state.
			if (workflowExecutionMonitorController.getSelectedFlowActionPane() != null) {
				// de-select previous selected flow action pane.
				workflowExecutionMonitorController.getSelectedFlowActionPane().setSelected(false);
			}
			workflowExecutionMonitorController.setSelectedFlowActionPane(this);
			// toFront raises the pane above its siblings on the canvas, so a selected box is drawn
			// over overlapping boxes.
			this.toFront();
			this.isSelected = true;
		} else {
			// Clears the controller's selection whether or not this pane was the one it held.
			workflowExecutionMonitorController.setSelectedFlowActionPane(null);
			this.isSelected = false;
		}
		// The background shows the selection, so it is redrawn after either change.
		setBackgroudImage();
	}

	/**
	 * Sets the action background image.
	 */
	public void setBackgroudImage() {
		// Status nodes are actions named Fail, Success or Warning whose tool mapping id is
		// TempoGeneral.WorkFlowStatus. Each has its own image, small or large depending only on
		// propertyViewVisibility, so selection never changes their look. Because the name is
		// tested first, the action and tool are only read for those three names.
		if (flowAction.getName().equals("Fail") && propertyViewVisibility == false
				&& flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
		} else if (flowAction.getName().equals("Fail") && propertyViewVisibility == true
				&& flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
		} else if (flowAction.getName().equals("Success")
				&& propertyViewVisibility == false
				&& flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
		} else if (flowAction.getName().equals("Success")
				&& propertyViewVisibility == true
				&& flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
		} else if (flowAction.getName().equals("Warning")
				&& propertyViewVisibility == false
				&& flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
		} else if (flowAction.getName().equals("Warning")
				&& propertyViewVisibility == true
				&& flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
		} else if (isSelected == false && propertyViewVisibility == false) {
			background.setImage(new Image(
					"com/dormelor/tempo/workstation/ui/views/images/action/48/full.png"));
		} else if (isSelected == true && propertyViewVisibility == false) {
			background.setImage(new Image(
					"com/dormelor/tempo/workstation/ui/views/images/action/48/full-select.png"));
		} else if (isSelected == false && propertyViewVisibility == true) {
			background.setImage(new Image(
					"com/dormelor/tempo/workstation/ui/views/images/action/48/full-large.png"));
		} else if (isSelected == true && propertyViewVisibility == true) {
			background.setImage(new Image(
					"com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-select.png"));
		}
	}

	/**
	 * Updates the action status icon.
	 */
	public void updateIcon() {
		// With no execution log the action has not run yet. The icon then depends only on the
		// skipped flag, which is a string: exactly "false" shows flow.png and any other value
		// shows skip-flow.png.
		if (flowAction.getFlowActionExecuteLog() == null) {
			if (flowAction.getSkipped().equals("false")) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
			} else {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-flow.png"));
			}
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FAIL.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.EXECUTING.toString())) {
			// EXECUTING uses an animated GIF. pauseUpdateIcon is the variant that can show a pause
			// image here instead.
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/inprogress.gif"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/fail-node.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/warning-node.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
		}
	}

	/**
	 * Updates the action status icon.
	 * 
	 * @param isPause
	 *            the pause state of the workflow
	 */
	public void pauseUpdateIcon(boolean isPause) {
		// Same mapping as updateIcon, with one difference: an EXECUTING action shows
		// status-pause.png when isPause is true and the animated in-progress GIF otherwise.
		if (flowAction.getFlowActionExecuteLog() == null) {
			if (flowAction.getSkipped().equals("false")) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png"));
			} else {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-flow.png"));
			}
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FAIL.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.EXECUTING.toString())) {
			if (isPause) {
				// Only EXECUTING looks at isPause; finished or skipped results ignore it.
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-pause.png"));
			} else {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/inprogress.gif"));
			}
		} else if (flowAction.getFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/fail-node.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/warning-node.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
		} else if (flowAction.getFlowActionExecuteLog().getStatus()
				.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
		}
	}

	// UI management
	/**
	 * Gets the selection state of the flow action pane.
	 * 
	 * @return is the flow action is selected
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Initialized graphical components of the action pane.
	 */
	public void initComponents() {
		// Positions the pane from the model coordinates. The method can run again to refresh: most
		// children are created only when still null, the labels only get new text, and the icon is
		// rebuilt on every call.
		setLayoutX(flowAction.getLocationX());
		setLayoutY(flowAction.getLocationY());

		if (background == null) {
			// background
			background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png");
			background.setLayoutX(0);
			background.setLayoutY(0);
			background.setFitHeight(DEFAULT_HEIGHT);
			background.setFitWidth(DEFAULT_WIDTH);
			this.getChildren().addAll(background);
		}

		// flow / skip-flow icon
		this.getChildren().remove(icon);
		// Shows the same pending icon that updateIcon uses when there is no execution log: exactly
		// "false" gives flow.png, anything else gives skip-flow.png.
		if (flowAction.getSkipped().equals("false")) {
			icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png");
		} else {
			icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-flow.png");
		}
		// Header layout: the 16 px icon at (15, 9), with the action name beside it from x 35.
		icon.setLayoutX(15);
		icon.setLayoutY(9);
		this.getChildren().add(icon);

		// label action name
		if (lblActionName == null) {
			lblActionName = new Label(flowAction.getName());
			lblActionName.setLayoutX(35);
			lblActionName.setLayoutY(9);
			lblActionName.setPrefWidth(100);
			// Near-black text for the action name; the tool line below uses mid-grey, which makes
			// it the secondary text.
			lblActionName.setTextFill(new Color(0.01D, 0.01D, 0.01D, 1D));
			lblActionName.setFont(Font.font(10));
			this.getChildren().addAll(lblActionName);
		} else {
			lblActionName.setText(flowAction.getName());
		}

		// properties button
		if (btnProperties == null) {
			// A 10 by 10 settings icon at (123, 12), near the right edge of the 150-wide header.
			btnProperties = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png");
			btnProperties.setLayoutX(123);
			btnProperties.setLayoutY(12);
			btnProperties.setFitHeight(10);
			btnProperties.setFitWidth(10);
			this.getChildren().addAll(btnProperties);

			// animations
			btnSettingsFadeIn = new FadeTransition(Duration.millis(1500));
			btnSettingsFadeIn.setNode(btnProperties);
			btnSettingsFadeIn.setFromValue(0);
			btnSettingsFadeIn.setToValue(1);
			btnSettingsFadeIn.setCycleCount(1);
			btnSettingsFadeIn.setAutoReverse(false);

			btnSettingsFadeOut = new FadeTransition(Duration.millis(1500));
			btnSettingsFadeOut.setNode(btnProperties);
			btnSettingsFadeOut.setFromValue(1);
			btnSettingsFadeOut.setToValue(0);
			btnSettingsFadeOut.setCycleCount(1);
			btnSettingsFadeOut.setAutoReverse(false);
		}

		// label tool name
		if (lblToolName == null) {
			// The tool line reads tool name, a dot, then action name, e.g. tool Shell and action
			// Run give "Shell.Run". With no action the label stays empty.
			lblToolName = new Label();
			if (flowAction.getAction() != null) {
				lblToolName.setText(flowAction.getAction().getTool().getName() + "." + flowAction.getAction().getName());
			}
			lblToolName.setLayoutX(27);
			lblToolName.setLayoutY(32);
			lblToolName.setPrefHeight(15);
			lblToolName.setPrefWidth(110);
			// Right-aligned in a 110-wide box starting at x 27, so the text ends at x 137.
			lblToolName.setAlignment(Pos.CENTER_RIGHT);
			lblToolName.setTextFill(new Color(0.5d, 0.5d, 0.5d, 1d));
			lblToolName.setFont(Font.font(10));
			this.getChildren().addAll(lblToolName);
		} else {
			if (flowAction.getAction() != null) {
				lblToolName.setText(flowAction.getAction().getTool().getName() + "." + flowAction.getAction().getName());
			}
		}

		// list view properties
		if (propertiesListView == null) {
			// The list view and its items are built only once. Later calls to initComponents do
			// not rebuild the properties.
			propertiesListView = new ListView<FlowActionPropertyWrapper>();
			if (propertiesList == null) {
				propertiesList = FXCollections.observableArrayList(new ArrayList<FlowActionPropertyWrapper>());
			}

			propertiesList.clear();

			Set<ActionProperty> actionProperties = flowAction.getAction().getActionProperties();
			Set<FlowActionProperty> flowActionProperties = flowAction.getFlowActionProperties();

			// Adds one wrapper per property the action defines. Each wrapper pairs that property
			// with the flow action's matching property, or with null when the flow has none, and
			// the rows follow the set's iteration order.
			actionProperties.stream().forEach(actionProperty -> {
				FlowActionProperty flowActionProperty = getFlowActionPropertyByActionProperty(flowActionProperties,
						actionProperty);
				propertiesList.add(
						new FlowActionPropertyWrapper(flowAction, flowActionProperty, actionProperty));
			});
			propertiesListView.setItems(propertiesList);

			// Every cell the list view asks for is a new FlowActionPropertyImageListCell, each
			// given its own wrapper whose three fields are null.
			propertiesListView.setCellFactory(p -> new FlowActionPropertyImageListCell(
					new FlowActionPropertyWrapper(null, null, null)));
			// Starts hidden at zero size, the same state as the collapsed branch of the settings
			// toggle.
			propertiesListView.setLayoutX(0);
			propertiesListView.setLayoutY(0);
			propertiesListView.setPrefHeight(0);
			propertiesListView.setPrefWidth(0);
			propertiesListView.setVisible(false);
			this.getChildren().addAll(propertiesListView);
		}

		// grid pane for environments
		if (envSkipGridPane == null) {
			// The environment strip is a 3 px high bar, 128.5 wide, at y 27, between the name row
			// and the tool row. Min, preferred and max sizes are equal, so it never resizes.
			envSkipGridPane = new GridPane();
			envSkipGridPane.setLayoutX(10.5);
			envSkipGridPane.setLayoutY(27);
			envSkipGridPane.setPrefHeight(3);
			envSkipGridPane.setPrefWidth(128.5);
			envSkipGridPane.setMinHeight(3);
			envSkipGridPane.setMinWidth(128.5);
			envSkipGridPane.setMaxHeight(3);
			envSkipGridPane.setMaxWidth(128.5);

			// Copies the project's environments into a new list so they can be sorted without
			// changing the project's collection.
			ArrayList<Environment> envLst = new ArrayList<Environment>(
					flowAction.getWorkFlow().getProject().getEnvironments());

			// Sorting by name, ignoring case, gives a fixed left-to-right column order, for
			// example Dev, prod, Test.
			Collections.sort(envLst, new Comparator<Environment>() {
				public int compare(Environment o1, Environment o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});

			envLst.forEach((environment) -> {
				Label label = new Label();
				// Each cell's minimum width is 129.5 divided by the number of environments; with 4
				// environments that is 32.375.
				label.setMinWidth(129.5 / envLst.size());
				label.setFont(new Font(3));
				Tooltip tooltip = new Tooltip("Environment : " + environment.getName());
				tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
				tooltip.setAutoHide(true);
				tooltip.setFont(new Font(14));
				label.setTooltip(tooltip);
				WorkFlowParam workFlowParamSkip;
				try {
					// The skip flag is a workflow parameter named from the environment id and the
					// flow action id, for example environment 3 and action 17 give
					// "{Tempo.ActionSkip.Env:3.FlowActionID:17}". When no parameter matches, get()
					// throws NoSuchElementException, which is caught and turned into null.
					workFlowParamSkip = flowAction.getWorkFlow().getWorkFlowParams().stream()
							.filter(p -> p.getName().equals("{Tempo.ActionSkip.Env:"
									+ environment.getEnvironmentId() + ".FlowActionID:"
									+ flowAction.getFlowActionId().getId() + "}"))
							.findFirst().get();
				} catch (Exception e) {
					workFlowParamSkip = null;
				}

				// Not skipped means there is no parameter or its value is "false" in any case.
				// Such a cell takes the environment colour, with "0x" replaced by "#" to make a
				// CSS colour. Any other value paints it fully transparent (alpha 00), which leaves
				// a gap in the strip.
				if (workFlowParamSkip == null || workFlowParamSkip.getValue().equalsIgnoreCase("false")) {
					label.setStyle("-fx-background-color: " + environment.getColorCode().replace("0x", "#") + ";");
				} else {
					label.setStyle("-fx-background-color: #ffffff00;");
				}

				ColumnConstraints columnConstraint = new ColumnConstraints();
				// Each column gets an equal percent share, 100 divided by the count: 4
				// environments give 25% each. One constraint is added per environment, in sorted
				// order.
				columnConstraint.setPercentWidth(100.0 / envLst.size());
				envSkipGridPane.getColumnConstraints().add(columnConstraint);
				// The column index is the environment's position in the sorted list, found with
				// indexOf.
				envSkipGridPane.add(label, envLst.indexOf(environment), 0);
			});

			this.getChildren().addAll(envSkipGridPane);
		}

		// Resets the pane to the default 150 by 48 size on every call.
		setHeight(DEFAULT_HEIGHT);
		setWidth(DEFAULT_WIDTH);
	}

	/**
	 * Gets the flow action property corresponding to the action property.
	 * 
	 * @param flowActionProperties
	 *            the list of flow action properties
	 * @param actionProperty
	 *            the action property
	 * @return the corresponding flow action property
	 */
	private FlowActionProperty getFlowActionPropertyByActionProperty(
			Set<FlowActionProperty> flowActionProperties, ActionProperty actionProperty) {
		// Linear search through the flow's properties for the first one whose action property id
		// matches. Returns null when the flow has none for this action property.
		Iterator<FlowActionProperty> it = flowActionProperties.iterator();
		while (it.hasNext()) {
			FlowActionProperty current = it.next();
			if (actionProperty.getActionPropertyId() == current.getActionProperty().getActionPropertyId()) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Sets the location of the flow action.
	 * 
	 * @param mouseX
	 *            the mouse click location X
	 * @param mouseY
	 *            the mouse click location Y
	 */
	public void setLocation(double mouseX, double mouseY) {
		// mouseClickX and mouseClickY hold the grab offset inside the box, 75 and 24 by default,
		// the centre of 150 by 48. A mouse at (300, 200) gives location (225, 176); a mouse at
		// (40, 10) gives (-35, -14), which is clamped to (0, 0).
		flowAction.setLocationX(mouseX - mouseClickX);
		flowAction.setLocationY(mouseY - mouseClickY);
		if (flowAction.getLocationX() < 0) {
			flowAction.setLocationX(0);
		}
		if (flowAction.getLocationY() < 0) {
			flowAction.setLocationY(0);
		}

		// relocate moves the pane so its top-left corner is at the stored location; layout and
		// model stay equal.
		relocate(flowAction.getLocationX(), flowAction.getLocationY());

		// refresh is called on every incoming and outgoing link only after the pane has moved.
		inLinks.stream().forEach(link -> {
			link.refresh();
		});

		outLinks.stream().forEach(link -> {
			link.refresh();
		});
	}

	/**
	 * Deletes the flow action and its links.
	 */
	public void delete() {
		// For each attached link that is still in the workflow's link collection, removes it from
		// the model and removes its line and arrow from the canvas. The contains check skips links
		// that are already gone.
		inLinks.stream().forEach(link -> {
			if (workflowExecutionMonitorController.getWorkflow().getLinkFlowActions()
					.contains(link.getLinkFlowAction())) {
				workflowExecutionMonitorController.getWorkflow().getLinkFlowActions().remove(link.getLinkFlowAction());
				workflowExecutionMonitorController.workflowCanvas.getChildren().remove(link.getLine());
				workflowExecutionMonitorController.workflowCanvas.getChildren().remove(link.getArrow());
			}
		});
		outLinks.stream().forEach(link -> {
			if (workflowExecutionMonitorController.getWorkflow().getLinkFlowActions()
					.contains(link.getLinkFlowAction())) {
				workflowExecutionMonitorController.getWorkflow().getLinkFlowActions().remove(link.getLinkFlowAction());
				workflowExecutionMonitorController.workflowCanvas.getChildren().remove(link.getLine());
				workflowExecutionMonitorController.workflowCanvas.getChildren().remove(link.getArrow());
			}
		});
		// Then removes the flow action from the workflow model, the pane from the canvas and the
		// pane from the controller's flowActionPanes list.
		workflowExecutionMonitorController.getWorkflow().getFlowActions().remove(this.getFlowAction());
		workflowExecutionMonitorController.workflowCanvas.getChildren().remove(this);
		workflowExecutionMonitorController.flowActionPanes.remove(this);
	}

	/**
	 * Checks if the given flow action pane can be reached through the
	 * outgoing links of this pane.
	 * 
	 * @param toFlowActionPane
	 *            the target flow action pane
	 * @return if a link path to the target exists
	 */
	public boolean checkLinkAvailabilityTo(FlowActionPane toFlowActionPane) {
		// Depth-first search along outLinks. The visited list is shared with isReachable, so each
		// pane is expanded at most once, even when the graph has cycles. For example, with A→B→C,
		// checking A against C finds no direct link, then isReachable(B, C) sees B→C and returns
		// true.
		List<FlowActionPane> allFlowActions = new ArrayList<>();
		FlowActionPane fromFlowActionPane = this;

		// Marking this pane as visited first stops the search from expanding it again. The target
		// is compared before the visited check, so a path leading back to this pane still counts:
		// asking a pane about itself tells whether it lies on a cycle.
		allFlowActions.add(fromFlowActionPane);

		for (FlowActionLinkPolygon outLinkPol : fromFlowActionPane.outLinks) {
			if (outLinkPol.getToFlowActionPane() == toFlowActionPane) {
				return true;
			} else if (!allFlowActions.contains(outLinkPol.getToFlowActionPane())
					&& isReachable(outLinkPol.getToFlowActionPane(), toFlowActionPane, allFlowActions)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the target pane can be reached from the given pane, skipping panes already visited.
	 */
	private static boolean isReachable(FlowActionPane fromPane, FlowActionPane toPane, List<FlowActionPane> visited) {
		// Marks the pane visited before following its links, so a cycle back to it stops instead
		// of recursing forever.
		visited.add(fromPane);
		for (FlowActionLinkPolygon link : fromPane.outLinks) {
			FlowActionPane next = link.getToFlowActionPane();
			// The target test comes first, so a link into an already visited target still returns
			// true.
			if (next == toPane || (!visited.contains(next) && isReachable(next, toPane, visited))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One row of the properties list: the flow action, its matching flow action property (null
	 * when the flow has none) and the action property it belongs to. It is a non-static inner
	 * class, so each instance also keeps a reference to its enclosing pane.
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
