/*
 * A draggable, selectable node for one flow workflow, drawn on the cascaded deployment log canvas
 * owned by CascadedDeploymentLogsController. The constructor builds the child controls through
 * initComponents, wires the mouse handlers and adds the pane to the controller's canvas.
 * updateIcon and pauseUpdateIcon turn the execute log's status string into a status icon.
 * setBackgroudImage picks the frame image from selection, expansion and status. The pane also
 * keeps the model in step: setLocation writes the model's coordinates and redraws attached links,
 * delete removes the pane and its links from model, canvas and controller, and
 * checkLinkAvailabilityTo searches reachability along out links.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedDeploymentLogs;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.ExecuteResult;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowProperty;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.workstation.ui.CascadedDeploymentLogsController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Constructing an instance has side effects, since it adds itself to the controller's canvas;
 * delete is the counterpart that takes it off again.
 */
public class FlowWorkFlowPane extends AnchorPane {

	/**
	 * Collapsed size is 150 by 48; the background is fitted to it, and the settings button and
	 * component label positions are derived from the width.
	 */
	public static final double DEFAULT_WIDTH = 150.0;

	public static final double DEFAULT_HEIGHT = 48.0;

	public static final double DEFAULT_ROW_HEIGHT = 24.0;

	/**
	 * Top offset for the icon and name label; the settings button sits 3 lower, at 9 + 3 = 12.
	 */
	public static final double DEFAULT_ROW_GAP = 9.0;

	public static final double DEFAULT_LISTVIEW_WIDTH = 400.0;

	/**
	 * Grab offset subtracted in setLocation; the defaults 75 and 24 are half of 150 and 48, so by
	 * default the pane's centre follows the pointer.
	 */
	public double mouseClickX = 75.0;

	public double mouseClickY = 24.0;

	/**
	 * Links whose target is this pane; delete removes each from its source pane's outLinks, and
	 * setLocation refreshes them.
	 */
	public List<FlowWorkFlowLinkPolygon> inLinks = new ArrayList<>();

	/**
	 * Links leaving this pane; checkLinkAvailabilityTo walks these, and delete removes each from
	 * its target pane's inLinks.
	 */
	public List<FlowWorkFlowLinkPolygon> outLinks = new ArrayList<>();

	private FlowWorkFlow flowWorkFlow;

	public FlowWorkFlow getFlowWorkFlow() {
		return flowWorkFlow;
	}

	/**
	 * Supplies the canvas this pane lives on, the shared selected-pane slot, the current log's
	 * model and the list of all panes.
	 */
	private CascadedDeploymentLogsController cascadedDeploymentLogsController;

	private ImageView background;

	private ImageView icon;

	private Label lblWorkFlowName;

	private TextField txtWorkFlowName;

	private Label lblComponentName;

	private ListView<FlowWorkFlowParameterWrapper> parameterWrapperListView;

	private ImageView btnProperties;

	/**
	 * Both fades act on the settings button's opacity over 1.5 seconds and are started by the
	 * hover handlers.
	 */
	private FadeTransition btnSettingsFadeIn;

	private FadeTransition btnSettingsFadeOut;

	/**
	 * Handed to every list cell the parameter list view creates.
	 */
	private List<String> automationTools;

	private ChoiceBox<Environment> choiceBoxEnvironment;

	private ChoiceBox<String> choiceBoxAutomationTool;

	private ChoiceBox<Version> choiceBoxVersions;

	private ScrollPane scrollPane;

	/**
	 * Changed only through setSelected, which keeps it in line with the controller's selected
	 * pane.
	 */
	private boolean isSelected;

	/**
	 * True while the pane is expanded to 150 high with the parameter list shown; false means the
	 * collapsed 48-high form.
	 */
	private boolean propertyViewVisibility = false;

	/**
	 * Created once and rebuilt in place by initComponents, so the list view bound to it picks up
	 * the new rows without being rebound.
	 */
	private ObservableList<FlowWorkFlowParameterWrapper> parametersList;

	private GridPane settingListView;

