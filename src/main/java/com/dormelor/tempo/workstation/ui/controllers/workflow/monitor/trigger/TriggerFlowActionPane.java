/*
 * Draws one trigger flow action as a node on the monitor controller's trigger canvas, made of a
 * background image, a status icon, name and tool labels, a fading settings button that toggles a
 * property list, and a thin strip with one colored cell per project environment. The constructor
 * builds the child nodes through initComponents, wires the mouse handlers and adds the pane to the
 * controller's canvas. Selection is held by the controller, so selecting one pane first deselects
 * the previously selected pane. The background image depends on selection, property-list
 * visibility, the tool mapping id and the action name, and the icon follows the action's execute
 * log status. The inLinks and outLinks lists tie the pane to link polygons, which are refreshed on
 * move, removed on delete and walked by the reachability check.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.trigger;

import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.ExecuteResult;
import com.dormelor.tempo.engine.model.TriggerFlowAction;
import com.dormelor.tempo.engine.model.TriggerFlowActionProperty;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.WorkflowExecutionMonitorController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;

public class TriggerFlowActionPane extends AnchorPane {

    /**
     * Collapsed size of the pane. DEFAULT_HEIGHT, cast to int, also names the image folder for
     * backgrounds, so 48 selects the ".../action/48/..." images.
     */
    public static final double DEFAULT_WIDTH = 150;
    public static final double DEFAULT_HEIGHT = 48;
    /**
     * Strip of one column per environment; a column is colored unless that environment's skip
     * parameter for this action is set to something other than "false".
     */
    private GridPane envSkipGridPane;
    private TriggerFlowAction triggerFlowAction;
    private WorkflowExecutionMonitorController workflowExecutionMonitorController;
    private ImageView background;
    private ImageView icon;
    private Label lblActionName;
    private Label lblToolName;
    private ImageView btnProperties;
    private FadeTransition btnSettingsFadeIn;
    private FadeTransition btnSettingsFadeOut;
    /**
     * The list view shows propertiesList, which is filled once when the view is first created in
     * initComponents; both stay hidden at zero size until the settings button is toggled.
     */
    private ListView<TriggerFlowActionPropertyWrapper> propertiesListView;
    private ObservableList<TriggerFlowActionPropertyWrapper> propertiesList;
    /**
     * Offset inside the pane where the mouse grabbed it, subtracted from the mouse position in
     * setLocation. The defaults 75 and 24 are the center of the 150 by 48 pane.
     */
    public double mouseClickX = 75;
    public double mouseClickY = 24;
    /**
     * Link polygons ending at and starting from this pane; setLocation refreshes both, delete
     * removes their models and nodes, and checkLinkAvailabilityTo walks outLinks.
     */
    public List<TriggerFlowActionLinkPolygon> inLinks = new ArrayList<>();
    public List<TriggerFlowActionLinkPolygon> outLinks = new ArrayList<>();
    
    /**
     * These two flags choose among the background images in setBackgroudImage;
     * propertyViewVisibility is flipped only by the settings button handler.
     */
    private boolean isSelected;
    private boolean propertyViewVisibility = false;
    

    public TriggerFlowAction getTriggerFlowAction() {
        return triggerFlowAction;
    }

    public void setTriggerFlowAction(TriggerFlowAction triggerFlowAction) {
        this.triggerFlowAction = triggerFlowAction;
    }

    public ObservableList<TriggerFlowActionPropertyWrapper> getPropertiesList() {
        return propertiesList;
    }

    /**
     * The action must be set before initComponents, which reads it. The handlers must be attached
     * after it, because btnProperties and the fade transitions exist only once initComponents has
     * run.
     */
    public TriggerFlowActionPane(TriggerFlowAction triggerFlowAction, WorkflowExecutionMonitorController workflowExecutionMonitorController) {
        this.workflowExecutionMonitorController = workflowExecutionMonitorController;
        setTriggerFlowAction(triggerFlowAction);
        initComponents();
        
        // Any click selects the pane; a double click also opens the execution details dialog with
        // the action's name and execute log.
        setOnMouseClicked(event -> {
            setSelected(true);
            if (event.getClickCount() == 2) {
                MessageBox.showTriggerFlowActionExecutionDetails(triggerFlowAction.getName(), triggerFlowAction.getTriggerFlowActionExecuteLog());
            }
        });
        // Hovering fades the settings button in over 1500 ms and leaving fades it out;
        // playFromStart restarts the fade even if the other one is still running. The button
        // starts fully opaque, since only these events change it.
        setOnMouseEntered(event
                -> {
            btnSettingsFadeIn.playFromStart();
        });
        setOnMouseExited(event
                -> {
            btnSettingsFadeOut.playFromStart();
        });
        // Toggles the property view. Expanding grows the pane and background to 48 + 102 = 150 and
        // places the list at (11, 48) at 129 by 101, just under the labels. Collapsing restores
        // the height of 48 and parks the list at the origin with zero size before hiding it.
        btnProperties.setOnMouseClicked(event
                -> {
            if (propertyViewVisibility) {
                propertyViewVisibility = false;
                background.setFitHeight(TriggerFlowActionPane.DEFAULT_HEIGHT);
                setMaxHeight(TriggerFlowActionPane.DEFAULT_HEIGHT);
                setHeight(TriggerFlowActionPane.DEFAULT_HEIGHT);
                propertiesListView.setLayoutX(0.0);
                propertiesListView.setLayoutY(0.0);
                propertiesListView.setPrefHeight(0.0);
                propertiesListView.setPrefWidth(0.0);

                propertiesListView.setVisible(false);
            } else {
                propertyViewVisibility = true;
                setMaxHeight(TriggerFlowActionPane.DEFAULT_HEIGHT + 102);
                setHeight(TriggerFlowActionPane.DEFAULT_HEIGHT + 102);
                background.setFitHeight(TriggerFlowActionPane.DEFAULT_HEIGHT + 102);
                propertiesListView.setLayoutX(11.0);
                propertiesListView.setLayoutY(48.0);
                propertiesListView.setPrefHeight(101.0);
                propertiesListView.setPrefWidth(129.0);

                propertiesListView.setVisible(true);
            }
            // The background choice depends on propertyViewVisibility, so it is refreshed after
            // every toggle.
            setBackgroudImage();
        });
        // The pane adds itself to the controller's canvas, so callers do not add it again; the
        // first background is then set for the default unselected, collapsed state.
        workflowExecutionMonitorController.triggersCanvas.getChildren().add(this);
        setBackgroudImage();
    }

    /**
     * Selecting first deselects the pane the controller holds, which sets the controller's
     * selection to null, then records this pane and brings it to the front so it draws above
     * overlapping panes. If this pane is already selected, it is deselected and at once
     * reselected. Deselecting sets the controller's selection to null whichever pane it held.
     */
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            if (workflowExecutionMonitorController.getSelectedTriggerFlowActionPane() != null) {
                workflowExecutionMonitorController.getSelectedTriggerFlowActionPane().setSelected(false);
            }
            workflowExecutionMonitorController.setSelectedTriggerFlowActionPane(this);
            toFront();
            this.isSelected = true;
        } else {
            workflowExecutionMonitorController.setSelectedTriggerFlowActionPane(null);
            this.isSelected = false;
        }
        setBackgroudImage();
    }

    /**
     * For any tool other than "TempoGeneral.WorkFlowStatus", one of four images is picked from the
     * pair (selected, list shown). For that tool the chain sets nothing, so the image stays as it
     * was unless a name rule below applies. The later name checks run after the chain and override
     * it: an action named "Fail", selected and collapsed, first gets full-select.png and then
     * full-fail.png. Name overrides ignore selection. The action and its tool must be non-null
     * here.
     */
    public void setBackgroudImage() {
        if (!isSelected && !propertyViewVisibility && !triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full.png"));
        } else if (isSelected && !propertyViewVisibility && !triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-select.png"));
        } else if (!isSelected && propertyViewVisibility && !triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-large.png"));
        } else if (isSelected && propertyViewVisibility && !triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-large-select.png"));
        }
        if (triggerFlowAction.getName().equals("Fail") && !propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-fail.png"));
        }
        if (triggerFlowAction.getName().equals("Fail") && propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-large-fail.png"));
        }
        if (triggerFlowAction.getName().equals("Success") && !propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-success.png"));
        }
        if (triggerFlowAction.getName().equals("Success") && propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-large-success.png"));
        }
        if (triggerFlowAction.getName().equals("Warning") && !propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-warning.png"));
        }
        if (triggerFlowAction.getName().equals("Warning") && propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full-large-warning.png"));
        }
    }

    /**
     * Without an execute log the action has not run, so the icon shows whether it is set to be
     * skipped: only the exact string "false" counts as not skipped. With a log, the status string
     * is compared with each STATUS constant's toString. The node statuses map by suffix:
     * FORCE_SKIP to skip-workflow, SKIP to skipped, FORCE_STOP to the red stop image. A status
     * matching none of them leaves the icon unchanged.
     */
    public void updateIcon() {
        if (triggerFlowAction.getTriggerFlowActionExecuteLog() == null) {
            if (triggerFlowAction.getSkipped().equals("false")) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/flow.png"));
            } else {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-flow.png"));
            }
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/success.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FAIL.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/failed.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.EXECUTING.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/inprogress.gif"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-workflow.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-red-stop.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/success.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/fail-node.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/warning-node.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-workflow.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-workflow.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-workflow.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-red-stop.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-red-stop.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-red-stop.png"));
        }
    }

    /**
     * Same status-to-icon mapping as updateIcon, except that EXECUTING shows the pause image while
     * isPause is true, and a not-yet-run skipped action shows skipped.png here rather than
     * skip-flow.png.
     */
    public void pauseUpdateIcon(boolean isPause) {
        if (triggerFlowAction.getTriggerFlowActionExecuteLog() == null) {
            if (triggerFlowAction.getSkipped().equals("false")) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/flow.png"));
            } else {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
            }
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/success.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FAIL.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/failed.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-workflow.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.EXECUTING.toString())) {
            if (isPause) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-pause.png"));
            } else {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/inprogress.gif"));
            }
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-red-stop.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/success.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/fail-node.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/warning-node.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-workflow.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-workflow.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-workflow.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skipped.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-red-stop.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-red-stop.png"));
        } else if (triggerFlowAction.getTriggerFlowActionExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/status-red-stop.png"));
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Can run more than once. The location and the icon are refreshed on every call, and the label
     * texts on later calls, but the background, settings button, property list and environment
     * strip are created only when still null. The pane is then reset to its default size.
     */
    public void initComponents() {
        setLayoutX(triggerFlowAction.getLocationX());
        setLayoutY(triggerFlowAction.getLocationY());

        if (background == null) {
            background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/" + (int) DEFAULT_HEIGHT + "/full.png");
            background.setLayoutX(0.0);
            background.setLayoutY(0.0);
            background.setFitHeight(DEFAULT_HEIGHT);
            background.setFitWidth(TriggerFlowActionPane.DEFAULT_WIDTH);
            getChildren().addAll(background);
        }

        // The icon is always rebuilt, so the old one is removed first. On the first call icon is
        // null and nothing is removed. It is then re-added above the background at (15, 9).
        getChildren().remove(icon);
        if (triggerFlowAction.getSkipped().equals("false")) {
            icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/flow.png");
        } else {
            icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/" + 16 + "/skip-flow.png");
        }
        icon.setLayoutX(15.0);
        icon.setLayoutY(9.0);
        getChildren().add(icon);
        if (lblActionName == null) {
            lblActionName = new Label(triggerFlowAction.getName());
            lblActionName.setLayoutX(35.0);
            lblActionName.setLayoutY(9.0);
            lblActionName.setPrefWidth(100);
            lblActionName.setTextFill(new Color(0.01, 0.01, 0.01, 1));
            lblActionName.setFont(Font.font(10));
            getChildren().addAll(lblActionName);
        } else {
            lblActionName.setText(triggerFlowAction.getName());
        }
        // The settings button sits at (123, 12) at 10 by 10. Its two fade transitions are created
        // once, together with it, and bound to it so the hover handlers can replay them.
        if (btnProperties == null) {
            btnProperties = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png");
            btnProperties.setLayoutX(123.0);
            btnProperties.setLayoutY(12.0);
            btnProperties.setFitHeight(10);
            btnProperties.setFitWidth(10);
            getChildren().addAll(btnProperties);
            //transition animation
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
        // Shows "ToolName.ActionName", for example a tool "Shell" and an action "Run" give
        // "Shell.Run", right-aligned in grey. With no action the label stays empty.
        if (lblToolName == null) {
            lblToolName = new Label();
            if (triggerFlowAction.getAction() != null) {
                lblToolName.setText(triggerFlowAction.getAction().getTool().getName() + "." + triggerFlowAction.getAction().getName());
            }
            lblToolName.setLayoutX(27.0);
            lblToolName.setLayoutY(32.0);
            lblToolName.setPrefHeight(15.0);
            lblToolName.setPrefWidth(110.0);
            lblToolName.setAlignment(Pos.CENTER_RIGHT);
            lblToolName.setTextFill(new Color(0.5, 0.5, 0.5, 1));
            lblToolName.setFont(Font.font(10));
            getChildren().addAll(lblToolName);
        } else if (triggerFlowAction.getAction() != null) {
            lblToolName.setText(triggerFlowAction.getAction().getTool().getName() + "." + triggerFlowAction.getAction().getName());
        }
        // Builds one wrapper per action property, paired with the trigger flow action's matching
        // property or null when it has none. Rows follow the iteration order of the action
        // property set. The cell factory gives each cell its own all-null wrapper. The view starts
        // hidden at zero size so it takes no room until expanded.
        if (propertiesListView == null) {
            propertiesListView = new ListView<>();
            if (propertiesList == null) {
                propertiesList = javafx.collections.FXCollections
                        .observableArrayList(new ArrayList<>());
            }
            propertiesList.clear();

            Set<ActionProperty> actionProperties = triggerFlowAction.getAction().getActionProperties();
            Set<TriggerFlowActionProperty> triggerFlowActionProperties = triggerFlowAction.getTriggerFlowActionProperties();
            actionProperties.stream()
                    .forEach(actionProperty -> {
                        TriggerFlowActionProperty triggerFlowActionProperty = getTriggerFlowActionPropertyByActionProperty(triggerFlowActionProperties, actionProperty);
                        propertiesList.add(new TriggerFlowActionPropertyWrapper(triggerFlowAction, triggerFlowActionProperty, actionProperty));
                    });
            propertiesListView.setItems(propertiesList);
            propertiesListView.setCellFactory(listView
                    -> new TriggerFlowActionPropertyImageListCell(new TriggerFlowActionPropertyWrapper(null, null, null)));
            propertiesListView.setLayoutX(0.0);
            propertiesListView.setLayoutY(0.0);
            propertiesListView.setPrefHeight(0.0);
            propertiesListView.setPrefWidth(0.0);
            propertiesListView.setVisible(false);
            getChildren().addAll(propertiesListView);
        }
        // The 3-pixel strip at (10.5, 27) spans 128.5 pixels under the name. Environments are
        // sorted by name, ignoring case, so the column order is the same on every build.
        if (envSkipGridPane == null) {
            envSkipGridPane = new GridPane();
            envSkipGridPane.setLayoutX(10.5);
            envSkipGridPane.setLayoutY(27.0);
            envSkipGridPane.setPrefHeight(3.0);
            envSkipGridPane.setPrefWidth(128.5);
            envSkipGridPane.setMinHeight(3.0);
            envSkipGridPane.setMinWidth(128.5);
            envSkipGridPane.setMaxHeight(3.0);
            envSkipGridPane.setMaxWidth(128.5);
            ArrayList<Environment> envLst = new ArrayList(triggerFlowAction.getWorkFlow().getProject().getEnvironments());
            Collections.sort(envLst, new Comparator<Environment>() {
                @Override
                public int compare(Environment o1, Environment o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            // Each environment gets an equal share. With 4 environments each column is 100 / 4 =
            // 25 percent wide and each label has a minimum width of 129.5 / 4 = 32.375. With no
            // environments the loop body never runs, so nothing is divided by zero.
            envLst.forEach((environment)
                    -> {
                Label label = new Label();
                label.setMinWidth(129.5 / envLst.size());
                label.setFont(new Font(3));
                Tooltip tooltip = new Tooltip("Environment : " + environment.getName());
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                tooltip.setAutoHide(true);
                tooltip.setFont(new Font(14));
                label.setTooltip(tooltip);

                // The skip flag is a workflow parameter named from the environment id and this
                // action's id. When none matches, findFirst().get() throws, and the catch treats
                // that as no parameter.
                WorkFlowParam workFlowParamSkip;
                try {
                    workFlowParamSkip = triggerFlowAction.getWorkFlow().getWorkFlowParams().stream().filter(p -> p.getName().equals("{Tempo.ActionSkip.Env:" + environment.getEnvironmentId() + ".TriggerFlowActionID:" + triggerFlowAction.getTriggerFlowActionId().getId() + "}")).findFirst().get();
                } catch (Exception ex) {
                    workFlowParamSkip = null;
                }
                // No parameter or a value of "false" in any case means the action runs in that
                // environment, so the cell takes the environment color, with a "0x" prefix turned
                // into the CSS "#" form. Any other value makes the cell transparent, leaving a gap
                // in the strip.
                if (workFlowParamSkip == null || workFlowParamSkip.getValue().equalsIgnoreCase("false")) {
                    label.setStyle("-fx-background-color: " + environment.getColorCode().replace("0x", "#") + ";");
                } else {
                    label.setStyle("-fx-background-color: #ffffff00;");
                }

                ColumnConstraints columnConstraint = new ColumnConstraints();
                columnConstraint.setPercentWidth(100.0 / envLst.size());
                envSkipGridPane.getColumnConstraints().add(columnConstraint);
                envSkipGridPane.add(label, envLst.indexOf(environment), 0);
            });
            getChildren().addAll(envSkipGridPane);
        }
        setHeight(DEFAULT_HEIGHT);
        setWidth(DEFAULT_WIDTH);
    }

    /**
     * Linear scan returning the first trigger flow property whose action property id equals the
     * given one by ==, or null when none match or the set is empty.
     */
    private TriggerFlowActionProperty getTriggerFlowActionPropertyByActionProperty(Set<TriggerFlowActionProperty> triggerFlowActionProperties, ActionProperty actionProperty) {
        Iterator<TriggerFlowActionProperty> it = triggerFlowActionProperties.iterator();
        while (it.hasNext()) {
            TriggerFlowActionProperty current = it.next();
            if (actionProperty.getActionPropertyId() == current.getActionProperty().getActionPropertyId()) {
                return current;
            }
        }
        return null;
    }

    /**
     * Places the pane so the grab point stays under the mouse, clamping both coordinates at zero
     * so it cannot leave the canvas to the top or left. For example, a mouse at (50, 100) with the
     * default offset (75, 24) gives (-25, 76), stored as (0, 76). The model is updated before
     * relocate, and both link lists are refreshed afterwards.
     */
    public void setLocation(double mouseX, double mouseY) {
        triggerFlowAction.setLocationX(mouseX - mouseClickX);
        triggerFlowAction.setLocationY(mouseY - mouseClickY);
        if (triggerFlowAction.getLocationX() < 0) {
            triggerFlowAction.setLocationX(0.0);
        }
        if (triggerFlowAction.getLocationY() < 0) {
            triggerFlowAction.setLocationY(0.0);
        }
        relocate(triggerFlowAction.getLocationX(), triggerFlowAction.getLocationY());
        inLinks.stream().forEach(link -> link.refresh());
        outLinks.stream().forEach(link -> link.refresh());
    }

    /**
     * Each link is removed from the workflow's link list, and its line and arrow from the canvas,
     * only while the workflow still contains it, so a link already removed is skipped. Then the
     * action leaves the workflow, and the pane leaves the canvas and the controller's pane list.
     */
    public void delete() {
        inLinks.stream().forEach(link -> {
            if (workflowExecutionMonitorController.getWorkflow().getTriggerLinkFlowActions().contains(link.getTriggerLinkFlowAction())) {
                workflowExecutionMonitorController.getWorkflow().getTriggerLinkFlowActions().remove(link.getTriggerLinkFlowAction());
                workflowExecutionMonitorController.triggersCanvas.getChildren().remove(link.getLine());
                workflowExecutionMonitorController.triggersCanvas.getChildren().remove(link.getArrow());
            }
        });
        outLinks.stream().forEach(link -> {
            if (workflowExecutionMonitorController.getWorkflow().getTriggerLinkFlowActions().contains(link.getTriggerLinkFlowAction())) {
                workflowExecutionMonitorController.getWorkflow().getTriggerLinkFlowActions().remove(link.getTriggerLinkFlowAction());
                workflowExecutionMonitorController.triggersCanvas.getChildren().remove(link.getLine());
                workflowExecutionMonitorController.triggersCanvas.getChildren().remove(link.getArrow());
            }
        });
        workflowExecutionMonitorController.getWorkflow().getTriggerFlowActions().remove(getTriggerFlowAction());
        workflowExecutionMonitorController.triggersCanvas.getChildren().remove(this);
        workflowExecutionMonitorController.triggerFlowActionPanes.remove(this);
    }

    /**
     * Walks out links from this pane looking for toTriggerFlowActionPane. A direct out link to it
     * returns true at once. Otherwise every pane reachable through out links is searched, each
     * visited once. A pane
     * with no out links returns false.
     */
    public boolean checkLinkAvailabilityTo(TriggerFlowActionPane toTriggerFlowActionPane) {
        // The list is both the search queue and the visited set: the index moves forward while new
        // panes are appended, and this pane is in it from the start. For example, with A to B and
        // B to C, A.check(C) adds B while scanning A, then finds the link to C while scanning B
        // and returns true. The target is checked before the visited test, so a path leading back
        // to this pane returns true when this pane is the target.
        List<TriggerFlowActionPane> allTriggerFlowActions = new ArrayList<>();
        TriggerFlowActionPane fromTriggerFlowActionPane = this;
        allTriggerFlowActions.add(fromTriggerFlowActionPane);
        for (int i = 0; i < allTriggerFlowActions.size(); i++) {
            fromTriggerFlowActionPane = allTriggerFlowActions.get(i);
            for (TriggerFlowActionLinkPolygon outLinkPol : fromTriggerFlowActionPane.outLinks) {
                if (outLinkPol.getToTriggerFlowActionPane() == toTriggerFlowActionPane) {
                    return true;
                } else if (!allTriggerFlowActions.contains(outLinkPol.getToTriggerFlowActionPane())) {
                    allTriggerFlowActions.add(outLinkPol.getToTriggerFlowActionPane());
                } else {
                    continue;
                }
            }
        }
        return false;
    }

    /**
     * Inner class holding one row of the property list. triggerFlowActionProperty is null when the
     * action has no matching trigger flow property, and all three fields are null in the wrapper
     * given to each list cell.
     */
    public class TriggerFlowActionPropertyWrapper {

        public TriggerFlowActionProperty triggerFlowActionProperty;
        public ActionProperty actionProperty;
        public TriggerFlowAction triggerFlowAction;

        public TriggerFlowActionPropertyWrapper(TriggerFlowAction triggerFlowAction, TriggerFlowActionProperty triggerFlowActionProperty, ActionProperty actionProperty) {
            this.triggerFlowAction = triggerFlowAction;
            this.triggerFlowActionProperty = triggerFlowActionProperty;
            this.actionProperty = actionProperty;
        }
    }
}