	public FlowWorkFlowPane(FlowWorkFlow flowWorkFlow, CascadedDeploymentLogsController cascadedDeploymentLogsController,
			List<String> automationTools) {
		this.flowWorkFlow = flowWorkFlow;
		this.cascadedDeploymentLogsController = cascadedDeploymentLogsController;
		this.automationTools = automationTools;
		// Must run before the handlers below: it creates btnProperties, which is used right away,
		// and the fade transitions the hover handlers play.
		initComponents();

		// The settings button's handler does not consume its event, so a click on that button also
		// bubbles up here and selects the pane.
		setOnMouseClicked(event -> {
			setSelected(true);
		});

		setOnMouseEntered(event -> {
			btnSettingsFadeIn.playFromStart();
		});

		setOnMouseExited(event -> {
			btnSettingsFadeOut.playFromStart();
		});

		btnProperties.setOnMouseClicked(event -> {

			// Toggles between collapsed and expanded forms.
			if (propertyViewVisibility) {

				hidePropertyListView();
			} else {

				propertyViewVisibility = true;
				// Expanded height is 150: the list starts at y 48, just under the collapsed
				// header, and its 101 height ends at 149; its 129 width from x 11 ends at 140,
				// inside the 150 width.
				setMaxHeight(150);
				setHeight(150);
				background.setFitHeight(150);
				parameterWrapperListView.setLayoutX(11.0);
				parameterWrapperListView.setLayoutY(48.0);
				parameterWrapperListView.setPrefHeight(101.0);
				parameterWrapperListView.setPrefWidth(129.0);

				parameterWrapperListView.setVisible(true);
			}

			// Runs after either branch, because the chosen background depends on
			// propertyViewVisibility, which both branches change.
			setBackgroudImage();

		});

		// updateIcon comes last so a pane built for a flow workflow that already has a log shows
		// its status icon right away.
		cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().add(this);
		updateIcon();
	}

	/**
	 * Compares the log status with each ExecuteResult.STATUS name using case-sensitive equals.
	 * Several statuses share an image: the three force-skip node statuses show skip-workflow, the
	 * three node-skip statuses show skipped, and FORCE_STOP plus the three node force-stop
	 * statuses show the red stop image. A status that matches none leaves the current icon
	 * unchanged.
	 */
	public void updateIcon() {

		// No log yet: show the plain workflow icon, the same image initComponents starts with.
		if (flowWorkFlow.getFlowWorkFlowExecuteLog() == null) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/workflow.png"));
		} else {

			if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.FAIL.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.EXECUTING.toString())) {
				// A workflow still running shows the waiting image; pauseUpdateIcon can show a
				// pause image here instead.
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/waiting.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString()) ) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/fail-node.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/warning-node.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
			}


		}
	}
	/**
	 * Uses the same status-to-image mapping as updateIcon, except for EXECUTING, where isPause
	 * chooses between the pause and waiting images. An unmatched status again leaves the icon as
	 * it was.
	 */
	public void pauseUpdateIcon(boolean isPause) {
		if (flowWorkFlow.getFlowWorkFlowExecuteLog() == null) {
			icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/workflow.png"));
		} else {
			if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.FAIL.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.EXECUTING.toString())) {
				// Only the executing state reacts to the pause flag; finished states keep their
				// result image whether paused or not.
				if (isPause) {
					
					icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-pause.png"));
				} else {
					
					icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/waiting.png"));
				}
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/fail-node.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/warning-node.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
			} else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus()
					.equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
				icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
			}

		}
	}	

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Keeps at most one pane selected through the controller's slot. Example: pane A is selected
	 * and B is clicked; A.setSelected(false) clears the slot and A's flag, then B fills the slot.
	 * Clicking A again while it is selected runs A.setSelected(false) on itself first, then
	 * reselects it.
	 */
	public void setSelected(boolean isSelected) {
		if (isSelected) {
			if (cascadedDeploymentLogsController.getSelectedFlowWorkFlowPane() != null) {
				cascadedDeploymentLogsController.getSelectedFlowWorkFlowPane().setSelected(false);
			}
			cascadedDeploymentLogsController.setSelectedFlowWorkFlowPane(this);
			// toFront moves the pane to the end of the canvas's children, so it draws above any
			// panes it overlaps.
			this.toFront();
			this.isSelected = true;
		} else {
			// Clears the controller's slot whichever pane it holds at the time.
			cascadedDeploymentLogsController.setSelectedFlowWorkFlowPane(null);
			this.isSelected = false;
		}
		// Both branches redraw the background, since the non-status images depend on isSelected.
		setBackgroudImage();
	}

	/**
	 * Picks the background image. The status-coloured images apply only when the workflow name is
	 * exactly "Fail", "Success" or "Warning" and the log status matches that name's node status,
	 * ignoring case. These images do not depend on selection. For panes with those names the
	 * execute log is read when there is one; with no log they use the selection variants. Every
	 * other pane falls through to the selection variants. The "large" images match the expanded
	 * property view.
	 */
	public void setBackgroudImage() {
		
		// Null when there is no log; String.equalsIgnoreCase(null) returns false, so every
		// name-specific branch below is skipped and only the selection fallbacks can apply.
		final String status = flowWorkFlow.getFlowWorkFlowExecuteLog() == null ? null
				: flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus();
		// Each of the three names is paired with three statuses: its plain node status, the
		// FORCE_SKIP variant and the FORCE_STOP variant, all giving the same image. Example:
		// "Warning", expanded, status WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP gives
		// full-large-warning.
		if (flowWorkFlow.getName().equals("Fail") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
		
		}
		else if (flowWorkFlow.getName().equals("Fail") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Success") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Success") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Warning") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
		
		}
		else if (flowWorkFlow.getName().equals("Warning") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
		
		}
		
		else if (flowWorkFlow.getName().equals("Fail") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
		
		}
		else if (flowWorkFlow.getName().equals("Fail") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Success") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Success") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Warning") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
		
		}
		else if (flowWorkFlow.getName().equals("Warning") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
		
		}
		else if (flowWorkFlow.getName().equals("Fail") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
		
		}
		else if (flowWorkFlow.getName().equals("Fail") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Success") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Success") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
		
		}
		else  if (flowWorkFlow.getName().equals("Warning") &&  (!propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
		
		}
		else if (flowWorkFlow.getName().equals("Warning") && (propertyViewVisibility)
				&& (FlowActionExecuteLog.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString().equalsIgnoreCase(status))) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
		
		}
		
		
		else if (!isSelected && !propertyViewVisibility) {
			// Exactly one of these four conditions always holds, so any pane that misses the
			// status branches always gets a background. Example: a pane named "Fail" whose status
			// is WORKFLOW_STATUS_SUCCESS_NODE, selected and collapsed, gets full-select.
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png"));
		} else if (isSelected && !propertyViewVisibility) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-select.png"));
		} else if (!isSelected && propertyViewVisibility) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large.png"));
		} else if (isSelected && propertyViewVisibility) {
			background.setImage(
					new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-select.png"));
		}

		
	}

	/**
	 * Safe to call again on the same pane: each child is created only when its field is null, so a
	 * later call moves the pane to the model's location, refreshes the two labels' text and
	 * rebuilds the parameter rows without adding duplicate children.
	 */
	public void initComponents() {
		// The model's stored coordinates are the source of the position; setLocation writes them
		// back after drags.
		setLayoutX(flowWorkFlow.getLocationX());
		setLayoutY(flowWorkFlow.getLocationY());

		if (background == null) {
			background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png");
			background.setLayoutX(0.0);
			background.setLayoutY(0.0);
			// Fitted to the collapsed size; the properties toggle stretches it to 150 high and
			// back.
			background.setFitHeight(DEFAULT_HEIGHT);
			background.setFitWidth(DEFAULT_WIDTH);
			getChildren().addAll(background);
		}

		if (icon == null) {
			icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/workflow.png");
			icon.setLayoutX(15.0);
			// The icon sits at (15, 9), just left of the name label at x 35.
			icon.setLayoutY(DEFAULT_ROW_GAP);
			getChildren().addAll(icon);
		}

		if (lblWorkFlowName == null) {
			lblWorkFlowName = new Label(flowWorkFlow.getName());

			lblWorkFlowName.setLayoutX(35.0);
			lblWorkFlowName.setLayoutY(DEFAULT_ROW_GAP);
			lblWorkFlowName.setPrefWidth(100.0);
			// Near-black text for the workflow name.
			lblWorkFlowName.setTextFill(new Color(0.01, 0.01, 0.01, 1.0));
			lblWorkFlowName.setFont(Font.font(10));

			getChildren().addAll(lblWorkFlowName);

		} else {
			lblWorkFlowName.setText(flowWorkFlow.getName());
		}

		if (btnProperties == null) {
			btnProperties = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png");
			// x is 150 - 25 - 2 = 123 and y is 9 + 3 = 12, putting the 10 by 10 button in the
			// top-right corner of the header.
			btnProperties.setLayoutX((DEFAULT_WIDTH - 25 - 2));
			btnProperties.setLayoutY((DEFAULT_ROW_GAP + 3));
			btnProperties.setFitHeight(10.0);
			btnProperties.setFitWidth(10.0);

			getChildren().addAll(btnProperties);
			// Single-cycle fade from transparent to opaque, paired with the opposite fade below;
			// the hover handlers restart them from the start each time.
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

		if (lblComponentName == null) {
			lblComponentName = new Label();
			// Text has the form component name, a dot, workflow name. Without a workflow it stays
			// empty on first creation, and on a later call the earlier text is kept.
			if (flowWorkFlow.getWorkFlow() != null) {
				lblComponentName.setText(
						flowWorkFlow.getWorkFlow().getComponent().getName() + "." + flowWorkFlow.getWorkFlow().getName());
			}
			lblComponentName.setLayoutX(27.0);
			lblComponentName.setLayoutY(32.0);
			lblComponentName.setPrefHeight(15.0);
			// Width 150 - 20 - 20 = 110 from x 27, right-aligned, so the text ends at x 137.
			lblComponentName.setPrefWidth(DEFAULT_WIDTH - 20 - 20);
			lblComponentName.setAlignment(Pos.CENTER_RIGHT);
			lblComponentName.setTextFill(new Color(0.5, 0.5, 0.5, 1.0));
			lblComponentName.setFont(Font.font(10));

			getChildren().addAll(lblComponentName);
		} else {
			if (flowWorkFlow.getWorkFlow() != null) {
				lblComponentName.setText(
						flowWorkFlow.getWorkFlow().getComponent().getName() + "." + flowWorkFlow.getWorkFlow().getName());
			}
		}

		// Created only once, because the list view below is bound to this exact list.
		if (parametersList == null) {
			parametersList = FXCollections.observableArrayList();
		}

		// Like the label code above, a flow workflow without a workflow gets no parameter rows.
		final Set<WorkFlowParam> workFlowParamSet = flowWorkFlow.getWorkFlow() == null ? Collections.emptySet()
				: flowWorkFlow.getWorkFlow().getWorkFlowParams();
		final Set<FlowWorkFlowProperty> flowWorkFlowProperties = flowWorkFlow.getFlowWorkFlowProperties();

		// Cleared and refilled on each call, so the list always starts with the environment, tool
		// type and version rows, followed by one row per workflow parameter in the set's iteration
		// order.
		parametersList.clear();
		parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.ENVIRONMENT));
		parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.TOOLTYPE));
		parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.VERSION));

		workFlowParamSet.stream().forEach(workFlowParam -> {
			// The matching property is looked up by parameter name; a parameter with no stored
			// property gets a row with a null property.
			FlowWorkFlowProperty flowWorkFlowProperty = getFlowWorkFlowPropertyByWorkFlowParam(flowWorkFlowProperties,
					workFlowParam);
			parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, flowWorkFlowProperty, workFlowParam,
					PARAMTYPE.WORKFLOWPARAM));
		});

		// Created once and bound to parametersList; later calls only change the rows.
		if (parameterWrapperListView == null) {
			parameterWrapperListView = new ListView<>();
			parameterWrapperListView.setItems(parametersList);
			parameterWrapperListView.setCellFactory(
					new Callback<ListView<FlowWorkFlowParameterWrapper>, ListCell<FlowWorkFlowParameterWrapper>>() {
						@Override
						public ListCell<FlowWorkFlowParameterWrapper> call(
								ListView<FlowWorkFlowParameterWrapper> param) {
							// Each cell gets the tool list so it can render the tool-type row.
							return new FlowWorkFlowPropertyImageListCell(automationTools);
						}
					});

			parameterWrapperListView.setPrefHeight(101.0);
			parameterWrapperListView.setPrefWidth(129.0);
			// Hidden and left at position (0, 0) until the settings button expands the pane and
			// places it at (11, 48).
			parameterWrapperListView.setVisible(false);
			getChildren().add(parameterWrapperListView);
		}

		// Runs last, after every child exists, so the background matches the current selection,
		// expansion and status.
		setBackgroudImage();
	}

	/**
	 * Row kinds for the parameter list: the three fixed rows plus WORKFLOWPARAM for each workflow
	 * parameter.
	 */
	public enum PARAMTYPE {
		WORKFLOWPARAM, ENVIRONMENT, TOOLTYPE, VERSION;
	}

	/**
	 * One row of the parameter list. Only WORKFLOWPARAM rows carry a parameter and possibly a
	 * property; the three fixed rows hold null for both. As a non-static inner class, each
	 * instance is tied to the enclosing pane.
	 */
	public class FlowWorkFlowParameterWrapper {

		public FlowWorkFlowProperty flowWorkFlowProperty;

		public WorkFlowParam workFlowParam;

		public FlowWorkFlow flowWorkFlow;

		public PARAMTYPE parameterType;

		public FlowWorkFlowParameterWrapper(FlowWorkFlow flowWorkFlow, FlowWorkFlowProperty flowWorkFlowProperty,
				WorkFlowParam workFlowParam, PARAMTYPE parameterType) {
			this.flowWorkFlow = flowWorkFlow;
			this.flowWorkFlowProperty = flowWorkFlowProperty;
			this.workFlowParam = workFlowParam;
			this.parameterType = parameterType;
		}
	}

	/**
	 * Linear scan over the stored properties; returns the first one whose parameter name equals
	 * the given parameter's name, or null if none match or the set is empty.
	 */
	private FlowWorkFlowProperty getFlowWorkFlowPropertyByWorkFlowParam(
			Set<FlowWorkFlowProperty> flowWorkFlowProperties, WorkFlowParam workFlowParam) {
		for (FlowWorkFlowProperty flowWorkFlowProperty : flowWorkFlowProperties) {
			if (flowWorkFlowProperty.getWorkFlowParam().getName().equals(workFlowParam.getName())) {
				return flowWorkFlowProperty;
			}
		}
		return null;
	}

	/**
	 * Restores the collapsed 48-high form but does not redraw the background; the click handler
	 * calls setBackgroudImage afterwards.
	 */
	private void hidePropertyListView() {
		propertyViewVisibility = false;
		background.setFitHeight(DEFAULT_HEIGHT);
		setMaxHeight(DEFAULT_HEIGHT);
		setHeight(DEFAULT_HEIGHT);
		// The list is shrunk to zero size at the origin as well as hidden, so it takes no room in
		// the collapsed pane.
		parameterWrapperListView.setLayoutX(0.0);
		parameterWrapperListView.setLayoutY(0.0);
		parameterWrapperListView.setPrefHeight(0.0);
		parameterWrapperListView.setPrefWidth(0.0);
		parameterWrapperListView.setVisible(false);
	}

	/**
	 * Converts a pointer position into the pane's top-left corner by subtracting the grab offset,
	 * clamped to the canvas origin. Example: pointer (100, 10) with offsets 75 and 24 gives (25,
	 * -14), clamped to (25, 0).
	 */
	public void setLocation(double mouseX, double mouseY) {
		flowWorkFlow.setLocationX(mouseX - mouseClickX);
		flowWorkFlow.setLocationY(mouseY - mouseClickY);

		// Each axis is clamped separately, so a pane can still slide along an edge.
		if (flowWorkFlow.getLocationX() < 0.0) {
			flowWorkFlow.setLocationX(0.0);
		}
		if (flowWorkFlow.getLocationY() < 0.0) {
			flowWorkFlow.setLocationY(0.0);
		}

		// Links are refreshed after the move so they are redrawn from the new position.
		relocate(flowWorkFlow.getLocationX(), flowWorkFlow.getLocationY());

		inLinks.stream().forEach(link -> {
			link.refresh();
		});

		outLinks.stream().forEach(link -> {
			link.refresh();
		});

	}

	/**
	 * Detaches both link lists, then removes the flow workflow from the current log's model, the
	 * pane from the canvas and the pane from the controller's list. The pane's own inLinks and
	 * outLinks lists are left as they are.
	 */
	public void delete() {

		inLinks.stream().forEach(link -> {
			// Only links still in the model's link list are processed; a link already removed,
			// such as one handled by the first loop because it is in both lists, is skipped by the
			// second.
			if (cascadedDeploymentLogsController.getCurrentCascadedDeploymentLog().getCascadedWorkFlow()
					.getLinkFlowWorkFlow().contains(link.getLinkFlowWorkFlow())) {
				// The other end's list is updated too, so the source pane no longer refreshes or
				// searches a removed link.
				link.getFromFlowWorkFlowPane().outLinks.remove(link);
				cascadedDeploymentLogsController.getCurrentCascadedDeploymentLog().getCascadedWorkFlow()
						.getLinkFlowWorkFlow().remove(link.getLinkFlowWorkFlow());
				cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().remove(link.getLine());
				cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().remove(link.getArrow());
			}
		});
		outLinks.stream().forEach(link -> {
			if (cascadedDeploymentLogsController.getCurrentCascadedDeploymentLog().getCascadedWorkFlow()
					.getLinkFlowWorkFlow().contains(link.getLinkFlowWorkFlow())) {
				link.getToFlowWorkFlowPane().inLinks.remove(link);
				cascadedDeploymentLogsController.getCurrentCascadedDeploymentLog().getCascadedWorkFlow()
						.getLinkFlowWorkFlow().remove(link.getLinkFlowWorkFlow());
				cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().remove(link.getLine());
				cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().remove(link.getArrow());
			}
		});
		// After links are gone, the flow workflow itself leaves the model, then the pane leaves
		// the canvas and the controller's list.
		cascadedDeploymentLogsController.getCurrentCascadedDeploymentLog().getCascadedWorkFlow().getFlowWorkFlows()
				.remove(getFlowWorkFlow());
		cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().remove(this);
		cascadedDeploymentLogsController.flowWorkFlowPanes.remove(this);
	}

	/**
	 * Depth-first search returning true when toFlowWorkFlowPane can be reached from this pane
	 * along out links. Example: with A to B to C, A.checkLinkAvailabilityTo(C) does not find C
	 * directly, recurses into B and finds B's link to C. A pane with no out links returns false.
	 */
	public boolean checkLinkAvailabilityTo(FlowWorkFlowPane toFlowWorkFlowPane) {
		List<FlowWorkFlowPane> allFlowWorkFlows = new ArrayList<>();
		FlowWorkFlowPane fromFlowWorkFlowPane = this;

		// Each call builds its own list holding only the pane it started from, so an out link
		// leading straight back to that pane is not followed.
		allFlowWorkFlows.add(fromFlowWorkFlowPane);

		for (FlowWorkFlowLinkPolygon outLinkPol : fromFlowWorkFlowPane.outLinks) {
			// Compared by reference, so only this exact pane instance counts as a match.
			if (outLinkPol.getToFlowWorkFlowPane() == toFlowWorkFlowPane) {
				return true;
			} else {
				if (!allFlowWorkFlows.contains(outLinkPol.getToFlowWorkFlowPane())) {
					final FlowWorkFlowPane nextFlowWorkFlowPane = outLinkPol.getToFlowWorkFlowPane();
					// keep searching the remaining out links when this branch does not reach the target
					if (nextFlowWorkFlowPane.checkLinkAvailabilityTo(toFlowWorkFlowPane)) {
						return true;
					}
				}
			}
		}
		// Reached when no out link leads to the target, directly or through a recursive search.
		return false;

	}

}
